import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Title header bar widget. Draws a background image with a title and an optional subtitle. */
public final class HeaderBar extends Widget
{
    /** Title text, centred in the right-hand area. */
    public String title;
    /** Optional subtitle text to display in the right portion. */
    public String subtitle;
    /** Background image. */
    public Image backgroundImage;

    /** Create a header bar almost as wide as the screen. */
    public HeaderBar()
    {
        super();
        int height;
        
        // The fields are still null here, so the height is always 30 - lineHeight - 1; lineHeight
        // 10 gives 19.
        if (this.subtitle == null)
        {
            height = 30 - Fishing.defaultFont.lineHeight - 1;
        }
        else
        {
            height = 30;
        }

        this.setSize(GameDisplay.getWidth() - 5, height);
        this.setPosition(0, 2);
    }

    /** Set the title and subtitle strings to display. */
    public final void setLabels(String title, String subtitle)
    {
        this.title = title;
        this.subtitle = subtitle;
        this.setSize(this.width, subtitle == null ? 30 - Fishing.defaultFont.lineHeight - 1 : 30);
    }

    public final boolean handleEvent(int event, int arg, Object data)
    {
        switch (event)
        {
            case 0x2001:
                this.backgroundImage = null;
                this.subtitle = null;
                this.title = null;
                return true;

            case 0x2002:
                try
                {
                    // Loaded on event 0x2002; if loading fails, the image stays null.
                    this.backgroundImage = Image.createImage("/pop4.png");
                }
                catch (Exception e)
                {
                }

                return true;

            case 0x2004:
                this.paintHeader((Graphics)data);
                return true;

            default:
                return true;
        }
    }

    /** Paint the background image, centered title, and optional subtitle. */
    public final void paintHeader(Graphics graphics)
    {
        long saved = Widget.packClip(graphics);
        
        if (this.subtitle == null)
        {
            // Without a subtitle, the image is cut to the shorter bar. The saved clip is restored
            // afterwards.
            graphics.setClip(0, 0, this.width, this.height);
        }

        graphics.drawImage(this.backgroundImage, 0, 0, 20);
        Widget.unpackClip(graphics, saved);
        
        if (this.title != null && Fishing.defaultFont != null)
        {
            // Centers the title in the rightmost 102 pixels less 8; width 171 and a 40-pixel title
            // give 69 + 27 = 96.
            int x = this.width - 102 + (102 - Fishing.defaultFont.stringWidth(this.title) - 8) / 2;
            int pad = 0;
            Fishing.defaultFont.drawString(graphics, x, 3, this.title, 0, 1);
        }

        if (this.subtitle != null && Fishing.defaultFont != null)
        {
            int x = this.width - 48 + (48 - Fishing.defaultFont.stringWidth(this.subtitle)) / 2;
            // The subtitle baseline sits 16 pixels above the last line slot.
            int y = this.height - Fishing.defaultFont.lineHeight - 16;
            Fishing.defaultFont.drawString(graphics, x, y, this.subtitle);
        }
    }
}
