package type;

/** The app's input tabs; the value is the tab index passed in "from_tab_index_extra". */
public enum TabType {
    Text(0), Voice(1), Image(2);

    private final int value;

    TabType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
