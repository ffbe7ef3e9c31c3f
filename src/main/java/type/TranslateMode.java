package type;

/** What a language can be used for; stored as its value in a language's type field. */
public enum TranslateMode {
    Translate(0), Detect(1), Both(2);

    private final int value;

    TranslateMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
