/**
 * Keeps one SkillSet, made by createInstance, whose constructor fills eight parallel slots: a
 * fixed slot id, a label id resolved through GameDisplay.getString, and a bit mask in flags. The
 * slot and label tables are static and hold zeros until createInstance runs. hasFlag tests the
 * mask of the current index against the given bits: with index 0 the mask is 233 = 128 + 64 + 32 +
 * 8 + 1, so hasFlag(8) is true. anyBitSet does the same test on two arbitrary ints. Indexes
 * outside 0 to 7 throw ArrayIndexOutOfBoundsException.
 */
public final class SkillSet {
    public int index;                      // current slot 0..7
    private static SkillSet instance;            // single instance
    public int[] flags = new int[8];
    public static final int[] slotIds = new int[8];
    public static final int[] labelIds = new int[8];                            // text label id per slot

    public static final void createInstance() {
        if (instance == null) {
            instance = new SkillSet();
        }
    }

    public static final int getSlotId(int index) {
        return slotIds[index];
    }

    public static final String getLabel(int index) {
        return GameDisplay.getString(labelIds[index]);
    }

    private SkillSet() {
        // init slot id and label id tables
        slotIds[0] = 150;
        slotIds[1] = 151;
        slotIds[2] = 152;
        slotIds[3] = 153;
        slotIds[4] = 154;
        slotIds[5] = 155;
        slotIds[6] = 156;
        slotIds[7] = 157;
        labelIds[0] = 142;
        labelIds[1] = 143;
        labelIds[2] = 144;
        labelIds[3] = 145;
        labelIds[4] = 146;
        labelIds[5] = 147;
        labelIds[6] = 148;
        labelIds[7] = 149;
        // per-slot flag masks
        flags[0] = 233;
        flags[1] = 277;
        flags[2] = 341;
        flags[3] = 169;
        flags[4] = 282;
        flags[5] = 346;
        flags[6] = 234;
        flags[7] = 166;
        index = 0;
    }

    public static final SkillSet getInstance() {
        return instance;
    }

    public final boolean hasFlag(int flag) {
        int f = flags[index];
        if ((f & flag) != 0) {
            return true;
        }
        return false;
    }

    // returns true if (a & b) != 0
    public final boolean anyBitSet(int a, int b) {
        if ((a & b) != 0) {
            return true;
        }
        return false;
    }
}
