// Part of the stand-in for the parking service's XML API: writes one reply in the shape the app's
// Simple XML pojos read (root = pojo class name, one element per field, lists wrapped by the field
// name). A null value leaves its element out.
package standin;

import java.util.ArrayDeque;
import java.util.Deque;

final class XmlReply {

    private final StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    private final Deque<String> open = new ArrayDeque<>();

    /** Starts the root element with the two elements every reply carries. */
    XmlReply(String root, String resultCode, String resultDesc) {
        open(root);
        el("resultCode", resultCode);
        el("resultDesc", resultDesc);
    }

    XmlReply el(String name, Object value) {
        if (value != null) {
            text.append('<').append(name).append('>').append(escape(String.valueOf(value)))
                    .append("</").append(name).append('>');
        }
        return this;
    }

    XmlReply open(String name) {
        text.append('<').append(name).append('>');
        open.push(name);
        return this;
    }

    XmlReply close() {
        text.append("</").append(open.pop()).append('>');
        return this;
    }

    @Override
    public String toString() {
        while (!open.isEmpty()) {
            close();
        }
        return text.toString();
    }

    private static String escape(String s) {
        final StringBuilder out = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
