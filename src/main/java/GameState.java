/**
 * Runs a three-seat table round on static state shared with Roulette, GameHud and GameScreen.
 * open() seats the qualifying units and starts the round, update() drives Roulette and resolves a
 * pending result when its countdown runs out, and close() pays the score out through Board. While
 * a text cue is shown update() does nothing until advance() clears the flag, and choose() acts
 * only once resultReady is set.
 */
public final class GameState {
    public static int state;
    public static int phase;
    public static int phaseTimer;
    public static boolean spinning;
    public static int currentPlayer;
    public static int playerCount;
    public static int[] slotItems = new int[3];
    public static int[] riskLevel = {50, 50, 50};
    public static int bankBonus;
    public static boolean resultReady;
    public static int startTimer;
    public static int resultDelay = 100;
    public static int resultCountdown;
    public static int score;
    public static int roundCount;
    public static int roundLimit = 10;
    public static boolean textShown;
    public static boolean textBlocked;
    public static boolean inputLocked;
    public static boolean blinkOn;
    public static boolean showHint = true;
    public static int power = 100;
    public static int powerLimit = 100;
    public static int powerMax = 100;
    public static int overheat;

    public static void setState(int newPhase, int player) {
        phase = newPhase;
        currentPlayer = player;
        phaseTimer = 1000;
        spinning = true;
    }

    public static void update() {
        if (textShown) {
            return;
        }
        Roulette.update();
        // resultCountdown drops by one only on updates where a result is pending; at zero the
        // result is taken as if choose(1) had been pressed.
        if (resultReady && --resultCountdown <= 0) {
            choose(1);
        }
        if (roundCount >= roundLimit) {
            close();
        }
    }

    public static void choose(int direction) {
        if (!resultReady) {
            return;
        }
        // 1 confirms by resetting the Roulette selection; any other value is passed on as a cursor
        // step.
        if (direction == 1) {
            Roulette.resetSelection();
        } else {
            Roulette.moveCursor(direction);
        }
    }

    public static void advance() {
        textShown = false;
    }

    /**
     * The cue id is offset into the text table, and the raised flag freezes update() until
     * advance() is called.
     */
    public static void showCue(int cue) {
        GameHud.showText(Loader.getText(65720 + cue));
        textShown = true;
    }

    public static void open(int table) {
        int seats = 0;
        // Scans from index 1, so unit 0 is never seated, and takes up to three units whose id lies
        // in 100..199, whose state is 11 or 20 and whose current slot belongs to this table. E.g.
        // if units 4 and 9 qualify, slotItems starts {4, 9} and playerCount is 2.
        for (int u = 1; u < ItemTable.units.length && seats < 3; ++u) {
            short[] unit = ItemTable.units[u];
            if (unit[0] >= 100 && unit[0] < 200 && (unit[14] == 11 || unit[14] == 20)) {
                if (ItemTable.owner(unit[25]) == table) {
                    slotItems[seats++] = u;
                }
            }
        }
        // With no qualifying unit the table stays closed and no state is touched.
        if (seats == 0) {
            return;
        }
        playerCount = seats;
        state = 1;
        score = 0;
        roundCount = 0;
        resultReady = false;
        textShown = false;
        Roulette.initialize();
        GameScreen.dialogOpen = true;
    }

    public static void close() {
        GameScreen.dialogOpen = false;
        Board.addMoney(score);
    }
}
