import java.util.Random;

// Tournament log of difficulty 2: the anglers, the field of the current stage (the heats at lake 0,
// the final of the heats' best sixteen at lake 1) and their scores. The rivals' catches are drawn
// from a seed day by day, so the progress record keeps only the seed, the field and the player's
// entry (bytes 73..91).
public final class FishLog {
    public static FishLog instance;

    public static int playerEntry;               // the player's entry, 1-based into entries
    public static int playerRank;                // the player's rank in the last ranking, 1-based

    public static final int DAYS = 2;            // days of a stage
    public static final int FINALISTS = 16;      // anglers of the final

    public FishEntry[] entries;                  // every angler; the player's is the last
    public FishEntry[] records;                  // the anglers of the current stage, in entries order
    public int stage;                            // the stage: 0 the heats (4 pages), 1 the final (2 pages)
    public int field = -1;                       // bit i set: entries[i] fishes the stage
    public int seed;                             // draws the rivals' catches
    public int closedDay;                        // the last day whose catches are in the values
    public int endHour = 20;                     // the day ends at this hour

    private FishLog() {
        // The rivals are named by strings 89..119, the player by 141.
        entries = new FishEntry[32];
        for (int i = 0; i < 31; i++) {
            entries[i] = new FishEntry(89 + i);
        }
        entries[31] = new FishEntry(141);
        playerEntry = 32;
        selectLocation(0);
    }

    public static final void createInstance() {
        if (instance == null) {
            instance = new FishLog();
        }
    }

    public static final FishLog getInstance() {
        return instance;
    }

    // the stage fished at the lake, with the anglers of the field
    public final void selectLocation(int lake) {
        stage = lake;
        int n = 0;
        for (int i = 0; i < entries.length; i++) {
            if ((field >>> i & 1) != 0) {
                n++;
            }
        }
        records = new FishEntry[n];
        n = 0;
        for (int i = 0; i < entries.length; i++) {
            if ((field >>> i & 1) != 0) {
                records[n++] = entries[i];
            }
        }
    }

    // starts the stage at the lake on day 1: the heats take every angler, the final the field the
    // heats left
    public final void startStage(int lake) {
        if (lake == 0) {
            field = -1;
        }
        for (int i = 0; i < entries.length; i++) {
            entries[i].value = 0;
            entries[i].count = 0;
            entries[i].total = 0;
        }
        seed = Fishing.random.nextInt();
        closedDay = 0;
        selectLocation(lake);
        GameClock.getInstance().startDay(1);
    }

    // Ends the days up to day: each rival adds its catch of every day not counted yet, and the
    // player's entry takes its running total. Angler n of the field lands 200 to 299 + 16n a day.
    public final void closeDay(int day) {
        FishEntry me = entries[playerEntry - 1];
        Random r = new Random(seed);
        for (int d = 1; d <= day; d++) {
            for (int i = 0; i < records.length; i++) {
                int landed = 200 + (r.nextInt() & 0x7fffffff) % (100 + 16 * i);
                if (d > closedDay && records[i] != me) {
                    records[i].value += landed;
                }
            }
        }
        if (day > closedDay) {
            closedDay = day;
        }
        me.value = me.total;
    }

    // the field ranked by value, best first (ties keep their order); numbers the entries and sets
    // playerRank to the player's rank
    public static final FishEntry[] rank(FishEntry[] records) {
        FishEntry[] ranked = new FishEntry[records.length];
        for (int i = 0; i < records.length; i++) {
            int j = i;
            while (j > 0 && ranked[j - 1].value < records[i].value) {
                ranked[j] = ranked[j - 1];
                j--;
            }
            ranked[j] = records[i];
        }
        playerRank = 0;
        for (int i = 0; i < ranked.length; i++) {
            ranked[i].number = i + 1;
            if (ranked[i] == instance.entries[playerEntry - 1]) {
                playerRank = i + 1;
            }
        }
        return ranked;
    }

    // layout: [seed (4)] [field (4)] [player's total (2)] [player's count (2)], the rest unused
    public final void writeTo(byte[] buf, int off) {
        FishEntry me = entries[playerEntry - 1];
        for (int s = 24; s >= 0; s -= 8) {
            buf[off++] = (byte) (seed >>> s);
        }
        for (int s = 24; s >= 0; s -= 8) {
            buf[off++] = (byte) (field >>> s);
        }
        buf[off++] = (byte) (me.total >>> 8);
        buf[off++] = (byte) me.total;
        buf[off++] = (byte) (me.count >>> 8);
        buf[off] = (byte) me.count;
    }

    // Restores the stage on the given day: the rivals' values are drawn again for the days before
    // it. selectLocation must have set the stage's lake.
    public final void readFrom(byte[] buf, int off, int day) {
        seed = GameDisplay.readInt(buf, off);
        field = GameDisplay.readInt(buf, off + 4);
        for (int i = 0; i < entries.length; i++) {
            entries[i].value = 0;
        }
        FishEntry me = entries[playerEntry - 1];
        me.total = (buf[off + 8] & 255) << 8 | buf[off + 9] & 255;
        me.count = (buf[off + 10] & 255) << 8 | buf[off + 11] & 255;
        selectLocation(stage);
        closedDay = 0;
        closeDay(day - 1);
    }
}
