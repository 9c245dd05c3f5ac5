/*
 * Draws text, colours and sprite frames with MIDP Graphics. Sprite sizes come from a text resource
 * that loadPack reads, and loadSprites builds a sheet for each requested id as a transparent image
 * with a grey one-pixel border around every frame. drawSprite picks a frame from a sheet by a
 * packed frame number; the many alias methods and the box, bar and number helpers all end up
 * calling it.
 */
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Display {
    public static int width, height;
    public static int screenWidth, screenHeight;

    /**
     * Indexed by colour id as 0xRRGGBB; entries of 0 draw black.
     */
    private static final int[] palette = {
        0x000000, 0, 0, 0, 0, 0xffffff, 0x191961, 0xffff00, 0x191961, 0x2d5d3d, 0xffe080, 0x000000, 0, 0xffffff, 0xffffff, 0,
        0xffff00, 0xffff00, 0, 0, 0, 0x808080, 0x58af5c, 0x2c5c3d, 0x2c5c3d, 0xc0c0c0, 0x2d5d3d, 0x3c2814, 0xffffff, 0x634e2f, 0xe8b05e, 0xffffff
    };
    private static Font[] fonts;
    // per sprite id: {id, frameWidth, frameHeight, columns, rows, defaultAnchor}
    private static int[][] sprites;
    private static Image[] images;
    /**
     * Marks ids to keep; loadSprites builds images for requested ids and drops the rest.
     */
    private static boolean[] requested;

    public static void setSize(int w, int h) {
        width = screenWidth = w;
        height = screenHeight = h;
    }

    public static void init() {
        sprites = new int[330][];
        images = new Image[330];
        requested = new boolean[330];
    }

    public static void loadPack(String name) throws IOException {
        InputStream in = Display.class.getResourceAsStream(name);
        int[] row = new int[6];
        int count = 0;
        int number = -1;
        // Reads digits into number, with -1 meaning none in progress; any non-digit closes a
        // number, and every six numbers form one sprite row keyed by its first value. The text
        // 5,16,8,4,2,20 gives sprite 5 frames of 16 by 8 in 4 columns and 2 rows with anchor 20. A
        // last row of fewer than six numbers is dropped.
        for (int c = in.read(); ; c = in.read()) {
            if (c >= '0' && c <= '9') {
                number = Math.max(number, 0) * 10 + c - '0';
                continue;
            }
            if (number >= 0) {
                row[count++] = number;
                number = -1;
                if (count == 6) {
                    sprites[row[0]] = row;
                    requested[row[0]] = true;
                    row = new int[6];
                    count = 0;
                }
            }
            // End of stream is tested after the pending number is stored, so a final number with
            // no separator after it still counts.
            if (c == -1) {
                break;
            }
        }
        in.close();
    }

    public static void loadFonts() {
        fonts = new Font[] {
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL)
        };
    }

    public static void loadSprites() {
        for (int id = 0; id < images.length; id++) {
            if (!requested[id]) {
                // Ids no longer requested lose their image; requested images already built are
                // kept.
                images[id] = null;
            } else if (images[id] == null) {
                images[id] = createSheet(sprites[id]);
            }
        }
    }

    public static void finishLoading() { loadSprites(); }

    public static void loadImages(int groupMask) {
    }

    public static void loadImage(int id, boolean load) {
        requested[id] = load;
    }

    private static Image createSheet(int[] sprite) {
        int sheetWidth = sprite[1] * sprite[3];
        int[] pixels = new int[sheetWidth * sprite[2] * sprite[4]];
        for (int i = 0; i < pixels.length; i++) {
            // Maps a pixel index to its spot inside its own frame, so the border repeats around
            // every frame of the sheet.
            int x = i % sheetWidth % sprite[1];
            int y = i / sheetWidth % sprite[2];
            if (x == 0 || y == 0 || x == sprite[1] - 1 || y == sprite[2] - 1) {
                // Border pixels are grey with alpha 0x40; all others stay 0, fully transparent,
                // because createRGBImage is told to process alpha.
                pixels[i] = 0x40808080;
            }
        }
        return Image.createRGBImage(pixels, sheetWidth, sprite[2] * sprite[4], true);
    }

    public static boolean hasImage(int id) {
        return images[id] != null;
    }

    public static boolean isImageLoaded(int id) { return hasImage(id); }

    public static Font getFont(int id) {
        return fonts[id];
    }

    public static Font font(int id) { return getFont(id); }

    public static int getFontHeight(int id) {
        return getFont(id).getHeight();
    }

    public static int fontHeight(int id) { return getFontHeight(id); }

    public static int textHeight(int id) { return getFontHeight(id); }

    public static int textWidth(String s, Font f) {
        return f.stringWidth(s);
    }

    public static void drawString(Graphics g, int x, int y, String s, int fontId, int anchor, int rgb) {
        g.setFont(fonts[fontId]);
        g.setColor(rgb);
        g.drawString(s, x, y, anchor);
    }

    public static int getColor(int id) {
        return palette[id];
    }

    public static int color(int id) { return getColor(id); }

    public static int getProgressColor(int percent) {
        // Blends red into green: 0 gives pure red, 100 pure green, and 50 gives 127 in both red
        // and green.
        return (100 - percent) * 255 / 100 << 16 | percent * 255 / 100 << 8;
    }

    public static int getImageWidth(int id) {
        return sprites[id][1];
    }

    public static int spriteWidth(int id) { return getImageWidth(id); }

    public static int imageWidth(int id) { return getImageWidth(id); }

    public static int frameWidth(int id, int frame) { return getImageWidth(id); }

    public static int getFrameWidth(int id, int frame) { return getImageWidth(id); }

    public static int getImageHeight(int id) {
        return sprites[id][2];
    }

    public static int spriteHeight(int id) { return getImageHeight(id); }

    public static int imageHeight(int id) { return getImageHeight(id); }

    public static int scaled(int id) { return getImageHeight(id); }

    public static int frameHeight(int id, int frame) { return getImageHeight(id); }

    public static int getFrameHeight(int id, int frame) { return getImageHeight(id); }

    public static int tileSpan(int id) {
        // Sheet width measured in half tile widths.
        return sprites[id][1] * sprites[id][3] / (GameRenderer.tileWidth / 2);
    }

    public static short transformFor(int frame) {
        // Bit 0x200 in a frame number makes drawSprite mirror the frame.
        return (short) (frame | 0x200);
    }

    public static void drawSprite(Graphics g, int x, int y, int id, int frame, int anchor) {
        int[] sprite = sprites[id];
        // Frame bits 0 to 3 pick the column, bits 4 to 8 the row, and bit 9 mirrors; frame 0x213
        // is column 3, row 1, mirrored.
        g.drawRegion(images[id], (frame & 15) * sprite[1], (frame >> 4 & 31) * sprite[2], sprite[1], sprite[2],
                (frame & 0x200) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor);
    }

    public static void drawFrameAnchored(Graphics g, int x, int y, int id, int frame, int anchor) { drawSprite(g, x, y, id, frame, anchor); }

    public static void drawImage(Graphics g, int x, int y, int id, int frame, int anchor) { drawSprite(g, x, y, id, frame, anchor); }

    public static void drawImageAnchored(Graphics g, int x, int y, int id, int frame, int anchor) { drawSprite(g, x, y, id, frame, anchor); }

    public static void drawSpriteAnchored(Graphics g, int x, int y, int id, int frame, int anchor) { drawSprite(g, x, y, id, frame, anchor); }

    /**
     * Without an anchor, the sprite's default anchor from its pack row is used.
     */
    public static void drawSprite(Graphics g, int x, int y, int id, int frame) { drawSprite(g, x, y, id, frame, sprites[id][5]); }

    public static void drawFrame(Graphics g, int x, int y, int id, int frame) { drawSprite(g, x, y, id, frame); }

    public static void drawImage(Graphics g, int x, int y, int id) { drawSprite(g, x, y, id, 0); }

    public static void drawNumber(Graphics g, int x, int y, int value, int anchor, int digitSprite) {
        String digits = String.valueOf(value);
        // Digits are frames 0 to 9 of digitSprite; x is moved to the left edge for centred or
        // right alignment, and each digit is drawn left-anchored with the caller's vertical
        // anchor.
        int digitWidth = getImageWidth(digitSprite);
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= digits.length() * digitWidth / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= digits.length() * digitWidth;
        }
        for (int i = 0; i < digits.length(); i++) {
            drawSprite(g, x + i * digitWidth, y, digitSprite, digits.charAt(i) - '0',
                    anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER) | Graphics.LEFT);
        }
    }

    public static void drawBox(Graphics g, int x, int y, int w, int h, int id, int fillRgb, boolean outer) {
        int tileWidth = getImageWidth(id);
        int tileHeight = getImageHeight(id);
        // When outer is false, the box grows by half a tile on every side so its border straddles
        // the given rectangle's edges.
        if (!outer) {
            x -= tileWidth / 2;
            y -= tileHeight / 2;
            w += tileWidth;
            h += tileHeight;
        }
        // A fill of -1 leaves the inside undrawn; otherwise the fill is inset half a tile to sit
        // under the border.
        if (fillRgb != -1) {
            g.setColor(fillRgb);
            g.fillRect(x + tileWidth / 2, y + tileHeight / 2, w - tileWidth, h - tileHeight);
        }
        // Frames 0 to 8 form a 3 by 3 border: the edges repeat frames 1, 3, 5 and 7, and the
        // corners 0, 2, 6 and 8 go on last over the edge ends. Anchor 20 is TOP|LEFT, 24
        // TOP|RIGHT, 36 BOTTOM|LEFT and 40 BOTTOM|RIGHT.
        for (int i = tileWidth; i < w - tileWidth; i += tileWidth) {
            drawSprite(g, x + i, y, id, 1, 20);
            drawSprite(g, x + i, y + h, id, 7, 36);
        }
        for (int i = tileHeight; i < h - tileHeight; i += tileHeight) {
            drawSprite(g, x, y + i, id, 3, 20);
            drawSprite(g, x + w, y + i, id, 5, 24);
        }
        drawSprite(g, x, y, id, 0, 20);
        drawSprite(g, x + w, y, id, 2, 24);
        drawSprite(g, x, y + h, id, 6, 36);
        drawSprite(g, x + w, y + h, id, 8, 40);
    }

    public static void drawPanel(Graphics g, int x, int y, int w, int h, int id, int fillRgb, boolean outer) { drawBox(g, x, y, w, h, id, fillRgb, outer); }

    public static void drawBar(Graphics g, int x, int y, int w, int id) {
        int tileWidth = getImageWidth(id);
        // Frames 0, 1 and 2 are the left end, the repeated middle and the right end, with the
        // right end anchored at x + w.
        for (int i = tileWidth; i < w - tileWidth; i += tileWidth) {
            drawSprite(g, x + i, y, id, 1, 20);
        }
        drawSprite(g, x, y, id, 0, 20);
        drawSprite(g, x + w, y, id, 2, 24);
    }

    public static void fill(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, width, height);
    }

    public static void resetClip(Graphics g) {
        // Restores drawing to the whole screen.
        g.setClip(0, 0, width, height);
    }

    public static void drawOverlay(Graphics g) { resetClip(g); }

    public static void drawScreenBackground(Graphics g, int colorId) { fill(g, getColor(colorId)); }
}
