/**
 * Builds and drives an item menu from the sprite table and the current level's bit flags.
 * loadFlags marks which sprite rows are available in the chosen flag column, which slot types they
 * fill and which categories they use, and open, collectSelectable and selectTab all call it first
 * so those flags are current. open groups the available rows by slot type into items, showItem and
 * selectTab fill the shared GameScreen text panels for the focused entry, and openInventory picks
 * the action tabs. showTab then runs or lays out the chosen action, and confirmSelection applies
 * an entry from the list that collectSelectable built.
 */
public final class ItemMenu
{
    /**
     * One row per used slot type, holding sprite row indices; only the first slotCounts[k] entries
     * of row k are filled by open.
     */
    public static byte[][] items;
    public static byte[] slotCounts;
    /**
     * Used slot type codes in ascending order; only the first slotCount entries are meaningful,
     * and categoryScroll + categoryCursor indexes into them.
     */
    public static byte[] slotTypes;
    public static int slotCount;
    /**
     * Action codes for the current item; only the first actionCount entries are set by
     * openInventory.
     */
    public static byte[] tabTypes;
    public static int actionCount;
    /**
     * Row indices offered on the map list, with room for 25 entries; scrollShift + selectedIndex
     * picks the current one.
     */
    private static byte[] selectableList;
    public static int selectableCount;
    public static int itemTotal;
    private static boolean[] slotTypeUsed;
    private static boolean[] itemAvailable;
    private static boolean[] categoryUsed;
    public static boolean overLimit;
    public static boolean hasSelection;
    /**
     * Start offset of each sprite row's cell block, filled by init; row 0 and rows with no data
     * keep 0.
     */
    public static int[] anchorPositions;
    public static int focus;
    public static int categoryScroll;
    public static int categoryCursor;
    public static int itemScroll;
    public static int itemCursor;
    private static boolean sellMode;
    private static int extraValue;
    public static int errorBlink;
    public static int confirmMax;
    public static int confirmValue;
    public static int tabIndex;
    public static int bonusValue;
    public static int itemPrice;
    /**
     * First visible list entry; selectedIndex is counted from here, so the chosen entry is
     * selectableList[scrollShift + selectedIndex].
     */
    public static int scrollShift;
    public static int selectedIndex;

    /**
     * Assigns each sprite row a running start position, beginning at 1 and advancing by the
     * product of the row's first two columns. For example, a row with 2 and 3 gets 1 and a
     * following row with 1 and 4 gets 7, so the next start is 11.
     */
    public static void init()
    {
        int i = 1;
        anchorPositions = new int[SpriteTable.spriteRows.length];
        for (int j = 1; j < SpriteTable.spriteRows.length; j++)
            if (SpriteTable.spriteRows[j].length > 0)
            {
                int k = SpriteTable.spriteRows[j][0] * SpriteTable.spriteRows[j][1];
                anchorPositions[j] = i;
                i += k;
            }

    }

    /**
     * Rebuilds the three flag arrays from scratch, so nothing from an earlier level survives. Slot
     * type codes (column 5) must lie in 0..4 and category codes (column 17) in 0..16, the sizes of
     * the arrays they index.
     */
    private static void loadFlags()
    {
        itemAvailable = new boolean[SpriteTable.spriteRows.length];
        categoryUsed = new boolean[17];
        slotTypeUsed = new boolean[5];
        slotTypes = new byte[5];
        for (int i = 0; i < 17; i++)
            categoryUsed[i] = false;

        for (int j = 0; j < 5; j++)
            slotTypeUsed[j] = false;

        for (int k = 0; k < SpriteTable.spriteRows.length; k++)
            itemAvailable[k] = false;

        long mask = 1L;
        int itemColumn;
        int categoryColumn;
        // In auto play both item and category flags come from the current slot; otherwise items
        // use the base slot and categories use the column named by the level's stat 2, which is
        // one-based.
        if (GameScreen.autoPlay)
        {
            itemColumn = GameScreen.currentSlot;
            categoryColumn = GameScreen.currentSlot;
        } else
        {
            itemColumn = GameScreen.baseSlot;
            categoryColumn = SpriteTable.levelStats[GameScreen.levelIndex][2] - 1;
        }
        // each bit of the level's flag words marks one sprite row
        for (int k1 = 1; k1 < SpriteTable.spriteRows.length; k1++)
        {
            if ((SpriteTable.spriteFlags[GameScreen.levelIndex][itemColumn] & mask) == mask)
            {
                itemAvailable[k1] = true;
                // A row counts toward its slot type when column 9 is below 100 or the row has no
                // level flag set; it is still marked available either way.
                if (SpriteTable.spriteRows[k1][9] < 100 ||
                    LevelData.levelFlags[k1] == 0)
                    slotTypeUsed[SpriteTable.spriteRows[k1][5]] = true;
            }
            if ((SpriteTable.spriteFlags[GameScreen.levelIndex][categoryColumn] & mask) == mask)
                categoryUsed[SpriteTable.spriteRows[k1][17]] = true;
            mask <<= 1;
        }

    }

    /**
     * Lists the available items grouped by slot type and clamps the category cursor so it still
     * points inside the shorter list.
     */
    public static void open()
    {
        int column = GameScreen.baseSlot;
        loadFlags();
        // Slot types are taken in ascending code order, so with types 1 and 3 used, slotTypes
        // becomes [1, 3] and slotCount 2.
        int count = slotCount = 0;
        for (int k = 0; k < 5; k++)
            if (slotTypeUsed[k])
            {
                slotTypes[count++] = (byte)k;
                slotCount = count;
            }

        slotCounts = new byte[slotCount];
        items = new byte[slotCount][SpriteTable.spriteRows.length];
        // Bit i1 - 1 of the flag word stands for sprite row i1; the column choice here matches the
        // item column used by loadFlags.
        long mask = 1L;
        if (GameScreen.autoPlay)
            column = GameScreen.currentSlot;
        for (int i1 = 1; i1 < SpriteTable.spriteRows.length; i1++)
        {
            if ((SpriteTable.spriteFlags[GameScreen.levelIndex][column] & mask) == mask)
                if (SpriteTable.spriteRows[i1][9] < 100 ||
                    LevelData.levelFlags[i1] == 0)
                {
                    int slotType = SpriteTable.spriteRows[i1][5];
                    // The item goes into the row for its slot type, so with slotTypes [1, 3] an
                    // item of type 3 lands in items[1] at position slotCounts[1].
                    for (int k1 = 0; k1 < slotCount; k1++)
                        if (slotTypes[k1] == slotType)
                        {
                            items[k1][slotCounts[k1]] = (byte)i1;
                            slotCounts[k1]++;
                        }

                    slotTypeUsed[SpriteTable.spriteRows[i1][5]] = true;
                }
            mask <<= 1;
        }

        // Item cursor and error blink restart for every open, while the category position is kept
        // and only clamped below.
        itemScroll = 0;
        itemCursor = 0;
        errorBlink = 0;
        // Moves back a single step, so with categoryScroll 0, categoryCursor 2 and slotCount 2 the
        // cursor becomes 1. When scrolling back would go negative, the scroll is pinned to 0 and
        // the cursor moves up instead; with slotCount 0 the cursor ends at -1.
        if (categoryScroll + categoryCursor >= slotCount)
        {
            if (categoryCursor > 0)
                categoryCursor--;
            else
                categoryScroll--;
            if (categoryScroll < 0)
            {
                categoryScroll = 0;
                categoryCursor--;
            }
        }
    }

    /**
     * Fills selectableList for the map list and picks a starting entry, setting hasSelection to
     * whether one was found.
     */
    private static void collectSelectable()
    {
        hasSelection = true;
        selectableList = new byte[25];
        selectableCount = 0;
        loadFlags();
        boolean searchFree = true;
        for (int i = 0; i < itemTotal; i++)
        {
            int category = -1;
            switch (((int[]) null)[4])
            {
                case 0:
                    category = 9;
                    break;

                case 1:
                    category = 10;
                    break;

                default:
                    break;
            }
            if (categoryUsed[category])
            {
                if (isUnavailable(i))
                    selectableList[selectableCount++] = (byte)i;
                else
                if (!isUnavailable(i))
                    selectableList[selectableCount++] = (byte)i;
            }
        }

        scrollShift = 0;
        selectedIndex = 0;
        // The previously selected item is preferred when it is in the list and usable; the loop
        // exits early by setting its counter to the count.
        if (GameScreen.selectedItem >= 0)
        {
            for (int j1 = 0; j1 < selectableCount; j1++)
                if (selectableList[j1] == GameScreen.selectedItem && !isUnavailable(selectableList[j1]))
                {
                    selectedIndex = j1;
                    j1 = selectableCount;
                    searchFree = false;
                }

        }
        // Without a preferred entry the first usable one is chosen; if none exists hasSelection
        // stays false and selectedIndex stays 0.
        if (searchFree)
        {
            hasSelection = false;
            for (int k1 = 0; k1 < selectableCount; k1++)
                if (!isUnavailable(selectableList[k1]))
                {
                    selectedIndex = k1;
                    k1 = selectableCount;
                    hasSelection = true;
                }

        }
    }

    /**
     * Collects the action codes for an item into tabTypes, with actionCount as their number.
     */
    public static void openInventory(int item, int category, boolean sell)
    {
        tabTypes = new byte[6];
        actionCount = 0;
        tabIndex = 0;
        sellMode = sell;
        int bit = 1;
        for (int l = 0; l < 6; l++)
        {
            // When selling, each action code l other than 1 is offered when bit l of the row's
            // column 6 is set; action 0 is dropped for category 11 unless slotValues[3] is
            // positive. For example, column 6 equal to 21 sets bits 0, 2 and 4, giving tabs [0, 2,
            // 4] and actionCount 3.
            if (sell && l != 1 && l != 7)
                if (l != 0 || category != 11 || GameScreen.slotValues[3] > 0)
                    if ((SpriteTable.spriteRows[item][6] & bit) == bit)
                    {
                        tabTypes[actionCount] = (byte)l;
                        actionCount++;
                    }
            // Outside sell mode exactly two tabs are made: for l equal to 0 the code is 6 for
            // categories 9 and 10 and 8 otherwise, and for l equal to 4 the code is 4.
            if (!sell && (l == 0 || l == 4))
            {
                if (l == 4)
                    tabTypes[actionCount] = (byte)l;
                if (l == 1)
                    tabTypes[actionCount] = (byte)(l + 6);
                if (l == 0)
                    if (category == 9 || category == 10)
                        tabTypes[actionCount] = (byte)(l + 6);
                    else
                        tabTypes[actionCount] = 8;
                actionCount++;
            }
            bit <<= 1;
        }

    }

    public static boolean isUnavailable(int index)
    {
        if (((int[]) null)[index] == -9999)
            return true;
        else
            return false;
    }

    /**
     * Shows the focused item's title and description and records its fee, extra value and price
     * for the caller.
     */
    public static void showItem(int item)
    {
        // Each style array has seven entries; entry 1 is a text width set just before the text is
        // added.
        int offset = 0;
        int k[] = new int[7];
        int l[] = new int[7];
        int iconStyle[] = new int[7];
        k[0] = 20;
        k[2] = Display.fontHeight(1);
        k[3] = 1;
        k[4] = 0;
        k[5] = Display.color(27);
        k[6] = 0;
        l[0] = 20;
        l[2] = Display.fontHeight(2);
        l[3] = 2;
        l[4] = 2;
        l[5] = Display.color(27);
        l[6] = Display.color(28);
        iconStyle[0] = 20;
        iconStyle[2] = Display.fontHeight(1);
        iconStyle[3] = 1;
        iconStyle[4] = 0;
        iconStyle[5] = Display.color(27);
        iconStyle[6] = 0;
        // When the focused slot type holds more items than fit in a row, the description panel is
        // shortened by the scroll bar height and overLimit is set.
        if (slotCounts[categoryScroll + categoryCursor] > ScreenLayout.maxColumns)
        {
            offset = ScreenLayout.scrollBarHeight;
            overLimit = true;
        } else
        {
            overLimit = false;
        }
        String title = Loader.getText(SpriteTable.spriteRows[item][15]);
        k[1] = Display.textWidth(title, Display.font(1));
        GameScreen.portraitImage.reset(GameScreen.portraitImage.width, Display.fontHeight(1), GameScreen.portraitImage.style);
        GameScreen.portraitImage.refresh();
        GameScreen.portraitImage.orientation = 8;
        GameScreen.portraitImage.setScrollDelay(10);
        GameScreen.portraitImage.height = Display.fontHeight(1);
        GameScreen.portraitImage.addText(title, l);
        GameScreen.hudSprite.reset(GameScreen.hudSprite.width, GameScreen.panelY - offset, GameScreen.hudSprite.style);
        GameScreen.hudSprite.refresh();
        GameScreen.hudSprite.orientation = 0;
        GameScreen.hudSprite.setScrollDelay(0);
        bonusValue = Board.getFee(item, true);
        extraValue = SpriteTable.spriteRows[item][10];
        // The icon is appended straight to the panel's item and attribute vectors, so
        // contentHeight has to be raised by hand to keep the panel's layout in step; both values
        // are cast to short.
        if (bonusValue > 0 || extraValue > 0)
        {
            ScrollPanel panel = GameScreen.hudSprite;
            int iconHeight = Display.imageHeight(78);
            iconStyle[1] = 0;
            iconStyle[2] = iconHeight;
            DualIcon icon = new DualIcon((short)bonusValue, (short)extraValue);
            panel.items.addElement(icon);
            panel.itemAttributes.addElement(iconStyle);
            panel.contentHeight += iconHeight;
        }
        itemPrice = SpriteTable.spriteRows[item][7];
        String description = Loader.getText(SpriteTable.spriteRows[item][16]);
        k[1] = Display.textWidth(description, Display.font(1));
        GameScreen.hudSprite.addText(description, k);
    }

    /**
     * Rebuilds the description and title panels for the tab at actionSlot, choosing the text by
     * the action code and reloading the flags so the availability check is current.
     */
    public static void selectTab(int item, int actionSlot)
    {
        int k[] = new int[7];
        int l[] = new int[7];
        String s = "";
        byte action = tabTypes[actionSlot];
        k[0] = 20;
        k[2] = Display.fontHeight(1);
        k[3] = 1;
        k[4] = 0;
        k[5] = Display.color(27);
        k[6] = 0;
        l[0] = 20;
        l[2] = Display.fontHeight(2);
        l[3] = 2;
        l[4] = 2;
        l[5] = Display.color(27);
        l[6] = Display.color(28);
        // Tab titles are text ids at a fixed offset from the action code.
        String title = Loader.getText(action + 65695);
        GameScreen.hudSprite.reset(GameScreen.hudSprite.width, GameScreen.panelY, GameScreen.hudSprite.style);
        GameScreen.hudSprite.refresh();
        GameScreen.hudSprite.orientation = 0;
        GameScreen.hudSprite.setScrollDelay(0);
        loadFlags();
        int category = SpriteTable.spriteRows[item][17];
        switch (action)
        {
            case 3:
                if (itemAvailable[item])
                    s = Loader.getText(65705);
                else
                    s = Loader.getText(65706);
                break;

            case 4:
                if (sellMode)
                    s = Loader.getText(SpriteTable.spriteRows[item][16]);
                else
                if (!sellMode)
                {
                    s = "";
                    boolean flag = false;
                    // The hovered unit's first slot value, minus 100, picks a BetTable row; a
                    // negative result leaves the text empty.
                    int row = ItemTable.slotItems[GameScreen.hoveredUnit][0] - 100;
                    if (row >= 0)
                    {
                        // Column 26 picks one of three opening phrases for 1..49, 50..74 and 75 or
                        // more; columns 12, 8 and 10 below 3000 each append a phrase, space
                        // separated. For example, column 26 at 60 and column 12 at 2000 with the
                        // rest high gives text 65550, a space and text 2.
                        if (BetTable.rows[row][26] > 0 &&
                            BetTable.rows[row][26] < 50)
                        {
                            s = Loader.getText(65549);
                            flag = true;
                        }
                        if (BetTable.rows[row][26] >= 50 &&
                            BetTable.rows[row][26] < 75)
                        {
                            s = Loader.getText(65550);
                            flag = true;
                        }
                        if (BetTable.rows[row][26] >= 75)
                        {
                            s = Loader.getText(65551);
                            flag = true;
                        }
                        if (BetTable.rows[row][12] < 3000)
                        {
                            if (flag)
                                s = s + " ";
                            s = s + Loader.getText(2);
                            flag = true;
                        }
                        if (BetTable.rows[row][8] < 3000)
                        {
                            if (flag)
                                s = s + " ";
                            s = s + Loader.getText(3);
                            flag = true;
                        }
                        if (BetTable.rows[row][10] < 3000)
                        {
                            if (flag)
                                s = s + " ";
                            s = s + Loader.getText(65552);
                            flag = true;
                        }
                        // The column 3 and column 5 checks and the final default apply only when
                        // no phrase was added above.
                        if (!flag && BetTable.rows[row][3] < 3000)
                        {
                            s = Loader.getText(65553);
                            flag = true;
                        }
                        if (!flag && BetTable.rows[row][5] < 5000)
                        {
                            s = Loader.getText(65547);
                            flag = true;
                        }
                        if (!flag)
                            s = Loader.getText(65548);
                    }
                }
                break;

            case 5:
            default:
                break;

            case 6:
            case 0:
                if (category != 8)
                    if (category == 12)
                        s = Loader.getText(130);
                    else
                        s = Loader.getText(65704);
                break;

            case 2:
                s = Loader.getText(65705);
                break;
        }
        GameScreen.hudSprite.addText(s, k);
        // Height is zeroed before the slide limit is set from the content height, capped at the
        // footer position.
        GameScreen.hudSprite.height = 0;
        ScreenLayout.slideMax = GameScreen.hudSprite.contentHeight;
        if (ScreenLayout.slideMax > ScreenLayout.footerY)
            ScreenLayout.slideMax = ScreenLayout.footerY;
        l[1] = Display.textWidth(title, Display.font(1));
        GameScreen.portraitImage.reset(GameScreen.portraitImage.width, Display.fontHeight(1), GameScreen.portraitImage.style);
        GameScreen.portraitImage.refresh();
        GameScreen.portraitImage.orientation = 8;
        GameScreen.portraitImage.setScrollDelay(10);
        GameScreen.portraitImage.height = Display.fontHeight(1);
        GameScreen.portraitImage.addText(title, l);
        GameScreen.hudSprite.refresh();
    }

    /**
     * Carries out or lays out the chosen action for the current item when apply is true; with
     * apply false it only sets the slide direction for refused actions. The result is true on
     * every path.
     */
    public static boolean showTab(int action, boolean apply)
    {
        boolean locked = false;
        int activeItem = GameScreen.itemSlot;
        int target = GameScreen.itemType;
        int category = SpriteTable.spriteRows[target][17];
        // an item whose cell is in state 2 cannot be used, traded or sold
        for (int i = 0; i < 100; i++)
            if ((LevelData.levelCells[8][i] == activeItem || i == activeItem) && LevelData.levelCells[3][i] == 2)
            {
                locked = true;
                i = 100;
            }

        switch (action)
        {
            case 0:
            case 6:
                // Categories 1, 13, 5 and 14 refuse this action and fall through to the slide at
                // the end of the case.
                if (category != 1 && category != 13 && category != 5 && category != 14)
                {
                    if (category == 11)
                    {
                        if (apply)
                        {
                            GameScreen.inventoryOpen = false;
                            GameScreen.confirmOpen = true;
                            // The confirm dialog starts at a tenth of the health, out of 10.
                            confirmValue = GameScreen.health / 10;
                            confirmMax = 10;
                            ScreenLayout.spacing = 3;
                            ScreenLayout.innerTop = 12;
                            ScreenLayout.menuTop = 0;
                            ScreenLayout.cellHeight = Display.screenWidth - (ScreenLayout.innerTop << 1);
                            ScreenLayout.columnOffset = ScreenLayout.innerTop + 3;
                            ScreenLayout.textHeight = Display.fontHeight(1) + 4;
                            ScreenLayout.innerWidth = Display.screenWidth - (ScreenLayout.columnOffset << 1);
                            ScreenLayout.panelTop = 36;
                            ScreenLayout.confirmHeight = 36;
                            ScreenLayout.rightColumns = new int[7];
                            ScreenLayout.bitmapIds = new int[7];
                            ScreenLayout.rightColumns[0] = 3;
                            ScreenLayout.rightColumns[2] = Display.fontHeight(1);
                            ScreenLayout.rightColumns[3] = 1;
                            ScreenLayout.rightColumns[4] = 0;
                            ScreenLayout.rightColumns[5] = 1644897;
                            ScreenLayout.rightColumns[6] = 0;
                            ScreenLayout.bitmapIds[0] = 3;
                            ScreenLayout.bitmapIds[2] = Display.fontHeight(1);
                            ScreenLayout.bitmapIds[3] = 2;
                            ScreenLayout.bitmapIds[4] = 0;
                            ScreenLayout.bitmapIds[5] = 1644897;
                            ScreenLayout.bitmapIds[6] = 0;
                            GameScreen.panelY = Display.fontHeight(1);
                            GameScreen.hudSprite = new ScrollPanel(ScreenLayout.cellHeight, ScreenLayout.confirmHeight, 0);
                            GameScreen.hudSprite.addText(Loader.getText(65625), ScreenLayout.bitmapIds);
                            GameScreen.hudSprite.addItem(new Byte((byte)6), Board.symbolAttributes);
                            ScrollPanel panel = GameScreen.hudSprite;
                            // This is Board.rowAttributes itself, so setting its entries 1 and 2
                            // changes that shared array for every other user.
                            int[] dividerStyle = Board.rowAttributes;
                            ProgressBar divider = new ProgressBar(panel.width);
                            int dividerHeight = Display.imageHeight(322) + 12;
                            dividerStyle[1] = 0;
                            dividerStyle[2] = dividerHeight;
                            panel.items.addElement(divider);
                            panel.itemAttributes.addElement(dividerStyle);
                            panel.contentHeight += dividerHeight;
                            GameScreen.hudSprite.addText(Loader.getText(65626) + ":", ScreenLayout.rightColumns);
                            GameScreen.hudSprite.addItem(new Byte((byte)6), Board.symbolAttributes);
                            GameScreen.hudSprite.addText("" + GameScreen.slotCounts[3] + "/" + GameScreen.slotValues[3], ScreenLayout.rightColumns);
                            ScreenLayout.confirmHeight = GameScreen.hudSprite.contentHeight;
                            // The dialog is capped at the screen height less 48 and centred; for a
                            // 320 pixel screen and 300 pixels of content it becomes 272 high with
                            // its top at 24.
                            if (ScreenLayout.confirmHeight > Display.screenHeight - 48)
                                ScreenLayout.confirmHeight = Display.screenHeight - 48;
                            GameScreen.hudSprite.height = ScreenLayout.confirmHeight;
                            GameScreen.hudSprite.scrollBarX = ScreenLayout.innerWidth - 6 + Display.imageWidth(298) * 3 / 2 - 2;
                            ScreenLayout.panelTop = (Display.screenHeight - ScreenLayout.confirmHeight) / 2;
                        }
                        break;
                    }
                    if (category == 12)
                    {
                        if (apply)
                        {
                            // The map list opens only when collectSelectable found entries;
                            // otherwise the case slides instead.
                            collectSelectable();
                            if (selectableCount > 0)
                            {
                                GameScreen.mapOpen = true;
                                int listSpace = Display.screenHeight - 18 - Display.imageHeight(310);
                                ScreenLayout.offsetY = 0;
                                ScreenLayout.spacing = 3;
                                ScreenLayout.pageIndex = 9 + Display.fontHeight(2);
                                int rowSpace = listSpace - (ScreenLayout.pageIndex + ScreenLayout.spacing);
                                ScreenLayout.selectorY = Display.screenWidth - 4 * ScreenLayout.spacing;
                                ScreenLayout.scrollLimit = 36;
                                ScreenLayout.listTop = Display.fontHeight(1) + ScreenLayout.spacing;
                                ScreenLayout.listBottom = 12 + ScreenLayout.spacing;
                                ScreenLayout.rowHeight = ScreenLayout.scrollLimit;
                                if (ScreenLayout.rowHeight < ScreenLayout.listTop + ScreenLayout.listBottom)
                                    ScreenLayout.rowHeight = ScreenLayout.listTop + ScreenLayout.listBottom;
                                ScreenLayout.rowHeight += 3 * ScreenLayout.spacing;
                                ScreenLayout.selectorWidth = ScreenLayout.selectorY - 5 * ScreenLayout.spacing - (0 + ScreenLayout.spacing);
                                // Visible row count is the free height divided by the row height,
                                // raised from 1 to 2 and capped at the number of entries.
                                ScreenLayout.listLeft = rowSpace / ScreenLayout.rowHeight;
                                if (ScreenLayout.listLeft == 1)
                                    ScreenLayout.listLeft = 2;
                                if (ScreenLayout.listLeft > selectableCount)
                                    ScreenLayout.listLeft = selectableCount;
                                ScreenLayout.itemWidth = 36;
                                ScreenLayout.pageCount = ScreenLayout.spacing;
                                ScreenLayout.itemOffset = ScreenLayout.selectorWidth - ScreenLayout.itemWidth - ScreenLayout.pageCount - 2 * ScreenLayout.spacing;
                                GameScreen.scrollStep = Display.fontHeight(2);
                                GameScreen.portraitImage = new ScrollPanel(ScreenLayout.selectorY - 15, GameScreen.scrollStep, 5);
                                GameScreen.portraitImage.setScrollDelay(20);
                                GameScreen.panelY = Display.fontHeight(1);
                                GameScreen.hudSprite = new ScrollPanel(ScreenLayout.itemOffset - 3, GameScreen.panelY, 5);
                                GameScreen.hudSprite.setScrollDelay(0);
                                String header = Loader.getText(142);
                                ScreenLayout.leftColumns = new int[7];
                                ScreenLayout.rightColumns = new int[7];
                                ScreenLayout.leftColumns[0] = 20;
                                ScreenLayout.leftColumns[2] = Display.fontHeight(2);
                                ScreenLayout.leftColumns[3] = 2;
                                ScreenLayout.leftColumns[4] = 2;
                                ScreenLayout.leftColumns[5] = Display.color(27);
                                ScreenLayout.leftColumns[6] = Display.color(28);
                                ScreenLayout.rightColumns[0] = 6;
                                ScreenLayout.rightColumns[2] = Display.fontHeight(1);
                                ScreenLayout.rightColumns[3] = 1;
                                ScreenLayout.rightColumns[4] = 0;
                                ScreenLayout.rightColumns[5] = Display.color(27);
                                ScreenLayout.rightColumns[6] = 0;
                                GameScreen.portraitImage.refresh();
                                GameScreen.portraitImage.orientation = 8;
                                GameScreen.portraitImage.setScrollDelay(10);
                                GameScreen.portraitImage.height = Display.fontHeight(1);
                                GameScreen.portraitImage.addText(header, ScreenLayout.leftColumns);
                                GameScreen.hudSprite.refresh();
                                GameScreen.hudSprite.orientation = 8;
                                GameScreen.hudSprite.setScrollDelay(10);
                                GameScreen.hudSprite.height = Display.fontHeight(1) + 2;
                                // Keeps the chosen entry while filling the window: with 10
                                // entries, 4 visible and selectedIndex 8, scrollShift becomes 2
                                // and selectedIndex 6, still entry 8.
                                if (selectedIndex + ScreenLayout.listLeft > selectableCount)
                                {
                                    scrollShift = selectedIndex - (selectableCount - ScreenLayout.listLeft);
                                    selectedIndex = selectableCount - ScreenLayout.listLeft;
                                }
                                GameScreen.inventoryOpen = false;
                                break;
                            }
                            ScreenLayout.slideDirection = 1;
                        }
                        break;
                    }
                    // Category 8 takes no action here even when apply is set.
                    if (category != 8 && apply)
                    {
                        ItemTable.applyItem(0, GameScreen.itemSlot, 9999);
                        GameScreen.inventoryOpen = false;
                    }
                    break;
                }
                ScreenLayout.slideDirection = 1;
                break;

            case 2:
                if (!locked)
                {
                    if (apply)
                    {
                        Board.pickUpSelected(GameScreen.itemType);
                        GameScreen.inventoryOpen = false;
                    }
                    break;
                }
                ScreenLayout.slideDirection = 1;
                break;

            case 3:
                if (!locked && itemAvailable[target])
                {
                    if (apply)
                    {
                        // Sale price starts at the item's price column.
                        GameScreen.gold = SpriteTable.spriteRows[GameScreen.itemType][7];
                        if (LevelData.findRow(LevelData.levelCells[6][GameScreen.itemSlot]) >= 0)
                        {
                            // the price drops by the missing level times the row's rate
                            int missing = 127 - LevelData.getCondition(GameScreen.itemSlot);
                            int cell = GameScreen.itemSlot;
                            short rate = -1;
                            int row = LevelData.findRow(LevelData.levelCells[6][cell]);
                            if (row >= 0)
                                rate = SpriteTable.spriteValues[row][1];
                            // The floor of zero applies before the level percentage, then integer
                            // division truncates. For example, price 500, condition 107 and rate 5
                            // give 400, and a level rate of 50 gives 200.
                            GameScreen.gold -= missing * rate;
                            if (GameScreen.gold < 0)
                                GameScreen.gold = 0;
                        }
                        GameScreen.gold = GameScreen.gold * SpriteTable.levelStats[GameScreen.levelIndex][6] / 100;
                        GameScreen.inventoryOpen = false;
                        Board.showMessage(5);
                    }
                    break;
                }
                ScreenLayout.slideDirection = 1;
                break;

            case 4:
                ScreenLayout.slideDirection = 1;
                break;

            case 5:
                if (apply)
                {
                    GameScreen.inventoryOpen = false;
                    Board.showMessage(12);
                }
                break;

            // Sends unit 0 to the hovered unit's position from its slot values 1 and 2 and
            // remembers that unit for the map step after the timer.
            case 8:
                if (apply)
                {
                    ItemTable.sendUnitTo(0, ItemTable.slotItems[GameScreen.hoveredUnit][1], ItemTable.slotItems[GameScreen.hoveredUnit][2], false);
                    GameScreen.actionTimer = 15;
                    GameScreen.pendingMap = GameScreen.hoveredUnit;
                    GameScreen.inventoryOpen = false;
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Scans forward from the next option up to index 4 for one whose count in optionCounts[0]
     * exceeds 1 and moves there, returning false and leaving the selection unchanged when none is
     * found. For example, from option 1 with counts 1 at index 2 and 3 at index 3, the selection
     * becomes 3.
     */
    public static boolean nextOption()
    {
        boolean flag = false;
        for (int i = 0; GameScreen.selectedOption + i < 4; i++)
            if (GameScreen.optionCounts[0][GameScreen.selectedOption + i + 1] > 1)
            {
                flag = true;
                GameScreen.selectedOption += i + 1;
                i = 4;
            }

        return flag;
    }

    /**
     * Mirror of nextOption, scanning backward down to index 0; the loop ends early by pushing its
     * counter past the range.
     */
    public static boolean previousOption()
    {
        boolean flag = false;
        for (int i = 0; GameScreen.selectedOption - i > 0; i++)
            if (GameScreen.optionCounts[0][GameScreen.selectedOption - i - 1] > 1)
            {
                flag = true;
                GameScreen.selectedOption -= i + 1;
                i = 5;
            }

        return flag;
    }

    /**
     * Applies the entry at scrollShift + selectedIndex, the same position showTab kept while
     * scrolling the window.
     */
    public static void confirmSelection()
    {
        byte choice = selectableList[scrollShift + selectedIndex];
        boolean allowed = false;
        if (choice < 999)
        {
            int i = ((int[]) null)[8];
            if (i < 0)
                allowed = true;
            else
            if (isUnavailable(i))
                allowed = true;
        }
        if (allowed)
        {
            // A usable entry becomes both the selected and the chosen item, is applied and closes
            // the map; an unusable one shows message 26, and a refused choice shows message 27.
            if (!isUnavailable(selectableList[scrollShift + selectedIndex]))
            {
                GameScreen.selectedItem = GameScreen.chosenItem = selectableList[scrollShift + selectedIndex];
                ItemTable.applyItem(0, GameScreen.itemSlot, 9999);
                GameScreen.mapOpen = false;
                Session.playSound(12);
            } else
            {
                Board.showMessage(26);
            }
        } else
        {
            Board.showMessage(27);
        }
    }
}
