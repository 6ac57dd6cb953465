import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One sound resource played through an MMAPI Player. A phone without audio must still run the
 * game, so every Player call swallows its failure and leaves the clip silent.
 */
public final class SoundClip {
   public boolean isEffect;
   private String resource;
   private String type;
   private Player player;

   public SoundClip(String resource, String type, boolean effect) {
      this.resource = resource;
      this.type = type;
      this.isEffect = effect;
   }

   public final void load() {
      try {
         player = Manager.createPlayer(getClass().getResourceAsStream("/" + resource), type);
      } catch(Exception e) {
         player = null;
      }
   }

   public final void realize() {
      try {
         player.realize();
      } catch(Exception e) {
      }
   }

   public final void prefetch() {
      try {
         player.prefetch();
      } catch(Exception e) {
      }
   }

   // Stops the clip playing before; a clip at its end starts again from the beginning.
   public final void play() {
      if(SoundManager.currentClip != null) {
         SoundManager.currentClip.stop();
      }
      SoundManager.currentClip = this;
      try {
         player.start();
      } catch(Exception e) {
      }
   }

   public final void stop() {
      if(SoundManager.currentClip == this) {
         SoundManager.currentClip = null;
      }
      try {
         player.stop();
      } catch(Exception e) {
      }
   }
}
