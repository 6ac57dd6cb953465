/*
 * Drives a hooked fish's pull: each update call may raise line tension and shrink the drift step,
 * then keeps the current action, starts a short pause or picks a new drift direction. Direction is
 * a bit mask, 1 and 2 horizontal and 4 and 8 vertical, chosen from where the controller's
 * fixed-point position lies against the ring centre. forceX and forceY turn the mask into signed
 * steps of size strength. Timing values are static or held in FishingController and GameClock, so
 * every instance shares them.
 */
import java.util.Random;

/** Bite-timing and drift-direction model. */
public final class BiteModel {
  public static final Random random = new Random();
  public int biteChanceA = 12;
  public int biteChance = 20;
  public int waitTicks = 8;    // wait between decisions
  public int tickCounter = 0;
  public int lastAction = 0;
  public int streak = 0;
  public int penalty = 0;      // ticks of doubled force
  public static int nextCheck;  // ticks between tension checks
  public static int strengthBonus;
  public static int strength;   // drift step size
  public static int fishWeight;
  public int directionMask; // drift direction bits

  public final int update(int ref) {
    ++tickCounter;
    Random rng = random;
    int r = rng.nextInt() & 0x7fffffff;

    // Periodic tension and drift step adjustment
    if(tickCounter >= nextCheck && (r & 127) < 128) {
      // The random term is masked to 0..127 and always passes, so this block runs once tickCounter
      // reaches nextCheck. A negative ref makes extra exceed the tension: with tension 10, ref -5
      // gives extra 15 and spike 2, and ref -15 gives 25, above 20, so spike 4.
      int extra = FishingController.lineTension - ref;
      int spike = 0;
      if(extra > FishingController.lineTension) {
        spike = 2;
        if(extra > FishingController.lineTension << 1) spike = 4;
      }
      // Bits 4 to 10 of r below 32 is a one-in-four chance to bump headingStep.
      int chance = r >> 4;
      if((chance & 127) < 32) {
        ++FishingController.headingStep;
      }
      if(strength > 2) {
        --strength;
        strengthBonus -= 5;
      }
      // Heavier fish shorten the interval, but only while strength is still above 2: fishWeight 96
      // takes 3 off nextCheck.
      if(strength > 2 && fishWeight >= 32) {
        nextCheck -= (fishWeight >> 5);
      }
      // The spike is applied after the step changes and then clamped to maxTension.
      FishingController.lineTension += spike;
      if(FishingController.lineTension > FishingController.maxTension) {
        FishingController.lineTension = FishingController.maxTension;
      }
      tickCounter = 0;
    }

    rng = random;
    r = rng.nextInt() & 0x7fffffff;

    // Each pending clock change adds 2 in 128 to the odds; biteChanceA 12 with changeCount 3 gives
    // 18/128. A hit sets a direction and returns early, skipping the wait countdown; a miss clears
    // the count.
    if(GameClock.changeCount > 0) {
      if((r & 127) < biteChanceA + (GameClock.changeCount << 1)) {
        // strengthBonus falls by 5 with each strength step lost, which shifts this roll between a
        // random direction and the position-based one.
        if(Fishing.rollChance(strengthBonus)) {
          chooseDirection();
        } else {
          setDirectionHinted(true);
        }
        waitTicks = 5 + (fishWeight >> 4);
        return lastAction;
      }
      GameClock.changeCount = 0;
    }

    // When the wait runs out, a roll below biteChance out of 128 starts a 3-tick pause; any other
    // roll drifts for 5 + fishWeight/4 ticks.
    if(waitTicks <= 0) {
      GameClock.changeCount = 0;
      r = random.nextInt() & 127;
      if(r < biteChance) {
        lastAction = 0;
        waitTicks = 3;
        // Pauses add strength to streak; past 10 the excess, doubled, becomes penalty ticks, so
        // streak 13 gives penalty 6.
        streak += strength;
        if(streak > 10) {
          penalty = (streak - 10) << 1;
          streak = 0;
        }
      } else {
        lastAction = 1;
        chooseDirection();
        waitTicks = 5 + (fishWeight >> 2);
      }
    } else {
      --waitTicks;
    }

    return lastAction;
  }

  // Sets the drift mask from the bobber position relative to the ring
  // centre; the mask is left unchanged when the flag is false.
  public final void setDirectionHinted(boolean isChanceRoll) {
    // The bits are the reverse of chooseDirection: a position at or left of centreX*1000 gets bit
    // 2, whose forceX is positive.
    lastAction = 1;
    if(isChanceRoll) {
      int leftRight = 0;
      int ew = FishingController.centerX * 1000;
      if(FishingController.fixedX <= ew) leftRight = 2;
      if(FishingController.fixedX > ew) leftRight = 1;
      int upDown = 0;
      int nh = FishingController.centerY * 1000;
      if(FishingController.fixedY <= nh) upDown = 8;
      if(FishingController.fixedY > nh) upDown = 4;
      directionMask = leftRight | upDown;
      if(directionMask == 0)
        directionMask = 6;
    }
  }

  // Picks a drift direction relative to the ring centre, half of the
  // time reduced to a single axis.
  public final void chooseDirection() {
    int leftRight = 0;
    int ew = FishingController.centerX * 1000;
    if(FishingController.fixedX <= ew) leftRight = 1;
    if(FishingController.fixedX > ew) leftRight = 2;
    int upDown = 0;
    int nh = FishingController.centerY * 1000;
    if(FishingController.fixedY <= nh) upDown = 4;
    if(FishingController.fixedY > nh) upDown = 8;
    lastAction = 1;
    directionMask = leftRight | upDown;
    // r is 0..15; below 8 keeps one axis, even r horizontal and odd r vertical, so each single
    // axis has a 1/4 chance and the diagonal 1/2.
    int r = random.nextInt() & 15;
    if(r < 8) {
      if((r & 1) == 0) {
        directionMask = leftRight;
      } else {
        directionMask = upDown;
      }
    }
    if(directionMask == 0)
      directionMask = 6;
  }

  /**
   * Each call uses one penalty tick even during a pause, and forceY uses its own, so a frame
   * calling both uses two. Under penalty, strength 4 becomes 4*2+13 = 21. Bit 1 is tested before
   * bit 2, so it wins if both are set.
   */
  public final int forceX() {
    int force = strength;
    if(penalty > 0) { --penalty; force = (force << 1) + 13; }
    if(lastAction == 1) {
      if((directionMask | 1) == directionMask) return -force;
      if((directionMask | 2) == directionMask) return force;
    }
    return 0;
  }

  public final int forceY() {
    int force = strength;
    if(penalty > 0) { --penalty; force = (force << 1) + 13; }
    if(lastAction == 1) {
      if((directionMask | 4) == directionMask) return -force;
      if((directionMask | 8) == directionMask) return force;
    }
    return 0;
  }

}
