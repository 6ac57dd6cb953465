import javax.microedition.lcdui.Graphics;

// Scrollable list of menu items with one selected row.
public abstract class MenuList extends Widget {
    public int selectedIndex;                   // currently-highlighted row
    public int spacing;                         // pixels between rows
    private int overflowCount;                  // total - visibleCount (scrollable)
    private int firstVisible;                   // top of visible window
    private int visibleCount;                   // rows that fit
    private int itemCount;                      // total items added
    private int layoutX;                        // first argument passed to setSize
    private int selectedHeight;                 // selected row height
    private int itemHeight;                     // normal row height
    private int[] itemIds;                      // id of each item
    private MenuItem[] items;             // added items
    private EventHandler listener;         // handler notified of scroll changes
    private String listenerName;                // name used to look up the listener

    // draws a normal row for the given item id
    public abstract void drawItem(int idx, Graphics g);

    // draws the selected row for the given item id
    public abstract void drawSelectedItem(int idx, Graphics g);

    /**
     * Rows have two heights: the selected row is selectedHeight tall and the others itemHeight,
     * each followed by spacing.
     */
    public void paintMenu(Graphics g) {
        int y = 0;
        int i = 0;
        while (true) {
            if (i < visibleCount) {
                if (i >= itemCount) {
                    return;                     // ran out of items mid window
                }
                int idx = firstVisible + i;
                int id = itemIds[idx];
                // translate-in, draw, translate-out keeps widget coords stable
                g.translate(0, y);
                int advance;
                if (idx == selectedIndex) {             // selected row: selectedHeight + spacing
                    drawSelectedItem(id, g);
                    advance = selectedHeight + spacing;
                } else {                                // normal row: itemHeight + spacing
                    drawItem(id, g);
                    advance = itemHeight + spacing;
                }
                g.translate(0, -y);
                y += advance;
                i++;
                continue;
            }
            return;                             // filled visible rows; done
        }
    }


    // add item (id + item data); at most 16
    public final void addItem(MenuItem item) {
        // The arrays are sized 16 on the first add. Further items are dropped silently.
        if (itemCount >= 16) {
            return;
        }
        if (itemIds == null) {
            itemIds = new int[16];
        }
        if (items == null) {
            items = new MenuItem[16];
        }
        itemIds[itemCount] = item.id;
        items[itemCount] = item;
        itemCount++;
    }

    // reset list
    public final void clear() {
        itemCount = 0;
        // setSelected returns early when selectedIndex is already 0, so in that case firstVisible
        // is kept and no event fires.
        setSelected(0);
    }

    // configure row geometry
    public final void setLayout(int x, int rowH, int selRowH) {
        layoutX = x;
        itemHeight = rowH;
        selectedHeight = selRowH;
    }

    // drop rows until the list fits in maxHeight, then setSize
    public final void fitVisibleCount(int maxHeight) {
        // n rows need selectedHeight + (n-1)*(spacing+itemHeight). With 6 rows, heights 20 and 12,
        // spacing 2 and maxHeight 70, the height drops from 90 to 76 to 62, keeping 4 rows.
        visibleCount = itemCount;
        int h = maxHeight;
        int used = selectedHeight + (visibleCount - 1) * (spacing + itemHeight);
        while (used > h) {
            used -= itemHeight + spacing;
            visibleCount--;
        }
        // The widget height becomes the height actually used, not maxHeight.
        setSize(layoutX, used);
    }

    // update selection, scroll viewport so it stays in window, notify handler
    public final void setSelected(int idx) {
        // Re-selecting the same index does nothing: no scrolling and no events.
        if (idx == selectedIndex) {
            return;
        }
        selectedIndex = idx;
        // scroll up if selection moved above viewport
        if (selectedIndex < firstVisible) {
            // The window moves only as far as needed, so the selection becomes the top row.
            firstVisible = selectedIndex;
            if (listener != null) {
                // notify handler: scroll offset changed
                listener.handleEvent(8226, firstVisible, null);
            }
        }
        // scroll down if selection moved past viewport
        if (selectedIndex >= firstVisible + visibleCount) {
            // Moving down, the selection becomes the bottom row of the window.
            firstVisible = selectedIndex - visibleCount + 1;
            if (listener != null) {
                // notify handler: scroll offset changed
                listener.handleEvent(8226, firstVisible, null);
            }
        }
        // report the id of the new selection
        handleEvent(8208, itemIds[selectedIndex], null);
        notifyOwner();                          // push to immediate owner
    }

    // currently-highlighted item id
    public final int getSelectedId() {
        // Valid only after items have been added and while selectedIndex is within range.
        return itemIds[selectedIndex];
    }

    // handle keys and setup; emits 8208/8213/8214/8215 for the selected item
    @Override
    public boolean handleEvent(int action, int key, Object arg) {
        switch (action) {
            case 2048:  // keydown
                switch (key) {
                    case 2:            // previous item
                    case 256:
                        // Previous and next wrap around at either end of the list.
                        if (selectedIndex > 0) {
                            setSelected(selectedIndex - 1);
                        } else {
                            setSelected(itemCount - 1);
                        }
                        return true;
                    case 1:            // activate
                    case 32:
                    case 2048:
                        // Activation raises the quantity only when it is already positive, but
                        // 8215 fires regardless.
                        if (items[selectedIndex].quantity > 0) {
                            items[selectedIndex].adjust(1);
                        }
                        handleEvent(8215, itemIds[selectedIndex], null);
                        return true;
                    case 8:            // decrease
                    case 1024:
                        if (items[selectedIndex].quantity > 0) {
                            items[selectedIndex].adjust(-1);
                            handleEvent(8213, itemIds[selectedIndex], null);
                        }
                        return true;
                    case 16:           // increase
                    case 4096:
                        if (items[selectedIndex].quantity > 0) {
                            items[selectedIndex].adjust(1);
                            handleEvent(8214, itemIds[selectedIndex], null);
                        }
                        return true;
                    case 4:            // next item
                    case 16384:
                        if (selectedIndex < itemCount - 1) {
                            setSelected(selectedIndex + 1);
                        } else {
                            setSelected(0);
                        }
                        return true;
                }
                return false;

            case 8192:  // setup: resolve listener, fit rows, select first item
                if (listenerName != null) {
                    listener = GameDisplay.getScreen(listenerName);
                }
                eventMask = 23871;                                           // captured key set
                firstVisible = 0;
                // The row count is fitted only on the first setup. Later setups keep it.
                if (visibleCount == 0) {
                    fitVisibleCount(height);
                }
                overflowCount = itemCount - visibleCount;
                // Setting -1 defeats setSelected's same-index early return, so the first item is
                // always reported.
                selectedIndex = -1;
                setSelected(0);
                if (listener != null) {
                    // notify handler: visible row count
                    listener.handleEvent(8225, visibleCount, null);
                    // notify handler: rows outside the viewport
                    listener.handleEvent(8224, overflowCount, null);
                    // notify handler: scroll offset
                    listener.handleEvent(8226, firstVisible, null);
                }
                break;

            case 8196:  // paint
                paintMenu((Graphics) arg);
                return true;
        }
        return false;
    }


}
