/*
 * Runs a two-level selection screen: lake view, viewMode 0, lists locations, and fish view,
 * viewMode 1, lists the spots of the lake chosen there, with an info panel showing the selected
 * item's title and wrapped description. Events drive it: 4096 builds the widgets, 4097 and the two
 * mode events reset labels and text through refreshView, 2048 updates the info panel, 2050 steps
 * back, and 4100 releases everything. viewMode, selectedLake and the cast flags are static, so
 * they outlive this instance and are shared with any code that reads them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FishingMapScreen extends BaseScreen {
   public AimScreen mapList;
   public HudBar statusPanel;
   public ChoiceBox lakeInfoPanel;
   public int[] mapStringIds = new int[]{197, 219, 220, 158, 159, 178, 208, 200, 222, 223, 224, 225, 226, 227, 228, 229, 230, 231, 232, 233, 240, 241, 242, 243, 244, 245, 246, 247, 248, 249, 250, 251, 176, 209, 36, 215, 201, 177, 21, 22, 23, 24, 26, 27, 272, 25};
   public int iconOffset;
   public int iconY;
   public Image moreIcon;
   public int iconHeight;
   public String hint;
   public static int viewMode;
   public boolean hasData;
   public static boolean keepOpen;
   public static LakeType selectedLake;
   public static boolean castingActive = false;
   public static boolean loadPending = false;

   public final boolean handleEvent(int eventType, int keyCode, Object param) {
      switch(eventType) {
      case 1024:
         // Ticks animate the list and the status text only when Fishing.advanceTimer accepts the
         // elapsed time.
         long elapsed = Fishing.elapsedMillis();
         if(Fishing.advanceTimer(elapsed)) {
            this.mapList.animate();
            this.statusPanel.advanceScroll();
         }
         break;
      case 2048:
         if(viewMode == 0) {
            this.lakeInfoPanel.titleIndex = Fishing.locations[AimScreen.selectedIndex].labelId;
            this.lakeInfoPanel.wrapText(GameDisplay.getString(LakeType.descriptionIds[AimScreen.selectedIndex]));
            this.lakeInfoPanel.notifyOwner();
            this.repaint();
         } else {
            // Fish view reads selectedLake, which only refreshView assigns, so refreshView must
            // run in fish view before this event arrives.
            this.lakeInfoPanel.titleIndex = selectedLake.spots[this.mapList.selected].nameId;
            this.lakeInfoPanel.wrapText(GameDisplay.getString(FishTable.descriptionIds[AimScreen.selectedIndex][this.mapList.selected]));
            this.lakeInfoPanel.notifyOwner();
            this.repaint();
         }
         break;
      case 2050:
         // Back steps: lake view goes to the main menu, fish view starts the cast load if
         // castingActive is set, and otherwise it returns to lake view.
         if(viewMode == 0) {
            Fishing.pendingMenuState = 4;
            GameDisplay.showScreen("mainMenu", null);
         } else if(castingActive) {
            Fishing.pendingMenuState = 3;
            GameDisplay.showScreen("load", "casting");
            loadPending = false;
         } else {
            viewMode = 0;
            this.refreshView();
         }

         return true;
      case 2051:
      case 8215:
         // These events reach the list as a 2048 with argument 1.
         this.mapList.handleEvent(2048, 1, null);
         return true;
      case 4096:
         // A non-null argument is what enables the left soft key in map view.
         this.hasData = param != null;
         this.initWidgets();
         return true;
      case 4097:
         this.refreshView();
         return true;
      case 4098:
         // Resetting the frame clock keeps time spent away from this screen out of the next
         // elapsed value.
         Fishing.lastFrameTime = System.currentTimeMillis();
         Fishing.tickAccumulator = 0L;
         return true;
      case 4100:
         this.hint = null;
         this.mapList = null;
         this.statusPanel = null;
         this.lakeInfoPanel = null;
         this.moreIcon = null;
         // After this the widget fields are null, so the screen is removed and has to be rebuilt
         // through 4096 before use.
         GameDisplay.removeScreen(super.name);
         return true;
      case 4103:
         this.paintMap((Graphics)param);
         break;
      case 1073741831:
         viewMode = 0;
         this.refreshView();
         return true;
      case 1073741832:
         viewMode = 1;
         this.refreshView();
         return true;
      }

      return true;
   }

   public final void paintMap(Graphics g) {
      Fishing.drawDialog(g, this.hint, null);
      // Arrows appear only in lake view and not at difficulty 2.
      if(viewMode == 0 && Fishing.difficulty != 2) {
         int center = this.width >> 1;
         long savedClip = Widget.packClip(g);
         // The clip shows one iconHeight-wide square of moreIcon: the left arrow uses its first
         // square and the right arrow draws the image iconHeight px further left so the next
         // square shows. With selectedIndex 0 only the right arrow is drawn, with 1 or more only
         // the left.
         if(AimScreen.selectedIndex > 0) {
            int x = center - (this.iconHeight + this.iconOffset);
            g.setClip(x, this.iconY, this.iconHeight, this.iconHeight);
            g.drawImage(this.moreIcon, x, this.iconY, 20);
         }

         if(AimScreen.selectedIndex < 1) {
            int x = center + this.iconOffset;
            g.setClip(x, this.iconY, this.iconHeight, this.iconHeight);
            g.drawImage(this.moreIcon, x - this.iconHeight, this.iconY, 20);
         }

         Widget.unpackClip(g, savedClip);
      }
   }

   private void refreshView() {
      if(viewMode == 0) {
         this.statusPanel.setMessage(HudBar.pickMessage(-1));
         this.hint = GameDisplay.getString(197);
         this.lakeInfoPanel.titleIndex = Fishing.locations[AimScreen.selectedIndex].labelId;
         this.lakeInfoPanel.wrapText(GameDisplay.getString(LakeType.descriptionIds[AimScreen.selectedIndex]));
         this.rightLabel = GameDisplay.getString(178);
         // Without data there is no left soft key, and the cast flags are left unchanged.
         if(this.hasData) {
            this.leftLabel = GameDisplay.getString(208);
            castingActive = false;
            keepOpen = false;
         } else {
            this.leftLabel = null;
         }
      } else {
         // Entering fish view fixes selectedLake to the location highlighted in lake view.
         selectedLake = Fishing.locations[AimScreen.selectedIndex];
         this.hint = GameDisplay.getString(200);
         // Difficulty 2 takes the status message from a different HudBar lookup.
         if(Fishing.difficulty == 2) {
            this.statusPanel.setMessage(HudBar.messageForIndex(AimScreen.selectedIndex));
         } else {
            this.statusPanel.setMessage(HudBar.pickMessage(AimScreen.selectedIndex));
         }

         this.lakeInfoPanel.titleIndex = selectedLake.spots[this.mapList.selected].nameId;
         this.lakeInfoPanel.wrapText(GameDisplay.getString(FishTable.descriptionIds[AimScreen.selectedIndex][this.mapList.selected]));
         this.rightLabel = GameDisplay.getString(178);
         // keepOpen hides the left soft key in fish view.
         if(keepOpen) {
            this.leftLabel = null;
         } else {
            this.leftLabel = GameDisplay.getString(208);
         }
      }

   }

   private void initWidgets() {
      this.stringIds = this.mapStringIds;
      // The size matches CastingWidget: display width by display height less 10.
      this.setSize(GameDisplay.getWidth(), GameDisplay.getHeight() - 10);
      this.createBuffer();
      // The panel background is drawn once into the buffer here, not on each paint.
      Fishing.drawPanel(this.buffer.getGraphics(), this.width, super.height);
      this.mapList = new AimScreen();
      this.addWidget(this.mapList, "maps", true);
      this.setWidgets(new Widget[] {this.mapList});
      this.statusPanel = new HudBar();
      this.addWidget(this.statusPanel, "status", true);
      this.lakeInfoPanel = new ChoiceBox(0, 75, GameDisplay.getWidth() - 5, 51);
      this.addWidget(this.lakeInfoPanel, "lakeInfo", true);

      try {
         this.moreIcon = Image.createImage("/more.png");
      } catch (Exception ignored) {
         ;
      }

      // Arrows sit 10 px beyond either edge of the list. With the list's width of 78, iconOffset is
      // 49.
      this.iconOffset = (this.mapList.width >> 1) + 10;
      // iconY centres the icon vertically on the list, and iconHeight also serves as the width of
      // each arrow's clip.
      this.iconY = this.mapList.posY + (this.mapList.height - this.moreIcon.getHeight() >> 1);
      this.iconHeight = this.moreIcon.getHeight();
   }
}
