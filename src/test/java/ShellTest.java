import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShellTest {
    /**
     * Starts the emulator only when no game exists yet, so tests sharing one instance keep its
     * state, and then calls setMode(0) on the canvas before any menu work.
     */
    private static void mainMenu() throws Exception {
        if (Emu.game == null) {
            Emu.start();
        }
        HG.getCanvas().setMode(0);
    }

    /**
     * Tries up to eight DOWN presses and then up to eight UP presses until the focused item's
     * action code equals action, so items above the start are reached too. If no item matches
     * within those sixteen presses, FIRE still activates whatever is focused.
     */
    private static void open(int action) throws Exception {
        for (int i = 0; i < 8 && focusedAction() != action; i++) {
            Emu.press(Emu.DOWN);
        }
        for (int i = 0; i < 8 && focusedAction() != action; i++) {
            Emu.press(Emu.UP);
        }
        Emu.press(Emu.FIRE);
    }

    /**
     * Action 2 starts play from the main menu. FIRE is then pressed every three ticks, at most 40
     * times, until neither a battle nor the options overlay is active; the two asserts fail the
     * test if forty rounds were not enough.
     */
    private static void play() throws Exception {
        mainMenu();
        open(2);
        for (int i = 0; i < 40 && (GameScreen.battleActive || GameScreen.optionsOpen); i++) {
            Emu.press(Emu.FIRE);
            Emu.tick(3);
        }
        assertEquals(0, HG.getState());
        assertFalse(GameScreen.battleActive || GameScreen.optionsOpen);
    }

    /**
     * The key stays down for the given number of ticks before release, so repeat handling sees a
     * held key rather than a tap; the extra tick lets the release be processed.
     */
    private static void hold(int code, int ticks) throws Exception {
        HG.instance.keyPressed(code);
        Emu.tick(ticks);
        HG.instance.keyReleased(code);
        Emu.tick(1);
    }

    /**
     * The key-repeat test compares this sum before and after each hold to measure how far UP moved
     * the view.
     */
    private static int cursorY() {
        return GameScreen.cameraY + GameScreen.scrollY;
    }

    /**
     * Each element of the private items Vector is an int[]; only those whose entry 0 is 0x66 are
     * kept, with entry 3 passed to Loader.getText. Rows are joined by newlines so tests can search
     * the result with contains.
     */
    private static String rows() throws Exception {
        Field field = Storage.class.getDeclaredField("items");
        field.setAccessible(true);
        Vector items = (Vector) field.get(HG.top());
        StringBuffer rows = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            int[] item = (int[]) items.elementAt(i);
            if (item[0] == 0x66) {
                rows.append(Loader.getText(item[3])).append('\n');
            }
        }
        return rows.toString();
    }

    private static int focusedAction() {
        return HG.top().focusedItem()[4];
    }

    @Test
    public void j1BootsThroughPressFiveAndSoundQuestionToMainMenu() throws Exception {
        Emu.start();
        assertEquals(11, Emu.screen());
        Emu.press('5');
        assertEquals(10, Emu.screen());
        Emu.press(Emu.FIRE);
        assertEquals(0, Emu.screen());
        assertEquals(1, HG.getOption(0));
    }

    @Test
    public void j2MenuScreensOptionsHelpRecordsCheatAndQuit() throws Exception {
        mainMenu();
        // Action codes of the form 0x4000 | n open screen n, so 0x400F opens screen 15.
        open(0x400F);
        assertEquals(15, Emu.screen());
        int sound = HG.getOption(0);
        int volume = HG.getOption(3);
        // FIRE flips option 0 between 0 and 1, and two RIGHT presses on the next item raise option
        // 3 by 20, so 10 per press here.
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.RIGHT);
        assertEquals(1 - sound, HG.getOption(0));
        assertEquals(volume + 20, HG.getOption(3));
        // Reloading must give the changed values back, which shows they were stored as soon as
        // they were made.
        HG.loadOptions();
        assertEquals(1 - sound, HG.getOption(0));
        assertEquals(volume + 20, HG.getOption(3));
        Emu.press(Emu.RIGHT_SOFT);
        open(0x400F);
        // After reopening, the focused items must show the stored values: entry 7 of the first
        // item and entry 5 of the second.
        assertEquals(1 - sound, HG.top().focusedItem()[7]);
        Emu.press(Emu.DOWN);
        assertEquals(volume + 20, HG.top().focusedItem()[5]);
        Emu.press(Emu.RIGHT_SOFT);
        open(0x4015);
        assertEquals(21, Emu.screen());
        Emu.press(Emu.RIGHT_SOFT);
        play();
        GameScreen.handleCommand(2, 1);
        Emu.tick(5);
        // Money is timeLimit plus timeDelta throughout these tests; the six-key code must open
        // screen 8, and FIRE there must add exactly 5000.
        int money = GameScreen.timeLimit + GameScreen.timeDelta;
        for (int key : new int[] {'4', '4', '5', '8', '2', '5'}) {
            Emu.press(key);
        }
        assertEquals(8, Emu.screen());
        Emu.press(Emu.FIRE);
        assertEquals(money + 5000, GameScreen.timeLimit + GameScreen.timeDelta);
        Emu.press(Emu.RIGHT_SOFT);
        // Command 9 is repeated until money reaches the value at SpriteTable.levels[1][12].
        while (GameScreen.timeLimit + GameScreen.timeDelta < SpriteTable.levels[1][12]) {
            GameScreen.handleCommand(9, 0);
        }
        // Ticks at most 3000 times while the state stays 0, pressing FIRE only when a battle is
        // active and in battleState 0, until the game returns to screen 0 with a positive
        // deathCount equal to bestDeaths.
        for (int i = 0; i < 3000 && HG.getState() == 0; i++) {
            if (GameScreen.battleActive && GameScreen.battleState == 0) {
                Emu.press(Emu.FIRE);
            }
            Emu.tick(1);
        }
        assertEquals(0, Emu.screen());
        assertTrue(GameScreen.deathCount > 0);
        assertEquals(GameScreen.deathCount, GameScreen.bestDeaths);
        // The records screen must list text 65665 followed by ": " and the count.
        open(0x400D);
        assertEquals(13, Emu.screen());
        assertTrue(rows().contains(Loader.getText(65665) + ": " + GameScreen.deathCount));
        // After GameData.reset, load must succeed and restore the count into cursorPosition[0]
        // from storage.
        GameData.reset();
        assertTrue(GameData.load());
        assertEquals(GameScreen.deathCount, GameScreen.cursorPosition[0]);
        // LEFT_SOFT opens screen 14 and FIRE there returns to 13 with the record cleared: text
        // 65663 replaces the 65665 row, the reloaded bestDeaths is -1, cursorPosition[0] is 0 and
        // the left soft key action is -1.
        Emu.press(Emu.LEFT_SOFT);
        assertEquals(14, Emu.screen());
        Emu.press(Emu.FIRE);
        assertEquals(13, Emu.screen());
        assertTrue(rows().contains(Loader.getText(65663)));
        assertFalse(rows().contains(Loader.getText(65665)));
        assertTrue(GameData.load());
        assertEquals(-1, GameScreen.bestDeaths);
        assertEquals(0, GameScreen.cursorPosition[0]);
        assertEquals(-1, HG.top().leftSoftAction);
        mainMenu();
        open(0x400C);
        assertEquals(12, Emu.screen());
        // running is set to true first, so reading false after FIRE on screen 12 proves the action
        // cleared it.
        HG.running = true;
        Emu.press(Emu.FIRE);
        assertFalse(HG.running);
    }

    @Test
    public void keyHeldInARepeatGroupRepeatsOthersDoNotAndAShortPressCounts() throws Exception {
        // A one-tick hold of UP gives the single step; a three-tick hold must move further, so UP
        // repeats while held. Holding RIGHT_SOFT for two ticks must open screen 7.
        play();
        int y = cursorY();
        hold(Emu.UP, 1);
        int step = y - cursorY();
        y = cursorY();
        hold(Emu.UP, 3);
        assertTrue(y - cursorY() > step);
        hold(Emu.RIGHT_SOFT, 2);
        assertEquals(7, Emu.screen());
        mainMenu();
        // In the main menu a press and release inside one tick still moves focus to 0x4004, and a
        // three-tick hold of DOWN must end on 0x4002.
        HG.instance.keyPressed(Emu.DOWN);
        HG.instance.keyReleased(Emu.DOWN);
        Emu.tick(1);
        assertEquals(0x4004, focusedAction());
        hold(Emu.DOWN, 3);
        assertEquals(0x4002, focusedAction());
    }

    @Test
    public void menuActionCodesOpenScreensGoBackOrRunCommands() throws Exception {
        mainMenu();
        // 0x4000 | 21 opens screen 21 and 0x500E opens 14; two 0x1005 actions return to screen 0,
        // and -1 leaves the screen as it is.
        HG.doAction(0x4000 | 21, 0);
        assertEquals(21, Emu.screen());
        HG.doAction(0x500E, 0);
        assertEquals(14, Emu.screen());
        HG.doAction(0x1005, 0);
        HG.doAction(0x1005, 0);
        assertEquals(0, Emu.screen());
        HG.doAction(-1, 0);
        assertEquals(0, Emu.screen());
        // Action 19 leads to screen 10, 0x1010 keeps screen 10, and 0x1005 from there sets the
        // screen to -1.
        HG.doAction(19, 0);
        assertEquals(10, Emu.screen());
        HG.doAction(0x1010, 0);
        assertEquals(10, Emu.screen());
        HG.doAction(0x1005, 0);
        assertEquals(-1, Emu.screen());
    }

    @Test
    public void optionsStartAtDefaultsAndAreReadBackFromTheStore() throws Exception {
        mainMenu();
        // Deleting the "d0" store makes loadOptions fall back to defaults 0, 1 and 0 for options
        // 0, 1 and 3. setOption must then store each value, since a later loadOptions reads back 1
        // and 40.
        RecordStore.deleteRecordStore("d0");
        HG.loadOptions();
        assertEquals(0, HG.getOption(0));
        assertEquals(1, HG.getOption(1));
        assertEquals(0, HG.getOption(3));
        HG.setOption(0, 1);
        HG.setOption(3, 40);
        HG.loadOptions();
        assertEquals(1, HG.getOption(0));
        assertEquals(40, HG.getOption(3));
    }
}
