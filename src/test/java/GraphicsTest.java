/*
 * Checks text wrapping, message formatting and the Display drawing helpers. Drawing goes into a
 * Recorder that stores each drawRegion call with its top-left corner already resolved from the
 * anchor, so positions can be compared directly. Sprite sizes and default anchors are checked
 * against the pack resource files, read line by line. Box drawing is checked by which pixels the
 * recorded regions cover.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

public class GraphicsTest {
    static final class Recorder extends Graphics {
        final Vector regions = new Vector();
        int[] fill;

        public void drawRegion(Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
            // Turns the anchor into real left and top edges, e.g. RIGHT at x 100 with width 12
            // gives left 88.
            int left = (anchor & RIGHT) != 0 ? x - w : (anchor & HCENTER) != 0 ? x - w / 2 : x;
            int top = (anchor & BOTTOM) != 0 ? y - h : (anchor & VCENTER) != 0 ? y - h / 2 : y;
            // Layout of a record: source x, source y, width, height, transform, resolved left,
            // resolved top, original anchor.
            regions.addElement(new int[] {sx, sy, w, h, transform, left, top, anchor});
        }

        public void setColor(int rgb) {
        }

        /**
         * Colour is ignored and only the last filled rectangle is kept, so fill stays null if
         * nothing is filled.
         */
        public void fillRect(int x, int y, int w, int h) {
            fill = new int[] {x, y, w, h};
        }

        int[] region(int i) {
            return (int[]) regions.elementAt(i);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
    }

    @Test
    public void wrapBreaksAtSpacesAndNewlinesAndCutsAWordLongerThanTheWidth() {
        Font font = Display.getFont(1);
        assertArrayEquals(new String[] {"aaa bbb", "ccc"}, Loader.wrap("aaa bbb ccc", font, font.stringWidth("aaa bbb")));
        assertArrayEquals(new String[] {"aaa", "bbb ccc"}, Loader.wrap("aaa\nbbb ccc", font, font.stringWidth("bbb ccc")));
        int width = font.stringWidth("abcde");
        // The word longer than the width must be cut into non-empty pieces that each fit and
        // together spell it.
        String[] lines = Loader.wrap("ab abcdefghijklmnop", font, width);
        assertEquals("ab", lines[0]);
        StringBuffer rest = new StringBuffer();
        for (int i = 1; i < lines.length; i++) {
            assertTrue(lines[i].length() > 0 && font.stringWidth(lines[i]) <= width);
            rest.append(lines[i]);
        }
        assertEquals("abcdefghijklmnop", rest.toString());
    }

    @Test
    public void formatFillsThePercentSignOfTheText() {
        assertEquals("Buy this area for 1500?", Loader.format(1500, 65740));
    }

    @Test
    public void drawNumberAnchorsTheWholeNumber() {
        int digit = Display.getImageWidth(62);
        int[] anchors = {Graphics.TOP | Graphics.LEFT, Graphics.VCENTER | Graphics.RIGHT, Graphics.VCENTER | Graphics.HCENTER};
        // Expected left edge of the first of three digits: 100 for a left anchor, three digit
        // widths before 100 for a right anchor, half that for centre.
        int[] lefts = {100, 100 - 3 * digit, 100 - 3 * digit / 2};
        for (int a = 0; a < anchors.length; a++) {
            Recorder g = new Recorder();
            Display.drawNumber(g, 100, 50, 305, anchors[a], 62);
            assertEquals(3, g.regions.size());
            for (int i = 0; i < 3; i++) {
                // The digit is recovered from the source x divided by the digit width, so digits
                // 0..9 sit side by side in the image.
                assertEquals("305".charAt(i) - '0', g.region(i)[0] / digit);
                assertEquals(lefts[a] + i * digit, g.region(i)[5]);
                // Each digit keeps the vertical part of the anchor but is placed with LEFT,
                // because the whole number's position is already resolved.
                assertEquals(anchors[a] & (Graphics.TOP | Graphics.VCENTER) | Graphics.LEFT, g.region(i)[7]);
            }
        }
    }

    @Test
    public void packLinesGiveSpriteSizesAndDefaultAnchors() throws Exception {
        String[] packs = {"/gt", "/c", "/f"};
        for (int p = 0; p < packs.length; p++) {
            Display.loadPack(packs[p]);
            BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(packs[p])));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // Pack lines are space-separated fields: field 0 is the image id, 1 and 2 its
                // width and height, 5 its default anchor.
                String[] v = line.trim().split(" +");
                int id = Integer.parseInt(v[0]);
                assertEquals(line, Integer.parseInt(v[1]), Display.getImageWidth(id));
                assertEquals(line, Integer.parseInt(v[2]), Display.getImageHeight(id));
                Recorder g = new Recorder();
                Display.drawSprite(g, 0, 0, id, 0);
                assertEquals(line, Integer.parseInt(v[5]), g.region(0)[7]);
            }
        }
    }

    @Test
    public void frameCodesAddressRowAndColumnAndMirror() {
        Recorder g = new Recorder();
        // The frame code holds the row in bits 4 and up and the column in the low bits; 0x200 asks
        // for a mirrored frame. With 24 by 12 cells, row 3 and column 4 start at 96,36; with 12 by
        // 12 cells, row 1 and column 9 start at 108,12.
        Display.drawSprite(g, 0, 0, 207, (3 << 4) | 4, 20);
        Display.drawSprite(g, 0, 0, 66, 0x200 | (1 << 4) | 9, 20);
        assertArrayEquals(new int[] {96, 36, 24, 12, Sprite.TRANS_NONE}, Arrays.copyOf(g.region(0), 5));
        assertArrayEquals(new int[] {108, 12, 12, 12, Sprite.TRANS_MIRROR}, Arrays.copyOf(g.region(1), 5));
    }

    /**
     * Marks every pixel of every recorded region in an h by w grid relative to x,y, and fails if
     * any pixel falls outside it.
     */
    private static boolean[][] cover(Recorder g, int x, int y, int w, int h) {
        boolean[][] covered = new boolean[h][w];
        for (int i = 0; i < g.regions.size(); i++) {
            int[] r = g.region(i);
            for (int row = r[6]; row < r[6] + r[3]; row++) {
                for (int col = r[5]; col < r[5] + r[2]; col++) {
                    assertTrue(row >= y && row < y + h && col >= x && col < x + w);
                    covered[row - y][col - x] = true;
                }
            }
        }
        return covered;
    }

    @Test
    public void boxEdgesCoverTheBorderAndTheInnerFormGrowsByHalfATile() {
        int tile = Display.getImageWidth(298);
        Recorder g = new Recorder();
        Display.drawBox(g, 10, 20, 63, 41, 298, 0xf8f6ed, true);
        boolean[][] covered = cover(g, 10, 20, 63, 41);
        for (int row = 0; row < 41; row++) {
            for (int col = 0; col < 63; col++) {
                // Exactly the one-tile border must be covered and the interior must stay empty.
                boolean border = row < tile || row >= 41 - tile || col < tile || col >= 63 - tile;
                assertEquals(border, covered[row][col]);
            }
        }
        // The inner fill is inset by half a tile on each side, so it is one tile smaller in each
        // dimension.
        assertArrayEquals(new int[] {10 + tile / 2, 20 + tile / 2, 63 - tile, 41 - tile}, g.fill);
        g = new Recorder();
        // With colour -1 nothing is filled and the edges are drawn half a tile outside the box,
        // reaching the corners of the grown area.
        Display.drawBox(g, 10, 20, 63, 41, 298, -1, false);
        covered = cover(g, 10 - tile / 2, 20 - tile / 2, 63 + tile, 41 + tile);
        assertTrue(covered[0][0] && covered[40 + tile][62 + tile]);
        assertEquals(null, g.fill);
    }
}
