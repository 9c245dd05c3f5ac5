/*
 * Builds menu screens from /menus.txt: load() parses it once into up to 32 screens of integer
 * records, prepareMenu() copies a screen's records into a Storage, and update(), paint() and
 * keyPressed() act on the top screen of HG's menu stack through ItemPainter. keyPressed() maps
 * inputs to focus moves, slider changes and the bit-coded action words that HG.doAction runs.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class Resources {
    private static Vector[] screens;

    static void load() {
        // Parsing happens once; any read or parse error stops it and keeps the screens filled so
        // far.
        if (screens != null) {
            return;
        }
        screens = new Vector[32];
        try {
            InputStream in = Resources.class.getResourceAsStream("/menus.txt");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) {
                bytes.write(b);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            Vector records = null;
            for (int pos = 0; pos < text.length();) {
                int end = text.indexOf('\n', pos);
                if (end < 0) {
                    end = text.length();
                }
                String line = text.substring(pos, end);
                pos = end + 1;
                // '#' starts a comment to the end of the line; words are split on spaces and
                // control characters.
                if (line.indexOf('#') >= 0) {
                    line = line.substring(0, line.indexOf('#'));
                }
                Vector words = new Vector();
                int start = -1;
                for (int i = 0; i <= line.length(); i++) {
                    if (i == line.length() || line.charAt(i) <= ' ') {
                        if (start >= 0) {
                            words.addElement(line.substring(start, i));
                        }
                        start = -1;
                    } else if (start < 0) {
                        start = i;
                    }
                }
                if (words.size() == 0) {
                    continue;
                }
                // screen N starts the record list for screen N (0 to 31); a record line before any
                // screen line ends the parse.
                if (words.elementAt(0).equals("screen")) {
                    records = screens[parse((String) words.elementAt(1))] = new Vector();
                    continue;
                }
                // Records have at least nine ints, zero-padded, so fields up to index 8 can be
                // read without a length check.
                int[] record = new int[Math.max(9, words.size())];
                // section N stores 0 in slot 0 and N in slot 1; other lines are all numbers,
                // decimal or 0x hex, e.g. 0x4003 parses to 16387.
                if (words.elementAt(0).equals("section")) {
                    record[1] = parse((String) words.elementAt(1));
                } else {
                    for (int i = 0; i < words.size(); i++) {
                        record[i] = parse((String) words.elementAt(i));
                    }
                }
                records.addElement(record);
            }
        } catch (Exception e) {
        }
    }

    private static int parse(String word) {
        if (word.startsWith("0x")) {
            return Integer.parseInt(word.substring(2), 16);
        }
        return Integer.parseInt(word);
    }

    static void prepareMenu(Storage storage) {
        Vector records = screens[storage.screenId];
        for (int i = 0; i < records.size(); i++) {
            int[] record = (int[]) records.elementAt(i);
            // Any record with 0 first is taken as a section mark.
            if (record[0] == 0) {
                storage.markSection(record[1]);
            } else {
                // Items are copies, so changes made while the menu is open, such as toggling
                // item[7], leave the parsed record untouched; ItemPainter may also reject an item.
                int[] item = new int[record.length];
                System.arraycopy(record, 0, item, 0, record.length);
                if (ItemPainter.applyAttributes(storage, item[0], item)) {
                    storage.addItem(item);
                }
            }
        }
    }

    static void update() {
        ItemPainter.tickScroll(HG.top());
    }

    static void paint(Graphics g) {
        Storage storage = HG.top();
        ItemPainter.paintScreen(g, storage);
        ItemPainter.paintTitle(g, storage);
        ItemPainter.paintArrows(g, storage);
    }

    static boolean keyPressed(int input) {
        Storage storage = HG.top();
        int[] item = storage.focusedItem();
        switch (input) {
            // Inputs 2 and 5 move focus by -1 and +1 on a first press only; 3 and 4 adjust the
            // focused item's slider, telling ItemPainter whether it is a first press.
            case 2:
            case 5:
                if (!HG.repeat) {
                    storage.move(input == 2 ? -1 : 1);
                }
                return true;
            case 3:
            case 4:
                if (item != null) {
                    ItemPainter.adjustSlider(item[0], item, input, !HG.repeat);
                }
                return true;
            case 6:
                if (HG.repeat) {
                    return true;
                }
                // With no focused item the screen's centre soft action runs; type 205 flips bit 0
                // of item[7]; 206 does nothing; any other runs its action word item[4] with
                // parameter item[5].
                if (item == null) {
                    HG.doAction(storage.centerSoftAction, 0);
                } else if (item[0] == 205) {
                    item[7] ^= 1;
                    ItemPainter.activateItem(205, item);
                } else if (item[0] != 206) {
                    HG.doAction(item[4], item[5]);
                }
                return true;
            case 7:
                HG.doAction(storage.leftSoftAction, storage.leftSoftParam);
                return true;
            case 9:
                HG.doAction(storage.rightSoftAction, storage.rightSoftParam);
                return true;
        }
        // False tells the caller the menu did not use this input.
        return false;
    }
}
