/*
 * Realm model for one photo translation record. The full constructor gives it a random UUID key,
 * puts it in the history list and stamps the detection time; block items, starring and the updated
 * date come later through setters. isHistory and isStarred are independent flags, so a record can
 * sit in either list, both or neither. starredAt keeps its stamp after unstarring.
 */
package model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

/** A saved photo translation: its picture, its texts and the blocks of both modes. */
public class HistoryItem extends RealmObject {
    /**
     * Set to a random UUID only by the full constructor; the no-argument constructor Realm needs
     * leaves it null.
     */
    @PrimaryKey
    private String id;
    /** Language names, as shown when the photo was translated. */
    private String sourceLanguage;
    private String targetLanguage;
    private String filePath;
    private String text;
    /**
     * Line-mode blocks; blockItems holds the block-mode ones and stays null until setBlockItems is
     * called.
     */
    private RealmList<TranslatedBlock> lineItems;
    private RealmList<TranslatedBlock> blockItems;
    private boolean isStarred;
    /**
     * The full constructor sets isHistory true; isStarred starts false.
     */
    private boolean isHistory;
    private Date detectedAt;
    private Date starredAt;
    /**
     * Written only through setUpdatedDate; no getter here reads it back.
     */
    private Date updatedDate;

    public HistoryItem() {
    }

    /** A new record is in the history list, detected now. */
    public HistoryItem(String sourceLanguage, String targetLanguage, String filePath,
            RealmList<TranslatedBlock> lineItems, String text) {
        this.id = UUID.randomUUID().toString();
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.filePath = filePath;
        this.lineItems = lineItems;
        this.text = text;
        this.isHistory = true;
        // Creation time by default; setDetectedAt can replace it later.
        this.detectedAt = new Date();
    }

    public String getId() {
        return id;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getText() {
        return text;
    }

    public RealmList<TranslatedBlock> getLineItems() {
        return lineItems;
    }

    public void setLineItems(RealmList<TranslatedBlock> lineItems) {
        this.lineItems = lineItems;
    }

    public RealmList<TranslatedBlock> getBlockItems() {
        return blockItems;
    }

    public void setBlockItems(RealmList<TranslatedBlock> blockItems) {
        this.blockItems = blockItems;
    }

    public boolean isStarred() {
        return isStarred;
    }

    /** Starring stamps starredAt, which orders the starred list. */
    public void setStarred(boolean starred) {
        this.isStarred = starred;
        // Unstarring leaves starredAt at its last value instead of clearing it.
        if (starred) {
            this.starredAt = new Date();
        }
    }

    public boolean isHistory() {
        return isHistory;
    }

    public void setHistory(boolean history) {
        this.isHistory = history;
    }

    public Date getDetectedAt() {
        return detectedAt;
    }

    public void setDetectedAt(Date detectedAt) {
        this.detectedAt = detectedAt;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }
}
