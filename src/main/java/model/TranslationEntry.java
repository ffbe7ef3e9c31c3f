/*
 * Realm model of one text translation: source and translated text, links to the source and target
 * language records, the tab name, and a creation time. The full constructor assigns a random UUID
 * key and stamps createdAt; the no-argument constructor leaves every field unset.
 */
package model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

/** A text translation with its languages; typeTranslate is the tab it came from (a TabType name). */
public class TranslationEntry extends RealmObject {
    @PrimaryKey
    private String id;
    private String originalText;
    private String translateText;
    /**
     * Links to the HistoryItem2 language records themselves, not to their codes.
     */
    private HistoryItem2 fromLanguage;
    private HistoryItem2 toLanguage;
    private String typeTranslate;
    private Date createdAt;

    public TranslationEntry() {
    }

    public TranslationEntry(String originalText, String translateText, HistoryItem2 fromLanguage,
            HistoryItem2 toLanguage, String typeTranslate) {
        // A fresh random UUID per entry, so two identical translations still get distinct keys.
        this.id = UUID.randomUUID().toString();
        this.originalText = originalText;
        this.translateText = translateText;
        this.fromLanguage = fromLanguage;
        this.toLanguage = toLanguage;
        this.typeTranslate = typeTranslate;
        this.createdAt = new Date();
    }

    public String getId() {
        return id;
    }

    public String getOriginalText() {
        return originalText;
    }

    public String getTranslateText() {
        return translateText;
    }

    public HistoryItem2 getToLanguage() {
        return toLanguage;
    }
}
