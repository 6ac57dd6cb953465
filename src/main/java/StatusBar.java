/*
 * A HUD widget of one of two kinds. Kind 0 sits at the top right and shows a bar, a pointer image
 * chosen by Fishing.weather, the game-clock time and, on difficulty 2, the day number. Kind 2 sits
 * at the bottom left and shows up to three icons for each of two groups of Fishing slot values,
 * sliding vertically through offset on repeated animate calls. Each kind stores one of its images
 * in a FishingController static field. handleEvent paints on 8196 and drops images and fonts on
 * 8193.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusBar extends Widget {
    private int kind;
    private BitmapFont defaultFont;
    private BitmapFont blackFont;
    private Image barImage;
    private Image pointerImage;
    private Image fishIcon;
    private int originX;
    private int offset;
    public boolean reverse;
    public boolean animating;
    private int pointerOffset;

    /**
     * Images come by packed id from the file "res_display". Kind 0 loads three and other kinds
     * load two, but only kinds 0 and 2 keep them.
     */
    public StatusBar(int type) {
        this.kind = type;
        this.defaultFont = BitmapFont.load("defaultfont");
        this.blackFont = BitmapFont.load("blackfont");
        this.reverse = false;
        this.animating = false;
        this.originX = 0;
        this.offset = 0;
        Image[] imgs;
        if (this.kind == 0) {
            long[] res = new long[3];
            res[0] = 117L;
            res[1] = 3165390897349L;
            if (Fishing.weather == 1 || Fishing.weather == 2) {
                res[2] = 1374389534938L;
            } else if (Fishing.weather == 3) {
                res[2] = 2310692405447L;
            } else {
                res[2] = 502511173835L;
            }
            imgs = ByteReader.loadImages(res, "res_display");
        } else {
            long[] res = new long[2];
            res[0] = 4011499454670L;
            res[1] = 4896262717597L;
            imgs = ByteReader.loadImages(res, "res_display");
        }
        switch(this.kind) {
            case 0: {
                this.fishIcon = imgs[0];
                this.barImage = imgs[1];
                FishingController.barImage = this.barImage;
                this.pointerImage = imgs[2];
                // The extra 36 px of width sits to the left of the bar, which paintStatus anchors at
                // the right edge. It holds the time and day text.
                this.setSize(this.barImage.getWidth() + 36, this.barImage.getHeight());
                this.setPosition(GameDisplay.getWidth() - this.width - 2, 2);
                // Centres the pointer on the bar and is reused as its vertical inset. For example,
                // a 40 px bar and a 20 px pointer give 10.
                this.pointerOffset = this.barImage.getWidth() - this.pointerImage.getWidth() >> 1;
                break;
            }
            case 2: {
                this.barImage = imgs[0];
                this.pointerImage = imgs[1];
                // Kind 2's second image is published as the frame image and reused for the slot
                // icons in paintStatus.
                FishingController.frameImage = this.pointerImage;
                this.setSize(this.barImage.getWidth(), this.barImage.getHeight());
                this.setPosition(1, GameDisplay.getHeight() - 10 - this.height);
            }
        }
    }

    public final boolean handleEvent(int msg, int param, Object data) {
        switch(msg) {
            case 8193: {
                this.defaultFont = null;
                this.blackFont = null;
                this.barImage = null;
                this.pointerImage = null;
                this.fishIcon = null;
                return true;
            }
            case 8196: {
                this.paintStatus((Graphics)data);
                return true;
            }
        }
        return false;
    }

    /**
     * Only kind 2 reacts, and only when on is true. It sets offset to the full height, the start
     * point for a reverse slide.
     */
    public final void setActive(boolean on) {
        if (on) {
            switch(this.kind) {
                case 2: {
                    this.offset = this.height;
                }
            }
        }
    }

    /**
     * Each call moves 40 px. A reverse slide goes toward 0 and stops there. A forward slide goes
     * toward height, then clamps, clears animating and deactivates without notifying. For example,
     * height 100 from 0 gives 40, 80, then 120, which clamps to 100. Kind 0 only sets animating.
     */
    public final void animate() {
        this.animating = true;
        if (this.reverse) {
            switch(this.kind) {
                case 2: {
                    this.offset -= 40;
                    if (this.offset <= 0) {
                        this.offset = 0;
                        this.animating = false;
                    }
                    this.notifyOwner();
                }
            }
        } else {
            switch(this.kind) {
                case 2: {
                    this.offset += 40;
                    if (this.offset >= this.height) {
                        this.animating = false;
                        this.offset = this.height;
                        this.deactivate();
                        return;
                    }
                    this.notifyOwner();
                }
            }
        }
    }

    /**
     * Converts to a 12-hour clock: hour 0 shows 12, hours 13 to 23 lose 12, and hours 12 and above
     * take string 28 while the rest take string 29. For example, 0:05 gives "12:05" plus string
     * 29, and 14:30 gives "2:30" plus string 28.
     */
    public final String formatTime(GameClock clock) {
        int ampm = clock.hour >= 12 ? 28 : 29;
        StringBuffer buf = new StringBuffer();
        int hr = clock.hour;
        if (clock.hour == 0) {
            hr = 12;
        } else if (clock.hour > 12) {
            hr -= 12;
        }
        if (clock.minute < 10) {
            buf.append(hr);
            buf.append(":0");
            buf.append(clock.minute);
            buf.append(' ');
            buf.append(GameDisplay.getString(ampm));
        } else {
            buf.append(hr);
            buf.append(":");
            buf.append(clock.minute);
            buf.append(' ');
            buf.append(GameDisplay.getString(ampm));
        }
        return buf.toString();
    }

    private void paintStatus(Graphics g) {
        int w = this.width;
        switch(this.kind) {
            case 0: {
                // Bar and pointer are anchored at the widget's right edge. The time text is
                // right-aligned 1 px left of the bar, in the extra 36 px.
                g.drawImage(this.barImage, w, 0, 24);
                g.drawImage(this.pointerImage, w - this.pointerOffset, this.pointerOffset, 24);
                GameClock clock = GameClock.getInstance();
                String text = this.formatTime(clock);
                long clipOrigins = Widget.packClip(g);
                int cx = 0;
                int cy = 2;
                int pw = 31;
                int ph = 7;
                int dayNum = 0;
                g.setColor(0);
                // A black 31×7 tab at y 2 goes behind the time, with the border image clipped into
                // its 5 px left corner.
                g.fillRect(cx + 5, cy, pw, ph);
                g.fillRect(cx, cy, 5, 2);
                g.setClip(cx, cy + 2, 5, 5);
                g.drawImage(FishingController.borderImage, cx + 5, cy + 5 + 2, 33);
                if (Fishing.difficulty == 2) {
                    dayNum = GameClock.getInstance().day;
                    Widget.unpackClip(g, clipOrigins);
                    g.setColor(16777215);
                    // The white day tab ends at the bar's left edge, at y 9 below the time, with
                    // fishIcon clipped into its left corner.
                    cx = w - this.barImage.getWidth() - 26;
                    g.fillRect(cx + 5, 9, 21, 7);
                    g.fillRect(cx, 9, 5, 2);
                    g.setClip(cx, 9 + 2, 5, 5);
                    g.drawImage(this.fishIcon, 15, 9 + 5 + 2, 33);
                    Widget.unpackClip(g, clipOrigins);
                    this.blackFont.drawString(g, w - this.barImage.getWidth() - 1, 9, GameDisplay.getString(30) + " " + dayNum, 2, 1);
                }
                Widget.unpackClip(g, clipOrigins);
                this.defaultFont.drawString(g, w - this.barImage.getWidth() - 1, 2, text, 2, 1);
                break;
            }
            case 2: {
                long clipOrigins = Widget.packClip(g);
                this.barImage.getHeight();
                int x = 0;
                int y = 0;
                // Every element is shifted down by offset, so the slide moves the bar and its
                // icons together.
                g.drawImage(this.barImage, this.originX, this.offset, 20);
                int shownCount = 0;
                int maskedCount = 0;
                int unmaskedCount = 0;
                for (int i = 0; i < 8; ++i) {
                    int slot;
                    // Negative slot values and slots whose 61440 bits equal 8192 are not counted.
                    // The rest are split by whether their 983040 bits are zero: zero goes to unmaskedCount,
                    // otherwise maskedCount.
                    if ((slot = Fishing.slotValues[i]) < 0 || Fishing.getSlotBits(slot, 61440) == 8192) continue;
                    if (Fishing.getSlotBits(slot, 983040) == 0) {
                        ++unmaskedCount;
                        continue;
                    }
                    ++maskedCount;
                }
                // Icons use a half-icon grid. Each group starts at x 10 and steps right by 2 ×
                // xstep; after passing 10 + 2 × xstep it wraps to 10 + xstep one ystep lower, so
                // three icons form two over one. For example, a 16 px icon gives xstep 12 and x
                // positions 10, 34, then 22 on the next row.
                int xstep = 4 + this.pointerImage.getWidth() / 2;
                int ystep = 2 + this.pointerImage.getHeight() / 2;
                x = 10;
                y = 3 + ystep * 2;
                // Each group shows at most three icons.
                maskedCount = maskedCount > 3 ? 3 : maskedCount;
                for (int j = 0; j < maskedCount; ++j) {
                    // The maskedCount group sits two rows below the unmaskedCount group (y starts at 3 + 2*ystep).
                    g.drawImage(this.pointerImage, this.originX + x, this.offset + y, 17);
                    if ((x += xstep * 2) <= 10 + xstep * 2) continue;
                    x = 10 + xstep;
                    y += ystep;
                }
                shownCount = maskedCount;
                x = 10;
                y = 3;
                // shownCount counts shown icons from both groups after capping.
                shownCount += (unmaskedCount = unmaskedCount > 3 ? 3 : unmaskedCount);
                // With no counted slots, one unmaskedCount icon is still drawn when a special bite is
                // available.
                if (shownCount == 0 && FishingScene.isSpecialBiteAvailable()) {
                    ++unmaskedCount;
                }
                for (int j = 0; j < unmaskedCount; ++j) {
                    g.drawImage(this.pointerImage, this.originX + x, this.offset + y, 17);
                    if ((x += xstep * 2) <= 10 + xstep * 2) continue;
                    x = 10 + xstep;
                    y += ystep;
                }
                Widget.unpackClip(g, clipOrigins);
            }
        }
    }
}
