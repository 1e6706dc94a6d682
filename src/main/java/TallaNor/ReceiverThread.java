/*
 * Connects a SocketChannel to the configured server address and input port, then reads bytes on a
 * SwingWorker background thread. Each chunk read becomes a string pushed into the shared
 * CharactersReceived, where a reader consumes it. The input-connected flag is set true once the
 * channel opens and false when reading stops, whether by end of stream or by an exception.
 * ForceDisconnect, called from another thread, closes the channel so the blocked read throws and
 * the loop ends. After that, done notifies the listener on the event-dispatch thread.
 */
package TallaNor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.SocketChannel;
import java.util.List;

import javax.swing.SwingWorker;

public class ReceiverThread extends SwingWorker<SWTEvent, SWTEvent> {

    private SWTReceiverEventListener receiver_event_listener;
    private CharactersReceived chars_recvd;
    private ConnectInformation con_info;
    /**
     * Stays null until doInBackground opens the channel, so ForceDisconnect does nothing before a
     * connection exists.
     */
    private SocketChannel socket_channel;

    public ReceiverThread(CharactersReceived cr, ConnectInformation ci, SWTReceiverEventListener swtel) {
        chars_recvd = cr;
        con_info = ci;
        receiver_event_listener = swtel;
        socket_channel = null;
    }

    @Override
    protected SWTEvent doInBackground() {

        try {
            SocketAddress address = new InetSocketAddress(con_info.GetServerAddress(), con_info.GetPortInput());
            // Blocks until connected; if the connection fails, the IOException skips the read loop
            // and the flag is never set true.
            this.socket_channel = SocketChannel.open(address);
            con_info.SetInputIsConnected(true);

            ByteBuffer buffer = ByteBuffer.allocate(512);

            while ((socket_channel.read(buffer)) != -1) {
                // flip sets the limit to the bytes just read and the position to 0, so the loop
                // below reads exactly those bytes; clear at the end resets the buffer for the next
                // read.
                buffer.flip();
                int limit = buffer.limit();

                // Each byte is taken as one character; NUL bytes are dropped.
                String str_received = "";
                for (int i = 0; i < limit; i++) {
                    byte b = buffer.get();
                    char ch = (char) b;
                    if (0 != ch) {
                        str_received = str_received + ch;
                    }
                }

                // If every byte was NUL, an empty string is queued, which CharactersReceived
                // skips.
                chars_recvd.Put(str_received);

                buffer.clear();

            }

        }
        catch (AsynchronousCloseException ex) {
            System.out.println("ReceiverThread caught an AsynchronousCloseException.");
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Reached after end of stream and after either caught exception.
        con_info.SetInputIsConnected(false);
       
        return new EventReceiverThreadExit("Receiver thread is exiting");
    }

     class EventReceiverThreadExit implements SWTEvent {

        String message;

        public EventReceiverThreadExit(String strMessage) {
            message = strMessage;
        }

        @Override
        public int Execute() {
            return ReceiverThread.this.receiver_event_listener.OnReceiverThreadExit(message);
        }
    }
    
     @Override
    protected void process(List<SWTEvent> eventList) {
        for (SWTEvent pevt : eventList) {
            pevt.Execute();
        }
    }
    
    @Override
    protected void done() {
            // done runs on the event-dispatch thread after doInBackground returns.
            receiver_event_listener.OnReceiverThreadExit("ReceiverThread.done was called.");
    }
    
    /**
     * Closing from another thread makes a blocked read throw AsynchronousCloseException, which
     * ends the read loop.
     */
    public void ForceDisconnect() {
        try {
            if (null != this.socket_channel) {
                this.socket_channel.close();
            }

        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }
}
