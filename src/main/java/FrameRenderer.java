/*
 * Draws one card centred at (cx, cy): a base image, then a suit image picked by card / 16, then a
 * frame of image 63 for the rank in four corners, 18 pixels above and below the centre.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Draws a playing card: its face, its suit and its rank in the four corners.
 */
public final class FrameRenderer {

    public static void drawCard(Graphics g, int cx, int cy, int card) {
        Display.drawImage(g, cx, cy, 47, 0, 3);
        Display.drawImage(g, cx, cy, 49 + card / 16, 0, 3);

        int offsetX = 12;
        int iterations = 1;
        int digitShiftX = 0;
        int rankFrame = (card & 0xF) + 2;

        // Rank 8 draws two glyphs in each corner: pass one draws frame 1 shifted left by half a
        // glyph, and pass two draws frame 0 shifted right. Ranks above 8 use rank + 1, so rank 9
        // gives frame 10.
        if ((card & 0xF) == 8) {
            rankFrame = 1;
            iterations = 2;
            digitShiftX = -Display.imageWidth(63) / 2;
            offsetX = 9;
        }

        if ((card & 0xF) > 8) {
            --rankFrame;
        }

        for (int pass = 0; pass < iterations; ++pass) {
            Display.drawImage(g, cx - offsetX + digitShiftX, cy - 18, 63, rankFrame, 3);
            Display.drawImage(g, cx + offsetX + digitShiftX, cy - 18, 63, rankFrame, 3);
            Display.drawImage(g, cx - offsetX + digitShiftX, cy + 18, 63, rankFrame, 3);
            Display.drawImage(g, cx + offsetX + digitShiftX, cy + 18, 63, rankFrame, 3);
            digitShiftX = Display.imageWidth(63) / 2;
            rankFrame = 0;
        }
    }
}
