/*
 * Keeps a table of named sound clips and routes all player work through the event loop it extends.
 * Each static helper goes through instance, so a SoundManager must be constructed before any of
 * them is called. The sound, effects and vibration flags are checked when work is posted, not when
 * dispatch carries it out.
 */
import java.util.Hashtable;

/**
 * Player work is queued with post and carried out in dispatch: 1 realize, 2 prefetch, 3 play,
 * 4 stop, 5 and 6 load, 10 vibrate.
 */
public final class SoundManager extends EventLoop {
   public static SoundManager instance;
   public static boolean soundEnabled;
   public static boolean effectsEnabled;
   public static boolean vibrationEnabled;
   public static Hashtable clips;
   public static SoundClip currentClip;

   /**
    * The instance and the table are set before the loop starts.
    */
   public SoundManager() {
      instance = this;
      clips = new Hashtable();
      start();
   }

   public final void onResume() {
      resume();
   }

   /**
    * Stops the current clip directly, outside the queue, before pausing.
    */
   public final void onPause() {
      if(currentClip != null) {
         currentClip.stop();
      }

      pause();
   }

   /**
    * The clip is queued for loading and stored under key, and a later add with the same key
    * replaces the table entry.
    */
   public static final void addClip(String key, String resource, String type, boolean effect) {
      SoundClip clip = new SoundClip(resource, type, effect);
      instance.post(5, clip, null);
      clips.put(key, clip);
   }

   public static final void playClip(String key) {
      SoundClip clip;
      // Unknown keys are ignored; effect clips depend on effectsEnabled and others on
      // soundEnabled.
      if((clip = (SoundClip)clips.get(key)) != null && (clip.isEffect?effectsEnabled:soundEnabled)) {
         instance.post(3, clip, null);
      }

   }

   public static final void stopAll() {
      instance.post(4, null, null);
   }

   public static final void setSoundEnabled(boolean enabled) {
      soundEnabled = enabled;
   }

   public static final boolean isSoundEnabled() {
      return soundEnabled;
   }

   public static final boolean hasCurrentClip() {
      return currentClip != null;
   }

   public static final void setEffectsEnabled(boolean enabled) {
      effectsEnabled = enabled;
   }

   public static final void setVibrationEnabled(boolean enabled) {
      vibrationEnabled = enabled;
   }

   public static final boolean isVibrationEnabled() {
      return vibrationEnabled;
   }

   public static final void vibrate(int duration) {
      if(vibrationEnabled) {
         instance.post(10, new Integer(duration), null);
      }

   }

   public final void dispatch(int what, Object arg, Object extra) {
      switch(what) {
      case 1:
         ((SoundClip)arg).realize();
         return;
      case 2:
         ((SoundClip)arg).prefetch();
         return;
      case 3:
         ((SoundClip)arg).play();
         return;
      case 4:
         if(currentClip != null) {
            currentClip.stop();
         }
         break;
      case 5:
      case 6:
         SoundClip clip = (SoundClip)arg;
         // A clip being reloaded is stopped first if it is the current one.
         if(clip == currentClip) {
            currentClip.stop();
         }

         clip.load();
         break;
      case 10:
         // The queued duration is unboxed and passed to the shared display's vibrate.
         GameDisplay.display.vibrate(((Integer)arg).intValue());
         break;
      default:
         break;
      }

   }
}
