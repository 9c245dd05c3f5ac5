/*
 * Canvas and game loop in one: the run thread starts the current InitTask, then ticks and repaints
 * at the interval GameScreen gives for the current menu state, idling while paused. Key events
 * only record per-group states and a digit history, which tick() turns into GameScreen.handleKey
 * and onKeyCode calls, so game code runs on the loop thread. Menus are a small stack of Storage
 * screens whose top one is shown, actions posted through postCommand run on the next tick, and the
 * options byte array is kept in record 0 through Bounds.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HG extends Canvas implements Runnable, InputMap {
    static HG instance;
    long lastTick;
    static boolean running = true;
    static boolean resourcesLoaded;
    static InitTask task;
    static boolean repeat;
    /**
     * Menu stack of up to eight screens; menuCount is the depth, and a ninth openMenu throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Storage[] menus = new Storage[8];
    private static int menuCount;
    private static int pendingAction = -1, pendingParam;
    private static byte[] options;
    private static Image splash;
    /**
     * Per key group: 0 idle, 1 pressed and not yet handled, 2 held after handling, 3 pressed and
     * released before a tick saw it.
     */
    private static int[] held = new int[keyGroups.length];
    private static boolean released, typed, active = true;
    private static long keyHistory;

    HG() {
        setFullScreenMode(true);
        Display.setSize(getWidth(), getHeight());
        instance = this;
        task = new InitTask(0, 0);
        try {
            splash = Image.createImage("/splash.png");
        } catch (Exception e) {
        }
    }

    static HG getCanvas() {
        return instance;
    }

    void setMode(int screen) {
        closeMenus();
        openMenu(new Storage(screen));
    }

    static int getState() {
        // 1 while any menu is open; run() passes this to GameScreen to pick the frame interval.
        return menuCount > 0 ? 1 : 0;
    }

    static void setScreen(int screen) {
        openMenu(new Storage(screen));
    }

    /**
     * The screen is configured and built before being pushed, so top() only ever sees it complete.
     */
    static void openMenu(Storage storage) {
        ItemPainter.configureMenu(storage, storage.screenId);
        storage.build();
        menus[menuCount++] = storage;
    }

    static void closeMenus() {
        // Only the depth is reset; the old Storage objects stay in the array until overwritten.
        menuCount = 0;
    }

    static Storage top() {
        return menuCount > 0 ? menus[menuCount - 1] : null;
    }

    static void postCommand(int action, int param) {
        pendingAction = action;
        pendingParam = param;
    }

    /**
     * Action words are bit-coded: 0x4000 opens the screen in the low 12 bits, 0x1000 passes the
     * low 12 bits to ItemPainter except 5, which pops the top menu, and anything else goes to
     * GameScreen with its parameter. E.g. 0x4003 opens screen 3, 0x1005 closes the current menu,
     * and -1 means no action.
     */
    static void doAction(int action, int param) {
        if (action == -1) {
            return;
        }
        if ((action & 0x4000) != 0) {
            setScreen(action & 0xFFF);
        } else if ((action & 0x1000) != 0) {
            if ((action & 0xFFF) == 5) {
                menuCount--;
            } else {
                ItemPainter.handleAction(action & 0xFFF);
            }
        } else {
            GameScreen.handleCommand(action, param);
        }
    }

    static void startGame(boolean newStart) {
        closeMenus();
        startTask(2);
    }

    static void resetGame() {
        closeMenus();
    }

    static int getOption(int i) {
        return options[i];
    }

    /**
     * Each change rewrites the whole options array to record 0; a write error is ignored and the
     * in-memory value still changes.
     */
    static void setOption(int i, int value) {
        options[i] = (byte) value;
        try {
            Bounds.openWriter(0).write(options);
            Bounds.closeStream();
        } catch (Exception e) {
        }
    }

    /**
     * Defaults come from ItemPainter and are overwritten from record 0 when it exists; a failed
     * read is ignored.
     */
    static void loadOptions() {
        options = ItemPainter.createFlagBytes();
        if (Bounds.hasRecord(0)) {
            try {
                Bounds.openReader(0).readFully(options);
            } catch (Exception e) {
            }
        }
    }

    static void setActive(boolean on) {
        active = on;
    }

    /**
     * Chains the start-up tasks: task 0 finishing starts task 1, task 1 opens the main menu, and
     * task 2 loads level 0.
     */
    static void onLoaded() {
        switch (task.taskId) {
            case 0:
                startTask(1);
                return;
            case 1:
                GameScreen.openMainMenu();
                return;
            case 2:
                GameScreen.loadLevel(0);
                return;
        }
    }

    static Image getSplashImage() {
        return splash;
    }

    static void startTask(int id) {
        task = new InitTask(id, 0);
        task.start();
    }

    /**
     * True while the task thread runs or its progress is below 100; ticks, key dispatch and
     * painting wait for it.
     */
    private static boolean loading() {
        return task.isAlive() || task.progress < 100;
    }

    public void run() {
        // Starts the task the constructor created (id 0); later ones are started by startTask.
        task.start();
        while (running) {
            long now = System.currentTimeMillis();
            // A frame runs only when unpaused and the interval has passed, else the thread sleeps
            // 5 ms and checks again; e.g. with a 50 ms interval, a tick at t=1000 holds the next
            // one until t>=1050.
            if (!Game.paused && now - lastTick >= GameScreen.getFrameInterval(getState())) {
                lastTick = now;
                tick();
                repaint();
                serviceRepaints();
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    void tick() {
        Game.currentTime = (int) System.currentTimeMillis();
        if (loading()) {
            return;
        }
        // Save handshake: states 1 and 2 start a save and move to 3; state 4 counts timeoutTicks
        // down, then returns to 0 and clears busy.
        if (GameData.saveState == 1 || GameData.saveState == 2) {
            GameData.saveState = 3;
            GameData.saveGame(GameData.activeSlot);
        } else if (GameData.saveState == 4 && --GameData.timeoutTicks <= 0) {
            GameData.saveState = 0;
            GameData.busy = false;
        }
        GameScreen.update();
        if (pendingAction != -1) {
            // The slot is cleared before dispatch, so an action may post a new command for the
            // next tick without it being lost.
            int action = pendingAction;
            pendingAction = -1;
            doAction(action, pendingParam);
        }
        // loading() is rechecked per group, so dispatch stops as soon as a key starts a new task.
        for (int g = 0; g < keyGroups.length && !loading(); g++) {
            int state = held[g];
            // A fresh press is delivered once and becomes held; a press already released is
            // delivered once and returns to idle; a held key repeats every tick, with repeat set,
            // only when its group's flags contain value 2.
            if (state == 1 || state == 3) {
                held[g] = state == 1 ? 2 : 0;
                repeat = false;
                GameScreen.handleKey(keyGroups[g][0]);
            } else if (state == 2 && (keyGroups[g][1] & 2) != 0) {
                repeat = true;
                GameScreen.handleKey(keyGroups[g][0]);
            }
        }
        if (released) {
            released = false;
            GameScreen.resetMovement();
        }
        if (typed) {
            typed = false;
            if (active) {
                GameScreen.onKeyCode(keyHistory);
            }
        }
    }

    protected void paint(Graphics g) {
        if (loading()) {
            GameScreen.drawLoadingBar(g, task.taskId, task.progress);
        } else {
            GameScreen.render(g);
        }
    }

    private static boolean inGroup(int g, int code) {
        for (int k = 3; k < keyGroups[g].length; k++) {
            if (keyGroups[g][k] == code) {
                return true;
            }
        }
        return false;
    }

    protected void keyPressed(int code) {
        for (int g = 0; g < keyGroups.length; g++) {
            if (inGroup(g, code)) {
                held[g] = 1;
            }
        }
        if (code >= KEY_NUM0 && code <= KEY_NUM9) {
            // Keeps the last six digits as hex nibbles: pressing 1, 2, 3 gives 0x123, and a
            // seventh digit pushes the oldest out of the 24-bit mask.
            keyHistory = ((keyHistory << 4) | (code - KEY_NUM0)) & 0xFFFFFF;
            typed = true;
        }
    }

    protected void keyReleased(int code) {
        for (int g = 0; g < keyGroups.length; g++) {
            if (inGroup(g, code)) {
                // A release before any tick saw the press becomes state 3, so a quick tap is still
                // delivered once.
                held[g] = held[g] == 1 ? 3 : 0;
            }
        }
        released = true;
    }

    protected void hideNotify() {
        Game.paused = true;
    }

    protected void showNotify() {
        Game.paused = false;
    }
}
