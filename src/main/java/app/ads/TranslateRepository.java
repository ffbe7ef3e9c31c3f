/*
 * Lazily created singleton that reads and writes the app's Realm data: history items with starred
 * and history flags, language rows, recent-language picks, translations and phrases. Each instance
 * method opens the default Realm, writes inside its own transaction, and closes the Realm before
 * returning. Reads return copyFromRealm copies, which stay usable after the Realm is closed. The
 * static applyStarred and applyHistory helpers instead change an item that is already managed,
 * within a write transaction opened elsewhere. saveTranslation, updateHistoryFlag and updateRecord
 * each add one to AdsManager's action count.
 */
package app.ads;

import model.HistoryItem;
import model.HistoryItem2;
import model.PhraseEntry;
import model.RecentLanguage;
import model.TranslationEntry;
import util.FileCleaner;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import type.LanguageCode;
import type.TranslateMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class TranslateRepository {

    private static TranslateRepository instance;

    private TranslateRepository() {
    }

    /**
     * Compares names like compareTo but ignoring case, so "english" and "English" compare equal. A
     * null name on either side throws.
     */
    public static int compareByName(HistoryItem2 first, HistoryItem2 second) {
        return first.getName().compareToIgnoreCase(second.getName());
    }

    /**
     * Inserts the record or replaces the stored one with the same id. Expects the caller's Realm
     * to already be in a write transaction; it neither begins nor commits one.
     */
    public static void insertRecord(HistoryItem item, Realm realm) {
        realm.insertOrUpdate(item);
    }

    /**
     * Sets the flag on a Realm-managed item. Realm allows that only while a write transaction is
     * open on the item's Realm.
     */
    public static void applyStarred(HistoryItem item, boolean isStarred, Realm realm) {
        item.setStarred(isStarred);
    }

    /**
     * Same rule as applyStarred. It sets the history flag and detectedAt, the field that
     * getRecords sorts the history list by.
     */
    public static void applyHistory(HistoryItem item, boolean isHistory, Date detectedAt, Realm realm) {
        item.setHistory(isHistory);
        item.setDetectedAt(detectedAt);
    }

    public static TranslateRepository getInstance() {
        synchronized (TranslateRepository.class) {
            if (instance == null) {
                instance = new TranslateRepository();
            }
            return instance;
        }
    }

    /**
     * All entries go in one transaction, so they become visible together at the commit. insert
     * adds rows without the replace-on-same-id behaviour of insertOrUpdate. An empty list commits
     * an empty transaction.
     */
    public void saveAll(ArrayList<HistoryItem2> entries) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (HistoryItem2 entry : entries) {
            realm.insert(entry);
        }
        realm.commitTransaction();
        realm.close();
    }

    public void saveTypeLanguage(RecentLanguage recent) {
        Realm realm = Realm.getDefaultInstance();

        // Looks for the same language already recorded under the same type, so each type's recent
        // list holds a language at most once.
        RecentLanguage recentLang = realm.where(RecentLanguage.class)
                .equalTo("languageId", recent.getLanguageId()).beginGroup()
                .equalTo("typeLanguage", recent.getTypeLanguage()).endGroup()
                .findFirst();

        realm.beginTransaction();
        // For an existing row only createdAt is refreshed. That moves the row to the front of the
        // newest-first list without adding a duplicate.
        if (recentLang != null) {
            recentLang.setCreatedAt(new Date());
            realm.commitTransaction();
        } else {
            realm.insert(recent);
            realm.commitTransaction();

            // After a new insert the type's recent list is trimmed to five rows. For example, with
            // six rows sorted newest first, the loop runs once with i = 5 and deletes the oldest.
            RealmResults<RecentLanguage> langs = realm.where(RecentLanguage.class).equalTo("typeLanguage", recent.getTypeLanguage()).sort("createdAt", Sort.DESCENDING).findAll();
            if (langs.size() > 5) {
                realm.beginTransaction();
                for (int i = 5; i < langs.size(); i++) {
                    langs.get(i).deleteFromRealm();
                }
                realm.commitTransaction();
            }
        }
        realm.close();
    }

    public void saveTranslation(TranslationEntry entry) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(entry);
        realm.commitTransaction();
        realm.close();
        // Counts one user action for AdsManager, after the write has committed and the Realm has
        // closed.
        AdsManager.getInstance().addActionCount(1);
    }
    /**
     * Same upsert as saveTranslation, but it adds no action count.
     */
    public void savePhrase(PhraseEntry entry) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(entry);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Does the same upsert as the static insertRecord, but opens, commits and closes its own
     * transaction. insertRecord expects a transaction that is already open.
     */
    public void saveRecord(HistoryItem item) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        realm.insertOrUpdate(item);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Looks up the stored row by id instead of using item directly, so a detached copy from
     * getRecords works here. An unknown id changes nothing. Exceptions are caught and printed, so
     * a failed update is silent to the caller.
     */
    public void updateStarred(HistoryItem item, boolean isStarred) {
        try (Realm realm = Realm.getDefaultInstance()) {
            HistoryItem realmItem = realm.where(HistoryItem.class).equalTo("id", item.getId()).findFirst();

            if (realmItem != null) {
                realm.executeTransaction(new FlaggedTransactionCallback(realmItem, isStarred));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup-then-transaction pattern as updateStarred.
     */
    public void updateHistoryFlag(HistoryItem item, boolean isHistory, Date detectedAt) {
        try (Realm realm = Realm.getDefaultInstance()) {
            HistoryItem realmItem = realm.where(HistoryItem.class).equalTo("id", item.getId()).findFirst();

            if (realmItem != null) {
                realm.executeTransaction(new DatedTransactionCallback(realmItem, isHistory, detectedAt));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the action count goes up even when the id is missing or the write
        // throws.
        AdsManager.getInstance().addActionCount(1);
    }

    /**
     * Removes the item's file and then its row. A missing id leaves both untouched.
     */
    public void deleteRecord(HistoryItem item) {
        Realm realm = Realm.getDefaultInstance();
        HistoryItem deletingItem = realm.where(HistoryItem.class).equalTo("id", item.getId()).findFirst();

        if (deletingItem != null) {
                // The path has to be read before deleteFromRealm, because a deleted row's fields
                // can no longer be read.
                FileCleaner.clean(deletingItem.getFilePath());

            realm.beginTransaction();
            deletingItem.deleteFromRealm();
            realm.commitTransaction();
        }
        realm.close();
    }

    /**
     * isStarred names the list being cleared. Items still in the other list (in history when
     * clearing starred, starred when clearing history) are kept, with this list's flag cleared.
     * Any other item loses its file and its row.
     */
    public void deleteRecords(ArrayList<HistoryItem> items, boolean isStarred) {
        Realm realm = Realm.getDefaultInstance();
        // Collects the ids so one in() query finds the stored rows for detached items. Ids that
        // are not stored simply match nothing.
        String[] arrayId = new String[items.size()];
        int i = 0;
        for (HistoryItem item : items) {
            arrayId[i] = item.getId();
            i++;
        }

        RealmResults<HistoryItem> results = realm.where(HistoryItem.class).in("id", arrayId).findAll();
        // An empty match skips the transaction entirely.
        if (results != null && results.size() > 0) {
            realm.beginTransaction();
            for (HistoryItem item : results) {
                if (isStarred) {
                    if (item.isHistory()) {
                        item.setStarred(false);
                    } else {
                        // Reads the path before deleting the row, for the same reason as in
                        // deleteRecord.
                        FileCleaner.clean(item.getFilePath());
                        item.deleteFromRealm();
                    }
                } else {
                    if (item.isStarred()) {
                        item.setHistory(false);
                    } else {
                        FileCleaner.clean(item.getFilePath());
                        item.deleteFromRealm();
                    }
                }
            }

            realm.commitTransaction();
        }

        realm.close();
    }

    /**
     * Unlike deleteRecord, removes no file. A missing id leaves the database unchanged.
     */
    public void deleteTranslation(TranslationEntry item) {
        Realm realm = Realm.getDefaultInstance();
        TranslationEntry deletingItem = realm.where(TranslationEntry.class).equalTo("id", item.getId()).findFirst();

        if (deletingItem != null) {
            realm.beginTransaction();
            deletingItem.deleteFromRealm();
            realm.commitTransaction();
        }
        realm.close();
    }

    /**
     * Deletes every stored translation whose id appears in items, in one transaction. Ids with no
     * stored row are skipped.
     */
    public void deleteTranslations(ArrayList<TranslationEntry> items) {
        Realm realm = Realm.getDefaultInstance();
        String[] arrayId = new String[items.size()];
        int i = 0;
        for (TranslationEntry item : items) {
            arrayId[i] = item.getId();
            i++;
        }

        RealmResults<TranslationEntry> results = realm.where(TranslationEntry.class).in("id", arrayId).findAll();
        if (results != null) {
            realm.beginTransaction();
            results.deleteAllFromRealm();
            realm.commitTransaction();
        }

        realm.close();
    }
    /**
     * Same id-list delete as deleteTranslations, applied to phrases.
     */
    public void deletePhrases(ArrayList<PhraseEntry> items) {
        Realm realm = Realm.getDefaultInstance();
        String[] arrayId = new String[items.size()];
        int i = 0;
        for (PhraseEntry item : items) {
            arrayId[i] = item.getId();
            i++;
        }

        RealmResults<PhraseEntry> results = realm.where(PhraseEntry.class).in("id", arrayId).findAll();
        if (results != null) {
            realm.beginTransaction();
            results.deleteAllFromRealm();
            realm.commitTransaction();
        }

        realm.close();
    }

    /**
     * Returns a detached copy of the row with this id, or null if none is stored.
     */
    public HistoryItem findRecord(String id) {
        HistoryItem result = null;
        Realm realm = Realm.getDefaultInstance();
        HistoryItem realmItem = realm.where(HistoryItem.class).equalTo("id", id).findFirst();

        if (realmItem != null) {
            result = realm.copyFromRealm(realmItem);
        }
        realm.close();
        return result;
    }

    /**
     * The starred list is ordered by most recently starred and the history list by most recently
     * detected. An item with both flags appears in both lists.
     */
    public ArrayList<HistoryItem> getRecords(boolean isStarred) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<HistoryItem> query = realm.where(HistoryItem.class);
        if (isStarred) {
            query.equalTo("isStarred", true);
            query.sort("starredAt", Sort.DESCENDING);
        } else {
            query.equalTo("isHistory", true);
            query.sort("detectedAt", Sort.DESCENDING);
        }
        ArrayList<HistoryItem> list = (ArrayList<HistoryItem>) realm.copyFromRealm(query.findAll());
        realm.close();
        return list;
    }

    /**
     * Falls back to the first Translate or Both language when there is no recent language or it
     * no longer exists. get(0) throws if no such language is stored either.
     */
    public HistoryItem2 findLatestByLanguage(LanguageCode code) {
        Realm realm = Realm.getDefaultInstance();

        // Matches recent rows by code.toString(), so typeLanguage must have been stored with that
        // exact text.
        RecentLanguage recentLang = realm.where(RecentLanguage.class)
                .equalTo("typeLanguage", code.toString())
                .sort("createdAt", Sort.DESCENDING).findFirst();

        HistoryItem2 result = null;
        if (recentLang != null) {
            // findLanguageById opens and closes its own Realm. Realm instances on a thread are
            // reference counted, so that inner close leaves this outer instance open.
            result = findLanguageById(recentLang.getLanguageId());
        }
        if (result == null) {
            ArrayList<HistoryItem2> list = findLanguagesByType(new Integer[]{TranslateMode.Translate.getValue(), TranslateMode.Both.getValue()});
            result = list.get(0);
        }
        realm.close();
        return result;
    }

    public HistoryItem2 findLanguageByKey(String key) {
        HistoryItem2 result = null;
        Realm realm = Realm.getDefaultInstance();
        HistoryItem2 realmItem = realm.where(HistoryItem2.class).equalTo("key", key).findFirst();

        if (realmItem != null) {
            result = realm.copyFromRealm(realmItem);
        }
        realm.close();
        return result;
    }

    public HistoryItem2 findLanguageById(String id) {
        HistoryItem2 result = null;
        Realm realm = Realm.getDefaultInstance();
        HistoryItem2 realmItem = realm.where(HistoryItem2.class).equalTo("id", id).findFirst();

        if (realmItem != null) {
            result = realm.copyFromRealm(realmItem);
        }
        realm.close();
        return result;
    }

    /**
     * Matches localizedName exactly, case included, and returns the first match or null.
     */
    public HistoryItem2 findLanguageByName(String name) {
        HistoryItem2 result = null;
        Realm realm = Realm.getDefaultInstance();
        HistoryItem2 realmItem = realm.where(HistoryItem2.class).equalTo("localizedName", name).findFirst();

        if (realmItem != null) {
            result = realm.copyFromRealm(realmItem);
        }
        realm.close();
        return result;
    }

    /**
     * Matches a language whose type equals any of the given values.
     */
    public ArrayList<HistoryItem2> findLanguagesByType(Integer[] types) {
        Realm realm = Realm.getDefaultInstance();
        ArrayList<HistoryItem2> list = (ArrayList<HistoryItem2>) realm.copyFromRealm(realm.where(HistoryItem2.class).in("type", types).findAll());
        realm.close();
        return list;
    }

    public ArrayList<HistoryItem2> getOfflineLanguages() {
        Realm realm = Realm.getDefaultInstance();
        ArrayList<HistoryItem2> list = (ArrayList<HistoryItem2>) realm.copyFromRealm(realm.where(HistoryItem2.class).equalTo("offline", true).findAll());
        // Sorts only the detached copy, so the stored rows keep their order. The sort order comes
        // from EntryComparator.
        Collections.sort(list, EntryComparator.INSTANCE);
        realm.close();
        return list;
    }

    /**
     * Newest first. A recent language that is gone adds a null element to the list.
     */
    public ArrayList<HistoryItem2> getRecentLanguages(LanguageCode code) {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<RecentLanguage> langList = realm.where(RecentLanguage.class)
                .equalTo("typeLanguage", code.toString())
                .sort("createdAt", Sort.DESCENDING).findAll();
        ArrayList<HistoryItem2> result = new ArrayList<>();
        for (RecentLanguage lang : langList) {
            // Each findLanguageById call opens and closes a Realm instance of its own, once per
            // recent row.
            result.add(findLanguageById(lang.getLanguageId()));
        }

        realm.close();
        return result;
    }

    public TranslationEntry findTranslationById(String id) {
        TranslationEntry result = null;
        Realm realm = Realm.getDefaultInstance();
        TranslationEntry realmItem = realm.where(TranslationEntry.class).equalTo("id", id).findFirst();

        if (realmItem != null) {
            result = realm.copyFromRealm(realmItem);
        }
        realm.close();
        return result;
    }

    /**
     * Returns the first row matching all five fields.
     */
    public TranslationEntry findTranslation(String originalText, String translateText, String fromKey, String toKey, String typeTranslate) {
        TranslationEntry result = null;
        Realm realm = Realm.getDefaultInstance();
        TranslationEntry realmItem = realm.where(TranslationEntry.class).beginGroup()
                .equalTo("originalText", originalText)
                .equalTo("fromLanguage.key", fromKey)
                .equalTo("translateText", translateText)
                .equalTo("toLanguage.key", toKey)
                .equalTo("typeTranslate", typeTranslate).endGroup()
                .findFirst();

        if (realmItem != null) {
            result = realm.copyFromRealm(realmItem);
        }
        realm.close();
        return result;
    }

    /**
     * Returns detached copies of every translation of this type, newest createdAt first.
     */
    public ArrayList<TranslationEntry> getTranslationsByType(String typeTranslate) {
        Realm realm = Realm.getDefaultInstance();
        ArrayList<TranslationEntry> list = (ArrayList<TranslationEntry>) realm.copyFromRealm(realm.where(TranslationEntry.class)
                .equalTo("typeTranslate", typeTranslate)
                .sort("createdAt", Sort.DESCENDING).findAll());
        realm.close();
        return list;
    }

    public PhraseEntry findPhraseById(String id) {
        PhraseEntry result = null;
        Realm realm = Realm.getDefaultInstance();
        PhraseEntry realmItem = realm.where(PhraseEntry.class).equalTo("id", id).findFirst();

        if (realmItem != null) {
            result = realm.copyFromRealm(realmItem);
        }
        realm.close();
        return result;
    }

    /**
     * Returns the newest phrase of this type by createdAt, or null when that type has none.
     */
    public PhraseEntry findLatestPhraseByType(String typeTranslate) {
        PhraseEntry result = null;
        Realm realm = Realm.getDefaultInstance();
        PhraseEntry realmItem = realm.where(PhraseEntry.class).equalTo("typeTranslate", typeTranslate)
                .sort("createdAt", Sort.DESCENDING).findFirst();

        if (realmItem != null) {
            result = realm.copyFromRealm(realmItem);
        }
        realm.close();
        return result;
    }

    /**
     * Returns detached copies of every phrase of this type, newest createdAt first.
     */
    public ArrayList<PhraseEntry> getPhrasesByType(String typeTranslate) {
        Realm realm = Realm.getDefaultInstance();
        ArrayList<PhraseEntry> list = (ArrayList<PhraseEntry>) realm.copyFromRealm(realm.where(PhraseEntry.class).beginGroup()
                .equalTo("typeTranslate", typeTranslate).endGroup()
                .sort("createdAt", Sort.DESCENDING).findAll());
        realm.close();
        return list;
    }

    /**
     * executeTransaction commits when RecordTransactionCallback returns normally. If the callback
     * throws, it cancels the transaction and rethrows, and the exception is then caught and
     * printed here. The action count is bumped in either case.
     */
    public void updateRecord(HistoryItem item) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new RecordTransactionCallback(item));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdsManager.getInstance().addActionCount(1);
    }
}
