/*
 * Tests of the roulette table played through the emulator, with several seated units as players
 * and the house score added to money. A single setup boots into free play, presses through to
 * build a table, and stores in table the last slot of LevelData.objects[0] holding 1; every test
 * shares that game and slot. seat steers idle units to the table and its linked seats, useTable
 * opens the game, untilPick waits until a result can be picked, and leaveTable closes it and
 * checks the payout. Private Roulette fields and isWinningBet are read by reflection and compared
 * with the independent rule in wins.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TableTest {
    /**
     * These are the red numbers of a standard roulette wheel; wins treats every other number from
     * 1 to 36 as black.
     */
    private static final int[] RED = {1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36};
    private static Image frame;
    /**
     * Stays -1 until the setup finds the table's slot.
     */
    private static int table = -1;

    @BeforeClass
    public static void startFreePlayAndBuildTable() throws Exception {
        Emu.start();
        frame = Image.createImage(240, 320);
        Emu.press('5');
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        Emu.tick(10);
        // FIRE is pressed until neither a battle nor the options overlay is active; the following
        // LEFT_SOFT and three FIRE presses build the table before the slot scan.
        while (GameScreen.battleActive || GameScreen.optionsOpen) {
            Emu.press(Emu.FIRE);
        }
        Emu.press(Emu.LEFT_SOFT);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        for (int slot = 0; slot < 100; slot++) {
            if (LevelData.objects[0][slot] == 1) {
                table = slot;
            }
        }
    }

    /**
     * Each tick also paints onto an off-screen 240x320 image, so anything advanced during painting
     * advances too.
     */
    private static void play(int ticks) throws Exception {
        for (int i = 0; i < ticks; i++) {
            Emu.tick(1);
            HG.instance.paint(frame.getGraphics());
        }
    }

    /**
     * FIRE dismisses any active battle except one with lastAction 13, which leaveTable opens
     * itself; a loop step spent on a press does not tick.
     */
    private static void live(int ticks) throws Exception {
        for (int i = 0; i < ticks; i++) {
            if (GameScreen.battleActive && GameScreen.lastAction != 13) {
                Emu.press(Emu.FIRE);
            } else {
                Emu.tick(1);
            }
        }
    }

    /**
     * Counts units 1 to 34 whose entry 0 is at least 100 and entry 14 is 20, and whose entry 25 is
     * either the table slot or a slot linked to it through LevelData.objects[8].
     */
    private static int atTable() {
        int count = 0;
        for (int u = 1; u < 35; u++) {
            short[] unit = ItemTable.units[u];
            if (unit[0] >= 100 && unit[14] == 20 && (unit[25] == table || LevelData.objects[8][unit[25]] == table)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the first unit after the given one with entry 0 at least 100, entry 14 equal to 0
     * and a negative entry 7; 35 means none, which also ends idleCount's loop.
     */
    private static int idleCustomer(int after) {
        for (int u = after + 1; u < 35; u++) {
            if (ItemTable.units[u][0] >= 100 && ItemTable.units[u][14] == 0 && ItemTable.units[u][7] < 0) {
                return u;
            }
        }
        return 35;
    }

    private static int idleCount() {
        int count = 0;
        for (int u = idleCustomer(0); u < 35; u = idleCustomer(u)) {
            count++;
        }
        return count;
    }

    /**
     * targets holds two table entries, used only when onTable asks for them, followed by the slots
     * linked to the table; k starts at 2, so room is left for two linked slots. Example: seat(0)
     * gives {-1, -1, s1, s2} and expects 2 units at the table, seat(2) gives {table, table, s1,
     * s2} and expects 4.
     */
    private static void seat(int onTable) throws Exception {
        int[] targets = {onTable > 1 ? table : -1, onTable > 0 ? table : -1, -1, -1};
        for (int slot = 0, k = 2; slot < 100; slot++) {
            if (LevelData.objects[8][slot] == table) {
                targets[k++] = slot;
            }
        }
        // Up to 5000 steps wait until nothing is at the table, both linked slots have objects[4]
        // equal to 0, and at least 2 + onTable idle units exist, so every target can get its own
        // unit.
        for (int t = 0; t < 5000 && (atTable() + LevelData.objects[4][targets[2]] + LevelData.objects[4][targets[3]] > 0 || idleCount() < 2 + onTable); t++) {
            live(1);
        }
        // u is carried between iterations, so each target gets the next idle unit after the
        // previous one rather than the same one again.
        for (int k = 0, u = 0; k < 4; k++) {
            if (targets[k] >= 0) {
                ItemTable.applyItem(u = idleCustomer(u), targets[k], 200);
            }
        }
        for (int t = 0; atTable() < 2 + onTable && t < 300; t++) {
            live(1);
        }
        assertEquals(2 + onTable, atTable());
    }

    /**
     * The first FIRE must open the object panel; the second activates its focused entry.
     */
    private static void useTable() throws Exception {
        Emu.press(Emu.FIRE);
        assertTrue(GameScreen.inventoryOpen);
        Emu.press(Emu.FIRE);
    }

    /**
     * RIGHT_SOFT must raise the dialog with lastAction 13. Ticks run until battleState returns to
     * 0, at most 20, so FIRE answers it. Closing must add exactly GameState.score to money.
     */
    private static void leaveTable() throws Exception {
        Emu.press(Emu.RIGHT_SOFT);
        assertEquals(13, GameScreen.lastAction);
        for (int t = 0; GameScreen.battleState != 0 && t < 20; t++) {
            play(1);
        }
        int before = money();
        Emu.press(Emu.FIRE);
        assertFalse(GameScreen.dialogOpen);
        assertEquals(before + GameState.score, money());
    }

    /**
     * Waits at most 200 painted ticks for resultReady; the assert fails the test on timeout.
     */
    private static void untilPick() throws Exception {
        for (int t = 0; !GameState.resultReady && t < 200; t++) {
            play(1);
        }
        assertTrue(GameState.resultReady);
    }

    private static int money() {
        return GameScreen.timeLimit + GameScreen.timeDelta;
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(String name) throws Exception {
        Field field = Roulette.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(null);
    }

    /**
     * The pocket is an index into displayedNumbers, and the number shown there must be the
     * selected one.
     */
    private static void assertBallIn(int pocket) throws Exception {
        int[] numbers = get("displayedNumbers");
        int selected = get("selectedNumber");
        assertEquals(numbers[pocket], selected);
    }

    /**
     * Zones 0 to 5 are low (up to 18), high, even, odd, red and black, and 0 loses in every zone.
     * Example: 19 is high, odd and red, so zones 1, 3 and 4 win.
     */
    private static boolean wins(int zone, int number) {
        boolean red = false;
        for (int i = 0; i < RED.length; i++) {
            red |= RED[i] == number;
        }
        boolean[] zones = {number <= 18, number > 18, number % 2 == 0, number % 2 == 1, red, !red};
        return number != 0 && zones[zone];
    }

    @Test
    public void managerRunsRouletteFromUseUntilItClosesAfterTenRounds() throws Exception {
        // The table's item entry 17 must be 10, the number of rounds that ends the game further
        // down.
        assertEquals(10, SpriteTable.items[LevelData.objects[0][table]][17]);
        seat(0);
        useTable();
        assertTrue(GameScreen.dialogOpen);
        assertEquals(1, GameState.state);
        assertEquals(2, GameState.playerCount);
        // With two units seated, both must have chips in their first bet slot. At the pick LEFT
        // gives phase 5 with the ball in pocket 0, FIRE gives phase 6, and RIGHT gives phase 5
        // with pocket 2.
        untilPick();
        int[][] chips = get("chipAmounts");
        assertTrue(chips[0][0] > 0 && chips[1][0] > 0);
        Emu.press(Emu.LEFT);
        assertEquals(5, GameState.phase);
        assertBallIn(0);
        untilPick();
        Emu.press(Emu.FIRE);
        assertEquals(6, GameState.phase);
        untilPick();
        Emu.press(Emu.RIGHT);
        assertEquals(5, GameState.phase);
        assertBallIn(2);
        for (int t = 0; GameState.roundCount < 3 && t < 100; t++) {
            play(1);
        }
        assertEquals(3, GameState.roundCount);
        // Leaving after three rounds and reseating must restart roundCount at 0; the loop then
        // answers every pick with FIRE until the dialog closes, which must happen after 10 rounds.
        leaveTable();
        seat(0);
        useTable();
        assertTrue(GameScreen.dialogOpen);
        assertEquals(0, GameState.roundCount);
        for (int t = 0; GameScreen.dialogOpen && t < 2000; t++) {
            if (GameState.resultReady) {
                Emu.press(Emu.FIRE);
            }
            play(1);
        }
        assertFalse(GameScreen.dialogOpen);
        assertEquals(10, GameState.roundCount);
    }

    @Test
    public void winningZonesFollowTheWheelAndZeroLosesEveryBet() throws Exception {
        // Checks every number from 0 to 36 against all six zones, so any disagreement with wins
        // names the zone and number.
        Method isWinningBet = Roulette.class.getDeclaredMethod("isWinningBet", int.class, int.class);
        isWinningBet.setAccessible(true);
        for (int number = 0; number <= 36; number++) {
            for (int zone = 0; zone < 6; zone++) {
                assertEquals(zone + " on " + number, wins(zone, number), isWinningBet.invoke(null, zone, number));
            }
        }
    }

    @Test
    public void roundRunsBetsSpinPickPayoutAndPaysLostChipsToTheHouse() throws Exception {
        seat(0);
        useTable();
        StringBuffer phases = new StringBuffer();
        // Each change of phase*10 + currentPlayer is logged; for example 21 is phase 2 for player
        // 1. Picks are answered with LEFT so the loop reaches the end of round one within 200
        // steps.
        for (int t = 0, last = -1; GameState.roundCount == 0 && t < 200; t++) {
            int now = GameState.phase * 10 + GameState.currentPlayer;
            if (now != last) {
                phases.append(now).append(' ');
                last = now;
            }
            if (GameState.resultReady) {
                Emu.press(Emu.LEFT);
            } else {
                play(1);
            }
        }
        assertEquals("10 20 21 30 40 50 60 61 70 ", phases.toString());
        untilPick();
        int[][] chips = get("chipAmounts");
        int[][] zones = get("betTypes");
        int number = get("selectedNumber");
        // The expected score starts from the current one, gains every losing chip and pays every
        // winning chip, skipping empty slots. Example: a 50 chip on zone 4 with number 19 lowers
        // it by 50.
        int house = GameState.score;
        for (int p = 0; p < GameState.playerCount; p++) {
            for (int c = 0; c < 3; c++) {
                house += chips[p][c] == 0 ? 0 : wins(zones[p][c], number) ? -chips[p][c] : chips[p][c];
            }
        }
        Emu.press(Emu.FIRE);
        while (GameState.phase == 6) {
            play(1);
        }
        assertEquals(house, GameState.score);
        leaveTable();
    }

    @Test
    public void pickWaitsForKeysRunsOutInTheLeaveBoxAtOneAndThenKeepsTheMiddleNumber() throws Exception {
        seat(0);
        useTable();
        // LEFT during phase 2 must leave the phase unchanged. At the pick the countdown has run
        // one step, so it equals resultDelay - 1.
        for (int t = 0; GameState.phase != 2 && t < 20; t++) {
            play(1);
        }
        Emu.press(Emu.LEFT);
        assertEquals(2, GameState.phase);
        untilPick();
        assertEquals(GameState.resultDelay - 1, GameState.resultCountdown);
        // While the leave dialog is open the countdown must stop at 1 with the result still ready.
        // After the dialog closes, one more tick takes the result with no key, giving phase 6 and
        // pocket 1.
        Emu.press(Emu.RIGHT_SOFT);
        assertTrue(GameScreen.battleActive);
        play(GameState.resultDelay + 20);
        assertEquals(1, GameState.resultCountdown);
        assertTrue(GameState.resultReady);
        Emu.press(Emu.RIGHT_SOFT);
        for (int t = 0; GameScreen.battleActive && t < 50; t++) {
            play(1);
        }
        assertTrue(GameState.resultReady);
        play(1);
        assertFalse(GameState.resultReady);
        assertEquals(6, GameState.phase);
        assertBallIn(1);
        leaveTable();
    }

    @Test
    public void tableNeedsASeatedCustomerAndSeatsAtMostThree() throws Exception {
        // With nobody seated, using the table must open no dialog; with two extra units, four
        // count as at the table but playerCount is 3.
        for (int t = 0; atTable() > 0 && t < 3000; t++) {
            live(1);
        }
        assertEquals(0, atTable());
        useTable();
        play(2);
        assertFalse(GameScreen.dialogOpen);
        seat(2);
        assertEquals(4, atTable());
        useTable();
        assertTrue(GameScreen.dialogOpen);
        assertEquals(3, GameState.playerCount);
        play(40);
        leaveTable();
    }
}
