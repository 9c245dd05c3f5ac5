/*
 * Tests of the map game driven through the emulator and direct calls: camera movement, the build
 * menu and its prices, the object panel, buying areas and their walls, placement rules, day ends,
 * debt and the tile-to-screen mapping. boot runs once, and each test starts from HG.resetGame
 * through play or newGame. Money is read as timeLimit plus timeDelta; setMoney adds the difference
 * and ticks until it is moved into timeLimit, and answer waits for a dialog to be ready before
 * pressing its key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class WorldTest {
    @BeforeClass
    public static void boot() throws Exception {
        Emu.start();
        Emu.press('5');
        Emu.press(Emu.FIRE);
    }

    /**
     * Painting onto a fresh 240x320 image runs the drawing code, which some steps need before the
     * next key.
     */
    private static void paint() {
        HG.instance.paint(Image.createImage(240, 320).getGraphics());
    }

    private static void play() throws Exception {
        HG.resetGame();
        HG.setScreen(0);
        Emu.press(Emu.FIRE);
        Emu.tick(10);
    }

    /**
     * After play's FIRE, a second FIRE starts the game and up to five more close the options
     * overlay.
     */
    private static void newGame() throws Exception {
        play();
        Emu.press(Emu.FIRE);
        Emu.tick(10);
        for (int i = 0; i < 5 && GameScreen.optionsOpen; i++) {
            Emu.press(Emu.FIRE);
        }
        Emu.tick(5);
    }

    /**
     * Ticks until a battle dialog appears, at most 1300 times; the tests treat that dialog as the
     * day's end.
     */
    private static void endDay() throws Exception {
        for (int i = 0; i < 1300 && !GameScreen.battleActive; i++) {
            Emu.tick(1);
        }
    }

    private static int typeAt(int c, int r) {
        return Board.objectTypes[Board.objectAt(c, r, false)];
    }

    /**
     * Counts the slots 0 to 99 whose LevelData.objects[0] entry is positive.
     */
    private static int objects() {
        int n = 0;
        for (int slot = 0; slot < 100; slot++) {
            n += LevelData.objects[0][slot] > 0 ? 1 : 0;
        }
        return n;
    }

    private static int money() {
        return GameScreen.timeLimit + GameScreen.timeDelta;
    }

    /**
     * Example: with 1000 held, setMoney(900) calls addMoney(-100); after 30 ticks timeLimit must
     * read 900, so the change has moved out of timeDelta.
     */
    private static void setMoney(int amount) throws Exception {
        Board.addMoney(amount - money());
        Emu.tick(30);
        assertEquals(amount, GameScreen.timeLimit);
    }

    /**
     * Ten ticks come first so the dialog is in battleState 0 when the key arrives; the next ten
     * let the answer take effect.
     */
    private static void answer(int key) throws Exception {
        Emu.tick(10);
        assertEquals(0, GameScreen.battleState);
        Emu.press(key);
        Emu.tick(10);
    }

    @Test
    public void playCreatesTheManagerThenShowsTheMapWithAMovableCamera() throws Exception {
        // A new game opens on level 0 with the lastAction 17 dialog. After it, UP and DOWN must
        // each change entry 22 of unit 0, and FIRE closes the options overlay only on the second
        // press.
        play();
        assertEquals(0, GameScreen.levelIndex);
        assertEquals(17, GameScreen.lastAction);
        answer(Emu.FIRE);
        assertTrue(GameScreen.optionsOpen);
        int look = ItemTable.units[0][22];
        Emu.press(Emu.UP);
        assertTrue(look != ItemTable.units[0][22]);
        Emu.press(Emu.RIGHT);
        look = ItemTable.units[0][22];
        Emu.press(Emu.DOWN);
        assertTrue(look != ItemTable.units[0][22]);
        Emu.press(Emu.LEFT);
        Emu.press(Emu.FIRE);
        assertTrue(GameScreen.optionsOpen);
        Emu.press(Emu.FIRE);
        assertFalse(GameScreen.optionsOpen);
        Emu.tick(5);
        paint();
        int x = GameScreen.scrollX, y = GameScreen.scrollY;
        // RIGHT scrolls right, two '1' presses scroll up and left, and '#' centres the view on
        // unit 0's tile.
        Emu.press(Emu.RIGHT);
        Emu.tick(5);
        assertTrue(GameScreen.scrollX > x);
        Emu.press('1');
        Emu.press('1');
        Emu.tick(5);
        assertTrue(GameScreen.scrollX < x && GameScreen.scrollY < y);
        Emu.press('#');
        Emu.tick(20);
        // tileToScreen packs a point as (x + 4096) + (y + 4096) * 8192. Example: x = 100, y = 50
        // packs to 4196 + 4146 * 8192, and % 8192 - 4096 gives back 100.
        int packed = Board.tileToScreen(ItemTable.units[0][1], ItemTable.units[0][2]);
        assertEquals(packed % 8192 - 4096, GameScreen.scrollX);
        assertEquals(packed / 8192 - 4096, GameScreen.scrollY);
    }

    @Test
    public void buildMenuRefusesWhatCostsTooMuchThenPlacesRotatesAndCancels() throws Exception {
        newGame();
        // With 900 held, the first item costs 1000: two FIRE presses leave the menu open, start no
        // editor and take no money.
        setMoney(900);
        Emu.press(Emu.LEFT_SOFT);
        assertEquals(1000, ItemMenu.itemPrice);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        assertTrue(GameScreen.menuOpen);
        assertFalse(GameScreen.editorMode);
        assertEquals(900, money());
        Emu.press(Emu.RIGHT_SOFT);
        for (int i = 0; i < 4; i++) {
            Emu.press(Emu.DOWN);
        }
        for (int i = 0; i < 3; i++) {
            Emu.press(Emu.RIGHT);
        }
        // The 250 item starts as a footprint one wide and two high, and LEFT_SOFT turns it to two
        // by one. Placing it costs 250, so money goes from 900 to 650, and tiles (1, 2) and (2, 2)
        // get type 8.
        assertEquals(250, ItemMenu.itemPrice);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        assertTrue(GameScreen.editorMode);
        assertEquals(2, GameScreen.placeHeight);
        Emu.press(Emu.LEFT_SOFT);
        assertEquals(2, GameScreen.placeWidth);
        assertEquals(1, GameScreen.placeHeight);
        paint();
        Emu.press(Emu.FIRE);
        assertFalse(GameScreen.editorMode);
        assertEquals(650, money());
        assertEquals(8, typeAt(1, 2));
        assertEquals(8, typeAt(2, 2));
        Emu.press(Emu.LEFT_SOFT);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        assertTrue(GameScreen.editorMode);
        Emu.press(Emu.RIGHT_SOFT);
        assertFalse(GameScreen.editorMode);
        assertEquals(650, money());
        assertEquals(2, objects());
        // From 1399, Emu.build spends 1000 and the 400 item leaves 399; the negative timeDelta
        // shows the payment is still being moved into timeLimit.
        setMoney(1399);
        Emu.build(0, 0, 0, 3);
        Emu.press(Emu.LEFT_SOFT);
        Emu.press(Emu.DOWN);
        assertEquals(400, ItemMenu.itemPrice);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        assertTrue(GameScreen.timeDelta < 0);
        assertFalse(GameScreen.editorMode);
        assertEquals(399, money());
    }

    @Test
    public void fireOnAnObjectOpensItsPanelForInfoMoveAndSell() throws Exception {
        newGame();
        // The object at (3, 0) opens a panel with three actions. Moving it to (4, 1) keeps type 2
        // and costs nothing. Selling it pays 50 after the confirmation and empties the board, so a
        // new game starts with one object.
        Emu.aim(3, 0);
        Emu.press(Emu.FIRE);
        assertTrue(GameScreen.inventoryOpen);
        assertEquals(3, ItemMenu.actionCount);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.RIGHT);
        assertEquals(4, ItemMenu.tabTypes[ItemMenu.tabIndex]);
        Emu.tick(5);
        assertTrue(ScreenLayout.slideOffset > 0);
        Emu.press(Emu.RIGHT);
        assertEquals(2, ItemMenu.tabTypes[ItemMenu.tabIndex]);
        int before = money();
        Emu.press(Emu.FIRE);
        assertTrue(GameScreen.placeMode);
        assertEquals(0, typeAt(3, 0));
        Emu.aim(4, 1);
        Emu.press(Emu.FIRE);
        assertFalse(GameScreen.placeMode);
        assertEquals(2, typeAt(4, 1));
        assertEquals(before, money());
        Emu.press(Emu.FIRE);
        Emu.press(Emu.RIGHT);
        assertEquals(3, ItemMenu.tabTypes[ItemMenu.tabIndex]);
        Emu.press(Emu.FIRE);
        assertEquals(5, GameScreen.lastAction);
        answer(Emu.FIRE);
        assertEquals(before + 50, money());
        assertEquals(0, typeAt(4, 1));
        assertEquals(0, objects());
    }

    @Test
    public void buyingAClosedAreaOpensItAndTakesDownItsWalls() throws Exception {
        newGame();
        // The closed area at (5, 1) costs 500. After buying, boardFlags[1] and [2] must be 3 and
        // 1, and the wall values at (5, 1), (5, 2) and (7, 1) must match, with (6, 1) reachable.
        Emu.aim(5, 1);
        int before = money();
        Emu.press(Emu.FIRE);
        assertEquals(500, GameScreen.bonusCost);
        answer(Emu.FIRE);
        assertEquals(before - 500, money());
        assertEquals(3, Board.boardFlags[1]);
        assertEquals(1, Board.boardFlags[2]);
        assertEquals(0, Board.leftWallAt(5, 1));
        assertEquals(107, Board.leftWallAt(5, 2));
        assertEquals(16, Board.leftWallAt(7, 1));
        assertTrue(Board.isReachable(6, 1));
    }

    @Test
    public void aCasinoBuiltFromTheStartMoneyEarnsLevelZerosGoalThenLevelOneStarts() throws Exception {
        newGame();
        Emu.aim(5, 1);
        Emu.press(Emu.FIRE);
        answer(Emu.FIRE);
        // Each row holds the four arguments of one Emu.build call. Every day end must raise money;
        // a lastAction 11 dialog is answered. The loop stops at lastAction 3 within twelve days,
        // and after the lastAction 31 dialog level 1 starts nine wide with timeLimit 6000.
        int[][] plan = {{0, 0, 0, 3}, {1, 0, 4, 0}, {2, 0, 4, 5}, {3, 0, 0, 0}, {1, 0, 5, 0}, {2, 0, 6, 5}, {3, 0, 0, 5}, {4, 3, 6, 2}};
        for (int i = 0; i < plan.length; i++) {
            Emu.build(plan[i][0], plan[i][1], plan[i][2], plan[i][3]);
        }
        int before = money();
        for (int day = 0; day < 12 && GameScreen.lastAction != 3; day++) {
            endDay();
            assertTrue(money() > before);
            before = money();
            if (GameScreen.lastAction == 11) {
                answer(Emu.FIRE);
            }
        }
        assertEquals(3, GameScreen.lastAction);
        answer(Emu.FIRE);
        assertEquals(31, GameScreen.lastAction);
        answer(Emu.FIRE);
        Emu.tick(5);
        assertEquals(1, GameScreen.levelIndex);
        assertEquals(9, Board.width);
        assertEquals(6000, GameScreen.timeLimit);
        assertFalse(GameScreen.battleActive);
    }

    @Test
    public void twoDaysInDebtEndTheGameAndReturnToTheTitle() throws Exception {
        newGame();
        // At -1000 the first day end shows the lastAction 11 dialog and the second the lastAction
        // 15 dialog, whose answer returns to screen 0.
        setMoney(-1000);
        for (int day = 0; day < 2; day++) {
            endDay();
            assertEquals(day == 0 ? 11 : 15, GameScreen.lastAction);
            answer(Emu.FIRE);
        }
        assertEquals(0, Emu.screen());
    }

    @Test
    public void placementNeedsFreeOwnedFloorUnderTheRotatedFootprintAndSeatsGoWithTheirTable() throws Exception {
        newGame();
        // canPlace depends on selectionIndex: with 1 the origin (4, 0) is refused and (0, 5)
        // accepted, with 0 the reverse.
        GameScreen.selectionIndex = 1;
        assertFalse(Board.canPlace(4, 0, 8, false, true));
        assertTrue(Board.canPlace(0, 5, 8, false, true));
        GameScreen.selectionIndex = 0;
        assertTrue(Board.canPlace(4, 0, 8, false, true));
        assertFalse(Board.canPlace(0, 5, 8, false, true));
        Emu.press(Emu.LEFT_SOFT);
        Emu.press(Emu.LEFT_SOFT);
        Emu.aim(2, 0);
        Emu.press(Emu.FIRE);
        assertTrue(GameScreen.editorMode);
        // Placing at (0, 3) raises the count from one object to four, with type 9 at (2, 4).
        // Selling through that tile must bring the count back to 1, so the linked slots are
        // removed with it.
        Emu.aim(0, 3);
        Emu.press(Emu.FIRE);
        assertEquals(4, objects());
        assertEquals(9, typeAt(2, 4));
        Emu.aim(2, 4);
        Emu.press(Emu.FIRE);
        assertEquals(1, GameScreen.itemType);
        Emu.press(Emu.LEFT);
        Emu.press(Emu.LEFT);
        Emu.press(Emu.FIRE);
        answer(Emu.FIRE);
        assertEquals(1, objects());
        assertEquals(0, typeAt(2, 4));
    }

    @Test
    public void onlyRevealedAreasAreForSaleAndWallsFallOnlyBetweenOwnedAreas() throws Exception {
        newGame();
        // The unrevealed area at (7, 1) gives the lastAction 22 dialog instead of a sale. With 400
        // held the 500 area at (5, 1) is not bought: money stays at least 400 and boardFlags[1]
        // stays 1.
        Emu.aim(7, 1);
        Emu.press(Emu.FIRE);
        assertEquals(22, GameScreen.lastAction);
        answer(Emu.FIRE);
        setMoney(400);
        Emu.aim(5, 1);
        Emu.press(Emu.FIRE);
        answer(Emu.FIRE);
        Emu.press(Emu.FIRE);
        answer(Emu.RIGHT_SOFT);
        assertTrue(money() >= 400);
        assertEquals(1, Board.boardFlags[1]);
        GameScreen.handleCommand(2, 1);
        Emu.tick(5);
        // Opening area 2 must leave the left wall at (7, 1), and opening area 3 must clear the
        // right wall at (7, 3) but keep the left wall at (7, 4).
        Board.openArea(2);
        assertEquals(16, Board.leftWallAt(7, 1));
        Board.openArea(3);
        assertEquals(0, Board.rightWallAt(7, 3));
        assertEquals(16, Board.leftWallAt(7, 4));
    }

    @Test
    public void screenPointsAndTilesMapBothWaysAndTheCounterCarriesMoney() throws Exception {
        newGame();
        // Covers every tile plus a one-tile border. Tiles on the board must map back to c + r *
        // 128, for example (2, 3) to 386, and border tiles to -1.
        for (int c = -1; c <= Board.width; c++) {
            for (int r = -1; r <= Board.height; r++) {
                int packed = Board.tileToScreen(c, r);
                GameScreen.scrollX = packed % 8192 - 4096;
                GameScreen.scrollY = packed / 8192 - 4096;
                boolean on = c >= 0 && r >= 0 && c < Board.width && r < Board.height;
                assertEquals(on ? c + r * 128 : -1, Board.screenToTile(GameScreen.targetCameraX, GameScreen.targetCameraY));
            }
        }
        int start = GameScreen.timeLimit;
        // Command 9 leaves timeLimit unchanged at first; after 30 ticks it has grown by 5000 and
        // timeDelta is back to 0.
        GameScreen.handleCommand(9, 0);
        assertEquals(start, GameScreen.timeLimit);
        Emu.tick(30);
        assertEquals(start + 5000, GameScreen.timeLimit);
        assertEquals(0, GameScreen.timeDelta);
    }
}
