/*
 * Holds the server address, two port numbers and two connection flags that several threads share.
 * Every getter and setter is synchronized on the instance, so a flag set on one thread is seen by
 * another. The defaults are the loopback address, input port 49168 and output port 49167, with
 * both flags false.
 */
package TallaNor;

public class ConnectInformation {

    private int portInput;
    private int portOutput;
    private boolean inputIsConnected;
    private boolean outputIsConnected;
    private String serverAddress;

    /**
     * These values hold until a setter replaces them, and the setters do no range or format check.
     */
    public ConnectInformation() {
        portInput = 49168;
        portOutput = 49167;
        inputIsConnected = false;
        outputIsConnected = false;
        serverAddress = "127.0.0.1";
    }
    
    synchronized public boolean GetInputIsConnected(){
        return inputIsConnected;
    }

    @Override
    synchronized public String toString() {
        String s = "ConnectionInformation: serverAddress = ";
        s = s + serverAddress;
        s = s + "; portInput = ";
        s = s + portInput;
        s = s + "; portOutput = ";
        s = s + portOutput;
        s = s + "; inputIsConnected = ";
        s = s + inputIsConnected;
        s = s + "; outputIsConnected = ";
        s = s + outputIsConnected;
        s = s + ";";
        return s;
    }

    synchronized public String GetServerAddress() {
        return serverAddress;
    }

    synchronized public int GetPortInput() {
        return portInput;
    }

    synchronized public int GetPortOutput() {
        return portOutput;
    }

    synchronized public void SetServerAddress(String sAddr) {
        serverAddress = sAddr;
    }

    synchronized public void SetPortInput(int port) {
        portInput = port;
    }

    synchronized public void SetPortOutput(int port) {
        portOutput = port;
    }

    synchronized public void SetInputIsConnected(boolean isconnected) {
        inputIsConnected = isconnected;
    }

    synchronized public void SetOutputIsConnected(boolean isconnected) {
        outputIsConnected = isconnected;
    }

    synchronized public boolean GetOutputIsConnected() {
        return outputIsConnected;
    }
}
