/*
 * Checks the main screen's wiring under Robolectric: each button should start a given screen, and
 * results fed back through receiveResult should turn into a started TextActivity whose text extra
 * the tests read. It also seeds history records and the saved tab choice before launch, and checks
 * the back dialog with and without consent.
 */
package solmenia.app.translatez;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ads.AppPrefs;
import app.ads.SettingsManager;
import app.ads.TranslateRepository;
import model.HistoryItem;
import model.PhraseEntry;
import solmenia.app.translatez.activity.BookmarkTranslateActivity;
import solmenia.app.translatez.activity.DetailPhotoActivity;
import solmenia.app.translatez.activity.LanguageActivity;
import solmenia.app.translatez.activity.MainActivity;
import solmenia.app.translatez.activity.PhotoTranslateActivity;
import solmenia.app.translatez.activity.TextActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Asserts the class of the next started activity and returns its intent, so the caller can
     * feed a result back to that same request.
     */
    private static Intent next(Activity activity, int viewId, Class<?> expected) {
        activity.findViewById(viewId).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String shownText(ShadowActivity shadow) {
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("text_result_extra");
    }

    @Test
    public void opensEveryScreenAndShowsWhatTheyReturn() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(a);
        next(a, R.id.photo_button, PhotoTranslateActivity.class);
        // The offline button opens the language screen in pack mode.
        assertTrue(next(a, R.id.offline_button, LanguageActivity.class).getBooleanExtra("offline_mode_extra", false));

        Intent textMode = next(a, R.id.photo_text_button, PhotoTranslateActivity.class);
        assertTrue(textMode.getBooleanExtra("from_tab_text_extra", false));
        // Recognized text from text-mode photo capture goes straight to the text screen.
        shadow.receiveResult(textMode, Activity.RESULT_OK, new Intent().putExtra("text_recognize_extra", "Hello"));
        assertEquals("Hello", shownText(shadow));

        PhraseEntry phrase = new PhraseEntry("Thanks", "Gracias", null, null, "Text");
        TranslateRepository.getInstance().savePhrase(phrase);
        Intent bookmarks = next(a, R.id.bookmarks_button, BookmarkTranslateActivity.class);
        shadow.receiveResult(bookmarks, Activity.RESULT_OK, new Intent().putExtra("text_translate_id_extra", phrase.getId()));
        // A bookmark result is shown as the original, a blank line, then the translation.
        assertEquals("Thanks\n\nGracias", shownText(shadow));
    }

    @Test
    public void listsHistoryOrStarredAndOpensARecord() {
        HistoryItem history = new HistoryItem("English", "Spanish", null, null, "Hello");
        HistoryItem starred = new HistoryItem("English", "French", null, null, "Bye");
        starred.setStarred(true);
        starred.setHistory(false);
        TranslateRepository.getInstance().saveRecord(history);
        TranslateRepository.getInstance().saveRecord(starred);
        // Tab 1 lists history-only records, so the starred record stays hidden until the starred
        // tab is clicked, which stores 0.
        AppPrefs.setHistoryTabSelected(1);

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = a.findViewById(R.id.history_list);
        assertEquals(1, list.getAdapter().getCount());
        // Each adapter item is the language pair joined by an arrow, a newline, then the text.
        assertEquals("English → Spanish\nHello", list.getAdapter().getItem(0));

        a.findViewById(R.id.starred_tab).performClick();
        assertEquals(0, AppPrefs.getHistoryTabSelected());
        assertEquals("English → French\nBye", list.getAdapter().getItem(0));
        // Clicking the starred row opens the detail screen with that record's id.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailPhotoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(starred.getId(), detail.getStringExtra("detect_object_id_extra"));
    }

    @Test
    public void backShowsTheAdDialogUnlessPremium() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.onBackPressed();
        // Without consent, back shows a dialog and the screen stays open.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(a.isFinishing());

        SettingsManager.getInstance().setConsent(true);
        // With consent given, the same back press finishes the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
