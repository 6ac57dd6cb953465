import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game's framework: one full-screen canvas, the registry of named screens and the way between
 * them, timers, the event queue, the key mapping, the string table and resource helpers. Every
 * event runs on one thread, so a screen switch asked for during an event happens after it returns.
 */
public final class GameDisplay implements Runnable
{
    public static MIDlet midlet;
    public static Display display;
    /** The main handler (Fishing). */
    public static EventHandler mainScreen;
    /** The application's version, shown in the credits. */
    public static String appVersion;
    public static Surface canvas;

    static final Object lock = new Object();
    private static final Hashtable screens = new Hashtable();
    static final Vector queue = new Vector();
    static BaseScreen current;
    private static String previous;
    private static String[] strings = new String[0];
    private static Thread worker;

    private static final int TIMERS = 16;
    private static Timer timer;
    private static final TimerTask[] timerTasks = new TimerTask[TIMERS];
    private static final String[] timerTargets = new String[TIMERS];
    private static final Object[] timerData = new Object[TIMERS];
    private static final boolean[] timerUsed = new boolean[TIMERS];

    /** Queue entries: an event to a screen, a key bit, or a switch. */
    private static final int EVENT = 0, KEY = 1, SWITCH = 2;

    /** Sets up the canvas and the event thread for the MIDlet and its main handler. */
    public GameDisplay(MIDlet midlet, EventHandler mainScreen)
    {
        GameDisplay.midlet = midlet;
        GameDisplay.mainScreen = mainScreen;
        display = Display.getDisplay(midlet);
        appVersion = midlet.getAppProperty("MIDlet-Version");
        screens.clear();
        queue.removeAllElements();
        current = null;
        previous = null;
        timer = new Timer();
        for (int i = 0; i < TIMERS; i++) {
            timerUsed[i] = false;
        }
        canvas = new Surface();
        display.setCurrent(canvas);
        worker = new Thread(this);
        worker.start();
    }

    public static final class Surface extends Canvas
    {
        Surface()
        {
            setFullScreenMode(true);
        }

        protected final void paint(Graphics g)
        {
            synchronized (lock) {
                int w = getWidth(), h = getHeight();
                g.setColor(0);
                g.fillRect(0, 0, w, h);
                BaseScreen screen = current;
                if (screen == null) {
                    return;
                }
                screen.paint(g);
                g.setClip(0, 0, w, h);
                g.setColor(0);
                g.fillRect(0, h - 10, w, 10);
                BitmapFont font = Fishing.defaultFont;
                if (font != null) {
                    if (screen.leftLabel != null) {
                        font.drawString(g, 1, h - 10, screen.leftLabel);
                    }
                    if (screen.rightLabel != null) {
                        font.drawString(g, w - 1 - font.stringWidth(screen.rightLabel), h - 10, screen.rightLabel);
                    }
                }
            }
        }

        protected final void keyPressed(int keyCode)
        {
            if (keyCode == -6 || keyCode == -7) {
                post(EVENT, null, keyCode == -6 ? 2050 : 2051, 0, null);
                return;
            }
            int key = 0;
            if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
                key = 128 << (keyCode - KEY_NUM1);
            } else {
                switch (getGameAction(keyCode)) {
                    case UP:
                        key = 2;
                        break;
                    case DOWN:
                        key = 4;
                        break;
                    case LEFT:
                        key = 8;
                        break;
                    case RIGHT:
                        key = 16;
                        break;
                    case FIRE:
                        key = 32;
                        break;
                }
            }
            if (key != 0) {
                post(KEY, null, 2048, key, null);
            }
        }

        protected final void keyRepeated(int keyCode)
        {
            keyPressed(keyCode);
        }

        protected final void hideNotify()
        {
            post(EVENT, null, 256, 0, null);
        }

        protected final void showNotify()
        {
            post(EVENT, null, 257, 0, null);
        }
    }

    private static void post(int kind, String target, int event, int arg, Object data)
    {
        synchronized (queue) {
            if (worker == null) {
                return;
            }
            queue.addElement(new Object[] {new int[] {kind, event, arg}, target, data});
            queue.notify();
        }
    }

    /** The event thread: takes the queue in order, holding the lock that paint takes too. */
    public final void run()
    {
        while (worker == Thread.currentThread()) {
            synchronized (queue) {
                if (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
            }
            try {
                synchronized (lock) {
                    Object[] item;
                    synchronized (queue) {
                        item = (Object[]) queue.elementAt(0);
                        queue.removeElementAt(0);
                    }
                    int[] codes = (int[]) item[0];
                    BaseScreen shown = deliver(codes[0], (String) item[1], codes[1], codes[2], item[2]);
                    if (shown != null) {
                        shown.run();
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Handles one queue entry; returns the screen just shown by a switch, else null. */
    private static BaseScreen deliver(int kind, String target, int event, int arg, Object data)
    {
        if (kind == SWITCH) {
            BaseScreen next = getScreen(target);
            if (next == null) {
                return null;
            }
            BaseScreen old = current;
            if (old != null) {
                old.shown = false;
                old.handleEvent(4100, 0, null);
                old.releaseWidgets();
                previous = old.name;
            }
            current = next;
            next.shown = true;
            next.handleEvent(4096, 0, data);
            next.handleEvent(4097, 0, null);
            next.handleEvent(4098, 0, null);
            repaint();
            return next;
        }
        BaseScreen screen = target == null ? current : getScreen(target);
        if (screen != null) {
            if (kind == KEY) {
                screen.keyPressed(arg);
            } else {
                screen.handleEvent(event, arg, data);
            }
        }
        return null;
    }

    public static void putScreen(String name, BaseScreen screen)
    {
        screen.name = name;
        screens.put(name, screen);
    }

    public static BaseScreen getScreen(String name)
    {
        return name == null ? null : (BaseScreen) screens.get(name);
    }

    public static void removeScreen(String name)
    {
        if (name != null) {
            screens.remove(name);
        }
    }

    /** Shows the named screen once the current event has returned; data reaches its 4096. */
    public static void showScreen(String name, Object data)
    {
        post(SWITCH, name, 0, 0, data);
    }

    /** Returns to the screen shown before the current one. */
    public static void goBack()
    {
        showScreen(previous, null);
    }

    /** Loading is over: the boot screen is no place to go back to. */
    public static void finishLoading()
    {
        previous = null;
    }

    /** Queues an event for the named screen, or for the current one when target is null. */
    public static void postEvent(String target, int event, int arg, Object data)
    {
        post(EVENT, target, event, arg, data);
    }

    /** Returns a timer handle whose ticks (1024, arg = handle) go to target, or -1 if none is free. */
    public static int createTimer(String target, Object data)
    {
        synchronized (timerUsed) {
            for (int i = 0; i < TIMERS; i++) {
                if (!timerUsed[i]) {
                    timerUsed[i] = true;
                    timerTargets[i] = target;
                    timerData[i] = data;
                    return i;
                }
            }
        }
        return -1;
    }

    /** Starts the timer after delay ms; a period of 0 fires it once. */
    public static void startTimer(final int handle, long delay, long period)
    {
        if (handle < 0 || !timerUsed[handle]) {
            return;
        }
        stopTimer(handle);
        timerTasks[handle] = new TimerTask() {
            public void run()
            {
                post(EVENT, timerTargets[handle], 1024, handle, timerData[handle]);
            }
        };
        if (period > 0) {
            timer.schedule(timerTasks[handle], delay, period);
        } else {
            timer.schedule(timerTasks[handle], delay);
        }
    }

    public static void stopTimer(int handle)
    {
        if (handle >= 0 && timerTasks[handle] != null) {
            timerTasks[handle].cancel();
            timerTasks[handle] = null;
        }
    }

    public static void destroyTimer(int handle)
    {
        if (handle >= 0) {
            stopTimer(handle);
            timerUsed[handle] = false;
        }
    }

    public static void repaint()
    {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    public static int getWidth()
    {
        return canvas.getWidth();
    }

    public static int getHeight()
    {
        return canvas.getHeight();
    }

    /** The view: the part of the canvas above the soft-key bar that paint draws. */
    public static int getViewHeight()
    {
        return canvas.getHeight() - 10;
    }

    public static String getString(int id)
    {
        return strings[id];
    }

    /** Reads the string table: one entry a line, line n holding id n. */
    public static void loadAssets()
    {
        try {
            String text = new String(readResource("strings"), "UTF-8");
            Vector lines = new Vector();
            int start = 0;
            for (int end; (end = text.indexOf('\n', start)) != -1; start = end + 1) {
                lines.addElement(text.substring(start, end));
            }
            String[] table = new String[lines.size()];
            lines.copyInto(table);
            strings = table;
        } catch (Exception e) {
        }
    }

    /** Returns the whole resource, or null when it is missing. */
    public static byte[] readResource(String file)
    {
        try {
            InputStream in = midlet.getClass().getResourceAsStream("/" + file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads a big-endian int. */
    public static int readInt(byte[] data, int pos)
    {
        return (data[pos] & 0xFF) << 24 | (data[pos + 1] & 0xFF) << 16 | (data[pos + 2] & 0xFF) << 8 | data[pos + 3] & 0xFF;
    }

    /** An image shaded from the top colour to the bottom one, or from left to right when horizontal. */
    public static Image createGradient(int w, int h, int top, int bottom, boolean horizontal)
    {
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        int steps = horizontal ? w : h;
        for (int i = 0; i < steps; i++) {
            int color = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                int a = top >> shift & 0xFF, b = bottom >> shift & 0xFF;
                color |= (a + (b - a) * i / Math.max(1, steps - 1)) << shift;
            }
            g.setColor(color);
            if (horizontal) {
                g.drawLine(i, 0, i, h - 1);
            } else {
                g.drawLine(0, i, w - 1, i);
            }
        }
        return image;
    }

    /** Main-menu item 4 is offered when the application property Time-Attack is set. */
    public static boolean isTimeAttackAvailable()
    {
        return midlet.getAppProperty("Time-Attack") != null;
    }

    /** With a Time-Attack-URL the item asks first and then opens that address. */
    public static boolean needsPrompt()
    {
        return midlet.getAppProperty("Time-Attack-URL") != null;
    }

    public static void acceptPrompt()
    {
        try {
            if (midlet.platformRequest(midlet.getAppProperty("Time-Attack-URL"))) {
                quit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The fish reached the top: the fight screen gets its line result 2 (1073741825), the one
     * result CastingWidget.reel never forwards.
     */
    public static void onLineOutOfRange()
    {
        postEvent("fight", 1073741825, 2, null);
    }

    /** Ends the MIDlet. */
    public static void quit()
    {
        worker = null;
        timer.cancel();
        synchronized (queue) {
            queue.notify();
        }
        midlet.notifyDestroyed();
    }
}
