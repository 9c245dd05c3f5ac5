/**
 * Computes pixel positions and sizes for two screens from Display's width, height, scaling and
 * text heights. The results go into shared static fields that the drawing code reads. layoutMenu
 * sizes a bordered item panel, with a grid of item cells and an info area below them.
 * layoutInventory sizes a vertically centred row of action cells with a text area under it. Both
 * methods overwrite many of the same fields and replace GameScreen's two ScrollPanels, so the
 * values in place are those of whichever method ran last.
 */
public final class ScreenLayout {

    // ── General panel dimensions ────────────────────────────────
    private static int areaWidth;
    private static int areaHeight;
    public static int menuX;
    public static int marginSize;
    public static int panelWidth;
    public static int panelHeight;
    public static int borderSize;

    // ── Grid layout ─────────────────────────────────────────────
    public static int gridTop;
    public static int cellWidth;
    public static int cellHeight;
    private static int padTop;
    public static int maxColumns;
    private static int gridRows;
    public static int offsetY;

    public static int visibleRows;
    public static int itemOffsetX;

    // ── Column positions ────────────────────────────────────────
    public static int columnOffset;
    public static int innerTop;
    public static int innerWidth;
    public static int textHeight;
    public static int infoX;
    public static int itemRowY;
    public static int itemCellWidth;
    private static int gapUnit;
    public static int itemCellHeight;
    public static int iconX;
    public static int infoY;
    public static int infoWidth;
    public static int infoHeight;
    public static int footerY;

    // ── Cursor ──────────────────────────────────────────────────
    public static int slideOffset;
    public static int slideMax;
    public static int slideDirection;

    // ── Misc ─────────────────────────────────────────────────────
    public static int sideMargin;
    public static int menuTop;
    public static int confirmHeight;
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
        // The panel sits below a scaled header band. For example, if scaled(310) is 100 on a 240 ×
        // 320 screen, areaHeight is 202, panelWidth 198, panelHeight 193 and gridRows (193 - 6) /
        // 24 = 7.
        offsetY = 3 + Display.scaled(310);
        spacing = 3;
        scrollBarHeight = Display.scaled(2);
        scrollBarInset = scrollBarHeight - 12;
        cellWidth = 24;
        cellHeight = 24;
        padTop = borderSize = 6;
        menuX = borderSize + cellWidth;
        itemHeight = 42;
        areaHeight = Display.height - 18 - Display.scaled(310);
        areaWidth = Display.width - 6;
        panelWidth = areaWidth - borderSize - cellWidth - padTop;
        marginSize = 3;
        gridRows = (panelHeight = areaHeight - marginSize - 6) - 6;
        gridRows /= cellHeight;

        // If the info text needs more height than the panel has, the grid takes all
        // ItemMenu.slotCount rows and the panel grows to fit the text. If it then overflows the
        // screen, the header moves up by 12. The loop then recomputes the margin and shrinks
        // panelHeight one pixel per pass until the margin is positive.
        int requiredHeight = 96 + 5 * Display.textHeight(1) / 2;

        if (requiredHeight > panelHeight) {
            gridRows = ItemMenu.slotCount;
            if ((panelHeight = requiredHeight + 6) > Display.height - offsetY - marginSize - 12) {
                offsetY = Display.scaled(310) - 12;
                marginSize = (Display.height - offsetY - marginSize - 6 - panelHeight) / 2;
                while (marginSize <= 0) {
                    marginSize = (Display.height - offsetY - marginSize - 6 - panelHeight) / 2;
                    --panelHeight;
                }
            }
        }

        columnOffset = menuX;
        innerTop = marginSize + 3;
        innerWidth = panelWidth;
        textHeight = Display.textHeight(1);
        infoX = menuX + spacing;

        // Item cells are at least itemHeight (42) wide. With panelWidth 198, 195 / 42 gives 4
        // columns of 48, and gapUnit is trimmed to 192. panelWidth must be at least 45 so that
        // maxColumns is not zero.
        maxColumns = (gapUnit = panelWidth - spacing) / itemHeight;
        itemCellWidth = gapUnit / maxColumns;
        gapUnit = itemCellWidth * maxColumns;
        itemCellHeight = itemCellWidth - 3;

        // Centres the grid rows vertically inside the panel, offset by the top margin.
        gridTop = (panelHeight - gridRows * cellHeight) / 2 + marginSize;
        itemRowY = innerTop + textHeight + 3;
        iconX = menuX + 1 * spacing;
        infoY = itemRowY + itemCellHeight + 2 * spacing;
        infoWidth = panelWidth - 2 * spacing;
        infoHeight = panelHeight - itemCellHeight - textHeight - 3 * spacing;

        // visibleRows is slotCount capped at gridRows.
        if ((visibleRows = ItemMenu.slotCount) > gridRows) {
            visibleRows = gridRows;
        }
        ItemMenu.focus = 1;

        // Scrollable panels
        GameScreen.scrollStep = Display.textHeight(1);
        GameScreen.portraitImage = new ScrollPanel(innerWidth - 8, GameScreen.scrollStep, 5);
        GameScreen.portraitImage.setScrollDelay(20);

        GameScreen.panelY = infoHeight - 12;
        GameScreen.hudSprite = new ScrollPanel(infoWidth - 12, GameScreen.panelY, 0);
        GameScreen.hudSprite.setScrollDelay(0);
        GameScreen.hudSprite.scrollBarX = infoWidth - 12 + Display.imageWidth(298) / 2 - 2;

        // Needs the category and item scroll and cursor sums to address a valid entry of
        // ItemMenu.items.
        ItemMenu.showItem(
                ItemMenu.items[ItemMenu.categoryScroll + ItemMenu.categoryCursor][ItemMenu.itemScroll + ItemMenu.itemCursor]);
    }

    // =================================================================
    //  layoutInventory()
    //  Scale-aware menu panel sizing.
    // =================================================================

    public static void layoutInventory() {
        offsetY = 0;
        spacing = 3;
        sideMargin = 12;
        menuTop = 0;
        cellWidth = 24;
        cellHeight = 27;

        // Side margins shrink from 12 to 3 when the action row would not fit. For example, 7
        // actions on a 176-pixel-wide screen need 7 × 24 + 24 = 192, which is more than 170.
        if (ItemMenu.actionCount * cellWidth + 2 * sideMargin > Display.width - 6) {
            sideMargin = 3;
        }

        columnOffset = sideMargin - 3;
        textHeight = Display.textHeight(2) + 6;
        innerWidth = Display.width - (columnOffset << 1);
        // menuTop centres one cell row plus one text line vertically, and innerTop is the line
        // just below the cells.
        innerTop = (menuTop = (Display.height - cellHeight - textHeight) / 2) + cellHeight;

        GameScreen.panelY = Display.textHeight(1);
        GameScreen.hudSprite = new ScrollPanel(innerWidth - 12, GameScreen.panelY, 0);
        GameScreen.hudSprite.setScrollDelay(0);
        GameScreen.hudSprite.scrollBarX = innerWidth - 12 + 2;

        footerY = Display.height - Display.scaled(2) - innerTop - textHeight - 5 * spacing;
        slideOffset = 0;
        slideMax = 0;
        slideDirection = 0;

        GameScreen.scrollStep = Display.textHeight(2);
        GameScreen.portraitImage = new ScrollPanel(innerWidth - 3 * spacing, GameScreen.scrollStep, 5);
        GameScreen.portraitImage.setScrollDelay(20);
    }
}
