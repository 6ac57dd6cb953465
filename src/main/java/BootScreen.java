/*
 * Runs the startup sequence as a stage machine driven by two display timers and the events passed
 * to handleEvent. Setup creates the stage timer and enters stage 1, where ten wave images and a
 * logo rise over a black buffer on a 140 ms animation timer while images load. Stage 2 waits for
 * loading, hands the buffer to the main screen and later shows a loading bar. Stage 3 posts a
 * completion event, and that event together with the one run posts after loading finishes startup.
 * setProgress repaints through the static instance, so setup must come first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BootScreen extends BaseScreen {
   public static BootScreen instance;
   public Image logoImage;
   public Image waveImage;
   public int logoY;
   /**
    * Starting y of each wave: stage 1 adds 160 and each animation tick adds the matching
    * waveSpeed, so the first wave starts at 197 and is at 190 after one tick.
    */
   public int[] waveOffsets = new int[]{37, 34, 42, 20, 11, -17, 19, 28, 5, 100};
   public final int[] waveX = new int[]{18, 111, 70, 5, 120, 38, 57, 12, 116, 12};
   public final int[] waveSpeed = new int[]{-7, -8, -12, -10, -11, -6, -10, -9, -13, -16};
   public int waveCount;
   /**
    * Handle of the 140 ms animation timer, -1 until stage 1 creates it.
    */
   public int animHandle;
   public int stage;
   /**
    * Handle of the one-shot stage timer, reused for the 2900 ms minimum display time and for 250
    * ms load retries.
    */
   public int stageTimer;
   /**
    * Counts self-posted completion events; startup finishes on the second one.
    */
   public int tapCount;
   public boolean loaded;
   /**
    * Set when the stage timer expires; key presses do nothing until then.
    */
   public boolean timedOut;
   public long stageStartTime;

   public final boolean handleEvent(int event, int arg, Object data) {
      switch(event) {
      case 1024:
         // timer tick: either the stage timer or the wave animation timer
         if(arg == this.stageTimer) {
            this.timedOut = true;
            GameDisplay.stopTimer(this.stageTimer);
            // In stage 1 the expiry only marks the minimum display time as reached. A key press or
            // the 5800 ms limit moves on; past that limit, it is the retry that waits for loading.
            if(this.stage != 1 || System.currentTimeMillis() - this.stageStartTime > 5800L) {
               this.advanceStage();
            }
         } else if(System.currentTimeMillis() - this.stageStartTime > 5800L) {
            GameDisplay.stopTimer(this.animHandle);
            this.advanceStage();
         } else {
            for(int i = 0; i < this.waveCount; ++i) {
               this.waveOffsets[i] += this.waveSpeed[i];
            }

            this.repaint();
         }

         return true;
      case 2048:
      case 2050:
      case 2051:
         // The stage 2 check comes first, so one press in stage 1 reaches stage 2 only, where
         // timedOut stays false until the new 2900 ms timer expires.
         if(this.loaded && this.timedOut) {
            if(this.stage == 2) {
               if(this.stageTimer != -1) {
                  GameDisplay.stopTimer(this.stageTimer);
               }

               this.advanceStage();
            }

            if(this.stage == 1) {
               this.timedOut = false;
               if(this.stageTimer != -1) {
                  GameDisplay.stopTimer(this.stageTimer);
               }

               this.advanceStage();
            }

            return true;
         }

         return true;
      case 4096:
         // Stage starts at 0 so the advance below enters stage 1.
         instance = this;
         this.setPosition(0, 0);
         this.setSize(GameDisplay.getWidth(), GameDisplay.getHeight());
         this.createBuffer();
         this.tapCount = 0;
         this.stage = 0;
         this.stageTimer = GameDisplay.createTimer(super.name, null);
         this.advanceStage();
         return true;
      case 4098:
         Fishing.lastFrameTime = System.currentTimeMillis();
         return true;
      case 4100:
         // Drops both images and destroys both timers before the screen is removed.
         this.logoImage = null;
         this.waveImage = null;
         GameDisplay.destroyTimer(this.stageTimer);
         GameDisplay.destroyTimer(this.animHandle);
         GameDisplay.removeScreen(super.name);
         return true;
      case 4103:
         this.paintStage((Graphics)data);
         return true;
      case 4104:
         return true;
      case 1073741824:
         // One of these events is posted by run and one by stage 3, in either order, and the
         // second finishes startup.
         ++this.tapCount;
         if(this.tapCount >= 2) {
            setProgress(100);
            GameDisplay.finishLoading();
            GameDisplay.mainScreen.handleEvent(33008, 0, null);
         }

         return true;
      default:
         return false;
      }
   }

   /**
    * Stages 2 and 4 undo the step and rearm the stage timer for 250 ms while loaded is false, so
    * the next expiry repeats the attempt.
    */
   public final void advanceStage() {
      ++this.stage;
      switch(this.stage) {
      case 1:
         for(int i = 0; i < this.waveCount; ++i) {
            this.waveOffsets[i] += 160;
         }

         if(this.animHandle == -1) {
            this.animHandle = GameDisplay.createTimer(super.name, null);
            if(this.animHandle != -1) {
               GameDisplay.startTimer(this.animHandle, 140L, 140L);
               this.stageStartTime = System.currentTimeMillis();
            }

            GameDisplay.startTimer(this.stageTimer, 2900L, 0L);
         }

         this.loadImages();
         break;
      case 4:
         ++this.stage;
         // falls through: wait for loading like stage 2
      case 2:
         if(!this.loaded) {
            --this.stage;
            GameDisplay.startTimer(this.stageTimer, 250L, 0L);
            return;
         }
         break;
      case 3:
         // Stage 3 posts the completion event and returns without repainting.
         GameDisplay.postEvent(super.name, 1073741824, 0, null);
         return;
      default:
         break;
      }

      this.repaint();
      Graphics graphics = buffer.getGraphics();
      switch(this.stage) {
      case 1:
         graphics.setColor(0);
         graphics.fillRect(0, 0, width, height);
         return;
      case 2:
         // The main screen receives this screen and the buffer graphics; the restarted clock and
         // timer decide when the loading bar shows and keys work again.
         GameDisplay.mainScreen.handleEvent(32771, 0, this);
         GameDisplay.mainScreen.handleEvent(32772, 0, graphics);
         this.stageStartTime = System.currentTimeMillis();
         GameDisplay.startTimer(this.stageTimer, 2900L, 0L);
         break;
      case 4:
         GameDisplay.mainScreen.handleEvent(32769, 0, graphics);
      }

   }

   /**
    * Stage 1 draws waves with a top-left anchor (20) and the logo top-centred (17); from stage 2
    * the loading bar is drawn only once 3000 ms have passed since stage 2 began.
    */
   public final void paintStage(Graphics graphics) {
      if(this.stage == 1) {
         for(int i = 0; i < this.waveCount; ++i) {
            graphics.drawImage(this.waveImage, this.waveX[i], this.waveOffsets[i], 20);
         }

         graphics.drawImage(this.logoImage, GameDisplay.getWidth() >> 1, this.logoY, 17);
      } else if(this.stage >= 2 && System.currentTimeMillis() - this.stageStartTime > 3000L) {
         LoadingScreen.drawBar(graphics);
         return;
      }

   }

   public final void loadImages() {
      long[] ids;
      Image[] images;
      // One call loads four images from a single resource; the first two stay here and the other
      // two go to Fishing.
      this.logoImage = (images = ByteReader.loadImages(ids = new long[]{1049L, 4505420693681L, 11433202943943L, 22724671963322L}, "res4"))[0];
      this.waveImage = images[1];
      Fishing.titleImage = images[2];
      Fishing.subtitleImage = images[3];
      this.logoY = 40;
   }

   /**
    * loaded becomes true before the asset load runs, then progress steps to 60, 70 and 80 around
    * the main screen calls, and the completion event is posted.
    */
   public final void run() {
      GameDisplay.mainScreen.handleEvent(32770, 0, null);
      LoadingScreen.resetSparks();
      this.loaded = true;
      GameDisplay.loadAssets();
      GameDisplay.mainScreen.handleEvent(32801, 0, null);
      setProgress(60);
      GameDisplay.mainScreen.handleEvent(32800, 0, null);
      setProgress(70);
      GameDisplay.postEvent(super.name, 1073741824, 0, null);
      setProgress(80);
   }

   /**
    * Needs instance, which setup sets; repaints both this screen and the display.
    */
   public static final void setProgress(int progress) {
      LoadingScreen.progress = progress;
      instance.repaint();
      GameDisplay.repaint();
   }

   public BootScreen() {
      // Ten waves, from the offsets array; -1 marks a timer not yet created.
      this.waveCount = this.waveOffsets.length;
      this.animHandle = -1;
      this.stageTimer = -1;
      this.timedOut = false;
   }
}
