import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A fixed-width bitmap font: a PNG atlas of glyph cells in rows, whose "fnTm" chunk holds the
 * metrics (first char, char count, cells per atlas row, cell width and height, advance, line
 * height; one byte each). Texts are drawn upper-case; chars outside the font leave a blank cell.
 * Alignments: horizontal 0 left, 1 centre, 2 right of x; vertical 1 and 2 top at y, 0 and 3
 * bottom row at y, 4 centred on y. Each glyph is drawn under its own clip, which stands in for the
 * caller's until the text is done: MainMenu and StatusBar draw labels while a corner clip is set.
 */
public final class BitmapFont {
    /** The metrics chunk tag, "fnTm". */
    private static final int METRICS = 0x666e546d;
    private static final Hashtable fonts = new Hashtable();

    public int lineHeight;
    public int charWidth;
    private Image atlas;
    private int first;
    private int count;
    private int columns;
    private int cellWidth;
    private int cellHeight;

    public BitmapFont(ByteReader reader) {
        try {
            DataInputStream in = reader.openEntry(METRICS);
            this.first = in.readUnsignedByte();
            this.count = in.readUnsignedByte();
            this.columns = in.readUnsignedByte();
            this.cellWidth = in.readUnsignedByte();
            this.cellHeight = in.readUnsignedByte();
            this.charWidth = in.readUnsignedByte();
            this.lineHeight = in.readUnsignedByte();
        } catch (IOException e) {
        }
        this.atlas = reader.toImage();
    }

    public static final void register(String name, BitmapFont font) {
        fonts.put(name, font);
    }

    public static final BitmapFont load(String name) {
        return (BitmapFont)fonts.get(name);
    }

    public final int stringWidth(String text) {
        return text.length() * this.charWidth;
    }

    /**
     * Splits text into lines of at most width pixels, breaking at '\n' and at the last space that
     * fits; a word longer than a line is cut. The space or '\n' at a break is dropped.
     */
    public final char[][] wrap(String text, int width) {
        int max = width / this.charWidth;
        if (max < 1) {
            max = 1;
        }
        char[] c = text.toCharArray();
        Vector lines = new Vector();
        int start = 0;
        while (start < c.length) {
            int end = start;
            int space = -1;
            while (end < c.length && c[end] != '\n' && end - start < max) {
                if (c[end] == ' ') {
                    space = end;
                }
                ++end;
            }
            int next = end;
            if (end < c.length) {
                if (c[end] == '\n' || c[end] == ' ') {
                    next = end + 1;
                } else if (space > start) {
                    end = space;
                    next = space + 1;
                }
            }
            char[] line = new char[end - start];
            System.arraycopy(c, start, line, 0, line.length);
            lines.addElement(line);
            start = next;
        }
        char[][] result = new char[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    public final void drawString(Graphics g, int x, int y, String text) {
        this.drawString(g, x, y, text.toCharArray(), 0, 1);
    }

    public final void drawString(Graphics g, int x, int y, String text, int hAlign, int vAlign) {
        this.drawString(g, x, y, text.toCharArray(), hAlign, vAlign);
    }

    public final void drawString(Graphics g, int x, int y, char[] text, int hAlign, int vAlign) {
        if (hAlign == 1) {
            x -= text.length * this.charWidth >> 1;
        } else if (hAlign == 2) {
            x -= text.length * this.charWidth;
        }
        if (vAlign == 0 || vAlign == 3) {
            y -= this.cellHeight - 1;
        } else if (vAlign == 4) {
            y -= this.cellHeight >> 1;
        }
        int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        for (int i = 0; i < text.length; ++i, x += this.charWidth) {
            int c = Character.toUpperCase(text[i]) - this.first;
            if (c >= 0 && c < this.count) {
                g.setClip(x, y, this.cellWidth, this.cellHeight);
                g.drawImage(this.atlas, x - c % this.columns * this.cellWidth, y - c / this.columns * this.cellHeight, 20);
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /** Draws count lines from index first down from y, one lineHeight apart, tops at y. */
    public final void drawLines(Graphics g, int x, int y, char[][] lines, int hAlign, int first, int count) {
        if (lines == null) {
            return;
        }
        for (int i = first; i < first + count && i < lines.length; ++i, y += this.lineHeight) {
            this.drawString(g, x, y, lines[i], hAlign, 1);
        }
    }
}
