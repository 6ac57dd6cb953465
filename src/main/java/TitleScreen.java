// Main screen: status bar plus the shared fishing menu.
public final class TitleScreen extends BaseScreen {
    public int[] menuStringIds = new int[]{73, 74, 40, 63, 41, 42, 67, 50, 52, 51, 48, 37, 49, 47, 45, 46, 43, 61, 57, 55, 56, 54, 53, 38, 44, 64, 65, 39, 66, 68, 70, 71, 78, 80, 82, 79, 77, 81, 75, 76, 280, 176, 209, 36, 215, 201, 177, 21, 22, 23, 24, 26, 27, 272, 25, 194, 178, 208, 20, 33};
    public HudBar menu;                                    // status bar
    public FishingMenu gameState;                                    // fishing menu state machine

    @Override
    public final boolean handleEvent(int eventType, int key, Object context) {
        switch (eventType) {
            case 1024:  // timer tick
                long elapsed = Fishing.elapsedMillis();
                // The HUD scrolls only on ticks where advanceTimer returns true.
                if (Fishing.advanceTimer(elapsed)) {
                    menu.advanceScroll();
                }
                return true;
            case 2048:  // keydown
                repaint();
                return true;
            case 2050:
                // States not listed here activate nothing.
                switch (gameState.menuState) {
                    case 0:
                        gameState.activateItem(7);
                        break;
                    case 1:
                        gameState.activateItem(4);
                        break;
                    case 4:
                        gameState.activateItem(3);
                        break;
                    case 5:
                    case 6:
                    case 9:
                    case 11:
                    case 13:
                        gameState.activateItem(0);
                        break;
                    case 12:
                        gameState.activateItem(2);
                        break;
                }
                return true;
            case 2051:  // forward as key 32 to the menu
                gameState.handleEvent(2048, 32, null);
                return true;
            case 4096: // build the screen
                enterScreen();
                // Order matters. enterScreen puts the menu in state 0, and a pending state then
                // overrides it.
                applyPendingAction();
                return true;
            case 4097: // refresh labels
                refreshLabels();
                return true;
            case 4098: // reset frame timing
                // Frame timing restarts from now with nothing accumulated.
                Fishing.lastFrameTime = System.currentTimeMillis();
                Fishing.tickAccumulator = 0L;
                return true;
            case 4099:
                return true;
            case 4100: // release widgets
                // Handlers that read gameState or menu must not run after this.
                menu = null;
                gameState = null;
                return true;
            case 0x40000004:
                // States not listed below keep the current left label.
                FishingController.savedLevel = 0;
                // left label by menu state; state 0 also starts the theme if no clip is playing
                switch (gameState.menuState) {
                    case 0:
                        if (!SoundManager.hasCurrentClip()) {
                            SoundManager.playClip("menu");
                        }
                        leftLabel = GameDisplay.getString(20);
                        break;
                    case 1:
                    case 4:
                    case 6:
                    case 13:
                        leftLabel = GameDisplay.getString(208);
                        break;
                }
                GameDisplay.repaint();
                return true;
        }
        return false;
    }

    // push localized labels into HUD + soft keys
    private void refreshLabels() {
        menu.setMessage(GameDisplay.getString(194));
        rightLabel = GameDisplay.getString(178);
        // Unlike the 0x40000004 handler, every nonzero state gets label 208 here.
        if (gameState.menuState == 0) {
            leftLabel = GameDisplay.getString(20);
        } else {
            leftLabel = GameDisplay.getString(208);
        }
    }

    // build panel, hook up HUD + fishing menu (reusing the stored menu if there is one)
    private void enterScreen() {
        stringIds = menuStringIds;
        setSize(GameDisplay.getWidth(), GameDisplay.getHeight() - 10);
        createBuffer();                                                // allocate offscreen buffer
        Fishing.drawPanel(super.buffer.getGraphics(), width, height);
        menu = new HudBar();
        menu.setMessage(GameDisplay.getString(194));
        addWidget(menu, "status", true);
        // reuse the menu if one exists, otherwise create a fresh one
        if (Fishing.currentScene == null) {
            gameState = new FishingMenu(false);
            Fishing.currentScene = gameState;
        } else {
            gameState = Fishing.currentScene;
            // A reused menu keeps its data but has both flags cleared. setState(0) runs for new
            // and reused menus alike.
            gameState.active = false;
            gameState.showBanner = false;
        }
        gameState.setState(0);
        addWidget(gameState, "main", true);
        setWidgets(new Widget[]{gameState});
        // push both soft keys
        rightLabel = GameDisplay.getString(178);
        leftLabel = GameDisplay.getString(20);
    }

    // applyPendingAction: if a pending state was stored, switch the menu to it then clear it
    private void applyPendingAction() {
        // -1 means no pending state. It is cleared after use, so a pending state applies only
        // once.
        if (Fishing.pendingMenuState != -1) {
            gameState.setState(Fishing.pendingMenuState);
            gameState.activate();
            Fishing.pendingMenuState = -1;
        }
    }
}
