/*
 * These tests drive the game through GameHarness key presses from a fresh start. A FishingMenu
 * cursor is moved with down presses and confirmed with fire. The helpers build on each other:
 * startGame, then startTournament, then cast and reelIn or endDay. Each test seeds the day's catch
 * through GameClock.addRecord, so the board, ranks and saved values it checks are known in
 * advance. Saved state is checked across GameHarness.restart, after which the menu field must be
 * read again from Fishing.currentScene.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Issue 6: the day's end and its score board, the tournament (days, stages, its save and continue)
 * and the tutorial, driven by keys from the program's own start.
 */
public class DayTest
{
    /**
     * The menu that select and activate read from; each start or restart reassigns it from
     * Fishing.currentScene.
     */
    private FishingMenu menu;

    /** Presses down until the menu selects the item with this id. */
    private void select(int id)
    {
        // Stops after 16 presses, so an id the menu never reaches fails the assert below instead
        // of looping forever.
        for (int i = 0; i < 16 && menu.getSelectedId() != id; i++) {
            GameHarness.press(GameHarness.DOWN);
        }
        assertEquals(id, menu.getSelectedId());
    }

    private void activate(int id)
    {
        select(id);
        GameHarness.press(GameHarness.FIRE);
    }

    /**
     * The board splits a weight value into value >> 4 and value & 15, shown with strings 84 and 85
     * between them; for example 0x21 is expected as weight(2, 1).
     */
    private static String weight(int quantity, int size)
    {
        return quantity + " " + GameDisplay.getString(84) + " " + size + " " + GameDisplay.getString(85);
    }

    /** From the main menu (tutorial already left) to a game of game select's item, at its lake. */
    private void startGame(int item)
    {
        GameHarness.start();
        // With the tutorial flag cleared, item 0 opens game select (menu state 4) instead of going
        // straight to casting as the tutorial does.
        Fishing.tutorialEnabled = false;
        menu = Fishing.currentScene;
        activate(0);
        assertEquals(4, menu.menuState);
        activate(item);
        GameHarness.waitForScreen("lakeSelection");
        GameHarness.press(GameHarness.SOFT_RIGHT);    // the lake
        GameHarness.press(GameHarness.SOFT_RIGHT);    // the spot
        GameHarness.waitForScreen("casting");
    }

    /** A tournament at its first day; the day's opening popup is dismissed. */
    private void startTournament()
    {
        startGame(1);
        // Item 1 of game select is the tournament, which sets difficulty 2.
        assertEquals(2, Fishing.difficulty);
        // The day's opening popup is still pending here; the soft-right press below dismisses it.
        assertTrue(FishingScene.nothingCaughtPending);
        GameHarness.press(GameHarness.SOFT_RIGHT);
    }

    /** Presses fire until a cast moves the clock on. */
    private static void cast(GameClock clock)
    {
        // If 100 presses 50 ms apart never change the minute, this returns silently and the
        // caller's asserts catch it.
        int minute = clock.minute;
        for (int i = 0; i < 100 && clock.minute == minute; i++) {
            GameHarness.press(GameHarness.FIRE);
            GameHarness.sleep(50);
        }
    }

    /** Waits for the cast to end, reeling the line in (fire) once a bite is over. */
    private static void reelIn(FishingScene scene)
    {
        for (int i = 0; i < 300; i++) {
            boolean over;
            // The screen and the bite state are read under GameDisplay.lock, so they are read
            // together with the game's own updates.
            synchronized (GameDisplay.lock) {
                if (GameHarness.screen() != scene) {
                    return;
                }
                // A bite is over once biteTicks passes biteDelay plus hookDelay and the indicator
                // no longer shows a bite; fire then reels the line in.
                over = scene.biteTicks > FishingScene.biteDelay + FishingScene.hookDelay && !scene.biteIndicator.isBiting();
            }
            if (over) {
                GameHarness.press(GameHarness.FIRE);
            }
            GameHarness.sleep(100);
        }
    }

    /** "End day" from the casting menu (tournament only) and yes. */
    private ScoreBoardScene endDay()
    {
        GameHarness.press(GameHarness.SOFT_LEFT);
        activate(7);
        assertEquals(8, menu.menuState);
        activate(1);
        // The cast holds because waitForScreen has returned the screen named scoreBoard.
        return (ScoreBoardScene) GameHarness.waitForScreen("scoreBoard");
    }

    @Test
    public void theDayEndsAtTheEndHourAndTheBoardListsItsCatchesAndTotal()
    {
        startGame(0);
        FishingScene scene = (FishingScene) GameHarness.screen();
        GameClock clock = GameClock.getInstance();
        // Two catches, 0x21 and 0x35, so the board is expected to show 2/1 and 3/5, and the total
        // 0x56 as 5/6.
        clock.addRecord(4096, 0x21);
        clock.addRecord(0, 0x35);
        // One hour before the end hour at minute 45: one cast moves the clock 15 minutes, as the
        // tournament test sees from 0 to 15, so it reaches the end hour.
        clock.hour = FishLog.getInstance().endHour - 1;
        clock.minute = 45;
        cast(clock);
        assertTrue(clock.isPastHour());
        reelIn(scene);

        FishingLog board = ((ScoreBoardScene) GameHarness.waitForScreen("scoreBoard")).board;
        assertEquals(1, board.pageCount);
        assertEquals(2, board.entryCount);
        assertEquals(GameDisplay.getString(62), board.labels[0]);
        assertEquals(weight(2, 1), board.values[0]);
        assertEquals(GameDisplay.getString(83), board.labels[1]);
        assertEquals(weight(3, 5), board.values[1]);
        assertEquals(weight(5, 6), board.totalText);

        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitForScreen("mainMenu");
        // The day's total 0x56 goes into slot 4 of the lake's five bestScores slots at
        // locationIndex * 5.
        assertEquals(0x56, Fishing.bestScores[Fishing.locationIndex * 5 + 4]);
    }

    @Test
    public void aTournamentSavedOnACastContinuesAfterARestartAtTheSameDayLakeSlotsAndScore() throws Exception
    {
        startTournament();
        GameClock clock = GameClock.getInstance();
        FishLog log = FishLog.getInstance();
        clock.addRecord(0, 0x35);
        clock.addRecord(4096, 0x48);
        cast(clock);
        // The tournament day starts at 6:00, so the first cast leaves 6:15.
        assertEquals(15, clock.minute);
        int seed = log.seed, lake = Fishing.locationIndex, spot = Fishing.spotIndex;
        // The progress record holds the bite counts where loadState reads them: fast, then slow.
        RecordStore store = RecordStore.openRecordStore("fishing_data", false);
        byte[] progress = store.getRecord(3);
        store.closeRecordStore();
        assertEquals(Fishing.fastBites, progress[4]);
        assertEquals(Fishing.slowBites, progress[5]);

        // Forgotten in memory, so only the progress record can bring it back.
        log.startStage(1);
        // 1 - lake swaps between lakes 0 and 1, so a matching lake after the restart can only come
        // from the stored progress.
        clock.startDay(3);
        Fishing.locationIndex = 1 - lake;
        GameHarness.restart();
        assertTrue(Fishing.tournamentSaved);
        menu = Fishing.currentScene;
        activate(0);
        activate(1);
        // With a tournament saved, choosing the tournament opens menu state 12; its item 1 resumes
        // the saved game.
        assertEquals(12, menu.menuState);
        activate(1);
        GameHarness.waitForScreen("casting");

        assertEquals(2, Fishing.difficulty);
        assertEquals(1, clock.day);
        assertEquals(6, clock.hour);
        assertEquals(15, clock.minute);
        assertEquals(lake, Fishing.locationIndex);
        assertEquals(spot, Fishing.spotIndex);
        // bestWeights stays in ascending order, so 0x35 sits before 0x48, each with the first
        // addRecord argument kept in perFishHigh.
        assertEquals(0x35, clock.bestWeights[0]);
        assertEquals(0, clock.perFishHigh[0]);
        assertEquals(0x48, clock.bestWeights[1]);
        assertEquals(4096, clock.perFishHigh[1]);
        assertEquals(0x35 + 0x48, clock.totalScore());
        // playerEntry is 1-based, hence the - 1.
        FishEntry me = log.entries[FishLog.playerEntry - 1];
        assertEquals(0x35 + 0x48, me.total);
        assertEquals(2, me.count);
        assertEquals(seed, log.seed);
        // Stage 0 is the heat, with 32 records; the final keeps FINALISTS of them.
        assertEquals(0, log.stage);
        assertEquals(32, log.records.length);
    }

    @Test
    public void theTournamentRanksEachDayAndGoesOnToItsNextDayItsFinalAndItsEnd()
    {
        startTournament();
        GameClock clock = GameClock.getInstance();
        FishLog log = FishLog.getInstance();
        // Five of the heaviest fish a day: no rival lands as much.
        for (int i = 0; i < 5; i++) {
            clock.addRecord(0, 0xf8);
        }
        FishingLog board = endDay().board;
        // The heat's 32 entries fill four pages.
        assertEquals(4, board.pageCount);
        assertEquals(1, FishLog.playerRank);
        assertSame(log.entries[FishLog.playerEntry - 1], board.entries[0]);
        // Entries are ranked by falling value and numbered from 1 in that order.
        for (int i = 1; i < board.entries.length; i++) {
            assertTrue(board.entries[i - 1].value >= board.entries[i].value);
            assertEquals(i + 1, board.entries[i].number);
        }

        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitForScreen("casting");
        assertEquals(2, clock.day);
        for (int i = 0; i < 5; i++) {
            clock.addRecord(0, 0xf8);
        }
        // After the heat's second day, soft right leads to lake selection for the final, not to
        // casting.
        endDay();
        assertEquals(1, FishLog.playerRank);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitForScreen("lakeSelection");
        assertEquals(1, Fishing.savedLevel);
        // bestScores[2] receives the heat rank, 1 here.
        assertEquals(1, Fishing.bestScores[2]);
        // log.field marks the finalists one bit each; the player's bit is the sign bit.
        assertEquals(FishLog.FINALISTS, Integer.bitCount(log.field));
        assertTrue(log.field < 0);   // the player's bit

        GameHarness.press(GameHarness.SOFT_RIGHT);   // only the final's lake can be picked
        assertEquals(1, log.stage);
        assertEquals(FishLog.FINALISTS, log.records.length);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitForScreen("casting");
        // The final runs at lake 1 and starts again at day 1.
        assertEquals(1, Fishing.locationIndex);
        assertEquals(1, clock.day);
        // Dismisses the final's opening popup, as startTournament does for the heat.
        GameHarness.press(GameHarness.SOFT_RIGHT);
        endDay();
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitForScreen("casting");
        board = endDay().board;
        assertEquals(2, board.pageCount);
        assertEquals(FishLog.FINALISTS, FishLog.playerRank);   // no catch in the final
        // The board opens at the page holding the player's rank, here the last of two.
        assertEquals(2, board.page);

        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitForScreen("mainMenu");
        // The final rank is stored in bestScores[7].
        assertEquals(FishLog.FINALISTS, Fishing.bestScores[7]);
        GameHarness.restart();
        // A finished tournament leaves nothing to continue after a restart.
        assertFalse(Fishing.tournamentSaved);
        assertEquals(0, Fishing.savedLevel);
    }

    @Test
    public void aPlayerOutsideTheHeatsBestSixteenEndsTheTournament()
    {
        startTournament();
        // Two days with no catch leave the player last of the heat's 32.
        endDay();
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitForScreen("casting");
        FishingLog board = endDay().board;
        assertEquals(32, FishLog.playerRank);
        // Rank 32 is on the fourth page, where the board opens; up pages back.
        assertEquals(4, board.page);
        GameHarness.press(GameHarness.UP);
        assertEquals(3, board.page);

        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitForScreen("mainMenu");
        assertFalse(Fishing.tournamentSaved);
    }

    @Test
    public void rankSortsByValueKeepingTheOrderOfTiesAndGivesThePlayersRank()
    {
        // start() is needed so that FishLog has its entries.
        GameHarness.start();
        FishEntry me = FishLog.getInstance().entries[FishLog.playerEntry - 1];
        FishEntry a = new FishEntry(89), b = new FishEntry(90), c = new FishEntry(91);
        a.value = 5;
        b.value = 7;
        me.value = 7;
        c.value = 1;
        // b and me tie at 7; b stays first because it comes first in the input.
        FishEntry[] ranked = FishLog.rank(new FishEntry[] {a, b, me, c});
        assertSame(b, ranked[0]);
        assertSame(me, ranked[1]);
        assertSame(a, ranked[2]);
        assertSame(c, ranked[3]);
        // number is the 1-based position after ranking.
        assertEquals(3, a.number);
        assertEquals(2, FishLog.playerRank);
    }

    @Test
    public void leavingTheTutorialClearsTutorialEnabledAcrossARestart()
    {
        GameHarness.start();
        menu = Fishing.currentScene;
        // A fresh start has the tutorial on, and item 0 goes straight to casting at difficulty 0,
        // lake 0, spot 1.
        assertTrue(Fishing.tutorialEnabled);
        activate(0);
        GameHarness.waitForScreen("casting");
        assertEquals(0, Fishing.difficulty);
        assertEquals(0, Fishing.locationIndex);
        assertEquals(1, Fishing.spotIndex);
        GameClock clock = GameClock.getInstance();
        clock.hour = 13;
        clock.minute = 45;
        clock.advanceTime(15);
        clock.advanceTime(15);
        assertEquals(14, clock.hour);
        assertEquals(0, clock.minute);

        GameHarness.press(GameHarness.SOFT_LEFT);
        // Item 5 of the casting menu opens its confirmation (state 10), and yes leaves for the
        // main menu.
        activate(5);
        assertEquals(10, menu.menuState);
        activate(1);
        GameHarness.waitForScreen("mainMenu");
        assertFalse(Fishing.tutorialEnabled);

        GameHarness.restart();
        assertFalse(Fishing.tutorialEnabled);
        menu = Fishing.currentScene;
        activate(0);
        // Item 0 now opens game select, as in startGame.
        assertEquals(4, menu.menuState);
    }
}
