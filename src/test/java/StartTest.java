import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Issue 2: the real start hands over from the boot screen to the main menu, which takes keys.
 */
public class StartTest
{
    @Test
    public void bootHandsOverToMainMenuWhoseSelectionAndSoftKeysWork() throws Exception
    {
        GameHarness.start();
        TitleScreen title = (TitleScreen) GameHarness.screen();
        assertEquals("mainMenu", title.name);
        FishingMenu menu = title.gameState;
        assertEquals(0, menu.menuState);
        assertTrue(menu.active);
        assertEquals(GameDisplay.getString(20), title.leftLabel);
        assertEquals(GameDisplay.getString(178), title.rightLabel);

        // Down walks the items in order, each labelled from the string table, and wraps around.
        int[] ids = GameDisplay.isTimeAttackAvailable() ? new int[] {0, 1, 2, 3, 4, 5, 7} : new int[] {0, 1, 2, 3, 5, 7};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], menu.getSelectedId());
            assertEquals(GameDisplay.getString(0x2d + ids[i]), menu.items2[ids[i]].getLabel());
            GameHarness.press(GameHarness.DOWN);
        }
        assertEquals(0, menu.getSelectedId());

        GameHarness.press(GameHarness.SOFT_LEFT);
        assertEquals(6, menu.menuState);
        assertEquals(GameDisplay.getString(208), title.leftLabel);
    }
}
