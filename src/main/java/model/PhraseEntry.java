package model;

/** A bookmarked phrase, kept apart from the translation history; same fields as a translation. */
public class PhraseEntry extends TranslationEntry {

    public PhraseEntry() {
    }

    public PhraseEntry(String originalText, String translateText, HistoryItem2 fromLanguage,
            HistoryItem2 toLanguage, String typeTranslate) {
        super(originalText, translateText, fromLanguage, toLanguage, typeTranslate);
    }
}
