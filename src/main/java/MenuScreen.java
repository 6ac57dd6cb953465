/*
 * Shows a list of maps with a description box for the highlighted entry, and starts fishing on the
 * chosen map. Event 0x1000 builds the header, status bar, list and info box over a freshly drawn
 * buffer, and 0x1001 fills in the title and the first description. Movement keys step or navigate
 * the list and update the icon and text read from MapData at the selected index. Confirm keys
 * select the map and go through the loading screen to casting. Event 0x1004 drops the widgets and
 * releases resources, so it must come last.
 */
import javax.microedition.lcdui.Graphics;

/** Menu screen with a selectable list and an info box for the selected entry. */
public final class MenuScreen extends Screen
{
    /** Resource IDs used by this screen. */
    public int[] menuIds = new int[]
        {175, 172, 173, 174, 120, 121, 122, 123, 126, 127, 128, 129, 132, 133, 134, 135, 178, 208};
    public HeaderBar header;
    public InfoBox infoBox;
    public ListBox list;
    public StatusBar statusBar;

    public final boolean handleEvent(int event, int arg, Object data)
    {
        switch (event)
        {
            // Any data is discarded, so buildLayout always receives null.
            case 0x1000:
                if (data != null)
                {
                    data = null;
                }

                this.buildLayout((Event)data);
                return true;

            case 0x800:
                switch (arg)
                {
                    // On confirm keys, a pending resume becomes a resumed state with pendingMode
                    // −1, and otherwise pendingMode is 7. In both cases the selected index goes to
                    // MapData.select before the screen switch.
                    case 0x1:
                    case 0x20:
                    case 0x800:
                        if (CastingScreen.resumePending)
                        {
                            CastingScreen.resumePending = false;
                            CastingScreen.resumed = true;
                            Fishing.pendingMode = -1;
                        }
                        else
                        {
                            Fishing.pendingMode = 7;
                        }

                        MapData.select(this.list.getSelected());

                        if (Fishing.gameType == 2)
                        {
                            // In ranked play the session is reset before loading, with flags
                            // false, false and true.
                            Fishing.resetSession(false, false, true);
                        }

                        ScreenManager.register("load", new LoadingScreen());
                        ScreenManager.register("casting", new CastingScreen());
                        ScreenManager.transition("load", "casting");
                        return true;

                    // These keys step the list, passing true for 0x10 and 0x1000 and false for 0x8
                    // and 0x400, then show the new selection's icon and description.
                    case 0x8:
                    case 0x10:
                    case 0x400:
                    case 0x1000:
                    {
                        this.list.step(arg == 0x10 || arg == 0x1000);
                        this.list.repaint();
                        int index = this.list.getSelected();
                        this.infoBox.iconId = MapData.iconIds[index];
                        this.infoBox.setText(MapData.getDescription(index));
                        this.infoBox.repaint();
                        return true;
                    }

                    case 0x2:
                    case 0x4:
                    case 0x100:
                    case 0x4000:
                        // These keys move the list only when its multiRow flag is set; otherwise
                        // they are consumed with no change.
                        if (this.list.multiRow)
                        {
                            this.list.navigate(arg);
                            this.list.repaint();
                            int index = this.list.getSelected();
                            this.infoBox.iconId = MapData.iconIds[index];
                            this.infoBox.setText(MapData.getDescription(index));
                            this.infoBox.repaint();
                        }
                        return true;

                    default:
                        return true;
                }

            case 0x802:
                // Leaves for casting with pendingMode 7 without calling MapData.select.
                Fishing.pendingMode = 7;
                ScreenManager.register("load", new LoadingScreen());
                ScreenManager.register("casting", new CastingScreen());
                ScreenManager.transition("load", "casting");
                return true;

            case 0x803:
                // Handled the same way as confirm key 0x20.
                this.handleEvent(0x800, 0x20, null);
                return true;

            case 0x1004:
                this.header = null;
                this.infoBox = null;
                this.list = null;
                this.statusBar = null;
                // Releases the resources after the widget references are dropped.
                ScreenManager.release(this.resources);
                return true;

            case 0x1001:
                this.refreshInfo();
                return true;

            case 0x1002:
                // Resets the tick timing to now, so the next tick check starts from zero elapsed
                // time.
                Fishing.lastTickTime = System.currentTimeMillis();
                Fishing.elapsedTime = 0L;
                return true;

            case 0x400:
                // The status bar and list advance only when shouldTick accepts the current time.
                if (Fishing.shouldTick(Fishing.currentTime()))
                {
                    this.statusBar.tick();
                    this.list.tick();
                }

                return true;
        }

        return true;
    }

    /** Build the menu layout with header, list, info box, and status bar. */
    private void buildLayout(Event event)
    {
        this.resourceIds = this.menuIds;
        this.setSize(ScreenManager.getWidth(), ScreenManager.getViewHeight() - 11);
        this.createBuffer();
        Graphics graphics = this.buffer.getGraphics();
        // The backdrop fills the buffer first, and the background is then drawn from y 62 down.
        graphics.drawImage(Fishing.getBackdrop(), 0, 0, 20);
        Fishing.drawBackground(graphics, 62, this.contentHeight);
        this.header = new HeaderBar();
        this.addWidget(this.header, "espn", true);
        this.statusBar = new StatusBar();
        // The status bar shows the lake at Fishing.lakeIndex.
        this.statusBar.setContent(StatusBar.lakeStatus(Fishing.lakeIndex));
        this.addWidget(this.statusBar, "status", true);
        this.list = new ListBox(28, 0);
        this.addWidget(this.list, "list", true);
        this.infoBox = new InfoBox(0, 130, ScreenManager.getWidth() - 4, 48);
        this.addWidget(this.infoBox, "infoBox", true);
        // The command labels use strings 178 and 208.
        this.leftLabel = ScreenManager.getString(178);
        this.rightLabel = ScreenManager.getString(208);
    }

    /** Update title and info of the selected entry. */
    private void refreshInfo()
    {
        // The title is string 175 with no subtitle, so setLabels gives the header its shorter
        // height.
        this.header.setLabels(ScreenManager.getString(175), null);
        int selected = this.list.getSelected();
        this.infoBox.iconId = MapData.iconIds[selected];
        this.infoBox.setText(MapData.getDescription(selected));
    }
}
