/*
 * Runs an information screen with two layouts. Modes 0 to 2 show an uppercased text page in a
 * TextPanel with a segmented scroll bar. Mode 3 shows a two-entry chooser whose box text is built
 * from the chosen location's score-table block. Event 4096 takes the mode from the context and
 * builds the widgets, 4097 fills their texts, and 4103 draws the per-mode overlay after rendering.
 * Scroll counts arrive as events 8224, 8225 and 8226, the same numbers MenuList sends its
 * listener, and each one repaints.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Info screen: text pages (modes 0-2) or a browsable list (mode 3).
public final class InfoScreen extends BaseScreen {
    /**
     * Assigned to stringIds in buildScreen; it contains every string id this class looks up.
     */
    public int[] labelIds = new int[]{161, 162, 49, 164, 165, 166, 278, 279, 208, 46, 216, 70, 179, 180, 125, 136, 84, 85, 181, 68, 182, 183, 184, 275, 219, 220, 208};
    public int mode;                                    // screen variant 0..3; 3 is the browsable list
    /**
     * Indexed by mode in refreshMessage whenever mode is not 3, so mode must be 0, 1 or 2 there;
     * any other value throws ArrayIndexOutOfBoundsException.
     */
    public final int[] modeLabelIds = new int[]{161, 162, 49};            // label per mode for the box
    private int amount;                                  // visible row count (8225)
    private int remaining;                                 // rows outside the viewport (8224)
    private int offset;                                  // first visible row (8226)
    /**
     * Stays 0 in mode 3 because that build path returns before setting it; drawProgress, its only
     * reader, runs only outside mode 3.
     */
    private int segmentCount;                                  // 13 on first build

    public TextPanel textEntry;                              // text layout box (modes 0,1,2)
    public ChoiceBox box;                               // current main widget
    public HudBar statusBar;                          // name:"status" HUD
    public Image moreIcon;                             // more.png arrow bitmap
    public int iconGap;                                      // horizontal padding around the icon
    public int arrowSize;                                 // icon frame height (w/h)
    public int arrowY;                                  // top y

    public String titleText;                               // dialog title in mode 3
    public int selectedIndex;                                      // selected entry, 0..1

    public final boolean handleEvent(int eventType, int key, Object context) {
        switch (eventType) {
            case 1024:  // timer tick
                // The status bar scrolls only in mode 3, and only on ticks where
                // Fishing.advanceTimer returns true for the elapsed time.
                long elapsed = Fishing.elapsedMillis();
                if (Fishing.advanceTimer(elapsed) && mode == 3) {
                    statusBar.advanceScroll();
                }
                return true;
            case 2048:  // keydown
                System.out.println("box h = " + box.height + " boxY = " + box.posY);
                // mode==3 only: keys 1024/8 previous, 4096/16 next
                if (mode == 3) {
                    // Steps go to FishingController.clamp with bounds 0 and 1, matching the two
                    // entries; applySelection reruns on each press even when the index does not
                    // move.
                    if (key == 1024 || key == 8) {
                        selectedIndex = FishingController.clamp(selectedIndex, -1, 0, 1);
                        applySelection();
                    }
                    if (key == 4096 || key == 16) {
                        selectedIndex = FishingController.clamp(selectedIndex, 1, 0, 1);
                        applySelection();
                    }
                }
                return true;
            case 2050:
                GameDisplay.goBack();
                return true;
            case 4096: // build the screen
                // mode = context != null ? (int)context : 0, then build panel
                mode = 0;
                if (context != null) {
                    // A null context keeps mode 0; a context that is not an Integer throws
                    // ClassCastException here.
                    mode = (Integer) context;
                }
                buildScreen();
                return true;
            case 4097: // refresh texts
                refreshMessage();
                return true;
            case 4098: // reset frame timing
                Fishing.lastFrameTime = System.currentTimeMillis();
                Fishing.tickAccumulator = 0L;
                return true;
            case 4100: // release widgets
                GameDisplay.removeScreen(super.name);
                textEntry = null;
                box = null;
                statusBar = null;
                moreIcon = null;
                return true;
            case 4103: // post render
                if (mode == 3) {
                    paintBox((Graphics) context);                // title + arrows
                } else {
                    drawProgress((Graphics) context);                       // segmented scroll bar
                }
                return true;
            case 8224:  // store rows outside the viewport + refresh
                // These three events carry their value in the key argument; the fields feed
                // drawProgress on the following repaint.
                remaining = key;
                repaint();
                return true;
            case 8225:  // store visible row count + refresh
                amount = key;
                repaint();
                return true;
            case 8226:  // store first visible row + refresh
                offset = key;
                repaint();
                return true;
        }
        return false;
    }

    // mode 3 post render: dialog title plus arrows where stepping is possible
    public final void paintBox(Graphics g) {
        Fishing.drawDialog(g, titleText, null);
        int cx = width >> 1;
        long savedClip = Widget.packClip(g);
        // The back arrow sits left of centre by one icon width plus iconGap, and its clip shows
        // the icon's first square frame. For example, an 8-pixel icon on a 176-pixel-wide screen
        // gives 88 - (8 + 35) = 45.
        if (selectedIndex > 0) {                                 // can step backward
            int rx = cx - (arrowSize + iconGap);
            g.setClip(rx, arrowY, arrowSize, arrowSize);
            g.drawImage(moreIcon, rx, arrowY, 20);
        }
        if (selectedIndex < 1) {                                 // can step forward
            int rx = box.posX + box.width - arrowSize - 4;
            g.setClip(rx, arrowY, arrowSize, arrowSize);
            // Drawing the image one frame left of the clip exposes only columns arrowSize to
            // 2*arrowSize - 1, the second square frame; anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawImage(moreIcon, rx - arrowSize, arrowY, 20);
        }
        Widget.unpackClip(g, savedClip);
    }

    public final void buildScreen() {
        stringIds = labelIds;
        setSize(GameDisplay.getWidth(), GameDisplay.getHeight() - 10);
        createBuffer();
        Fishing.drawPanel(buffer.getGraphics(), width, height);
        // mode 3 has a different layout — separate code path
        if (mode == 3) {
            titleText = GameDisplay.getString(46);
            selectedIndex = 0;
            box = new ChoiceBox(0, 18, GameDisplay.getWidth() - 5, 118);
            addWidget(box, "toho_box", true);
            statusBar = new HudBar();
            addWidget(statusBar, "status", true);
            try {
                moreIcon = Image.createImage("/more.png");
            } catch (Exception e) {
            }
            iconGap = 35;
            // getHeight() * 4 / 2 is twice the icon height, so the arrows sit two icon heights
            // above the bottom of the box; arrowSize is also used as the clip width, giving square
            // frames.
            arrowY = box.posY + box.height - moreIcon.getHeight() * 4 / 2;
            arrowSize = moreIcon.getHeight();
            return;
        }
        box = new ChoiceBox(0, 2, 120, 124);
        addWidget(box, "box", true);
        // HUD + text box
        statusBar = new HudBar();
        addWidget(statusBar, "status", true);
        textEntry = new TextPanel("defaultfont", 0, 0);
        textEntry.setPosition(21, 27);
        textEntry.setSize(96, 100);
        textEntry.bindTarget(name);
        addWidget(textEntry, "textbox", true);
        segmentCount = 13;
        setWidgets(new Widget[]{box, textEntry});
    }


    // fill texts for the current mode
    private void refreshMessage() {
        if (mode != 3) {
            box.titleIndex = modeLabelIds[mode];
            statusBar.setMessage(" ");
        }
        if (mode == 0) {
            String tmp = GameDisplay.getString(164);
            textEntry.setText(tmp.toUpperCase());
        } else if (mode == 1) {
            String tmp = GameDisplay.getString(165);
            // Mode 1 stacks three blocks separated by blank lines: string 165, then string 278
            // with GameDisplay.appVersion, then string 279.
            tmp = tmp + "\n\n";
            tmp = tmp + GameDisplay.getString(278) + " " + GameDisplay.appVersion;
            tmp = tmp + "\n\n";
            tmp = tmp + GameDisplay.getString(279);
            textEntry.setText(tmp.toUpperCase());
        } else if (mode == 2) {
            String tmp = GameDisplay.getString(166);
            textEntry.setText(tmp.toUpperCase());
        } else if (mode == 3) {
            statusBar.setMessage(GameDisplay.getString(216));
            applySelection();
        }
        leftLabel = GameDisplay.getString(208);
    }


    // applySelection: selectedIndex → titleIndex + description (mode == 3)
    public final void applySelection() {
        // selectedIndex doubles as the location index, picking both the entry in Fishing.locations
        // and, through describeItem, the five-value block in Fishing.bestScores.
        box.titleIndex = Fishing.locations[selectedIndex].labelId;
        box.wrapText(describeItem(selectedIndex));
        box.notifyOwner();
        repaint();
    }

    // assemble detail text from the five score-table values of an entry
    public static final String describeItem(int locationIndex) {
        StringBuffer sb = new StringBuffer();
        // The location owns five consecutive bestScores entries. The section under string 70 shows
        // entry 2 as an ordinal, then entries 1 and 0; the section under string 68 shows entries 4
        // and 3.
        int loc = locationIndex * 5;
        sb.append(' ');
        sb.append(' ');
        sb.append(GameDisplay.getString(70));
        sb.append('\n');
        sb.append("        ");
        sb.append(GameDisplay.getString(179));
        sb.append(' ');
        sb.append(formatOrdinal(Fishing.bestScores[loc + 2]));

        sb.append('\n');
        sb.append("        ");
        sb.append(GameDisplay.getString(136));
        int rawMinutes = Fishing.bestScores[loc + 1];
        // Each packed value splits into value >> 4, printed before string 84, and its low four
        // bits (0 to 15), printed before string 85; for example 83 gives 5 and 3.
        int minute = rawMinutes & 0xF;
        int hour = rawMinutes >> 4;
        sb.append('\n');
        sb.append("             ");
        sb.append(hour);
        sb.append(' ');
        sb.append(GameDisplay.getString(84));
        sb.append(' ');
        sb.append(minute);
        sb.append(' ');
        sb.append(GameDisplay.getString(85));

        sb.append('\n');
        sb.append("        ");
        sb.append(GameDisplay.getString(181));
        rawMinutes = Fishing.bestScores[loc + 0];
        minute = rawMinutes & 0xF;
        hour = rawMinutes >> 4;
        sb.append('\n');
        sb.append("             ");
        sb.append(hour);
        sb.append(' ');
        sb.append(GameDisplay.getString(84));
        sb.append(' ');
        sb.append(minute);
        sb.append(' ');
        sb.append(GameDisplay.getString(85));
        sb.append('\n');

        loc = locationIndex * 5;
        sb.append(' ');
        sb.append(' ');
        sb.append(GameDisplay.getString(68));
        sb.append('\n');
        sb.append("        ");
        sb.append(GameDisplay.getString(136));
        rawMinutes = Fishing.bestScores[loc + 4];
        minute = rawMinutes & 0xF;
        hour = rawMinutes >> 4;
        sb.append('\n');
        sb.append("             ");
        sb.append(hour);
        sb.append(' ');
        sb.append(GameDisplay.getString(84));
        sb.append(' ');
        sb.append(minute);
        sb.append(' ');
        sb.append(GameDisplay.getString(85));

        sb.append('\n');
        sb.append("        ");
        sb.append(GameDisplay.getString(181));
        rawMinutes = Fishing.bestScores[loc + 3];
        minute = rawMinutes & 0xF;
        hour = rawMinutes >> 4;
        sb.append('\n');
        sb.append("             ");
        sb.append(hour);
        sb.append(' ');
        sb.append(GameDisplay.getString(84));
        sb.append(' ');
        sb.append(minute);
        sb.append(' ');
        sb.append(GameDisplay.getString(85));
        return sb.toString();
    }

    // number with ordinal suffix (99 = "-  -")
    public static final String formatOrdinal(int n) {
        // 99 means no entry and gets a fixed placeholder instead of a number with a suffix.
        if (n == 99) {
            return "-  -";
        }
        int r = n % 10;
        String suffix = GameDisplay.getString(182);
        // Teens keep the default suffix 182. For example, 21 ends in 1 and 21 % 100 is 21, so it
        // takes string 183. But 111 % 100 is 11, so 111 stays on string 182.
        if (r == 1 && n % 100 != 11) {
            suffix = GameDisplay.getString(183);
        }
        if (r == 2 && n % 100 != 12) {
            suffix = GameDisplay.getString(184);
        }
        if (r == 3 && n % 100 != 13) {
            suffix = GameDisplay.getString(275);
        }
        return n + suffix;
    }

    // scroll bar: highlights the segments covering the visible rows
    public final void drawProgress(Graphics g) {
        // Nothing is drawn when no rows lie outside the viewport, since then the whole list fits.
        if (remaining > 0) {
            int stepsFullyVisible = remaining + amount;
            // The highlighted run starts at floor(offset * segmentCount / total rows) and its
            // length rounds up. With 5 of 20 rows visible at offset 4, start is 52 / 20 = 2. Then
            // 65 / 20 is 3 with a remainder, so end is 6 and segments 2 to 5 light up.
            int start = offset * segmentCount / stepsFullyVisible;
            int end = start + amount * segmentCount / stepsFullyVisible;
            if (amount * segmentCount % stepsFullyVisible != 0) {
                end++;
            }
            for (int i = 0; i < segmentCount; i++) {
                // Each segment is a 1-pixel top line and a 5-pixel body at a 7-pixel pitch,
                // leaving a 1-pixel gap. Thirteen segments span y 26 to 116, and highlighted
                // segments use a different color pair from the rest.
                int by = 26 + 7 * i;
                if (i < start || i >= end) {
                    g.setColor(10813445);
                    g.fillRect(3, by, 10, 1);
                    g.setColor(6684680);
                    g.fillRect(3, by + 1, 10, 5);
                } else {
                    g.setColor(15657247);
                    g.fillRect(3, by, 10, 1);
                    g.setColor(12956213);
                    g.fillRect(3, by + 1, 10, 5);
                }
            }
        }
    }
}
