/*
 * Builds and paints a catch table, either a paged ranking of all stored records or a five-slot
 * list of logged catches with a total line. The constructor reads the progress and catch-log
 * singletons, tiles normal and highlighted row bars out of two small source images, and preformats
 * each weight label and the total. handleEvent paints on 0x2004, choosing the paged table when
 * Fishing.gameType is 2 and the list otherwise, and on 0x2001 drops every image, string and
 * record. Both paint paths use the images built in the constructor, so painting must not follow
 * 0x2001.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Displays the player's catches with title and weight columns. */
public final class CatchListScreen extends Widget
{
    /** Header banner image. */
    public Image headerImage;
    /** Normal row title bar, built from tiles. */
    public Image rowBody;
    /** Normal row value bar, built from tiles. */
    public Image rowTail;
    /** Normal row cap. */
    public Image rowCap;
    /** Highlighted row cap. */
    public Image selectedCap;
    /** Highlighted row title bar, built from tiles. */
    public Image selectedBody;
    /** Highlighted row value bar, built from tiles. */
    public Image selectedTail;
    /** String IDs of the row titles. */
    public int[] rowIcons;
    /** Formatted weight text of each row. */
    public String[] rowLabels;
    /** Number of rows with data. */
    public int rowCount;
    /** Footer summary text. */
    public String totalLabel;
    /**
     * Used only for the highlighted rank row in paintPaged; all other text goes through
     * Fishing.font.
     */
    public TextRenderer font;
    /** All catch records. */
    public CatchEntry[] entries;
    /** Current page index (1-based). */
    public int pageIndex;
    /** Mode value derived from the progress settings. */
    public int layoutMode;

    public CatchListScreen()
    {
        // Loads the ranked records from the stored catch data; paintPaged indexes this array by
        // page and by rank.
        this.entries = Progress.loadEntries(Progress.getInstance().catchData);
        this.setPosition(0, 8);
        // The top edge is at y 8, so the height loses those 8 pixels as well as the 11 taken off
        // the view height.
        this.setSize(ScreenManager.getWidth() - 0, ScreenManager.getViewHeight() - 11 - 8);
        this.setOption(1, null);
        
        // Only gameType 2 derives layoutMode from difficulty: 0 gives 4, 1 gives 2, 2 gives 1, and
        // any other difficulty leaves it at 0. Other game types get 1.
        if (Fishing.gameType == 2)
        {
            Progress progress;
            
            switch ((progress = Progress.getInstance()).difficulty)
            {
                case 0:
                    this.layoutMode = 3;
                    this.layoutMode++;
                    break;

                case 1:
                    this.layoutMode = 1;
                    this.layoutMode++;
                    break;

                case 2:
                    this.layoutMode = 0;
                    this.layoutMode++;
                    break;
            }
        }
        else
        {
            this.layoutMode = 1;
        }

        BitmapFont f = new BitmapFont("fontblack.png");
        this.font = new TextRenderer(f);
        
        try
        {
            // A load failure jumps to the empty catch below, leaving this and every later image
            // null.
            this.headerImage = Image.createImage("/pop4.png");
            this.rowCap = Image.createImage("/pop3.png");
            this.rowBody = Image.createImage(82, 10);
            // The 6×10 tile copies columns 16 to 21 of the cap, because drawing the cap at x −16
            // shifts those columns to the tile's origin. Anchor 20 is TOP|LEFT throughout.
            Image tile = Image.createImage(6, 10);
            
            Graphics g = tile.getGraphics();
            g.drawImage(this.rowCap, -16, 0, 20);
            Graphics c = this.rowBody.getGraphics();
            // The clip limits this draw to the cap's first 16 columns; it is then widened to the
            // whole 82×10 bar for the tiling.
            c.setClip(0, 0, 16, 10);
            c.drawImage(this.rowCap, 0, 0, 20);
            c.setClip(0, 0, this.rowBody.getWidth(), this.rowBody.getHeight());
            
            // Copies land at x 0, 6, …, 78, fourteen in all, and the last one reaches x 84, past
            // the 82-pixel edge, so the bar is fully covered.
            for (int x = 0; x < 82; x += 6)
            {
                c.drawImage(tile, x, 0, 20);
            }

            // The 67-pixel value bar is tiled right to left from x 61 down to x 1, then once at x
            // 0. The cap drawn at 74 minus its width ends at x 74, so only its part left of x 67
            // lands in the image.
            this.rowTail = Image.createImage(67, 10);
            Graphics t = this.rowTail.getGraphics();

            for (int x = 61; x > 0; x -= 6)
            {
                t.drawImage(tile, x, 0, 20);
            }

            t.drawImage(tile, 0, 0, 20);
            t.drawImage(this.rowCap, 74 - this.rowCap.getWidth(), 0, 20);
            // The highlighted bars repeat the same construction from the pop5 source, so both sets
            // share sizes and positions.
            this.selectedCap = Image.createImage("/pop5.png");
            this.selectedBody = Image.createImage(82, 10);
            Image tile2 = Image.createImage(6, 10);
            
            Graphics g2 = tile2.getGraphics();
            g2.drawImage(this.selectedCap, -16, 0, 20);
            Graphics c2 = this.selectedBody.getGraphics();
            c2.setClip(0, 0, 16, 10);
            c2.drawImage(this.selectedCap, 0, 0, 20);
            c2.setClip(0, 0, this.selectedBody.getWidth(), this.selectedBody.getHeight());
            
            for (int x = 0; x < 82; x += 6)
            {
                c2.drawImage(tile2, x, 0, 20);
            }

            this.selectedTail = Image.createImage(67, 10);
            Graphics t2 = this.selectedTail.getGraphics();
            for (int x = 61; x > 0; x -= 6)
            {
                t2.drawImage(tile2, x, 0, 20);
            }

            t2.drawImage(tile2, 0, 0, 20);
            t2.drawImage(this.selectedCap, 74 - this.selectedCap.getWidth(), 0, 20);
        }
        catch (IOException exception)
        {
        }

        this.rowCount = 0;
        // Five fixed slots, one per CatchLog index read below. Slots with no kind keep title ID 0,
        // and slots with no weight keep a null label.
        this.rowIcons = new int[5];
        this.rowLabels = new String[5];
        CatchLog log = CatchLog.getInstance();
        int total = 0;
        
        for (int index = 0; index < 5; index++)
        {
            if (log.kinds[index] != -1)
            {
                // Kind 4096 maps to string 62, and every other recorded kind maps to string 83.
                this.rowIcons[index] = log.kinds[index] == 4096 ? 62 : 83;
            }

            StringBuffer buffer = new StringBuffer("");
            
            // A weight of −1 marks an empty slot. rowCount counts filled slots and paintRows draws
            // slots 0 to rowCount−1, so filled slots are expected to come first.
            if (log.weights[index] != -1)
            {
                this.rowCount++;
                total += log.weights[index];
                // The weight is packed, with a high part above the low 4 bits. For 0x23 (35), high
                // is 2 and low is 3, giving "2 <84> 3 <85>". String 188 replaces 84 when high is
                // 1.
                int low = log.weights[index] & 15;
                int high = log.weights[index] >> 4;
                buffer.append(high);
                buffer.append(' ');
                
                if (high == 1)
                {
                    buffer.append(ScreenManager.getString(188));
                }
                else
                {
                    buffer.append(ScreenManager.getString(84));
                }

                buffer.append(' ');
                buffer.append(low);
                buffer.append(' ');
                buffer.append(ScreenManager.getString(85));
                this.rowLabels[index] = buffer.toString();
            }
        }

        // The footer uses the row format, applied to the summed packed total.
        StringBuffer buffer = new StringBuffer("");
        
        // Summing packed values carries low parts into the high part: 0x0A plus 0x09 is 0x13,
        // shown as high 1, low 3.
        int low = total & 15;
        int high = total >> 4;
        
        buffer.append(high);
        buffer.append(' ');
        
        if (high == 1)
        {
            buffer.append(ScreenManager.getString(188));
        }
        else
        {
            buffer.append(ScreenManager.getString(84));
        }

        buffer.append(' ');
        buffer.append(low);
        buffer.append(' ');
        buffer.append(ScreenManager.getString(85));
        this.totalLabel = buffer.toString();
        
        if (Fishing.gameType == 2)
        {
            // Opens on the page holding the player's rank, at ten ranks per page: ranks 1 to 10
            // give page 1, and rank 23 gives page 3.
            this.pageIndex = (Progress.rank - 1) / 10 + 1;
            return;
        }

        this.pageIndex = 1;
    }

    /**
     * Paints with the Graphics passed in data; every event other than 0x2001 and 0x2004 returns
     * false.
     */
    public final boolean handleEvent(int event, int arg, Object data)
    {
        switch (event)
        {
            case 0x2001:
                this.headerImage = null;
                this.rowBody = null;
                this.rowTail = null;
                this.rowCap = null;
                this.selectedCap = null;
                this.selectedBody = null;
                this.selectedTail = null;
                this.font = null;
                
                if (this.rowIcons != null)
                {
                    for (int index = 0; index < this.rowIcons.length; index++)
                    {
                        this.rowIcons[index] = 0;
                    }
                }

                this.rowIcons = null;
                
                if (this.rowLabels != null)
                {
                    for (int index = 0; index < this.rowLabels.length; index++)
                    {
                        this.rowLabels[index] = null;
                    }
                }

                this.rowLabels = null;
                this.totalLabel = null;
                
                if (this.entries != null)
                {
                    for (int index = 0; index < this.entries.length; index++)
                    {
                        this.entries[index] = null;
                    }
                }

                this.entries = null;
                return true;

            case 0x2004:
                if (Fishing.gameType == 2)
                {
                    this.paintPaged((Graphics)data);
                }
                else
                {
                    this.paintRows((Graphics)data);
                }

                return true;

            default:
                return false;
        }
    }

    /** Paint paged table mode with up to 10 entries per page. */
    private void paintPaged(Graphics graphics)
    {
        int index;
        // The page covers start up to end−1, at most ten entries. With 23 entries on page 3, start
        // is 20 and end is 23.
        int start = 10 * (this.pageIndex - 1);
        int end;
        end = start + (this.entries.length - start < 10 ? this.entries.length - start : 10);
        int y = 0;
        graphics.drawImage(this.headerImage, 0, 0, 20);
        Fishing.font.drawString(graphics, 60, 3, ScreenManager.getString(86));
        Fishing.font.drawString(graphics, 121, 22, ScreenManager.getString(87));
        y += this.headerImage.getHeight() + 2;
        // The value column starts one pixel right of the title bar: 16 + 82 + 1 = 99 with the
        // built images.
        int barX = 16 + this.rowBody.getWidth() + 1;
        
        for (index = start; index < end; index++)
        {
            // The row at rank−1 uses the highlighted bars and this.font; every other row uses the
            // normal bars and Fishing.font.
            if (index == Progress.rank - 1)
            {
                graphics.drawImage(this.selectedCap, 0, y, 20);
                graphics.drawImage(this.selectedBody, 16, y, 20);
                // The title text is the entry's position and the string for its nameId, with
                // spaces around the position.
                String s = new StringBuffer().append(" ").append(this.entries[index].position)
                        .append(" ").toString();
                String s2 = new StringBuffer().append(s)
                        .append(ScreenManager.getString(this.entries[index].nameId)).toString();
                this.font.drawString(graphics, 12, y + 2, s2);
                int sela = barX + (74 - this.selectedCap.getWidth());
                graphics.drawImage(this.selectedCap, sela, y, 20);
                graphics.drawImage(this.selectedTail, barX, y, 20);
                // The value shows weight >> 4 and weight % 16 with strings 84 and 85. For
                // nonnegative weights, % 16 equals the low 4 bits used in the constructor.
                this.font.drawString(graphics, barX + 2, y + 2,
                        new StringBuffer().append(this.entries[index].weight >> 4).append(" ").append(ScreenManager.getString(84))
                                .append(" ").append(this.entries[index].weight % 16).append(" ").append(ScreenManager.getString(85)).toString());
            }
            else
            {
                graphics.drawImage(this.rowCap, 0, y, 20);
                graphics.drawImage(this.rowBody, 16, y, 20);
                String s = new StringBuffer().append(" ").append(this.entries[index].position).append(" ").toString();
                String s2 = new StringBuffer().append(s).append(ScreenManager.getString(this.entries[index].nameId)).toString();
                Fishing.font.drawString(graphics, 12, y + 2, s2);
                int sela = barX + (74 - this.rowCap.getWidth());
                graphics.drawImage(this.rowCap, sela, y, 20);
                graphics.drawImage(this.rowTail, barX, y, 20);
                Fishing.font.drawString(graphics, barX + 2, y + 2,
                        new StringBuffer().append(this.entries[index].weight >> 4).append(" ").append(ScreenManager.getString(84))
                                .append(" ").append(this.entries[index].weight % 16).append(" ").append(ScreenManager.getString(85)).toString());
            }

            // Rows are 13 pixels apart: the 10-pixel bar plus a 3-pixel gap.
            y += this.rowBody.getHeight() + 3;
        }
    }

    /** Paint simple list mode with species rows and a total summary. */
    public final void paintRows(Graphics graphics)
    {
        int index;
        int y = 0;
        graphics.drawImage(this.headerImage, 0, 0, 20);
        Fishing.font.drawString(graphics, 60, 3, ScreenManager.getString(86));
        y += this.headerImage.getHeight() + 2;
        int barX = 16 + this.rowBody.getWidth() + 1;
        
        // Draws slots 0 to rowCount−1 with the titles and labels prepared in the constructor.
        for (index = 0; index < this.rowCount; index++)
        {
            graphics.drawImage(this.rowCap, 0, y, 20);
            graphics.drawImage(this.rowBody, 16, y, 20);
            Fishing.font.drawString(graphics, 16, y + 2, ScreenManager.getString(this.rowIcons[index]));
            int sela = barX + (74 - this.rowCap.getWidth());
            graphics.drawImage(this.rowCap, sela, y, 20);
            graphics.drawImage(this.rowTail, barX, y, 20);
            Fishing.font.drawString(graphics, barX + 2, y + 2, this.rowLabels[index]);
            y += this.rowBody.getHeight() + 3;
        }

        // This extra step leaves one empty row height between the last catch and the total line.
        y += this.rowBody.getHeight() + 3;
        graphics.drawImage(this.rowCap, 0, y, 20);
        graphics.drawImage(this.rowBody, 16, y, 20);
        // The total line uses string 88 as its title and totalLabel as its value.
        Fishing.font.drawString(graphics, 16, y + 2, ScreenManager.getString(88));
        int sela = barX + (74 - this.rowCap.getWidth());
        graphics.drawImage(this.rowCap, sela, y, 20);
        graphics.drawImage(this.rowTail, barX, y, 20);
        Fishing.font.drawString(graphics, barX + 2, y + 2, this.totalLabel);
    }
}
