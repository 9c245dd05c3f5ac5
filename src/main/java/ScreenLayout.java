public final class ScreenLayout {

    // ── General panel dimensions ────────────────────────────────
    private static int areaWidth;
    private static int areaHeight;
    public static int headerHeight;
    public static int marginSize;
    public static int panelWidth;
    public static int panelHeight;
    public static int borderSize;

    // ── Grid layout ─────────────────────────────────────────────
    public static int gridTop;
    public static int cellWidth;
    public static int cellHeight;
    private static int padTop;
    public static int slotCount;
    private static int gridRows;
    public static int footerHeight;

    public static int visibleRows;
    public static int itemOffsetX;

    // ── Column positions ────────────────────────────────────────
    public static int columnOffset;
    public static int innerTop;
    public static int innerWidth;
    public static int textHeight;
    public static int infoX;
    public static int statusY;
    public static int gapSize;
    private static int gapUnit;
    public static int gapInner;
    public static int iconX;
    public static int infoY;
    public static int buttonX;
    public static int buttonHeight;
    public static int footerY;

    // ── Cursor ──────────────────────────────────────────────────
    public static int slideOffset;
    public static int cursorY;
    public static int slideDirection;

    // ── Misc ─────────────────────────────────────────────────────
    public static int sideMargin;
    public static int menuTop;
    public static int selectorX;
    public static int selectorY;
    public static int selectorWidth;
    public static int selectorHeight;
    public static int pageIndex;

    public static int pageCount;
    public static int scrollLimit;
    public static int itemWidth;
    public static int itemOffset;
    public static int listTop;
    public static int listBottom;
    public static int listLeft;
    public static int scrollBarHeight;
    public static int scrollBarInset;
    public static int spacing;
    private static int itemHeight;

    static int[] leftColumns;
    static int[] rightColumns;
    static int[] bitmapIds;
    public static int visibleColumns, rowHeight, panelTop;

    // =================================================================
    //  layoutMenu()
    //  Scale-aware panel positioning and scroll panel setup.
    // =================================================================

    public static void layoutMenu() {
        footerHeight = 3 + Display.scaled(310);
        spacing = 3;
        scrollBarHeight = Display.scaled(2);
        scrollBarInset = scrollBarHeight - 12;
        cellWidth = 24;
        cellHeight = 24;
        padTop = borderSize = 6;
        headerHeight = borderSize + cellWidth;
        itemHeight = 42;
        areaHeight = Display.height - 18 - Display.scaled(310);
        areaWidth = Display.width - 6;
        panelWidth = areaWidth - borderSize - cellWidth - padTop;
        marginSize = 3;
        gridRows = (panelHeight = areaHeight - marginSize - 6) - 6;
        gridRows /= cellHeight;

        int requiredHeight = 96 + 5 * Display.textHeight(1) / 2;

        if (requiredHeight > panelHeight) {
            gridRows = ItemMenu.slotCount;
            if ((panelHeight = requiredHeight + 6) > Display.height - footerHeight - marginSize - 12) {
                footerHeight = Display.scaled(310) - 12;
                marginSize = (Display.height - footerHeight - marginSize - 6 - panelHeight) / 2;
                while (marginSize <= 0) {
                    marginSize = (Display.height - footerHeight - marginSize - 6 - panelHeight) / 2;
                    --panelHeight;
                }
            }
        }

        columnOffset = headerHeight;
        innerTop = marginSize + 3;
        innerWidth = panelWidth;
        textHeight = Display.textHeight(1);
        infoX = headerHeight + spacing;

        slotCount = (gapUnit = panelWidth - spacing) / itemHeight;
        gapSize = gapUnit / slotCount;
        gapUnit = gapSize * slotCount;
        gapInner = gapSize - 3;

        gridTop = (panelHeight - gridRows * cellHeight) / 2 + marginSize;
        statusY = innerTop + textHeight + 3;
        iconX = headerHeight + 1 * spacing;
        infoY = statusY + gapInner + 2 * spacing;
        buttonX = panelWidth - 2 * spacing;
        buttonHeight = panelHeight - gapInner - textHeight - 3 * spacing;

        if ((visibleRows = ItemMenu.slotCount) > gridRows) {
            visibleRows = gridRows;
        }
        ItemMenu.focus = 1;

        // Scrollable panels
        GameScreen.scrollStep = Display.textHeight(1);
        GameScreen.portraitImage = new ScrollPanel(innerWidth - 8, GameScreen.scrollStep, 5);
        GameScreen.portraitImage.setMargin(20);

        GameScreen.panelY = buttonHeight - 12;
        GameScreen.hudSprite = new ScrollPanel(buttonX - 12, GameScreen.panelY, 0);
        GameScreen.hudSprite.setMargin(0);
        GameScreen.hudSprite.scrollBarX = buttonX - 12 + Display.imageWidth(298) / 2 - 2;

        ItemMenu.showItem(
                ItemMenu.items[ItemMenu.categoryScroll + ItemMenu.categoryCursor][ItemMenu.itemScroll + ItemMenu.itemCursor]);
    }

    // =================================================================
    //  layoutInventory()
    //  Scale-aware menu panel sizing.
    // =================================================================

    public static void layoutInventory() {
        footerHeight = 0;
        spacing = 3;
        sideMargin = 12;
        menuTop = 0;
        cellWidth = 24;
        cellHeight = 27;

        if (ItemMenu.actionCount * cellWidth + 2 * sideMargin > Display.width - 6) {
            sideMargin = 3;
        }

        columnOffset = sideMargin - 3;
        textHeight = Display.textHeight(2) + 6;
        innerWidth = Display.width - (columnOffset << 1);
        innerTop = (menuTop = (Display.height - cellHeight - textHeight) / 2) + cellHeight;

        GameScreen.panelY = Display.textHeight(1);
        GameScreen.hudSprite = new ScrollPanel(innerWidth - 12, GameScreen.panelY, 0);
        GameScreen.hudSprite.setMargin(0);
        GameScreen.hudSprite.scrollBarX = innerWidth - 12 + 2;

        footerY = Display.height - Display.scaled(2) - innerTop - textHeight - 5 * spacing;
        slideOffset = 0;
        cursorY = 0;
        slideDirection = 0;

        GameScreen.scrollStep = Display.textHeight(2);
        GameScreen.portraitImage = new ScrollPanel(innerWidth - 3 * spacing, GameScreen.scrollStep, 5);
        GameScreen.portraitImage.setMargin(20);
    }
}
