/*
 * Exposes a FIFO queue of strings as a blocking character Reader. Producers call Put to append a
 * string and wake waiting readers, and read() hands out one character at a time from the front
 * string. All queue access goes through this object's monitor, so Put and GetChar can run on
 * different threads.
 */
package TallaNor;

import java.io.Reader;
import java.util.ArrayList;

public class CharactersReceived extends Reader {

    private ArrayList<String> theStrings;
    /**
     * Starts as "" so the first GetChar finds nothing buffered and pulls a string from the queue.
     */
    private String theWorkingString = "";

    public CharactersReceived() {
        theStrings = new ArrayList<>();
    }

    /**
     * Must be synchronized to call notifyAll, which wakes any thread blocked in GetChar's wait.
     */
    public synchronized void Put(String s) {
        theStrings.add(s);
        notifyAll();
    }

    /**
     * Not synchronized itself; it relies on GetChar already holding the monitor, and it takes
     * index 0 so strings come out in the order Put added them.
     */
    private void GetString() {
        theWorkingString = "";
        if (0 == theStrings.size()) {
            return;
        }
        theWorkingString = theStrings.get(0);
        theStrings.remove(0);
    }
    
    // Blocks until a character is available from the queued strings.
    private synchronized char GetChar() {
        char c = 0;
        // Loops so that empty queued strings are skipped: after Put("") then Put("ab"), the first
        // fetch yields "", the loop repeats, and the next yields "ab".
        while (0 == theWorkingString.length()) {
            while (0 == theStrings.size()) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    System.out.println(ex.toString());
                }
            }
            GetString();
        }
        c = theWorkingString.charAt(0);
        theWorkingString = theWorkingString.substring(1);

        return c;
    }

    @Override
    public void close() {
    }

    @Override
    public void mark(int readAheadLimit) {
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() {
        // Returns the char value, from 0 to 65535, and never -1, so callers never see end of
        // stream.
        return GetChar();
    }

    @Override
    public int read(char[] cbuf, int off, int len) {
        return 0;
    }

    @Override
    public boolean ready() {
        return true;
    }

    @Override
    public void reset() {
    }

    @Override
    public long skip(long n) {
        return 0;
    }

}
