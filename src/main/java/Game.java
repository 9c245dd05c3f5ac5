/*
 * MIDlet entry point: the first startApp builds the HG canvas, shows it and starts its loop
 * thread; pause and destroy only set flags the loop reads.
 */
import javax.microedition.midlet.MIDlet;

public class Game extends MIDlet {
    public static Game midlet;
    public static int currentTime;
    static boolean paused;

    public static boolean isPaused() {
        return paused;
    }

    public static Game getValidator() {
        return midlet;
    }

    public boolean isValid() {
        return false;
    }

    public static void quit() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    public static void secondaryAction() {
    }

    public static void menuOpened() {
    }

    /**
     * Later calls, after a pause, skip setup and only clear the pause flag, so one canvas and one
     * loop thread are created.
     */
    protected void startApp() {
        if (midlet == null) {
            midlet = this;
            new HG();
            javax.microedition.lcdui.Display.getDisplay(this).setCurrent(HG.instance);
            new Thread(HG.instance).start();
        }
        paused = false;
    }

    protected void pauseApp() {
        paused = true;
    }

    protected void destroyApp(boolean unconditional) {
        HG.running = false;
    }
}
