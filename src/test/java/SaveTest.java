/*
 * Checks saving and loading through the in-game menus against the emulator's in-memory record
 * store. The class setup starts free play, dismisses popups and plays until at least the second
 * day with two or more customers. The tests then share that running game. state() snapshots the
 * object, unit and customer tables plus money, day, clock and head count so a loaded game can be
 * compared with the one saved. band() reads back painted pixels to see whether the save notice is
 * on screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Calendar;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveTest {
    private static Image frame;

    @BeforeClass
    public static void startFreePlayWithTableCustomersAndASecondDay() throws Exception {
        Emu.start();
        frame = Image.createImage(240, 320);
        Emu.press('5');
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        live(10);
        Emu.press(Emu.LEFT_SOFT);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        // Capped at 5000 ticks so a stalled game cannot loop forever.
        for (int t = 0; (GameScreen.slotCursor < 2 || BetTable.count < 2) && t < 5000; t++) {
            live(1);
        }
    }

    private static void live(int ticks) throws Exception {
        for (int i = 0; i < ticks; i++) {
            // Any popup is dismissed with FIRE instead of ticking, so time only advances on free
            // ticks.
            if (GameScreen.battleActive || GameScreen.optionsOpen) {
                Emu.press(Emu.FIRE);
            } else {
                Emu.tick(1);
            }
        }
    }

    /**
     * Moves down up to 12 times, then up, until the focused item has the type (0 matches any),
     * action in slot 4 and parameter in slot 5.
     */
    private static void focus(int type, int action, int param) throws Exception {
        for (int i = 0; i < 24; i++) {
            int[] item = HG.top().focusedItem();
            if (item != null && (type == 0 || item[0] == type) && item[4] == action && item[5] == param) {
                return;
            }
            Emu.press(i < 12 ? Emu.DOWN : Emu.UP);
        }
        throw new AssertionError("no item " + action + "/" + param + " on screen " + Emu.screen());
    }

    private static void choose(int action, int param) throws Exception {
        focus(0, action, param);
        Emu.press(Emu.FIRE);
    }

    private static void quitToTitle() throws Exception {
        live(30);
        // The right soft key opens screen 7, and actions 0x4003 then 4 lead back to the title
        // screen 0.
        Emu.press(Emu.RIGHT_SOFT);
        assertEquals(7, Emu.screen());
        choose(0x4003, 0);
        choose(4, 0);
        assertEquals(0, Emu.screen());
    }

    private static void loadFromList(int type, int slot) throws Exception {
        choose(0x4002, 0);
        assertEquals(2, Emu.screen());
        focus(type, 8, slot);
        // Unlike Emu.press, only one tick runs, between press and release, and none after the
        // release.
        HG.instance.keyPressed(Emu.FIRE);
        Emu.tick(1);
        HG.instance.keyReleased(Emu.FIRE);
    }

    private static String[] state() {
        return new String[] {Arrays.deepToString(LevelData.objects), Arrays.deepToString(ItemTable.units), Arrays.deepToString(BetTable.rows),
                "money " + (GameScreen.timeLimit + GameScreen.timeDelta), "day " + GameScreen.slotCursor, "clock " + GameScreen.stepCounter, "people " + OrderedList.count};
    }

    private static void save() throws Exception {
        live(20);
        Emu.press(Emu.RIGHT_SOFT);
        choose(7, 99);
    }

    private static byte[] record(int id) throws Exception {
        // Returns null when the record is absent, otherwise all its bytes.
        if (!Bounds.hasRecord(id)) {
            return null;
        }
        DataInputStream in = Bounds.openReader(id);
        byte[] data = new byte[in.available()];
        in.readFully(data);
        return data;
    }

    private static boolean band() {
        // Paints a frame and samples 40 pixels of column 30 from row 280 down; it is true if any
        // pixel has colour 22.
        HG.instance.paint(frame.getGraphics());
        int[] column = new int[40];
        frame.getRGB(column, 0, 1, 30, 280, 1, 40);
        boolean shown = false;
        for (int i = 0; i < column.length; i++) {
            shown |= (column[i] & 0xFFFFFF) == Display.getColor(22);
        }
        return shown;
    }

    private static String stamp(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH) + 1) + "-" + two(c.get(Calendar.DAY_OF_MONTH)) + ", "
                + two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : "" + n;
    }

    @Test
    public void savedCasinoComesBackFromTheLoadListAfterANewGame() throws Exception {
        live(20);
        Board.addMoney(-1000);
        Emu.press(Emu.RIGHT_SOFT);
        choose(7, 99);
        String[] saved = state();
        assertEquals(-1, Emu.screen());
        // Bit 0 of savedSlots marks slot 0 as saved.
        assertTrue((GameData.savedSlots & 1) != 0);
        assertTrue(GameScreen.slotCursor > 1);
        quitToTitle();
        choose(16389, 0);
        choose(2, 0);
        live(20);
        assertFalse(Arrays.equals(saved, state()));
        quitToTitle();
        loadFromList(204, 0);
        assertEquals(-1, Emu.screen());
        assertArrayEquals(saved, state());
    }

    @Test
    public void emptySlotHasNoRecordAndLoadsNothing() throws Exception {
        save();
        quitToTitle();
        int slots = GameData.savedSlots, money = GameScreen.timeLimit, day = GameScreen.slotCursor;
        // Record 3+5 is absent before and after trying to load the empty slot 1. Slots, money and
        // day must be unchanged, so the load did nothing.
        assertFalse(Bounds.hasRecord(3 + 5));
        loadFromList(201, 1);
        live(20);
        assertEquals(0, HG.getState());
        assertFalse(Bounds.hasRecord(3 + 5));
        assertEquals(slots, GameData.savedSlots);
        assertEquals(money, GameScreen.timeLimit);
        assertEquals(day, GameScreen.slotCursor);
        quitToTitle();
        choose(16389, 0);
        choose(8, 99);
    }

    @Test
    public void saveRequestIsWrittenOnTheNextTickAndItsNoticeLastsRetryLimitTicks() throws Exception {
        live(20);
        Emu.press(Emu.RIGHT_SOFT);
        focus(0, 7, 99);
        byte[] before = record(3);
        HG.instance.keyPressed(Emu.FIRE);
        Emu.tick(1);
        // Right after the press the save is only requested: saveState is 1, flags are set and
        // record 3 still holds the old bytes. It is written on the following tick, when saveState
        // becomes 4.
        assertEquals(1, GameData.saveState);
        assertTrue(GameData.busy);
        assertEquals(65681, GameData.writeFlags);
        assertArrayEquals(before, record(3));
        HG.instance.keyReleased(Emu.FIRE);
        Emu.tick(1);
        assertEquals(4, GameData.saveState);
        assertFalse(Arrays.equals(before, record(3)));
        assertEquals(0, HG.getState());
        // The notice stays drawn for exactly retryLimit ticks, then busy and saveState clear and
        // the band disappears.
        for (int i = 0; i < GameData.retryLimit; i++) {
            assertTrue(GameData.busy);
            assertTrue(band());
            Emu.tick(1);
        }
        assertFalse(GameData.busy);
        assertEquals(0, GameData.saveState);
        assertFalse(band());
    }

    @Test
    public void loadListShowsEachSavedSlotWithTheDateAndTimeOfItsSaveAfterARestart() throws Exception {
        // Stamps taken before and after the save bracket the minute it happened, so the listed
        // time must match one of them.
        String early = stamp(Calendar.getInstance());
        save();
        String late = stamp(Calendar.getInstance());
        live(GameData.retryLimit);
        // Restarting task 0 reopens screen 11, and the save list must still show slot 0, read back
        // from storage.
        HG.startTask(0);
        Emu.settle();
        assertEquals(11, Emu.screen());
        Emu.press('5');
        Emu.press(Emu.FIRE);
        choose(0x4002, 0);
        focus(204, 8, 0);
        String[] lines = null;
        // The first item with text lines is the slot's date line.
        for (int i = 0; lines == null; i++) {
            lines = HG.top().getLines(i);
        }
        assertTrue(lines[0], lines[0].equals(early) || lines[0].equals(late));
        assertNotEquals(0, GameData.savedSlots & 1);
        Emu.press(Emu.RIGHT_SOFT);
        choose(16389, 0);
        choose(8, 99);
    }
}
