/**
 * One of the two lakes: its name, the six spots (FishTable) and the base counts of fast and slow
 * fish slots that Fishing.computeSlots doubles and adjusts per spot.
 */
public final class LakeType {
    /** Description string per lake, shown under the lake view. */
    public static final int[] descriptionIds = {158, 159};

    public int labelId;                    // string id of the lake name
    public int fastRate;                   // base count of fast (type 0x1000) slots
    public int slowRate;                   // base count of slow slots
    public FishTable[] spots;              // the six spots, filled by Fishing.initLocations

    public LakeType(int labelId, int fastRate, int slowRate) {
        this.labelId = labelId;
        this.fastRate = fastRate;
        this.slowRate = slowRate;
    }
}
