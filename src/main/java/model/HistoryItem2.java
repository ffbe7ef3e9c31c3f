package model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A language the app offers, loaded from the shipped language list. */
public class HistoryItem2 extends RealmObject {
    @PrimaryKey
    private String id;
    /** Language code such as "en", "zh-CN" or "auto". */
    private String key;
    private String localizedName;
    /** A TranslateMode value. */
    private int type;
    private boolean offline;
    /** "left" or "right". */
    private String alignment;

    public HistoryItem2() {
    }

    public HistoryItem2(String id, String key, String localizedName, int type, boolean offline, String alignment) {
        this.id = id;
        this.key = key;
        this.localizedName = localizedName;
        this.type = type;
        this.offline = offline;
        this.alignment = alignment;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return key;
    }

    public String getName() {
        return localizedName;
    }

    public int getType() {
        return type;
    }

    public boolean isOfflineSupported() {
        return offline;
    }

    public String getAlignment() {
        return alignment;
    }
}
