import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * Issue 4: the fishing trip from game select to the casting scene at a chosen lake and spot, a cast,
 * the tackle reached through the casting menu, and the rules of spot moves and slot layout.
 */
public class TripTest
{
    @Before
    public void start()
    {
        GameHarness.start();
        // A player who has been through the tutorial: main-menu item 0 opens game select.
        Fishing.tutorialEnabled = false;
    }

    private static String text(ChoiceBox box)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < box.lines.length; i++) {
            sb.append(box.lines[i]).append(' ');
        }
        return sb.toString().trim();
    }

    private static void assertInfo(ChoiceBox box, int titleId, int textId)
    {
        assertEquals(titleId, box.titleIndex);
        assertEquals(GameDisplay.getString(textId), text(box));
    }

    /** Game select, item 0: free fishing opens the lake view. */
    private static FishingMapScreen openLakes()
    {
        GameHarness.press(GameHarness.FIRE);
        assertEquals(4, Fishing.currentScene.menuState);
        GameHarness.press(GameHarness.FIRE);
        return (FishingMapScreen) GameHarness.waitForScreen("lakeSelection");
    }

    private static FishingScene castingAt(int lake)
    {
        openLakes();
        if (lake == 1) {
            GameHarness.press(GameHarness.RIGHT);
        }
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        return (FishingScene) GameHarness.waitForScreen("casting");
    }

    private static void moveCursor(FishingScene scene, int key)
    {
        GameHarness.press(key);
        for (int i = 0; i < 200 && scene.spotView.scrolling; i++) {
            GameHarness.sleep(10);
        }
        assertFalse(scene.spotView.scrolling);
    }

    private static boolean casting(FishingScene scene) throws Exception
    {
        Field f = FishingScene.class.getDeclaredField("castInProgress");
        f.setAccessible(true);
        return f.getBoolean(scene);
    }

    private static void select(FishingMenu menu, int id)
    {
        for (int i = 0; i < 10 && menu.getSelectedId() != id; i++) {
            GameHarness.press(GameHarness.DOWN);
        }
        assertEquals(id, menu.getSelectedId());
    }

    @Test
    public void aTripFromGameSelectReachesTheCastingSceneAtTheChosenLakeAndSpot() throws Exception
    {
        FishingMapScreen map = openLakes();
        assertEquals(0, FishingMapScreen.viewMode);
        assertInfo(map.lakeInfoPanel, 219, 158);
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(1, AimScreen.selectedIndex);
        assertInfo(map.lakeInfoPanel, 220, 159);
        GameHarness.press(GameHarness.LEFT);
        assertInfo(map.lakeInfoPanel, 219, 158);

        // Back from the lake view returns to game select.
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.waitForScreen("mainMenu");
        assertEquals(4, Fishing.currentScene.menuState);
        GameHarness.press(GameHarness.FIRE);
        map = (FishingMapScreen) GameHarness.waitForScreen("lakeSelection");

        // Lake 1, then its spots: down from spot 0 reaches 1, left from 1 reaches 4.
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(1, FishingMapScreen.viewMode);
        assertInfo(map.lakeInfoPanel, 228, 246);
        GameHarness.press(GameHarness.SOFT_LEFT);
        assertEquals(0, FishingMapScreen.viewMode);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.DOWN);
        assertEquals(1, map.mapList.selected);
        GameHarness.press(GameHarness.LEFT);
        assertEquals(4, map.mapList.selected);
        assertInfo(map.lakeInfoPanel, 232, 250);
        GameHarness.press(GameHarness.FIRE);

        FishingScene scene = (FishingScene) GameHarness.waitForScreen("casting");
        assertEquals(1, Fishing.locationIndex);
        assertEquals(4, Fishing.spotIndex);
        SpotView water = scene.spotView;
        int[] map4 = FishTable.loadMapData("castaic.map", 4);
        assertEquals(8, water.slotX.length);
        for (int i = 0; i < 8; i++) {
            assertEquals(map4[2 + i], water.slotY[i] << 16 | water.slotX[i]);
        }
        int usable = 0;
        for (int slot = 0; slot < Fishing.activeSlots; slot++) {
            usable += Fishing.getSlotBits(slot, 0xF000) != 0x2000 ? 1 : 0;
        }
        assertEquals(Math.min(8, usable), water.countOccupied());
        assertEquals(0, SpotView.selected);
        assertFalse(scene.menuScreen.active);
        assertTrue(scene.timeDisplay.active);
        assertTrue(scene.radarDisplay.active);

        // The cursor walks the slots; past the right quarter the view scrolls, up to the 192-px
        // world's edge: 16 px on the 176-px screen.
        for (int i = 1; i < 8; i++) {
            moveCursor(scene, GameHarness.RIGHT);
            assertEquals(i, SpotView.selected);
        }
        moveCursor(scene, GameHarness.RIGHT);
        assertEquals(7, SpotView.selected);
        assertEquals(192 - water.width, water.scrollX);
        for (int i = 6; i >= 0; i--) {
            moveCursor(scene, GameHarness.LEFT);
        }
        assertEquals(0, SpotView.selected);
        assertEquals(0, water.scrollX);
    }

    @Test
    public void aCastAdvancesTheClockAQuarterHourAndEndsInABiteOrATimeOut() throws Exception
    {
        SoundManager.setSoundEnabled(true);
        FishingScene scene = castingAt(0);
        GameClock clock = GameClock.getInstance();
        int minutes = clock.hour * 60 + clock.minute;
        // Slot 4 after a scroll lies 80 to 88 px from the left edge: the last boat frame, 5.
        for (int i = 0; i < 6; i++) {
            moveCursor(scene, GameHarness.RIGHT);
        }
        moveCursor(scene, GameHarness.LEFT);
        moveCursor(scene, GameHarness.LEFT);
        SpotView water = scene.spotView;
        assertEquals(4, SpotView.selected);
        assertEquals(80, (water.slotX[4] - water.scrollX) & ~15);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(5, water.frameSeq[3]);
        assertEquals(minutes + 15, clock.hour * 60 + clock.minute);
        assertTrue(casting(scene));
        assertTrue(scene.spotView.hooked);
        Object cast = SoundManager.clips.get("cast");
        for (int i = 0; i < 100 && SoundManager.currentClip != cast; i++) {
            GameHarness.sleep(10);
        }
        assertTrue(cast != null && SoundManager.currentClip == cast);

        // The radar slides away while the line is out.
        for (int i = 0; i < 100 && scene.radarDisplay.active; i++) {
            GameHarness.sleep(10);
        }
        assertFalse(scene.radarDisplay.active);

        // Read under the event lock, so the cast cannot move on between the reads.
        long end = System.currentTimeMillis() + 10000;
        boolean bite = false, out = true, line = true;
        int mode = -2;
        while (out && !bite && System.currentTimeMillis() < end) {
            GameHarness.sleep(10);
            synchronized (GameDisplay.lock) {
                bite = scene.biteIndicator.isBiting();
                out = casting(scene);
                line = scene.spotView.hooked;
                mode = BiteIndicator.mode;
            }
        }
        if (bite) {
            assertTrue(mode == 0 || mode == 2 || mode == 3);
            assertTrue(out);
        } else {
            assertFalse("the cast never ended", out);
            assertEquals(-1, mode);
            assertFalse(line);
        }
        assertEquals(minutes + 15, clock.hour * 60 + clock.minute);
    }

    @Test
    public void tackleFromTheCastingMenuChangesTheRodAndTheLure() throws Exception
    {
        FishingScene scene = castingAt(0);
        FishingMenu menu = scene.menuScreen;
        int[] timers = new int[Fishing.activeSlots];
        System.arraycopy(Fishing.slotTimers, 0, timers, 0, timers.length);
        assertEquals(0, SkillSet.getInstance().index);
        assertEquals(0, OptionsStore.current);

        GameHarness.press(GameHarness.SOFT_LEFT);
        assertTrue(menu.active);
        assertEquals(3, menu.menuState);
        assertFalse(scene.timeDisplay.active);
        select(menu, 0);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(7, menu.menuState);

        // Rods: the next one is confirmed and the scene comes back with the tackle menu open.
        select(menu, 0);
        GameHarness.press(GameHarness.FIRE);
        MainMenu tackle = (MainMenu) GameHarness.waitForScreen("tackleSelection");
        assertEquals(0, tackle.mode);
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(SkillSet.getSlotId(1), tackle.infoBox.titleIndex);
        GameHarness.press(GameHarness.FIRE);
        scene = (FishingScene) GameHarness.waitForScreen("casting");
        menu = scene.menuScreen;
        assertEquals(1, SkillSet.getInstance().index);
        int[] now = new int[timers.length];
        System.arraycopy(Fishing.slotTimers, 0, now, 0, now.length);
        assertFalse(Arrays.equals(timers, now));
        assertTrue(menu.active);
        assertEquals(7, menu.menuState);
        assertEquals(-1, Fishing.pendingMenuState);

        // Lures: confirmed, then changed and backed out of, which keeps the one confirmed.
        select(menu, 1);
        GameHarness.press(GameHarness.FIRE);
        tackle = (MainMenu) GameHarness.waitForScreen("tackleSelection");
        assertEquals(1, tackle.mode);
        assertEquals(OptionsStore.optionValues[0], tackle.infoBox.titleIndex);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.FIRE);
        scene = (FishingScene) GameHarness.waitForScreen("casting");
        assertEquals(1, OptionsStore.current);
        assertEquals(7, scene.menuScreen.menuState);
        select(scene.menuScreen, 1);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForScreen("tackleSelection");
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.SOFT_LEFT);
        scene = (FishingScene) GameHarness.waitForScreen("casting");
        assertEquals(1, OptionsStore.current);
        assertEquals(1, SkillSet.getInstance().index);

        // Back to the casting menu, then resume: the menu closes and the clock shows again.
        menu = scene.menuScreen;
        select(menu, 2);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(3, menu.menuState);
        GameHarness.press(GameHarness.SOFT_LEFT);
        assertFalse(menu.active);
        assertTrue(scene.timeDisplay.active);
    }

    @Test
    public void aSpotMoveTakesTheNearestSpotMainlyInTheKeysDirection() throws Exception
    {
        // Spot 2 lies at exactly 45 degrees up-right of spot 0; spots 0 and 3 are as far from 4.
        LakeType lake = new LakeType(219, 0, 0);
        int[][] at = {{20, 20}, {20, 10}, {27, 13}, {30, 22}, {21, 35}, {5, 20}};
        lake.spots = new FishTable[6];
        for (int i = 0; i < 6; i++) {
            lake.spots[i] = new FishTable(222 + i, at[i][0], at[i][1], true, 1, false, 0);
        }
        FishingMapScreen.selectedLake = lake;
        AimScreen aim = new AimScreen();
        aim.selected = 0;
        assertEquals(2, aim.findNeighbor(2));     // nearer than spot 1 straight above
        assertEquals(2, aim.findNeighbor(16));    // the same spot counts as right
        assertEquals(4, aim.findNeighbor(4));     // spot 3 is lower but more sideways than below
        assertEquals(5, aim.findNeighbor(8));
        aim.selected = 5;
        assertEquals(-1, aim.findNeighbor(8));    // nothing to the left
        aim.selected = 4;
        assertEquals(0, aim.findNeighbor(2));     // a tie goes to the lower index
    }

    @Test
    public void slotCountsFollowTheSpotTheHourAndTheWeather() throws Exception
    {
        GameClock clock = GameClock.getInstance();
        Fishing.difficulty = 0;

        // Lake 0, spot 0: 14 fast and (difficulty 0) 16 slow, alternating in the 16 slots. Hour 6 and
        // fine weather thin a spot that is not abundant to 12 slots, the upper half of them masked.
        clock.hour = 6;
        Fishing.weather = 0;
        Fishing.setLocation(0, 0);
        assertEquals(12, Fishing.activeSlots);
        assertEquals(6, Fishing.splitIndex);
        assertEquals(6, Fishing.fastBites);
        assertEquals(6, Fishing.slowBites);
        for (int i = 0; i < 16; i++) {
            int type = i >= 12 ? 0x2000 : (i & 1) == 0 ? 0x1000 : 0;
            assertEquals(type, Fishing.getSlotBits(i, 0xF000));
            if (i < 12) {
                assertEquals(i < 6 ? 0 : 0x10000, Fishing.getSlotBits(i, 0xF0000));
                assertEquals(32, Fishing.getSlotBits(i, 0xFFF));
                assertEquals(100, Fishing.slotTimers[i]);
            }
        }

        // Late in the day it halves to 8 unmasked slots; an abundant spot keeps 16, all masked.
        clock.hour = 15;
        Fishing.setLocation(0, 0);
        assertEquals(8, Fishing.activeSlots);
        assertEquals(8, Fishing.splitIndex);
        assertEquals(0x2000, Fishing.getSlotBits(8, 0xF000));
        Fishing.setLocation(0, 2);
        assertEquals(16, Fishing.activeSlots);
        for (int i = 0; i < 16; i++) {
            assertEquals(0x10000, Fishing.getSlotBits(i, 0xF0000));
        }

        // Early in stormy weather nothing is thinned or masked.
        clock.hour = 6;
        Fishing.weather = 3;
        Fishing.setLocation(0, 0);
        assertEquals(16, Fishing.activeSlots);
        assertEquals(16, Fishing.splitIndex);

        // Above difficulty 0 each count loses up to half at random; lake 0 has no slow base at all.
        Fishing.difficulty = 1;
        for (int n = 0; n < 20; n++) {
            Fishing.setLocation(0, 0);
            assertEquals(0, Fishing.slowBites);
            assertTrue(Fishing.fastBites >= 7 && Fishing.fastBites <= 14);
            assertEquals(Fishing.fastBites, Fishing.activeSlots);
            Fishing.setLocation(1, 0);
            assertTrue(Fishing.slowBites >= 2 && Fishing.slowBites <= 4);
            assertTrue(Fishing.fastBites >= 6 && Fishing.fastBites <= 12);
            assertEquals(Fishing.fastBites + Fishing.slowBites, Fishing.activeSlots);
        }
    }

    @Test
    public void onlyAFishCanBeStruckAndOnlyWithinItsWindow()
    {
        BiteIndicator bite = new BiteIndicator();
        bite.setBite(true, 3, false, 0);             // a nibble
        assertEquals(6, BiteIndicator.getFightStage());
        bite.setBite(true, 2, true, 0);              // a bait thief holds on till the time-out
        assertTrue(BiteIndicator.engaged);
        assertEquals(6, BiteIndicator.getFightStage());
        bite.setBite(true, 0, false, 6);             // a fish, strikeable for 6 ticks
        assertFalse(BiteIndicator.engaged);
        int[] stages = new int[8];
        for (int i = 0; i < 8; i++) {
            bite.tick();
            stages[i] = BiteIndicator.getFightStage();
        }
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 5, 6, 6}, stages);
        bite.setBite(false, -1, false, 0);
        assertFalse(bite.isBiting());
    }
}
