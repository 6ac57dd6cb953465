/*
 * Draws a fishing-spot scene and keeps its cast, selection and scroll state. The constructor
 * builds sky and shore strips, loads scenery sprites for Fishing.locationIndex, reads the map that
 * gives fish-slot positions and sprite placements, then shuffles slot indices into the shared
 * Fishing.slotValues. paintScene, reached through handleEvent, paints in layers: sky, shore, back
 * scenery, one fish shadow, tiled water, front scenery, and then either the cast animation or the
 * target ring. The stepping methods (scrollWater, pickSlot, advanceCast, animateScroll) change
 * state and call notifyOwner. startCast must run before advanceCast or any paint with hooked set,
 * because it fills frameSeq, castX and castY.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpotView extends Widget {
    /**
     * paintScene and the scroll methods read these widths and draw these images, so they can only
     * run before event 0x02001 clears them.
     */
    private Image skyline, shore, waterTexture;
    /**
     * boatImages gets res3 entries 0-5 and handImages entries 6-21. shadowImages holds two
     * shadows, picked by how deep the slot lies.
     */
    private Image[] boatImages, handImages, shadowImages;

    public int frame;                   // index into boatImages
    public boolean hooked;              // cast animation running
    public boolean onRight;             // true when the selected slot is on the right half of the screen
    public boolean nearCentre;            // true when the selected slot lies near the screen centre
    public int[] frameSeq = new int[4]; // animation frame sequence
    public int frameIndex;              // current step in frameSeq (0-3)
    /**
     * The left-side hand uses handImages[stageOffset] and the right side uses handImages[8 +
     * stageOffset], so each side has its own eight frames.
     */
    public int stageOffset;             // hand animation frame (0-7)

    public int waterScroll = 0;         // x scroll offset for water texture tiling
    public int skyScroll = 0;           // x scroll offset for skyline tiling
    public int hookRadius = 2;          // radius of the target ring

    /**
     * Set in startCast and used in paintScene as the anchor point for the boat frame. They are
     * static, so every instance shares them.
     */
    public static int castX;          // draw position of the cast animation frame
    public static int castY;

    /**
     * Static and shared, and the constructor resets it to 0. It indexes slotX and slotY, and
     * moveSelection keeps it within 0 and slotX.length - 1.
     */
    public static int selected  = 0; /* currently selected slot index */

    public int scrollTarget= 0;   // target scroll position
    public boolean scrollLeft = true;          // scroll direction flag
    public boolean scrolling;           // scroll in progress
    public int scrollX; /* horizontal scroll offset of the scene */
    /**
     * pickSlot sets exactly one bit. paintScene draws a shadow for slot m only when (lineMask &
     * 0xFF) >> m equals 1. For slot 7 the byte is -128, the mask gives 128, and 128 >> 7 gives 1.
     */
    public byte lineMask;          // bitmask of slots showing a fish shadow

    /**
     * Eight entries. pickSlot steps each one by -12, keeps it within 0..100, and sets the chosen
     * slot to 50.
     */
    public int[] slotTimers;  // timer per fish slot
    /**
     * Image codes for res2. loadSprites uses this table for every location except 1. paintScene
     * reads images in pairs: index 2k for the front pass and 2k+1 for the back pass.
     */
    public final long[] spriteTableA = {0L, 0L, 17059610100085L, 18661632901320L, 19520626361771L, 25752623907316L, 0L, 0L, 0L,
            0L, 0L, 0L, 9350143803815L, 0L, 11166914969789L, 13649406066865L, 11978663788745L, 12841952215228L, 0L, 0L,
            0L, 0L, 14409615278252L, 15148349653155L, 15848429322388L, 16484084482182L, 27900107555035L,
            28840705392833L, 0L, 0L, 0L, 0L};
    public final long[] spriteTableB = {199L, 854698492021L, 1357209666529L, 5622112190816L, 27900107555035L, 28840705392833L,
            0L, 0L, 0L, 0L, 11166914969789L, 13649406066865L, 11978663788745L, 12841952215228L, 0L, 0L, 0L, 0L,
            7133940678933L, 8323646619887L};
    public Image[] sprites; /* sprite images loaded for this location */
    public int[] spriteX; /* X position per sprite slot */
    public int[] spriteY; /* Y position per sprite slot */
    public int[] spriteOffX; /* secondary offset per sprite slot */
    public int[] spriteOffY; /* clip height per sprite slot */
    public int[] spriteFlags; /* flags per sprite slot (low byte = image index, bit 0x10000 = skip in second pass, bit 0x1000000 = mirrored) */
    /**
     * setSpriteData adds one for each triple whose flag word has bit 0x100 set, because that
     * masked value is 256, which is greater than 1.
     */
    public int flaggedCount; /* number of sprites with bit 0x100 set in their flags */
    public int[] slotX; /* X position per fish slot */
    public int[] slotY; /* Y position per fish slot */

    /**
     * Steps run in order inside one try block. An IOException ends the block silently, leaving
     * later fields such as the image arrays and slotTimers null.
     */
    public SpotView() {
        this.scrollX = 0;
        this.setPosition(0, 0);
        this.setSize(GameDisplay.getWidth(), GameDisplay.getViewHeight() - 10);
        this.hooked = false;
        this.lineMask = 0;
        try {
            this.skyline    = createSkyImage();
            this.shore      = createShoreImage();
            this.waterTexture = Image.createImage("/watertexture.png");
            this.loadSprites(Fishing.locationIndex);
            this.loadMap();
            this.shuffleSlots();
            this.selected = 0;
            final long[] imageCodes = {131L, 562640715902L, 1103806595204L, 1670742278280L, 2254857830531L, 2817498546309L,
                    3388729196673L, 3942779977885L, 4617089843378L, 5381594022082L, 6214817677513L, 7078106103978L,
                    7808250544293L, 8516920148132L, 9221294784644L, 9788230467748L, 10492605104309L, 11269994184900L,
                    12111807774920L, 12970801234095L, 13722420510885L, 14431090114725L};
            this.boatImages = new Image[6];
            // Loads all 22 res3 codes in one call; the two copies below split the result by
            // position.
            final Image[] allImages = ByteReader.loadImages(imageCodes, "res3");
            // first 6 entries are the boat frames, the remaining 16 the hand frames
            System.arraycopy(allImages, 0, this.boatImages, 0, 6);

            this.handImages = new Image[16];
            System.arraycopy(allImages, 6, this.handImages, 0, 16);

            this.shadowImages = new Image[2];
            this.shadowImages[0] = Image.createImage("/fish_shadow01.png");
            this.shadowImages[1] = Image.createImage("/fish_shadow02.png");
            this.slotTimers = new int[8];
            this.setContent(0, null);
            this.eventMask = 0x1E;
        }
        catch (IOException ex) {}

    }

    /**
     * Locations 0, 1 and 2 map to their own files, and any other index falls back to castaic.map.
     * Layout: [0] header, [1] slot count n, then n packed slots, then sprite triples. For example,
     * length 11 with n = 2 gives slots from entries 2 and 3 and seven sprite ints, which make two
     * sprites; the last int is ignored.
     */
    public final void loadMap() {
        String mapFile = null;
        switch (Fishing.locationIndex) {
            case 0: mapFile = "toho.map"; break;
            case 1: mapFile = "castaic.map"; break;
            case 2: mapFile = "oneida.map"; break;
            default: break;
        }
        if (mapFile == null) mapFile = "castaic.map";

        final int[] mapData = FishTable.loadMapData(mapFile, Fishing.spotIndex);
        FishTable.mapHeader = mapData[0];
        final int slotCount = mapData[1];
        final int[] slots = new int[slotCount];
        final int[] sprites = new int[mapData.length - (slotCount + 2)];

        for (int i = 0; i < slotCount; i++) {
            slots[i] = mapData[2 + i];
        }
        for (int i = 0; i < mapData.length - (slotCount + 2); i++) {
            sprites[i] = mapData[slotCount + 2 + i];
        }
        this.setSlotPositions(slots);
        this.setSpriteData(sprites);
    }
    /**
     * Each int packs x in its low 16 bits (unsigned) and y in its high 16 bits (signed, because >>
     * shifts arithmetically). For example, 0x00300050 gives x 80 and y 48.
     */
    public final void setSlotPositions(final int[] data) {
        final int len = data.length;
        this.slotX = new int[len];
        this.slotY = new int[len];
        for (int i = 0; i < len; i++) {
            this.slotX[i] = data[i] & 0xFFFF;
            this.slotY[i]  = data[i] >> 16;
        }
    }

    public final void loadSprites(final int locationIndex) {
        long[] codes = spriteTableA;
        if (locationIndex == 1) codes = spriteTableB;
        this.sprites = ByteReader.loadImages(codes, "res2");
    }

    /**
     * Each triple is a flag word, then x and offX packed as low and high halves, then y and clip
     * height packed the same way. The low halves are cast to short, so they are signed. For
     * example, 0x00100040 gives spriteY 64 and spriteOffY 16. A high half of 0xFFFF reads as -1
     * and is turned into 0, which means no clipping.
     */
    public final void setSpriteData(final int[] data) {
        final int count = data.length / 3;
        this.spriteX     = new int[count];
        this.spriteY     = new int[count];
        this.spriteOffX  = new int[count];
        this.spriteOffY  = new int[count];
        this.spriteFlags = new int[count];

        for (int i = 0; i < count; i++) {
            final int base         = i * 3;
            this.spriteFlags[i] = data[base];
            if ((data[base] & 0x100) > 1) this.flaggedCount++;
            this.spriteX[i] = (short)data[base + 1];
            this.spriteOffX[i] = data[base + 1] >> 16;
            this.spriteY[i] = (short)data[base + 2];
            this.spriteOffY[i] = data[base + 2] >> 16;
            if (this.spriteOffX[i] == -1) this.spriteOffX[i] = 0;
            if (this.spriteOffY[i] == -1) this.spriteOffY[i] = 0;
        }
    }

    /**
     * Collects at most eight slot indices below activeSlots whose 0xF000 bits are not 8192, and
     * fills the rest with -1. It then shuffles them using one random int: each step swaps position
     * i with the index in the low three bits, then shifts by four. So the eight steps read bit
     * groups starting at bits 0, 4, up to 28.
     */
    public final void shuffleSlots() {
        Fishing.slotValues = new int[8];
        int count = 0;
        for (int slot = 0; slot < Fishing.activeSlots && count < 8; slot++) {
            if (Fishing.getSlotBits(slot, 0xF000) != 8192) {
                Fishing.slotValues[count] = slot;
                count++;
            }
        }
        while (count < 8) {
            Fishing.slotValues[count] = -1;
            count++;
        }
        int seed = Fishing.randomInt(2147483647);
        for (int i = 7; i >= 0; i--) {
            final int swapIdx = seed & 0x7;
            seed >>= 4;
            final int tmp = Fishing.slotValues[i];
            Fishing.slotValues[i] = Fishing.slotValues[swapIdx];
            Fishing.slotValues[swapIdx] = tmp;
        }
    }

    /**
     * Counts filled entries in slotValues; this is 0 when shuffleSlots found no eligible slot.
     */
    public final int countOccupied() {
        int count = 0;
        for (int i = 0; i < 8; i++) {
            if (Fishing.slotValues[i] != -1) count++;
        }
        return count;
    }

    /**
     * Only occupied slots whose 0xF000 bits are not 8192 count. With skill flag 2 set, the result
     * is true when none of them has nonzero 0xF0000 bits. Without the flag, it is true when none
     * has those bits at zero. With no such slots, the result is true either way.
     */
    public final boolean isBalanced() {
        final boolean checkFlag = SkillSet.getInstance().hasFlag(2);
        int match = 0;
        int mismatch = 0;
        for (int i = 0; i < 8; i++) {
            int idx;
            if ((idx = Fishing.slotValues[i]) >= 0) {
                if (Fishing.getSlotBits(idx, 0xF000) != 8192) {
                    if (Fishing.getSlotBits(idx, 983040) == 0) {
                        mismatch++;
                    } else {
                        match++;
                    }
                }
            }
        }
        if (checkFlag && match == 0) return true;
        if (!checkFlag && mismatch == 0) return true;
        return false;
    }

    /**
     * 0x02001 drops the image references and 0x02004 paints with data as the Graphics. Any other
     * code returns false.
     */
    public final boolean handleEvent(final int eventCode, final int x, final Object data) {
        switch (eventCode) {
            case 0x02001:
                this.skyline      = null;
                this.shore        = null;
                this.waterTexture = null;
                if (this.boatImages != null) {
                    for (int i = 0; i < this.boatImages.length; i++) this.boatImages[i] = null;
                    this.boatImages = null;
                }
                if (this.handImages != null) {
                    for (int i = 0; i < this.handImages.length; i++) this.handImages[i] = null;
                    this.handImages = null;
                }
                if (this.shadowImages != null) {
                    for (int i = 0; i < this.shadowImages.length; i++) this.shadowImages[i] = null;
                    this.shadowImages = null;
                }
                return true;
            case 0x02004:
                this.paintScene((Graphics)data);
                return true;
        }
        return false;
    }

    /**
     * The sky is anchored BOTTOM|LEFT at row 37, so it sits above that row; everything below is
     * filled with the base colour first.
     */
    public final void paintScene(final Graphics g) {
        final int width = this.width;
        final int height = this.height;
        g.setColor(4547479);
        g.fillRect(0, 37, width, height - 37);
        // The tiling start combines skyScroll with the scene scroll. For example, skyScroll -10
        // and scrollX 16 give -26. That tile and the ones after it are drawn until x reaches
        // width. If the start lies more than one tile width off the left, it moves one width to
        // the right.
        int txX = -this.scrollX + this.skyScroll;
        if (-txX >  this.skyline.getWidth()) txX += this.skyline.getWidth();
        while (txX < width) {
            g.drawImage(this.skyline, txX, 37, 36);
            txX += this.skyline.getWidth();
        }
        g.drawImage(this.shore, 0, 37, 20);
        // The caller's clip is saved here and restored at the end, so the per-sprite clip changes
        // below never leak out.
        final long savedClip = Widget.packClip(g);
        int viewRight = this.scrollX + width;  // cache right edge of visible area
        g.setClip(0, 0, width, this.height);
        // Back sprites are drawn only when they overlap the visible span scrollX..viewRight and
        // are shorter than the widget. Transform 2 is Sprite.TRANS_MIRROR, used when bit 0x1000000
        // is set.
        for (int i = 0; i < this.spriteFlags.length; i++) {  // first pass: odd-index images behind the water
            int imgIdx = (this.spriteFlags[i] & 0xFF) << 1;
            imgIdx++;
            if (this.sprites[imgIdx] == null) continue;         // skip missing sprites
            int spriteW = this.sprites[imgIdx].getWidth();
            int spriteH = this.sprites[imgIdx].getHeight();
            if (this.scrollX <= this.spriteX[i] + spriteW && viewRight >= this.spriteX[i] && spriteH < height) {
                if (this.spriteOffY[i] == 0 && this.spriteOffX[i] == 0) {
                    if ((this.spriteFlags[i] & 0x1000000) > 0) {
                        g.drawRegion(this.sprites[imgIdx], 0, 0, this.sprites[imgIdx].getWidth(), this.sprites[imgIdx].getHeight(), 2, this.spriteX[i] - this.scrollX, this.spriteY[i], 20);
                    }
                    else {
                        g.drawImage(this.sprites[imgIdx], this.spriteX[i] - this.scrollX, this.spriteY[i], 20);
                    }
                }
                else {
                    // Clips to spriteOffY rows starting at spriteY, and lifts the image so its
                    // bottom lands at spriteY + offY, so only its lowest offY rows show. For
                    // example, height 30, offY 10 and spriteY 50 give drawY 30 and show image rows
                    // 20-29.
                    final long saved = Widget.packClip(g);
                    g.setClip(this.spriteX[i] - this.scrollX, this.spriteY[i], spriteW, this.spriteOffY[i]);
                    int drawY = this.spriteY[i] - this.sprites[imgIdx].getHeight() + this.spriteOffY[i];
                    if ((this.spriteFlags[i] & 0x1000000) > 0) {
                        g.drawRegion(this.sprites[imgIdx], 0, 0, spriteW, spriteH, 2, this.spriteX[i] - this.scrollX, drawY, 20);
                    }
                    else {
                        g.drawImage(this.sprites[imgIdx], this.spriteX[i] - this.scrollX, drawY, 20);
                    }
                    Widget.unpackClip(g, saved);
                }
            }
        }

        // k is the top row of the water strip, which is flush with the widget bottom.
        int k = this.height - this.waterTexture.getHeight();
        for (int m = 0; m < this.slotX.length; m++) {
            if (this.lineMask != 0) {
                if ((lineMask & 0xFF) >> m == 1) {
                    if (Fishing.slotValues[m] != -1) {
                        // A slot lying more than 20 rows below the water top uses shadow 0; a
                        // shallower one uses shadow 1.
                        int imgIdx = this.slotY[m];
                        if (imgIdx > k + 20) {
                            imgIdx = 0;
                        }
                        else {
                            imgIdx = 1;
                        }
                        g.drawImage(this.shadowImages[imgIdx], this.slotX[m] - this.scrollX, this.slotY[m], 20);
                    }
                }
            }
        }
        // The do-while draws at least one tile, even when the start is already past the right
        // edge.
        int drawnX = this.waterScroll - this.scrollX;
        do {
            g.drawImage(this.waterTexture, drawnX, k, 20);
            drawnX += this.waterTexture.getWidth();
        } while (drawnX < width);
        // The front pass uses even image indices anchored BOTTOM|LEFT, so spriteY is the bottom
        // edge. Unlike the back pass, it does not skip null images.
        for (int x = 0; x < this.spriteFlags.length; x++) {
            if ((spriteFlags[x] & 0x10000 ) != 0) continue; // skip sprites flagged 0x10000
            int idx = (this.spriteFlags[x] & 0xFF) << 1;
            int spriteW2 = this.sprites[idx].getWidth();
            int spriteH2 = this.sprites[idx].getHeight();

            // A sprite that has no offsets, or lies outside the view horizontally, is drawn whole;
            // only visible sprites with an offset get clipped.
            if (this.spriteOffY[x] == 0 && this.spriteOffX[x] == 0 || this.scrollX > this.spriteX[x] + spriteW2
                    || viewRight < this.spriteX[x]) {
                if ((spriteFlags[x] & 0x1000000) > 0) {
                    g.drawRegion(this.sprites[idx], 0, 0, this.sprites[idx].getWidth(), this.sprites[idx].getHeight(), 2, spriteX[x] - scrollX, spriteY[x], 36);
                } else {
                    g.drawImage(this.sprites[idx], this.spriteX[x] - this.scrollX, this.spriteY[x], 36);
                }
            } else {
                // visible sprite with an offset: draw with temporary clip
                long saved2 = Widget.packClip(g);
                // The clip covers offY rows ending at spriteY, and the image bottom is pushed down
                // to spriteY + height - offY, so its top offY rows show. For example, height 30,
                // offY 10 and spriteY 80 give clip rows 70-80 and image rows 0-9.
                g.setClip(this.spriteX[x] - scrollX, this.spriteY[x] - this.spriteOffY[x], spriteW2, this.spriteOffY[x]);
                int drawY = this.spriteY[x] + spriteH2 - this.spriteOffY[x];
                if ((spriteFlags[x] & 0x1000000) > 0) {
                    g.drawRegion(this.sprites[idx], 0, 0, spriteW2, this.sprites[idx].getHeight(), 2, this.spriteX[x] - this.scrollX, drawY, 36);
                } else {
                    g.drawImage(this.sprites[idx], this.spriteX[x] - this.scrollX, drawY, 36);

                }
                Widget.unpackClip(g, saved2);
            }
        }


        // frameIndex moves along frameSeq, so the boat frame changes while the anchor side stays
        // fixed by onRight and nearCentre.
        if (this.hooked) {
            this.frame = this.frameSeq[this.frameIndex];  // pick boat frame from sequence
            int anchor;
            if (this.onRight) {
                if (this.nearCentre) anchor = 0x28;  // BOTTOM | RIGHT
                else anchor = 0x20 | (this.frame < 3 ? 8 : 4);
                // The hand appears only at the last step. On the right it is anchored BOTTOM|LEFT
                // 26 pixels left of the slot; on the left it is anchored BOTTOM|RIGHT 26 pixels to
                // the right.
                if (this.frameIndex == 3)  // at final step, draw hand image
                    g.drawImage(this.handImages[8 + this.stageOffset], this.slotX[this.selected] - this.scrollX - 26, this.slotY[this.selected] + 28, 36);
            } else {
                if (this.nearCentre) anchor = 0x24;  // BOTTOM | LEFT
                else anchor = 0x20 | (this.frame < 3 ? 8 : 4);  // bottom, left or right by frame
                if (this.frameIndex == 3)            // at final step, draw hand image
                g.drawImage(this.handImages[this.stageOffset], this.slotX[this.selected] - this.scrollX + 26, this.slotY[this.selected] + 28, 40);
            }
            g.drawImage(this.boatImages[this.frame], castX, castY, anchor);      // draw boat with chosen anchor
        } else {
            // With no cast running, this draws a small 6x2 filled ellipse centred on the selected
            // slot, then an outline sized by hookRadius.
            g.setColor(14492177);
            g.fillArc(this.slotX[this.selected] - this.scrollX - 3, this.slotY[this.selected] - 3 + 2, 6, 2, 0, 360);
            g.drawArc(this.slotX[this.selected] - this.scrollX - this.hookRadius, this.slotY[this.selected] - this.hookRadius + 2, this.hookRadius << 1, (this.hookRadius << 1) - 4, 0, 360);
        }
        Widget.unpackClip(g, savedClip);
    }

    /**
     * waterScroll moves by delta within -width..0 and snaps back to 0 on reaching -width, which is
     * where the tiling pattern repeats. Each call also moves the sky by one pixel, as scrollSky
     * does.
     */
    public final void scrollWater(final int delta) {

        final int minX = -this.waterTexture.getWidth();

        this.waterScroll = FishingController.clamp(this.waterScroll, delta, minX, 0);
        if (this.waterScroll == minX) {
            this.waterScroll = 0;
        }
        this.notifyOwner();
        int sky = -this.skyline.getWidth();
        this.skyScroll = FishingController.clamp(this.skyScroll, -1, sky, 0);
        if (this.skyScroll == sky) {
            this.skyScroll = 0;
        }
        this.notifyOwner();
    }

    public final void scrollSky() {
        int sky = -this.skyline.getWidth();
        this.skyScroll = FishingController.clamp(this.skyScroll, -1, sky, 0);
        if (this.skyScroll == sky) {
            this.skyScroll = 0;
        }
        this.notifyOwner();
    }

    /**
     * Up to nine random draws look for an occupied slot. When the retry budget runs out, the loop
     * below takes the highest occupied index. If nothing is occupied, the last draw stays, and
     * paintScene skips it because its value is -1.
     */
    public final void pickSlot() {

        for (int i = 0; i < 8; i++) {
            this.slotTimers[i] = FishingController.clamp(this.slotTimers[i], -12, 0, 100);
        }

        int i       = Fishing.randomInt(8);
        int retries = 8;
        while (retries > 0 && Fishing.slotValues[i] == -1) {
            i = Fishing.randomInt(8);
            --retries;
        }
        if (retries <= 0) {
            for (int j = 0; j < 8; j++) {
                if (Fishing.slotValues[j] != -1) i = j;
            }
        }
        this.lineMask = (byte)(1 << i);
        if (this.lineMask != 0) {
            this.slotTimers[i] = 50;
        }
        this.notifyOwner();
    }

    // starts the cast animation towards the selected slot: chooses the side, the frame sequence
    // and the draw position of the animation.
    public final void startCast() {
        // The 28-row drop matches the hand offset used in paintScene.
        int worldY = this.slotY[this.selected];
        int sx     = this.slotX[this.selected] - this.scrollX;  // horizontal screen position of the selected slot
        worldY += 28;
        final int midX          = this.width >> 1;
        final int quarterWidth  = midX >> 1;
        this.onRight  = (sx > midX);
        int frameX = sx;
        if (this.onRight) {
            // nearCentre is true when the slot lies within a quarter of the half-width from the
            // centre line. The ±26 shift moves sx to the hand position on the side facing the
            // slot.
            this.nearCentre  = (sx - midX < quarterWidth);
            frameX -= midX;
            sx -= 26;
        } else {
            this.nearCentre  = (midX - sx < quarterWidth);
            sx += 26;
        }

        // Screen x picks the boat frame in 16-pixel bands, measured from the left edge or from the
        // centre. For width 176 (midX 88) and a slot at x 120, frameX is 32, so the frame is 3;
        // frames stop at 5, the last of the six boat images.
        this.frame  = FishingController.clamp(frameX / 16, 1, 0, 5);  // set frame based on x position
        this.hooked = true;         // enable the hook animation
        int spriteX = this.boatImages[this.frame].getWidth();
        // The boat width is added or subtracted so that castX lands on the edge that paintScene's
        // anchor refers to.
        if ((this.onRight && !this.nearCentre) || (!this.onRight && this.nearCentre)) {
            spriteX = -spriteX;
        }
        SpotView.castX = sx + spriteX;  // store drawX for hook endpoint
        SpotView.castY   = worldY + this.boatImages[this.frame].getHeight();
        int f = this.frame;
        // Fills the sequence backwards so it ends on the chosen frame. Steps that go out of range
        // are reflected. For example, a left-side frame 4 gives 3,4,5,4, and a right-side frame 1
        // gives 2,1,0,1.
        for (int i = 3; i >= 0; i--) {
            this.frameSeq[i] = f;
            if (this.onRight) {
                f--;
                if (this.frameSeq[i] < 0) this.frameSeq[i] = -this.frameSeq[i];
            } else {
                f++;
                if (this.frameSeq[i] > 5) this.frameSeq[i] = 5 - (this.frameSeq[i] - 5);
            }
        }
        this.frameIndex        = 0;
        this.stageOffset = 0;
    }

    /**
     * Each call moves frameIndex 0→2→3, then stageOffset 0→2→4→6→7. The sixth call returns true,
     * and later calls keep returning true without notifying.
     */
    public final boolean advanceCast() {
        if (this.frameIndex < 3) {
            this.frameIndex = ((this.frameIndex + 2 <= 3) ? (this.frameIndex + 2) : 3);
            this.notifyOwner();
        } else if (this.stageOffset < 7) {
            this.stageOffset = ((this.stageOffset + 2 <= 7) ? (this.stageOffset + 2) : 7);
            this.notifyOwner();
        }
        if (this.stageOffset == 7) return true;
        return false;
    }

    /**
     * Moves the selection within 0 and slotX.length - 1. Scrolling starts when the slot's screen x
     * is within a quarter of the width from an edge. The scene is 192 wide, so with width 176 the
     * scroll can only range over 0..16, in steps of at most 32.
     */
    public final void moveSelection(final int delta) {
        if (this.scrolling) return;  // ignore input during scroll
        final int old = selected;
        selected = FishingController.clamp(selected, delta, 0, this.slotX.length - 1);  // move selection
        if (old == selected) return;
        final int screenX = this.slotX[SpotView.selected] - this.scrollX;
        final int quarter = this.width >> 2;
        if (screenX <= quarter && this.scrollX > 0) {  // too close to left edge -> scroll left
            this.scrolling = true;
            this.scrollLeft = true;
            this.scrollTarget = Math.max(this.scrollX - 32, 0);
        }
        if (screenX >= this.width - quarter && this.scrollX + this.width < 192) {  // too close to right edge -> scroll right
            this.scrolling = true;
            this.scrollLeft = false;
            this.scrollTarget = Math.min(this.scrollX + 32, 192 - this.width);
        }
    }

    /**
     * Steps 16 pixels toward scrollTarget, bounded so it stops exactly on the target. The next
     * call sees the match and clears scrolling, which lets moveSelection accept input again.
     */
    public final void animateScroll() {
        if (this.scrollX == this.scrollTarget) {
            this.scrolling = false;
            return;
        }
        if (this.scrollLeft) this.scrollX = FishingController.clamp(this.scrollX, -16, this.scrollTarget, 192);
        else this.scrollX = FishingController.clamp(this.scrollX, 16, 0, this.scrollTarget);

        this.notifyOwner();
    }

    /*
     * Builds a background image of the full scene size.
     */
    public static final Image createSceneImage() {
        // Unlike paintScene, this puts the sky at the very top with no scroll and adds no scenery
        // sprites or shadows.
        final Image img = Image.createImage(GameDisplay.getWidth(), GameDisplay.getViewHeight() - 10);
        final Graphics g = img.getGraphics();
        final Image sky = createSkyImage();
        final Image shore = createShoreImage();
        Image water = null;
        try {
            water = Image.createImage("/watertexture.png");
        }
        catch (IOException ex) {}

        g.setColor(4547479);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        final int width = img.getWidth();

        g.drawImage(sky, 0, 0, 20);
        g.drawImage(shore, 0, 37, 20);
        // Water tiles start at the image bottom minus the texture height, so the strip is flush
        // with the bottom edge.
        int i      = img.getHeight() - water.getHeight();
        int waterX = 0;
        while (waterX < width) {
            g.drawImage(water, waterX, i, 20);
            waterX += water.getWidth();
        }
        return img;
    }

    public static final Image createSkyImage() {
        // A 37-row strip filled with a flat colour. The skyline goes at row 5, then two more
        // copies go directly below it, meeting at x 30: anchor 24 is TOP|RIGHT and anchor 20 is
        // TOP|LEFT.
        final Image buffer = Image.createImage(GameDisplay.getWidth(), 37);
        Image sky = null;
        try {
            sky = Image.createImage("/skyline.png");
        }
        catch (IOException ex) {}
        final Graphics graphics = buffer.getGraphics();
        graphics.setColor(5871359);
        graphics.fillRect(0, 0, GameDisplay.getWidth(), 37);
        int x = 0;
        int y = 0;
        graphics.drawImage(sky, 0, 5, 20);
        int h = 5 + sky.getHeight();
        y      = h;
        x     += 30;
        graphics.drawImage(sky, x, y, 24);
        graphics.drawImage(sky, x, y, 20);
        return buffer;
    }

    public static final Image createShoreImage() {
        // A 7-row strip: two one-pixel coloured lines, then a 5-row gradient from createGradient
        // starting at row 2.
        final Image buffer = Image.createImage(GameDisplay.getWidth(), 7);
        final Image loadedTile = GameDisplay.createGradient(GameDisplay.getWidth(), 5, 2180740, 3890323, false);
        final Graphics g = buffer.getGraphics();
        g.setColor(6726143);
        g.drawLine(0, 0, GameDisplay.getWidth(), 0);
        g.setColor(4422099);
        g.drawLine(0, 1, GameDisplay.getWidth(), 1);
        g.drawImage(loadedTile, 0, 2, 20);
        return buffer;
    }
}
