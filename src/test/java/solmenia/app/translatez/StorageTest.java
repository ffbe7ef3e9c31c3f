/*
 * Tests TranslateRepository directly against its Realm storage, starting each test from
 * TestSupport.reset(). The tests cover photo records kept in a history list and a starred list,
 * language lookups and the recent-language lists, and saved translations and phrases. Records are
 * ordered by stored dates, so some tests set those dates and some sleep a few milliseconds between
 * writes to keep timestamps apart. The file tests also check that a record's picture file is
 * deleted with it, unless the record is still in the other list.
 */
package solmenia.app.translatez;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.ads.TranslateRepository;
import io.realm.RealmList;
import model.HistoryItem;
import model.HistoryItem2;
import model.PhraseEntry;
import model.RecentLanguage;
import model.TranslatedBlock;
import model.TranslationEntry;
import type.LanguageCode;
import type.TranslateMode;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final TranslateRepository repo = TranslateRepository.getInstance();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static HistoryItem record(String text, long detectedAt, boolean starred) throws Exception {
        HistoryItem item = new HistoryItem("English", "Spanish", File.createTempFile("photo", ".png").getPath(),
                new RealmList<>(), text);
        // The detection date orders the history list, newest first.
        item.setDetectedAt(new Date(detectedAt));
        item.setStarred(starred);
        TranslateRepository.getInstance().saveRecord(item);
        return item;
    }

    private static List<String> texts(List<HistoryItem> items) {
        return items.stream().map(HistoryItem::getText).toList();
    }

    private static List<String> names(List<HistoryItem2> languages) {
        return languages.stream().map(HistoryItem2::getName).toList();
    }

    private void recent(String id, String kind, long createdAt) {
        RecentLanguage recent = new RecentLanguage(id, kind);
        recent.setCreatedAt(new Date(createdAt));
        repo.saveTypeLanguage(recent);
    }

    @Test
    public void savedPhotoTranslations() throws Exception {
        HistoryItem old = record("old", 1000, false);
        HistoryItem recent = record("new", 2000, false);
        assertEquals("old", repo.findRecord(old.getId()).getText());
        // History is ordered by detection date, so "new" (2000) comes before "old" (1000).
        assertEquals(List.of("new", "old"), texts(repo.getRecords(false)));

        repo.updateStarred(recent, true);
        // Keeps the two star timestamps apart, so the starred order is fixed.
        Thread.sleep(5);
        repo.updateStarred(old, true);
        // Starred records are listed by the time they were starred, latest first.
        assertEquals(List.of("old", "new"), texts(repo.getRecords(true)));
        repo.updateStarred(old, false);
        assertEquals(List.of("new"), texts(repo.getRecords(true)));

        // Date 3000 moves "old" ahead of "new" (2000) in history.
        repo.updateHistoryFlag(old, true, new Date(3000));
        assertEquals(List.of("old", "new"), texts(repo.getRecords(false)));
        // Clearing the history flag takes "new" out of the history list.
        repo.updateHistoryFlag(recent, false, new Date(4000));
        assertEquals(List.of("old"), texts(repo.getRecords(false)));

        HistoryItem changed = repo.findRecord(old.getId());
        changed.setLineItems(new RealmList<>());
        changed.getLineItems().add(new TranslatedBlock("Hello", "Hola", "en", 0, 0, 9, 9, true, true));
        repo.updateRecord(changed);
        assertEquals("Hola", repo.findRecord(old.getId()).getLineItems().get(0).getTargetText());

        repo.deleteRecord(old);
        assertNull(repo.findRecord(old.getId()));
        // Deleting a record also deletes its picture file.
        assertFalse(new File(old.getFilePath()).exists());
    }

    @Test
    public void clearingOneListKeepsRecordsStillInTheOther() throws Exception {
        HistoryItem historyOnly = record("history only", 1000, false);
        HistoryItem both = record("both", 2000, true);
        HistoryItem bothToo = record("both too", 3000, true);

        // Clearing history deletes records found only there, with their file, and only unflags
        // records that are also starred.
        repo.deleteRecords(new ArrayList<>(List.of(historyOnly, both)), false);
        assertNull(repo.findRecord(historyOnly.getId()));
        assertFalse(new File(historyOnly.getFilePath()).exists());
        HistoryItem kept = repo.findRecord(both.getId());
        assertTrue(kept.isStarred());
        assertFalse(kept.isHistory());

        // Clearing starred unstars a record still in history and keeps its file.
        repo.deleteRecords(new ArrayList<>(List.of(bothToo)), true);
        kept = repo.findRecord(bothToo.getId());
        assertFalse(kept.isStarred());
        assertTrue(kept.isHistory());
        assertTrue(new File(bothToo.getFilePath()).exists());

        // "both" is now in neither list, so clearing starred removes the record and its file.
        repo.deleteRecords(new ArrayList<>(List.of(both)), true);
        assertNull(repo.findRecord(both.getId()));
        assertFalse(new File(both.getFilePath()).exists());
    }

    @Test
    public void languages() {
        Integer[] all = {TranslateMode.Translate.getValue(), TranslateMode.Detect.getValue(), TranslateMode.Both.getValue()};
        // 22 languages across the translate, detect and both modes.
        assertEquals(22, repo.findLanguagesByType(all).size());
        assertEquals("English", repo.findLanguageById("2").getName());
        assertEquals("right", repo.findLanguageByKey("ar").getAlignment());
        assertEquals("4", repo.findLanguageByName("French").getId());
        List<HistoryItem2> detect = repo.findLanguagesByType(new Integer[]{TranslateMode.Detect.getValue()});
        assertEquals(List.of("Detect Language"), names(detect));

        List<String> offline = names(repo.getOfflineLanguages());
        assertFalse(offline.isEmpty());
        // Offline languages come sorted by name, ignoring case.
        assertEquals(offline.stream().sorted(String.CASE_INSENSITIVE_ORDER).toList(), offline);

        recent("3", "TO", 1000);
        recent("4", "TO", 2000);
        recent("5", "FROM", 3000);
        // Recent lists are newest first: id 4 (French, 2000) before id 3 (Spanish, 3000 is FROM).
        assertEquals(List.of("French", "Spanish"), names(repo.getRecentLanguages(LanguageCode.TO)));
        assertEquals("French", repo.findLatestByLanguage(LanguageCode.TO).getName());
        // Saving id 3 again with a fresh date moves Spanish to the front without adding a second
        // entry.
        repo.saveTypeLanguage(new RecentLanguage("3", "TO"));
        assertEquals(List.of("Spanish", "French"), names(repo.getRecentLanguages(LanguageCode.TO)));
        assertEquals(1, repo.getRecentLanguages(LanguageCode.FROM).size());
    }

    @Test
    public void recentLanguagesKeepTheNewestFive() {
        for (int id = 3; id <= 9; id++) {
            recent(String.valueOf(id), "FROM", id * 1000L);
        }
        List<String> ids = repo.getRecentLanguages(LanguageCode.FROM).stream().map(HistoryItem2::getId).toList();
        // Ids 3 to 9 are saved with times 3000 to 9000; only the five newest, 9 down to 5, remain.
        assertEquals(List.of("9", "8", "7", "6", "5"), ids);
    }

    @Test
    public void latestLanguageFallsBackToTheFirstTranslateLanguage() {
        // With no recent DETECT entry the result is English.
        assertEquals("English", repo.findLatestByLanguage(LanguageCode.DETECT).getName());
        recent("99", "DETECT", 1000);
        // Id 99 matches no language, so the fallback still applies.
        assertEquals("English", repo.findLatestByLanguage(LanguageCode.DETECT).getName());
    }

    @Test
    public void translationsAndPhrases() throws Exception {
        HistoryItem2 en = repo.findLanguageByKey("en");
        HistoryItem2 es = repo.findLanguageByKey("es");
        TranslationEntry hello = new TranslationEntry("Hello", "Hola", en, es, "Text");
        // Keeps creation times apart, so the list order is fixed.
        Thread.sleep(5);
        TranslationEntry house = new TranslationEntry("House", "Casa", en, es, "Text");
        TranslationEntry spoken = new TranslationEntry("Hi", "Hola", en, es, "Voice");
        // Clears logs, so only the event logged by the next save is counted.
        ShadowLog.clear();
        repo.saveTranslation(hello);
        assertEquals(1, ShadowLog.getLogsForTag("Event").stream().filter(l -> l.msg.startsWith("fullads_action_count")).count());
        repo.saveTranslation(house);
        repo.saveTranslation(spoken);

        assertEquals("Hola", repo.findTranslationById(hello.getId()).getTranslateText());
        assertEquals(hello.getId(), repo.findTranslation("Hello", "Hola", "en", "es", "Text").getId());
        assertEquals(List.of(house.getId(), hello.getId()),
                repo.getTranslationsByType("Text").stream().map(TranslationEntry::getId).toList());
        repo.deleteTranslation(hello);
        assertNull(repo.findTranslationById(hello.getId()));
        repo.deleteTranslations(new ArrayList<>(List.of(house, spoken)));
        assertNull(repo.findTranslationById(house.getId()));
        assertNull(repo.findTranslationById(spoken.getId()));

        PhraseEntry first = new PhraseEntry("Good night", "Buenas noches", en, es, "Voice");
        Thread.sleep(5);
        PhraseEntry second = new PhraseEntry("Thanks", "Gracias", en, es, "Voice");
        repo.savePhrase(first);
        repo.savePhrase(second);
        assertEquals("Gracias", repo.findPhraseById(second.getId()).getTranslateText());
        // Phrases are listed newest first as well.
        assertEquals(List.of("Thanks", "Good night"),
                repo.getPhrasesByType("Voice").stream().map(PhraseEntry::getOriginalText).toList());
        repo.deletePhrases(new ArrayList<>(List.of(first)));
        assertEquals(List.of("Thanks"),
                repo.getPhrasesByType("Voice").stream().map(PhraseEntry::getOriginalText).toList());
    }

    @Test
    public void findTranslationNeedsAllFiveFields() {
        HistoryItem2 en = repo.findLanguageByKey("en");
        repo.saveTranslation(new TranslationEntry("Hello", "Hola", en, repo.findLanguageByKey("es"), "Text"));
        // Each row changes exactly one of the five fields of the saved entry.
        String[][] misses = {{"Hi", "Hola", "en", "es", "Text"}, {"Hello", "Hi", "en", "es", "Text"},
                {"Hello", "Hola", "fr", "es", "Text"}, {"Hello", "Hola", "en", "fr", "Text"},
                {"Hello", "Hola", "en", "es", "Voice"}};
        for (String[] m : misses) {
            // The joined row is the failure message, naming which field broke the match.
            assertNull(String.join(",", m), repo.findTranslation(m[0], m[1], m[2], m[3], m[4]));
        }
    }
}
