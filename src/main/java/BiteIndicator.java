import javax.microedition.lcdui.Graphics;

/**
 * The bite meter of the casting scene: a column of six cells in the top-left corner. A bite that
 * pulls fills it deeper on every tick; a nibble or a cautious bite only twitches it. The fishing
 * scene sets the bite (setBite) and ticks it every 100 ms step while a cast is out.
 */
public final class BiteIndicator extends Widget {
    /** Ticks the current bite has run. */
    public static int biteLevel;
    /** A bait thief holds the bait: the bite runs on until the cast times out. */
    public static boolean engaged;
    /** 0 a fish bites, 2 a bait thief, 3 a nibble, -1 no bite. */
    public static int mode = -1;
    /** Ticks from the start of the bite in which a strike hooks; 0 is the whole bite. */
    private static int window;
    private boolean biting;
    private boolean pulling;
    private int frame;

    public BiteIndicator() {
        this.setSize(8, 32);
        this.setPosition(2, 2);
    }

    /** Readies the meter for a new cast. */
    public final void prepare() {
        biteLevel = 0;
        window = 0;
        this.frame = 0;
        this.pulling = false;
    }

    /** Ends the bite shown. */
    public final void clear() {
        this.biting = false;
        mode = -1;
        engaged = false;
        this.notifyOwner();
    }

    public final void reset() {
        this.clear();
        this.prepare();
    }

    public final void tick() {
        this.frame++;
        if (this.biting) {
            biteLevel++;
        }
        this.notifyOwner();
    }

    /** Starts (on) or ends a bite; pull shows it pulling rather than twitching. */
    public final void setBite(boolean on, int mode, boolean pull, int window) {
        this.biting = on;
        BiteIndicator.mode = mode;
        this.pulling = pull;
        BiteIndicator.window = window;
        engaged = on && mode == 2;
        if (on) {
            biteLevel = 0;
        }
        this.notifyOwner();
    }

    public final boolean isBiting() {
        return this.biting;
    }

    /**
     * How deep the fish has the bait, 0..5, as the fight starts. Only a fish (mode 0) can be
     * hooked, and only within its window: otherwise 6, a strike that misses.
     */
    public static final int getFightStage() {
        if (mode != 0 || window > 0 && biteLevel > window) {
            return 6;
        }
        return biteLevel < 5 ? biteLevel : 5;
    }

    public final boolean handleEvent(int event, int arg, Object data) {
        if (event != 8196) {
            return false;
        }
        Graphics g = (Graphics) data;
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        if (this.biting) {
            // Cells fill from the bottom, 5 px apart.
            int cells = this.pulling ? (biteLevel < 5 ? biteLevel + 1 : 6) : 1 + (this.frame & 1);
            g.setColor(14680064);
            for (int i = 0; i < cells; i++) {
                g.fillRect(1, this.height - 5 - i * 5, this.width - 2, 4);
            }
        }
        return true;
    }
}
