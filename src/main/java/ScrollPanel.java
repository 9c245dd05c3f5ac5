/*
 * Holds a list of rows, each paired with a caller-supplied int[] of layout attributes, and paints
 * the part that fits inside a clipped window with an optional scroll bar. addText, addItem and
 * addBar append to two parallel Vectors and grow contentWidth and contentHeight, which paint reads
 * back. Each paint call first advances the scroll offsets by one step (horizontal drift, easing
 * toward a target set by scrollBy, then wraparound or limiting chosen by style bits) and then
 * draws rows top to bottom, or left to right when orientation is nonzero. Scroll speed therefore
 * follows how often paint is called; refresh returns to the start.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollPanel {
    /**
     * Bit flags: 1 keeps each text as one unwrapped line, 5 (bits 1 and 4 together) also lays
     * those lines side by side, and 2 makes both scroll offsets wrap around the content size in
     * paint.
     */
    int style;
    int width;
    int height;
    int contentWidth;
    int contentHeight;
    private int scrollX;
    private int scrollY;
    /**
     * 0 paints rows top to bottom; any other value paints them left to right, and is also added to
     * scrollX every frame while the panel drifts horizontally.
     */
    int orientation;
    /**
     * 0 lets paint drift scrollX on its own; 1, set by scrollBy, eases scrollY toward
     * targetScrollY.
     */
    private int scrollState;
    private int targetScrollY;
    /**
     * Used as the image id of the scroll bar sprites, whose width is also kept free when wrapping
     * text; paint draws no scroll bar when it is 0.
     */
    int fontId;
    /**
     * Frames paint waits before horizontal drift starts; only counted down while content is wider
     * than the panel.
     */
    private int scrollDelay;
    private int scrollDelayCounter;
    /**
     * Horizontal offset of the scroll bar from the panel's left edge; paint widens the clip to the
     * full display width so the bar may lie outside the panel.
     */
    int scrollBarX;
    /**
     * Rows in display order; entry i of itemAttributes is the int[] for entry i here, read in
     * paint as [0] alignment flags, [1] width, [2] height, [3] font id, [5] a value passed to
     * drawString and [8] the gap after a TextBlock icon.
     */
    Vector items;
    Vector itemAttributes;

    private ScrollPanel() {
    }

    /**
     * Starts with an empty list, fontId 2 and eased scrolling off; both Vectors start with 10
     * slots and grow by 10.
     */
    public ScrollPanel(int width, int height, int style) {
        this.style = style;
        this.width = width;
        this.height = height;
        this.fontId = 2;
        this.items = new Vector(10, 10);
        this.itemAttributes = new Vector(10, 10);
        this.scrollState = 0;
        this.targetScrollY = 0;
    }

    /**
     * Empties the rows and sizes but leaves scrollX, scrollY and scrollState as they were; refresh
     * zeroes those.
     */
    public final void reset(int width, int height, int style) {
        this.style = style;
        this.width = width;
        this.height = height;
        this.items.removeAllElements();
        this.itemAttributes.removeAllElements();
        this.contentHeight = 0;
        this.contentWidth = 0;
        this.targetScrollY = 0;
    }

    /**
     * attributes[3] picks the font; the row's width and height are written into attributes[1] and
     * [2] and the array itself is stored, so the caller's array is changed and each call needs its
     * own.
     */
    public final void addText(String text, int[] attributes) {
        int lineHeight = Display.getFontHeight(attributes[3]);
        // Single-line mode: in row layout widths add up and the height is the tallest line,
        // otherwise widths take the maximum and heights add; lines of width 40 and 60 at height 12
        // give 100 by 12 in a row and 60 by 24 in a column.
        if ((this.style & 1) == 1) {
            int lineWidth = Display.getFont(attributes[3]).stringWidth(text);
            attributes[1] = lineWidth;
            attributes[2] = lineHeight;
            String line = Loader.format(text);
            this.items.addElement(line);
            this.itemAttributes.addElement(attributes);
            if ((this.style & 5) == 5) {
                this.contentWidth += lineWidth;
                this.contentHeight = Math.max(this.contentHeight, lineHeight);
            } else {
                this.contentWidth = Math.max(this.contentWidth, lineWidth);
                this.contentHeight += lineHeight;
            }

        } else {
            // Wrapped mode: the width left for text excludes the scroll bar sprite, and every
            // resulting line is counted as full panel width.
            int barWidth = Display.getImageWidth(this.fontId);
            String[] lines = Loader.wrap(text, Display.getFont(attributes[3]), this.width - barWidth);
            int lineWidth = this.width;
            attributes[1] = lineWidth;
            attributes[2] = lineHeight;

            for (int index = 0; index < lines.length; ++index) {
                this.items.addElement(lines[index]);
                // All lines of one text share this same attributes array.
                this.itemAttributes.addElement(attributes);
                this.contentHeight += lineHeight;
            }

            this.contentWidth = Math.max(this.contentWidth, lineWidth);
        }
    }

    /**
     * Adds a spacer row: the Byte's value becomes the row height and paint draws nothing for a
     * Byte; unboxing a null symbol throws NullPointerException.
     */
    public final void addItem(Byte symbol, int[] attributes) {
        byte symbolHeight = symbol;
        attributes[1] = 1;
        attributes[2] = symbolHeight;
        this.items.addElement(symbol);
        this.itemAttributes.addElement(attributes);
        this.contentWidth = Math.max(this.contentWidth, 1);
        this.contentHeight += symbolHeight;
    }

    /**
     * Adds a Badge row whose height is the taller of the icon image (when iconId is not negative)
     * and bar image 322, so a 16-pixel icon with an 18-pixel bar gives 18. Width stays 0 and
     * contentWidth is not changed.
     */
    public final void addBar(short iconId, short iconStyle, int percent, int[] attributes) {
        int iconHeight = 0;
        if (iconId >= 0) {
            iconHeight = Display.getImageHeight(iconId);
        }

        int rowHeight = Math.max(iconHeight, Display.getImageHeight(322));
        attributes[1] = 0;
        attributes[2] = rowHeight;
        Badge badge = new Badge(iconId, iconStyle, percent);
        this.items.addElement(badge);
        this.itemAttributes.addElement(attributes);
        this.contentHeight += rowHeight;
    }

    /**
     * Each call first moves the scroll offsets by one step and then draws; with zero content width
     * or height it does neither.
     */
    public final void paint(Graphics graphics, int x, int y) {
        if (this.contentWidth != 0 && this.contentHeight != 0) {
            // While the game is paused the offsets stay put but the panel is still drawn.
            if (!Game.isPaused()) {
                if (this.scrollState == 0) {
                    if (this.contentWidth > this.width) {
                        if (this.scrollDelay > 0) {
                            --this.scrollDelay;
                        } else {
                            this.scrollX += this.orientation;
                        }
                    }

                    // scrollDelayCounter is only counted down here; setScrollDelay sets it to 0.
                    if (this.scrollDelayCounter > 0) {
                        --this.scrollDelayCounter;
                    } else {
                        this.scrollY = this.scrollY;
                    }
                }

                if (this.scrollState == 1) {
                    // ease towards the target, moving at least one pixel per frame
                    if (this.targetScrollY < this.scrollY) {
                        // Step is the remaining distance times spriteInfo[2] / spriteInfo[3]; with
                        // a ratio of 1/4 and a distance of 40, scrollY moves 10, then 7 of the
                        // remaining 30, and so on.
                        int step = (this.scrollY - this.targetScrollY) * GameRenderer.spriteInfo[2] / GameRenderer.spriteInfo[3];
                        if (step == 0) {
                            step = 1;
                        }

                        this.scrollY -= step;
                    }

                    if (this.targetScrollY > this.scrollY) {
                        int step = (this.targetScrollY - this.scrollY) * GameRenderer.spriteInfo[2] / GameRenderer.spriteInfo[3];
                        if (step == 0) {
                            step = 1;
                        }

                        this.scrollY += step;
                    }
                }

                // Java's % keeps the sign of the dividend, so negative offsets are shifted up
                // afterwards: scrollX -3 with contentWidth 100 stays -3 and then becomes 97.
                if ((this.style & 2) == 2) {
                    this.scrollX %= this.contentWidth;
                    this.scrollY %= this.contentHeight;
                    if (this.scrollX < 0) {
                        this.scrollX += this.contentWidth;
                    }

                    if (this.scrollY < 0) {
                        this.scrollY += this.contentHeight;
                    }
                } else if ((this.style & 1) == 1) {
                    // Since the horizontal layout draws from offsetX = -scrollX, setting scrollX
                    // to -contentWidth restarts the text contentWidth pixels right of the left
                    // edge once it has scrolled fully past.
                    if (this.scrollX > this.contentWidth) {
                        this.scrollX = -this.contentWidth;
                    }
                } else {
                    // Otherwise both offsets are limited by Bounds.clamp against the scrollable
                    // range, content size minus panel size.
                    this.scrollX = Bounds.clamp(this.scrollX, this.contentWidth - this.width);
                    this.scrollY = Bounds.clamp(this.scrollY, this.contentHeight - this.height);
                    // scrollBy lets the target run up to one step past either end; once scrollY
                    // reaches an end, the target is pulled back to it so easing stops there.
                    if (this.scrollState == 1) {
                        if (this.scrollY <= 0) {
                            this.targetScrollY = 0;
                        }

                        if (this.scrollY >= this.contentHeight - this.height) {
                            this.targetScrollY = this.contentHeight - this.height;
                        }
                    }
                }
            }

            // The caller's clip is saved here and restored after drawing.
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipHeight = graphics.getClipHeight();
            int clipWidth = graphics.getClipWidth();
            // A panel starting above the clip uses y as clip top, so top stays at y and rows are
            // placed from the panel's own top edge.
            if (y < 0) {
                clipY = y;
            }

            int left = Math.max(clipX, x);
            int top = Math.max(clipY, y);
            // Visible size is the panel size cut by the clip's far edges; a clip from 0 with
            // height 320, y 100 and height 150 gives min(220, 150) = 150.
            int visibleWidth = Math.min(clipX - x + clipWidth, this.width);
            int visibleHeight = Math.min(clipY - y + clipHeight, this.height);
            // Nothing is drawn when no part of the panel falls inside the clip.
            if (visibleWidth > 0 && visibleHeight > 0) {
                graphics.setClip(left, top, visibleWidth, visibleHeight);
                if (this.orientation == 0) {
                    // offsetY is each row's top relative to top; rows ending above it only advance
                    // offsetY, and the loop stops once offsetY exceeds bottom (scrollY + height).
                    int bottom = this.scrollY + this.height;
                    int offsetY = -this.scrollY;
                    int halfBarWidth = Display.getImageWidth(this.fontId) / 2;
                    int arrowHeight = Display.getImageHeight(this.fontId);

                    for (int index = 0; index < this.items.size(); ++index) {
                        Object item = this.items.elementAt(index);
                        int[] attributes = (int[]) this.itemAttributes.elementAt(index);
                        if (offsetY + attributes[2] < 0) {
                            offsetY += attributes[2];
                        } else {
                            int itemY = offsetY + top;
                            if (item instanceof String) {
                                int textX;
                                int anchor;
                                // The 13 mask keeps the HCENTER (1), LEFT (4) and RIGHT (8) bits
                                // of the Graphics anchor values; 17, 24 and 20 are HCENTER|TOP,
                                // RIGHT|TOP and LEFT|TOP.
                                switch (attributes[0] & 13) {
                                    case 1:
                                        // Content above or below the view means the scroll bar is
                                        // shown, so centred rows move left by halfBarWidth / 2 - 1
                                        // pixels.
                                        if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                            textX = left + visibleWidth / 2 - halfBarWidth / 2 + 1;
                                        } else {
                                            textX = left + visibleWidth / 2;
                                        }

                                        anchor = 17;
                                        break;
                                    case 8:
                                        if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                            // Right-aligned rows leave half the bar's width free:
                                            // visibleWidth 120 and halfBarWidth 5 put the text's
                                            // right edge at left + 115.
                                            textX = left + visibleWidth - halfBarWidth;
                                        } else {
                                            textX = left + visibleWidth;
                                        }

                                        anchor = 24;
                                        break;
                                    default:
                                        textX = left;
                                        anchor = 20;
                                }

                                Display.drawString(graphics, textX, itemY, (String) item, attributes[3], anchor, attributes[5]);
                            }

                            if (item instanceof Integer) {
                                int frameX;
                                int anchor;
                                // Same alignment rules as for text rows.
                                switch (attributes[0] & 13) {
                                    case 1:
                                        if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                            frameX = left + visibleWidth / 2 - halfBarWidth / 2 + 1;
                                        } else {
                                            frameX = left + visibleWidth / 2;
                                        }

                                        anchor = 17;
                                        break;
                                    case 8:
                                        if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                            frameX = left + visibleWidth - halfBarWidth;
                                        } else {
                                            frameX = left + visibleWidth;
                                        }

                                        anchor = 24;
                                        break;
                                    default:
                                        frameX = left;
                                        anchor = 20;
                                }

                                // sprite id in the high half, frame in the low half
                                int packed = (Integer) item;
                                // For example, packed 327683 is 5 * 65536 + 3, drawing frame 3 of
                                // sprite 5.
                                Display.drawSprite(graphics, frameX, itemY, packed / 65536, packed & 0xffff, anchor);
                            }

                            if (item instanceof TextBlock) {
                                TextBlock block = (TextBlock) item;
                                // block.width is passed where a sprite id goes and block.height as
                                // its frame.
                                short blockWidth = block.width;
                                short blockHeight = block.height;
                                String[] lines = block.lines;
                                // The 50 mask keeps VCENTER (2), TOP (16) and BOTTOM (32); icon
                                // and text are aligned within the row height separately, and with
                                // no flag itemY stays at the row top. A 40-pixel row with a
                                // 20-pixel icon and two 12-pixel lines centres the icon at +10 and
                                // the text at +8.
                                switch (attributes[0] & 50) {
                                    case 2:
                                        itemY = offsetY + top + attributes[2] / 2 - Display.getImageHeight(blockWidth) / 2;
                                        break;
                                    case 16:
                                        itemY = offsetY + top;
                                        break;
                                    case 32:
                                        itemY = offsetY + top + attributes[2] - Display.getImageHeight(blockWidth);
                                        break;
                                    default:
                                        break;
                                }

                                Display.drawSprite(graphics, left, itemY, blockWidth, blockHeight, 20);
                                switch (attributes[0] & 50) {
                                    case 2:
                                        itemY = offsetY + top + attributes[2] / 2 - lines.length * Display.getFontHeight(attributes[3]) / 2;
                                        break;
                                    case 16:
                                        itemY = offsetY + top;
                                        break;
                                    case 32:
                                        itemY = offsetY + top + attributes[2] - lines.length * Display.getFontHeight(attributes[3]);
                                        break;
                                    default:
                                        break;
                                }

                                // Text starts right of the icon image plus the gap in
                                // attributes[8].
                                int textX = left + Display.getImageWidth(blockWidth) + attributes[8];

                                for (int line = 0; line < lines.length; ++line) {
                                    Display.drawString(graphics, textX, itemY, lines[line], attributes[3], 20, attributes[5]);
                                    itemY += Display.getFontHeight(attributes[3]);
                                }
                            }

                            if (item instanceof DualIcon) {
                                DualIcon icons = (DualIcon) item;
                                short firstIcon = icons.firstIcon;
                                short firstCount = icons.firstCount;
                                short secondIcon = icons.secondIcon;
                                short secondCount = icons.secondCount;
                                int iconX = left;
                                int iconY = offsetY + top;
                                // Each icon and its count is drawn only for a positive count; the
                                // second moves to half the visible width only when the first was
                                // drawn, otherwise it takes the left edge.
                                if (firstCount > 0) {
                                    Display.drawSprite(graphics, iconX, iconY, firstIcon, 0, 20);
                                    Display.drawNumber(graphics, iconX + Display.getImageWidth(firstIcon) + 1, iconY + attributes[2] / 2, firstCount, 6, 62);
                                    iconX += visibleWidth / 2;
                                }

                                if (secondCount > 0) {
                                    Display.drawSprite(graphics, iconX, iconY, secondIcon, 0, 20);
                                    Display.drawNumber(graphics, iconX + Display.getImageWidth(secondIcon) + 1, iconY + attributes[2] / 2, secondCount, 6, 62);
                                }
                            }

                            if (item instanceof Badge) {
                                Badge badge = (Badge) item;
                                short iconId = badge.iconId;
                                short iconStyle = badge.iconStyle;
                                int kind = badge.kind;
                                int percent = badge.percent;
                                int barWidth = visibleWidth;
                                int insetX = 0;
                                int innerWidth = 0;
                                int insetY = 0;
                                int innerHeight = 0;
                                int barX = left;
                                int barY = offsetY + top;
                                // Only icons above 0 are drawn; the icon's width is taken off the
                                // bar.
                                if (iconId > 0) {
                                    Display.drawSprite(graphics, barX, barY + attributes[2] / 2, iconId, iconStyle, 6);
                                    barX += Display.getImageWidth(iconId);
                                    barWidth -= Display.getImageWidth(iconId);
                                }

                                Display.drawBar(graphics, barX, barY + attributes[2] / 2 - Display.getImageHeight(kind) / 2, barWidth, kind);
                                // Only kind 322 has a 3-pixel inset; any other kind leaves the
                                // inner size 0, so no fill shows.
                                switch (kind) {
                                    case 322:
                                        insetX = 3;
                                        insetY = 3;
                                        innerWidth = barWidth - 6;
                                        innerHeight = Display.getImageHeight(kind) - 6;
                                        break;
                                    default:
                                        break;
                                }

                                graphics.setColor(2865664);
                                // Fill width is innerWidth * percent / 100: a 106-pixel bar gives
                                // inner width 100, so 45 percent fills 45 pixels; the two lines
                                // shade its top and bottom edges in the same colours ProgressBar
                                // uses.
                                graphics.fillRect(barX + insetX, barY + attributes[2] / 2 - Display.getImageHeight(kind) / 2 + insetY, innerWidth * percent / 100, innerHeight);
                                graphics.setColor(6999628);
                                graphics.drawLine(barX + insetX, barY + attributes[2] / 2 - Display.getImageHeight(kind) / 2 + insetY, barX + insetX - 1 + innerWidth * percent / 100, barY + attributes[2] / 2 - Display.getImageHeight(kind) / 2 + insetY);
                                graphics.setColor(1999360);
                                graphics.drawLine(barX + insetX, barY + attributes[2] / 2 - Display.getImageHeight(kind) / 2 + insetY + innerHeight - 1, barX + insetX - 1 + innerWidth * percent / 100, barY + attributes[2] / 2 - Display.getImageHeight(kind) / 2 + insetY + innerHeight - 1);
                                // The number is centred on the bar's middle and sprite 65 frame 4
                                // is placed after its digits.
                                Display.drawNumber(graphics, barX + insetX + innerWidth / 2 - Display.getImageWidth(65), barY + attributes[2] / 2, percent, 3, 62);
                                Display.drawSprite(graphics, barX + insetX + innerWidth / 2 + GameRenderer.digitCount(percent) * Display.getImageWidth(62) / 2 - Display.getImageWidth(65) / 2, barY + attributes[2] / 2, 65, 4, 6);
                            }

                            if (item instanceof ProgressBar) {
                                ((ProgressBar) item).paint(graphics, left, offsetY + top);
                            }

                            offsetY += attributes[2];
                            if (offsetY > bottom) {
                                break;
                            }
                        }
                    }

                    if (this.fontId != 0) {
                        // The clip is widened to the full display width so the bar at scrollBarX
                        // can sit outside the panel.
                        graphics.setClip(left, top, Display.width, visibleHeight);
                        if (this.height < this.contentHeight) {
                            Display.drawSprite(graphics, left + this.scrollBarX, top + arrowHeight, this.fontId, 5, 33);
                            // Arrows use anchor 33, HCENTER|BOTTOM: the first ends arrowHeight
                            // below the top, the second at the bottom of the visible area.
                            Display.drawSprite(graphics, left + this.scrollBarX, top + visibleHeight - arrowHeight + arrowHeight, this.fontId, 6, 33);
                            if (this.contentHeight > 0) {
                                // The thumb is the arrow-free track scaled by height /
                                // contentHeight and placed by scrollY over the scrollable range;
                                // height 100, arrows 8, content 400 and scrollY 150 give a track
                                // of 84, a 21-pixel thumb and an offset of 150 * 63 / 300 = 31.
                                // contentHeight - height is positive here, so the division is
                                // defined.
                                int thumbHeight = (this.height - (arrowHeight << 1)) * this.height / this.contentHeight;
                                int trackSpace = this.height - (arrowHeight << 1) - thumbHeight;
                                int thumbOffset = this.scrollY * trackSpace / (this.contentHeight - this.height);
                                // Three nested fills: a 6-pixel-wide border, a 4-pixel body and a
                                // 1-pixel highlight.
                                graphics.setColor(Display.getColor(29));
                                graphics.fillRect(left + this.scrollBarX - 3, top + arrowHeight + thumbOffset, 6, thumbHeight);
                                graphics.setColor(Display.getColor(30));
                                graphics.fillRect(left + this.scrollBarX - 3 + 1, top + arrowHeight + thumbOffset + 1, 4, thumbHeight - 2);
                                graphics.setColor(Display.getColor(31));
                                graphics.fillRect(left + this.scrollBarX - 3 + 1, top + arrowHeight + thumbOffset + 2, 1, thumbHeight - 3);
                            }
                        }
                    }
                } else {
                    // Horizontal layout: rows advance by their width in attributes[1] and the loop
                    // stops once offsetX passes right; only String rows are drawn, other kinds
                    // only advance offsetX.
                    int right = this.scrollX + this.width;
                    int offsetX = -this.scrollX;

                    for (int index = 0; index < this.items.size(); ++index) {
                        Object item = this.items.elementAt(index);
                        int[] attributes = (int[]) this.itemAttributes.elementAt(index);
                        if (offsetX + attributes[1] < 0) {
                            offsetX += attributes[1];
                        } else {
                            int itemY = top;
                            if (item instanceof String) {
                                int textX;
                                int anchor;
                                switch (attributes[0] & 13) {
                                    case 1:
                                        textX = left + visibleWidth / 2;
                                        anchor = 17;
                                        break;
                                    case 8:
                                        textX = left + visibleWidth;
                                        anchor = 24;
                                        break;
                                    default:
                                        textX = left;
                                        anchor = 20;
                                }

                                // Text wider than the panel ignores its alignment and follows the
                                // scroll offset.
                                if (this.width < this.contentWidth) {
                                    textX = offsetX + left;
                                    anchor = 20;
                                }

                                Display.drawString(graphics, textX, itemY, (String) item, attributes[3], anchor, attributes[5]);
                            }

                            offsetX += attributes[1];
                            if (offsetX > right) {
                                break;
                            }
                        }
                    }
                }

                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }

        }
    }

    /**
     * Sets how many frames of horizontal drift paint skips; drift runs only while scrollState is
     * 0, before any scrollBy or after refresh.
     */
    public final void setScrollDelay(int scrollDelay) {
        this.scrollDelay = scrollDelay;
        this.scrollDelayCounter = 0;
    }

    /**
     * Switches to eased scrolling and moves the target by amount, keeping it between -|amount| and
     * one amount past the bottom: with content 300, height 100 and amount 20, targets stop at 220
     * and paint pulls them back to 200 once scrollY gets there.
     */
    public final void scrollBy(int amount) {
        this.scrollState = 1;
        this.targetScrollY += amount;
        if (this.targetScrollY > this.contentHeight - this.height + amount) {
            this.targetScrollY = this.contentHeight - this.height + amount;
        }

        if (this.targetScrollY < -Math.abs(amount)) {
            this.targetScrollY = -Math.abs(amount);
        }

    }

    /**
     * Returns to the start and to drift mode; targetScrollY is kept, so the next scrollBy
     * continues from it.
     */
    public final void refresh() {
        this.scrollX = 0;
        this.scrollY = 0;
        this.scrollState = 0;
    }

    /**
     * Only the visible height changes; wrapped lines and the scroll target are not recomputed.
     */
    public final void setHeight(int height) {
        this.height = height;
    }

    /**
     * Sum of row heights, or in row layout the tallest line.
     */
    public final int getContentHeight() {
        return this.contentHeight;
    }
}
