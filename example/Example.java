/*
 * Reads an optional server address and port from the arguments, prints the settings, and starts
 * two workers that share one CharactersReceived buffer: a ParserThread subclass that prints each
 * start tag with its attributes, each end tag and each text run, and a ReceiverThread given the
 * same buffer and settings.
 */
import TallaNor.CharactersReceived;
import TallaNor.ConnectInformation;
import TallaNor.ParserThread;
import TallaNor.ReceiverThread;

import java.util.Map;

// A caller of the library: receives XML from a server and prints what it holds.
public class Example {

    public static void main(String[] args) throws InterruptedException {
        ConnectInformation con_info = new ConnectInformation();
        if (args.length > 0) {
            con_info.SetServerAddress(args[0]);
        }
        if (args.length > 1) {
            // A second argument that is not a number makes parseInt throw NumberFormatException
            // before any worker starts.
            con_info.SetPortInput(Integer.parseInt(args[1]));
        }
        System.out.println(con_info);

        CharactersReceived chars_recvd = new CharactersReceived();
        ParserThread parser = new ParserThread(chars_recvd) {

            private void Print(String s) {
                // Output goes through publish, so the println runs on the Swing event thread
                // rather than on the parser's worker thread.
                publish(() -> {
                    System.out.println(s);
                    return 0;
                });
            }

            public void startDocument() {
            }

            public void endDocument() {
            }

            public void startElement(String name, Map<String, String> attributes) {
                Print("element " + name + " " + attributes);
            }

            public void endElement(String name) {
                Print("end of " + name);
            }

            public void text(String str) {
                Print("text \"" + str + "\"");
            }

            protected int OnParserThreadExit(String message) {
                System.out.println(message);
                return 0;
            }
        };
        ReceiverThread receiver = new ReceiverThread(chars_recvd, con_info, message -> {
            System.out.println(message);
            return 0;
        });

        parser.execute();
        receiver.execute();
        // A thread that joins itself never returns, so main blocks here for good while the workers
        // run.
        Thread.currentThread().join();
    }
}
