import javax.microedition.lcdui.Graphics;

public final class HudBar extends Widget {
    public BitmapFont font; /* bitmap font for drawing text */
    public static String message = ""; /* current scrolling status message */
    public static int scrollOffset = 0; /* current horizontal scroll position of the message */
    public static int messageWidth = 0; /* pixel width of the current message string */
    /**
     * Entry n of this array is returned when the random draw is n. The extra draw value equal to
     * the array length selects messageForIndex.
     */
    public static final int[] messageKeys = { 21, 22, 23, 24, 26, 27 }; /* string table keys for random status messages */

    /*
     * Constructs a HudBar, positioning it near the bottom of the screen.
     * Loads the bitmap font and pre-measures the initial message width.
     */
    public HudBar() {
        this.setPosition(0, GameDisplay.getHeight() - 21);
        this.setSize(GameDisplay.getWidth(), 10);
        this.font = BitmapFont.load("defaultfont");
        // The 20 extra pixels are the gap before the repeated copy of the message.
        messageWidth = this.font.stringWidth(HudBar.message) + 20;
    }

    /*
     * Picks a random status message from the message pool. When messageIndex is
     * not -1, the message for that index is one more candidate.
     */
    public static final String pickMessage(final int messageIndex) {
        // When messageIndex is -1, only these keys can be drawn. Otherwise, each of the seven
        // candidates has a 1-in-7 chance.
        int i = messageKeys.length;
        if (messageIndex != -1)
            ++i;
        final int n = Fishing.randomInt(i);
        if (n == messageKeys.length) {
            return messageForIndex(messageIndex);
        }
        return GameDisplay.getString(HudBar.messageKeys[n]);
    }

    public static final String messageForIndex(final int n) {
        switch (n) {
            case 0: {
                return GameDisplay.getString(272);
            }
            case 1: {
                return GameDisplay.getString(25);
            }
            default: {
                // Indices other than 0 and 1 give a single space.
                return " ";
            }
        }
    }

    public final boolean handleEvent(final int eventCode, final int value, final Object gfx) {
        switch (eventCode) {
            case 8196: {
                this.paintBar((Graphics) gfx);
                break;
            }
            case 8193: {
                this.font = null;
                break;
            }
        }
        return true;
    }

    public final void paintBar(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameDisplay.getWidth(), 10);
        g.setColor(11602184);
        g.drawLine(0, 0, GameDisplay.getWidth(), 0);
        g.drawLine(0, 9, GameDisplay.getWidth(), 9);
        this.font.drawString(g, -HudBar.scrollOffset, 2, HudBar.message);
        // A second copy drawn one messageWidth later fills the gap, so the text wraps around.
        this.font.drawString(g, HudBar.messageWidth - HudBar.scrollOffset, 2, HudBar.message);
        // Anchor 40 is BOTTOM|RIGHT, which pins the badge to the bar's lower-right corner.
        g.drawImage(FishingController.badgeImage, this.width, this.height, 40);
    }

    public final void advanceScroll() {
        HudBar.scrollOffset += 5;
        // Resetting at messageWidth puts the second copy where the first one started, so the jump
        // does not show.
        if (HudBar.scrollOffset >= HudBar.messageWidth) {
            HudBar.scrollOffset = 0;
        }
        this.notifyOwner();
    }

    public final void setMessage( final String message) {
        HudBar.message = message;
        HudBar.messageWidth = this.font.stringWidth(HudBar.message) + 20;
        HudBar.scrollOffset = 0;
    }
}
