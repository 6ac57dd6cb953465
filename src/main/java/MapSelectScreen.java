/** Map selection screen listing the maps of one lake. */
public final class MapSelectScreen extends Screen
{
    /** Resource IDs used by this screen. */
    public int[] itemIds = new int[]
        {176, 209, 36, 215, 201, 177, 21, 22, 23, 24, 26, 27, 272, 25, 274, 200, 222, 223, 224, 225, 226, 227, 228, 229, 230, 231, 232, 233, 234, 235, 236, 237, 238, 239, 240, 241, 242, 243, 244, 245, 246, 247, 248, 249, 250, 251, 252, 253, 254, 255, 256, 257, 178, 208};

    /**
     * These four widgets are created in buildLayout and cleared on 0x1004. The selection, refresh
     * and tick events use them, so event 0x1000 must run before those events.
     */
    public HeaderBar header;
    public StatusBar status;
    public MapList maps;
    public InfoBox description;
    /** Lake shown on this screen. */
    public static LakeInfo currentLake;
    /** Index of the active lake. */
    public static int mapIndex;
    /** String indices for each lake's maps (indexed by [lake][map]). */
    public static final int[][] mapItemIds =
    {
        {240, 241, 242, 243, 244, 245}, {246, 247, 248, 249, 250, 251}, {252, 253, 254, 255, 256, 257}
    };
    /** Index passed from the caller. */
    public int selectedIndex;
    /** When true, the back command returns straight to fishing. */
    public static boolean licensed = false;
    /** Cleared when returning straight to fishing. */
    public static boolean transitioning = false;

    public final boolean handleEvent(int event, int arg, Object data)
    {
        switch (event)
        {
            // When data is given it is an Integer lake index; without it, lake 0 is used.
            case 0x1000:
                this.selectedIndex = 0;
                
                if (data != null)
                {
                    this.selectedIndex = ((Integer)data).intValue();
                }

                this.buildLayout();
                return true;

            // mapItemIds holds three lakes of six maps, so mapIndex must be 0 to 2 and the
            // selected map 0 to 5. The icon comes from the lake's spot at the same index.
            case 0x800:
                this.description.iconId = currentLake.spots[this.maps.selected].iconId;
                this.description.setText(ScreenManager.getString(mapItemIds[mapIndex][this.maps.selected]));
                this.description.repaint();
                return true;

            // With licensed set, the screen goes through the loading screen to casting with
            // pendingMode 3 and clears transitioning. Otherwise it returns to lake selection
            // opened at index 0.
            case 0x802:
                if (licensed)
                {
                    Fishing.pendingMode = 3;
                    ScreenManager.register("load", new LoadingScreen());
                    ScreenManager.register("casting", new CastingScreen());
                    ScreenManager.transition("load", "casting");
                    transitioning = false;
                }
                else
                {
                    ScreenManager.register("lakeSelection", new LakeSelectScreen());
                    ScreenManager.activate("lakeSelection", new Integer(0));
                }

                return true;

            case 0x803:
                // Forwarded to the map list as event 0x800 (2048) with argument 0x20.
                this.maps.handleEvent(2048, 32, null);
                return true;

            case 0x1004:
                this.rightLabel = null;
                this.header = null;
                this.status = null;
                this.maps = null;
                this.description = null;
                // Releases the resources loaded for resourceIds after the widget references are
                // dropped.
                ScreenManager.release(this.resources);
                return true;

            case 0x1001:
                this.refreshDetails();
                return true;

            case 0x1002:
                // Resets the tick timing to now, so the next tick check starts from zero elapsed
                // time.
                Fishing.lastTickTime = System.currentTimeMillis();
                Fishing.elapsedTime = 0L;
                return true;

            case 0x400:
                // The map list and status bar advance only when shouldTick accepts the current
                // time.
                if (Fishing.shouldTick(Fishing.currentTime()))
                {
                    this.maps.tick();
                    this.status.tick();
                }

                return true;
        }

        // Unhandled events still return true.
        return true;
    }

    /** Update header, status, and description with the selected lake data. */
    private void refreshDetails()
    {
        this.header.setLabels(ScreenManager.getString(200), null);
        
        if (Fishing.gameType == 2)
        {
            // Ranked play (gameType 2) shows the ranked status for the chosen lake.
            this.status.setContent(StatusBar.rankedLakeStatus(this.selectedIndex));
        }
        else
        {
            this.status.setContent(StatusBar.lakeStatus(this.selectedIndex));
        }

        this.description.iconId = currentLake.spots[this.maps.selected].iconId;
        this.description.setText(ScreenManager.getString(mapItemIds[mapIndex][this.maps.selected]));
        this.leftLabel = ScreenManager.getString(178);
        
        // With LakeSelectScreen.noReturn set, the right command label is removed.
        if (LakeSelectScreen.noReturn)
        {
            this.rightLabel = null;
        }
        else
        {
            this.rightLabel = ScreenManager.getString(208);
        }

    }

    /** Build the lake selection layout with MapList, StatusBar, and InfoBox. */
    private void buildLayout()
    {
        this.resourceIds = this.itemIds;
        this.setSize(ScreenManager.getWidth(), ScreenManager.getViewHeight() - 11);
        this.createBuffer();
        Fishing.drawBackground(this.buffer.getGraphics(), this.contentTop, this.contentHeight);
        // Sets the static lake and index before MapList and later refreshes read them.
        currentLake = Fishing.lakes[this.selectedIndex];
        mapIndex = this.selectedIndex;
        this.maps = new MapList(this.selectedIndex, 9, 26);
        this.addWidget(this.maps, "maps", true);
        this.header = new HeaderBar();
        this.addWidget(this.header, "espn", true);
        this.status = new StatusBar();
        this.addWidget(this.status, "status", true);
        // The description box sits at y 129 and measures 172 by 51 pixels.
        this.description = new InfoBox(0, 129, 172, 51);
        this.addWidget(this.description, "description", true);
    }
}
