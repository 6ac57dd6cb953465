import java.io.File;

import javax.microedition.lcdui.Canvas;

/**
 * Starts the game in-process in MicroEmulator's Headless host, as a phone would, and drives it with
 * the canvas's own key methods. Record stores are files under user.home (set by the build), so a
 * restart reads what the game saved.
 */
public final class GameHarness
{
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static final int KEY_NUM0 = Canvas.KEY_NUM0, KEY_NUM1 = Canvas.KEY_NUM1, KEY_NUM2 = Canvas.KEY_NUM2,
            KEY_NUM3 = Canvas.KEY_NUM3, KEY_NUM4 = Canvas.KEY_NUM4, KEY_NUM5 = Canvas.KEY_NUM5,
            KEY_NUM6 = Canvas.KEY_NUM6, KEY_NUM7 = Canvas.KEY_NUM7, KEY_NUM8 = Canvas.KEY_NUM8,
            KEY_NUM9 = Canvas.KEY_NUM9;

    /** Starts the game with no saved data and waits for the main menu. */
    public static void start()
    {
        deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        restart();
    }

    /** Ends the running MIDlet, if any, and starts it again with the saved data kept. */
    public static void restart()
    {
        if (GameDisplay.midlet != null) {
            GameDisplay.quit();
            GameDisplay.midlet = null;
        }
        Fishing.currentScene = null;
        org.microemu.app.Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "FishingMIDlet"});
        waitForScreen("mainMenu");
    }

    /** Waits until the event queue is empty and no event is being handled. */
    public static void idle()
    {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (GameDisplay.lock) {
                if (GameDisplay.queue.isEmpty()) {
                    return;
                }
            }
            sleep(5);
        }
        throw new AssertionError("the event queue never emptied");
    }

    /** Presses a key through the canvas's own method and waits for the game to handle it. */
    public static void press(int keyCode)
    {
        idle();
        GameDisplay.canvas.keyPressed(keyCode);
        idle();
    }

    public static BaseScreen screen()
    {
        synchronized (GameDisplay.lock) {
            return GameDisplay.current;
        }
    }

    /** Waits until the named screen is the one shown. */
    public static BaseScreen waitForScreen(String name)
    {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            BaseScreen screen = screen();
            if (screen != null && name.equals(screen.name)) {
                return screen;
            }
            sleep(10);
        }
        throw new AssertionError("screen " + name + " never shown; current: " + (screen() == null ? null : screen().name));
    }

    /** The box's wrapped lines as one text, runs of spaces made one. */
    public static String text(ChoiceBox box)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < box.lines.length; i++) {
            sb.append(box.lines[i]).append(' ');
        }
        return sb.toString().replaceAll("\\s+", " ");
    }

    public static void sleep(long ms)
    {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    private static void deleteTree(File file)
    {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        file.delete();
    }
}
