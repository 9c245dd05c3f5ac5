/*
 * Boots the game inside a headless MicroEmulator device of 240 by 320 pixels with in-memory record
 * storage, then drives it one tick at a time. After every key event a tick runs and the background
 * task is waited on, so callers see the state after the game has handled the input. aim() and
 * build() chain such presses to move the map cursor and place objects.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.util.Vector;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

public final class Emu {
    public static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    public static Game game;

    public static void start() throws Exception {
        Headless headless = new Headless();
        // The emulator field of Headless is read through reflection to pass the device parameters.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Vector args = new Vector();
        args.addElement("--rms");
        args.addElement("memory");
        args.addElement("--resizableDevice");
        args.addElement("240");
        args.addElement("320");
        ((Common) field.get(headless)).initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        HG.running = false;
        game = new Game();
        game.startApp();
        settle();
    }

    public static void settle() throws InterruptedException {
        // Polls every 20 ms until the task thread has ended and reports progress 100.
        while (HG.task.isAlive() || HG.task.progress < 100) {
            HG.task.join(20);
        }
    }

    public static void tick(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            HG.instance.tick();
            settle();
        }
    }

    public static void press(int code) throws InterruptedException {
        HG.instance.keyPressed(code);
        tick(1);
        HG.instance.keyReleased(code);
        tick(1);
    }

    public static void aim(int c, int r) throws InterruptedException {
        // tileToScreen packs a screen position as (y+4096)*8192 + (x+4096). E.g. 4196*8192 + 4096
        // decodes to x 0 and y 100.
        int tile = Board.tileToScreen(c, r), x = tile % 8192 - 4096, y = tile / 8192 - 4096;
        // Presses toward the target, going horizontal only when the x distance exceeds twice the y
        // distance. It stops after 300 presses or once the cursor tile matches; tiles are compared
        // as c + r*128.
        for (int i = 0; i < 300 && (GameScreen.tileX != c || GameScreen.tileY != r); i++) {
            int dx = x - GameScreen.scrollX, dy = y - GameScreen.scrollY;
            press(Math.abs(dx) > Math.abs(dy) * 2 ? (dx > 0 ? RIGHT : LEFT) : dy > 0 ? DOWN : UP);
        }
        assertEquals(c + r * 128, GameScreen.tileX + GameScreen.tileY * 128);
    }

    /**
     * Opens the build menu with the left soft key and moves down at most five times to reach the
     * tab. It steps right to the item, confirms twice, aims and places it, then returns the first
     * of 100 object slots with a positive type at (x, y).
     */
    public static int build(int tab, int item, int x, int y) throws InterruptedException {
        press(LEFT_SOFT);
        for (int i = 0; i < 5 && ItemMenu.categoryCursor + ItemMenu.categoryScroll != tab; i++) {
            press(DOWN);
        }
        for (int i = 0; i < item; i++) {
            press(RIGHT);
        }
        press(FIRE);
        press(FIRE);
        aim(x, y);
        press(FIRE);
        assertFalse(GameScreen.editorMode);
        for (int slot = 0; slot < 100; slot++) {
            if (LevelData.objects[0][slot] > 0 && LevelData.objects[1][slot] == x && LevelData.objects[2][slot] == y) {
                return slot;
            }
        }
        throw new AssertionError("nothing built at " + x + "," + y);
    }

    public static int screen() {
        return HG.top() == null ? -1 : HG.top().screenId;
    }

    private Emu() {
    }
}
