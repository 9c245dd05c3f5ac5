/*
 * Supplies the screen-specific callbacks for a menu held in a Storage object. configureMenu fills
 * each screen state with items and soft-key actions, measureItem sets the margins, and buildItem
 * formats each item's text and writes its height into item[1]. The paint methods then draw the
 * background, the title decoration, the items and the arrows. The int arrays built here start with
 * a code that buildItem and paintItem switch on (0xc9 is 201, 0x66 is 102, 0x6d is 109). The
 * static scrollX/scrollY advanced by tickScroll drive both the tiled background offset and the
 * blink phase of type-108 items. Per-item painting edits the static
 * Storage.drawX/drawY/drawWidth/drawHeight/drawCenterY in place, so steps within one item depend
 * on their order.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemPainter {
    /**
     * Grow by 2 on each tickScroll call. They are read only modulo the tile size (background) or
     * modulo 12 (blink), so only their phase matters.
     */
    private static int scrollX;
    private static int scrollY;
    /**
     * Selects whether the default top margin follows the height of image 0 or is the fixed value
     * 27.
     */
    private static boolean useScaledSize = true;
    /**
     * Lets state 0 skip its Session.setState(1) call the first time it runs; it is cleared on that
     * first pass.
     */
    private static boolean firstRun = true;
    /**
     * Game.currentTime at the last accepted slider step, used to throttle held keys in
     * adjustSlider.
     */
    private static int lastTick = 0;

    /**
     * Resources.prepareMenu runs first for every state. The switch then resets GameScreen flags
     * and adds items or soft-key actions. States with no case here (3, 9, 10, 14, 16 to 20, and
     * anything above 26) get nothing beyond prepareMenu.
     */
    public static void configureMenu(Storage storage, int state) {
        Resources.prepareMenu(storage);
        int saveSlot;
        switch (state) {
            case 0:
                storage.reset();
                useScaledSize = true;
                GameScreen.skipIntro = false;
                GameScreen.autoPlay = true;
                GameScreen.debugFlags = 268435455;
                storage.startSection(0);
                // Bit 0 of savedSlots picks between two item variants that differ only in item[4]
                // (2 or 16389). Only when the bit is clear is forcedRoll also set.
                if ((GameData.savedSlots & 1) == 0) {
                    GameScreen.forcedRoll = true;
                    storage.insertItem(new int[]{0xc9, 0, 0, 65685, 2, 0}, 0);
                } else {
                    storage.insertItem(new int[]{0xc9, 0, 0, 65685, 16389, 0}, 0);
                }
                // The first call leaves the session state alone. Each later call switches it with
                // Session.setState(1).
                if (firstRun) {
                    firstRun = false;
                    return;
                }
                Session.setState(1);
                return;

            case 1:
                GameScreen.skipIntro = true;
                GameScreen.autoPlay = false;
                GameScreen.forcedRoll = true;
                return;

            case 2:
                // Bits 1 and 2 of savedSlots are tested separately. Each clear bit inserts its own
                // type-201 item at position 0, with item[5] set to 2 or 1.
                if ((GameData.savedSlots & 2) == 0) {
                    storage.startSection(0);
                    storage.insertItem(new int[]{0xc9, 0, 0, 131147, 8, 2}, 0);
                }
                if ((GameData.savedSlots & 4) == 0) {
                    storage.startSection(0);
                    storage.insertItem(new int[]{0xc9, 0, 0, 131147, 8, 1}, 0);
                    return;
                }
                return;

            case 4:
                GameScreen.skipIntro = true;
                GameScreen.autoPlay = false;
                GameScreen.forcedRoll = true;
                return;

            case 5:
            case 6:
                GameScreen.skipIntro = false;
                GameScreen.autoPlay = true;
                GameScreen.forcedRoll = true;
                GameScreen.debugFlags = 268435455;
                if (state == 6) {
                    // The loop runs once with saveSlot 0. Bit 0 of unlockedLevels is passed to
                    // storage.setOption as a boolean.
                    for (saveSlot = 0; saveSlot <= 0; saveSlot++) {
                        if ((GameData.unlockedLevels & 1) == 0) {
                            storage.setOption(false);
                        } else {
                            storage.setOption(true);
                        }
                    }
                }
                // Only state 5 adds an item, and it goes at position 1 after section 1 is started.
                // State 6 only sets the option above.
                if (state == 5) {
                    storage.startSection(1);
                    storage.insertItem(new int[]{0xc9, 0, 0, 65686, 2, 0}, 1);
                    return;
                }
                return;

            case 7:
                // Both branches need autoPlay. With bit 0 of savedSlots clear, only section 1 is
                // started. With the bit set, an item is also inserted at position 1.
                if ((GameScreen.autoPlay) && ((GameData.savedSlots & 1) == 0)) {
                    storage.startSection(1);
                }
                if ((GameScreen.autoPlay) && ((GameData.savedSlots & 1) > 0)) {
                    storage.startSection(1);
                    storage.insertItem(new int[]{0xc9, 0, 0, 65667, 8, 0}, 1);
                    return;
                }
                return;

            case 8:
                return;

            case 12:
                Game.menuOpened();
                return;

            case 13:
                // canRespawn becomes true only when cursorPosition[0] is positive. It chooses the
                // text block below and whether a left soft key is assigned.
                boolean canRespawn = false;
                for (saveSlot = 0; saveSlot <= 0; saveSlot++) {
                    if (GameScreen.cursorPosition[0] > 0) {
                        canRespawn = true;
                    }
                }

                // Type 109 with item[3] = 10. buildItem gives it a height of 10 * 3 / 4 = 7, and
                // paintItem draws nothing for it, so it only adds vertical space.
                storage.addItem(new int[]{0x6d, 0, 0, 10});
                if (!canRespawn) {
                    storage.addItem(new int[]{0x6d, 0, 0, 10});
                    // The 17 stored in item[4] equals Graphics.HCENTER | TOP. paintItem passes it
                    // to drawLines for type 102.
                    storage.addItem(new int[]{0x66, 0, 0, Loader.addString(Loader.getString(65663)), 17});
                } else {
                    for (saveSlot = 0; saveSlot <= 0; saveSlot++) {
                        if (GameScreen.cursorPosition[0] > 0) {
                            storage.addItem(new int[]{0x6d, 0, 0, 10});
                            storage.addItem(new int[]{0x66, 0, 0, Loader.addString(Loader.getString(65537)), 17});
                            // The label is followed by ": " and the count, so a cursorPosition[0]
                            // of 3 gives "<label>: 3". Loader.addString returns the id that is
                            // stored in item[3].
                            storage.addItem(new int[]{0x66, 0, 0,
                                    Loader.addString(new StringBuffer().append(Loader.getString(65665)).append(": ").append(GameScreen.cursorPosition[0])
                                            .toString()),
                                    17});
                        }
                    }
                }

                // With bestDeaths at zero or below and no respawn, the left soft key keeps
                // whatever prepareMenu left in it.
                if (GameScreen.bestDeaths > 0 || canRespawn) {
                    storage.leftSoftAction = 20494;
                    storage.leftSoftIcon = 3;
                }

                return;

            case 15:
                return;

            case 11:
                storage.centerSoftAction = 16394;
                return;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                // States 21 through 25 share the same right soft-key action and icon.
                storage.rightSoftAction = 4101;
                storage.rightSoftIcon = 2;
                return;

            case 26:
                // A "(c) " line is built from characters 6 to 9 of a fixed timestamp string and
                // inserted at position 0. The MIDlet-Version property from the application
                // descriptor goes in at position 3, and getAppProperty returns null when that
                // property is absent.
                storage.insertItem(new int[]{0x66, 0, 0, Loader.addString(new StringBuffer().append("(c) ").append("07-09-2010 12:52:39".substring(6, 10)).toString()), 20}, 0);
                storage.insertItem(new int[]{0x66, 0, 0, Loader.addString(Game.midlet.getAppProperty("MIDlet-Version")), 20}, 3);

                return;
        }
    }

    /**
     * Skipped when storage is null or on screen 6, which paintScreen draws with its own background
     * instead of the scrolling tiles.
     */
    public static void tickScroll(Storage storage) {
        if ((storage != null) && (storage.screenId != 6)) {
            scrollX += 2;
            scrollY += 2;
        }
    }

    /**
     * Cases 3, 5 and 6 return early, so the default margins after the switch apply only to the
     * other screens. On screen 3 the vertical margins are a quarter of the display height each,
     * for example 80 on a 320-pixel-high display, and the scrollbar is hidden.
     */
    public static void measureItem(Storage storage) {
        switch (storage.screenId) {
            case 3:
                storage.rightMargin = 15;
                storage.leftMargin = 15;
                storage.topMargin = (storage.bottomMargin = Display.height / 4);
                storage.showScrollbar = false;
                return;

            case 5:
            case 6:
                storage.leftMargin = 18;
                storage.rightMargin = 18;
                storage.bottomMargin = 36;
                storage.topMargin = Display.getFontHeight(0) + 12;
                return;
        }
        storage.leftMargin = 24;
        storage.rightMargin = 18;
        // paintTitle's default branch draws image 0 at y 9, so a top margin of its height plus 9
        // starts the content just below it.
        if (useScaledSize) {
            storage.topMargin = Display.getImageHeight(0) + 9;
        } else {
            storage.topMargin = 27;
        }
        storage.bottomMargin = 36;
    }

    /**
     * Action 15 quits and 16 calls Game.secondaryAction. Any other code is ignored.
     */
    public static void handleAction(int func) {
        switch (func) {
            case 15:
                Game.quit();
                return;
            case 16:
                Game.secondaryAction();
                return;
        }
    }

    /**
     * Returns false for attribute indices 1, 2 and 3 and true for any other. For soft keys the
     * item holds the icon in item[3], the action in item[4] and the parameter in item[5]. Index 1
     * first normalizes item[3], so the title is read from the normalized string id.
     */
    public static boolean applyAttributes(Storage storage, int attrIndex, int[] item) {
        switch (attrIndex) {
            case 1:
                normalizeText(item);
                storage.setTitle(Loader.getString(item[3]));
                return false;

            case 2:
                storage.leftSoftAction = item[4];
                storage.leftSoftParam = item[5];
                storage.leftSoftIcon = item[3];
                return false;

            case 3:
                storage.rightSoftAction = item[4];
                storage.rightSoftParam = item[5];
                storage.rightSoftIcon = item[3];
                return false;
        }
        return true;
    }

    /**
     * Writes the item's pixel height into item[1] and returns the formatted text, or null for
     * types with no wrapped text. Types 101 to 104 wrap in font 1. For example, 3 lines at a font
     * height of 12 give 36, and type 101 adds 10 to reach 46. Type 104 builds its text with
     * Loader.format(item[5], item[3]) instead of a plain string lookup.
     */
    public static Object buildItem(Storage storage, int itemIndex, int itemType, int[] item) {
        switch (itemType) {
            case 101:
            case 102:
            case 103:
            case 104:
                Object fmtText;
                if (itemType == 104) {
                    fmtText = storage.formatText(itemIndex, Loader.format(item[5], item[3]), 1);
                } else {
                    fmtText = storage.formatText(itemIndex, Loader.getString(item[3]), 1);
                }
                item[1] = Display.getFontHeight(1) * Storage.toLines(fmtText).length;
                if (itemType == 101) {
                    item[1] += 10;
                }
                return fmtText;

            case 105:
                item[1] = Display.getImageHeight(item[3]);
                return null;

            case 106:
                int image = item[3];
                int frame = item[4];
                int descr = item[5];
                int descrFont = 1;
                // descrWidth holds the height of font 1, which the layout below uses as the line
                // height.
                int descrWidth = Display.getFontHeight(descrFont);
                int maxDescrWidth = storage.width;
                int imageWidth = 0;
                int imageHeight = 0;
                int descrLines = 0;
                if (Display.hasImage(image)) {
                    imageWidth = Display.getFrameWidth(image, frame);
                    imageHeight = Display.getFrameHeight(image, frame);
                    // text wraps beside the image only if enough width is left
                    descrLines = (maxDescrWidth - imageWidth - 5 > 40 ? (imageHeight / descrWidth + 1) : 0);
                }
                fmtText = storage.formatTextBeside(itemIndex, Loader.getString(descr), descrFont, maxDescrWidth, descrLines, imageWidth + 5);
                // With text below the image the height is all lines plus the image plus a 5-pixel
                // gap. With text beside it, the height is the larger of the text block and the
                // image.
                if (descrLines == 0) {
                    item[1] = descrWidth * Storage.toLines(fmtText).length + imageHeight;
                    if (Display.hasImage(image)) {
                        item[1] += 5;
                    }
                } else {
                    item[1] = Math.max(descrWidth * Storage.toLines(fmtText).length, imageHeight);
                }
                return fmtText;

            case 107:
                item[1] = Display.getImageHeight(48);
                return null;

            case 108:
                item[1] = Display.getImageHeight(40);
                return null;

            case 109:
                // Integer division rounds down, so item[3] = 10 gives a height of 7.
                item[1] = item[3] * 3 / 4;
                return null;

            case 201:
            case 202:
                // A single label line in font 2 plus 9 pixels of padding, which
                // paintItemBackground later trims.
                item[1] = Display.getFontHeight(2) + 9;
                normalizeText(item);
                return null;

            case 203:
                // An item[6] of -1 formats no text. The height is set to the label line only, and
                // measureExtra grows it when the item is selected.
                fmtText = storage.formatText(itemIndex, item[6] != -1 ? Loader.getString(item[6]) : null, 2);
                item[1] = Display.getFontHeight(2) + 4;
                return fmtText;

            case 204:
                // The base height matches type 201. The date line's font-1 height is added at the
                // end, and item[5] selects the row of slotTimestamps to show.
                item[1] = Display.getFontHeight(2) + 9;
                normalizeText(item);
                int where = item[5];
                // date and time as Y-MM-DD, HH:MM
                String datemsg = "";
                datemsg = new StringBuffer().append(datemsg).append(GameData.slotTimestamps[where][0]).append("-")
                        .toString();
                // Fields 1 to 4 below 10 get a leading zero, so a 3 becomes "03". Field 0 is
                // appended as it is.
                if (GameData.slotTimestamps[where][1] < 10) {
                    datemsg = new StringBuffer().append(datemsg).append("0").toString();
                }
                datemsg = new StringBuffer().append(datemsg).append(GameData.slotTimestamps[where][1]).append("-")
                        .toString();
                if (GameData.slotTimestamps[where][2] < 10) {
                    datemsg = new StringBuffer().append(datemsg).append("0").toString();
                }
                datemsg = new StringBuffer().append(datemsg).append(GameData.slotTimestamps[where][2]).append(", ")
                        .toString();
                if (GameData.slotTimestamps[where][3] < 10) {
                    datemsg = new StringBuffer().append(datemsg).append("0").toString();
                }
                datemsg = new StringBuffer().append(datemsg).append(GameData.slotTimestamps[where][3]).append(":")
                        .toString();
                if (GameData.slotTimestamps[where][4] < 10) {
                    datemsg = new StringBuffer().append(datemsg).append("0").toString();
                }
                datemsg = new StringBuffer().append(datemsg).append(GameData.slotTimestamps[where][4]).toString();
                fmtText = storage.formatText(itemIndex, datemsg, 1);

                item[1] += Display.getFontHeight(1) * Storage.toLines(fmtText).length;
                return fmtText;

            case 205:
                // When item[5] is not -1, item[7] becomes 1 if the HG.getOption value for key
                // item[5] equals item[6], otherwise 0. When item[5] is -1, item[7] is left
                // unchanged.
                item[1] = Display.getFontHeight(2) + 6 + 4;
                normalizeText(item);
                if (item[5] != -1) {
                    item[7] = HG.getOption(item[5]) == item[6] ? 1 : 0;
                }
                return null;

            case 206:
                // item[3] and item[4] bound the range, item[7] is the step and item[8] the number
                // of steps. Whichever of the last two is zero is derived from the other. For
                // example, range 0 to 100 with step 10 gives 10 steps, and 4 steps gives a step of
                // 25.
                item[1] = Display.getFontHeight(2) + 4 + Display.getFontHeight(2);
                item[5] = HG.getOption(item[6]);
                if (item[8] == 0) {
                    item[8] = (item[4] - item[3]) / item[7];
                } else {
                    item[7] = (item[4] - item[3]) / item[8];
                }
                return null;
        }
        return null;
    }

    /**
     * item[3] is replaced with a newly registered string id only when Loader.normalize changes the
     * text. Otherwise the original id is kept.
     */
    private static void normalizeText(int[] item) {
        String originalText;
        if (!Loader.normalize(originalText = Loader.getString(item[3])).equals(originalText)) {
            item[3] = Loader.registerString(Loader.normalize(Loader.getString(item[3])), false);
        }
    }

    /**
     * Only type 203 changes height. Deselected, it returns to one label line. Selected, it adds
     * its stored wrapped lines, for example 2 lines at font height 14 add 28.
     */
    public static void measureExtra(Storage storage, int itemIndex, int itemType, int[] item, boolean selected) {
        switch (itemType) {
            case 203:
                item[1] = Display.getFontHeight(2) + 4;
                if (selected) {
                    if (storage.getLines(itemIndex) != null) {
                        item[1] += storage.getLines(itemIndex).length * Display.getFontHeight(2);
                    }
                }
                return;
        }
        return;
    }

    /**
     * For type 205 the option at key item[5] is set to item[6] when item[7] is nonzero, otherwise
     * to 0, and Session.applySettings follows. Always returns false.
     */
    public static boolean activateItem(int itemIndex, int[] item) {
        switch (itemIndex) {
            case 205:
                HG.setOption(item[5], item[7] != 0 ? item[6] : 0);
                Session.applySettings();
                break;
        }
        return false;
    }

    public static boolean adjustSlider(int itemIndex, int[] item, int keys, boolean first) {
        switch (itemIndex) {
            case 206:
                // repeated key events are throttled to one step per 300 ticks
                if (first || (Game.currentTime - lastTick >= 300)) {
                    lastTick = Game.currentTime;
                    // The option value is read fresh rather than taken from item[5]. It is written
                    // back only when it differs from the cached item[5], so the cache and the
                    // option change together.
                    int oldValue = HG.getOption(item[6]);
                    int value = oldValue;
                    // Key 3 steps down and key 4 steps up. The result is clamped to
                    // item[3]..item[4], so value 95 with step 10 and maximum 100 ends at 100. Any
                    // other key code leaves the value as it was.
                    switch (keys) {
                        case 3:
                            value -= item[7];
                            if (value < item[3]) {
                                value = item[3];
                            }
                            break;
                        case 4:
                            value += item[7];
                            if (value > item[4]) {
                                value = item[4];
                            }
                            break;
                    }

                    if (item[5] != value) {
                        item[5] = value;
                        HG.setOption(item[6], value);
                    }
                }
        }
        return false;
    }

    /**
     * Fills the screen with color 9, then tiles image 21 starting from negative offsets of the
     * scroll counters modulo the tile size. For example, tile width 16 and scrollX 38 give offX =
     * -6, so the pattern slides 2 pixels per tick and wraps. Last, a row of image 20 is drawn
     * along the bottom edge with anchor 36, which is Graphics.BOTTOM | LEFT.
     */
    public static void paintBackground(Graphics g) {
        g.setColor(Display.getColor(9));
        g.fillRect(0, 0, Display.width, Display.height);
        int offX = -(scrollX % Display.getImageWidth(21));
        for (int offY = -(scrollY % Display.getImageHeight(21)); offY < Display.height; offY += Display.getImageHeight(21)) {
            for (; offX < Display.width; offX += Display.getImageWidth(21)) {
                Display.drawSprite(g, offX, offY, 21, 0);
            }
            // The inner loop leaves offX past the right edge, so it is reset before each new row.
            offX = -(scrollX % Display.getImageWidth(21));
        }

        int tileX = 0;
        for (;tileX < Display.width; tileX += Display.getImageWidth(20)) {
            Display.drawSpriteAnchored(g, tileX, Display.height, 20, 0, 36);
        }
    }

    public static void paintPlainBackground(Graphics g) {
        g.setColor(Display.getColor(26));
        g.fillRect(0, 0, Display.width, Display.height);
    }

    /**
     * Screen 6 uses Display.drawScreenBackground. All other screens get the scrolling tiles.
     */
    public static void paintScreen(Graphics g, Storage storage) {
        switch (storage.screenId) {
            case 6:
                Display.drawScreenBackground(g, 0);
                return;
            default:
                paintBackground(g);
        }
    }

    /**
     * Draws the title when one is set, then a screen-specific decoration, then the items shifted
     * down by yOfs.
     */
    public static void paintTitle(Graphics g, Storage storage) {
        if (storage.getTitle() != null) {
            storage.drawTitle(g, Display.width, Display.getFontHeight(0), Display.getColor(10), Display.getColor(11));
        }

        int yOfs = 0;
        int frame;
        int h;

        switch (storage.screenId) {
            case 3:
                // The panel is inset by half the size of image 299 on each side and shrunk by its
                // full size, so its frame stays inside the storage area.
                Display.drawPanel(g, storage.x + Display.getImageWidth(299) / 2, storage.y + Display.getImageHeight(299) / 2,
                        storage.width - 1 * Display.getImageWidth(299), storage.height - 1 * Display.getImageHeight(299), 299, Display.getColor(24), false);
                break;

            case 4:
                frame = 0;
                // h is the space left between the bottom of the storage area and the end of the
                // content under the image. When h is negative, yOfs moves up by that amount so the
                // content still fits. After the image is drawn, yOfs grows by 15 for paintItems.
                yOfs = Display.height / 2 - 52;
                if ((h = storage.y + storage.height - (yOfs + 26 + Display.getImageHeight(frame)) - storage
                        .getContentHeight()) < 0) {
                    yOfs += h;
                }
                if (Display.isImageLoaded(frame)) {
                    Display.drawImage(g, Display.width / 2, yOfs + 24, frame);
                }
                yOfs += 15;
                break;

            case 5:
            case 6:
                break;

            default:
                frame = 0;
                if (Display.isImageLoaded(frame)) {
                    Display.drawImage(g, Display.width / 2, 9, frame);
                }
                break;
        }

        storage.paintItems(g, yOfs);
    }

    /**
     * Down arrow frame 6 goes right of center and up arrow frame 5 left of center, both at the
     * bottom edge. A soft-key icon is drawn in its corner only when its action is not -1.
     */
    public static void paintArrows(Graphics g, Storage storage) {
        Display.drawOverlay(g);
        if (storage.canScrollDown) {
            Display.drawSprite(g, Display.width / 2 + 2, Display.height, 2, 6);
        }
        if (storage.canScrollUp) {
            Display.drawSprite(g, Display.width / 2 - 2 - Display.getImageWidth(2), Display.height, 2, 5);
        }

        if (storage.leftSoftAction != -1) {
            Display.drawSprite(g, 1, Display.height - 1, 2, storage.leftSoftIcon);
        }

        if (storage.rightSoftAction != -1) {
            Display.drawSprite(g, Display.width - Display.getImageWidth(2) - 1, Display.height - 1, 2, storage.rightSoftIcon);
        }
    }

    /**
     * For types 201 to 205, a key-selected item gets an outer bar in color 23 and an inner bar in
     * color 22, inset 2 pixels. In every case the draw area is shrunk by 3 pixels on each side and
     * by 1 in height, and the center is recomputed for the callers.
     */
    private static void paintItemBackground(Graphics g, int itemType, boolean keySelected) {
        switch (itemType) {
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
                if (keySelected) {
                    g.setColor(Display.getColor(23));
                    // The arithmetic reduces to a rectangle from drawY with height drawHeight - 1.
                    g.fillRect(0, Storage.drawY + 1 - 1, Display.width, Storage.drawHeight - 1 - 1 + 1);
                    g.setColor(Display.getColor(22));
                    g.fillRect(0, Storage.drawY + 3 - 1, Display.width, Storage.drawHeight - 6 + 1);
                }
                Storage.drawX += 3;
                Storage.drawWidth -= 6;
                Storage.drawHeight--;
                Storage.drawCenterY = Storage.drawY + Storage.drawHeight / 2;
                break;
        }

    }

    public static void paintItem(Graphics g, Storage storage, int menuX, int itemIndex, int itemType, boolean highlighted, boolean keySelected,
            int[] item) {
        // Clips to the storage viewport across the full display width, so items scrolled partly
        // out of view do not draw over the areas around it.
        g.setClip(0, storage.y, Display.width, storage.height);
        switch (itemType) {
            case 101:
                storage.drawLines(g, storage.getLines(itemIndex), 1,
                        1, 1,
                        Display.getColor(10));
                return;

            case 102:
            case 104:
                storage.drawLines(g, storage.getLines(itemIndex), 1,
                        item[4], 0,
                        highlighted ? Display.getColor(16)
                        : Display.getColor(13));
                return;

            case 103:
                storage.drawLines(g, storage.getLines(itemIndex), 1,
                        1, 0,
                        Display.getColor(25));
                return;

            case 105:
                int where = item[3];
                int frame = item[4];
                // Drawn at storage.x with menuX as the second coordinate, rather than at
                // Storage.drawX.
                Display.drawSprite(g, storage.x, menuX, where, frame);
                return;

            case 106:
                where = item[3];
                frame = item[4];
                int lineHeight = Display.getFontHeight(1);

                int y0 = 0;
                int h = 0;
                String[] text = storage.getLines(itemIndex);
                int lines = 0;
                if (Display.hasImage(where)) {
                    y0 = Display.getFrameWidth(where, frame);
                    h = Display.getFrameHeight(where, frame);
                    // Repeats buildItem's rule, so the split between lines beside the image and
                    // lines below it matches the measured height.
                    lines = storage.width - y0 - 5 > 40 ? h / lineHeight + 1 : 0;
                }

                if (lines != 0) {
                    Display.drawSpriteAnchored(g, Storage.drawX, menuX, where, frame, 20);
                    Storage.drawX += y0 + 5;
                    storage.drawLineRange(g, text, 0, lines, 1, 4,
                            highlighted ? Display.getColor(16)
                            : Display.getColor(13));

                    Storage.drawX -= y0 + 5;
                    Storage.drawY += lines * lineHeight;
                } else if (Display.hasImage(where)) {
                    Display.drawSpriteAnchored(g, Storage.drawX + Storage.drawWidth / 2, menuX, where, frame, 17);
                    Storage.drawY += h + 5;
                }

                // Draws the lines from index lines to the end. When lines is 0, this is all of the
                // text, below the image.
                storage.drawLineRange(g, text, lines, text.length, 1, 4,
                        highlighted ? Display.getColor(16)
                        : Display.getColor(13));
                return;

            case 107:
                where = Storage.drawX + storage.width / 2 + Display.getImageWidth(48) / 2;
                for (int slot = 0; slot < 3; slot++) {
                    if (item[3 + slot] > 0) {
                        where -= Display.getImageWidth(48) / 2 + 1;
                    }
                }
                for (int slot = 0; slot < 3; slot++) {
                    if (item[3 + slot] > 0) {
                        FrameRenderer.drawCard(g, where, Storage.drawY + Display.getImageHeight(48) / 2, item[3 + slot]);
                        where += Display.getImageWidth(48) + 3;
                    }
                }
                return;

            case 108:
                where = 1;
                // The mask doubles per cell and walks rows inside columns, so bit 0 is column 0
                // row 0, bit 1 is column 0 row 1, and bit 2 is column 1 row 0. The cells are 36
                // pixels apart (24 * 3 / 2). Image 40 is drawn last, over the lit cells.
                g.setColor(2972989);
                g.fillRect(Storage.drawX + storage.width / 2 - Display.getImageWidth(40) / 2 + 3, Storage.drawY + 3,
                        Display.getImageWidth(40) - 6, Display.getImageHeight(40) - 6);
                for (int col = 0; col < 3; col++) {
                    for (int row = 0; row < 2; row++) {
                        // set bits blink
                        if ((item[3] & where) == where && (scrollX % 12) < 6) {
                            Display.drawImage(g, Storage.drawX + storage.width / 2 - Display.getImageWidth(40) / 2 + col * 24 * 3 / 2, Storage.drawY + row * 24 * 3 / 2,
                                    41);
                        }
                        where <<= 1;
                    }
                }
                Display.drawImage(g, Storage.drawX + storage.width / 2 - Display.getImageWidth(40) / 2, Storage.drawY, 40);

                return;

            case 201:
            case 202:
            case 203:
            case 205:
                paintItemBackground(g, itemType, keySelected);
                // Image 3 is drawn with frame 1 when item[7] is 0 and frame 0 otherwise, centered
                // with anchor 3 (HCENTER | VCENTER). The label area is then narrowed past it.
                if (itemType == 205) {
                    int w = Display.getImageWidth(3);
                    Display.drawSpriteAnchored(g, Storage.drawX + 4 + w / 2, Storage.drawCenterY, 3, item[7] == 0 ? 1 : 0, 3);
                    Storage.drawX += w + 7;
                    Storage.drawWidth -= w + 7;
                }
                paintItemIcon(g, storage, itemType, highlighted, keySelected, item, 3);
                if ((itemType == 203) && (keySelected)) {
                    Storage.drawY += Display.getFontHeight(2) * 3 / 2;
                    storage.drawLines(g, storage.getLines(itemIndex), 2, 6, 0,
                            highlighted ? Display.getColor(16)
                            : Display.getColor(13));
                    return;
                }
                return;

            case 204:
                paintItemBackground(g, itemType, keySelected);

                // item[1] minus the base height leaves the date lines' height, and the center
                // moves up by about half of that plus the label height. Example: font 2 at 15 and
                // one date line at 12 give (12 + 15) / 2 = 13, plus 1 for the odd 15, so 14.
                Storage.drawY += 3;
                where = item[1] - (Display.getFontHeight(2) + 6 + 3);
                h = Display.getFontHeight(2);
                where = (where + h) / 2;
                if (Display.getFontHeight(2) % 2 == 1) {
                    where++;
                }
                Storage.drawCenterY -= where;
                paintItemIcon(g, storage, itemType, highlighted, keySelected, item, 17);
                Storage.drawY += Display.getFontHeight(1);
                storage.drawLines(g, storage.getLines(itemIndex), 1,
                        17, 0,
                        highlighted ? Display.getColor(16)
                        : Display.getColor(13));
                return;

            case 206:
                // The value becomes a percentage of the range, and the knob moves along the bar
                // length less 6. Example: range 0 to 100, value 50, width 176 gives a bar of 158
                // and a knob at drawX + 9 + 76.
                Storage.drawCenterY = menuX;
                where = (item[5] - item[3]) * 100 / (item[4] - item[3]);
                h = storage.width - 18;
                if (keySelected) {
                    g.setColor(Display.getColor(23));
                    g.fillRect(0, Storage.drawY + 1, Display.width, Storage.drawHeight - 1 - 1);
                    g.setColor(Display.getColor(22));
                    g.fillRect(0, Storage.drawY + 3, Display.width, Storage.drawHeight - 6);
                }
                Display.drawBar(g, Storage.drawX + 6, Storage.drawY + Storage.drawHeight / 2 - Display.getImageHeight(4) / 2, h, 4);
                h = (h - 6) * where / 100;

                Display.drawSpriteAnchored(g, Storage.drawX + 9 + h, Storage.drawY + Storage.drawHeight / 2, 5, 0, 3);
                return;
        }
    }

    /**
     * When not highlighted, only the icon color changes (color 21) and the text color stays 0.
     * When highlighted, type 202 switches to focus style 1 with colors 7 and 8 (selected) or 5 and
     * 6. Other types keep style 0 with 16 and 17 or 13 and 14.
     */
    private static void paintItemIcon(Graphics g, Storage storage, int itemType, boolean highlighted, boolean selected, int[] item,
            int anchor) {
        boolean useFocusStyle = false;
        int iconColor = 0;
        int textColor = 0;
        if (highlighted) {
            if (selected) {
                if (itemType == 202) {
                    useFocusStyle = true;
                    iconColor = Display.getColor(7);
                    textColor = Display.getColor(8);
                } else {
                    useFocusStyle = false;
                    iconColor = Display.getColor(16);
                    textColor = Display.getColor(17);
                }
            } else if (itemType == 202) {
                useFocusStyle = true;
                iconColor = Display.getColor(5);
                textColor = Display.getColor(6);
            } else {
                useFocusStyle = false;
                iconColor = Display.getColor(13);
                textColor = Display.getColor(14);
            }
        } else {
            iconColor = Display.getColor(21);
        }
        storage.drawLabel(g, Loader.getString(item[3]), anchor, useFocusStyle ? 1 : 0, iconColor, textColor, selected);
    }

    public static byte[] createFlagBytes() {
        // New byte arrays start zero-filled, so only the assignments of 1 at indexes 1 and 6
        // change the result.
        byte[] f = new byte[8];
        f[6] = 1;
        f[7] = 0;
        f[1] = 1;
        f[2] = 0;
        f[0] = 0;
        return f;
    }

    /**
     * When the validator rejects, this moves the session to state 2 and returns 2. Otherwise it
     * returns 1.
     */
    public static int validate() {
        if (!Game.getValidator().isValid()) {
            Session.setState(2);
            return 2;
        }
        return 1;
    }
}
