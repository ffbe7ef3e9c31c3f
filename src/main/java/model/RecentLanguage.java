/*
 * Realm record of one language choice: the language id, the kind it was chosen for, and when. The
 * constructor stamps createdAt with the current time and setCreatedAt can restamp it. No primary
 * key is declared, so the same language and kind can be stored more than once.
 */
package model;

import io.realm.RealmObject;

import java.util.Date;

/** A language recently chosen for one kind (a LanguageCode name). */
public class RecentLanguage extends RealmObject {
    private String languageId;
    private String typeLanguage;
    private Date createdAt;

    public RecentLanguage() {
    }

    public RecentLanguage(String languageId, String typeLanguage) {
        this.languageId = languageId;
        this.typeLanguage = typeLanguage;
        this.createdAt = new Date();
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getTypeLanguage() {
        return typeLanguage;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
