// A small replacement for the third-party QDParser, written for this project.
// Each parse() call reads one XML document from the reader, one character at a time,
// and stops at the '>' that closes the root element, where the next document begins.
package ThirdParty;

import java.io.Reader;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class QDParser {

    public static void parse(DocHandler doc, Reader r) throws Exception {
        ArrayDeque<String> open = new ArrayDeque<>();
        StringBuilder text = new StringBuilder();
        doc.startDocument();
        while (true) {
            char c = next(r);
            if (c != '<') {
                if (!open.isEmpty()) {
                    text.append(c == '&' ? entity(r) : String.valueOf(c));
                }
                continue;
            }
            c = next(r);
            if (c == '?') {
                skipTo(r, "?>");
                continue;
            }
            if (c == '!') {
                c = next(r);
                if (c == '-' && next(r) == '-') {
                    skipTo(r, "-->");
                } else if (c == '[') {
                    if (!skipTo(r, "[").equals("CDATA")) {
                        throw new Exception("malformed tag <![");
                    }
                    String data = skipTo(r, "]]>");
                    text.append(open.isEmpty() ? "" : data);
                } else {
                    skipTo(r, ">");
                }
                continue;
            }
            if (text.length() > 0) {
                doc.text(text.toString());
                text.setLength(0);
            }
            if (c == '/') {
                String name = skipTo(r, ">").trim();
                if (!name.equals(open.peek())) {
                    throw new Exception("end tag </" + name + "> does not match the open element <" + open.peek() + ">");
                }
                doc.endElement(open.pop());
            } else {
                StringBuilder name = new StringBuilder();
                while (c != '>' && c != '/' && !Character.isWhitespace(c)) {
                    name.append(c);
                    c = next(r);
                }
                Map<String, String> attributes = new HashMap<>();
                while (true) {
                    while (Character.isWhitespace(c)) {
                        c = next(r);
                    }
                    if (c == '>' || c == '/') {
                        break;
                    }
                    StringBuilder key = new StringBuilder();
                    while (c != '=' && c != '>' && c != '/' && !Character.isWhitespace(c)) {
                        key.append(c);
                        c = next(r);
                    }
                    while (Character.isWhitespace(c)) {
                        c = next(r);
                    }
                    if (c != '=' || key.length() == 0) {
                        throw new Exception("malformed tag <" + name + ">: attribute " + key + " has no value");
                    }
                    do {
                        c = next(r);
                    } while (Character.isWhitespace(c));
                    char quote = c;
                    if (quote != '"' && quote != '\'') {
                        throw new Exception("malformed tag <" + name + ">: value of " + key + " is not quoted");
                    }
                    StringBuilder value = new StringBuilder();
                    while ((c = next(r)) != quote) {
                        value.append(c == '&' ? entity(r) : String.valueOf(c));
                    }
                    attributes.put(key.toString(), value.toString());
                    c = next(r);
                }
                if (name.length() == 0 || (c == '/' && next(r) != '>')) {
                    throw new Exception("malformed tag <" + name + ">");
                }
                doc.startElement(name.toString(), attributes);
                open.push(name.toString());
                if (c == '/') {
                    doc.endElement(open.pop());
                }
            }
            if (c == '/' && open.isEmpty()) {
                doc.endDocument();
                return;
            }
        }
    }

    private static char next(Reader r) throws Exception {
        int c = r.read();
        if (c == -1) {
            throw new Exception("end of input before the root element closed");
        }
        return (char) c;
    }

    // Reads up to and including end, and returns what came before it.
    private static String skipTo(Reader r, String end) throws Exception {
        StringBuilder s = new StringBuilder();
        while (s.length() < end.length() || !s.substring(s.length() - end.length()).equals(end)) {
            s.append(next(r));
        }
        return s.substring(0, s.length() - end.length());
    }

    private static String entity(Reader r) throws Exception {
        StringBuilder name = new StringBuilder();
        for (char c = next(r); c != ';'; c = next(r)) {
            if (c == '<' || c == '&' || Character.isWhitespace(c)) {
                throw new Exception("unknown entity &" + name + c);
            }
            name.append(c);
        }
        switch (name.toString()) {
            case "lt": return "<";
            case "gt": return ">";
            case "amp": return "&";
            case "quot": return "\"";
            case "apos": return "'";
        }
        try {
            if (name.charAt(0) == '#') {
                boolean hex = name.charAt(1) == 'x';
                return new String(Character.toChars(Integer.parseInt(name.substring(hex ? 2 : 1), hex ? 16 : 10)));
            }
        } catch (RuntimeException ex) {
        }
        throw new Exception("unknown entity &" + name + ";");
    }
}
