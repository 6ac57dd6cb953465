/**
 * Runs the fishing screen. handleEvent routes frame ticks, key actions, dismiss and menu keys, and
 * setup and teardown messages. handleAction starts a cast, strikes a bite or reels in. updateFrame
 * advances a cast once per 100 ms of elapsed time: castPhase goes from 0 (line flying) to 1
 * (waiting) to 2 (bite shown) and back to 1, until resetCast clears castInProgress or a strike
 * hands off to the fight screen. Static pending flags queue popups, which updatePopup shows one at
 * a time by priority and the dismiss message clears in turn.
 */
public final class FishingScene extends BaseScreen
{
    /**
     * These widgets are created in initScene and set to null by message 4100. Most handlers use
     * menuScreen, spotView and the others directly, so they expect initScene (message 4101) to
     * have run first.
     */
    public HudBar statusView;
    public BiteIndicator biteIndicator;
    public SpotView spotView;
    public StatusBar timeDisplay;
    public StatusBar radarDisplay;
    public FishingMenu menuScreen;
    public ChoiceBox popupView;
    /**
     * The static popup flags outlive any one scene instance, and the 4100 teardown leaves them
     * alone. updatePopup reads them in a fixed priority order. Message 2051 clears or advances one
     * per dismissal: pendingRecord becomes recordShown, pendingStreak becomes bigFishShown, and
     * pendingBigFish becomes bigFishAnnounced.
     */
    public static boolean pendingRecord = false;
    public static boolean recordShown = false;
    public static boolean pendingStreak = false;
    public static boolean pendingBigFish = false;
    public static boolean bigFishShown = false;
    public static boolean tutorialMode = false;
    public static boolean dayEndPending = false;
    public static boolean bigFishAnnounced = false;
    public static boolean gameOverPending = false;
    public static boolean lostLinePending = false;
    public static boolean fishEscapedPending = false;
    public static boolean lineBrokenPending = false;
    public static boolean rodBrokenPending = false;
    public static boolean nothingCaughtPending = false;
    /**
     * Hint counters, each compared against 2. streakCount gates fishEscapedPending. missCount
     * gates rodBrokenPending directly on an early reel-in, but through nearMissCount on a timeout.
     * nearMissCount alone gates lineBrokenPending on an early reel-in.
     */
    public static int streakCount = 0;
    public static int missCount = 0;
    /**
     * Holds the radar preference. toggleRadar clears it while collapsing the radar, so the cast
     * start sets it back to true right after.
     */
    public static boolean radarEnabled = true;
    /**
     * True from the cast press until resetCast or the fight hand-off. It blocks spot selection and
     * decides whether a press starts, strikes or reels in.
     */
    private boolean castInProgress;
    public static int nearMissCount = 0;
    /**
     * Tick counts, one tick per updateFrame call that gets past advanceClock. biteDelay is when
     * the bite starts, hookDelay is how long it lasts after that, and castWaitTicks is when an
     * unresolved cast times out. All three are compared with biteTicks.
     */
    public static int biteDelay;
    public static int hookDelay;
    public static int castWaitTicks = 20;
    /**
     * Set once this cast's bite has been triggered, so the bite-start branch runs at most once per
     * cast. resetCast clears it.
     */
    private boolean biteHandled;
    /**
     * Set only on the stronger-bite path, to biteDelay plus 6 ticks.
     */
    public int hookTime;
    private int animationTicks;
    private int idleTicks;
    private int longIdleTicks;
    public String statusText;
    /**
     * -1 before any cast and after the fight hand-off, 0 while the line is flying, 1 while waiting
     * or after a bite ends, and 2 from bite start until its window closes. resetCast leaves it
     * unchanged.
     */
    private int castPhase;
    private int phaseTicks;
    public int biteTicks;
    /**
     * Derived from the fish profile when a cast starts. updateFrame turns it into hookDelay, so a
     * larger value gives a shorter bite window.
     */
    public static int expectedWait;
    /**
     * Milliseconds carried between frames by advanceClock. Message 4098 zeroes it together with
     * the Fishing timers.
     */
    public static long accumulatedMillis;
    /**
     * Special bites left. isSpecialBiteAvailable returns false once this reaches 0, and each
     * special cast uses one.
     */
    public static int remainingCasts = 3;
    public boolean fishHooked;
    /**
     * Depth and rod index, captured on each cast-key press. checkCastChanged compares them with
     * the current values and aborts the cast on any difference.
     */
    public int savedDepth;
    public int savedRodState;

    public FishingScene()
    {
        int[] codes = new int[] {  
                 73, //0 
                 74, //1 
                 40, //2 
                 63, //3 
                 41, //4 
                 42, //5 
                 67, //6 
                 50, //7 
                 52, //8 
                 51, //9 
                 48, //10
                 37, //11
                 49, //12
                 47, //13
                 45, //14
                 46, //15
                 43,//16 
                 61,//17 
                 57,//18 
                 55,//19 
                 56,//20 
                 54,//21 
                 53,//22 
                 38,//23
                 44, //24
                 64, //25 
                 65, //26
                 39, //27
                 66, //28
                 68, //29
                 70, //30
                 71, //31
                 78, //32
                 80, //33
                 82, //34
                 79, //35
                 77, //36
                 81, //37
                 75, //38
                 76, //39 
                 258,//40 
                 
                 177,//41 
                 36, //42 
                 41, //43 
                 41, //44 
                 259,//45
                 201,//46
                 217,//47
                 218,//48
                 
                 215,//49
                 268,//50
                 178,//51
                 208,//52
                 171,//53
                 170,//54
                 207,//55
                 198,//56               
                 264,//57
                 270,//58
                 265,//59
                 260,//60
                 261,//61
                 262,//62
                 263,//63
                 199,//64
                 176,//65
                 
                 30, //66 
                 28, //67 
                 29, //68 
                 3,  //69 
                 4,  //70 
                 212,//71
                 204,//72
                 35, //73
                 273,//74
                 202,//75
                 209,//76
                 214,//77
                 203,//78
                 206,//79           
                 205,//80 
                 211,//81
                 213,//82
                
          137,
          186,
          130,
          85 ,
          
          187,
          190,
          191,
          192,

           124,
          185,
           188,
           189,
           131,
           
                 31
               };
        // Starts idle: no bite handled, animation counters at zero, and castPhase -1 so
        // updateFrame skips the cast animation until the first cast.
        biteHandled = false;
        animationTicks = 0;
        idleTicks = 0;
        longIdleTicks = 0;
        statusText = "";
        castPhase = -1;
        phaseTicks = 0;
    }
   
    /**
     * Dispatches by message code and returns whether the message was handled. Codes not listed,
     * and 4104, return false. Code 4097 applies a pending menu state but breaks out, so it returns
     * false too.
     */
    public final boolean handleEvent(int message, int x, Object data)
    {   
        switch(message)
        {
            case 1024:
                updateFrame();
                return true;

            // The action code arrives in x. handleAction reports it as handled even when it
            // ignores it.
            case 2048:
                return (handleAction(x));
                

            // Drops only the widget references. Static flags and counters keep their values for
            // the next initScene.
            case 4100:
                statusView = null;
                biteIndicator = null;
                spotView = null;
                timeDisplay = null;
                radarDisplay = null;
                menuScreen = null;
                popupView = null;
                return true;

            case 2050:
                // While gameOverPending is set, this key leaves for the main menu instead of
                // toggling the menu, and it ends the tutorial first.
                if(gameOverPending)
                {
                    gameOverPending = false;
                    endTutorial();
                    FishingController.resetDisplay();
                    GameDisplay.showScreen("mainMenu", null);
                    return true;
                }
                // Otherwise the key opens a closed menu, or, with the menu open, activates an item
                // chosen by menuState; unlisted states do nothing. The time bar stays hidden while
                // the menu is open.
                if (!menuScreen.active)
                {
                    menuScreen.activate();
                    // Only at difficulty 0 does opening the menu here recompute the selectable
                    // options and the default highlight.
                    if (Fishing.difficulty == 0)
                        updateMenuOptions();
                    timeDisplay.deactivate();
                    updateStatusText();
                    GameDisplay.repaint();
                } else {
                    switch(menuScreen.menuState)
                    {
                        case 3:
                            menuScreen.activateItem(1);
                            break;

                        case 7:
                            menuScreen.activateItem(2);
                            break;

                        case 1:
                            menuScreen.activateItem(4);
                            break;

                        case 5:
                        case 8:
                        case 10:
                        case 11:
                            menuScreen.activateItem(0);
                            break;
                        default:
                        	break;
                    }
                }
                // Labels and popup are redone after either path. updatePopup keeps the popup
                // hidden while the menu is open.
                refreshTexts();
                updatePopup();
                return true;

            case 2051:
                // With the menu open, the dismiss key goes to the menu as action 32 instead of
                // clearing a popup.
                if (menuScreen.active)
                {
                    menuScreen.handleEvent(2048, 32, null);
                    return true;
                }
                // Each press clears only the highest-priority flag that is set. Two flags move on
                // to a follow-up state. For example, a pending record shows one popup; after this
                // press recordShown shows a second, and the next press clears it. bigFishShown,
                // tutorialMode, dayEndPending and gameOverPending are not cleared here, so
                // updatePopup keeps showing them while they are set.
                if(pendingRecord)
                {
                    pendingRecord = false;
                    recordShown = true;
                } else
                if(recordShown)
                    recordShown = false;
                else
                if(pendingStreak)
                {
                    pendingStreak = false;
                    bigFishShown = true;
                } else
                if(pendingBigFish)
                {
                    pendingBigFish = false;
                    bigFishAnnounced = true;
                } else
                if (lostLinePending == true)
                    lostLinePending = false;
                else
                if (fishEscapedPending == true)
                    fishEscapedPending = false;
                else
                if (lineBrokenPending == true)
                    lineBrokenPending = false;
                else
                if (rodBrokenPending == true)
                    rodBrokenPending = false;
                else
                if (nothingCaughtPending == true)
                    nothingCaughtPending = false;
                // Hiding the popup and then calling updatePopup brings up the next queued message,
                // if there is one.
                popupView.deactivate();
                updatePopup();
                updateStatusText();
                refreshTexts();
                return true;

            case 256:
                // Opens the menu only when it is closed and the screen is shown. Unlike 2050, it
                // does not activate any menu item.
                if (!menuScreen.active && shown)
                {
                    menuScreen.activate();
                    if (Fishing.difficulty == 0)
                        updateMenuOptions();
                    timeDisplay.deactivate();
                    updateStatusText();
                    refreshTexts();
                    updatePopup();
                }
                return true;

            case 1073741828:
                // With menuState 3 and x equal to -1, the time bar returns and popups resume. Any
                // other combination sets FishingController.savedLevel to 3 and recomputes the menu
                // selection.
                if(menuScreen.menuState == 3 && x == -1)
                {
                    timeDisplay.activate();
                    updatePopup();
                    updateStatusText();
                } else
                {
                    FishingController.savedLevel = 3;
                    updateMenuOptions();
                }
                refreshTexts();
                return true;

            case 4101:
                // Builds the widgets that the other messages rely on.
                initScene();
                return true;

           case 4097:
                applyPendingMenu();
        break;

            case 4098:
                // Restarts frame timing and clears both tick accumulators, so the next updateFrame
                // counts from here.
                Fishing.lastFrameTime = System.currentTimeMillis();
                Fishing.tickAccumulator = 0L;
                accumulatedMillis = 0L;
                // Four failure popups are dropped on entry. nothingCaughtPending and the record,
                // streak and tutorial flags are kept and can show at once through updatePopup.
                lostLinePending = false;
                fishEscapedPending = false;
                lineBrokenPending = false;
                rodBrokenPending = false;
                updatePopup();
                spotView.pickSlot();
                buildCatchSummary();
                updateMenuOptions();
                refreshTexts();
                // Reopens the radar when the preference is on, undoing the collapse made at cast
                // start.
                if (radarEnabled == true)
                {
                    toggleRadar(2, false);
                }
                biteIndicator.reset();
                updateStatusText();
                GameDisplay.repaint();
                // Once the clock is past the hour, the scene switches to the score board, after
                // the texts above are already updated.
                if(GameClock.getInstance().isPastHour())
                    GameDisplay.showScreen("scoreBoard", null);
                return true;

            case 4104:
                return false;

            case 4096:
                return true;
        }
        return false;
    }

    /**
     * Returns true for every action. While the menu or popup is open, no action reaches the scene.
     * Up and down codes move the spot cursor only between casts. The cast codes start a cast,
     * strike a bite or reel in, depending on state.
     */
    public final boolean handleAction(int action)
    {
        if (menuScreen.active)
            return true;
        if (popupView != null && popupView.active)
            return true;
        switch (action) {
            default:
                break;

            case 4096:
            case 16:
                if (!castInProgress)
                    spotView.moveSelection(1);
                break;

            case 8:
           case 1024:
                if (!castInProgress)
                    spotView.moveSelection(-1);
                break;

            case 1:
            case 32:
            case 2048:
                // Captured on every press, including strikes and reel-ins, for checkCastChanged.
                savedDepth = OptionsStore.depth;
                savedRodState = SkillSet.getInstance().index;
                if(!castInProgress)
                {
                    // No cast starts while the view is still scrolling.
                    if(spotView.scrolling)
                        break;
                    // Each cast advances the game clock by 15. On difficulty 2 the game is saved
                    // before the outcome is rolled.
                    GameClock.getInstance().advanceTime(15);
                    if(Fishing.difficulty == 2)
                        Fishing.saveGame(false, false, true);
                    SoundManager.playClip("cast");
                    castInProgress = true;
                    biteIndicator.clear();
                    biteIndicator.prepare();
                    biteHandled = false;
                    spotView.startCast();
                    castPhase = 0;
                    phaseTicks = 0;
                    fishHooked = false;
                    refreshTexts();
                    // The default schedule is biteDelay = 30 << 1 = 60. For an empty slot (value
                    // -1) with no special bite, nothing changes it, so the check below (60 > 30)
                    // cuts castWaitTicks to 10 and the cast times out at tick 10, before any bite.
                    castWaitTicks = 30;
                    biteDelay = castWaitTicks << 1; 
                    // SpotView.selected indexes Fishing.slotValues, where -1 means the slot has no
                    // fish.
                    int cursorIndex = SpotView.selected;
                    int fishSlot = Fishing.slotValues[cursorIndex];
                    if(!isSpecialBiteAvailable())
                    {
                        if (fishSlot != -1)
                        {
                            // slotTimers times 10 acts as a percent threshold: a timer of 4 hooks
                            // on rolls up to 40, after the view's modifier for the selected slot is
                            // applied. Both outcomes set the same delay, biteSlot and wait;
                            // only fishHooked differs.
                            int biteChance = Fishing.slotTimers[fishSlot] * 10;
                            int biteRoll = Fishing.randomInt(100);
                            biteRoll = FishingController.clamp(biteRoll, -spotView.slotTimers[SpotView.selected], 0, 100);
                            if (biteRoll <= biteChance)
                            {
                                biteDelay = Fishing.randomInt(15);
                                Fishing.biteSlot = fishSlot;
                                int profile = Fishing.getSlotBits(fishSlot, 4095);
                                // profile >> 4 drops the low four bits of the 12-bit field. With
                                // profile 160 and timeScale 1: 160 >> 4 = 10, 10 * 30 = 300, and
                                // 12000 / 300 = 40.
                                expectedWait = (12000 * OptionsStore.timeScale) / ((profile >> 4) * 30);
                                fishHooked = true;
                            } else
                            {
                                biteDelay = Fishing.randomInt(15);
                                Fishing.biteSlot = fishSlot;
                                int profile = Fishing.getSlotBits(fishSlot, 4095);
                                expectedWait = (12000 * OptionsStore.timeScale) / ((profile >> 4) * 30);
                            }
                        }
                    } else
                    {
                        // A special bite always hooks and uses up one of remainingCasts.
                        // forcedWeight starts at 240; at that value with timeScale 1, 240 >> 4 =
                        // 15, 15 * 30 = 450, and 12000 / 450 = 26.
                        fishHooked = true;
                        remainingCasts--;
                        FishingController.forcedWeight = 240 + Fishing.randomInt(32);
                        biteDelay = Fishing.randomInt(7);
                        expectedWait = (12000 * OptionsStore.timeScale) / ((FishingController.forcedWeight >> 4) * 30);
                    }
                    // Only a bite delay above the 30-tick wait, such as the default 60, shortens
                    // the wait to 10 ticks.
                    if(biteDelay > castWaitTicks)
                        castWaitTicks = 10;
                    // biteTicks counts from the tick the line lands, because updateFrame
                    // increments it only once castPhase leaves 0.
                    biteTicks = 0;
                    if(radarEnabled)
                    {
                        toggleRadar(2, true);
                        // toggleRadar(2, true) clears radarEnabled when it collapses the radar.
                        // Setting it back keeps the preference, so resetCast reopens the radar
                        // when the cast ends.
                        radarEnabled = true;
                    }
                    GameDisplay.repaint();
                } else
                if(biteIndicator.isBiting())
                {
                    if(BiteIndicator.getFightStage() != 6)
                    {
                        GameDisplay.putScreen("fight", new FishingScreen());
                        GameDisplay.showScreen("fight", null);
                        biteIndicator.engaged = false;
                        castPhase = -1;
                        spotView.hooked = false;
                        castInProgress = false;
                    } else
                    {
                        resetCast();
                        if (Fishing.hintsEnabled && Fishing.difficulty != 0)
                        {
                            // With hints on, every second missed strike at nonzero depth queues
                            // fishEscapedPending. At depth 0 the counter keeps climbing without
                            // firing, and it fires on the next miss at nonzero depth.
                            streakCount++;
                            if (streakCount >= 2)
                                if (OptionsStore.depth != 0)
                                {
                                    streakCount = 0;
                                    fishEscapedPending = true;
                                    updatePopup();
                                    refreshTexts();
                                }
                        }
                    }
                } else
                if(castPhase != 0)
                {
                    // On an early reel-in with no occupied slot and no special bite, two such
                    // casts queue rodBrokenPending. Otherwise, two reel-ins while
                    // spotView.isBalanced() queue lineBrokenPending.
                    if (Fishing.hintsEnabled && Fishing.difficulty != 0 && spotView.countOccupied() == 0 && !isSpecialBiteAvailable())
                    {
                        missCount++;
                        if (missCount >= 2)
                        {
                            missCount = 0;
                            rodBrokenPending = true;
                            updatePopup();
                            refreshTexts();
                        }
                    } else
                    if (Fishing.hintsEnabled && Fishing.difficulty != 0 && spotView.isBalanced()) {
                        nearMissCount++;
                        if (nearMissCount >= 2) {
                            lineBrokenPending = true;
                            nearMissCount = 0;
                            updatePopup();
                            refreshTexts();
                        }
                    }
                    resetCast();
                }
                break;
        }
        return true;
    }

    /**
     * Runs every frame. The status scroll advances on its own timer even while the menu is open.
     * Everything else waits for a full 100 ms in advanceClock and pauses while the menu is open.
     * Each tick animates water, sky, hook and radar, steps castPhase, then drives the bite
     * schedule through three exclusive checks: bite start, bite end and timeout.
     */
    public final void updateFrame()
    {
        long now = Fishing.elapsedMillis();
        if(Fishing.advanceTimer(now))
            statusView.advanceScroll();
        if(menuScreen.active || !advanceClock(now))
            return;
        animationTicks++;
        idleTicks++;
        longIdleTicks++;
        if(spotView.scrolling)
            spotView.animateScroll();
        // hookRadius grows on odd ticks. It is reset to 3 after notifyOwner has already seen it
        // reach 6, so the stored value cycles 4, 5, 3.
        if((animationTicks & 1) == 1)
        {
            spotView.hookRadius++;
            spotView.notifyOwner();
            if(spotView.hookRadius == 6)
                spotView.hookRadius = 3;
        }
        // animationTicks runs from 1 to 5 and restarts, so the water scrolls every fifth tick. The
        // sky scrolls every 12 ticks, and a new slot is picked every 36.
        if(animationTicks == 5)
        {
            spotView.scrollWater(-4);
            animationTicks = 0;
        }
        if(idleTicks == 12)
        {
            spotView.scrollSky();
            idleTicks = 0;
        }
        if(longIdleTicks == 36)
        {
            spotView.pickSlot();
            longIdleTicks = 0;
        }
        if(radarDisplay.animating)
            radarDisplay.animate();
        if(castPhase != -1)
        {
            // Phase 0 calls advanceCast each tick until it reports the line has landed, then moves
            // to phase 1. Phase 1 flips stageOffset between 6 and 7 every 3 ticks and leaves any
            // other value alone. Phase 2 has no animation.
            phaseTicks++;
            switch(castPhase)
            {
            case 1:
                if(phaseTicks == 3)
                {
                    phaseTicks = 0;
                    if(spotView.stageOffset == 6)
                        spotView.stageOffset = 7;
                    else if(spotView.stageOffset == 7)
                        spotView.stageOffset = 6;
                }
                break;

            case 0:
                if(phaseTicks == 1)
                {
                    phaseTicks = 0;
                    boolean advanced = spotView.advanceCast();
                    if(advanced)
                        castPhase = 1;
                }
                break;
            default:
            	break;
            }
        }
        // Bite timing runs only for a cast whose line has landed.
        if(!castInProgress ||  castPhase == 0)
            return;
        biteTicks++;
        // Bite start happens once, when biteTicks reaches biteDelay. An empty roll (fishHooked
        // false) shows an 8-tick nibble carrying the slot's weight. A hooked fish at nonzero
        // difficulty, without skill flag 0x40, in category 1 and passing a 50 percent roll,
        // becomes a mode-2 bite with biteDelay reset to 10; hookDelay keeps its previous value on
        // that path.
        if(!biteHandled && !biteIndicator.engaged && biteTicks >= biteDelay)
        {
            if(!fishHooked)
            {
                biteHandled = true;
                hookDelay = 8;
                int cursorIndex = SpotView.selected;
                int fishSlot = Fishing.slotValues[cursorIndex];
                int weight = Fishing.getSlotBits(fishSlot, 4095);
                BiteModel.fishWeight = weight;
                biteIndicator.setBite(true, 3, false, 0);
            } else
            if (!SkillSet.getInstance().hasFlag(0x40) && Fishing.difficulty != 0 && Fishing.rollChance(50) && FishTable.getCategory(SpotView.selected) == 1)
            {
                biteIndicator.setBite(true, 2, true, 0);
                biteHandled = true;
                biteDelay = 10;
            } else
            {
                // A real bite is the stronger kind only with skill flags 0x8 and 0x20, a 50
                // percent roll, and forcedWeight below 0, as initScene leaves it.
                FishingController.initDifficulty();
                biteHandled = true;
				SkillSet skills=SkillSet.getInstance();
				boolean stronger = skills.hasFlag(0x8) && skills.hasFlag(0x20) && Fishing.rollChance(50) && FishingController.forcedWeight < 0;

                if (stronger) {
                    hookDelay = 10;
                    // (10 / 3) << 1 = 3 << 1 = 6, so hookTime lands 6 ticks after biteDelay and
                    // the indicator gets 6. The window still closes hookDelay = 10 ticks after
                    // biteDelay.
                    hookTime =biteDelay +  ((hookDelay / 3) << 1);
                    biteIndicator.setBite(true, 0, false, this.hookTime - biteDelay);
                    this.hookDelay = 10;
                } else {
                    biteIndicator.setBite(true, 0, true, 0);
                    // Otherwise the window is 300000 / expectedWait, clamped to 1500..3000 and
                    // divided by 100, which gives 15 to 30 ticks. expectedWait 40 gives 7500,
                    // clamped to 3000, so 30 ticks. expectedWait 150 gives 2000, so 20 ticks. From
                    // 200 upward it bottoms out at 15.
                    hookDelay = 300000 / expectedWait;
                    if(hookDelay > 3000)
                        hookDelay = 3000;
                    else if(hookDelay < 1500)
                        hookDelay = 1500;
                    hookDelay /= 100;
                }
                updateStatusText();
            }
            castPhase = 2;
            phaseTicks = 0;
        } else
        if(biteHandled && !biteIndicator.engaged && biteTicks >= hookDelay + biteDelay)
        {
            if(!fishHooked)
                BiteIndicator.biteLevel = 0;
            biteIndicator.setBite(false, -1, false, 0);
            castPhase = 1;
            phaseTicks = 0;
        } else
        if (biteTicks >= castWaitTicks)
        {
            // An unresolved mode-2 bite queues lostLinePending whether or not hints are on. The
            // other cases need hints on and nonzero difficulty.
            if (biteIndicator.mode == 2)
            {
                lostLinePending = true;
                updatePopup();
                refreshTexts();
            } else
            if (Fishing.hintsEnabled && Fishing.difficulty != 0 && spotView.countOccupied() == 0 && !isSpecialBiteAvailable())
            {
                // Timeouts with no occupied slot count in pairs. Every second one raises
                // nearMissCount, so rodBrokenPending is set on the fourth such timeout.
                missCount++;
                if (missCount >= 2)
                {
                    missCount = 0;
                    nearMissCount++;
                    if (nearMissCount >= 2)
                    {
                        rodBrokenPending = true;
                        nearMissCount = 0;
                        updatePopup();
                        refreshTexts();
                    }
                }
            } else
            if (Fishing.hintsEnabled && Fishing.difficulty != 0 && spotView.isBalanced())
            {
                lineBrokenPending = true;
                updatePopup();
                refreshTexts();
            } else
            if (Fishing.hintsEnabled && Fishing.difficulty != 0 && Fishing.slotValues[SpotView.selected] != -1)
            {
                streakCount++;
                if (streakCount >= 2)
                    if (OptionsStore.depth != 0)
                    {
                        streakCount = 0;
                        fishEscapedPending = true;
                        updatePopup();
                        refreshTexts();
                    }
            }
            resetCast();
        }
        // The indicator ticks on every counted tick of a landed cast, including the tick on which
        // resetCast ran.
        biteIndicator.tick();
    }

    /**
     * Aborts an active cast through resetCast if depth or rod index changed since the last
     * cast-key press. With no cast in progress it does nothing.
     */
    public final void checkCastChanged()
    {
        if(castInProgress && (
            savedDepth != OptionsStore.depth ||
            savedRodState != SkillSet.getInstance().index))
            resetCast();
    }

    /**
     * Ends a cast without touching castPhase, so the phase 1 bobbing keeps running in updateFrame,
     * while bite timing stops because castInProgress is false. The radar reopens when the
     * preference is on, and the scene goes to the score board once the clock is past the hour.
     */
    private void resetCast()
    {
        biteHandled = false;
        biteIndicator.setBite(false, -1, false, 0);
        castInProgress = false;
        BiteIndicator.biteLevel = 0;
        biteIndicator.engaged = false;
        spotView.hooked = false;
        timeDisplay.animating = false;
        if(radarEnabled)
            toggleRadar(2, false);
        updateStatusText();
        refreshTexts();
        if(GameClock.getInstance().isPastHour())
            GameDisplay.showScreen("scoreBoard", null);
    }

    /**
     * Only which == 2 does anything. With stop true, it collapses an expanded radar and clears
     * radarEnabled; with stop false, it reopens a collapsed one and sets the flag.
     */
    private void toggleRadar(int which, boolean stop)
    {
        switch(which)
        {
        case 2:
            if(stop)
            {
                if(radarDisplay.active)
                {
                    radarDisplay.reverse = false;
                    radarEnabled = false;
                    radarDisplay.animate();
                }
            } else
            if(!radarDisplay.active)
            {
                radarDisplay.reverse = true;
                radarEnabled = true;
                radarDisplay.activate();
                radarDisplay.animate();
            }
            break;
        default:
        	break;
        }
    }

    /**
     * True only when casts are left and the spot and hour match: location 0, spot 4, at hour 10 or
     * 11; or location 1, spot 5, at hour 6 or 7. Other locations never qualify.
     */
    public final static boolean isSpecialBiteAvailable()
    {
        if (remainingCasts <= 0)
            return false;
        GameClock clock = GameClock.getInstance();
        switch (Fishing.locationIndex)
        {
        default:
            break;

        case 0:
            if(Fishing.spotIndex == 4)
            {
                int hour = clock.hour;
                if(hour == 10 || hour == 11)
                    return true;
            }
            break;

        case 1:
            if(Fishing.spotIndex == 5)
            {
                int h = clock.hour;
                if(h == 6 || h == 7)
                    return true;
            }
            break;
        }
        return false;
    }

    /**
     * Builds the widgets in a fixed order while moving the loading bar from 10 to 100. The menu is
     * the shared Fishing.currentScene, reset to state 3 and hidden. forcedWeight is set to -1,
     * which reopens the stronger-bite roll. statusView is added with addWidget but is not in the
     * array passed to setWidgets.
     */
    private void initScene()
    {
        SoundManager.stopAll();
        castInProgress = false;
        FishingController.forcedWeight = -1;
        fishHooked = false;
        LoadingScreen.setProgress(10);
        spotView = new SpotView();
        addWidget(spotView, "cast", true);
        LoadingScreen.setProgress(20);
        biteIndicator = new BiteIndicator();
        BiteIndicator.biteLevel = 0;
        addWidget(biteIndicator, "bite", true);
        biteIndicator.prepare();
        LoadingScreen.setProgress(30);
        radarDisplay = new StatusBar(2);
        addWidget(radarDisplay, "radar", false);
        // The radar starts open or collapsed according to the stored preference, so a collapse
        // chosen earlier survives a rebuild.
        if(radarEnabled)
        {
            radarDisplay.activate();
        } else
        {
            radarDisplay.deactivate();
            radarDisplay.reverse = false;
        }
        LoadingScreen.setProgress(40);
        menuScreen =  Fishing.currentScene;
        menuScreen.active = false;
        menuScreen.showBanner = true;
        menuScreen.setState(3);
        addWidget(menuScreen, "menu", false);
        LoadingScreen.setProgress(50);
        statusView = new HudBar();
        addWidget(statusView, "status", true);
        LoadingScreen.setProgress(60);
        timeDisplay = new StatusBar(0);
        addWidget(timeDisplay, "time", true);
        LoadingScreen.setProgress(70);
        popupView = new ChoiceBox(0, 44, GameDisplay.getWidth() - 5, 51);
        popupView.setPosition(0, 44);
        addWidget(popupView, "popup", false);
        // Tutorial slots get fixed values under masks 0xf0000 and 4095. If getSlotBits(i, 4095)
        // then reads 64, a cast there gives expectedWait 12000 / ((64 >> 4) * 30) = 100 at
        // timeScale 1, and a bite window of 300000 / 100 = 3000, so 30 ticks.
        if(tutorialMode)
        {
            for(int i = 0; i < Fishing.activeSlots; i++)
            {
                Fishing.setSlotBits(i, 0xf0000, 0x10000);
                Fishing.setSlotBits(i, 4095, 64);
            }

            Fishing.layoutSlots(true);
        }
        LoadingScreen.setProgress(80);
        // Difficulty 2 marks the tournament as saved and saves on entry, as each cast on that
        // difficulty does as well.
        if(Fishing.difficulty == 2)
        {
            Fishing.tournamentSaved = true;
            Fishing.saveGame(true, false, true);
        }
        LoadingScreen.setProgress(100);
        Widget widgetArray[] = {
            spotView, biteIndicator, popupView, timeDisplay, radarDisplay, menuScreen
        };
        setWidgets(widgetArray);
    }

    /**
     * Consumes Fishing.pendingMenuState once. A value of -1 means nothing is pending; otherwise
     * the menu opens in that state with the time bar hidden, and the value is reset to -1.
     */
    private void applyPendingMenu()
    {
        if (Fishing.pendingMenuState != -1) {
            menuScreen.setState(Fishing.pendingMenuState);
            menuScreen.activate();
            timeDisplay.deactivate();
            Fishing.pendingMenuState = -1;
        }
    }

    /**
     * Builds statusText, which is shown while the menu is open: a total line followed by up to
     * five numbered best weights, skipping entries of -1. Each weight packs a whole part above bit
     * 4 and a low 4-bit part, so 0x35 prints 3 and 5. Summing packed values carries the low part
     * at 16: 0x19 + 0x19 = 0x32, which is whole 3 and part 2.
     */
    public final void buildCatchSummary()
    {
        GameClock clock = GameClock.getInstance();
        int total = 0;
        StringBuffer header = new StringBuffer(GameDisplay.getString(3) + " ");
        for(int i = 0; i < 5; i++)
        {
            if(clock.bestWeights[i] == -1)
                continue;
            header.append(i + 1);
            header.append(")");
            total += clock.bestWeights[i];
            int decimal = clock.bestWeights[i] & 0xf;
            int whole = clock.bestWeights[i] >> 4;
            // Zero parts are left out of each entry. The total line prints both parts even when
            // they are zero, and the list follows only when the total is nonzero.
            if(whole > 0)
            {
                header.append(' ');
                header.append(whole);
                header.append(" " + GameDisplay.getString(whole != 1 ? 84 : 188));
            }
            if(decimal > 0)
            {
                header.append(' ');
                header.append(decimal);
                header.append(" " + GameDisplay.getString(85));
            }
            header.append("  ");
        }

        StringBuffer detail = new StringBuffer(GameDisplay.getString(4) + " ");
        int decimal = total & 0xf;
        int whole = total >> 4;
        detail.append(whole);
        detail.append(" " + GameDisplay.getString(whole != 1 ? 84 : 188) + " ");
        detail.append(decimal);
        detail.append(" " + GameDisplay.getString(85) + "    ");
        if(total != 0)
            detail.append(header);
        statusText = detail.toString();
    }

    /**
     * Hides the popup and shows the message for the first flag that is set. Past the hour it
     * returns before hiding, so the current popup is left as it is.
     */
    private void updatePopup()
    {
        if(popupView == null)
            return;
        GameClock clock = GameClock.getInstance();
        if(clock.isPastHour())
            return;
        popupView.deactivate();
        if(menuScreen != null && menuScreen.active)
            return;
        // The first matching flag wins, so this order is the display priority. deactivate() runs before
        // the menu check, so an open menu always leaves the popup hidden.
        if(pendingRecord)
        {
            popupView.titleIndex = 0x102;
            popupView.wrapText(GameDisplay.getString(198));
            popupView.updateSize();
            popupView.activate();
            return;
        }
        if(recordShown)
        {
            popupView.titleIndex = 0x102;
            popupView.wrapText(GameDisplay.getString(264));
            popupView.updateSize();
            popupView.activate();
            return;
        }
        if(pendingStreak)
        {
            popupView.titleIndex = 0x102;
            popupView.wrapText(GameDisplay.getString(270));
            popupView.updateSize();
            popupView.activate();
            return;
        }
        if(pendingBigFish)
        {
            popupView.titleIndex = 0x102;
            popupView.wrapText(GameDisplay.getString(265));
            popupView.updateSize();
            popupView.activate();
            return;
        }
        if(bigFishShown)
        {
            popupView.titleIndex = 259;
            popupView.wrapText(GameDisplay.getString(199));
            popupView.updateSize();
            popupView.activate();
            return;
        }
        // The tutorial popup also sets the clock to hour 13 and calls advanceTime(0), every time
        // it is shown.
        if(tutorialMode)
        {
            popupView.titleIndex = 41;
            popupView.wrapText(GameDisplay.getString(260));
            popupView.updateSize();
            popupView.activate();
            GameClock.getInstance().hour = 13;
            GameClock.getInstance().advanceTime(0);
            return;
        }
        if(dayEndPending)
        {
            popupView.titleIndex = 41;
            popupView.wrapText(GameDisplay.getString(261));
            popupView.updateSize();
            popupView.activate();
            return;
        }
        if(gameOverPending)
        {
            popupView.titleIndex = 263;
            popupView.wrapText(GameDisplay.getString(262));
            popupView.updateSize();
            popupView.activate();
            return;
        }
        if(lostLinePending)
        {
            popupView.titleIndex = 258;
            // The lost-line text depends on hints and difficulty, the same conditions the hint
            // counters use.
            if(Fishing.hintsEnabled && Fishing.difficulty != 0)
                popupView.wrapText(GameDisplay.getString(215));
            else
                popupView.wrapText(GameDisplay.getString(268));
            popupView.updateSize();
            popupView.activate();
            return;
        }
        if(fishEscapedPending)
        {
            popupView.titleIndex = 258;
            popupView.wrapText(GameDisplay.getString(36));
            popupView.updateSize();
            popupView.activate();
            return;
        }
        if(lineBrokenPending)
        {
            popupView.titleIndex = 258;
            popupView.wrapText(GameDisplay.getString(176));
            popupView.updateSize();
            popupView.activate();
            return;
        }
        if(rodBrokenPending)
        {
            popupView.titleIndex = 258;
            popupView.wrapText(GameDisplay.getString(201));
            popupView.updateSize();
            popupView.activate();
            return;
        }
        if(nothingCaughtPending)
        {
            popupView.titleIndex = 70;
            popupView.wrapText(GameDisplay.getString(177));
            popupView.updateSize();
            popupView.activate();
            return;
        }
    }

    /**
     * Clears Fishing.tutorialEnabled and saves, once; the flag is cleared before saving.
     */
    public final void endTutorial()
    {
        if (Fishing.tutorialEnabled)
        {
            Fishing.tutorialEnabled = false;
            Fishing.saveGame(true, false, false);
        }
    }

    /**
     * A later block may call setSelected again, so the last matching flag decides the selection.
     */
    private void updateMenuOptions()
    {
        // Recomputes the selectable items, then sets the default highlight to 1 unless
        // gameOverPending is set. With game over, the highlight changes only in state 3.
        menuScreen.updateSelectable();
        if(gameOverPending)
        {
             if(menuScreen.menuState == 3)
                 menuScreen.setSelected(0); 
        } else
        {
             menuScreen.setSelected(1); 
        }
        if(bigFishShown)
        {
             if(menuScreen.menuState == 3)
                 menuScreen.setSelected(2); 
             if(menuScreen.menuState == 10)
                 menuScreen.setSelected(0); 
        }
        if(tutorialMode)
        {
             if(menuScreen.menuState == 3)
                 menuScreen.setSelected(0); 
             if(menuScreen.menuState == 7)
                 menuScreen.setSelected(0); 
             if(menuScreen.menuState == 10)
                 menuScreen.setSelected(0); 
        }
        if(dayEndPending)
        {
             if(menuScreen.menuState == 3)
                 menuScreen.setSelected(0); 
             if(menuScreen.menuState == 7)
                 menuScreen.setSelected(1); 
             if(menuScreen.menuState == 10)
                 menuScreen.setSelected(0); 
        }
        menuScreen.notifyOwner();
    }

    /**
     * Adds the frame time and drains whole 100 ms units, but reports a single tick however many
     * were drained. For example, 250 ms leaves 50 carried and yields one tick, so a long frame
     * does not catch up.
     */
    private final boolean advanceClock(long now)
    {
        boolean advanced = false;
        accumulatedMillis += now;
        while(accumulatedMillis >= 100L)
        {
            accumulatedMillis -= 100L;
            advanced = true;
        }
        return advanced;
    }

    /**
     * Picks the status message by priority: the catch summary while the menu is open, a blank line
     * over a popup, then a casting or idle message.
     */
    private void updateStatusText()
    {
        if (menuScreen.active)
        {
            statusView.setMessage(statusText);
            return;
        }
        if (popupView.active)
        {
            statusView.setMessage(" ");
            return;
        }
        if (castInProgress)
        {
            statusView.setMessage(GameDisplay.getString(217));
            return;
        } else
        {
            statusView.setMessage(GameDisplay.getString(218));
            return;
        }
    }

    /**
     * Sets the soft-key labels by the same priority as the status text, then repaints. Over a
     * popup, the right label is hidden for game over and also for bigFishShown, tutorialMode and
     * dayEndPending. The left label there uses string 171 for game over and 207 otherwise.
     */
    private void refreshTexts()
    {
        if (menuScreen.active)
        {
            rightLabel = GameDisplay.getString(178);
            leftLabel = GameDisplay.getString(208);
        } else
        if(popupView != null && popupView.active)
        {
            if(gameOverPending)
            {
                rightLabel = null;
                leftLabel = GameDisplay.getString(171);
            } else
            {
                if(bigFishShown || tutorialMode || dayEndPending)
                    rightLabel = null;
                else
                    rightLabel = GameDisplay.getString(170);
                leftLabel = GameDisplay.getString(207);
            }
        } else
        if (castInProgress)
        {
            rightLabel = null;
            leftLabel = GameDisplay.getString(207);
        } else
        {
            rightLabel = null;
            leftLabel = GameDisplay.getString(207);
        }
        GameDisplay.repaint();
    }
}
