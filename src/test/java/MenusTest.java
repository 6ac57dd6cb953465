/*
 * Drives the main menu by key presses and checks settings, record reset, lake records, help
 * scrolling and exit. Each test starts from GameHarness.start, which deletes the saved record
 * stores and waits for the main menu, then keeps the scene current at that point as menu. The
 * select helper presses down until an item id is selected, activate adds a fire press, and field
 * reads private state by reflection. The last test paints a ChoiceBox offscreen and checks pixels
 * instead of driving keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;

/**
 * Issue 3: the main menu's jobs other than starting a game, driven by keys from the program's own
 * start: settings, reset records, lake records, help text and the exit confirmation.
 */
public class MenusTest
{
    /**
     * Must be read again after each restart, since restart starts a new MIDlet and sets a new
     * Fishing.currentScene.
     */
    private FishingMenu menu;

    @Before
    public void start() throws Exception
    {
        GameHarness.start();
        menu = Fishing.currentScene;
    }

    /** Presses down until the menu selects the item with this id. */
    private void select(int id) throws Exception
    {
        // The 16-press bound stops the loop if the id is never reached; the assert below then
        // reports the id actually selected.
        for (int i = 0; i < 16 && menu.getSelectedId() != id; i++) {
            GameHarness.press(GameHarness.DOWN);
        }
        assertEquals(id, menu.getSelectedId());
    }

    private void activate(int id) throws Exception
    {
        select(id);
        GameHarness.press(GameHarness.FIRE);
    }

    /**
     * getDeclaredField finds only fields declared by type itself, so type must be the declaring
     * class: InfoScreen for offset, MIDlet for destroyed.
     */
    private static Object field(Class type, Object owner, String name) throws Exception
    {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void settingsAreSavedAtOnceAndRestoredAtNextStart() throws Exception
    {
        // Item 2 opens settings (state 1); there rows 0 and 1 are flipped with right and left, and
        // row 2 with fire.
        activate(2);
        assertEquals(1, menu.menuState);
        boolean sound = SoundManager.isSoundEnabled();
        boolean vibration = SoundManager.isVibrationEnabled();
        boolean hints = Fishing.hintsEnabled;
        select(0);
        GameHarness.press(GameHarness.RIGHT);
        select(1);
        GameHarness.press(GameHarness.LEFT);
        select(2);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(!sound, SoundManager.isSoundEnabled());
        assertEquals(!vibration, SoundManager.isVibrationEnabled());
        assertEquals(!hints, Fishing.hintsEnabled);

        // Forgotten in memory, so only record 1 can bring them back.
        SoundManager.setSoundEnabled(sound);
        SoundManager.setVibrationEnabled(vibration);
        Fishing.hintsEnabled = hints;
        GameHarness.restart();
        assertEquals(!sound, SoundManager.isSoundEnabled());
        assertEquals(!vibration, SoundManager.isVibrationEnabled());
        assertEquals(!hints, Fishing.hintsEnabled);
        menu = Fishing.currentScene;
        activate(2);
        // With sound on at first, the flip turns it off and the restored row shows value 0; with
        // it off at first, value 1.
        assertEquals(sound ? 0 : 1, menu.items2[0].value);
    }

    @Test
    public void resetRecordsAsksAndOnYesClearsBestScoresKeepingOptions() throws Exception
    {
        // Set in memory only, before reset; the first pass answers item 0 and must leave them
        // alone.
        Fishing.bestScores[1] = 0x53;
        Fishing.bestScores[2] = 1;
        boolean sound = SoundManager.isSoundEnabled();
        activate(2);
        activate(3);
        assertEquals(11, menu.menuState);
        activate(0);
        assertEquals(1, menu.menuState);
        assertEquals(1, Fishing.bestScores[2]);

        activate(3);
        // Item 1 confirms; reset writes 0 to score 1 but 99 to score 2, so the indexes do not
        // share one cleared value, and the sound option survives.
        activate(1);
        assertEquals(1, menu.menuState);
        assertEquals(0, Fishing.bestScores[1]);
        assertEquals(99, Fishing.bestScores[2]);
        assertEquals(sound, SoundManager.isSoundEnabled());
    }

    @Test
    public void lakeRecordsShowEachLakesBestScores() throws Exception
    {
        Fishing.bestScores[1] = 0x53;
        Fishing.bestScores[2] = 2;
        Fishing.bestScores[7] = 99;
        activate(1);
        GameHarness.waitForScreen("text");
        InfoScreen records = (InfoScreen) GameHarness.screen();
        assertEquals(3, records.mode);
        assertEquals(Fishing.locations[0].labelId, records.box.titleIndex);
        String shown = GameHarness.text(records.box);
        assertTrue(shown, shown.indexOf(GameDisplay.getString(179) + " 2" + GameDisplay.getString(184)) >= 0);
        // The value 0x53 set above shows as 5 and 3, each followed by its own label.
        assertTrue(shown, shown.indexOf("5 " + GameDisplay.getString(84) + " 3 " + GameDisplay.getString(85)) >= 0);

        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(1, records.selectedIndex);
        assertEquals(Fishing.locations[1].labelId, records.box.titleIndex);
        shown = GameHarness.text(records.box);
        // Lake 1 has no scores set, so its line shows dashes.
        assertTrue(shown, shown.indexOf(GameDisplay.getString(179) + " - -") >= 0);
        GameHarness.press(GameHarness.LEFT);
        assertEquals(Fishing.locations[0].labelId, records.box.titleIndex);

        // The left soft key leaves the records screen for the main menu.
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.waitForScreen("mainMenu");
    }

    @Test
    public void longTextScrollsAPageAtATimeAndStopsAtItsEnd() throws Exception
    {
        activate(3);
        GameHarness.waitForScreen("text");
        InfoScreen help = (InfoScreen) GameHarness.screen();
        assertEquals(0, help.mode);
        TextPanel panel = help.textEntry;
        StringBuffer sb = new StringBuffer();
        // Two hundred copies make the text longer than one page, so maxScroll exceeds
        // visibleLines.
        for (int i = 0; i < 200; i++) {
            sb.append(GameDisplay.getString(164)).append(' ');
        }
        panel.setText(sb.toString());
        int page = panel.visibleLines;
        int end = panel.maxScroll;
        assertTrue(end > page);

        GameHarness.press(GameHarness.DOWN);
        assertEquals(page, panel.scrollIndex);
        // The screen's private offset must track the panel's scrollIndex.
        assertEquals(Integer.valueOf(page), field(InfoScreen.class, help, "offset"));
        // One more press than needed; with page 8 and end 30 the steps go 16, 24, 30, then stay at
        // 30, proving the clamp.
        for (int i = 0; i <= end / page; i++) {
            GameHarness.press(GameHarness.DOWN);
        }
        assertEquals(end, panel.scrollIndex);
        GameHarness.press(GameHarness.UP);
        // From the clamped end, up goes back one page to end minus page, not to a page boundary.
        assertEquals(end - page, panel.scrollIndex);
        assertEquals(Integer.valueOf(end - page), field(InfoScreen.class, help, "offset"));
    }

    @Test
    public void exitConfirmationReturnsOnNoAndEndsTheMidletOnYes() throws Exception
    {
        MIDlet midlet = GameDisplay.midlet;
        GameHarness.press(GameHarness.SOFT_LEFT);
        // The left soft key on the main menu opens the exit confirmation, state 6; item 0 returns
        // to state 0.
        assertEquals(6, menu.menuState);
        activate(0);
        assertEquals(0, menu.menuState);

        GameHarness.press(GameHarness.SOFT_LEFT);
        activate(1);
        // Kept from before the presses; item 1 must set the MIDlet's private destroyed flag.
        assertEquals(Boolean.TRUE, field(MIDlet.class, midlet, "destroyed"));
    }

    @Test
    public void rightAlignedPanelTextEndsAtThePanelsRightEdge()
    {
        // Event 8194 with mode 2 sets the box to right-aligned text.
        ChoiceBox box = new ChoiceBox(0, 0, 100, 40);
        box.handleEvent(8194, 0, null);
        box.setText("AB", 2);
        Image image = Image.createImage(100, 40);
        box.paintPanel(image.getGraphics());
        // The text rows inside the black body: the rightmost glyph pixel lies near its right edge.
        int[] row = new int[100];
        int right = -1;
        for (int y = 20; y < 35; y++) {
            image.getRGB(row, 0, 100, 0, y, 100, 1);
            for (int x = 21; x < 100; x++) {
                // getRGB includes alpha, so only the colour bits are tested against black.
                if ((row[x] & 0xFFFFFF) != 0) {
                    right = Math.max(right, x);
                }
            }
        }
        assertTrue("rightmost text pixel " + right, right >= 90);
    }
}
