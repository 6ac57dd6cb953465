/**
 * The lures of the tackle screen (MainMenu mode 1) and the values the bite and fight maths read
 * from the one in use. Mode 0 is the fixed tackle of difficulty 0; modes 1..4 are lures 0..3.
 */
public final class OptionsStore {
    /** Name string per lure, the title of the tackle screen's info box. */
    public static final int[] optionValues = {120, 121, 122, 123};
    private static final int[] descriptionIds = {126, 127, 128, 129};
    private static final int[] usageIds = {132, 133, 134, 135};
    /** Depth names: surface, middle, bottom. */
    private static final int[] depthIds = {172, 173, 174};

    // Per mode: running depth, wait scale (FishingScene.expectedWait) and skill (fish strength).
    private static final int[] DEPTH = {0, 0, 1, 2, 1};
    private static final int[] TIME_SCALE = {1, 1, 2, 1, 2};
    private static final int[] SKILL = {3, 3, 2, 4, 5};

    /** The lure in use, kept in the progress record. */
    public static int current;
    /** The row the lure list opens on. */
    public static int selectedOption;
    public static int depth;
    public static int timeScale;
    public static int skillLevel;
    /** Fish landed in the current fight screen. */
    public static int catchCount;
    private static int mode;

    public static final void init() {
        applyMode(1);
    }

    /** Mode 0 is the tackle of difficulty 0; mode m above 0 takes lure m - 1. */
    public static final void applyMode(int m) {
        mode = m;
        current = m > 0 ? m - 1 : 0;
        selectedOption = current;
        depth = DEPTH[m];
        timeScale = TIME_SCALE[m];
        skillLevel = SKILL[m];
    }

    /** Restores the lure read from the progress record. */
    public static final void setCurrent(int option) {
        applyMode(option + 1);
    }

    /** Takes the lure chosen on row i of the tackle screen. */
    public static final void applyOption(int i) {
        applyMode(i + 1);
    }

    /** 0 for the tackle of difficulty 0, else the lure in use plus one. */
    public static final int getMode() {
        return mode;
    }

    public static final String optionLabel(int i) {
        return new StringBuffer().append(GameDisplay.getString(descriptionIds[i])).append(' ')
                .append(GameDisplay.getString(depthIds[DEPTH[i + 1]])).append(' ')
                .append(GameDisplay.getString(usageIds[i])).toString();
    }
}
