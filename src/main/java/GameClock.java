// Game clock (day, hour, minute) plus the day's best catches.
public final class GameClock {
    /**
     * startDay(1) also allocates the two slot arrays, which clearRecords and every slot method
     * need.
     */
    private GameClock() {
        GameDisplay.getString(141);
        startDay(1);
    }

    /**
     * Only the first call creates the instance. getInstance returns null until this has run.
     */
    public static final void createInstance() {
        if (instance == null) {
            instance = new GameClock();
        }
    }

    public static final GameClock getInstance() {
        return instance;
    }

    // serialize day/time, points and the five catch slots into buffer at offset
    public final void writeTo(byte[] buf, int off) {
        // Minutes counted from day 1 at 00:00, written big-endian in two bytes. Day 2 at 06:30
        // gives (24 + 6) * 60 + 30 = 1830.
        int total = ((day - 1) * 24 + hour) * 60 + minute;
        buf[off++] = (byte) (total >>> 8);
        buf[off++] = (byte) (total);
        buf[off++] = (byte) (points >>> 8);
        buf[off++] = (byte) (points & 255);
        for (int i = 0; i < 5; i++) {
            // Each slot takes exactly three bytes. An empty slot is written as three 0xFF bytes,
            // which readFrom reads back as -1 and treats as empty.
            if (perFishHigh[i] != -1) {
                // Only whether the cause id is zero survives. readFrom turns any nonzero id into
                // 4096.
                buf[off++] = (byte) (perFishHigh[i] == 0 ? 0 : 1);
                buf[off++] = (byte) (bestWeights[i] >>> 8);
                buf[off++] = (byte) (bestWeights[i] & 255);
                continue;
            }
            // empty slot: three 0xFF bytes
            buf[off++] = -1;
            buf[off++] = -1;
            buf[off++] = -1;
        }
    }


    // restore day/time, points and catch slots from buffer at offset
    // buffer layout: [total minutes (2)] [points (2)] ([status, weight (2)] x5)
    public final void readFrom(byte[] buf, int off) {
        int total = ((buf[off] & 255) << 8) | (buf[off + 1] & 255);
        // There are 1440 minutes per day. 1830 gives day 1 plus one, so day 2, with 390 left over:
        // hour 6, minute 30.
        day = total / 1440;
        int rest = total - day * 1440;
        day++;
        hour = rest / 60;
        rest -= hour * 60;
        minute = rest % 60;
        off += 2;
        points = (buf[off] & 255) << 8;
        off += 1;
        points |= buf[off] & 255;
        // slot: status(1 byte) + weight (2 bytes)
        off += 1;
        // finishedCount is not stored. It is rebuilt by counting every slot whose status byte is 0
        // or positive.
        finishedCount = 0;
        for (int i = 0; i < 5; i++) {
            if (buf[off] > 0) {
                perFishHigh[i] = 4096;
                bestWeights[i] = ((buf[off + 1] & 255) << 8) | (buf[off + 2] & 255);
                finishedCount++;
            } else if (buf[off] == 0) {
                perFishHigh[i] = 0;
                bestWeights[i] = ((buf[off + 1] & 255) << 8) | (buf[off + 2] & 255);
                finishedCount++;
            } else if (buf[off] <= -1) {
                perFishHigh[i] = -1;
                bestWeights[i] = -1;
            }
            off += 3;
        }
    }


    // mode set by setMode
    public static int mode = 1;

    public static int countdown;                 // ticks left, reset to 12 by setMode
    public static int changeCount = 0;           // incremented by setMode

    public boolean introShown = false;           // set once by markIntroShown

    public int warmup = 5;                       // zeroed by markIntroShown

    public int hour = 6;
    public int minute = 0;
    public int day = 1;

    public short[] perFishHigh;                    // per-slot cause id, -1 when empty
    public int[] bestWeights;                    // per-slot weight, -1 when empty

    public int finishedCount;                    // number of slots that have data

    public int points;                           // 16-bit value kept in the save data

    public int highScore = 0;                    // best single catch

    public static GameClock instance;

    // start a day — init the slot arrays if needed, reset daily state
    public final void startDay(int d) {
        day = d;
        hour = 6;
        minute = 0;
        // The arrays are allocated once and reused on later days. clearRecords then marks every
        // slot empty.
        if (perFishHigh == null && bestWeights == null) {
            bestWeights = new int[5];
            perFishHigh = new short[5];
        }
        clearRecords();
        points = 0;
        highScore = 0;
    }


    // clear all five weight slots
    public final void clearRecords() {
        for (int i = 0; i < 5; i++) {
            bestWeights[i] = -1;
            perFishHigh[i] = -1;
        }
        finishedCount = 0;
    }

    // record a catch at causeId with given weight. returns true if record updated.
    public final boolean addRecord(int causeId, int weight) {
        // Slots 0 to finishedCount-1 stay sorted by weight in ascending order, so slot 0 holds the
        // lightest kept catch.
        boolean wasFull = finishedCount == 5;           // was the list full before insertion
        if (highScore < weight) {
            highScore = weight;
            // persist to score table if applicable
            if (Fishing.difficulty != 0) {
                // The score table uses five ints per locationIndex: offset 0 for difficulty 2, offset
                // 3 otherwise. A new best is saved at once.
                int idx = Fishing.locationIndex * 5;
                int row = Fishing.difficulty == 2 ? 0 : 3;
                idx += row;
                if (Fishing.difficulty != 0 && weight > Fishing.bestScores[idx]) {
                    Fishing.bestScores[idx] = weight;
                    Fishing.saveGame(false, true, false);
                }
            }
        }
        boolean updated = true;                         // assume new record
        int w = weight;
        int c = causeId;
        if (wasFull) {                                  // list full — try to replace lowest entry
            // Walks down from the heaviest slot, swapping the carried weight into each lighter
            // slot. The value left in w is the one dropped: [1,3,5,7,9] plus 6 gives [3,5,6,7,9]
            // with w = 1.
            for (int i = finishedCount - 1; i >= 0; i--) {
                if (w > bestWeights[i]) {
                    int pw = bestWeights[i];
                    short ps = perFishHigh[i];
                    bestWeights[i] = w;
                    perFishHigh[i] = (short) c;
                    w = pw;
                    c = ps;
                }
            }
        } else {                                        // list has room — insertion sort
            // Example: [2,5,8] plus 4 carries 5 and then 8 forward, ending as [2,4,5,8].
            for (int i = 0; i < finishedCount; i++) {
                if (w < bestWeights[i]) {
                    int pw = bestWeights[i];
                    short ps = perFishHigh[i];
                    bestWeights[i] = w;
                    perFishHigh[i] = (short) c;
                    w = pw;
                    c = ps;
                }
            }
            bestWeights[finishedCount] = w;
            perFishHigh[finishedCount] = (short) c;
            finishedCount++;
        }
        // accumulate per-fish running total in difficulty 2
        if (Fishing.difficulty == 2) {
            // count rises on every catch. total gains the new weight and, when the list was full,
            // loses the dropped one. entries is indexed by playerEntry - 1, so playerEntry
            // must be at least 1.
            FishEntry e = FishLog.getInstance().entries[FishLog.playerEntry - 1];
            e.count++;
            e.total += weight;
            if (wasFull) {
                e.total -= w;
            }
        }
        // A weight equal to the lightest kept one counts as not updated: [3,5,6,7,9] plus 3 leaves
        // the list unchanged.
        if (wasFull && weight == w) {
            updated = false;                            // full and the new weight was the one dropped
        }
        return updated;
    }

    // sum of all stored weights
    public final int totalScore() {
        int s = 0;
        // Only slots below finishedCount are read, and the -1 check skips empty markers.
        for (int i = 0; i < finishedCount; i++) {
            if (bestWeights[i] != -1) {
                s += bestWeights[i];
            }
        }
        return s;
    }

    public final boolean isPastHour() {
        return hour >= FishLog.getInstance().endHour;
    }

    // advance minute counter; roll over hour and day. calls the hourly handler on each full hour.
    public final void advanceTime(int step) {
        if (Fishing.difficulty == 0 && hour == 14) {
            return;                                     // difficulty 0 stops the clock at hour 14
        }
        // At most one hour rolls over per call. handleHourChange fires only when minute lands
        // exactly on 0, so only steps that divide 60 reach every hour.
        minute += step;
        if (minute >= 60) {
            hour++;
            minute %= 60;
            if (hour == 24) {
                hour = 0;
                day++;
            }
        }
        if (minute == 0) {
            Fishing.handleHourChange(hour);
        }
    }

    // counts down; returns -countdown for modes 1/5/9, countdown for modes 2/6/10, else 0
    public final int stepCountdownSigned() {
        // Both stepping methods decrement the same static countdown. After setMode the first call
        // returns a magnitude of 11, reaching 0 on the twelfth call and staying there.
        int v = 0;
        if (mode == 1 || mode == 5 || mode == 9) {
            if (countdown > 0) {
                countdown--;
            }
            v = -countdown;
        } else if (mode == 2 || mode == 6 || mode == 10) {
            if (countdown > 0) {
                countdown--;
            }
            v = countdown;
        }
        return v;
    }

    // counts down; returns countdown for modes 8/9/10, -countdown for modes 4/5/6, else 0
    public final int stepCountdownNegated() {
        int v = 0;
        // Modes 5, 6, 9 and 10 also step in stepCountdownSigned, so calling both methods in one
        // tick uses up two counts.
        if (mode == 8 || mode == 10 || mode == 9) {
            if (countdown > 0) {
                countdown--;
            }
            v = countdown;
        } else if (mode == 4 || mode == 5 || mode == 6) {
            if (countdown > 0) {
                countdown--;
            }
            v = -countdown;
        }
        return v;
    }

    // switch to a new mode and restart the 12-tick countdown
    public final void setMode(int newMode) {
        mode = newMode;
        changeCount++;
        countdown = 12;
    }


    // mark intro as shown; zero warmup counter
    public final void markIntroShown() {
        // Later calls change nothing, even if warmup has been set again.
        if (!introShown) {
            introShown = true;
            warmup = 0;
        }
    }
}
