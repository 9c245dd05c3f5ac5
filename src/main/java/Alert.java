/**
 * Makes the phone vibrate for 200 milliseconds through the MIDlet's display.
 */
public final class Alert {
    static void show() {
        javax.microedition.lcdui.Display.getDisplay(Game.midlet).vibrate(200);
    }
}
