/*
 * Runs the fishing screen: handleEvent routes timing, key, lifecycle and result events to the
 * widgets built in init. These are a FishingController updated on 80 ms ticks and a casting
 * mini-game, specialMove, that handleCast starts when throwing and stops when reeling in. Prompt
 * state lives in flags such as pendingCast, scoreMode, showingCast and showingHint; updatePopup
 * shows the first one set, and the confirm event 2051 acts on the same order, so the two must stay
 * in step. After flag changes, updatePopup and updateHints refresh the dialog and soft-key labels.
 * Several flags are static and carry over between screen instances.
 */
import javax.microedition.lcdui.Graphics;

public final class FishingScreen extends BaseScreen {
  public boolean hasRecord;         // from addRecord
  public String message;
  public int fishSize;              // catch size code
  public FishingController gameState;
  public HudBar statusBar;          // bottom scrolling message bar
  public CastingWidget boat;
  public TextPanel messageText;       // general-purpose message display
  public CastingScreen specialMove; // special-move controller
  public FishingMenu pause;         // pause-screen widget
  public ChoiceBox popup;           // prompt dialog widget
  public ChoiceBox outcome;         // catch result widget

  public static boolean inputLocked;
  public static boolean pendingCast = false;
  public static boolean scoreMode = false;
  public boolean showingCast = false;
  public boolean showingHint = false;
  public static int failCount;      // consecutive failed attempts
  public static boolean started;
  public static boolean castDone;   // casting screen already requested
  public static boolean spawnPending;

  public final boolean handleEvent(int eventType, int arg, Object data) {
    switch(eventType) {
      // With the result dialog up, the special move is reactivated and outcome joins the widget
      // list; otherwise a shown, unpaused screen opens the pause menu and locks input.
      case 256:
        if(outcome.active) {
          specialMove.activate();
          setWidgets(new Widget[] {
            boat, messageText, popup, specialMove, outcome });
          return true;
        }
        if(!pause.active && shown) {
          pauseGame();
          inputLocked = true;
          updateHints();
          updatePopup();
        }
        return true;
      case 257:
        return true;
      case 1024: {
        long elapsed = Fishing.elapsedMillis();
        // While input is locked only the status-bar scroll advances; the controller is not ticked.
        if(inputLocked) {
          if(Fishing.advanceTimer(elapsed))
            statusBar.advanceScroll();
          break;
        }
        // Ticks only while hooked, and however many 80 ms ticks have built up, gameState.update
        // runs once.
        if(hooked && tickBites(elapsed)) {
          gameState.update();
          // Auto-dismiss message after 1 second
          if(messageText.active
              && System.currentTimeMillis() - lastMessageTime >= 1000L) {
            messageText.deactivate();
          }
        }
        if(Fishing.advanceTimer(elapsed)) {
          statusBar.advanceScroll();
        }
        if(specialMove.active) {
          specialMove.update(elapsed);
        }
        // Waiting for special move to finish before reel-in
        if(waiting && !specialMove.active
                   && System.currentTimeMillis() - lastMessageTime >= 1000L) {
          // Once the special move has ended and the message has shown for 1 s, heading is cleared
          // and handleCast(0) runs; on the reel-in path this reports a failed special move to
          // reelIn.
          messageText.deactivate();
          FishingController.heading = 0;
          waiting = false;
          handleCast(0);
        }
        break;
      }
      case 2048:
        if(inputLocked) {
          return true;
        }
        if(popup.active) {
          return true;
        }
        // Key 32 after a result: past the hour it goes to the score board; otherwise the casting
        // load screen is requested once, guarded by castDone until init clears it.
        if(started && arg == 32) {
          if(GameClock.getInstance().isPastHour()) {
            GameDisplay.showScreen("scoreBoard", null);
            break;
          }
          if(!castDone) {
            boat.deactivate();
            specialMove.deactivate();
            GameDisplay.showScreen("load", "casting");
            castDone = true;
          }
        }
        break;
      case 2050:
        // The first press opens the pause menu; while it is up, the press moves the selection by
        // menuState: 1 to item 4, 2 to item 2, 5 or 11 to item 0.
        if(!pause.active) {
          pauseGame();
          inputLocked = true;
        } else {
          switch(pause.menuState) {
            case 1:
              pause.setSelected(4);
              break;
            case 2:
              pause.setSelected(2);
              break;
            case 5:
            case 11:
              pause.setSelected(0);
              break;
            default:
              break;
          }
        }
        updateHints();
        updatePopup();
        return true;
      case 2051:
        // While paused, the confirm is forwarded to the menu as key 32.
        if(pause.active) {
          pause.handleEvent(2048, 32, null);
          return true;
        }
        if(outcome.active) {
          if(GameClock.getInstance().isPastHour()) {
            GameDisplay.showScreen("scoreBoard", null);
          } else {
            // On difficulty 0, a pending big-fish announcement becomes a pending game over;
            // otherwise a streak is flagged.
            if(Fishing.difficulty == 0) {
              if(FishingScene.bigFishAnnounced) {
                FishingScene.bigFishAnnounced = false;
                FishingScene.gameOverPending = true;
              } else {
                FishingScene.pendingStreak = true;
              }
            }
            GameDisplay.showScreen("load", "casting");
          }
          return true;
        }
        // Only the first set flag is handled, in updatePopup's order: a pending cast starts
        // ticking, a score prompt resets the round, and a cast or hint prompt leaves for the
        // casting load screen.
        if(pendingCast) {
          hooked = true;
          pendingCast = false;
        } else if(scoreMode && specialMove.active) {
          scoreMode = false;
          specialMove.resetRound();
          statusBar.setMessage(GameDisplay.getString(214));
          statusBar.notifyOwner();
        } else if(showingCast) {
          showingCast = false;
          boat.deactivate();
          specialMove.deactivate();
          GameDisplay.showScreen("load", "casting");
        } else if(showingHint) {
          boat.deactivate();
          specialMove.deactivate();
          showingHint = false;
          GameDisplay.showScreen("load", "casting");
        }
        updatePopup();
        updateHints();
        return true;
      case 4096:
        init(data);
        // Ticking starts at once unless a cast prompt is pending; confirming that prompt then sets
        // hooked.
        if(!pendingCast) {
          hooked = true;
          break;
        }
        hooked = false;
        break;
      case 4098:
        // Both the shared frame time and this screen's tick remainder restart here, so the next
        // tick counts from now.
        Fishing.lastFrameTime = System.currentTimeMillis();
        Fishing.tickAccumulator = 0L;
        tickAccumulator = 0L;
        if(OptionsStore.getMode() == 4) {
          FishingController.heading = 120;
          showMessage(GameDisplay.getString(205));
        } else if(!pause.active) {
          FishingController.heading = 240;
          showMessage(GameDisplay.getString(206));
        }
        OptionsStore.catchCount = 0;
        waiting = false;
        updatePopup();
        updateHints();
        if(!popup.active && specialMove.active) {
          statusBar.setMessage(GameDisplay.getString(214));
          statusBar.notifyOwner();
        }
        message = GameDisplay.getString(185);
        break;
      case 4100:
        statusBar = null;
        boat = null;
        messageText = null;
        specialMove = null;
        pause = null;
        popup = null;
        gameState = null;
        message = null;
        GameDisplay.removeScreen(name);
        break;
      case 4103:
        if(outcome.active) {
          // data is the Graphics to draw on; the dialog text is message, set by the 4098 handler.
          Fishing.drawDialog((Graphics)data, message, null);
        }
        break;
      case 1073741825:
        // arg picks the result text; only arg 1 counts as a failure, and arg 2 clears the count.
        if(arg == 0) {
          messageText.setText(GameDisplay.getString(202));
        } else if(arg == 1) {
          messageText.setText(GameDisplay.getString(203));
          failCount++;
          // Repeated failures offer the hint prompt
          if(Fishing.hintsEnabled && Fishing.difficulty != 0
              && failCount >= 2 && OptionsStore.current != 3) {
            // After two failures with hints on, outside difficulty 0 and with OptionsStore.current
            // not 3, the hint prompt replaces play: the controller is frozen, input locked,
            // ticking stopped and the count restarted.
            showingHint = true;
            FishingController.frozen = true;
            inputLocked = true;
            hooked = false;
            updatePopup();
            updateHints();
            failCount = 0;
          }
        } else if(arg == 2) {
          messageText.setText(GameDisplay.getString(204));
          failCount = 0;
        }
        messageText.activate();
        // Stamped like showMessage, else the auto-dismiss right after this tick's update hides it.
        lastMessageTime = System.currentTimeMillis();
        // Mask 1 is the bit whose forceX is negative.
        gameState.fishState.directionMask = 1;
        // Controller coordinates are in thousandths; for example, fixedX 12345 gives hookX 12.
        CastingWidget.hookX = FishingController.fixedX / 1000;
        CastingWidget.hookY = FishingController.fixedY / 1000;
        started = true;
        break;
      case 1073741827:
        handleCast(arg);
        break;
      case 1073741828:
        // Only the pause menu in state 2 reporting -1 unlocks input; any other report sets
        // savedLevel to 2.
        if(pause.menuState == 2 && arg == -1) {
          inputLocked = false;
          updatePopup();
        } else {
          FishingController.savedLevel = 2;
        }
        updateHints();
        return true;
      case 1073741829:
        setStatusPending();
        break;
      case 1073741830:
        // Builds the catch text and record status first, then shows the dialog and its soft keys.
        updateFishResult();
        outcome.activate();
        updateHints();
        SoundManager.playClip("winner");
        break;
      default:
        break;
    }
    return true;
  }

  /**
   * Clears the per-visit flags; pendingCast and scoreMode are not reset here and carry over.
   */
  public final void init(Object data) {
    nextScreen = null;
    started = false;
    castDone = false;
    inputLocked = false;
    showingCast = false;
    showingHint = false;

    try {
      boat = new CastingWidget();
      specialMove = new CastingScreen();
      addWidget(boat, "boat", true);
      addWidget(specialMove, "specialMove", false);
    } catch (Exception e) {}
    // An exception while creating or adding boat and specialMove is ignored, and setup continues.
    gameState = new FishingController(this);
    spawnPending = false;

    statusBar = new HudBar();
    addWidget(statusBar, "status", true);
    statusBar.setMessage("");

    popup = new ChoiceBox(0, 60, GameDisplay.getWidth() - 5, 51);
    addWidget(popup, "popup", false);

    messageText = new TextPanel("defaultfont", 1, 1);
    messageText.setSizeInChars(20, 1);
    messageText.alignTo(GameDisplay.getWidth() >> 1,
      (GameDisplay.getHeight() >> 1) - 26,
      17);
    addWidget(messageText, "debug_text", false);
    messageText.eventMask = 0; // receives no events

    outcome = new ChoiceBox(0, 80, 125, 0);
    addWidget(outcome, "outcome", true);
    outcome.deactivate();

    // The pause menu is the shared scene object, so its active flag and banner are reset for this
    // screen.
    pause = Fishing.currentScene;
    pause.active = false;
    pause.showBanner = true;

    // outcome stays out of the active list until the catch result is shown; the pause menu takes
    // keys only while it is up.
    setWidgets(new Widget[] {
      boat, messageText, popup, specialMove, pause });
  }

  /**
   * FishingController.frozen marks a thrown line, so successive calls alternate: reel in, with
   * result 1 meaning the special move succeeded, or throw. The early return skips the prompt,
   * soft-key and frame-time refresh at the end.
   */
  public final void handleCast(int result) {
  if(FishingController.frozen) {
    // Reeling in
    FishingController.frozen = false;
    specialMove.deactivate();
    boat.activate();
    // Cancel any pending cast start
    spawnPending = false;

    // Pass whether the special move succeeded
    gameState.reelIn(result == 1);
  } else {
    // Difficulty 0 blocks casting while the timer runs
    if(Fishing.difficulty == 0
        && FishingController.heading > 0) {
      return;
    }
    // Throwing the line
    FishingController.frozen = true;
    boat.deactivate();

    // Start the special move
    specialMove.resetAll();
    specialMove.onStart(0);
    // In score mode resetRound is skipped, leaving the round state as resetAll and onStart set it.
    if (!scoreMode) {
      specialMove.resetRound();
    }
    statusBar.setMessage(GameDisplay.getString(214));

    specialMove.activate();
    // spawnPending stays set until the next reel-in or init clears it.
    spawnPending = true;
  }
    updatePopup();
    updateHints();
    repaint();

    // Resync the frame timer
    Fishing.lastFrameTime = System.currentTimeMillis();
  }

  public final void showMessage(String text) {
    messageText.setText(text);
    messageText.activate();
    lastMessageTime = System.currentTimeMillis();
  }

  public final void setStatusPending() {
    showingCast = true;
    updatePopup();
    updateHints();
  }

  public long lastMessageTime = 0L; // when gameplay message was shown
  /**
   * Milliseconds left over below one 80 ms tick, carried between frames.
   */
  public long tickAccumulator;
  public boolean hooked;           // line ticking active
  public boolean waiting = false;  // waiting for mini-game to finish before reel-in

  // True when at least one 80 ms tick has elapsed
  private boolean tickBites(long elapsed) {
    if(!hooked) {
      return false;
    }
    boolean fire = false;
    // Example: remainder 30 plus 200 ms passes 80 twice, leaves 70 and returns true; 30 plus 40
    // leaves 70 and returns false.
    for(tickAccumulator += elapsed;
         tickAccumulator >= 80L;
         tickAccumulator -= 80L) {
      fire = true;
    }
    return fire;
  }

  public final void updateFishResult() {
    // A positive forced weight replaces the stored size and counts as not discarded.
    int forced = FishingController.forcedWeight > 0 ? 1 : 0;
    int slot = Fishing.biteSlot;
    // The slot holds the discarded field in its top 4 bits and the size in the low 12; a forced
    // weight skips both reads.
    int discarded = forced != 0 ? 0 : Fishing.getSlotBits(slot, 0xf000);
    fishSize = forced != 0 ? FishingController.forcedWeight
                           : Fishing.getSlotBits(slot, 0x0fff);

    // Sizes above 100 use title 191, 49 to 100 use 190, and 48 or less use 189, so size 120 gets
    // 191.
    if(fishSize > 48) {
      if(fishSize > 100) {
        outcome.titleIndex = 191;
      } else {
        outcome.titleIndex = 190;
      }
    } else {
      outcome.titleIndex = 189;
    }

    int disposition = discarded == 0 ? 130 : 131;

    GameClock clock = GameClock.getInstance();
    hasRecord = clock.addRecord(discarded, fishSize);
    if(forced == 0) {
      // Writing 0x2000 into the top field makes a later read of this slot nonzero, giving
      // disposition 131.
      Fishing.setSlotBits(slot, 0xf000, 8192);
    } else {
      FishingScene.remainingCasts = -1;
    }

    // Upper bits and low four bits of the size are shown separately
    String summary = new StringBuffer()
      .append(GameDisplay.getString(187)).append(" ")
      .append(fishSize >> 4).append(" ")
      .append(GameDisplay.getString(188)).append(". ")
      .append(fishSize & 0xf).append(" ").append(GameDisplay.getString(85)).append(". ")
      .append(GameDisplay.getString(disposition)).append(".").toString();
    // Example: size 83 shows as 5 and 3, from 83 >> 4 and 83 & 15.
    outcome.wrapText(summary);
    outcome.updateSize();

    // Status bar shows the record message when a record was set
    String status =
      hasRecord ? GameDisplay.getString(192) : GameDisplay.getString(124);
    statusBar.setMessage(status);
  }

  private void updatePopup() {
    // The null check covers calls after the release event cleared popup; every other path hides
    // the popup first, so it stays hidden while paused or when no flag is set.
    if(popup == null) return;
    popup.deactivate();
    if(pause != null && pause.active) return;
    if(pendingCast) {
      popup.titleIndex = 273;
      popup.wrapText(GameDisplay.getString(211));
      popup.updateSize();
      popup.activate();
    } else if(scoreMode && specialMove.active) {
      popup.titleIndex = 212;
      popup.wrapText(GameDisplay.getString(213));
      popup.updateSize();
      popup.activate();
    } else if(showingCast) {
      popup.titleIndex = 137;
      popup.wrapText(GameDisplay.getString(35));
      popup.updateSize();
      popup.activate();
      // Clear the status bar while the prompt is shown
      statusBar.setMessage("");
      statusBar.notifyOwner();
    } else if(showingHint) {
      popup.titleIndex = 212;
      popup.wrapText(GameDisplay.getString(209));
      popup.updateSize();
      popup.activate();
    }
  }

  private void updateHints() {
    // Determine which soft key labels to show
    if(pause.active) {
      // Priority is the pause menu, then the popup, then the result dialog, then plain play.
      rightLabel = GameDisplay.getString(178);
      leftLabel = GameDisplay.getString(208);
    } else if(popup != null && popup.active) {
      rightLabel = GameDisplay.getString(170);
      leftLabel = GameDisplay.getString(207);
    } else if(outcome.active) {
      rightLabel = GameDisplay.getString(170);
      leftLabel = null;
    } else {
      rightLabel = null;
      leftLabel = GameDisplay.getString(207);
    }
    GameDisplay.repaint();
  }

  public final void setWaiting() {
    waiting = true;
    showMessage(GameDisplay.getString(31));
  }

  public final void pauseGame() {
    // Adds the shared pause menu to this screen only once, then shows it in state 2, which the
    // 2050 and 1073741828 handlers check.
    pause.setState(2);
    if(pause.container != this) {
      addWidget(pause, "pause", false);
    }
    pause.activate();
  }
}
