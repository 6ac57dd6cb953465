import javax.microedition.lcdui.Graphics;

/**
 * Multi-line scrollable text display within a rectangular area.
 *
 * Renders text using the game font with configurable alignment.
 * Text is word-wrapped and the visible window can be scrolled vertically.
 */
public final class ScrollText extends Widget
{
    /** Horizontal alignment (0=left, 1=center, 2=right). */
    public int alignH;
    /** Vertical alignment (0=top, 1=center, 2=bottom). */
    public int alignV;
    /** Pixel X position of the text anchor (left edge/center/right edge). */
    public int drawX;
    /** Pixel Y position of the first visible line. */
    public int drawY;
    /** All wrapped text lines, one char array per line. */
    public char[][] lines;
    /** Current scroll offset (first visible line index). */
    public int scrollIndex;
    /** Maximum number of lines that fit in the widget's height. */
    public int visibleLines;
    /** Total scrollable range (lines.length - visibleLines). */
    public int maxScroll;
    /** Name of the component to receive scroll metric callbacks. */
    public String componentName;
    /** Cached reference to the target component. */
    public EventHandler target;

    /**
     * Create a new ScrollText with the specified text alignment.
     *
     * @param horizontalAlign horizontal alignment
     * @param verticalAlign vertical alignment
     */
    public ScrollText(int horizontalAlign, int verticalAlign)
    {
        super();
        this.alignH = horizontalAlign;
        this.alignV = verticalAlign;
    }

    /** Set the widget size in character cells. */
    public final void setSizeInChars(int column, int row)
    {
        this.setSize(column * Fishing.defaultFont.charWidth, row * Fishing.defaultFont.lineHeight);
    }

    /** Set the display text, word-wrapping to the widget's width. */
    public final void setText(String text)
    {
        this.lines = Fishing.defaultFont.wrap(text, this.width);
        // This is the largest scroll index. It is negative when the text fits: 3
        // lines with 5 visible gives -2, so down-scrolling never moves. visibleLines comes from
        // event 0x2000, so calling this before that gives 0 visible lines.
        this.maxScroll = this.lines.length - this.visibleLines;
        this.scrollIndex = 0;
        
        if (this.target != null)
        {
            // The target learns the range (8224), the position (8226) and the page size (8225).
            this.target.handleEvent(8224, this.maxScroll, null);
            this.target.handleEvent(8226, this.scrollIndex, null);
            this.target.handleEvent(8225, this.visibleLines, null);
        }

        this.notifyOwner();
    }

    /** Bind to a target component for scroll state notifications. */
    public final void bindTarget(String name)
    {
        this.componentName = name;
        // The target is looked up once, here, by name; later changes under that name are not
        // followed.
        this.target = GameDisplay.getScreen(this.componentName);
    }

    public final boolean handleEvent(int event, int arg, Object data)
    {
        switch (event)
        {
            case 0x2000:
                this.eventMask = 16646;
                this.scrollIndex = 0;
                this.maxScroll = 0;
                // With height 50 and lineHeight 12, 4 lines fit and 2 pixels remain. Centering
                // gives drawY 1; bottom alignment gives 2.
                this.visibleLines = this.height / Fishing.defaultFont.lineHeight;
                int remainder = this.height - this.visibleLines * Fishing.defaultFont.lineHeight;
                
                switch (this.alignV)
                {
                    case 0:
                        this.drawY = 0;
                        break;

                    case 1:
                        this.drawY = remainder / 2;
                        break;

                    // An alignV outside 0-2 leaves drawY unchanged.
                    case 2:
                        this.drawY = remainder;
                }

                switch (this.alignH)
                {
                    case 0:
                        this.drawX = 0;
                        break;

                    case 1:
                        // drawX is the text anchor: half the width for centered text, the full
                        // width for right-aligned text.
                        this.drawX = this.width / 2;
                        break;

                    case 2:
                        this.drawX = this.width;
                        break;
                }

                if (this.target != null)
                {
                    this.target.handleEvent(8225, this.visibleLines, null);
                }

                return false;

            case 0x2001:
                if (this.lines != null)
                {
                    for (int index = 0; index < this.lines.length; index++)
                    {
                        // Rows are cleared before the array itself is dropped.
                        this.lines[index] = null;
                    }

                    this.lines = null;
                }

                this.componentName = null;
                this.target = null;
                return true;

            case 0x2004:
                // Only visibleLines rows are drawn, starting at scrollIndex.
                Fishing.defaultFont.drawLines((Graphics)data, this.drawX, this.drawY, this.lines, this.alignH, this.scrollIndex, this.visibleLines);
                return true;

            case 0x800:
                switch (arg)
                {
                    case 0x2:
                    case 0x100:
                        // Up keys stop at 0; down keys stop at maxScroll.
                        if (this.scrollIndex > 0)
                        {
                            this.scrollIndex--;
                            
                            if (this.target != null)
                            {
                                this.target.handleEvent(8226, this.scrollIndex, null);
                            }
                            
                            this.notifyOwner();
                        }
                        return true;

                    case 0x4:
                    case 0x4000:
                        if (this.scrollIndex < this.maxScroll)
                        {
                            this.scrollIndex++;
                            
                            if (this.target != null)
                            {
                                this.target.handleEvent(8226, this.scrollIndex, null);
                            }
                            
                            this.notifyOwner();
                        }
                        return true;

                    default:
                        // Other keys return false so they stay unhandled.
                        return false;
                }
        }

        return false;
    }
}
