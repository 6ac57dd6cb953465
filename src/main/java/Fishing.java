/*
 * Runs the fishing game's top level. It loads fonts, images and sound clips, answers display
 * events, and keeps settings, high scores and tournament progress in the "fishing_data" record
 * store as records 1, 2 and 3. It also holds the bite-slot model for the current lake and spot: up
 * to 16 slots, each packed into one int with a mask, a type and a value. computeSlots picks slot
 * counts and types from the spot's table and the difficulty, and layoutSlots thins them by hour,
 * weather and location. refreshSlotValues and refreshSlotTimers then roll each slot's value and
 * delay, and saveState and loadState carry the whole slot set as bytes inside the progress record.
 * All of this state is static and shared, and the clock, skill, options and log singletons it
 * reads are created at the end of loadAssets.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public class Fishing implements EventHandler {

  /**
   * Stays -1 when GameDisplay.createTimer gives no timer, and enterMainMenu then skips starting
   * it.
   */
  public static int timerId = -1;
  /**
   * lastFrameTime is the clock reading from the previous elapsedMillis call; tickAccumulator
   * gathers elapsed time that advanceTimer drains in 600 ms steps.
   */
  public static long lastFrameTime, tickAccumulator;

  public static BitmapFont defaultFont;

  //settings
  public static boolean hintsEnabled = true, tournamentSaved = false, tutorialEnabled = true;
  public static byte savedLevel = 0;

  /**
   * At 0, computeSlots fixes slowBites at 16, every slot delay is 100 and every slot value is 32;
   * at 1, delays grow by a quarter.
   */
  public static int difficulty = 0;
  public static int pendingMenuState = -1;
  // five values for each of the three score tables
  public static int bestScores[] = new int[15];
  public static LakeType locations[]; //static location data
  /**
   * locationIndex selects an entry of locations and spotIndex selects one of that entry's spots;
   * both are saved in the progress record.
   */
  public static int locationIndex = 0;
  public static int spotIndex = 0;
  /**
   * fastBites counts slots of type 0x1000 and slowBites counts slots of type 0; layoutSlots
   * recounts both after it thins the slots.
   */
  public static int fastBites;
  public static int slowBites;
  /**
   * Holds one delay per active slot, rolled by rollSlotDelay.
   */
  public static int slotTimers[] = new int[16];
  public static int slotValues[] = null;
  /**
   * Slots below splitIndex take mask 0 and slots from it up to activeSlots take mask 0x10000;
   * rollSlotDelay halves the delay on one side or the other, depending on the skill flags.
   */
  public static int splitIndex;
  /**
   * Set by updateLevelSpeed from level, weather and hour; it is the base of every slot delay.
   */
  public static int skillBonus;
  public static int biteSlot;
  public static Random random = new Random();

  // packed per-slot fields: mask 0xF0000, slot type 0xF000 (0x2000 = unused) and value 0x0FFF
  private static int slotBits[] = new int[16];

  public static int activeSlots; //total active slots
  public static int weather = 0;
  /**
   * Chooses the base skillBonus in updateLevelSpeed; only 2 through 11 have an entry.
   */
  public static int level = 5;
  public static FishingMenu currentScene = null;

  /**
   * Loading must finish before loadProgress runs, because progress is read into the GameClock,
   * SkillSet, OptionsStore and FishLog instances created at the end of this method.
   */
  public final void loadAssets () {
    long[] keys = new long[7];
    keys[0] = 5265629905544L;
    keys[1] = 8048768713098L;
    keys[2] = 9740985827722L;
    keys[3] = 19984482828411L;
    keys[4] = 20512763805813L;
    keys[5] = 21015274979554L;
    keys[6] = 21985937588396L;

    // The seven resources come back in key order: index 1 is the default font, 0 the arrows font,
    // 2 the black font, and 3 through 6 the four images.
    Object[] resources = ByteReader.loadBytes(keys, "res4");
    try {
      // Each one-millisecond sleep pauses the loading thread between stages; an interrupt is
      // ignored.
      Thread.sleep(1L);
    } catch (Exception ex) {
    }
    defaultFont = new BitmapFont(new ByteReader( (byte[]) resources[1]));
    BitmapFont.register("defaultfont", defaultFont);
    BitmapFont.register("arrowsfont", new BitmapFont(new ByteReader( (byte[]) resources[0])));
    BitmapFont.register("blackfont", new BitmapFont(new ByteReader( (byte[]) resources[2])));
    try {
      Thread.sleep(1L);
    } catch (Exception ex) {
    }
    FishingController.borderImage = Image.createImage( (byte[]) resources[3], 0, ((byte[]) resources[3]).length);
    FishingController.cornerImage = Image.createImage( (byte[]) resources[4], 0, ((byte[]) resources[4]).length);
    FishingController.pointerImage = Image.createImage( (byte[]) resources[5], 0, ((byte[]) resources[5]).length);
    FishingController.badgeImage = Image.createImage( (byte[]) resources[6], 0, ((byte[]) resources[6]).length);
    SoundManager.addClip("cast", "cast.mid", "audio/midi", false);
    SoundManager.addClip("menu", "menu.mid", "audio/midi", false);
    SoundManager.addClip("togglesound", "toggle.mid", "audio/midi", false);
    SoundManager.addClip("winner", "winner.mid", "audio/midi", false);

    try {
      Thread.sleep(1L);
    } catch (Exception ex) {
    }

    // Settings are read before the locations and singletons are built; a missing or short record
    // resets them and writes defaults through resetGame.
    Fishing.loadSettings();
    Fishing.initLocations();
    GameClock.createInstance();
    SkillSet.createInstance();
    OptionsStore.init();
    FishLog.createInstance();
  }

  /**
   * A timerId of -1 leaves the task unscheduled.
   */
  public final void enterMainMenu() {
    titleImage = null;
    subtitleImage = null;
    // The timer fires after 100 ms and then every 100 ms, and the main menu is shown whether or
    // not a timer was created.
    timerId = GameDisplay.createTimer(null, null);
    if (timerId != -1) {
      GameDisplay.startTimer(timerId, 100L, 100L);
    }
    GameDisplay.showScreen("mainMenu", null);
  }

  /**
   * Returns true for events 32768, 32770, 32801 and 32803 and false for all others. The screens
   * registered under 32800 must exist before 33008 shows "mainMenu".
   */
  public final boolean handleEvent (int eventCode, int button, Object eventData) {
    switch (eventCode) {
      case 32768:
        return true;
      case 32769:
        drawBackground((Graphics) eventData);
        break;
      case 32770:
        return true;
      case 32772:
        drawTitleScreen((Graphics) eventData);
        break;
      case 32800:
        GameDisplay.putScreen("casting", new FishingScene());
        GameDisplay.putScreen("scoreBoard", new ScoreBoardScene());
        GameDisplay.putScreen("mainMenu", new TitleScreen());
        GameDisplay.putScreen("load", new LoadingScreen());
        break;
      case 32801:
        loadAssets();
        return true;
      case 32803:
        return true;
      case 33008:
        enterMainMenu();
        break;
      default:
        break;
    }
    return false;
  }

  /**
   * Clears the full display to black.
   */
  public final void drawBackground(Graphics g) {
    int ww = GameDisplay.getWidth(), hh = GameDisplay.getHeight();
    g.setColor(0);
    g.fillRect(0, 0, ww, hh);
  }

  public static Image titleImage;
  public static Image subtitleImage;

  /**
   * Anchor 17 is TOP | HCENTER, so both images are centred horizontally, with their tops at 9% and
   * 21% of the display height.
   */
  public final void drawTitleScreen(Graphics g) {
    drawPanel(g, GameDisplay.getWidth(), GameDisplay.getHeight());
    g.drawImage(subtitleImage, GameDisplay.getWidth() / 2, GameDisplay.getHeight() * 9 / 100, 17);

    g.drawImage(titleImage, GameDisplay.getWidth() / 2, GameDisplay.getHeight() * 21 / 100, 17);
  }

  /**
   * Progress is read only while tournamentSaved is set, and only from a record of at least 92
   * bytes; otherwise nothing changes. Exceptions, including a missing store, are ignored.
   */
  public static final void loadProgress () {
    RecordStore db = null;
    byte[] buf = null;
    try {
      // Opening with createIfNecessary false throws when no store exists, and the catch below ends
      // the load with nothing changed.
      db = RecordStore.openRecordStore("fishing_data", false);
      if (Fishing.tournamentSaved)  {
        if ( (buf = db.getRecord(3)) == null || buf.length < 92) {
          db.closeRecordStore();
          return;
        }

        // The record layout matches saveGame: byte 0 is the skill index, byte 1 the options, bytes
        // 2 to 53 the slot state, the clock from 54 and the log from 73.
        SkillSet.getInstance().index = buf[0];
        OptionsStore.setCurrent(buf[1]);
        // The clock is read first, since loadState lays the slots out for its hour. loadState must
        // run before the log so that locationIndex is set when the log selects it, and the log
        // reads with the clock's day.
        GameClock clock = GameClock.getInstance();
        clock.readFrom(buf, 54);
        loadState(buf, 2);
        FishLog log = FishLog.getInstance();
        log.selectLocation(locationIndex);
        log.readFrom(buf, 73, clock.day);
      }

      db.closeRecordStore();
    } catch (Exception ex) {
      try {
        // db is still null if opening failed; the inner catch absorbs that call too.
        db.closeRecordStore();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Any missing record, short record or exception leaves the settings at defaults through
   * resetGame(false), and that also saves them.
   */
  public static final void loadSettings () {
    boolean error = false;

    byte[] buf = null;
    RecordStore db = null;

    // load game options
    try {
      db = RecordStore.openRecordStore("fishing_data", false);
      if ( (buf = db.getRecord(1)) == null || buf.length < 2) {
        db.closeRecordStore();
        resetGame(false);
        return;
      }
      // Bits 0..4 of the first byte hold sound, vibration, hintsEnabled, tournamentSaved and
      // tutorialEnabled, in that order.
      SoundManager.setSoundEnabled( (buf[0] & 1) != 0);
      SoundManager.setVibrationEnabled( (buf[0] & 2) != 0);
      hintsEnabled = (buf[0] & 4) != 0;
      tournamentSaved = (buf[0] & 8) != 0;
      tutorialEnabled = (buf[0] & 16) != 0;
      savedLevel = buf[1];
      // load high scores
      if ( (buf = db.getRecord(2)) == null || buf.length < 2) {
        db.closeRecordStore();
        resetGame(false);
        return;
      }

      // Record 2 holds three tables of 9 bytes each: two 16-bit big-endian fields, one single
      // byte, then two more 16-bit fields. A record shorter than 27 bytes but at least 2 throws
      // here and ends in the catch, which resets.
      for (int i = 0; i < 3; i++) {
        bestScores[i * 5] = (buf[9 * i] << 8 | buf[9 * i + 1] & 0xff);
        bestScores[i * 5 + 1] = (buf[9 * i + 2] << 8 | buf[9 * i + 3] & 0xff);
        bestScores[i * 5 + 2] = buf[9 * i + 4];
        bestScores[i * 5 + 3] = (buf[9 * i + 5] << 8 | buf[9 * i + 6] & 0xff);
        bestScores[i * 5 + 4] = (buf[9 * i + 7] << 8 | buf[9 * i + 8] & 0xff);
      }

      db.closeRecordStore();
    } catch (Exception ex) {
      error = true;
      try {
        db.closeRecordStore();
      } catch (Exception e) {
      }
    }
    if (error) {
      resetGame(false);
    }
  }

  /**
   * Each flag writes one record: 1 for settings, 2 for scores, 3 for progress. setRecord throws
   * InvalidRecordIDException when the ID does not exist yet, and the record is then added instead.
   * Any other exception is dropped silently.
   */
  public static final void saveGame (boolean saveSettings, boolean saveHighScores,
                             boolean saveProgress) {
    RecordStore db = null;
    byte[] buf = null;

    try {
      db = RecordStore.openRecordStore("fishing_data", true);

      if (saveSettings) {
        buf = new byte[2];
        // These bits are the same ones that loadSettings reads back.
        buf[0] = (byte) ( ( ( ( (SoundManager.isSoundEnabled() ? 1 : 0) | (SoundManager.isVibrationEnabled() ? 2 : 0)) | (hintsEnabled ? 4 : 0)) | (tournamentSaved ? 8 : 0)) | (tutorialEnabled ? 16 : 0));
        buf[1] = savedLevel;
        try {
          db.setRecord(1, buf, 0, buf.length);
        } catch (InvalidRecordIDException e) {
          db.addRecord(buf, 0, buf.length);
        }
      }

      if (saveHighScores) {
        // Each table gets 9 bytes; the third field keeps only its low byte.
        buf = new byte[9 * 3];
        for (int i = 0; i < 3; i++) {
          int j = 9 * i;
          int k = i * 5;
          buf[j++] = (byte) (bestScores[k] >>> 8);
          buf[j++] = (byte) (bestScores[k]);
          buf[j++] = (byte) (bestScores[k + 1] >>> 8);
          buf[j++] = (byte) (bestScores[k + 1]);
          buf[j++] = (byte) (bestScores[k + 2]);
          buf[j++] = (byte) (bestScores[k + 3] >>> 8);
          buf[j++] = (byte) (bestScores[k + 3]);
          buf[j++] = (byte) (bestScores[k + 4] >>> 8);
          buf[j] = (byte) (bestScores[k + 4]);
        }
        try {
          db.setRecord(2, buf, 0, buf.length);
        } catch (InvalidRecordIDException e) {
          db.addRecord(buf, 0, buf.length);
        }
      }

      if (saveProgress) {
        // The 92 bytes cover the skill and option bytes, 52 bytes of slot state (4 counts and 3
        // bytes for each of 16 slots), the clock from 54 and the log from 73.
        buf = new byte[92];

        buf[0] = (byte) SkillSet.getInstance().index;
        buf[1] = (byte) OptionsStore.current;
        saveState(buf, 2);
        GameClock.getInstance().writeTo(buf, 54);
        FishLog.getInstance().writeTo(buf, 73);

        try {
          db.setRecord(3, buf, 0, buf.length);
        } catch (InvalidRecordIDException e) {
          db.addRecord(buf, 0, buf.length);
        }
      }
      db.closeRecordStore();
    }

    catch (Exception ex) {
    }
  }

  /**
   * Only the settings record and the score record are written back; the progress record is left as
   * it is.
   */
  public static final void resetGame (boolean partialReset) {
    // a partial reset keeps the current options
    if (!partialReset) {
      SoundManager.setSoundEnabled(false);
      SoundManager.setVibrationEnabled(false);
      hintsEnabled = true;
      tournamentSaved = false;
      tutorialEnabled = true;
      savedLevel = 0;
    }

    // clear record score arrays
    for (int i = 0; i < 3; ++i) {
      int j = i * 5;
      bestScores[j] = 0;
      bestScores[j + 1] = 0;
      // The third field of every table starts at 99 and the others start at 0.
      bestScores[j + 2] = 99;
      bestScores[j + 3] = 0;
      bestScores[j + 4] = 0;
    }
    saveGame(true, true, false);
  }

  /**
   * Maps a percentage onto 0..127 and compares it with a 7-bit random draw. For example, 30
   * becomes 38, so 39 of the 128 outcomes return true; 100 returns true without a draw.
   */
  public static final boolean rollChance (int chance) {
    if (chance == 100) {
      return true;
    }
    chance = 127 * chance / 100;
    int rnd = (random.nextInt() & 0x7fffffff) & 127;
    if (rnd > chance) {
      return false;
    }

    return true;
  }

  /**
   * Any gap above 1500 ms counts as 0, so a long pause does not show up as one huge frame step.
   * The baseline is updated in both cases.
   */
  public static final long elapsedMillis () {
    long t = System.currentTimeMillis(), dt;
    if ( (dt = t - lastFrameTime) > 1500) {
      dt = 0;
    }
    lastFrameTime = t;
    return dt;
  }

  /**
   * Returns true when at least one 600 ms step has passed. Several steps still give one true: 500
   * stored plus 1300 elapsed drains three steps and leaves 200.
   */
  public static final boolean advanceTimer (long elapsed) {
    boolean advance = false;
    tickAccumulator += elapsed;
    while (tickAccumulator >= 600) {
      tickAccumulator -= 600;
      advance = true;
    }
    return advance;
  }

  public static final int randomInt (int upper) { // [0, upper)
    // Clearing the sign bit keeps the remainder non-negative; upper must be positive, because 0
    // throws ArithmeticException.
    return (random.nextInt() & 0x7fffffff) % (upper);
  }

  /**
   * Fills the screen with blocks in three colours, laid out by fixed percentages of the display.
   * On a 240 by 320 display, x1 is 18, x2 is 184 and x3 is 216, and y1 through y4 are 44, 115, 201
   * and 268. The caller's clip is saved with Widget.packClip and restored at the end.
   */
  public static final void drawPanel (Graphics g, int clipW, int clipH) {
    int x1 = 49 - GameDisplay.getWidth() * 13 / 100;

    int x2 = GameDisplay.getWidth() * 77 / 100;

    int x3 = GameDisplay.getWidth() * 90 / 100;

    int w = GameDisplay.getWidth();

    int y1 = GameDisplay.getHeight() * 14 / 100;

    int y2 = GameDisplay.getHeight() * 36 / 100;

    int y3 = GameDisplay.getHeight() * 63 / 100;

    int y4 = GameDisplay.getHeight() * 84 / 100;

    int h = GameDisplay.getHeight();

    long oldClip = Widget.packClip(g);
    g.setClip(0, 0, clipW, clipH);
    g.setColor(0x970000);
    g.fillRect(0, 0, x1, y1);
    g.fillRect(x3, 0, w - x3, y2);

    g.fillRect(49, y3, x2 - 49, h - y3);

    g.setColor(0xf20000);
    g.fillRect(x1, y1, 49 -x1, y3 -y1);

    g.fillRect(x2, y2, x3 - x2, y4 - y2);
    g.setColor(0xd80008);
    g.fillRect(x1, 0, x3 -x1, y1);
    g.fillRect(0, y1, x1, y3 -y1);
    g.fillRect(49, y1, x3 - 49, y2 - y1);
    g.fillRect(49, y2, x2 - 49, y3 - y2);
    g.fillRect(x3, y2, w - x3, y4 - y2);

    g.fillRect(0, y3, 49, h - y3);
    g.fillRect(x2, y4, w - x2, h - y4);
    Widget.unpackClip(g, oldClip);
  }

  /**
   * Without a subtitle, the pointer image is clipped to its height less lineHeight minus 3, so its
   * lower part is hidden. The title is drawn 43 pixels left of the right inset, and the subtitle
   * just below the clipped height.
   */
  public static final void drawDialog (Graphics g, String title, String subtitle) {
    int ww = FishingController.pointerImage.getHeight();
    if (subtitle == null) {
      ww -= defaultFont.lineHeight - 3;
    }
    int y = ww;
    int x = GameDisplay.getWidth() - 5;
    long oldClip = Widget.packClip(g);
    if (subtitle == null) {
      g.setClip(0, 0, x, y);
    }

    // Anchor 20 is TOP | LEFT.
    g.drawImage(FishingController.pointerImage, 0, 2, 20);
    Widget.unpackClip(g, oldClip);
    if (title != null) {
      int xpos = x -43;
      defaultFont.drawString(g, xpos, 2, title, 1, 1);
    }
    if (subtitle != null) {
      defaultFont.drawString(g, x - 26, y + 1, subtitle, 1, 3);
    }
  }

  /**
   * computeSlots and layoutSlots read each spot's feedType, behavior and abundant fields from
   * these tables, indexed by locationIndex and spotIndex.
   */
  public static final void initLocations () {
    locations = new LakeType[2];
    locations[0] = new LakeType(219, 5, 0);
    locations[0].spots = new FishTable[6];
    locations[0].spots[0] = new FishTable(222, 30, 44, true, 4, false, 3);
    locations[0].spots[1] = new FishTable(223, 20, 38, true, 1, false, 3);
    locations[0].spots[2] = new FishTable(224, 10, 24, true, 1, true, 2);
    locations[0].spots[3] = new FishTable(225, 19, 24, true, 1, false, 3);
    locations[0].spots[4] = new FishTable(226, 5, 13, true, 1, false, 3);
    locations[0].spots[5] = new FishTable(227, 8, 6, true, 1, true, 0);

    locations[1] = new LakeType(220, 4, 1);
    locations[1].spots = new FishTable[6];
    locations[1].spots[0] = new FishTable(228, 48, 5, true, 1, false, 2);

    locations[1].spots[1] = new FishTable(229, 39, 18, true, 2, false, 2);
    locations[1].spots[2] = new FishTable(230, 40, 38, true, 3, false, 2);
    locations[1].spots[3] = new FishTable(231, 26, 33, true, 2, false, 4);
    locations[1].spots[4] = new FishTable(232, 18, 20, true, 2, false, 4);
    locations[1].spots[5] = new FishTable(233, 14, 11, true, 2, false, 4);
  }

  /**
   * Reads the 52 bytes that saveState writes. It then recomputes activeSlots and reruns the
   * layout, speed and timers, which read GameClock's hour and so rely on the clock having been
   * read first.
   */
  public static final void loadState (byte[] data, int ptr) {
    locationIndex = data[ptr];
    spotIndex = data[ptr + 1];
    fastBites = data[ptr + 2];
    slowBites = data[ptr + 3];
    int iptr = ptr + 4;

    for (int i = 0; i < 16; ++i) {
      // The mask byte is stored shifted down by 16, so a stored 1 becomes 0x10000 again.
      setSlotBits(i, 0xF0000, (data[iptr++]) << 16);
      int bits = data[iptr++] << 8;
      setSlotBits(i, 0xF000, bits);
      int value = bits & 0x0f00 | data[iptr++] & 0xff;
      // Type byte 0x20 marks an unused slot, and -1 is masked to 0xFFF by setSlotBits.
      if (bits == 0x2000) {
        value = -1; // unused slot
      }
      setSlotBits(i, 0x0FFF, value);
    }
    activeSlots = fastBites + slowBites;
    layoutSlots(true);
    updateLevelSpeed();
    refreshSlotTimers();
  }

  /**
   * Writes 4 bytes of indices and counts, then 3 bytes per slot: the mask shifted down by 16, the
   * type shifted down by 8 (fast gives 0x10 and unused gives 0x20), and the low 8 bits of the
   * value.
   */
  public static final void saveState (byte[] dest, int ptr) {
    dest[ptr++] = (byte) locationIndex;
    dest[ptr++] = (byte) spotIndex;
    dest[ptr++] = (byte) fastBites;
    dest[ptr++] = (byte) slowBites;
    for (int i = 0; i < 16; ++i) {
      dest[ptr++] = (byte) (getSlotBits(i, 0xF0000) >> 16);
      int bits = (getSlotBits(i, 0x0F000) << 4) | (getSlotBits(i, 0x00FFF) >> 8);
      dest[ptr++] = (byte) (bits >> 12);
      dest[ptr++] = (byte) (getSlotBits(i, 0x00FFF) & 0xff);
    }
  }

  /**
   * Recomputes the slots for the new spot and moves the SpotView selection back to its first
   * entry.
   */
  public static final void setLocation (int location, int spot) {
    locationIndex = location;
    spotIndex = spot;
    computeSlots();
    SpotView.selected = 0;
  }

  /**
   * Fields come back in place, not shifted, so a fast slot's type reads 0x1000. An index outside
   * 0..15 gives -1.
   */
  public static final int getSlotBits (int slot, int mask) {
    return ( (slot < 0) || (slot > 15)) ? (-1) : (slotBits[slot]) & mask;
  }

  /**
   * Out-of-range slots are ignored, and bits outside the mask are dropped.
   */
  public static final void setSlotBits (int slot, int mask, int bits) {
    if ( (slot < 0) || (slot > 15)) {
      return;
    }
    slotBits[slot] &= ~mask;
    slotBits[slot] |= bits & mask;
  }

  /**
   * Base counts are twice the location's rates, then adjusted by the spot's feedType and behavior,
   * and clamped at 0. For example, a rate of 2 gives 4, feedType 1 raises it to 6 and behavior 1
   * lowers it to 2. The same spot's slow count instead gains 2 from behavior 1.
   */
  public static final void computeSlots () {
    FishTable forageSpot = locations[locationIndex].spots[spotIndex];
    fastBites = locations[locationIndex].fastRate << 1;
    if (fastBites > 0) {
      switch (forageSpot.feedType) {
        case 1:
          fastBites += 2;
          break;
        case 2:
          fastBites += 1;
          break;
        case 3:
          fastBites += 0;
          break;
        case 4:
          fastBites += 2;
          break;
      }

      switch (forageSpot.behavior) {
        case 1:
          fastBites -= 4;
          break;
        case 2:
        case 4:
          fastBites += 2;
          break;
        case 3:
          fastBites += 2;
          break;
      }
    }
    if (fastBites < 0) {
      fastBites = 0;
    }

    slowBites = locations[locationIndex].slowRate << 1;
    if (slowBites > 0) {
      switch (forageSpot.feedType) {
        case 1:
          slowBites += 0;
          break;
        case 2:
          slowBites += 2;
          break;
        case 3:
          slowBites += 2;
          break;
        case 4:
          slowBites += 0;
          break;
      }

      switch (forageSpot.behavior) {
        case 1:
          slowBites += 2;
          break;
        case 2:
        case 4:
          slowBites += 2;
          break;
        case 3:
          slowBites -= 4;
          break;
      }
    }
    if (slowBites < 0) {
      slowBites = 0;
    }

    if (difficulty != 0) {
      // Takes off a random amount up to half of each count; a count of 4 ends between 2 and 4.
      slowBites -= randomInt(1 + (slowBites >> 1));
      fastBites -= randomInt(1 + (fastBites >> 1));
    } else {
      slowBites = 16;
    }

    // When both counts are 0, activeSlots and the slot types keep their previous values.
    if (fastBites + slowBites > 0) {
      activeSlots = fastBites + slowBites;
      if (activeSlots > 16) {
        activeSlots = 16;
      }
      // alternate fast and slow slot types
      int slot = 0;
      int fast = fastBites;
      int slow = slowBites;
      // Types alternate while both counts last, so 3 fast and 5 slow give F S F S F S S S. Writes
      // past slot 15 are dropped by setSlotBits.
      do {
        if (fast > 0) {
          setSlotBits(slot++, 0x0000F000, 0x1000);
          fast--;
        }
        if (slow > 0) {
          setSlotBits(slot++, 0x0000F000, 0);
          slow--;
        }
      } while (fast > 0 || slow > 0);
    }
    layoutSlots(true);
    updateLevelSpeed();
    refreshSlotValues();
    // Every slot from activeSlots up is marked unused, overriding any slot types that layoutSlots'
    // recount already included.
    for (int i = activeSlots; i < 16; i++) {
      setSlotBits(i, 0x0000F000, 0x2000);
    }
    refreshSlotTimers();

  }

  /**
   * Only the listed hours re-run the layout, the speed and the timers. Slot values are not
   * rerolled.
   */
  public static final void handleHourChange (int hour) {
    switch (hour) {
      case 6:
      case 7:
      case 9:
      case 11:
      case 13:
      case 15:
      case 17:
      case 19:
        layoutSlots(false);
        updateLevelSpeed();
        refreshSlotTimers();
        break;
    }
  }

  /**
   * Levels outside 2..11 leave skillBonus at its earlier value before the two additions. For
   * example, level 5 with weather 2 at hour 9 gives 3 + 2 + 3 = 8; at hour 19 the hour term is -2.
   */
  public static final void updateLevelSpeed () {
    switch (level) {
      case 2:
        skillBonus = 0;
        break;
      case 3:
        skillBonus = 1;
        break;
      case 4:
        skillBonus = 2;
        break;
      case 5:
        skillBonus = 3;
        break;
      case 6:
        skillBonus = 2;
        break;
      case 7:
        skillBonus = 1;
        break;
      case 8:
        skillBonus = 2;
        break;
      case 9:
        skillBonus = 3;
        break;
      case 10:
        skillBonus = 2;
        break;
      case 11:
        skillBonus = 1;
        break;
    }
    skillBonus += levelBonus(weather, 1);
    skillBonus += (15 - GameClock.getInstance().hour) >> 1;
  }

  /**
   * thinLevel adds one step for each of hours 7, 9, 11, 13 and 15 reached, 3 less the weather
   * (stopping at 0), and locationIndex, then divides by 3 and caps at 2. Hour 10 with weather 0 at
   * location 1 gives (2 + 3 + 1) / 3 = 2; hour 6 with weather 2 at location 0 gives 1 / 3 = 0.
   */
  public static final void layoutSlots (boolean firstInit) {
    FishTable forageSpot = locations[locationIndex].spots[Fishing.spotIndex];

    int thinLevel = 0;
    int hour = GameClock.getInstance().hour;

    if (hour >= 7) {
      thinLevel += 1;

      if (hour >= 9) {
        thinLevel += 1;
        if (hour >= 11) {
          thinLevel += 1;
          if (hour >= 13) {
            thinLevel++;
            if (hour >= 15) {
              thinLevel++;
            }
          }
        }
      }
    }
    int weatherFactor = 3;
    if (weather > 0) {
      weatherFactor -= 1;
      if (weather > 1) {
        weatherFactor -= 1;
        if (weather > 2) {
          weatherFactor -= 1;
        }
      }
    }
    thinLevel += weatherFactor;

    thinLevel += locationIndex;
    if ( (thinLevel /= 3) > 2) {
      thinLevel = 2;
    } //0..2
    int oldActiveSlots = activeSlots;
    // At thinLevel 0, no slot is dropped and every active slot takes mask 0.
    if (thinLevel == 0) {
      splitIndex = activeSlots;
    }

    // When thinLevel is 1, a spot that is not abundant loses about a quarter of its slots: 16
    // becomes 12, split at 6. The fast and slow counts are then recounted from the surviving
    // types.
    if (thinLevel == 1) {
      splitIndex = activeSlots >> 1;
      if (!forageSpot.abundant) {
        activeSlots -= (activeSlots - splitIndex) >> 1;
        splitIndex = activeSlots >> 1;

        fastBites = 0;
        slowBites = 0;
        for (int i = 0; i < activeSlots; i++) {
          if (getSlotBits(i, 0x0000F000) == 0x1000) {
            fastBites++;
          } else {
            slowBites++;
          }
        }
      }
    }

    // When thinLevel is 2, every slot of an abundant spot takes mask 0x10000. Otherwise only the
    // first half stays active, all with mask 0.
    if (thinLevel == 2) {
      splitIndex = 0;
      if (!forageSpot.abundant) {
        activeSlots >>= 1;
        splitIndex = activeSlots;

        fastBites = 0;
        slowBites = 0;
        for (int i = 0; i < activeSlots; i++) {
          if (getSlotBits(i, 0x0000F000) == 0x1000) {
            fastBites++;
          } else {
            slowBites++;
          }
        }
      }
    }
    for (int i = 0; i < splitIndex; ++i) {
      setSlotBits(i, 0x000F0000, 0);
    }

    for (int i = splitIndex; i < activeSlots; ++i) {
      setSlotBits(i, 0x000F0000, 0x00010000);
    }
    // slots dropped from the active range become unused
    for (int i = activeSlots; i < oldActiveSlots; ++i) {
      setSlotBits(i, 0x0000F000, 0x2000);
    }
  }

  public static final void refreshSlotTimers () {
    if (slotBits != null) {
      for (int i = 0; i < activeSlots; ++i) {
        slotTimers[i] = rollSlotDelay(i);
      }
    }
  }

  /**
   * Values are rolled only here; handleHourChange rearranges slots but keeps the values.
   */
  public static final void refreshSlotValues () {
    for (int i = 0; i < activeSlots; i++) {
      setSlotBits(i, 0x00000FFF,
                  rollFishValue(getSlotBits(i, 0x0000F000), locationIndex));
    }
  }

  /**
   * The delay is 5 plus skillBonus, plus one for each matching skill flag: flags 8 and 32 when
   * skillBonus is at most 5, flags 4 and 16 above that. For example, skillBonus 8 with flags 4 and
   * 1 on a slot past the split gives 14, halved to 7, then 8 at difficulty 1.
   */
  private static int rollSlotDelay (int slotIndex) {
    if (difficulty == 0) {
      return 100;
    }

    int delay = 0;
    SkillSet skills = SkillSet.getInstance();
    delay += 5 + skillBonus;

    if (skillBonus <= 5) {
      if (skills.hasFlag(8)) {
        delay++;
      }

      if (skills.hasFlag(32)) {
        delay++;
      }
    } else {
      if (skills.hasFlag(4)) {
        delay++;
      }
      if (skills.hasFlag(16)) {
        delay++;
      }
    }

    if ( (skills.hasFlag(1) && slotIndex >= splitIndex)
        || (skills.hasFlag(2) && slotIndex < splitIndex)) {
      delay >>= 1;
    }

    if (difficulty == 1) {
      delay += (delay >> 2);
    }

    return delay;
  }

  /**
   * Picks a weighted random value for a slot; fast slots (type 0x1000) get about half.
   */
  private static final int rollFishValue (int slotType, int location) {
    if (difficulty == 0) {
      return 32;
    }
    final int[] weights = {
        180, 210, 180, 170, 145, 120,
        95, 70, 45, 20, 15, 13,
        11, 9, 5,
    };
    // The weights sum to 1288 and t is drawn from 0..1288. The loop stops once t reaches 0 or
    // below, so band is 1..15, or 0 when t is 0. Drawing 1288 brings t to exactly 0 at the last
    // weight, so the index never passes 14.
    int totalWeight = 0;
    for (int i = weights.length - 1; i >= 0; i--) {
      totalWeight += weights[i];
    }
    int t = randomInt(totalWeight + 1);
    int band = 0;
    while (t > 0) {
      t -= weights[band];
      band++;
    }

    // band picks a range of 16 with up to 8 either way. band 3 gives 40..56, and a fast slot halves
    // that to 20..28. Anything below 16, including every band 0 draw, is raised to 16. The maximum
    // of 248 fits the 12-bit value field.
    int value = (band << 4) + (randomInt(17) - 8);
    if (slotType == 0x1000) {
      // Rounds halves up, so 45 becomes 23.
      value = (value + 1) >> 1;
    }
    if (value < 16) {
      value = 16;
    }
    return value;
  }

  /**
   * Weather 0 to 3 maps to 0, 1, 2 and 1 for level 1, and to 0, -1, -2 and 1 for level 2; any
   * other weather or level gives -1. updateLevelSpeed only asks for level 1.
   */
  private static int levelBonus (int weatherType, int level) {
    int result = -1;
    switch (weatherType) {
      case 0:
        if (level == 1) {
          result = 0;
        } else if (level == 2) {
          result = 0;
        }
        break;

      case 1:
        if (level == 1) {
          result = 1;
        } else if (level == 2) {
          result = -1;
        }
        break;

      case 2:
        if (level == 1) {
          result = 2;
        } else if (level == 2) {
          result = -2;
        }
        break;

      case 3:
        if (level == 1) {
          result = 1;
        } else if (level == 2) {
          result = 1;
        }
        break;

    }
    return result;
  }

}
