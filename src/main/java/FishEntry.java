// One angler of the tournament log (FishLog): rank, name and score.
public final class FishEntry {
    public int number;                           // rank in the last ranking, 1-based
    public int nameId;                           // string id of the angler's name
    public int value;                            // score the ranking sorts by, packed like a weight
    public int count;                            // fish caught in this stage (the player's entry)
    public int total;                            // running total of the kept catches (the player's entry)

    public FishEntry(int nameId) {
        this.nameId = nameId;
    }
}
