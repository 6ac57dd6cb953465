// One entry of a MenuList: a plain item, or an option item whose value cycles through its options.
public final class MenuItem {
    public int id;                              // command passed to activateItem
    public int value;                           // selected option, 0..quantity-1
    public int quantity;                        // option count; 0 for plain items
    private int labelKey;                       // string id of the label
    private String separator;                   // text between label and option
    private int[] optionKeys;                   // string id of each option

    // type 0 is a plain item; any other type shows the option keys after the label
    public MenuItem(int id, int type, int labelKey, String separator, int[] optionKeys) {
        this.id = id;
        this.labelKey = labelKey;
        this.separator = separator;
        this.optionKeys = optionKeys;
        quantity = type != 0 ? optionKeys.length : 0;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    // steps the value by delta, wrapping at either end
    public final void adjust(int delta) {
        value = ((value + delta) % quantity + quantity) % quantity;
    }

    public final String getLabel() {
        if (quantity == 0) {
            return GameDisplay.getString(labelKey);
        }
        return GameDisplay.getString(labelKey) + separator + GameDisplay.getString(optionKeys[value]);
    }
}
