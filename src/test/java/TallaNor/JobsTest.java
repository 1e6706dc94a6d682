/*
 * Runs a recording ParserThread and ReceiverThread over shared CharactersReceived buffers and
 * turns each callback into a string in a blocking queue. A string is prefixed when it did not
 * arrive on the Swing event thread, so each assertion checks order and thread together. One test
 * puts text into the buffer directly; the others connect the receiver to a loopback server socket.
 */
package TallaNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class JobsTest {

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> exits = new LinkedBlockingQueue<>();
    /**
     * Receiver exit messages get their own queue, so they never interleave with parser events.
     */
    private final SWTReceiverEventListener listener = message -> record(exits, message);

    private int record(BlockingQueue<String> queue, String s) {
        queue.add(SwingUtilities.isEventDispatchThread() ? s : "off the event thread: " + s);
        return 0;
    }

    /**
     * Each poll waits up to ten seconds and yields null when nothing came, so a missing event
     * fails the list comparison instead of hanging the test.
     */
    private List<String> take(BlockingQueue<String> queue, int n) throws InterruptedException {
        List<String> got = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            got.add(queue.poll(10, TimeUnit.SECONDS));
        }
        return got;
    }

    class Recorder extends ParserThread {

        Recorder(Reader r) {
            super(r);
        }

        private void publishRecord(String s) {
            publish(() -> record(events, s));
        }

        public void startDocument() {
            publishRecord("doc");
        }

        public void endDocument() {
            publishRecord("/doc");
        }

        public void startElement(String name, Map<String, String> attributes) {
            // A TreeMap orders attributes by name, so the printed form is stable, for example
            // {x=1, y=&AB}, whatever order the parser's map has.
            publishRecord("<" + name + new TreeMap<>(attributes));
        }

        public void endElement(String name) {
            publishRecord("</" + name);
        }

        public void text(String str) {
            publishRecord("'" + str);
        }

        protected int OnParserThreadExit(String message) {
            // This is recorded without publish, yet the test expects no prefix here, so the exit
            // message must already arrive on the event thread.
            return record(events, message);
        }
    }

    @Test
    public void parsesDocumentsSkipsAMalformedOneAndStops() throws Exception {
        CharactersReceived cr = new CharactersReceived();
        Recorder parser = new Recorder(cr);
        parser.execute();
        // The chunks split documents and tags at arbitrary points. The parser joins them, skips
        // the declaration and the comment, and decodes &amp;&#65;&#x42; to &AB and t&lt;u to t<u,
        // but keeps the CDATA section raw.
        cr.Put("<?xml version=\"1.0\"?>\n<!-- note --><a x=\"1\" y='&amp;&#65;&#x42;'>t&lt;");
        cr.Put("u<c/><![CDATA[<raw> &amp;]]></a>\n<b></c>");
        cr.Put("<d><e></e>f&gt;</d>");
        // The second document, "<b></c>", has a mismatched end tag, so it yields only doc and <b
        // with no end events, and parsing resumes with the next document at <d>.
        assertEquals(Arrays.asList("doc", "<a{x=1, y=&AB}", "'t<u", "<c{}", "</c", "'<raw> &amp;", "</a", "/doc",
                "doc", "<b{}",
                "doc", "<d{}", "<e{}", "</e", "'f>", "</d", "/doc"), take(events, 17));

        // Setting the flag does not cut off the parse that is already waiting for input: the <z/>
        // put afterwards is still reported in full before the exit message.
        parser.SetThreadExitFlag();
        cr.Put("<z/>");
        assertEquals(Arrays.asList("doc", "<z{}", "</z", "/doc", "ParserThread::doInBackground is exiting."), take(events, 5));
    }

    @Test
    public void receivesTheServerStream() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ConnectInformation ci = new ConnectInformation();
            ci.SetPortInput(server.getLocalPort());
            CharactersReceived cr = new CharactersReceived();
            new Recorder(cr).execute();
            new ReceiverThread(cr, ci, listener).execute();
            try (Socket client = server.accept()) {
                OutputStream out = client.getOutputStream();
                // The NUL byte never reaches the text, which is expected as 'xy. The <b split
                // across two writes still parses as one tag.
                out.write("<a>x\0".getBytes(StandardCharsets.US_ASCII));
                out.write("y</a><b".getBytes(StandardCharsets.US_ASCII));
                out.write("/>".getBytes(StandardCharsets.US_ASCII));
                assertEquals(Arrays.asList("doc", "<a{}", "'xy", "</a", "/doc", "doc", "<b{}", "</b", "/doc"), take(events, 9));
                assertTrue(ci.GetInputIsConnected());
            }
            // Closing the client socket ends the receiver, which then reports done and clears the
            // connected flag.
            assertEquals(Arrays.asList("ReceiverThread.done was called."), take(exits, 1));
            assertFalse(ci.GetInputIsConnected());
        }
    }

    @Test(timeout = 20000)
    public void disconnects() throws Exception {
        ConnectInformation ci = new ConnectInformation();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ci.SetPortInput(server.getLocalPort());
            ReceiverThread receiver = new ReceiverThread(new CharactersReceived(), ci, listener);
            receiver.execute();
            try (Socket client = server.accept()) {
                // The connection is made on the worker thread, so the flag is polled until it
                // turns true before disconnecting.
                while (!ci.GetInputIsConnected()) {
                    Thread.sleep(10);
                }
                receiver.ForceDisconnect();
                assertEquals(Arrays.asList("ReceiverThread.done was called."), take(exits, 1));
                assertFalse(ci.GetInputIsConnected());
            }
        }

        // The port is free again once its server is closed: nothing listens there.
        new ReceiverThread(new CharactersReceived(), ci, listener).execute();
        assertEquals(Arrays.asList("ReceiverThread.done was called."), take(exits, 1));
        assertFalse(ci.GetInputIsConnected());
    }
}
