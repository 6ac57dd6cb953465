/*
 * Drives a state-based in-game menu. setState rebuilds the item list for one of fourteen menu
 * states. handleEvent loads and frees the images and fonts, paints, and routes key and selection
 * events. activateItem maps the chosen item to game actions or to the next state through
 * nextMenuState and setNextMenuState, which its tail consumes by calling setState and activate, or
 * deactivate for STATE_NONE. The highlighted index of each state is kept in the static
 * savedSelections array, so a menu reopens on its last choice, while static FishingScene flags
 * decide which items handleKey lets the cursor reach and drawItem paints in the black font.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FishingMenu extends MenuList {

	public Image unselectedLeftEndImg, unselectedRightEndImg, selectedRightEndImg, menuBannerImg;

	public boolean showBanner;
	public Image panelImg;

	/**
	 * Both fonts are null until event 8194 runs, and setTextLines, paintMenu and drawItem
	 * dereference them, so assets must be loaded before a confirm state is set or anything is
	 * painted.
	 */
	public BitmapFont defaultFont, blackFont;
	/**
	 * Wrapped message lines for the confirm-style states; null makes paintMenu draw menuBannerImg
	 * instead of a text block.
	 */
	public char textLines[][];
	
	/**
	 * One slot per state value 0 to 13; it sizes savedSelections and matches the fourteen entries
	 * of titleKeys.
	 */
	private static final int MENU_NUM=14;

	/**
	 * extraYOffset shifts item drawing down (12 for the new-tournament confirm, otherwise 0);
	 * nextMenuState is the target chosen by activateItem.
	 */
	public int menuState, extraYOffset, nextMenuState;
	private static final int STATE_NONE = -1, STATE_MAIN_MENU = 0, STATE_SETTINGS = 1, STATE_OPTIONS = 2, STATE_CASTING = 3, STATE_GAME_SELECT = 4, STATE_QUIT_TO_MENU_CONFIRM = 5, STATE_EXIT_CONFIRM = 6, STATE_TACKLE_SELECT = 7, STATE_END_DAY_CONFIRM = 8, STATE_NEW_TOURNAMENT_CONFIRM = 9, STATE_LEAVE_TUTORIAL_CONFIRM = 10, STATE_RESET_RECORDS_CONFIRM = 11, STATE_TOURNAMENT_SELECT = 12, STATE_TIME_ATTACK_GAME_OVER = 13;

	/**
	 * Cleared at the start of activateItem and set by any branch that wants a menu change; the
	 * tail of activateItem acts on it.
	 */
	public boolean setNextMenuState;

	/**
	 * String key of the title for each state, indexed directly by menuState, so paintMenu needs
	 * menuState in 0..13.
	 */
	public int titleKeys[];
	public MenuItem items2[];
	/**
	 * Filled by updateSelectable; handleKey reads only its length and first entry, while drawItem
	 * compares item indices against its entries.
	 */
	public int selectableIndices[];
	/**
	 * Static, so the remembered selection per state is shared by all instances and outlives a new
	 * FishingMenu.
	 */
	public static final int savedSelections[]=new int[MENU_NUM];

	public FishingMenu(boolean showBanner) {
		titleKeys = new int[] { 0x25, 0x2f, 0x26, 0x26, 0x27, 0x28, 0x34, 0x29, 0x2a, 0x2b, 0x42, 0x2c, 0x46, 0x31 };
		// The menu area leaves 21 pixels at the bottom of the screen; on a 208-pixel-high display
		// the height is 187.
		bannerHeight = GameDisplay.getHeight() - 21;
		setSize(GameDisplay.getWidth(), bannerHeight);
		setPosition(0, 0);
		// Starting at STATE_NONE guarantees the first setState call never hits the same-state
		// early return.
		menuState = STATE_NONE;
		this.showBanner = showBanner;
	}

	public final void setState(int newState) {
		// Re-entering the current state is a no-op, so the list and selection are not rebuilt.
		if (menuState == newState)
			return;

		menuState = newState;

		// Old items are removed before new ones are added; without it the lists of two states
		// would stack.
		clear(); // clear the previous menu.

		// Reset per state; only the confirm states set them again below, through showTitle and the
		// fall-through case.
		textLines = null;
		extraYOffset = 0;

		switch (menuState) {
		case STATE_MAIN_MENU: {
			final boolean showTimeAttack = GameDisplay.isTimeAttackAvailable();
			// Item numbers 0 to 7 line up with the command cases of the main-menu branch in
			// activateItem; the time-attack entry is added only when GameDisplay reports it
			// available.
			items2 = new MenuItem[8];
			items2[0] = new MenuItem(0, 0, 0x2d, null, null);
			items2[1] = new MenuItem(1, 0, 0x2e, null, null);
			items2[2] = new MenuItem(2, 0, 0x2f, null, null);
			items2[3] = new MenuItem(3, 0, 0x30, null, null);
			items2[4] = new MenuItem(4, 0, 0x31, null, null);
			items2[5] = new MenuItem(5, 0, 0x32, null, null);
			items2[6] = new MenuItem(6, 0, 0x33, null, null);
			items2[7] = new MenuItem(7, 0, 0x34, null, null);
			addItem(items2[0]);
			addItem(items2[1]);
			addItem(items2[2]);
			addItem(items2[3]);
			if (showTimeAttack)
				addItem(items2[4]);
			addItem(items2[5]);
			addItem(items2[7]);
		}
			break;

		case STATE_SETTINGS:
			items2 = new MenuItem[5];
			// One shared two-entry option table serves all three toggles; a value of 1 means
			// enabled, matching the value != 0 tests in activateItem.
			final int soundOptions[] = { 0x36, 0x35 };
			items2[0] = new MenuItem(0, 1, 0x37, " ", soundOptions);
			items2[0].setValue(SoundManager.isSoundEnabled() ? 1 : 0);
			items2[1] = new MenuItem(1, 1, 0x38, " ", soundOptions);
			items2[1].setValue(SoundManager.isVibrationEnabled() ? 1 : 0);
			items2[2] = new MenuItem(2, 1, 0x39, " ", soundOptions);
			items2[2].setValue(Fishing.hintsEnabled ? 1 : 0);
			items2[3] = new MenuItem(3, 0, 0x2c, null, null);
			items2[4] = new MenuItem(4, 0, 0x3d, null, null);
			addItem(items2[0]);
			addItem(items2[1]);
			addItem(items2[2]);
			addItem(items2[3]);
			addItem(items2[4]);
			break;

		case STATE_OPTIONS:
			items2 = new MenuItem[4];
			items2[0] = new MenuItem(0, 0, 0x30, null, null);
			items2[1] = new MenuItem(1, 0, 0x2f, null, null);
			items2[2] = new MenuItem(2, 0, 0x40, null, null);
			items2[3] = new MenuItem(3, 0, 0x43, null, null);
			addItem(items2[0]);
			addItem(items2[1]);
			addItem(items2[2]);
			addItem(items2[3]);
			break;

		case STATE_CASTING: {
			// Items are built out of order but added by number: 0 to 4, then 7 only at difficulty
			// 2, 5 only at difficulty 0, and 6 last, so at difficulty 1 the list is 0, 1, 2, 3, 4,
			// 6.
			items2 = new MenuItem[8];
			items2[0] = new MenuItem(0, 0, 0x29, null, null);
			items2[2] = new MenuItem(2, 0, 0x3f, null, null);
			items2[4] = new MenuItem(4, 0, 0x30, null, null);
			items2[3] = new MenuItem(3, 0, 0x2f, null, null);
			items2[1] = new MenuItem(1, 0, 0x40, null, null);
			items2[7] = new MenuItem(7, 0, 0x41, null, null);
			items2[5] = new MenuItem(5, 0, 0x42, null, null);
			items2[6] = new MenuItem(6, 0, 0x43, null, null);
			addItem(items2[0]);
			addItem(items2[1]);
			addItem(items2[2]);
			addItem(items2[3]);
			addItem(items2[4]);
			if (Fishing.difficulty == 2)
				addItem(items2[7]);
			if (Fishing.difficulty == 0)
				addItem(items2[5]);
			addItem(items2[6]);
		}
			break;

		case STATE_GAME_SELECT:
			items2 = new MenuItem[5];
			items2[0] = new MenuItem(0, 0, 0x44, null, null);
			items2[1] = new MenuItem(1, 0, 0x46, null, null);
			items2[2] = new MenuItem(2, 0, 0x47, null, null);
			items2[3] = new MenuItem(3, 0, 0x3d, null, null);
			addItem(items2[0]);
			addItem(items2[1]);
			addItem(items2[2]);
			addItem(items2[3]);
			break;

		case STATE_NEW_TOURNAMENT_CONFIRM:
			// Falls through on purpose so the new-tournament confirm gets the same two items and
			// title text as the other confirms, plus a 12-pixel lower item position.
			extraYOffset = 12;
		case STATE_QUIT_TO_MENU_CONFIRM:
		case STATE_EXIT_CONFIRM:
		case STATE_END_DAY_CONFIRM:
		case STATE_LEAVE_TUTORIAL_CONFIRM:
		case STATE_RESET_RECORDS_CONFIRM:
		case STATE_TOURNAMENT_SELECT:
		case STATE_TIME_ATTACK_GAME_OVER:
			items2 = new MenuItem[2];
			items2[0] = new MenuItem(0, 0, 0x49, null, null);
			items2[1] = new MenuItem(1, 0, 0x4a, null, null);
			addItem(items2[0]);
			addItem(items2[1]);
			// Fills textLines with the state's message, which needs defaultFont already loaded.
			showTitle(menuState, 0);
			break;

		case STATE_TACKLE_SELECT:
			items2 = new MenuItem[3];
			items2[0] = new MenuItem(0, 0, 0x4b, null, null);
			items2[1] = new MenuItem(1, 0, 0x4c, null, null);
			items2[2] = new MenuItem(2, 0, 0x3d, null, null);
			addItem(items2[0]);
			addItem(items2[1]);
			addItem(items2[2]);
			break;

		default:
			break;
		} // switch
			// set the position.
		setLayout(49, 11, 11);
		spacing = 1;
		// Restores the selection last saved for this state by activateItem; on first visit the
		// static array holds 0.
		selectedIndex=savedSelections[menuState];

	}// setState

	/**
	 * States with no case, such as game select, leave textLines unchanged.
	 */
	public final void showTitle(int currentMenuState, int selectedIndex) {
		// Each confirm-style state maps to one string key, which setTextLines wraps into textLines
		// for paintMenu.
		switch (currentMenuState) {
		case STATE_QUIT_TO_MENU_CONFIRM:
			setTextLines(GameDisplay.getString(0x4d));
			return;

		case STATE_EXIT_CONFIRM:
			setTextLines(GameDisplay.getString(0x4e));
			return;

		case STATE_END_DAY_CONFIRM:
			setTextLines(GameDisplay.getString(0x4f));
			return;

		case STATE_NEW_TOURNAMENT_CONFIRM:
			setTextLines(GameDisplay.getString(0x50));
			return;

		case STATE_LEAVE_TUTORIAL_CONFIRM:
			setTextLines(GameDisplay.getString(0x51));
			return;

		case STATE_RESET_RECORDS_CONFIRM:
			setTextLines(GameDisplay.getString(0x52));
			return;
		case STATE_TOURNAMENT_SELECT:
			setTextLines(GameDisplay.getString(280));
			return;
		case STATE_TIME_ATTACK_GAME_OVER:
			setTextLines(GameDisplay.getString(0x21));
			break;
		default:
			break;
		}
	}

	public final void setTextLines(String s) {
		// Wraps to the screen width minus 10, e.g. 166 pixels on a 176-pixel-wide screen.
		textLines = defaultFont.wrap(s, GameDisplay.getWidth() - 10);
	}

	public final boolean handleEvent(int eventType, int eventInfo, Object extraInfo) {
		switch (eventType) {
		// Loads the item images, the banner and both fonts; with showBanner a 49-pixel-wide panel
		// of bannerHeight is pre-rendered once and handed to setContent.
		case 8194: // load all assets.
			try {
				unselectedLeftEndImg = Image.createImage("/unselected_left_end.png");
				unselectedRightEndImg = Image.createImage("/unselected_right_end.png");
				selectedRightEndImg = Image.createImage("/selected_right_end.png");
				menuBannerImg = Image.createImage("/menu_banner.png");

				defaultFont = BitmapFont.load("defaultfont");
				blackFont = BitmapFont.load("blackfont");

				if (showBanner) {
					panelImg = Image.createImage(49, bannerHeight);

					// draw background into the panel image.
					Fishing.drawPanel(panelImg.getGraphics(), 49, bannerHeight);
					setContent(3, panelImg);
				} else {
					panelImg = null;
					setContent(0, null);
				}
			} catch (IOException e) {
				// assets could not be loaded
			}
			// The event counts as handled even if loading stopped part way through the try block.
			return true;

		case 8196:
			// The title and banner are drawn first so the items drawn by super.paintMenu appear on
			// top.
			Graphics g = (Graphics) extraInfo;
			paintMenu(g);
			super.paintMenu(g);
			break;

		case 8192:
			super.handleEvent(eventType, eventInfo, extraInfo);
			break;

		// Drops every image and font reference, so event 8194 must run again before the menu is
		// painted or its text rewrapped.
		case 8193:
		case 8195:
			unselectedLeftEndImg = null;
			unselectedRightEndImg = null;
			selectedRightEndImg = null;
			menuBannerImg = null;
			panelImg = null;
			defaultFont = null;
			blackFont = null;
			return true;

		// Any of these three events activates the item whose command arrives in eventInfo.
		case 8213:
		case 8214:
		case 8215:
			activateItem(eventInfo);
			break;

		// At difficulty 0, handleKey may consume the key first to steer the cursor; if it does,
		// the base class never sees the key.
		case 2048:
			if (Fishing.difficulty == 0) {
				if( handleKey(eventInfo) )
				return true;
			}
		{
			boolean ret = super.handleEvent(eventType, eventInfo, extraInfo);
			// After a cursor move in the game-select menu, the title is refreshed and the owner
			// notified so the screen repaints.
			if ((eventInfo == 256 || eventInfo == 2 || eventInfo == 4 || eventInfo == 16384)
					&& menuState == STATE_GAME_SELECT) {
				showTitle(STATE_GAME_SELECT, getSelectedId());
				notifyOwner();
			}
			return ret;
		}

		default:
			break;
		} // switch

		return false;
	}

	public final void activateItem(int command) {
		// Cleared first so a command that does not change menus leaves the current state in place
		// after the switch.
		setNextMenuState = false;
		switch (menuState) {
		case STATE_MAIN_MENU: {
			switch (command) {
			case 0: {
				// With the tutorial enabled, "play" skips game selection and starts the
				// difficulty-0 game directly with mode flags 2.
				if (Fishing.tutorialEnabled) {
					setModeFlags(2);
					startGame();
				} else {
					nextMenuState = STATE_GAME_SELECT;
					setNextMenuState = true;
				}
			}
				break;

			case 1: {
				GameDisplay.putScreen("text", new InfoScreen() );
                GameDisplay.showScreen("text", new Integer(3) );
				break;
			}
			case 2: {
			    nextMenuState = STATE_SETTINGS;
				setNextMenuState = true;
			    break;
			}
			case 3: {
			    GameDisplay.putScreen("text", new InfoScreen() );
                GameDisplay.showScreen("text", new Integer(0) );
			    break;
			}
			case 4: {
				// Time attack first diverts to the game-over prompt state when GameDisplay asks
				// for it; otherwise it opens the text screen on page 2.
				if (GameDisplay.needsPrompt()) {
					nextMenuState = STATE_TIME_ATTACK_GAME_OVER;
					setNextMenuState = true;
				} else {
					GameDisplay.putScreen("text", new InfoScreen() );
                    GameDisplay.showScreen("text", new Integer(2) );
				}
			}
				break;

			case 5: { // credits
			    GameDisplay.putScreen("text", new InfoScreen() );
                GameDisplay.showScreen("text", new Integer(1) );
			}
				break;

			case 7: {
				nextMenuState = STATE_EXIT_CONFIRM;
				setNextMenuState = true;
				break;
			}
			default:
				break;
			}
		}
			break;

		case STATE_SETTINGS: // sound/vibration/msg

			switch (command) {
			case 0:
				// The toggle's value was already changed by the item, so the setting is copied
				// from it and the sound is confirmed audibly or silenced.
				SoundManager.setSoundEnabled(items2[0].value != 0);
				if (SoundManager.isSoundEnabled())
					SoundManager.playClip("togglesound");
				else
					SoundManager.stopAll();
				break;

			case 1:
				SoundManager.setVibrationEnabled(items2[1].value != 0);
				SoundManager.vibrate(150);
				break;

			case 2:
				Fishing.hintsEnabled = items2[2].value != 0;
				break;
			case 3:
			{
			    nextMenuState = STATE_RESET_RECORDS_CONFIRM;
                setNextMenuState = true;
			    break;
			}
			case 4:
				// Returns to whatever state value FishingController.savedLevel holds, which the
				// tail then passes to setState.
				nextMenuState = FishingController.savedLevel;
				setNextMenuState = true;
				break;
			default:
				break;
			}
			// Runs after every settings command, so each toggle change is persisted immediately.
			Fishing.saveGame(true, false, false);
			break;

		case STATE_OPTIONS:
			switch (command) {
			case 0:
				GameDisplay.putScreen("text", new InfoScreen() );
				GameDisplay.showScreen("text", new Integer(0) );
				break;

			case 1:
				nextMenuState = STATE_SETTINGS;
				setNextMenuState = true;
				break;
			case 2:
				setNextMenuState = true;
				// STATE_NONE makes the tail call deactivate instead of building a new menu.
				nextMenuState = STATE_NONE; // clean existing menu
				break;

			case 3:
				nextMenuState = STATE_QUIT_TO_MENU_CONFIRM;
				setNextMenuState = true;
				break;
			default:
				break;
			}
			break;

		case STATE_CASTING:
			switch (command) {
			case 0:
				nextMenuState = STATE_TACKLE_SELECT;
				setNextMenuState = true;
				break;

			// Lets the casting scene apply any cast change before the menu closes.
			case 1:
				((FishingScene) GameDisplay.getScreen("casting"))
						.checkCastChanged();
				setNextMenuState = true;
				nextMenuState = STATE_NONE;
				break;

			case 2:
			    // Static map-screen flags are set before showScreen so the new map screen opens in
			    // casting mode on the current location.
			    AimScreen.selectedIndex = Fishing.locationIndex;
			    FishingMapScreen.viewMode = 1;
				GameDisplay.putScreen("lakeSelection", new FishingMapScreen() );
				FishingMapScreen.castingActive = true;
				FishingMapScreen.loadPending=true;
				GameDisplay.showScreen("lakeSelection", null );
				break;

			case 3:
				nextMenuState = STATE_SETTINGS;
				setNextMenuState = true;
				break;

			case 4:
				GameDisplay.putScreen("text", new InfoScreen() );
				GameDisplay.showScreen("text", new Integer(0) );
				break;

			case 5:
                nextMenuState = STATE_LEAVE_TUTORIAL_CONFIRM;
                setNextMenuState = true;
				break;
			case 6:
				nextMenuState = STATE_QUIT_TO_MENU_CONFIRM;
				setNextMenuState = true;
				break;
			case 7:
                nextMenuState = STATE_END_DAY_CONFIRM;
                setNextMenuState = true;
				break;
			default:
				break;
			}
			break;

		case STATE_GAME_SELECT:
			// Mode flags are applied for every command, including "back"; command 2 sets the
			// record-related flags before startGame.
			setModeFlags(command);
			switch (command) {
			case 0: {
				FishingMapScreen.viewMode = 0;
				GameDisplay.putScreen("lakeSelection", new FishingMapScreen() );
				// Command 0 starts a difficulty-1 game with 3 casts, location (1, 3) and a random
				// weather value from randomInt(4).
				Fishing.difficulty = 1;
				FishingController.resetDisplay();
				FishingScene.remainingCasts = 3;
				Fishing.randomInt(134217727);
				Fishing.setLocation(1, 3 );
				Fishing.weather = Fishing.randomInt(4);
				GameClock.getInstance().startDay(1);
				GameDisplay.showScreen("lakeSelection", new Boolean(true) );
				break;
			}
			case 1: {
				// A saved tournament routes to the continue-or-new choice; otherwise a fresh
				// difficulty-2 tournament starts at savedLevel 0.
				if (Fishing.tournamentSaved) {
					setNextMenuState = true;
					nextMenuState = STATE_TOURNAMENT_SELECT;
				} else {
					FishingMapScreen.viewMode = 0;
					GameDisplay.putScreen("lakeSelection", new FishingMapScreen() );
					Fishing.difficulty = 2;
					FishingScene.remainingCasts = 3;
					FishingController.resetDisplay();
					Fishing.savedLevel = 0;
					GameDisplay.showScreen("lakeSelection", new Boolean(true) );
				}
			}
				break;

			case 2: {
				startGame();
			}
				break;

			case 3:
				nextMenuState = STATE_MAIN_MENU;
				setNextMenuState = true;
				break;
			default:
				break;
			}
			break;

		// In each confirm state that follows, command 0 backs out to an earlier menu and command 1
		// carries out the confirmed action.
		case STATE_QUIT_TO_MENU_CONFIRM:
			switch (command) {
			case 0:
				nextMenuState = FishingController.savedLevel;
				setNextMenuState = true;
				break;

			case 1:
				GameDisplay.showScreen("mainMenu", null );
				break;
			default:
				break;
			}
			break;

		case STATE_EXIT_CONFIRM:
			switch (command) {
			case 0:
				nextMenuState = STATE_MAIN_MENU;
				setNextMenuState = true;
				break;

			case 1:
				GameDisplay.quit();
				break;
			default:
				break;
			}
			break;

		case STATE_TACKLE_SELECT: {
			switch (command) {
			case 0: {
				GameDisplay.putScreen("tackleSelection", new MainMenu() );
				GameDisplay.showScreen("tackleSelection", new Integer(0) );
			}
				break;

			case 1: {
				GameDisplay.putScreen("tackleSelection", new MainMenu() );
				GameDisplay.showScreen("tackleSelection", new Integer(1) );
			}
				break;

			case 2: {
				setNextMenuState = true;
				nextMenuState = STATE_CASTING;
			}
				break;
			default:
				break;
			}
		}
			break;

		case STATE_END_DAY_CONFIRM:
			switch (command) {
			case 0:
				nextMenuState = STATE_CASTING;
				setNextMenuState = true;
				break;

			case 1:
				GameDisplay.showScreen("scoreBoard", null );
				break;
			default:
				break;
			}
			break;

		case STATE_NEW_TOURNAMENT_CONFIRM:
			switch (command) {
			case 0:
				nextMenuState = STATE_TOURNAMENT_SELECT;
				setNextMenuState = true;
				break;

			case 1:
				FishingMapScreen.viewMode = 0;
				GameDisplay.putScreen("lakeSelection", new FishingMapScreen() );
				Fishing.difficulty = 2;
				FishingController.resetDisplay();
				Fishing.savedLevel = 0;
				FishingScene.remainingCasts = 3;
				GameDisplay.showScreen("lakeSelection", new Boolean(true) );
				break;
			default:
				break;
			}
			break;

		case STATE_LEAVE_TUTORIAL_CONFIRM:
		{
			switch (command) {
			case 0: {
				setNextMenuState = true;
				nextMenuState = STATE_CASTING;
			}
				break;

			case 1: {
				// leave the tutorial
				((FishingScene) GameDisplay.getScreen("casting")).endTutorial();
				GameDisplay.showScreen("mainMenu", null );
			}
				break;
			default:
				break;
			}
		}
			break;

		case STATE_RESET_RECORDS_CONFIRM:
				switch (command) {
				case 0: {
					nextMenuState = STATE_SETTINGS;
                    setNextMenuState = true;
				}
					break;

				case 1: {
					Fishing.resetGame(true);
					nextMenuState = STATE_SETTINGS;
					setNextMenuState = true;
				}
					break;
				default:
					break;
				}
				break;

		case STATE_TOURNAMENT_SELECT: {
			switch (command) {
			case 0:
				nextMenuState = STATE_NEW_TOURNAMENT_CONFIRM;
				setNextMenuState = true;
				break;

			case 1:
				Fishing.difficulty = 2;
				// Continuing a tournament sets zero remaining casts and reloads saved progress
				// before the load screen brings up casting.
				FishingScene.remainingCasts = 0;
				Fishing.loadProgress();
				GameDisplay.showScreen("load", "casting");
				break;

			case 2:
				nextMenuState = STATE_GAME_SELECT;
				setNextMenuState = true;
				break;
			default:
				break;
			}
		}
			break;

		case STATE_TIME_ATTACK_GAME_OVER:
			switch( command ){
			case 0:
			{
				nextMenuState = STATE_MAIN_MENU;
				setNextMenuState = true;
			}
				break;
				
			case 1:
			{
				GameDisplay.acceptPrompt();
			}
			break;
			default:
				break;
			}
			break;

		default:
			break;
		} // switch

		// Saved before any transition, so the selection is stored under the state being left, not
		// the next one.
		savedSelections[menuState]=selectedIndex;
		// set the next state if the flag is set
		if (setNextMenuState) {
			// Opening a new state needs both setState to rebuild the list and activate to show it.
			if (nextMenuState==STATE_NONE) {
				deactivate();
			} else {
				// show the next menu.
				setState(nextMenuState);
				activate();
			}

			// The owner is told about the transition, and which state was chosen, whether the menu
			// closed or changed.
			forward(1073741828, nextMenuState, null);
		}

		notifyOwner();
	}// activateItem

	/**
	 * Starts the difficulty-0 game: day 1, location (0, 1), weather 0, then the load screen
	 * targeting "casting".
	 */
	private void startGame() {
		GameClock.getInstance().startDay(1);
		Fishing.difficulty = 0;
		FishingController.resetDisplay();
		Fishing.randomInt(134217727);
		Fishing.setLocation(0, 1);
		Fishing.weather = 0;

		GameDisplay.showScreen("load", "casting");
	}

	/**
	 * Checks run in order and later ones overwrite earlier ones, so pendingBigFish wins by
	 * clearing the array; with pendingRecord and tutorialMode both set the result is {1}. If no
	 * flag is set, the previous array stays.
	 */
	public final void updateSelectable() {
		// set up selectable items
		if(FishingScene.pendingRecord||FishingScene.pendingStreak ){
			selectableIndices = new int[2];
			selectableIndices[0] = 0;
			selectableIndices[1] = 2;
		}
		if(FishingScene.bigFishShown){
			selectableIndices = new int[1];
			selectableIndices[0] = 0;
		}
		if(FishingScene.tutorialMode){
            selectableIndices = new int[1];
            selectableIndices[0] = 1;
        }
		if(FishingScene.pendingBigFish  ){
			selectableIndices = null;
		}
	}
	
	/**
	 * Returning true consumes the key, so handleEvent skips the base class's normal cursor
	 * movement.
	 */
	private boolean handleKey( int eventInfo ){
		// disable or block some keys depending on the current selection
		if( selectableIndices != null ){
			int selectedId = getSelectedId();
			// With two entries the casting cursor is held to items 1, 3 and 6: codes 2 and 256
			// move 1 to 6 and 3 to 1, while codes 4 and 16384 move 1 to 3 and 6 to 1.
			if( menuState == STATE_CASTING && selectableIndices.length == 2 )
			switch( eventInfo ){				
			case 2: case 256:
				if( selectedId == 1 ){
					setSelected(6);
					return true;
				}
				else if( selectedId == 3 ){
					setSelected(1);
					return true;
				}
				break;
				
			case 4: case 16384:
				if( selectedId == 1 ){
					setSelected(3);
					return true;
				}
				else if( selectedId == 6 ){
					setSelected(1);
					return true;
				}
				break;
			default:
				break;
			}
			
			// With the single entry 0 the casting cursor only toggles between items 1 and 6.
			if( menuState == STATE_CASTING && selectableIndices.length == 1 && selectableIndices[0] == 0 )
			switch( eventInfo ){
			case 2: case 256:
				if( selectedId == 1 ){
					setSelected(6);
					return true;
				}
				break;

			case 4: case 16384:
				if( selectedId == 6 ){
					setSelected(1);
					return true;
				}
				break;
			default:
				break;
			}
			
			
			// In the tutorial's tackle menu any of the four movement codes flips the selection
			// between items 0 and 2, so item 1 cannot be reached.
			if( menuState == STATE_TACKLE_SELECT && FishingScene.tutorialMode ){
				switch( eventInfo ){
				case 2: case 4:
				case 256: case 16384:
					if( selectedId == 2 )
						setSelected(0);
					else
						setSelected(2);
					return true;
				default:
					break;
				}
			}
		}
		
		return false;
	}

	/**
	 * Draws the black title bar from x 49 and the current state's title, then either the wrapped
	 * message or the banner image.
	 */
	public final void paintMenu(Graphics g) {
		// draw title line
		g.setColor(0);
		g.fillRect(49, 7, GameDisplay.getWidth(), 10);
		defaultFont.drawString( g, GameDisplay.getWidth()-8, 9, GameDisplay.getString(titleKeys[menuState]),
				2, 1);

		// if no text lines draw image
		if (textLines != null) {
			// The black backing grows 10 pixels per line from y 19; three lines cover rows 19 to
			// 48.
			g.fillRect(0, 19, GameDisplay.getWidth(), 10 * textLines.length);
			defaultFont.drawLines( g, GameDisplay.getWidth()-5, 23, textLines, 2, 0 , textLines.length);
		} else
			g.drawImage(menuBannerImg, 8, 2, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Mode 2 raises pendingRecord, pendingCast and scoreMode; every other mode clears all eleven
	 * flags, so a new game never inherits scene state.
	 */
	public static final void setModeFlags(int mode) {
		if( mode == 2 ){
			FishingScene.pendingRecord = true;
			FishingScene.recordShown = false;
			FishingScene.pendingStreak = false;
			FishingScene.pendingBigFish = false;
			FishingScene.bigFishShown = false;
			FishingScene.tutorialMode = false;
			FishingScene.dayEndPending = false;
			FishingScene.bigFishAnnounced = false;
			FishingScene.gameOverPending = false;
			FishingScreen.pendingCast = true;
			FishingScreen.scoreMode = true;
		}
		else {
			FishingScene.pendingRecord=false;
			FishingScene.recordShown=false;
			FishingScene.pendingStreak=false;
			FishingScene.pendingBigFish=false;
			FishingScene.bigFishShown=false;
			FishingScene.tutorialMode=false;
			FishingScene.dayEndPending=false;
			FishingScene.bigFishAnnounced=false;
			FishingScene.gameOverPending=false;
			FishingScreen.pendingCast=false;
			FishingScreen.scoreMode=false;
		}

	}

	
	public final void drawItem( int i, Graphics g ){
		// Items are drawn at one fixed y; the strip starts 10 pixels above the text baseline value
		// textY.
		final int itemY = 52 + extraYOffset - 10;
		g.setColor(0xffffff);
		// Three nested fills, each inset one pixel vertically, give a white 11-pixel strip with a
		// black border and a 7-pixel dark red core.
		g.fillRect(unselectedLeftEndImg.getWidth(), itemY, 51, 11);

		g.setColor(0x000000);
		g.fillRect(unselectedLeftEndImg.getWidth(), itemY + 1, 51, 9);

		g.setColor(0x860000);
		g.fillRect(unselectedLeftEndImg.getWidth(), itemY + 2, 51, 7);

		g.drawImage(unselectedLeftEndImg, 0, itemY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(unselectedRightEndImg, 66, itemY, Graphics.TOP | Graphics.RIGHT);

		final int textY = 52 + extraYOffset;
		BitmapFont font = defaultFont;
		
		// Only at difficulty 0 are items listed in selectableIndices painted in the black font, in
		// the casting menu outside the tutorial and day-end, or in the tutorial's tackle menu.
		if( Fishing.difficulty == 0 && selectableIndices != null ){
			if( menuState == STATE_CASTING && !FishingScene.tutorialMode && !FishingScene.dayEndPending )
			for( int j = 0; j < selectableIndices.length; j++)
				if( i == selectableIndices[j] ){
					font = blackFont; // black
				}
			
			if( menuState == STATE_TACKLE_SELECT && FishingScene.tutorialMode )
			for( int j = 0; j < selectableIndices.length; j++)
				if( i == selectableIndices[j] ){
					font = blackFont; // black
				}
		}
		
		font.drawString( g, 62, textY - 3, items2[i].getLabel(), 2, 0); // draw the text label of the menu item
	}

	public final void drawSelectedItem( int i, Graphics g ){
		final int itemY = 52 + extraYOffset;
		g.setColor(0xffffff);
		// The white outline starts one pixel left of the screen edge so its left side is hidden,
		// and the right end image is placed at SELECTION_WIDTH to close the bar.
		g.drawRect(-1, itemY - 10, SELECTION_WIDTH, selectedRightEndImg.getHeight()-1);
		g.setColor(0x000000);
		g.fillRect(0, itemY - 9, SELECTION_WIDTH, selectedRightEndImg.getHeight() - 2);
		g.drawImage(selectedRightEndImg, SELECTION_WIDTH, itemY - 10, Graphics.TOP | Graphics.LEFT);

		defaultFont.drawString( g, SELECTION_WIDTH, itemY - 3, items2[i].getLabel(), 2, 0);
	}

	/**
	 * Repainting the container here makes every selection change and state switch visible at once.
	 */
	public final void notifyOwner() {
		super.notifyOwner();
		container.repaint();
	}

	/**
	 * Width of the highlighted bar; the selected label and the right end image both start at this
	 * x.
	 */
	private static final int SELECTION_WIDTH = 92;
	/**
	 * Set once in the constructor; the pre-rendered panel image uses it as its height.
	 */
	public int bannerHeight;
}
