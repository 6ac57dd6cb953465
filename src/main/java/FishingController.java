/*
 * Moves the bobber around the boat's centre on each update and turns the result into a tension
 * colour, hint keys, a heading meter and a fish animation frame. Position is held in thousandths
 * of a pixel in static fields, so fractional pushes from the BiteModel and the game clock add up
 * before they are cut to pixels. Heading rises while the bobber lies farther from the centre than
 * lineTension and falls while it is inside that radius. Reaching 360 sets escaped when the screen
 * has not started, and reaching 0 puts the game into waiting. initDifficulty derives the tuning
 * statics from the saved fish weight and the screen width.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FishingController {
   public BiteModel fishState = new BiteModel();
   public FishingScreen game;
   /**
    * Bobber position in thousandths of a pixel; update divides by 1000 to get pixels.
    */
   public static int fixedX = 0;
   public static int fixedY = 0;
   /**
    * Boat centre in pixels, the point lineTension is measured from.
    */
   public static int centerX = 0;
   public static int centerY = 0;
   /**
    * Radius in pixels within which the bobber counts as slack, kept between 5 and 44, and reelIn
    * also holds it at or below maxTension.
    */
   public static int lineTension = 40;
   public static int maxTension;
   public static int initialTension = lineTension;
   /**
    * Meter from 0 to 360: it gains turnRate on each tense update and loses headingStep on some
    * slack updates.
    */
   public static int heading;
   public static boolean escaped;
   public static int headingStep;
   public static boolean frozen;
   public static int turnRate;
   /**
    * Slack updates lower heading once every missLimit + 1 updates.
    */
   public static int missLimit = 2;
   public int missCount;
   public static Image borderImage;
   public static Image cornerImage;
   public static int savedLevel;
   public static Image badgeImage;
   public static Image pointerImage;
   public static Image barImage;
   public static Image frameImage;
   /**
    * A positive value replaces the saved fish weight in initDifficulty, and -1 leaves it unused.
    */
   public static int forcedWeight;

   static {
      forcedWeight = -1;
   }

   public FishingController(FishingScreen game) {
      this.game = game;
      centerX = game.boat.centerX;
      centerY = game.boat.centerY;
      fixedX = centerX * 1000;
      fixedY = centerY * 1000;
      heading = 360;
      escaped = false;
      this.missCount = 0;
      frozen = false;
   }

   /**
    * Pulling adds 3 to lineTension and releasing takes 2. At heading 0 a pull holds it there and
    * skips the fish model, while a release refills heading to 360 and drops tension to the minimum
    * of 5.
    */
   public final void reelIn(boolean pulling) {
      int delta = pulling?3:-2;
      lineTension = clamp(lineTension, delta, 5, 44);
      if(lineTension > maxTension) {
         lineTension = maxTension;
      }

      if(heading <= 0) {
         if(pulling) {
            heading = 0;
            return;
         }

         heading = 360;
         lineTension = 5;
      }

      this.fishState.setDirectionHinted(pulling);
   }

   public final void update() {
      if(!frozen && !this.game.waiting) {
         CastingWidget boat = this.game.boat;
         GameClock clock = GameClock.getInstance();
         int x = fixedX / 1000;
         int y = fixedY / 1000;
         // overshoot is how far the bobber lies past the tension radius, and zero or below means
         // slack.
         int overshoot = distance(x, y, centerX, centerY);
         overshoot -= lineTension;
         CastingWidget.bobberColor = 16720418;
         if(overshoot <= 0) {
            CastingWidget.bobberColor = 14540117;
            // Very slack case: tension 40 at distance 15 gives overshoot -25, and since 50 > 40
            // the third colour is used.
            if(-overshoot << 1 > lineTension) {
               CastingWidget.bobberColor = 3407667;
            }
         }

         // Only the first intro update (warmup 0) nudges values. When tense, heading rises 30 and
         // tension falls by 10 plus a quarter of the overshoot. When slack, heading falls 35 and
         // tension falls by 4 or 8. The intro ends after five updates.
         if(clock.introShown) {
            int adjust;
            if(clock.warmup == 0) {
               if(overshoot > 0) {
                  adjust = -10 - (overshoot >> 2);
                  heading = clamp(heading, 30, 0, 360);
                  lineTension = clamp(lineTension, adjust, 5, 44);
               } else {
                  if((adjust = -overshoot) < lineTension >> 2) {
                     adjust = -4;
                  } else {
                     adjust = -8;
                  }

                  heading = clamp(heading, -35, 0, 360);
                  lineTension = clamp(lineTension, adjust, 5, 44);
               }
            }

            ++clock.warmup;
            if(clock.warmup == 5) {
               clock.introShown = false;
            }
         }

         int previousAction = this.fishState.lastAction;
         int previousMask = this.fishState.directionMask;
         int action = this.fishState.update(overshoot);
         boolean directionChanged = false;
         // A direction change means the mask changed while the model kept returning action 1.
         if(previousAction == 1 && action == previousAction && previousMask != this.fishState.directionMask) {
            directionChanged = true;
         }

         int force = this.fishState.forceX();
         int stepX;
         // Each force unit moves half a pixel, so force 3 adds 1500. The boat target steps one
         // pixel the same way, within the widget's bounds.
         if((stepX = force * 1000 / 2) < 0) {
            boat.targetX = clamp(boat.targetX, -1, CastingWidget.minX, CastingWidget.maxX);
         } else if(stepX != 0) {
            boat.targetX = clamp(boat.targetX, 1, CastingWidget.minX, CastingWidget.maxX);
         }

         fixedX += stepX;
         force = this.fishState.forceY();
         fixedY += force * 1000 / 2;
         // Vertical position is held between minY and maxY.
         if(fixedY < boat.minY * 1000) {
            fixedY = boat.minY * 1000;
         } else if(fixedY > boat.maxY * 1000) {
            fixedY = boat.maxY * 1000;
         }

         // Clock drift applies only until escape.
         if(!escaped) {
            force = clock.stepCountdownSigned();
            fixedX += force * 1000 / 2;
            force = clock.stepCountdownNegated();
            fixedY += force * 1000 / 2;
         } else {
            // Once escaped, clock drift stops and the bobber slides 6 px per tick toward the nearer
            // side edge.
            fixedX += x < GameDisplay.getWidth() >> 1?-6000:6000;
         }

         x = fixedX / 1000;
         y = fixedY / 1000;
         if((x + 55 < GameDisplay.getWidth() || x > 0) && y <= 0) {
            GameDisplay.onLineOutOfRange();
         }

         this.updateFishFrame(directionChanged);
         if(overshoot > 0) {
            heading += turnRate;
            if(Fishing.hintsEnabled) {
               boat.hooked = true;
               int dy;
               int dx;
               // The hint key follows the larger axis of the offset. With the bobber at (100,50)
               // and the centre at (80,60), dx 20 beats dy 10 and x is right of centre, so the key
               // is 8.
               if((dy = y > centerY?y - centerY:centerY - y) > (dx = x > centerX?x - centerX:centerX - x)) {
                  boat.pendingKey = y > centerY?2:4;
               } else {
                  boat.pendingKey = x > centerX?8:16;
               }
            }

            // A full meter while the screen hasn't started reels the fish one step, writes slot
            // bits when difficulty is not 0, and sets escaped.
            if(heading >= 360 && !FishingScreen.started) {
               boat.reel(1);
               if(Fishing.difficulty != 0) {
                  Fishing.setSlotBits(Fishing.biteSlot, 61440, 8192);
               }

               escaped = true;
            }

            if(y < centerY) {
               boat.scrollBy(0, -2);
            } else {
               boat.scrollBy(0, 2);
            }
         } else {
            // missCount cycles from 0 to missLimit and heading drops only on the wrap, so with
            // missLimit 2 it falls by headingStep on every third slack update.
            ++this.missCount;
            if(this.missCount > missLimit) {
               this.missCount = 0;
            }

            if(this.missCount == 0) {
               heading -= headingStep;
            }

            // An empty meter clears the fish action and switches the game to waiting.
            if(heading <= 0) {
               this.fishState.lastAction = 0;
               this.game.setWaiting();
            }

            if(boat.hooked) {
               boat.hooked = false;
            }
         }

         boat.notifyOwner();
      }
   }

   /**
    * Each row of arrowImages holds two frames, and each call switches to the other one. Row 0 is
    * used while the fish is idle and is pinned to its second frame on a direction change.
    * Otherwise the row comes from the direction mask, which also becomes fishLevel.
    */
   public final void updateFishFrame(boolean directionChanged) {
      this.game.boat.fishLevel = 0;
      int direction;
      if(this.fishState.lastAction == 0) {
         if(this.game.boat.fishImage == this.game.boat.arrowImages[0][0]) {
            this.game.boat.fishImage = this.game.boat.arrowImages[0][1];
         } else {
            this.game.boat.fishImage = this.game.boat.arrowImages[0][0];
         }
      } else if(directionChanged) {
         this.game.boat.fishImage = this.game.boat.arrowImages[0][1];
      } else {
         direction = CastingWidget.keyToDirection(this.fishState.directionMask);
         this.game.boat.fishLevel = this.fishState.directionMask;
         if(this.game.boat.fishImage == this.game.boat.arrowImages[direction][0]) {
            this.game.boat.fishImage = this.game.boat.arrowImages[direction][1];
         } else {
            this.game.boat.fishImage = this.game.boat.arrowImages[direction][0];
         }
      }

   }

   /**
    * Resets the skill index and applies option mode 0 for difficulty 0, or mode 1 for any other
    * difficulty.
    */
   public static final void resetDisplay() {
      SkillSet skills = SkillSet.getInstance();
      skills.index = 0;
      if(Fishing.difficulty == 0) {
         OptionsStore.applyMode(0);
      } else {
         OptionsStore.applyMode(1);
      }

   }

   /**
    * Euclidean distance rounded down through isqrt; a squared sum past int range can wrap negative
    * and then gives -1.
    */
   public static final int distance(int x1, int y1, int x2, int y2) {
      int dx = x2 - x1;
      int dy = y2 - y1;
      return isqrt(dx * dx + dy * dy);
   }

   // Integer square root: lookup for values below 100, Newton iteration above.
   public static final int isqrt(int value) {
      if(value < 100) {
         int root = 9;
         if(value < 81) {
            root = 8;
            if(value < 64) {
               root = 7;
               if(value < 49) {
                  root = 6;
                  if(value < 36) {
                     root = 5;
                     if(value < 25) {
                        root = 4;
                        if(value < 16) {
                           root = 3;
                           if(value < 9) {
                              root = 2;
                              if(value < 4) {
                                 root = 1;
                                 if(value < 1) {
                                    root = 0;
                                 }

                                 // Any negative input returns -1, which callers see unchanged.
                                 if(value < 0) {
                                    root = -1;
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         return root;
      } else {
         // For larger values the leading digits pick the start guess, one digit for an odd count
         // and two for an even one: 1000 has four digits, 1000/100 = 10 gives root 3, scaled to
         // 30.
         String digits = String.valueOf(value);
         int length = digits.length();
         int half = length >> 1;
         if((length & 1) == 1) {
            ++half;
         }

         int shift = length - ((length & 1) == 1?1:2);
         int divisor = 1;

         for(int i = 0; i < shift; ++i) {
            divisor *= 10;
         }

         int leading;
         if((leading = isqrt(value / divisor)) == -1) {
            return leading;
         } else {
            int scale = 1;

            for(int i = 0; i < half; ++i) {
               scale *= 10;
            }

            int guess = leading * (scale / 10);
            int quotient;
            int next;
            // Newton steps average the guess with value/guess until that average equals the
            // quotient. For 1000 the quotients are 33, then 32 trimmed to 31 because it exceeds
            // the guess by one, so the result is 31, the floor of the root.
            do {
               quotient = value / guess;
               next = quotient + guess >> 1;
               if(quotient - guess == 1) {
                  --quotient;
               }

               guess = next;
            } while(next != quotient);

            return quotient;
         }
      }
   }

   /**
    * Adds delta and then bounds the result to min..max; min is checked first, so max wins if the
    * range is inverted.
    */
   public static final int clamp(int value, int delta, int min, int max) {
      if((value += delta) < min) {
         value = min;
      }

      if(value > max) {
         value = max;
      }

      return value;
   }

   public static final void initDifficulty() {
      lineTension = 4;
      missLimit = 2;
      BiteModel.nextCheck = 60;
      turnRate = 3;
      headingStep = 4;
      BiteModel.strengthBonus = 50;
      // Fish weight comes from the saved slot bits unless forcedWeight is positive.
      int weight = Fishing.getSlotBits(Fishing.biteSlot, 4095);
      if(forcedWeight > 0) {
         weight = forcedWeight;
      }

      BiteModel.fishWeight = weight;
      // Weight 160 gives nextCheck 10 + 10*5 = 60. With skill 3, strength is (10 - 3 + 7) >> 1 =
      // 7, kept between 1 and 8.
      BiteModel.nextCheck = 10 + (BiteModel.fishWeight >> 4) * 5;
      BiteModel.strength = (BiteModel.fishWeight >> 4) - OptionsStore.skillLevel + 7 >> 1;
      if(BiteModel.strength <= 0) {
         BiteModel.strength = 1;
      } else if(BiteModel.strength > 8) {
         BiteModel.strength = 8;
      }

      int percent;
      // The expected wait becomes a width percentage clamped to 10..75 and then halved into
      // pixels. A wait of 100 gives 40 percent, so on a 176 px screen tension is 70 >> 1 = 35,
      // capped at 44.
      if((percent = FishingScene.expectedWait / 5 * 2) > 75) {
         percent = 75;
      } else if(percent < 10) {
         percent = 10;
      }

      lineTension = (GameDisplay.getWidth() * percent / 100) >> 1;
      if(lineTension > 44) {
         lineTension = 44;
      }

      // The computed tension also becomes the cap reelIn enforces and the stored starting value.
      maxTension = lineTension;
      initialTension = lineTension;
   }

   // Draws a hatched panel with a cut bottom-right corner.
   public static final void drawFrame(Graphics graphics, int x, int y, int width, int height, int corner, int step, boolean highlighted, int clipWidth, int clipHeight) {
      // bodyHeight and bodyWidth are the extents before the corner cut. The black fill leaves the
      // corner square to borderImage, drawn with a bottom-centre anchor (33) inside a clip of that
      // square.
      int bodyHeight = height - corner;
      int bodyWidth = width - corner;
      graphics.setClip(x, y, width, height);
      graphics.setColor(0);
      graphics.fillRect(x, y, width, bodyHeight);
      graphics.fillRect(x, y + bodyHeight, width - corner, corner);
      graphics.setClip(x + bodyWidth, y + bodyHeight, corner, corner);
      graphics.drawImage(borderImage, x + bodyWidth - 1, height + y - 1, 33);
      graphics.setClip(x, y, width, height);
      graphics.setColor(14455);
      // Highlighted panels get an inner fill and cornerImage stamps clipped to clipWidth by
      // clipHeight, plus three more stamps when corner exceeds 11.
      if(highlighted) {
         int innerX = x + 1;
         int innerY = y + 1;
         graphics.setClip(innerX, innerY, clipWidth, clipHeight);
         graphics.setColor(186);
         graphics.fillRect(innerX, innerY, bodyWidth - 2, height - 2);
         graphics.fillRect(innerX - 2 + bodyWidth, innerY, corner, bodyHeight - 2);
         graphics.setClip(x + clipWidth - corner - 3, y + clipHeight - corner - 3, corner, corner);
         graphics.drawImage(cornerImage, x + bodyWidth - 1, y + height - 1, 33);
         if(corner > 11) {
            graphics.drawImage(cornerImage, x + bodyWidth - 1, y + height - 1 - 7, 33);
            graphics.drawImage(cornerImage, x + bodyWidth - 1 + 4, y + height - 1 - 4, 33);
            graphics.drawImage(cornerImage, x + bodyWidth - 1 + 7, y + height - 1 - 7, 33);
         }

         graphics.setClip(x, y, width, height);
         graphics.setColor(43007);
      }

      // Hatch lines are drawn every step pixels. In the corner band each line is shortened by its
      // depth past the body, so the ends follow a 45-degree cut: with width 40, height 30 and
      // corner 10, row 25 ends at x + 32 instead of x + 38.
      for(int row = 1; row < height - 1; row += step) {
         if(row > height - 1 - corner) {
            graphics.drawLine(x + 1, y + row, x + width - 2 - (row - (bodyHeight - 1)), y + row);
         } else {
            graphics.drawLine(x + 1, y + row, x + width - 2, y + row);
         }
      }

      // Columns start two pixels left of the panel and follow the same diagonal rule in the corner
      // band.
      for(int col = -2; col < width - 1; col += step) {
         if(col > width - 1 - corner) {
            graphics.drawLine(x + col, y + 1, x + col, y + height - 2 - (col - (width - 1 - corner)));
         } else {
            graphics.drawLine(x + col, y + 1, x + col, y + height - 2);
         }
      }

      if(highlighted) {
         graphics.setColor(0);
         graphics.drawLine(x + bodyWidth - 1, y + height - 2, x + width - 2, y + bodyHeight - 1);
         graphics.setColor(11645184);
      }

      // The outline's right and bottom edges stop at the cut, and the last line closes it
      // diagonally.
      graphics.drawLine(x + 1, y + 1, x + width - 2, y + 1);
      graphics.drawLine(x + 1, y + 1, x + 1, y + height - 2);
      graphics.drawLine(x + width - 2, y + 1, x + width - 2, y + bodyHeight - 2);
      graphics.drawLine(x + 1, y + height - 2, x + bodyWidth - 2, y + height - 2);
      graphics.drawLine(x + bodyWidth - 2, y + height - 2, x + width - 2, y + bodyHeight - 2);
   }
}
