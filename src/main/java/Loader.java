/*
 * Keeps all game text in one table keyed by integer id: load() fills it from /text.txt,
 * registerString() adds runtime strings under ids counting up from 0x30000, and every lookup
 * helper reads that same table. wrap() splits text into lines that fit a pixel width in a given
 * font.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Font;

public final class Loader {
    private static Hashtable texts = new Hashtable();
    private static int nextId = 0x30000;

    public static void load() throws IOException {
        InputStreamReader reader = new InputStreamReader(Loader.class.getResourceAsStream("/text.txt"), "UTF-8");
        StringBuffer line = new StringBuffer();
        for (int c = reader.read(); ; c = reader.read()) {
            // Each line is id=text with a decimal id; carriage returns are dropped, and the last
            // line is stored even without a trailing newline.
            if (c == -1 || c == '\n') {
                String entry = line.toString();
                int split = entry.indexOf('=');
                // Lines without '=' or starting with it are skipped; a non-numeric id throws
                // NumberFormatException out of load().
                if (split > 0) {
                    texts.put(new Integer(Integer.parseInt(entry.substring(0, split))), entry.substring(split + 1));
                }
                line.setLength(0);
                if (c == -1) {
                    break;
                }
            } else if (c != '\r') {
                line.append((char) c);
            }
        }
        reader.close();
    }

    public static String getText(int id) {
        return (String) texts.get(new Integer(id));
    }

    public static String getString(int id) { return getText(id); }

    public static String text(int id) { return getText(id); }

    public static int textKey(int key) {
        return key;
    }

    public static int registerString(String s, boolean temporary) {
        texts.put(new Integer(nextId), s);
        return nextId++;
    }

    public static int addString(String s) { return registerString(s, true); }

    public static String normalize(String s) {
        return s.toUpperCase();
    }

    public static String format(String s) {
        return s.replace('\n', ' ');
    }

    /**
     * Replaces the first '%' of the text with the number, e.g. text Gold: % and value 40 give
     * Gold: 40; the text must contain a '%'.
     */
    public static String format(int value, int id) {
        String s = getText(id);
        int mark = s.indexOf('%');
        return s.substring(0, mark) + value + s.substring(mark + 1);
    }

    public static String[] wrap(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        int space = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A line breaks at a newline, or when adding a non-space char would make it wider than
            // width.
            if (c == '\n' || c != ' ' && i > start && font.substringWidth(text, start, i + 1 - start) > width) {
                // Breaks at the last space after the line start if there is one, dropping that
                // space, otherwise right before the too-wide char; a newline is dropped too.
                // Setting i to start - 1 makes the loop resume at the new line start.
                int end = c == '\n' || space <= start ? i : space;
                lines.addElement(text.substring(start, end));
                start = end < i || c == '\n' ? end + 1 : i;
                i = start - 1;
                space = -1;
            } else if (c == ' ') {
                space = i;
            }
        }
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
