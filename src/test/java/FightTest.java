import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/**
 * Issue 5: the fight screen reached through a real cast and bite: a fish played until it tires and
 * landed by its key sequence (after one wrong key), the outcome, the day's records and the saved lake
 * best; a fish left outside the ring escapes; and the rules the fight rests on.
 */
public class FightTest
{
    @Before
    public void start()
    {
        GameHarness.start();
    }

    /** Free fishing (difficulty 1) at the offered lake and spot, casting until a bite is struck. */
    private FishingScreen hookFish(boolean hints) throws Exception
    {
        // A player who has been through the tutorial, with the hints setting as given.
        Fishing.tutorialEnabled = false;
        Fishing.hintsEnabled = hints;
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForScreen("lakeSelection");
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        FishingScene scene = (FishingScene) GameHarness.waitForScreen("casting");
        // The cursor goes to a slot that holds a fish.
        for (int i = 0; i < 8 && Fishing.slotValues[SpotView.selected] == -1; i++) {
            GameHarness.press(GameHarness.RIGHT);
            while (scene.spotView.scrolling) {
                GameHarness.sleep(10);
            }
        }
        Field casting = FishingScene.class.getDeclaredField("castInProgress");
        casting.setAccessible(true);
        long end = System.currentTimeMillis() + 240000;
        while (System.currentTimeMillis() < end) {
            int key = 0;
            synchronized (GameDisplay.lock) {
                BaseScreen shown = GameDisplay.current;
                if (shown != null && "fight".equals(shown.name) && GameDisplay.queue.isEmpty()) {
                    return (FishingScreen) shown;
                }
                if (shown == scene && scene.popupView != null) {
                    if (scene.popupView.active) {
                        key = GameHarness.SOFT_RIGHT;
                    } else if (!casting.getBoolean(scene)
                            || scene.biteIndicator.isBiting() && BiteIndicator.getFightStage() != 6) {
                        key = GameHarness.FIRE;
                    }
                }
            }
            if (key != 0) {
                GameHarness.press(key);
            }
            GameHarness.sleep(10);
        }
        fail("no fish was hooked; screen " + GameHarness.screen().name);
        return null;
    }

    private static int keyFor(int bit)
    {
        switch (bit) {
            case 2:
                return GameHarness.UP;
            case 4:
                return GameHarness.DOWN;
            case 8:
                return GameHarness.LEFT;
            case 16:
                return GameHarness.RIGHT;
        }
        return GameHarness.FIRE;
    }

    @Test
    public void aTiredFishLandedByItsKeySequenceIsRecordedAndSetsTheLakeBest() throws Exception
    {
        SoundManager.setSoundEnabled(true);
        FishingScreen fight = hookFish(false);
        GameClock clock = GameClock.getInstance();
        int weight = BiteModel.fishWeight;
        int lakeBest = Fishing.locationIndex * 5 + 3;
        assertEquals(0, clock.finishedCount);

        // Directions set the clock's drift mode and move the line's target 5 px (the fish's own
        // pull may move it 1 px a tick meanwhile).
        int target = fight.boat.targetX;
        GameHarness.press(GameHarness.LEFT);
        assertEquals(1, GameClock.mode);
        assertTrue(Math.abs(fight.boat.targetX - (target - 5)) <= 2);
        target = fight.boat.targetX;
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(2, GameClock.mode);
        assertTrue(Math.abs(fight.boat.targetX - (target + 5)) <= 2);

        // Played as a player would: a key toward the ring's centre whenever the fish is off it,
        // until the fish tires and the landing sequence starts.
        CastingScreen landing = fight.specialMove;
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            int key = 0;
            synchronized (GameDisplay.lock) {
                assertFalse("the fish escaped", FishingController.escaped);
                if (landing.active) {
                    break;
                }
                int dx = FishingController.fixedX / 1000 - FishingController.centerX;
                int dy = FishingController.fixedY / 1000 - FishingController.centerY;
                if (Math.abs(dx) >= Math.abs(dy)) {
                    key = dx > 3 ? GameHarness.LEFT : dx < -3 ? GameHarness.RIGHT : 0;
                } else {
                    key = dy > 3 ? GameHarness.UP : dy < -3 ? GameHarness.DOWN : 0;
                }
            }
            assertTrue("the fish never tired", System.currentTimeMillis() < end);
            if (key != 0) {
                GameHarness.press(key);
            }
            GameHarness.sleep(80);
        }
        assertTrue(FishingController.heading <= 0);
        assertFalse(fight.boat.active);
        // The row of keys, the bar-image row at the bottom of the landing view, shows above the
        // status bar.
        int row = FishingController.barImage.getHeight() - 6;
        assertTrue(landing.posY + landing.height - row / 2 < fight.statusBar.posY);

        // Fire is never in the sequence: the round fails and shows 'P' for 250 ms, swallowing keys.
        int first = landing.sequence[0];
        char firstGlyph = (char) ('F' + Integer.numberOfTrailingZeros(first) - 1);
        GameHarness.press(GameHarness.FIRE);
        assertTrue(landing.failed);
        assertEquals('P', landing.buildLabels(landing.count)[0]);
        GameHarness.press(keyFor(first));
        for (int i = 0; i < 100 && landing.failed; i++) {
            GameHarness.sleep(10);
        }
        assertFalse(landing.failed);
        assertEquals(firstGlyph, landing.buildLabels(landing.count)[0]);

        for (int i = 0; i < landing.count; i++) {
            GameHarness.press(keyFor(landing.sequence[i]));
        }
        // The outcome follows the five-second wait after the last key.
        long landed = System.currentTimeMillis();
        for (int i = 0; i < 800 && !fight.outcome.active; i++) {
            GameHarness.sleep(10);
        }
        GameHarness.idle();
        assertTrue(fight.outcome.active);
        assertTrue(System.currentTimeMillis() - landed >= 4500);
        assertFalse(landing.active);
        assertEquals(weight, fight.fishSize);
        assertEquals(weight > 100 ? 191 : weight > 48 ? 190 : 189, fight.outcome.titleIndex);
        String shown = GameHarness.text(fight.outcome);
        assertTrue(shown, shown.indexOf(GameDisplay.getString(187) + " " + (weight >> 4) + " " + GameDisplay.getString(188)) >= 0);
        assertTrue(shown, shown.indexOf((weight & 15) + " " + GameDisplay.getString(85)) >= 0);
        assertEquals(GameDisplay.getString(170), fight.rightLabel);
        assertEquals(1, clock.finishedCount);
        assertEquals(weight, clock.bestWeights[0]);
        assertTrue(fight.hasRecord);
        assertEquals(weight, Fishing.bestScores[lakeBest]);
        Object winner = SoundManager.clips.get("winner");
        for (int i = 0; i < 100 && SoundManager.currentClip != winner; i++) {
            GameHarness.sleep(10);
        }
        assertTrue(winner != null && SoundManager.currentClip == winner);

        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitForScreen("casting");

        // The lake best was written to record 2 at once.
        Fishing.bestScores[lakeBest] = 0;
        GameHarness.restart();
        assertEquals(weight, Fishing.bestScores[lakeBest]);
    }

    @Test
    public void aFishLeftOutsideTheRingEscapesBackToCasting() throws Exception
    {
        FishingScreen fight = hookFish(true);
        boolean hinted = false;
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            synchronized (GameDisplay.lock) {
                if (FishingController.escaped) {
                    assertTrue(FishingController.heading >= 360);
                    assertTrue(FishingScreen.started);
                    assertTrue(fight.boat.reeling);
                    assertTrue(fight.messageText.active);
                    assertEquals(GameDisplay.getString(203), new String(fight.messageText.lines[0]).trim());
                    break;
                }
                // Outside the ring with hints on, the key toward the centre is offered.
                if (fight.boat.hooked) {
                    int key = fight.boat.pendingKey;
                    assertTrue(key == 2 || key == 4 || key == 8 || key == 16);
                    hinted = true;
                }
            }
            assertTrue("the fish never escaped", System.currentTimeMillis() < end);
            GameHarness.sleep(20);
        }
        assertTrue(hinted);
        GameHarness.waitForScreen("casting");
    }

    @Test
    public void addRecordKeepsTheFiveBestInAscendingOrder()
    {
        Fishing.difficulty = 0;
        GameClock clock = GameClock.getInstance();
        clock.startDay(1);
        int[] weights = {5, 2, 8, 4};
        for (int i = 0; i < weights.length; i++) {
            assertTrue(clock.addRecord(weights[i] == 4 ? 0 : 4096, weights[i]));
        }
        assertEquals(4, clock.finishedCount);
        assertEquals(2, clock.bestWeights[0]);
        assertEquals(4, clock.bestWeights[1]);
        assertEquals(0, clock.perFishHigh[1]);
        assertEquals(5, clock.bestWeights[2]);
        assertEquals(8, clock.bestWeights[3]);
        assertEquals(-1, clock.bestWeights[4]);
        assertEquals(8, clock.highScore);

        // Full: a heavier catch drops the lightest; one no heavier than the lightest changes nothing.
        assertTrue(clock.addRecord(4096, 7));
        assertTrue(clock.addRecord(4096, 6));
        assertEquals(5, clock.finishedCount);
        int[] kept = {4, 5, 6, 7, 8};
        for (int i = 0; i < 5; i++) {
            assertEquals(kept[i], clock.bestWeights[i]);
        }
        assertEquals(0, clock.perFishHigh[0]);
        assertFalse(clock.addRecord(4096, 4));
        assertFalse(clock.addRecord(4096, 1));
        for (int i = 0; i < 5; i++) {
            assertEquals(kept[i], clock.bestWeights[i]);
        }
        assertEquals(0, clock.perFishHigh[0]);
    }

    @Test
    public void isqrtDistanceAndInitDifficultyStayInTheirRanges()
    {
        assertEquals(-1, FishingController.isqrt(-7));
        for (int v = 0; v < 200000; v++) {
            int r = FishingController.isqrt(v);
            assertTrue(v + " gives " + r, r * r <= v && (r + 1) * (r + 1) > v);
        }
        assertEquals(46340, FishingController.isqrt(Integer.MAX_VALUE));
        assertEquals(5, FishingController.distance(1, 1, 4, 5));
        assertEquals(5, FishingController.distance(4, 5, 1, 1));
        assertEquals(1, FishingController.distance(0, 0, 1, 1));
        assertEquals(46340, FishingController.distance(-23170, 0, 23170, 0));

        // On the 176-px screen: short waits give the narrowest ring (10% of the width), long ones
        // the widest (capped at 44); heavy fish pull hardest (8), light ones against a high skill
        // least (1).
        int[][] cases = {{0, 8, 5, 1}, {100, 35, 4095, 8}, {100000, 44, 160, 4}};
        Fishing.biteSlot = 0;
        FishingController.forcedWeight = -1;
        OptionsStore.skillLevel = 9;
        for (int i = 0; i < cases.length; i++) {
            FishingScene.expectedWait = cases[i][0];
            Fishing.setSlotBits(0, 4095, cases[i][2]);
            FishingController.initDifficulty();
            assertEquals(cases[i][1], FishingController.lineTension);
            assertEquals(FishingController.lineTension, FishingController.maxTension);
            assertEquals(FishingController.lineTension, FishingController.initialTension);
            assertEquals(cases[i][2], BiteModel.fishWeight);
            assertEquals(10 + (cases[i][2] >> 4) * 5, BiteModel.nextCheck);
            assertEquals(cases[i][3], BiteModel.strength);
        }
        FishingController.forcedWeight = 250;
        FishingController.initDifficulty();
        assertEquals(250, BiteModel.fishWeight);
        FishingController.forcedWeight = -1;
    }
}
