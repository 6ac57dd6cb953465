import javax.microedition.midlet.MIDlet;

/**
 * The game's start: creates the canvas framework, the sound thread and the main handler, then shows
 * the boot screen, which runs the start-up events.
 */
public final class FishingMIDlet extends MIDlet
{
    protected final void startApp()
    {
        if (GameDisplay.midlet != this) {
            new SoundManager();
            new GameDisplay(this, new Fishing());
            GameDisplay.putScreen("boot", new BootScreen());
            GameDisplay.showScreen("boot", null);
        } else {
            SoundManager.instance.onResume();
        }
    }

    protected final void pauseApp()
    {
        SoundManager.instance.onPause();
    }

    protected final void destroyApp(boolean unconditional)
    {
    }
}
