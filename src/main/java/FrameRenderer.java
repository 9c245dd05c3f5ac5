import javax.microedition.lcdui.Graphics;

/**
 * Draws a framed sprite with four animated corner pieces.
 */
public final class FrameRenderer {

    public static void drawFrame(Graphics g, int cx, int cy, int animFrame) {
        Display.drawImage(g, cx, cy, 47, 0, 3);
        Display.drawImage(g, cx, cy, 49 + animFrame / 16, 0, 3);

        int offsetX = 12;
        int iterations = 1;
        int flipX = 0;
        int armSprite = (animFrame & 0xF) + 2;

        if ((animFrame & 0xF) == 8) {
            armSprite = 1;
            iterations = 2;
            flipX = -Display.imageWidth(63) / 2;
            offsetX = 9;
        }

        if ((animFrame & 0xF) > 8) {
            --armSprite;
        }

        for (int pass = 0; pass < iterations; ++pass) {
            Display.drawImage(g, cx - offsetX + flipX, cy - 18, 63, armSprite, 3);
            Display.drawImage(g, cx + offsetX + flipX, cy - 18, 63, armSprite, 3);
            Display.drawImage(g, cx - offsetX + flipX, cy + 18, 63, armSprite, 3);
            Display.drawImage(g, cx + offsetX + flipX, cy + 18, 63, armSprite, 3);
            flipX = Display.imageWidth(63) / 2;
            armSprite = 0;
        }
    }
}
