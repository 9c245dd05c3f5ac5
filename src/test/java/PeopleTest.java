/*
 * Runs the game end to end through Emu to check customers, the manager unit, money and day ends.
 * Each test starts a fresh game from the title menu with newGame, then ticks and reads the static
 * tables. A BetTable row's column 0 indexes ItemTable.units; a unit's column 14 is its state and
 * column 25 its target object slot. Money is timeLimit plus timeDelta and the day is slotCursor.
 * The tables are static and shared between tests, so every test starts with newGame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PeopleTest {
    private static final int PLAY = 0, CAMPAIGN = 1;

    @BeforeClass
    public static void boot() throws Exception {
        Emu.start();
        Emu.press('5');
        Emu.press(Emu.FIRE);
    }

    private static void newGame(int menuItem) throws Exception {
        HG.resetGame();
        // After the reset, screen 0 is shown, and menuItem DOWN presses pick free play (0) or
        // campaign (1).
        HG.setScreen(0);
        for (int i = 0; i < menuItem; i++) {
            Emu.press(Emu.DOWN);
        }
        // FIRE is pressed until no screen is on top, at most five times. Then up to nine popups
        // are dismissed, each followed by three ticks, so the board is idle when the test begins.
        for (int i = 0; i < 5 && Emu.screen() >= 0; i++) {
            Emu.press(Emu.FIRE);
        }
        Emu.tick(10);
        for (int i = 0; i < 9 && (GameScreen.battleActive || GameScreen.optionsOpen); i++) {
            Emu.press(Emu.FIRE);
            Emu.tick(3);
        }
        assertFalse(Board.isBusy());
    }

    private static void until(short[] unit, int state, int ticks) throws Exception {
        // Ticks at most the given number of times until the unit reaches the state, then asserts
        // that it did.
        for (int i = 0; i < ticks && unit[14] != state; i++) {
            Emu.tick(1);
        }
        assertEquals(state, unit[14]);
    }

    private static int money() {
        return GameScreen.timeLimit + GameScreen.timeDelta;
    }

    private static int tile(int id) {
        // id 1 is the manager at unit 0; ids of 100 and up refer to customer row id-100. The
        // result is the tile key c + r*128 used to check depth order.
        short[] unit = ItemTable.units[id == 1 ? 0 : BetTable.rows[id - 100][0]];
        return unit[1] + unit[2] * 128;
    }

    @Test
    public void customersComeThroughTheDoorUseObjectsPayComplainLeaveAndDaysEnd() throws Exception {
        newGame(PLAY);
        assertEquals(1, BetTable.count);
        boolean arrived = false, used = false, paid = false, bubble = false, left = false, dayEnded = false;
        int day = GameScreen.slotCursor;
        int[] seen = new int[25];
        seen[0] = BetTable.rows[0][0];
        for (int t = 0; t < 6000 && !(arrived && used && paid && bubble && left && dayEnded); t++) {
            int before = GameScreen.timeLimit;
            Emu.tick(1);
            for (int n = 0; n < 25; n++) {
                short[] row = BetTable.rows[n];
                if (row[0] > 0) {
                    short[] unit = ItemTable.units[row[0]];
                    // A row whose unit differs from the one seen last tick is a new arrival, and
                    // it must stand on tile (5,2).
                    if (seen[n] == 0) {
                        assertEquals(5 + 2 * 128, unit[1] + unit[2] * 128);
                        arrived = true;
                    }
                    // State 11 with target 0 counts as using an object; a column 19 value from 101
                    // to 105 counts as a bubble.
                    used |= unit[14] == 11 && unit[25] == 0;
                    bubble |= row[19] > 100 && row[19] < 106;
                }
                seen[n] = row[0];
            }
            // Any rise of timeLimit within a tick counts as a payment, and betTotal above the live
            // count means someone has left.
            paid |= GameScreen.timeLimit > before;
            left |= BetTable.betTotal > BetTable.count;
            // The day-end popup must carry action 11 and a day counter one ahead; it is dismissed
            // before the next day is read.
            if (GameScreen.battleActive) {
                assertEquals(11, GameScreen.lastAction);
                assertEquals(day + 1, GameScreen.slotCursor);
                Emu.tick(5);
                Emu.press(Emu.FIRE);
                Emu.tick(10);
                day = GameScreen.slotCursor;
                dayEnded = true;
            }
        }
        assertTrue(arrived && used && paid && bubble && left && dayEnded);
    }

    @Test
    public void debtAtTwoDayEndsInARowEndsTheGame() throws Exception {
        newGame(PLAY);
        // Leaves the casino at -1000 whatever the starting money was.
        Board.addMoney(-money() - 1000);
        // The first negative day end shows action 11 and the second shows 15, after which the game
        // is back on screen 0.
        for (int message : new int[] {11, 15}) {
            for (int i = 0; i < 1300 && !GameScreen.battleActive; i++) {
                Emu.tick(1);
            }
            assertTrue(GameScreen.timeLimit < 0);
            assertEquals(message, GameScreen.lastAction);
            Emu.tick(5);
            Emu.press(Emu.FIRE);
            Emu.tick(10);
        }
        assertEquals(0, Emu.screen());
    }

    @Test
    public void useTabSendsTheManagerToTheObjectUntilSentElsewhere() throws Exception {
        newGame(PLAY);
        int table = Emu.build(0, 0, 0, 4);
        Emu.press(Emu.FIRE);
        assertTrue(GameScreen.inventoryOpen);
        assertEquals(0, ItemMenu.tabTypes[ItemMenu.tabIndex]);
        Emu.press(Emu.FIRE);
        assertFalse(GameScreen.inventoryOpen);
        short[] manager = ItemTable.units[0];
        // objects[4] of the table is 1 while the manager uses it and returns to 0 once the manager
        // is sent to another tile.
        until(manager, 11, 100);
        assertEquals(table, manager[25]);
        assertEquals(1, LevelData.objects[4][table]);
        Emu.aim(3, 3);
        Emu.press(Emu.FIRE);
        assertEquals(0, LevelData.objects[4][table]);
        until(manager, 0, 100);
        assertEquals(3 + 3 * 128, manager[1] + manager[2] * 128);
    }

    @Test
    public void conditionDeskDialogSetsTheConditionTheManagerApplies() throws Exception {
        newGame(PLAY);
        int desk = Emu.build(4, 2, 4, 4);
        Emu.press(Emu.FIRE);
        assertTrue(GameScreen.inventoryOpen);
        Emu.press(Emu.FIRE);
        assertTrue(GameScreen.confirmOpen);
        boolean bar = false;
        for (int i = 0; i < GameScreen.hudSprite.items.size(); i++) {
            bar |= GameScreen.hudSprite.items.elementAt(i) instanceof ProgressBar;
        }
        assertTrue(bar);
        // The dialog starts at 5, and six RIGHT presses stop at 10.
        assertEquals(5, ItemMenu.confirmValue);
        for (int i = 0; i < 6; i++) {
            Emu.press(Emu.RIGHT);
        }
        assertEquals(10, ItemMenu.confirmValue);
        for (int i = 0; i < 3; i++) {
            Emu.press(Emu.LEFT);
        }
        // Health stays at 50 until the manager reaches the desk and only then reads 70.
        assertEquals(50, GameScreen.health);
        Emu.press(Emu.FIRE);
        assertFalse(GameScreen.confirmOpen);
        until(ItemTable.units[0], 11, 200);
        assertEquals(desk, ItemTable.units[0][25]);
        assertEquals(70, GameScreen.health);
    }

    @Test
    public void walkingTakesTheShortestPathThroughTheDoorAndGivesUpWithoutOne() throws Exception {
        newGame(CAMPAIGN);
        short[] manager = ItemTable.units[0];
        Emu.aim(1, 5);
        Emu.press(Emu.FIRE);
        until(manager, 0, 100);
        // The walk from (1,5) to (6,5) must take single orthogonal steps, 11 of them in total. Any
        // wall crossed must read 0 or 100 and up, and a positive dangerLevel counts as the door
        // opening.
        ItemTable.sendUnitTo(0, 6, 5, false);
        int x = 1, y = 5, steps = 0;
        boolean doorOpened = false;
        for (int i = 0; i < 300 && manager[14] == 2; i++) {
            Emu.tick(1);
            doorOpened |= Board.dangerLevel > 0;
            if (manager[1] != x || manager[2] != y) {
                assertEquals(1, Math.abs(manager[1] - x) + Math.abs(manager[2] - y));
                // A horizontal step checks the left wall at the larger x; a vertical step checks
                // the right wall at the larger y.
                int wall = manager[1] != x ? Board.leftWallAt(Math.max(x, manager[1]), y) : Board.rightWallAt(x, Math.max(y, manager[2]));
                assertTrue(wall == 0 || wall >= 100);
                x = manager[1];
                y = manager[2];
                steps++;
            }
        }
        assertEquals(6 + 5 * 128, x + y * 128);
        assertEquals(11, steps);
        assertTrue(doorOpened);
        // Tile (7,5) has no path: within two ticks the manager is idle again at (6,5) and
        // manager[8] is positive.
        ItemTable.sendUnitTo(0, 7, 5, false);
        Emu.tick(2);
        assertEquals(0, manager[14]);
        assertEquals(6 + 5 * 128, manager[1] + manager[2] * 128);
        assertTrue(manager[8] > 0);
    }

    @Test
    public void customerTakesTheLowestNeedPaysItsFeeAndLeavesWhenBroke() throws Exception {
        newGame(CAMPAIGN);
        Emu.tick(300);
        assertEquals(0, BetTable.count);
        BetTable.spawn();
        short[] row = BetTable.rows[0];
        short[] unit = ItemTable.units[row[0]];
        // Columns 3, 5, 10 and 12 at 9000 and column 8 at 1000 make column 8 the lowest need,
        // shown as bubble 103. The bar built at (2,1) is the object that serves it.
        row[3] = row[5] = row[10] = row[12] = 9000;
        row[8] = 1000;
        Emu.tick(2);
        assertEquals(103, row[19]);
        int bar = Emu.build(2, 0, 2, 1);
        until(unit, 11, 200);
        assertEquals(bar, unit[25]);
        // With 60 in column 25 the visit raises money by exactly 60. It leaves column 25 at 0,
        // column 26 at 25, column 19 at 1560 and the unit in state 30.
        row[25] = 60;
        int cash = money(), index = row[0], id = unit[0];
        for (int i = 0; i < 300 && unit[25] == bar; i++) {
            Emu.tick(1);
        }
        assertTrue(row[8] > 9900);
        assertEquals(25, row[26]);
        assertEquals(0, row[25]);
        assertEquals(cash + 60, money());
        assertEquals(1560, row[19]);
        assertEquals(30, unit[14]);
        for (int i = 0; i < 200 && BetTable.count > 0; i++) {
            Emu.tick(1);
        }
        assertEquals(0, BetTable.count);
        assertEquals(0, BetTable.rows[0][0]);
        assertEquals(0, ItemTable.units[index][0]);
        // The departed unit's id must be gone from the depth-ordered list too.
        for (int k = 0; k < OrderedList.count; k++) {
            assertTrue(OrderedList.ids[k] != id);
        }
    }

    @Test
    public void funSeekersSitOnTableSeatsWhereTheHouseNotTheFeePays() throws Exception {
        newGame(CAMPAIGN);
        int table = Emu.build(0, 0, 0, 4);
        BetTable.spawn();
        short[] row = BetTable.rows[0];
        short[] unit = ItemTable.units[row[0]];
        // Here column 3 is lowest. The customer reaches state 20 on a seat slot whose objects[6]
        // is 1 and objects[8] is the table, and money stays the same.
        row[5] = row[8] = row[10] = row[12] = 9000;
        row[3] = 1000;
        until(unit, 20, 300);
        int seat = unit[25], cash = money();
        assertEquals(1, LevelData.objects[6][seat]);
        assertEquals(table, LevelData.objects[8][seat]);
        assertEquals(LevelData.objects[1][seat] + LevelData.objects[2][seat] * 128, unit[1] + unit[2] * 128);
        for (int i = 0; i < 300 && unit[25] == seat; i++) {
            Emu.tick(1);
        }
        assertTrue(row[3] > 9900);
        assertEquals(cash, money());
    }

    @Test
    public void spawnsKeepTheRateAndTheDepthOrder() throws Exception {
        newGame(PLAY);
        // rates[0] is the least number of ticks between spawns and rates[4] the most customers at
        // once. OrderedList holds the customers plus the manager, sorted by tile key.
        int[] rates = SpriteTable.spawnRates[0][0];
        int last = -rates[0], most = 0;
        for (int t = 1; t < 1100; t++) {
            int total = BetTable.betTotal;
            Emu.tick(1);
            if (BetTable.betTotal > total) {
                assertTrue(t - last >= rates[0]);
                last = t;
            }
            most = Math.max(most, BetTable.count);
            assertTrue(BetTable.count <= rates[4]);
            assertEquals(BetTable.count + 1, OrderedList.count);
            for (int k = 1; k < OrderedList.count; k++) {
                assertTrue(tile(OrderedList.ids[k - 1]) <= tile(OrderedList.ids[k]));
            }
        }
        assertTrue(most >= 3);
    }
}
