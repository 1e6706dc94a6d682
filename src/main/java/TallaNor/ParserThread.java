/*
 * Runs QDParser over a Reader on a SwingWorker background thread, with this object as the
 * DocHandler that receives parse callbacks. Parsing restarts after each parse returns or throws,
 * until the exit flag is set. Events passed to publish are run on the event-dispatch thread by
 * process. When the loop ends, done runs the returned exit event, which calls the subclass's
 * OnParserThreadExit.
 */
package TallaNor;

import ThirdParty.DocHandler;
import ThirdParty.QDParser;

import java.io.Reader;
import java.util.List;

import javax.swing.SwingWorker;

public abstract class ParserThread extends SwingWorker<SWTEvent, SWTEvent> implements DocHandler {

    Reader chars_from_socket_receiver;
    /**
     * Volatile so that a SetThreadExitFlag call from another thread is seen by the background
     * loop.
     */
    private volatile boolean threadMustExit;

    public ParserThread(Reader theReader) {
        chars_from_socket_receiver = theReader;
        threadMustExit = false;
    }

    public void SetThreadExitFlag() {
        threadMustExit = true;
    }

    @Override
    protected SWTEvent doInBackground() {
        // The flag is checked only between parse calls, so a parse blocked on the Reader keeps the
        // loop running until that parse ends.
        while (!threadMustExit) {
            try {
                QDParser.parse(this, chars_from_socket_receiver);
            } catch (Exception exc) {
                System.out.println("doInBackground - QDParser threw an exception - " + exc.toString());
            }
        }

        return new EventParserThreadExit("ParserThread::doInBackground is exiting.");
    }

    @Override
    protected void process(List<SWTEvent> eventList) {
        for (SWTEvent pevt : eventList) {
            pevt.Execute();
        }
    }

    @Override
    protected void done() {
        // get() returns the event from doInBackground; if the worker was cancelled it throws, and
        // the message is printed instead.
        try {
            get().Execute();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    protected abstract int OnParserThreadExit(String message);

    /**
     * Inner class, so Execute can reach the enclosing worker's OnParserThreadExit.
     */
    class EventParserThreadExit implements SWTEvent {

        String message;

        public EventParserThreadExit(String strMessage) {
            message = strMessage;
        }

        @Override
        public int Execute() {
            return ParserThread.this.OnParserThreadExit(message);
        }
    }
}
