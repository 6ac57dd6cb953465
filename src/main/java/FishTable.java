import java.io.DataInputStream;
import java.io.IOException;

/**
 * One fishing spot of a lake: its place on the lake map, what feeds there and how the fish behave,
 * plus the reader of the spot's scene map. A lake's map file holds one chunk per spot (tag = spot
 * index) of big-endian ints: the header, the slot count, the packed slot positions and the sprite
 * triples (see SpotView.loadMap).
 */
public final class FishTable {
    /** Description string per lake and spot. */
    public static final int[][] descriptionIds = {
        {240, 241, 242, 243, 244, 245},
        {246, 247, 248, 249, 250, 251}};

    /**
     * Header of the map last loaded: the category of slot n in bits 4n..4n+3. Category 1 is cover,
     * where bait thieves take the bait.
     */
    public static int mapHeader;

    public int nameId;                     // string id of the spot name
    public int x;                          // position on the lake image
    public int y;
    public int feedType;                   // 1..4, adjusts the slot counts in computeSlots
    public boolean abundant;               // keeps all slots when layoutSlots thins them
    public int behavior;                   // 0..4, adjusts the slot counts in computeSlots

    /** Every spot passes flag true; this version reads nothing from it. */
    public FishTable(int nameId, int x, int y, boolean flag, int feedType, boolean abundant, int behavior) {
        this.nameId = nameId;
        this.x = x;
        this.y = y;
        this.feedType = feedType;
        this.abundant = abundant;
        this.behavior = behavior;
    }

    /** Returns the ints of the spot's chunk in the map file. */
    public static final int[] loadMapData(String file, int spot) {
        DataInputStream in = new ByteReader(file).openEntry(spot);
        try {
            int[] data = new int[in.available() >> 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = in.readInt();
            }
            in.close();
            return data;
        } catch (IOException e) {
            // The stream reads from memory, so this only answers readInt's checked exception.
            return new int[] {0, 0};
        }
    }

    /** The category of the slot under the cursor, from the loaded map's header. */
    public static final int getCategory(int cursor) {
        return mapHeader >>> (cursor << 2) & 0xF;
    }
}
