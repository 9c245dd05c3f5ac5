/*
 * Keeps one screen's items as int arrays in a Vector, split into up to eight sections. It lays
 * them out as a scrollable column, tracks which item has focus, and paints each one through
 * ItemPainter. Items are inserted or appended while the screen is filled. build() then derives the
 * viewport from the margins, fills the parallel texts array and focuses the first enabled
 * focusable item. move() and relayout() keep the focused item in view by adjusting scrollY. Slot 0
 * of an item is its type, where 200 and above is focusable; slot 1 is its height in pixels; bit 0
 * of slot 2 marks it disabled. The static draw fields hand the current item's rectangle from
 * paintItems to the drawing helpers.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class Storage {
    public int screenId;
    public int leftMargin, rightMargin, topMargin, bottomMargin;
    public boolean showScrollbar = true;
    public int x, y, width, height;
    public boolean canScrollUp, canScrollDown;
    public int leftSoftAction = -1, leftSoftParam, leftSoftIcon;
    public int rightSoftAction = -1, rightSoftParam, rightSoftIcon;
    public int centerSoftAction = -1;
    public static int drawX, drawY, drawWidth, drawHeight, drawCenterY;
    private Vector items = new Vector();
    private Object[] texts;
    /**
     * Index of each section's first item; -1 means the section was never marked, and insertItem
     * then appends at the end.
     */
    private int[] sectionStart = {0, -1, -1, -1, -1, -1, -1, -1};
    private int section, optionCursor;
    private String title;
    private int selected = -1;
    private int scrollY, contentHeight;

    Storage(int screenId) {
        this.screenId = screenId;
    }

    private int[] item(int i) {
        return (int[]) items.elementAt(i);
    }

    void reset() {
        selected = -1;
        scrollY = 0;
    }

    void startSection(int n) {
        section = n;
        optionCursor = 0;
    }

    void insertItem(int[] item, int pos) {
        // For a marked section pos is relative to its start, e.g. sectionStart[section] 3 and pos
        // 2 insert at index 5.
        int at = sectionStart[section] < 0 ? items.size() : sectionStart[section] + pos;
        items.insertElementAt(item, at);
        // Later sections starting at or after the insertion point shift by one so they still point
        // at their first item; unmarked ones stay -1.
        for (int k = section + 1; k < sectionStart.length; k++) {
            if (sectionStart[k] >= at) {
                sectionStart[k]++;
            }
        }
    }

    void addItem(int[] item) {
        items.addElement(item);
    }

    void markSection(int n) {
        sectionStart[n] = items.size();
    }

    void setOption(boolean enabled) {
        int i = sectionStart[section] + optionCursor;
        // Skips items below type 200. A focusable item must follow, otherwise item() reads past
        // the end of the Vector.
        while (item(i)[0] < 200) {
            i++;
        }
        // Clearing bit 0 enables the option and setting it disables it; the other bits of slot 2
        // are kept.
        item(i)[2] = enabled ? item(i)[2] & ~1 : item(i)[2] | 1;
        // The cursor moves past this option, so successive calls after startSection set the
        // section's options in order.
        optionCursor = i - sectionStart[section] + 1;
    }

    void setTitle(String title) {
        this.title = title;
    }

    String getTitle() {
        return title;
    }

    Object formatText(int i, String text, int font) {
        return formatTextBeside(i, text, font, width, 0, 0);
    }

    Object formatTextBeside(int i, String text, int font, int maxWidth, int lines, int indent) {
        if (text == null) {
            return texts[i] = null;
        }
        // Only when lines is positive is the wrap width narrowed by indent; the block keeps the
        // full maxWidth.
        String[] wrapped = Loader.wrap(text, Display.getFont(font), lines > 0 ? maxWidth - indent : maxWidth);
        // Height is line count times font height, e.g. 3 wrapped lines at a 14-pixel font give 42.
        return texts[i] = new TextBlock((short) maxWidth, (short) (wrapped.length * Display.getFontHeight(font)), wrapped);
    }

    static String[] toLines(Object text) {
        return ((TextBlock) text).lines;
    }

    String[] getLines(int i) {
        return texts[i] == null ? null : toLines(texts[i]);
    }

    void build() {
        ItemPainter.measureItem(this);
        x = leftMargin;
        y = topMargin;
        // Margins are read only after measureItem has run with this storage, so the viewport
        // reflects whatever it set.
        width = Display.width - leftMargin - rightMargin;
        height = Display.height - topMargin - bottomMargin;
        // texts is sized to the current item count, and each slot then receives what buildItem
        // returns for that item.
        texts = new Object[items.size()];
        for (int i = 0; i < items.size(); i++) {
            texts[i] = ItemPainter.buildItem(this, i, item(i)[0], item(i));
        }
        // Starting from -1 and stepping forward finds the first enabled focusable item, or -1 if
        // there is none.
        selected = next(-1, 1);
        relayout(true);
    }

    int[] focusedItem() {
        return selected < 0 ? null : item(selected);
    }

    /**
     * Steps from i by dir (1 or -1) and returns -1 once it leaves either end of the list.
     */
    private int next(int i, int dir) {
        for (i += dir; i >= 0 && i < items.size(); i += dir) {
            if (item(i)[0] >= 200 && (item(i)[2] & 1) == 0) {
                return i;
            }
        }
        return -1;
    }

    void move(int dir) {
        int i = next(selected, dir);
        if (i >= 0) {
            selected = i;
        } else {
            // With nothing more to focus in that direction the view scrolls one line of font 1
            // instead, and relayout is told not to follow the selection so this scroll is kept.
            scrollY += dir * Display.getFontHeight(1);
        }
        relayout(i >= 0);
    }

    private void relayout(boolean follow) {
        contentHeight = 0;
        for (int i = 0; i < items.size(); i++) {
            int[] item = item(i);
            ItemPainter.measureExtra(this, i, item[0], item, i == selected);
            if (follow && i == selected) {
                // Keeps the focused item inside the viewport: scrollY is at least item bottom
                // minus height and at most item top. E.g. height 100, item top 250 and height 30
                // allow 180..250, so a scrollY of 0 becomes 180.
                scrollY = Math.min(Math.max(scrollY, contentHeight + item[1] - height), contentHeight);
            }
            contentHeight += item[1];
        }
        // A final clamp against contentHeight minus height runs after the loop, and both scroll
        // flags are derived from the clamped value.
        scrollY = Bounds.clamp(scrollY, contentHeight - height);
        canScrollUp = scrollY > 0;
        canScrollDown = scrollY + height < contentHeight;
    }

    int getContentHeight() {
        return contentHeight;
    }

    void paintItems(Graphics g, int yOfs) {
        int top = y + yOfs - scrollY;
        for (int i = 0; i < items.size(); i++) {
            int[] item = item(i);
            // Only items overlapping the band from y to y+height are painted, but top still
            // advances past every item.
            if (top + item[1] > y && top < y + height) {
                // The draw fields are set before each paintItem call because drawLines,
                // drawLineRange and drawLabel read them as this item's rectangle.
                drawX = x;
                drawY = top;
                drawWidth = width;
                drawHeight = item[1];
                drawCenterY = top + item[1] / 2;
                ItemPainter.paintItem(g, this, top, i, item[0], (item[2] & 1) == 0, i == selected, item);
            }
            top += item[1];
        }
        Display.resetClip(g);
    }

    void drawTitle(Graphics g, int width, int fontHeight, int color, int shadow) {
        // Centres the title in the top margin. The shadow copy is drawn first, one pixel right and
        // down, so the main colour lands on top.
        int top = (topMargin - fontHeight) / 2;
        Display.drawString(g, width / 2 + 1, top + 1, title, 0, Graphics.HCENTER | Graphics.TOP, shadow);
        Display.drawString(g, width / 2, top, title, 0, Graphics.HCENTER | Graphics.TOP, color);
    }

    private static int align(int anchor) {
        // Keeps only the horizontal anchor bits; when none is set the text is left-aligned.
        int horizontal = anchor & (Graphics.HCENTER | Graphics.RIGHT);
        return horizontal == 0 ? Graphics.LEFT : horizontal;
    }

    private static int alignX(int horizontal) {
        // Picks the x inside the current draw rectangle for left, right or centre alignment.
        return horizontal == Graphics.LEFT ? drawX : horizontal == Graphics.RIGHT ? drawX + drawWidth : drawX + drawWidth / 2;
    }

    void drawLines(Graphics g, String[] lines, int font, int anchor, int style, int color) {
        if (lines == null) {
            return;
        }
        if (style == 1) {
            // Style 1 leaves 5 pixels above the text. Afterwards drawY moves past the drawn lines,
            // so successive calls stack downward.
            drawY += 5;
        }
        drawLineRange(g, lines, 0, lines.length, font, anchor, color);
        drawY += lines.length * Display.getFontHeight(font);
    }

    void drawLineRange(Graphics g, String[] lines, int from, int to, int font, int anchor, int color) {
        int horizontal = align(anchor);
        for (int i = from; i < to; i++) {
            Display.drawString(g, alignX(horizontal), drawY + (i - from) * Display.getFontHeight(font), lines[i], font, horizontal | Graphics.TOP, color);
        }
    }

    void drawLabel(Graphics g, String text, int anchor, int style, int color, int textColor, boolean selected) {
        int fontHeight = Display.getFontHeight(2);
        // With VCENTER the label is centred on the item but never starts more than 4 pixels below
        // its top. E.g. drawY 100, height 40 and a 14-pixel font give min(113, 104) = 104.
        int top = (anchor & Graphics.VCENTER) != 0 ? Math.min(drawCenterY - fontHeight / 2, drawY + 4) : drawY;
        if (style == 1) {
            g.setColor(color);
            // Style 1 fills a band 2 pixels beyond the text above and below, across the full
            // width, and draws the text in textColor on it.
            g.fillRect(drawX, top - 2, drawWidth, fontHeight + 4);
            color = textColor;
        }
        int horizontal = align(anchor);
        Display.drawString(g, alignX(horizontal), top, text, 2, horizontal | Graphics.TOP, color);
    }
}
