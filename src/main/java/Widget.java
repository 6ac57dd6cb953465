/*
 * Base for parts of a BaseScreen: it stores position, size, layer and label, and turns lifecycle
 * and painting into calls of the subclass's handleEvent, with 8194 on activate, 8195 on deactivate
 * and 8196 for paint. Changes to geometry or content ask the container to repaint, and forward
 * passes any event up to it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget implements EventHandler
{
    public int eventMask;
    public BaseScreen container;
    public boolean active;
    public String label;
    /**
     * Fill colour as an Integer for paint type 2, or an Image for type 3.
     */
    private Object content;
    public int posX;
    public int posY;
    public int width;
    public int height;
    public int layer;
    public int paintType;

    public abstract boolean handleEvent(final int event, final int arg, final Object data);

    /**
     * Other paint types draw nothing here.
     */
    public final void paintContent(final Graphics graphics) {
        switch (this.paintType) {
            case 2: {
                graphics.setColor((Integer)this.content);
                graphics.fillRect(this.posX, this.posY, this.width, this.height);
                break;
            }
            case 3: {
                graphics.drawImage((Image)this.content, this.posX, this.posY, 20);
                break;
            }
        }
    }

    /**
     * Repaints only this widget's layer, and does nothing until attach has set a container.
     */
    public void notifyOwner() {
        if (this.container != null) {
            this.container.repaintLayer(this.layer);
        }
    }

    /**
     * activate and deactivate act only on a change of state, so repeated calls send their event
     * once. deactivate, and setPosition, alignTo or setSize on an active widget, call the
     * container directly and so need attach to have run.
     */
    public final void activate() {
        if (!this.active) {
            this.active = true;
            this.handleEvent(8194, 0, null);
            this.notifyOwner();
        }
    }

    public final void deactivate() {
        if (this.active) {
            this.active = false;
            this.handleEvent(8195, 0, null);
            this.container.repaint();
        }
    }

    public final void attach(final BaseScreen container, final String label, final int layer) {
        this.container = container;
        this.layer = layer;
        this.label = label;
    }

    public final void paint(final Graphics graphics) {
        // The subclass paints in its own coordinates; the translate is undone afterwards so the
        // caller's origin is unchanged.
        graphics.translate(this.posX, this.posY);
        this.handleEvent(8196, 0, graphics);
        graphics.translate(-this.posX, -this.posY);
    }

    /**
     * Returns the container's own result; CastingWidget uses this for its reel and off-screen
     * events.
     */
    public final boolean forward(final int event, final int arg, final Object data) {
        return this.container.handleEvent(event, arg, data);
    }

    public final void clipTo(final Graphics graphics) {
        graphics.setClip(this.posX, this.posY, this.width, this.height);
    }

    // Packs the clip x, y, width and height into 16 bits each.
    public static final long packClip(final Graphics graphics) {
        long n = (long)graphics.getClipX() << 48 & 0xFFFF000000000000L;
        n |= ((long)graphics.getClipY() << 32 & 0xFFFF00000000L);
        n |= ((long)graphics.getClipWidth() << 16 & 0xFFFF0000L);
        n |= (graphics.getClipHeight() & 0xFFFFL);
        return n;
    }

    public static final void unpackClip(final Graphics graphics, final long n) {
        // Shifting left and then arithmetically right sign-extends each 16-bit field, so a clip x
        // of -5, stored as 0xFFFB, comes back as -5.
        graphics.setClip((int)(n >> 48), (int)(n << 16 >> 48), (int)(n << 32 >> 48), (int)(n << 48 >> 48));
    }

    public final void setPosition(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
        if (this.active) {
            this.container.repaint();
        }
    }

    public final void alignTo(final int posX, final int posY, final int anchor) {
        // The high nibble picks the horizontal anchor and the low nibble the vertical one: 0 is
        // left/top, 1 is centre, 2 is right/bottom. Any other value leaves that axis unchanged.
        // For example, 0x11 with width 40 sets posX to the given x less 20.
        switch (anchor >>> 4) {
            case 0: {
                this.posX = posX;
                break;
            }
            case 1: {
                this.posX = posX - this.width / 2;
                break;
            }
            case 2: {
                this.posX = posX - this.width;
                break;
            }
            default: {
                break;
            }
        }
        switch (anchor & 0xF) {
            case 0: {
                this.posY = posY;
                break;
            }
            case 1: {
                this.posY = posY - this.height / 2;
                break;
            }
            case 2: {
                this.posY = posY - this.height;
                break;
            }
            default: {
                break;
            }
        }
        if (this.active) {
            this.container.repaint();
        }
    }

    public final void setSize(final int width, final int height) {
        this.width = width;
        this.height = height;
        if (this.active) {
            this.container.repaint();
        }
    }

    public final void setContent(final int paintType, Object content) {
        this.paintType = paintType;
        // A type-3 widget with no image gets a blank one of the current size, so setSize should
        // come first.
        if (this.paintType == 3 && content == null) {
            content = Image.createImage(this.width, this.height);
        }
        this.content = content;
        this.notifyOwner();
    }
}
