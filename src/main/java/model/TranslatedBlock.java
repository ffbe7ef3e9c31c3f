package model;

import io.realm.RealmObject;

/**
 * One recognized line (line mode) or paragraph (block mode) with its translation and its box in
 * the picture's pixels.
 */
public class TranslatedBlock extends RealmObject {
    private String sourceText;
    private String targetText;
    /** Language detected by the translator, or null. */
    private String language;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private boolean newLine;
    private boolean horizontal;
    /** Index into getChoices() of the text the overlay shows. */
    public int selectedIndex;

    public TranslatedBlock() {
    }

    public TranslatedBlock(String sourceText, String targetText, String language, int left, int top,
            int right, int bottom, boolean isNewLine, boolean isHorizontal) {
        this.sourceText = sourceText;
        this.targetText = targetText;
        this.language = language;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.newLine = isNewLine;
        this.horizontal = isHorizontal;
    }

    public TranslatedBlock(TranslatedBlock other) {
        this(other.sourceText, other.targetText, other.language, other.left, other.top, other.right,
                other.bottom, other.newLine, other.horizontal);
        this.selectedIndex = other.selectedIndex;
    }

    /** The translation first, then the recognized text. */
    public CharSequence[] getChoices() {
        return new CharSequence[]{targetText, sourceText};
    }

    public String getSourceText() {
        return sourceText;
    }

    public String getTargetText() {
        return targetText;
    }

    public String getLanguage() {
        return language;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public boolean isNewLine() {
        return newLine;
    }

    public boolean isHorizontal() {
        return horizontal;
    }
}
