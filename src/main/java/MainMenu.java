/*
 * A full-screen selection menu with two modes, set through message 4096. Mode 0 picks a SkillSet
 * entry and shows five flag rows; any other mode picks an OptionsStore option. setMode loads the
 * icons, builds the info box and status panel, and paints the static background once into the
 * screen buffer; each paint then adds the three-slot carousel around the selection. Arrow params
 * move the selection with wrap-around and refresh the info box. Confirm params store the choice,
 * set Fishing.pendingMenuState and show the "load" screen with "casting".
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends BaseScreen {
    /**
     * Assigned to stringIds in mode 0; lureStringIds takes its place in the other mode.
     */
    public int[] tackleStringIds = new int[]{195, 150, 151, 152, 153, 154, 155, 156, 157, 142, 143, 144, 145, 146, 147, 148, 149, 178, 208, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
    public int[] lureStringIds = new int[]{175, 172, 173, 174, 120, 121, 122, 123, 126, 127, 128, 129, 132, 133, 134, 135, 178, 208};
    private Image[] tabIcons;
    private int selected;
    public int mode;
    public String title;
    public BitmapFont defaultFont;
    public BitmapFont blackFont;
    public ChoiceBox infoBox;
    public HudBar statusPanel;
    /**
     * Five rows of {label string id, value string id}. Column 0 is fixed by init, and column 1 is
     * set from the skill's flags by refreshRows.
     */
    private int[][] rowStates;
    private Image rowBackground;
    private Image lockIcon;

    @Override
    public final boolean handleEvent(int msg, int param, Object data) {
        switch(msg) {
            // Drops the text and widget references and unregisters the screen under its own name.
            case 4100: {
                this.title = null;
                this.infoBox = null;
                this.statusPanel = null;
                GameDisplay.removeScreen(super.name);
                break;
            }
            case 4103: {
                // Every paint redraws the whole screen over the buffer, so the slots, and in mode 0
                // the rows, are drawn on each one.
                this.drawSlots((Graphics)data);
                if (this.mode == 0) {
                    this.drawRows((Graphics)data);
                }
                break;
            }
            case 4098: {
                // Restarting the frame clock here makes the next 1024 tick measure time from this
                // point, not from before.
                Fishing.lastFrameTime = System.currentTimeMillis();
                Fishing.tickAccumulator = 0L;
                break;
            }
            case 1024: {
                // The status panel scrolls only on ticks where Fishing.advanceTimer returns true.
                long elapsed = Fishing.elapsedMillis();
                if (Fishing.advanceTimer(elapsed)) {
                    this.statusPanel.advanceScroll();
                    break;
                }
                break;
            }
            case 2050: {
                Fishing.pendingMenuState = 7;
                GameDisplay.showScreen("load", "casting");
                break;
            }
            case 2051: {
                // Message 2051 reuses the confirm path by resending itself as message 2048 with
                // param 32.
                this.handleEvent(2048, 32, null);
                break;
            }
            case 2048: {
                switch(param) {
                    // Confirm keys save the selection and set pendingMenuState to 7, or to -1 when a
                    // tutorial or day-end flag is consumed.
                    case 1: 
                    case 32: 
                    case 2048: {
                        if (this.mode == 0) {
                            if (FishingScene.tutorialMode) {
                                FishingScene.tutorialMode = false;
                                FishingScene.dayEndPending = true;
                                Fishing.pendingMenuState = -1;
                            } else {
                                Fishing.pendingMenuState = 7;
                            }
                            SkillSet.getInstance().index = this.selected;
                            Fishing.refreshSlotTimers();
                        } else {
                            if (FishingScene.dayEndPending) {
                                FishingScene.dayEndPending = false;
                                FishingScene.pendingBigFish = true;
                                Fishing.pendingMenuState = -1;
                            } else {
                                Fishing.pendingMenuState = 7;
                            }
                            OptionsStore.applyOption(this.selected);
                        }
                        GameDisplay.showScreen("load", "casting");
                        break;
                    }
                    case 8: 
                    case 16: 
                    case 1024: 
                    case 4096: {
                        // Both modes refresh the info box title and body for the new selection.
                        // Only mode 0 has rows to refresh. notifyOwner then reports the changed
                        // box.
                        this.moveSelection(param);
                        if (this.mode == 0) {
                            this.infoBox.titleIndex = SkillSet.getSlotId(this.selected);
                            this.infoBox.wrapText(SkillSet.getLabel(this.selected));
                            this.refreshRows(this.selected);
                        } else {
                            this.infoBox.titleIndex = OptionsStore.optionValues[this.selected];
                            this.infoBox.wrapText(OptionsStore.optionLabel(this.selected));
                        }
                        this.infoBox.notifyOwner();
                        break;
                    }
                }
                break;
            }
            case 4096: {
                this.setMode(((Integer)data).intValue());
                break;
            }
        }
        return true;
    }

    /**
     * loadSlots must run first because it sets selected, which the info box title and text read.
     * In mode 0, init must also run before infoY is computed, because init loads defaultFont.
     */
    private void setMode(int mode) {
        this.mode = mode;
        this.loadSlots();
        if (mode == 0) {
            this.stringIds = this.tackleStringIds;
            this.title = GameDisplay.getString(195);
            this.init();
            // For example, lineHeight 8 gives 49 + 46 = 95, which is just below the five rows
            // drawn from y 50 in steps of 9.
            int infoY = 49 + (this.defaultFont.lineHeight * 5 + 5 + 1);
            this.infoBox = new ChoiceBox(0, infoY, GameDisplay.getWidth() - 10, 37);
            this.infoBox.titleIndex = SkillSet.getSlotId(this.selected);
            this.infoBox.wrapText(SkillSet.getLabel(this.selected));
        } else {
            this.stringIds = this.lureStringIds;
            this.title = GameDisplay.getString(175);
            this.infoBox = new ChoiceBox(0, 59, GameDisplay.getWidth() - 10, 65);
            this.infoBox.titleIndex = OptionsStore.optionValues[this.selected];
            this.infoBox.wrapText(OptionsStore.optionLabel(this.selected));
        }
        this.addWidget(this.infoBox, "infoBox", true);
        this.statusPanel = new HudBar();
        this.statusPanel.setMessage(HudBar.pickMessage(Fishing.locationIndex));
        this.addWidget(this.statusPanel, "status", true);
        // The buffer is the screen height minus 10. The background, panel and dialog are drawn
        // into it only here, not on each paint.
        this.setSize(GameDisplay.getWidth(), GameDisplay.getHeight() - 10);
        this.createBuffer();
        Graphics g = super.buffer.getGraphics();
        g.drawImage(SpotView.createSceneImage(), 0, 0, 20);
        Fishing.drawPanel(g, 49, super.height);
        Fishing.drawDialog(g, this.title, null);
        super.rightLabel = GameDisplay.getString(178);
        super.leftLabel = GameDisplay.getString(208);
    }

    public final void loadSlots() {
        if (this.mode == 0) {
            this.selected = SkillSet.getInstance().index;
            // The number of ids fixes the number of choices: eight in mode 0 and four otherwise.
            // moveSelection and drawSlots wrap on tabIcons.length.
            this.tabIcons = ByteReader.loadImages(new long[]{8229157339384L, 260L, 4784593568025L, 3633542332684L, 5991479378171L, 7069516169486L, 2263447765311L, 1116691497227L}, "res");
        } else {
            this.selected = OptionsStore.selectedOption;
            this.tabIcons = ByteReader.loadImages(new long[]{9294309228768L, 10256381903077L, 11239929413865L, 12240656793874L}, "res");
        }
    }

    /**
     * Params 8 and 1024 step back; 16 and 4096 step forward. The ends wrap, so with four icons,
     * back from 0 gives 3 and forward from 3 gives 0. Other moves go through
     * FishingController.clamp with bounds 0 and length - 1.
     */
    public final void moveSelection(int direction) {
        switch(direction) {
            case 8: 
            case 1024: {
                if (this.selected == 0) {
                    this.selected = this.tabIcons.length - 1;
                    break;
                }
                this.selected = FishingController.clamp(this.selected, -1, 0, this.tabIcons.length - 1);
                break;
            }
            case 16: 
            case 4096: {
                if (this.selected == this.tabIcons.length - 1) {
                    this.selected = 0;
                    break;
                }
                this.selected = FishingController.clamp(this.selected, 1, 0, this.tabIcons.length - 1);
            }
        }
    }

    public final void drawSlots(Graphics g) {
        // The three 32 px slots are 40 apart, spanning 40 + 40 + 32 = 112 px, which is centred.
        // For example, width 240 gives startX 64.
        int startX = this.width - 112 >> 1;
        // Drawing starts one entry before the selection, so the middle slot shows the selected
        // entry and is the focused one. For example, selected 0 with eight icons shows 7, 0, 1.
        int index = this.selected - 1;
        if (index < 0) {
            index = this.tabIcons.length - 1;
        }
        for (int slot = 0; slot < 3; ++slot) {
            boolean focused = index == this.selected;
            // A focused slot gets the full 32×32 frame. An unfocused slot is inset by 2 px at
            // 28×30.
            this.drawSlot(g, startX, 17, focused);
            if (this.tabIcons[index] != null) {
                g.drawImage(this.tabIcons[index], startX + 4, 21, 20);
            }
            index++;
            if (index == this.tabIcons.length) {
                index = 0;
            }
            startX += 40;
        }
    }

    public final void drawSlot(Graphics g, int x, int y, boolean focused) {
        long clipOrigins = Widget.packClip(g);
        if (focused) {
            FishingController.drawFrame(g, x, y, 32, 32, 5, 12, true, 32, 32);
        } else {
            FishingController.drawFrame(g, x + 2, y + 2, 28, 30, 5, 12, false, 32, 32);
        }
        Widget.unpackClip(g, clipOrigins);
    }

    public final void init() {
        // Column 0 gets the fixed label ids 5 to 9. An IOException while loading the images is
        // ignored and leaves them null.
        this.rowStates = new int[5][2];
        this.rowStates[0][0] = 5;
        this.rowStates[1][0] = 6;
        this.rowStates[2][0] = 7;
        this.rowStates[3][0] = 8;
        this.rowStates[4][0] = 9;
        try {
            this.rowBackground = Image.createImage("/pop3.png");
            this.lockIcon = Image.createImage("/pop5.png");
        } catch (IOException e) {}
        this.defaultFont = BitmapFont.load("defaultfont");
        this.blackFont = BitmapFont.load("blackfont");
        int index = SkillSet.getInstance().index;
        this.refreshRows(index);
    }

    public final void refreshRows(int index) {
        SkillSet skills = SkillSet.getInstance();
        int flags = skills.flags[index];
        // Each row picks one of two string ids, depending on what SkillSet.anyBitSet returns for
        // the flag word and that row's bit: 1, 4, 16, 128 and 64 in row order.
        this.rowStates[0][1] = skills.anyBitSet(flags, 1) ? 10 : 11;
        this.rowStates[1][1] = skills.anyBitSet(flags, 4) ? 12 : 13;
        this.rowStates[2][1] = skills.anyBitSet(flags, 16) ? 14 : 15;
        this.rowStates[3][1] = skills.anyBitSet(flags, 128) ? 16 : 17;
        this.rowStates[4][1] = skills.anyBitSet(flags, 64) ? 18 : 19;
    }

    private void drawRows(Graphics g) {
        int y = 50;
        int h = this.defaultFont.lineHeight;
        long clipOrigins = Widget.packClip(g);
        for (int i = 0; i < 5; ++i) {
            int cx = 0;
            // Two columns, each width / 2 - 10 wide: labels on black at the left and values on
            // white at the right. Each row steps down lineHeight + 1.
            int pw = (this.width >> 1) - 10;
            int ph = h;
            g.setColor(0);
            g.fillRect(cx + 10, y, pw, ph);
            // The 10 px left of the black label fill is clipped so that only part of rowBackground
            // shows as its edge. The clip is restored before the value column is drawn.
            g.setClip(cx, y, 10, ph);
            g.drawImage(this.rowBackground, cx, y, 20);
            this.defaultFont.drawString(g, cx + 5 + 10, y, GameDisplay.getString(this.rowStates[i][0]));
            Widget.unpackClip(g, clipOrigins);
            cx += pw + 2;
            g.setColor(0xFFFFFF);
            g.fillRect(cx + 10, y, pw, ph);
            // The 4 px right of the white value fill shows lockIcon anchored at its right edge.
            // For example, width 240 gives pw 110, a fill from 122 to 232 and a clip from 232 to
            // 236.
            g.setClip(cx + pw + 10, y, 4, ph);
            g.drawImage(this.lockIcon, cx + pw + 4 + 10, y, 24);
            this.blackFont.drawString(g, cx + 5 + 10, y, GameDisplay.getString(this.rowStates[i][1]));
            Widget.unpackClip(g, clipOrigins);
            y += h + 1;
        }
    }
}
