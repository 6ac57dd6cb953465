/*
 * A bordered text panel with an optional title, a gradient banner and wrapped body text. setText
 * or wrapText splits the text into lines with the body font, and updateSize sets the height from
 * the line count. handleEvent paints the panel, builds or drops the banner, or releases the lines,
 * banner and fonts. paintPanel draws the banner image, so message 8194 has to build it before a
 * paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceBox extends Widget {
    public String[] lines;
    public int alignment;
    public int titleIndex = -1;
    public Image banner;
    public BitmapFont textFont;
    public BitmapFont titleFont;

    public ChoiceBox(int x, int y, int w, int h) {
        this.setSize(w, h);
        this.setPosition(x, y);
        this.alignment = 0;
        this.textFont = BitmapFont.load("defaultfont");
        this.titleFont = BitmapFont.load("defaultfont");
    }

    public final void wrapText(String text) {
        // The wrap width works out to width - 26. For example, width 230 wraps at 204 px.
        int textW = this.width - 5 - 16 - 10;
        int lineWidth = 5 + textW;
        char[][] wrapped = this.textFont.wrap(text, lineWidth);
        this.lines = new String[wrapped.length];
        for (int i = 0; i < this.lines.length; ++i) {
            this.lines[i] = new String(wrapped[i]);
        }
    }

    public final void setText(String text, int align) {
        this.alignment = align;
        this.wrapText(text);
    }

    public final void updateSize() {
        // Height is a 20 px header, plus 2 + n × (lineHeight + 2) for n lines, plus 2 at the
        // bottom. For example, lineHeight 8 and 3 lines give 20 + 2 + 30 + 2 = 54.
        int h = 20;
        if (this.lines != null && this.textFont != null) {
            h += 2 + (this.textFont.lineHeight + 2) * this.lines.length;
        }
        h += 2;
        this.setSize(this.width, h);
    }

    /**
     * Every message, known or not, returns true. Case 8196 falls through to that common return.
     */
    public final boolean handleEvent(int msg, int param, Object data) {
        switch (msg) {
            // After this release, wrapText and paintPanel have no fonts until new ones are
            // assigned.
            case 8193: {
                if (this.lines != null) {
                    for (int i = 0; i < this.lines.length; ++i) {
                        this.lines[i] = null;
                    }
                }
                this.banner = null;
                this.textFont = null;
                this.titleFont = null;
                return true;
            }
            case 8194: {
                this.banner = GameDisplay.createGradient(45, 5, 8127240, 4524550, false);
                return true;
            }
            case 8195: {
                this.banner = null;
                return true;
            }
            case 8196: {
                this.paintPanel((Graphics)data);
            }
        }
        return true;
    }

    /**
     * Draws in widget-local coordinates. A black header strip and a black body shifted 16 px right
     * are filled first, with the border image clipped into two 5×5 corners. The clip is restored
     * before the banner and the three-line rule at y 12.
     */
    public final void paintPanel(Graphics g) {
        long clipOrigins = Widget.packClip(g);
        int w = this.width;
        int h = this.height;
        int cx = 0;
        int cy = 0;
        int pw = w - 16;
        g.setColor(0);
        g.fillRect(cx, cy, w - 5, 19);
        g.fillRect(cx + 16, 5, pw, h - 5 - 5);
        g.fillRect(cx + 16 + 5, h - 5, pw - 5, 5);
        g.setClip(cx + 16, h - 5, 5, 5);
        g.drawImage(FishingController.borderImage, cx + 16, h - 5, 6);
        g.setClip(cx + w - 5, cy, 5, 5);
        g.drawImage(FishingController.borderImage, cx + w - 5, cy, 17);
        Widget.unpackClip(g, clipOrigins);
        g.drawImage(this.banner, cx, cy + 12, 20);
        g.setColor(5243136);
        g.fillRect(cx + 45, cy + 12, w - 45, 3);
        g.setColor(7426899);
        g.drawLine(cx + 47, cy + 12 + 1, w - 1, cy + 12 + 1);
        g.setColor(16777215);
        g.drawLine(cx + 46, cy + 12 + 2, w - 1, cy + 12 + 2);
        if (this.titleIndex != -1) {
            this.titleFont.drawString(g, cx + 4, cy + 3, GameDisplay.getString(this.titleIndex), 0, 1);
        }
        // Body text starts at x 22 and y 20, below the header.
        if (this.lines != null) {
            int tx = 22;
            int ty = 20;
            // Alignment 1 moves the text x to 22 + (width - 23) / 2, and 2 moves it to width - 1.
            // The same alignment is passed to drawString.
            if (this.alignment == 1) {
                tx += (this.width - 22 - 1) / 2;
            } else if (this.alignment == 2) {
                tx += this.width - 22 - 1;
            }
            int lineSpacing = this.textFont.lineHeight + 2;
            for (int i = 0; i < this.lines.length; ++i) {
                this.textFont.drawString(g, tx, ty, this.lines[i], this.alignment, 2);
                ty += lineSpacing;
            }
        }
    }
}
