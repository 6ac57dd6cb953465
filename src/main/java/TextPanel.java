/*
 * Shows word-wrapped bitmap-font text in a fixed box and pages through it one screenful at a time.
 * Layout is resolved when event 8192 arrives; setText wraps and rewinds; key events 2048 move the
 * page; 8196 draws the visible lines; and 8193 drops references. A scroll bar bound by screen name
 * is kept informed of range, position and page size.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Reusable text display widget with size, alignment and vertical scrolling.
 */
public final class TextPanel extends Widget {

public BitmapFont font;
public int alignX, alignY;
public int offsetX, offsetY;

public char[][] lines;
public int scrollIndex;
public int visibleLines;
public int maxScroll;
public String targetName;
public EventHandler scrollBar;

/**
 * @param fontName bitmap font resource name
 * @param alignX horizontal anchor (0=left, 1=center, 2=right)
 * @param alignY vertical anchor (0=top, 1=center, 2=bottom)
 */
public TextPanel(String fontName, int alignX, int alignY) {
  font = BitmapFont.load(fontName);
  this.alignX = alignX;
  this.alignY = alignY;
}


/**
 * Size is in character cells: 20 by 1 with an 8 by 12 font gives 160 by 12 pixels.
 */
public final void setSizeInChars(int charsWide, int charsTall) {
  setSize(charsWide * font.charWidth, charsTall * font.lineHeight);
}

public final void setText(String text) {
  lines = font.wrap(text, width);
  // visibleLines stays 0 until event 8192 runs, and maxScroll goes negative when the text fits,
  // which disables paging down.
  maxScroll = lines.length - visibleLines;
  scrollIndex = 0;
  if(scrollBar != null) {
    scrollBar.handleEvent(8224,
      maxScroll, null);
    scrollBar.handleEvent(8226,
      scrollIndex, null);
    scrollBar.handleEvent(8225,
      visibleLines, null);
  }
  notifyOwner();
}

public final void bindTarget(String targetName) {
  this.targetName = targetName;
  scrollBar = GameDisplay.getScreen(this.targetName);
}

public final boolean handleEvent(int eventType, int arg, Object data) {
  switch(eventType) {
    case 8192:
      eventMask = 16646;
      scrollIndex = 0;
      maxScroll = 0;
      // Example: height 40 and lineHeight 12 give 3 lines and slack 4, so centred text starts 2
      // pixels down.
      visibleLines = height / font.lineHeight;
      // Resolve vertical alignment from available space
      int slack = height - (visibleLines * font.lineHeight);
      switch(alignY) {
        case 0: offsetY = 0; break;
        case 1: offsetY = slack / 2; break;
        case 2: offsetY = slack; break;
      }
      // Resolve horizontal alignment from panel width
      switch(alignX) {
        case 0: offsetX = 0; break;
        // offsetX is the anchor x, not the left edge; drawLines gets alignX to place each line
        // about it.
        case 1: offsetX = width / 2; break;
        case 2: offsetX = width; break;
      }
      if(scrollBar != null) {
        scrollBar.handleEvent(8225,
          visibleLines, null); // page size = visible lines
      }
      break;
    case 8196:
      font.drawLines((Graphics)data, offsetX, offsetY, lines, alignX,
        scrollIndex, visibleLines);
      return true;
    case 2048:
      switch(arg) {
        case 4:
        case 16384:
          // Paging moves by visibleLines and clamps: with 10 lines, 3 visible and maxScroll 7, a
          // page down from 6 stops at 7.
          if(scrollIndex < maxScroll) {
            scrollIndex += visibleLines;
            scrollIndex = scrollIndex < maxScroll ?
              scrollIndex : maxScroll;
            if(scrollBar != null)
              scrollBar.handleEvent(8226,
                scrollIndex, null);
            notifyOwner();
          }
          return true;
        case 2:
        case 256:
          // Paging up clamps at 0, so from 2 with 3 visible it goes to 0.
          if(scrollIndex > 0) {
            scrollIndex -= visibleLines;
            scrollIndex = scrollIndex > 0 ?
              scrollIndex : 0;
            if(scrollBar != null)
              scrollBar.handleEvent(8226,
                scrollIndex, null);
            notifyOwner();
          }
          return true;
      }
      break;
    case 8193:
      font = null;
      if(lines != null) {
        for(int i = 0; i < lines.length; ++i) {
          lines[i] = null;
        }
        lines = null;
      }
      targetName = null;
      scrollBar = null;
    return true;
  }
  return false;
}
}
