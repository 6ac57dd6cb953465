/**
 * Receives the game's events: screens, widgets and the main handler share this one interface.
 */
public interface EventHandler
{
    /** Returns true when the event was consumed. */
    public boolean handleEvent(int event, int arg, Object data);
}
