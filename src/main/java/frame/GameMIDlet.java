/*
 * Entry point tied to the MIDP lifecycle. The first startApp creates the game screen, the demo
 * tracker and the menu; a later startApp, after a pause, only notifies the screen. destroyApp
 * releases the screen and closes the menu client before telling the platform it has finished.
 */
package frame;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    public static boolean muted = false;
    public static boolean started = false;
    private GameScreen gameScreen;
    public static GameMIDlet instance;

    public void startApp() {
        // A null gameScreen marks the first start, because the platform calls startApp again on
        // each resume.
        if (gameScreen == null) {
            instance = this;
            gameScreen = new GameScreen(this);
            new DemoMode(this);
            unnamed.MidletMenu.activate(this, gameScreen, gameScreen);
        } else {
            gameScreen.showNotify();
        }
    }

    public void pauseApp() {
        if (gameScreen != null) {
            gameScreen.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        if (gameScreen != null) {
            gameScreen.releaseResources();
        }
        unnamed.MidletMenu.closeClient();
        notifyDestroyed();
    }

    public GameMIDlet() {
        Display.getDisplay(this);
    }
}
