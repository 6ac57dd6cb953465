import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen registered with GameDisplay: a background buffer, its widgets and the labels of the two
 * soft keys. GameDisplay sends it the screen events and paints it while it is shown.
 */
public abstract class BaseScreen implements EventHandler, Runnable
{
    /** The name the screen is registered under. */
    public String name;
    /** The string ids the screen uses. */
    public int[] stringIds;
    /** Label drawn over the left soft key (event 2050) and over the right soft key (event 2051). */
    public String leftLabel;
    public String rightLabel;
    public Image buffer;
    public int posX;
    public int posY;
    public int width;
    public int height;
    /** Set while this screen is the one shown. */
    public boolean shown;
    public String nextScreen;
    /** Every attached widget, in paint order. */
    public Widget[] widgets = new Widget[0];
    /** The widgets that get keys, in order. */
    public Widget[] keyWidgets = new Widget[0];

    public abstract boolean handleEvent(int event, int arg, Object data);

    /** Work that runs once the screen is shown; the load and boot screens have some. */
    public void run()
    {
    }

    public final void createBuffer()
    {
        buffer = Image.createImage(width, height);
    }

    public final void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    /** Attaches a widget on the next layer, sets it up (8192) and activates it if asked. */
    public final void addWidget(Widget widget, String name, boolean activeNow)
    {
        Widget[] all = new Widget[widgets.length + 1];
        System.arraycopy(widgets, 0, all, 0, widgets.length);
        all[widgets.length] = widget;
        widgets = all;
        widget.attach(this, name, widgets.length - 1);
        widget.handleEvent(8192, 0, null);
        if (activeNow) {
            widget.activate();
        }
    }

    /** Sets the widgets that get keys, in the order they are asked. */
    public final void setWidgets(Widget[] keyWidgets)
    {
        this.keyWidgets = keyWidgets;
    }

    public final void repaintLayer(int layer)
    {
        repaint();
    }

    public final void repaint()
    {
        if (shown) {
            GameDisplay.repaint();
        }
    }

    /** Offers a key to the active key widgets whose mask has it, then to the screen. */
    final void keyPressed(int key)
    {
        for (int i = 0; i < keyWidgets.length; i++) {
            Widget w = keyWidgets[i];
            if (w != null && w.active && (w.eventMask & key) != 0 && w.handleEvent(2048, key, null)) {
                return;
            }
        }
        handleEvent(2048, key, null);
    }

    /** Sends 8193 to every widget and forgets them. */
    final void releaseWidgets()
    {
        for (int i = 0; i < widgets.length; i++) {
            widgets[i].active = false;
            widgets[i].handleEvent(8193, 0, null);
        }
        widgets = new Widget[0];
        keyWidgets = new Widget[0];
    }

    /** The buffer, the active widgets by layer, then the screen's own 4103 paint. */
    final void paint(Graphics g)
    {
        g.translate(posX, posY);
        if (buffer != null) {
            g.drawImage(buffer, 0, 0, 20);
        }
        for (int i = 0; i < widgets.length; i++) {
            if (widgets[i].active) {
                long clip = Widget.packClip(g);
                widgets[i].paintContent(g);
                widgets[i].paint(g);
                Widget.unpackClip(g, clip);
            }
        }
        handleEvent(4103, 0, g);
        g.translate(-posX, -posY);
    }
}
