/*
 * Draws and drives a fishing-cast view: a 160-pixel water image that scrolls vertically, the fish
 * image at a fixed-point position read from FishingController, the line, tension rings around the
 * widget centre, a vertical meter at the right edge, and optional direction hints. Events from the
 * container drive its lifecycle: 8194 loads images, font and water, 8193 or 8195 drops them, 8196
 * paints with the Graphics passed as the data object, and 2048 handles keys by setting the
 * GameClock mode, moving targetX and clearing a pending prompt. Several fields are static, so the
 * scroll offset, hook position and x limits are shared by every instance and rewritten by each
 * constructor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CastingWidget extends Widget {

   public BitmapFont font;
   public static int scrollOffset;
   public int centerX;
   public int centerY;
   public int minY;
   public int maxY;
   public int targetX;
   public boolean reeling;
   public Image waterImage;
   public int fishLevel;
   public Image fishImage;
   public Image reelImage;
   public Image[][] arrowImages;
   public static final long[] resourceCodes = new long[]{181L, 777389080764L, 1584842932423L, 2439541424328L, 3298534883514L, 4097398800562L, 4861902979300L, 5841155522820L, 6957847019779L, 8070243549412L, 9049496092934L, 10174777524470L, 11231339479273L, 12232066859264L, 13331578487015L, 14323715932409L, 15393162789110L, 16449724743898L, 27389006446711L};
   /**
    * Hook position used only while reeling; paintScene draws the line from here and then moves it
    * on each frame.
    */
   public static int hookX = 0;
   public static int hookY = 0;
   /**
    * x limits for targetX, written by the constructor: minX is the widget centre and maxX is 27 px
    * short of the right edge.
    */
   public static int minX;
   public static int maxX;
   public static int bobberColor;
   /**
    * Together with pendingKey this forms a prompt: the key handler clears both when the pressed
    * code equals pendingKey, and paintScene draws the hint only while this is true and no reel is
    * running.
    */
   public boolean hooked = false;
   public int pendingKey;
   /**
    * Animation step of the hint, cycled 0, 1, 2, 3, 0 by paintScene on each frame where input is
    * not locked.
    */
   public int struggle = 0;


   public final void loadImages(int level) {
      // The resourceCodes table and the "res5" name go to ByteReader.loadImages; entries 0 through
      // 18 of the result are read below.
      Image[] images = ByteReader.loadImages(resourceCodes, "res5");
      // The rows take the loaded pairs in a fixed, non-sequential order, so row 1 holds entries 6
      // and 7, not 2 and 3.
      this.arrowImages = new Image[9][];

      for(int i = 0; i < 9; ++i) {
         this.arrowImages[i] = new Image[2];
      }

      this.arrowImages[0][0] = images[0];
      this.arrowImages[0][1] = images[1];
      this.arrowImages[1][0] = images[6];
      this.arrowImages[1][1] = images[7];
      this.arrowImages[2][0] = images[12];
      this.arrowImages[2][1] = images[13];
      this.arrowImages[3][0] = images[2];
      this.arrowImages[3][1] = images[3];
      this.arrowImages[4][0] = images[10];
      this.arrowImages[4][1] = images[11];
      this.arrowImages[5][0] = images[8];
      this.arrowImages[5][1] = images[9];
      this.arrowImages[6][0] = images[16];
      this.arrowImages[6][1] = images[17];
      this.arrowImages[7][0] = images[4];
      this.arrowImages[7][1] = images[5];
      this.arrowImages[8][0] = images[14];
      this.arrowImages[8][1] = images[15];
      // Entry 18 is the last one read and becomes the reel drawn in the tension meter.
      this.reelImage = images[18];
   }

   /**
    * Maps a key value to a direction code from 1 to 8; keys 1, 2, 4, 5, 6, 8, 9 and 10 each have a
    * code and any other value gives 0. For example, key 8 returns 3.
    */
   public static final int keyToDirection(int key) {
      byte direction = 0;
      switch(key) {
      case 1:
         direction = 5;
         break;
      case 2:
         direction = 1;
         break;
      case 4:
         direction = 7;
         break;
      case 5:
         direction = 6;
         break;
      case 6:
         direction = 8;
         break;
      case 8:
         direction = 3;
         break;
      case 9:
         direction = 4;
         break;
      case 10:
         direction = 2;
         break;
      }

      return direction;
   }

   /**
    * Returns the MIDP Graphics anchor used to draw the fish image, chosen by fishLevel: each value
    * combines one horizontal and one vertical flag, so 6 is VCENTER with LEFT and 40 is BOTTOM
    * with RIGHT. Levels 3 and 7 and any level outside 1 to 10 keep 3, HCENTER with VCENTER, which
    * centres the image on its point.
    */
   public final int getFishAnchor() {
      byte anchor = 3;
      switch(this.fishLevel) {
      case 1:
         anchor = 6;
         break;
      case 2:
         anchor = 10;
         break;
      case 3:
      case 7:
      default:
         break;
      case 4:
         anchor = 17;
         break;
      case 5:
         anchor = 20;
         break;
      case 6:
         anchor = 24;
         break;
      case 8:
         anchor = 33;
         break;
      case 9:
         anchor = 36;
         break;
      case 10:
         anchor = 40;
      }

      return anchor;
   }

   /**
    * Keeps a 15-pixel glyph's x inside a 16-pixel margin on both sides; with a width of 176 the
    * result lies in 16 to 145.
    */
   private int clampX(int x) {
      short margin = 16;
      int maxX = this.width - 15 - margin;
      if(x < margin) {
         x = margin;
      } else if(x > maxX) {
         x = maxX;
      }

      return x;
   }

   /**
    * The same bound on y, taken from the height.
    */
   private int clampY(int y) {
      short margin = 16;
      int maxY = this.height - 15 - margin;
      if(y < margin) {
         y = margin;
      } else if(y > maxY) {
         y = maxY;
      }

      return y;
   }

   /**
    * Event 2048 carries a key code; the others come from Widget, where activate sends 8194,
    * deactivate sends 8195 and paint sends 8196 after translating the graphics to the widget's
    * position.
    */
   public final boolean handleEvent(int eventType, int keyCode, Object param) {
      switch(eventType) {
      case 2048:
         // While the screen locks input or has a cast pending, keys return false so they count as
         // not handled.
         if(FishingScreen.inputLocked || FishingScreen.pendingCast) {
            return false;
         }

         // While a spawn is pending the key is dropped, but the event still returns true.
         if(!FishingScreen.spawnPending) {
            GameClock clock = GameClock.getInstance();
            switch(keyCode) {
            case 1:
            case 32:
            case 2048:
               clock.markIntroShown();
               break;
            case 2:
            case 256:
               clock.setMode(4);
               // A matching press answers the prompt: hooked drops and pendingKey becomes -1,
               // which matches no key code, so no later press clears anything until pendingKey is
               // set again.
               if(this.hooked && keyCode == this.pendingKey) {
                  this.hooked = false;
                  this.pendingKey = -1;
               }
               break;
            case 4:
            case 16384:
               clock.setMode(8);
               if(this.hooked && keyCode == this.pendingKey) {
                  this.hooked = false;
                  this.pendingKey = -1;
               }
               break;
            case 8:
            case 1024:
               clock.setMode(1);
               // The horizontal key pairs pass steps of -5 and +5 with the static minX and maxX to
               // FishingController.clamp to move targetX.
               this.targetX = FishingController.clamp(this.targetX, -5, minX, maxX);
               if(this.hooked && keyCode == this.pendingKey) {
                  this.hooked = false;
                  this.pendingKey = -1;
               }
               break;
            case 16:
            case 4096:
               clock.setMode(2);
               this.targetX = FishingController.clamp(this.targetX, 5, minX, maxX);
               if(this.hooked && keyCode == this.pendingKey) {
                  this.hooked = false;
                  this.pendingKey = -1;
               }
               break;
            // Codes 128, 512, 8192 and 32768 move targetX by the smaller steps -3 or +2 and never
            // clear the prompt.
            case 128:
               clock.setMode(5);
               this.targetX = FishingController.clamp(this.targetX, -3, minX, maxX);
               break;
            case 512:
               clock.setMode(6);
               this.targetX = FishingController.clamp(this.targetX, 2, minX, maxX);
               break;
            case 8192:
               clock.setMode(9);
               this.targetX = FishingController.clamp(this.targetX, -3, minX, maxX);
               break;
            case 32768:
               clock.setMode(10);
               this.targetX = FishingController.clamp(this.targetX, 2, minX, maxX);
            }

            // Every key that gets here, including codes no case lists, asks for a repaint of the
            // widget's layer.
            this.notifyOwner();
            return true;
         }
         break;
      case 8193:
      case 8195:
         // Dropping the image references lets them be collected; 8193 and 8195 share this path.
         if(this.arrowImages != null) {
            for(int i = 0; i < this.arrowImages.length; ++i) {
               for(int j = 0; j < this.arrowImages[i].length; ++j) {
                  this.arrowImages[i][j] = null;
               }
            }

            this.arrowImages = null;
         }

         this.fishImage = null;
         this.font = null;
         this.waterImage = null;
         return true;
      case 8194:
         // The order matters: fishImage is taken from the arrow table, so loadImages has to run
         // first.
         this.loadImages(33);
         this.fishImage = this.arrowImages[0][0];
         this.font = BitmapFont.load("arrowsfont");
         this.buildWater();
         return true;
      case 8196:
         // The paint case falls through to default, which also returns true.
         this.paintScene((Graphics)param);
      default:
         return true;
      }
      return true;
   }

   /**
    * Starts the reel for any direction except 2 and forwards event 1073741825 with that direction
    * to the container; direction 2 leaves reeling as it was.
    */
   public final void reel(int direction) {
      if(direction != 2) {
         this.reeling = true;
         this.forward(1073741825, direction, null);
      }
   }

   /**
    * The saved clip is restored at the end, so the full-widget clip set here does not carry over
    * into later painting.
    */
   public final void paintScene(Graphics g) {
      long savedClip = Widget.packClip(g);
      g.setClip(0, 0, this.width, this.height);
      // FishingController holds positions in thousandths of a pixel; a fixedX of 45500 draws at x
      // 45.
      int fishAbsX = FishingController.fixedX / 1000;
      int fishAbsY = FishingController.fixedY / 1000;
      int currentDiameter = FishingController.lineTension;
      int targetDiameter = FishingController.initialTension;
      // Anchor 20 is TOP|LEFT; drawing at -scrollOffset shifts the water up by the scroll amount.
      g.drawImage(this.waterImage, 0, -scrollOffset, 20);
      g.drawImage(this.fishImage, fishAbsX, fishAbsY, this.getFishAnchor());
      g.setColor(13169151);
      int delta;
      int radius;
      if(this.reeling) {
         // While reeling, the line runs from the hook to targetX at the water's top edge as long
         // as the hook lies inside the widget on either axis, and hookY rises 48 px per frame.
         if(hookX > 0 && hookX < this.width || hookY >= 0 && hookY < this.height) {
            g.drawLine(hookX, hookY, this.targetX, -scrollOffset);
            hookX = FishingController.clamp(hookX, 1, 0, this.width);
            hookY -= 48;
         }

         // Once the fish is more than 30 px past either side of the display, event 2048 with
         // argument 32 is sent to the container.
         if(fishAbsX > GameDisplay.getWidth() + 30) {
            this.forward(2048, 32, null);
         }

         if(fishAbsX < -30) {
            this.forward(2048, 32, null);
         }
      } else {
         // Not reeling: the line goes from the fish position to targetX at the top of the water,
         // and a small cross in bobberColor marks its end.
         g.drawLine(fishAbsX, fishAbsY, this.targetX, -scrollOffset);
         g.setColor(bobberColor);
         g.drawArc(fishAbsX - 0, fishAbsY - 0, 1, 1, 0, 360);
         g.drawLine(fishAbsX, fishAbsY - 1, fishAbsX, fishAbsY + 1);
         g.drawLine(fishAbsX - 1, fishAbsY, fishAbsX + 1, fishAbsY);
      }

      g.setColor(6659746);
      // The outer ring's radius is the current lineTension; the shift doubles it into the arc's
      // bounding size.
      g.drawArc(this.centerX - currentDiameter, this.centerY - currentDiameter, currentDiameter << 1, currentDiameter << 1, 0, 360);
      if(targetDiameter != currentDiameter) {
         // Up to three fading rings step from the target size toward the current one.
         radius = targetDiameter;
         int diameter = targetDiameter << 1;
         int gap = targetDiameter - currentDiameter;
         delta = -3;
         // The sign of the gap sets the ring step to -3 or +3. With a target of 20 and a current
         // of 14, rings are drawn at 20 and 17.
         if(gap < 0) {
            delta = 3;
            gap = -gap;
         }

         int color = 6697881;
         int cycle = 3;
         int diff = 1118481;

         // Each pass draws one ring, moves it 3 px toward the current size and lowers the colour
         // value by a fixed step; the loop stops once the gap is used up or after three rings.
         do {
            g.setColor(color);
            g.drawArc(this.centerX - radius, this.centerY - radius, diameter, diameter, 0, 360);
            gap -= 3;
            radius += delta;
            diameter = radius << 1;
            color -= diff;
         } while(gap > 0 && --cycle > 0);

         // initialTension moves one unit per frame toward lineTension, so the extra rings shrink
         // over later frames and stop once the two match.
         if(FishingController.initialTension > FishingController.lineTension) {
            FishingController.initialTension--;
         } else {
            FishingController.initialTension++;
         }
      }

      this.paintTensionMeter(g);
      // Hints need the global hint setting, a pending prompt and no reel in progress.
      if(Fishing.hintsEnabled && this.hooked && !this.reeling) {
         String glyph = "";
         int xPos = 0;
         int yPos = 0;
         int direction = 1;
         int step = 1;
         int border = 0;
         int offset = 0;
         short lineLength = 8;
         // pendingKey picks where the glyph sits: 2 above the ring, 4 below it, 8 to its left and
         // 16 to its right, each 8 px beyond the ring and kept in bounds by clampX or clampY.
         // direction and step set which way the lines grow, -1 meaning up or left.
         switch(this.pendingKey) {
         case 2:
            glyph = "F";
            xPos = this.width - 15 >> 1;
            yPos = this.clampY(this.centerY - currentDiameter - lineLength - 15);
            direction = -1;
            border = yPos;
            offset = yPos + 4;
            break;
         case 4:
            glyph = "G";
            xPos = this.width - 15 >> 1;
            yPos = this.clampY(this.centerY + currentDiameter + lineLength);
            border = yPos + 15;
            offset = yPos + 15 - 4;
            break;
         case 8:
            glyph = "H";
            xPos = this.clampX(this.centerX - currentDiameter - lineLength - 15);
            yPos = this.height - 15 >> 1;
            step = -1;
            border = xPos;
            offset = xPos + 4;
            break;
         case 16:
            glyph = "I";
            xPos = this.clampX(this.centerX + currentDiameter + lineLength);
            yPos = this.height - 15 >> 1;
            border = xPos + 15;
            offset = xPos + 15 - 4;
         }

         // With struggle at 1 only the glyph shows; at 2 and 3 one and then two pairs of lines
         // follow, each pair 8 px further out and fanning 2 and then 4 px past the glyph's sides.
         if(this.struggle > 0) {
            if(this.struggle >= 1) {
               this.font.drawString(g, xPos, yPos, glyph);
            }

            // Keys 2 and 4 run the lines vertically; keys 8 and 16 take the horizontal branch with
            // x and y swapped.
            if(this.pendingKey != 8 && this.pendingKey != 16) {
               radius = lineLength * direction;
               delta = 6 * direction;
               g.setColor(2087188);

               for(int e = 1; e < this.struggle; ++e) {
                  border += radius;
                  g.drawLine(xPos + 7, border, xPos - (1 << e), offset);
                  g.drawLine(xPos + 7, border, xPos + 15 + (1 << e), offset);
                  offset += delta;
               }
            } else {
               radius = lineLength * step;
               delta = 6 * step;
               g.setColor(2087188);

               for(int e = 1; e < this.struggle; ++e) {
                  border += radius;
                  g.drawLine(border, yPos + 7, offset, yPos - (1 << e));
                  g.drawLine(border, yPos + 7, offset, yPos + 15 + (1 << e));
                  offset += delta;
               }
            }
         }

         // The animation advances only while input is unlocked, so it holds still during a lock.
         if(!FishingScreen.inputLocked) {
            ++this.struggle;
            if(this.struggle > 3) {
               this.struggle = 0;
            }
         }
      }

      Widget.unpackClip(g, savedClip);
   }

   /**
    * Draws the bar image and reel at the top right, then a 6-pixel column below them split into an
    * upper part of 60 px less the fill and a lower fill part, nine tick marks, and the frame image
    * at the boundary between the two parts.
    */
   public final void paintTensionMeter(Graphics g) {
      short meterHeight = 60;
      int barWidth = FishingController.barImage.getWidth();
      int reelWidth = this.reelImage.getWidth();
      int reelHeight = this.reelImage.getHeight();
      int barHeight = FishingController.barImage.getHeight();
      // fillHeight is the inverted heading over 6, floored at 0: a heading of 0 fills all 60 px,
      // 180 fills 30, and 360 or more fills nothing.
      int heading = 360 - FishingController.heading;
      int fillHeight;
      if((fillHeight = heading / 6) <= 0) {
         fillHeight = 0;
      }

      byte tickSpacing = 7;
      int meterX = this.width - 2;
      int meterY = 2;
      // Anchor 24 is TOP|RIGHT, so both images hang from x = width - 2 and the reel shifts left by
      // half the width difference to centre it on the bar.
      int reelX = meterX - (barWidth - reelWidth >> 1);
      int reelY = meterY + (barHeight - reelHeight >> 1);
      g.drawImage(FishingController.barImage, meterX, meterY, 24);
      g.drawImage(this.reelImage, reelX, reelY, 24);
      // With a bar 20 px wide, the column's left edge lands 14 px left of the images' right edge.
      meterX -= (barWidth + 6 >> 1) + 1;
      meterY += barHeight + 3;
      int meterBottom = meterY + meterHeight - fillHeight;
      g.setColor(471017);
      g.fillRect(meterX, meterY, 6, meterHeight - fillHeight + 1);
      g.setColor(8104959);
      g.drawLine(meterX + 1, meterY - 1, meterX + 6 - 1, meterY - 1);
      g.drawLine(meterX + 6, meterY, meterX + 6, meterBottom);
      g.drawLine(meterX, meterY, meterX, meterBottom);
      g.setColor(6400767);
      g.drawLine(meterX + 2, meterY + 1, meterX + 2, meterBottom);
      g.setColor(1343743);
      g.drawLine(meterX + 3, meterY + 1, meterX + 3, meterBottom);
      g.setColor(537339);
      g.drawLine(meterX + 4, meterY + 1, meterX + 4, meterBottom);
      g.setColor(506345);
      g.fillRect(meterX, meterBottom, 6, fillHeight + 1);
      g.setColor(8125695);
      g.drawLine(meterX + 6, meterBottom, meterX + 6, meterBottom + fillHeight);
      g.drawLine(meterX, meterBottom, meterX, meterBottom + fillHeight);
      g.drawLine(meterX + 1, meterBottom + fillHeight + 1, meterX + 6 - 1, meterBottom + fillHeight + 1);
      g.setColor(6422527);
      g.drawLine(meterX + 2, meterBottom, meterX + 2, meterBottom + fillHeight - 1);
      g.setColor(1376255);
      g.drawLine(meterX + 3, meterBottom, meterX + 3, meterBottom + fillHeight - 1);
      g.setColor(575483);
      g.drawLine(meterX + 4, meterBottom, meterX + 4, meterBottom + fillHeight - 1);
      byte tickOffset = 2;
      g.setColor(12566463);
      meterY += tickOffset;

      // Nine ticks 7 px apart run from 2 to 58 px below the column top.
      for(int i = 0; i < 9; ++i) {
         g.drawLine(meterX + 1, meterY, meterX + 4, meterY);
         meterY += tickSpacing;
      }

      // Anchor 10 is VCENTER|RIGHT, so the frame image is centred on the fill boundary with its
      // right edge one pixel inside the column's right border.
      g.drawImage(FishingController.frameImage, meterX + 6 - 1, meterBottom, 10);
   }

   /**
    * Passes deltaY to FishingController.clamp with limits 0 and 160 less the height, 160 being the
    * water image's height; with a height of 140 the limits are 0 and 20.
    */
   public final void scrollBy(int deltaX, int deltaY) {
      int maxScroll = 160 - this.height;
      int prev = scrollOffset;
      scrollOffset = FishingController.clamp(scrollOffset, deltaY, 0, maxScroll);
      // The y limits shift by as much as the offset actually moved, which keeps them relative to the
      // view.
      if(prev != scrollOffset) {
         this.minY -= scrollOffset - prev;
         this.maxY -= scrollOffset - prev;
      }

   }

   /**
    * Builds the 160-pixel water on each load: a 120-pixel gradient at the top and the lake bottom
    * image from y 120 down, both at TOP|LEFT. It is as wide as the display, not the widget.
    */
   private void buildWater() {
      this.waterImage = Image.createImage(GameDisplay.getWidth(), 160);
      Graphics g = this.waterImage.getGraphics();
      g.drawImage(GameDisplay.createGradient(GameDisplay.getWidth(), 120, -13277556, -15390661, false), 0, 0, 20);
      Image bottom = (new ByteReader("lake_bottom.png")).toImage();
      g.drawImage(bottom, 0, 120, 20);
   }

   /**
    * Sizes to the display less 10 px of height, sets the shared x limits from that width and
    * starts targetX 35 px left of maxX; with a width of 176 that gives minX 88, maxX 149 and
    * targetX 114.
    */
   public CastingWidget() {
      this.setSize(GameDisplay.getWidth(), GameDisplay.getHeight() - 10);
      // minY and maxY start relative to the current scroll offset, matching how scrollBy shifts
      // them later.
      this.minY = 15 - scrollOffset;
      this.maxY = 145 - scrollOffset;
      // Paint type 0 makes paintContent draw no background.
      this.setContent(0, null);
      this.centerX = this.width >> 1;
      this.centerY = this.height >> 1;
      minX = this.centerX;
      maxX = this.width - 27;
      this.targetX = maxX - 35;
      this.eventMask = 131006;
   }
}
