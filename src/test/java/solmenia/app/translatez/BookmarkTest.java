/*
 * Drives the bookmark screen under Robolectric: each test saves phrases through the shared
 * repository, launches the screen on the text tab, and reads the shown tab's RecyclerView rows,
 * the toolbar's edit item, dialogs and the speech shadow. The helpers depend on the screen's
 * layout: the text tab is pager item 0, and each row's first child is the original text. Every UI
 * step is followed by draining the main looper so its results are visible.
 */
package solmenia.app.translatez;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

import app.ads.TranslateRepository;
import fragment.TextBookmarkFragment;
import model.PhraseEntry;
import solmenia.app.translatez.activity.BookmarkTranslateActivity;
import type.TabType;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
    /**
     * Singleton shared with the screen, so the phrases saved here are what it lists.
     */
    private final TranslateRepository repo = TranslateRepository.getInstance();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private PhraseEntry save(String original, String translation, TabType tab) throws InterruptedException {
        // Keeps consecutive saves a few milliseconds apart, since the tests check newest-first
        // order.
        Thread.sleep(5);
        // The tab's enum name is the type the repository filters on, as
        // getPhrasesByType(TabType.Text.name()) shows later.
        PhraseEntry phrase = new PhraseEntry(original, translation, repo.findLanguageById("2"), repo.findLanguageById("3"), tab.name());
        repo.savePhrase(phrase);
        return phrase;
    }

    private static BookmarkTranslateActivity launch() {
        BookmarkTranslateActivity a = Robolectric.buildActivity(BookmarkTranslateActivity.class,
                new Intent().putExtra("from_tab_index_extra", TabType.Text.getValue())).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void showTab(Activity a, int index) {
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(index).select();
        idle();
    }

    /** The list of the shown tab. */
    private static RecyclerView page(BookmarkTranslateActivity a) {
        // Page 0 is the text tab; the loop takes the resumed fragment that is a
        // TextBookmarkFragment when that tab is shown, and any other resumed fragment otherwise,
        // so pages the pager keeps alive but not resumed are ignored.
        boolean textTab = ((ViewPager2) a.findViewById(R.id.view_pager)).getCurrentItem() == 0;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isResumed() && f instanceof TextBookmarkFragment == textTab) {
                return (RecyclerView) f.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    private static List<String> shown(BookmarkTranslateActivity a) {
        RecyclerView list = page(a);
        List<String> originals = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads only the rows currently laid out as children, which covers the few phrases
            // these tests save.
            originals.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return originals;
    }

    private static MenuItem editItem(Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_edit);
    }

    private static void assertEditMode(Activity a, boolean on) {
        // Edit mode is checked two ways at once: the menu title reads Done and the edit action
        // text is visible; outside it, the title is Edit and the text is gone.
        assertEquals(on ? "Done" : "Edit", editItem(a).getTitle().toString());
        assertEquals(on ? View.VISIBLE : View.GONE, a.findViewById(R.id.edit_action_text).getVisibility());
    }

    @Test
    public void bothTabsListTheirPhrasesNewestFirst() throws Exception {
        save("Hello", "Hola", TabType.Text);
        save("Good night", "Buenas noches", TabType.Text);
        save("Thank you", "Gracias", TabType.Voice);
        BookmarkTranslateActivity a = launch();
        // Good night was saved last, so it leads; the voice phrase stays on its own tab.
        assertEquals(List.of("Good night", "Hello"), shown(a));
        assertTrue(editItem(a).isVisible());
        showTab(a, 1);
        assertEquals(List.of("Thank you"), shown(a));
        assertTrue(editItem(a).isVisible());
    }

    @Test
    public void editModeDeletesTheSelectedPhrasesAfterConfirmation() throws Exception {
        save("Hello", "Hola", TabType.Text);
        PhraseEntry night = save("Good night", "Buenas noches", TabType.Text);
        BookmarkTranslateActivity a = launch();
        shadowOf(a).clickMenuItem(R.id.action_edit);
        assertEditMode(a, true);
        // Rows are newest first, so child 1 is Hello; it is the only selected row, and Good night
        // must survive the delete.
        page(a).getChildAt(1).performClick();
        a.findViewById(R.id.delete_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete the selected bookmarks?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<PhraseEntry> left = repo.getPhrasesByType(TabType.Text.name());
        assertEquals(1, left.size());
        assertEquals(night.getId(), left.get(0).getId());
        assertEquals(List.of("Good night"), shown(a));
        assertEditMode(a, false);

        // A long press alone enters edit mode; moving to the voice tab, which has no phrases,
        // leaves edit mode and hides the edit item.
        page(a).getChildAt(0).performLongClick();
        assertEditMode(a, true);
        showTab(a, 1);
        assertEditMode(a, false);
        assertFalse(editItem(a).isVisible());
    }

    @Test
    public void tappedPhraseComesBackToTheCaller() throws Exception {
        PhraseEntry phrase = save("Thank you", "Gracias", TabType.Voice);
        BookmarkTranslateActivity a = launch();
        showTab(a, 1);
        page(a).getChildAt(0).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(phrase.getId(), shadowOf(a).getResultIntent().getStringExtra("text_translate_id_extra"));
        // The default of true means the check passes only if the extra is present and false.
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("from_history_extra", true));
    }

    @Test
    public void playSpeaksThePhraseOfTheShownTab() throws Exception {
        save("Hello", "Hola", TabType.Text);
        save("Thank you", "Gracias", TabType.Voice);
        BookmarkTranslateActivity a = launch();
        showTab(a, 1);
        a.findViewById(R.id.play_button).performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The test calls the stored init listener with SUCCESS itself, then reads the last spoken
        // text.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Gracias", tts.getLastSpokenText());
    }

    @Test
    public void editSelectDeleteAndPlayWorkAfterARecreate() throws Exception {
        save("Hello", "Hola", TabType.Text);
        save("Good night", "Buenas noches", TabType.Text);
        ActivityController<BookmarkTranslateActivity> c = Robolectric.buildActivity(BookmarkTranslateActivity.class,
                new Intent().putExtra("from_tab_index_extra", TabType.Text.getValue())).setup();
        // recreate rebuilds the screen, so the checks below run against the new instance returned
        // by c.get().
        c.recreate();
        idle();
        BookmarkTranslateActivity a = c.get();
        assertTrue(editItem(a).isVisible());
        page(a).getChildAt(0).performLongClick();
        // After the long press, this click selects Hello instead of returning a result; only Hello
        // is deleted, so the long press did not select Good night.
        page(a).getChildAt(1).performClick();
        assertFalse(a.isFinishing());
        a.findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("Good night"), shown(a));

        a.findViewById(R.id.play_button).performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Play speaks the translation of the one remaining phrase.
        assertEquals("Buenas noches", tts.getLastSpokenText());
    }
}
