/*
 * Paints a framed horizontal meter filled in proportion to ItemMenu.confirmValue out of
 * ItemMenu.confirmMax, split into confirmValue segments, with end sprites and a label showing
 * confirmValue times ten. It keeps no state but its last position, so the ItemMenu values must be
 * set before paint and confirmMax must be nonzero.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
    private int posX;
    private int posY = 0;
    private int barWidth;

    public ProgressBar(int barWidth) {
        this.posX = 0;
        this.barWidth = barWidth;
    }

    public final void paint(Graphics graphics, int x, int y) {
        this.posX = x;
        this.posY = y;
        Display.drawSprite(graphics, this.posX, this.posY + 3, 323, 0);
        Display.drawSprite(graphics, this.posX + this.barWidth, this.posY + 3, 323, 1, 24);
        int boxX = this.posX + 6 + Display.getImageWidth(323);
        // The box sits between the end sprites with a 6-pixel gap on each side: barWidth 100 and
        // sprite width 10 give boxX = posX + 16 and width 68.
        int boxWidth = this.barWidth - 12 - 2 * Display.getImageWidth(323);
        graphics.setColor(0);
        graphics.fillRect(boxX, this.posY, boxWidth, 18);
        int innerWidth = boxWidth - 6;
        int fillX = boxX + 3;
        int fillY = this.posY + 3;
        // With boxWidth 68 the inner width is 62; confirmValue 3 of 5 fills 186 / 5 = 37 pixels.
        int fillWidth = innerWidth * ItemMenu.confirmValue / ItemMenu.confirmMax;
        if (ItemMenu.confirmValue > 0) {
            graphics.setColor(2865664);
            graphics.fillRect(fillX, fillY, fillWidth, 12);
            graphics.setColor(6999628);
            graphics.drawLine(fillX, fillY, fillX + fillWidth - 1, fillY);
            graphics.setColor(1999360);
            graphics.drawLine(fillX, fillY + 12 - 1, fillX + fillWidth - 1, fillY + 12 - 1);

            // Starts at 1 so the marks fall only between segments, never on the left edge.
            for (int step = 1; step < ItemMenu.confirmValue; ++step) {
                graphics.setColor(6999628);
                graphics.drawLine(fillX + step * fillWidth / ItemMenu.confirmValue, fillY + 2, fillX + step * fillWidth / ItemMenu.confirmValue, fillY + 12 - 2);
            }
        }

        Display.drawBar(graphics, boxX, this.posY, boxWidth, 322);
        int labelWidth = Display.getImageWidth(65) + Display.getImageWidth(62) * GameRenderer.digitCount(ItemMenu.confirmValue * 10);
        int labelX = this.posX + this.barWidth / 2 - labelWidth / 2;
        int labelY = this.posY;
        Display.drawNumber(graphics, labelX, labelY + 3, ItemMenu.confirmValue * 10, 20, 62);
        Display.drawSprite(graphics, labelX + Display.getImageWidth(62) * GameRenderer.digitCount(ItemMenu.confirmValue * 10), labelY + 3, 65, 4);
    }
}
