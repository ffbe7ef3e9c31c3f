package listeners;

import model.TranslatedBlock;

/** Told by a translation overlay when the user acts on it. */
public interface BlockEditListener {
    /**
     * A long press on a block asks for its translation (isRetranslate true, with the block's text,
     * translation and detected language); a tap outside every block leaves the overlay (false,
     * with nulls).
     */
    void onTextAction(String text, String translation, String languageCode, boolean isRetranslate);

    /** A tap on a block. */
    void onBlockSelected(TranslatedBlock block);
}
