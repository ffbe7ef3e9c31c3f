/*
 * Drives the screens that show a saved photo translation: DetailPhotoActivity over the picture,
 * TextTranslatorActivity for the text, and TextActivity for a full-screen view. Each test saves a
 * record through TranslateRepository with save(), then opens a screen by passing its id in the ID
 * extra. Helpers fake taps, spinner picks, and reads of the clipboard and of the share intents
 * that Robolectric records instead of launching. Results from translation and repository writes
 * arrive asynchronously, so the tests wait on them with TestSupport.await rather than checking
 * right away.
 */
package solmenia.app.translatez;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.ads.SettingsManager;
import app.ads.TranslateRepository;
import io.realm.Realm;
import io.realm.RealmList;
import model.HistoryItem;
import model.HistoryItem2;
import model.TranslatedBlock;
import solmenia.app.translatez.activity.DetailPhotoActivity;
import solmenia.app.translatez.activity.TextActivity;
import solmenia.app.translatez.activity.TextTranslatorActivity;
import solmenia.app.translatez.application.MainApplication;
import views.ImageBlockOverlay;
import views.ImagePreview;
import views.TextBlockOverlay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RealPictures.class)
public class SavedTranslationTest {
    /**
     * Intent extra key that carries a record id to the detail and text screens.
     */
    private static final String ID = "detect_object_id_extra";
    /**
     * Source texts by line index; save() uses entry i for line i, so it accepts at most three line
     * languages.
     */
    private static final String[] SRC = {"Hello world", "The red house", "Good morning"};
    /**
     * Stored translations matching SRC entry by entry.
     */
    private static final String[] DST = {"Bonjour le monde", "La maison rouge", "Bonjour"};
    private final TranslateRepository repo = TranslateRepository.getInstance();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** A record English to French over a real picture: one line per language given, one block. */
    private String save(String source, String text, String... lineLanguages) throws Exception {
        RealmList<TranslatedBlock> lines = new RealmList<>();
        for (int i = 0; i < lineLanguages.length; i++) {
            lines.add(new TranslatedBlock(SRC[i], DST[i], lineLanguages[i], 40, 40 + 80 * i, 600, 100 + 80 * i, true, true));
        }
        // The picture shows the first two source lines; text may be null, empty or custom, and the
        // tests cover each case.
        HistoryItem item = new HistoryItem(source, "French", TestSupport.picture(SRC[0], SRC[1]).getPath(), lines, text);
        RealmList<TranslatedBlock> blocks = new RealmList<>();
        // One block holds both picture lines as a single text, and the text screen falls back to
        // it when a record has no lines.
        blocks.add(new TranslatedBlock("Hello world The red house", "Bonjour le monde La maison rouge", "en", 20, 20, 880, 280, true, true));
        item.setBlockItems(blocks);
        repo.saveRecord(item);
        // The id is read from the item after saving and is what the screens look up.
        return item.getId();
    }

    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work the activity posted during setup, so its views are filled before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static <T extends Activity> T open(Class<T> type, String id) {
        return launch(type, new Intent().putExtra(ID, id));
    }

    private static void touch(View view, float x, float y) {
        // A down and an up event at the same point 20 ms apart make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int tapForChoice(ViewGroup overlay) {
        View view = overlay.getChildAt(0);
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
        // Returns the checked row of the choice dialog that the tap opens.
        return ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().getCheckedItemPosition();
    }

    /** Picks a name from the spinner's drop-down, which leaves out the selected name. */
    private static void pick(MaterialSpinner spinner, String name) {
        int i = spinner.getItems().indexOf(name);
        // Indexes after the selected one shift down by one: with items A, B, C and B selected,
        // picking C (index 2) clicks row 1, while picking A clicks row 0.
        spinner.getListView().performItemClick(null, i > spinner.getSelectedIndex() ? i - 1 : i, 0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String clip(Activity a) {
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static Intent clickAndGetStarted(Activity a, int id) {
        a.findViewById(id).performClick();
        // Robolectric records the started intent instead of launching it, so the test can inspect
        // it.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String shared(Intent chooser) {
        // Share buttons wrap the real send intent in a chooser; the shared text lives on the inner
        // intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void detailPhotoShowsRecordOverPicture() throws Exception {
        // Two English lines, so the screen offers the choice between line and block views.
        String id = save("English", null, "en", "en");
        DetailPhotoActivity a = open(DetailPhotoActivity.class, id);
        ViewGroup image = a.findViewById(R.id.image_container);
        ViewGroup overlay = a.findViewById(R.id.overlay_layout);
        // Picture and overlay are added asynchronously; each container must end with exactly one
        // child.
        TestSupport.await(() -> image.getChildCount() == 1 && overlay.getChildCount() == 1);
        assertTrue(image.getChildAt(0) instanceof ImagePreview);
        assertTrue(overlay.getChildAt(0) instanceof ImageBlockOverlay);

        // Switching to blocks replaces the line overlay with a single text block overlay.
        a.findViewById(R.id.radio_blocks_button).performClick();
        // Waits for layout, so the tap at the block's centre lands inside a non-zero view.
        TestSupport.await(() -> overlay.getChildAt(0).getWidth() > 0);
        assertEquals(1, overlay.getChildCount());
        assertTrue(overlay.getChildAt(0) instanceof TextBlockOverlay);
        // The first choice dialog starts on item 0.
        assertEquals(0, tapForChoice(overlay));
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Picks item 1 and confirms; tapping again must show item 1 checked, so the choice is
        // kept.
        shadowOf(choice).clickOnItem(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tapForChoice(overlay));

        a.findViewById(R.id.bookmark_button).performClick();
        // The star icon changes at once, while the repository write is awaited separately below.
        assertEquals(R.drawable.ic_star_filled,
                shadowOf(((ImageView) a.findViewById(R.id.star_button)).getDrawable()).getCreatedFromResId());
        TestSupport.await(() -> repo.findRecord(id).isStarred());
        // Starring leaves the record in history as well.
        assertTrue(repo.findRecord(id).isHistory());
        a.findViewById(R.id.bookmark_button).performClick();
        TestSupport.await(() -> !repo.findRecord(id).isStarred());

        a.findViewById(R.id.close_button).performClick();
        // Closing hides the overlay as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        a.findViewById(R.id.reopen_button).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());

        Intent text = clickAndGetStarted(a, R.id.mode_switch_button);
        assertEquals(TextTranslatorActivity.class.getName(), text.getComponent().getClassName());
        // The text screen is opened for the same record id.
        assertEquals(id, text.getStringExtra(ID));
        a.findViewById(R.id.info_button).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("From: English\nTo: French"));
        a.findViewById(R.id.action_back_button).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void recordWithoutLinesShowsBlocksOnlyAndUnknownIdFinishes() throws Exception {
        // No line languages means no lines, so only the block view exists.
        DetailPhotoActivity a = open(DetailPhotoActivity.class, save("English", null));
        ViewGroup overlay = a.findViewById(R.id.overlay_layout);
        TestSupport.await(() -> overlay.getChildCount() == 1);
        assertTrue(overlay.getChildAt(0) instanceof TextBlockOverlay);
        // The line or block switch is hidden when there is nothing to switch between.
        assertEquals(View.GONE, a.findViewById(R.id.type_radio_group).getVisibility());

        // An id with no record makes the screen finish.
        assertTrue(open(DetailPhotoActivity.class, "missing").isFinishing());
    }

    @Test
    public void textViewRetranslatesEditsAndShares() throws Exception {
        TextTranslatorActivity a = open(TextTranslatorActivity.class, save("English", null, "en", "en"));
        MaterialSpinner from = a.findViewById(R.id.source_spinner);
        MaterialSpinner to = a.findViewById(R.id.target_spinner);
        assertEquals("English", from.getText().toString());
        assertEquals("French", to.getText().toString());
        // Source and target show the record's lines joined with newlines.
        assertEquals("Hello world\nThe red house", text(a, R.id.source_text));
        assertEquals("Bonjour le monde\nLa maison rouge", text(a, R.id.target_text));

        pick(to, "Spanish");
        // Changing the target language retranslates asynchronously.
        TestSupport.await(() -> text(a, R.id.target_text).contains("La casa roja"));

        // Tapping the source text opens the editor, filled with the current source.
        touch(a.findViewById(R.id.source_text), 5, 5);
        assertEquals(View.VISIBLE, a.findViewById(R.id.input_container).getVisibility());
        EditText input = a.findViewById(R.id.input_edit_text);
        assertEquals("Hello world\nThe red house", input.getText().toString());
        // Leading spaces and the trailing space and newline are dropped, leaving "Good morning".
        input.setText("  Good morning \n");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.GONE, a.findViewById(R.id.input_container).getVisibility());
        assertEquals("Good morning", text(a, R.id.source_text));
        // Finishing the edit with DONE closes the editor and retranslates the new text.
        TestSupport.await(() -> text(a, R.id.target_text).equals("Buenos días"));

        a.findViewById(R.id.copy_source_button).performClick();
        assertEquals("Good morning", clip(a));
        a.findViewById(R.id.copy_target_button).performClick();
        assertEquals("Buenos días", clip(a));
        assertEquals("Good morning", shared(clickAndGetStarted(a, R.id.share_source_button)));
        assertEquals("Buenos días", shared(clickAndGetStarted(a, R.id.share_target_button)));
        // Each full-view button opens TextActivity with the text and a matching title.
        Intent full = clickAndGetStarted(a, R.id.full_view_source_button);
        assertEquals(TextActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("Good morning", full.getStringExtra("text_result_extra"));
        assertEquals("Original text", full.getStringExtra("text_title_extra"));
        full = clickAndGetStarted(a, R.id.full_view_target_button);
        assertEquals("Buenos días", full.getStringExtra("text_result_extra"));
        assertEquals("Translation", full.getStringExtra("text_title_extra"));
    }

    @Test
    public void offlineRetranslationNeedsPremiumAndDownloadedPacks() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the finally block can bring the network back.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Shared application state; the finally block removes the Spanish pack again.
        List<String> downloaded = MainApplication.getInstance().signInHelper.downloadedLanguages;
        try {
            TextTranslatorActivity a = open(TextTranslatorActivity.class, save("English", null, "en"));
            MaterialSpinner to = a.findViewById(R.id.target_spinner);
            pick(to, "Spanish");
            // Without consent, offline retranslation is refused with a Premium message.
            assertEquals("Offline translation needs Premium", ShadowToast.getTextOfLatestToast());
            SettingsManager.getInstance().setConsent(true);
            // With consent set, Dutch still fails offline with a no-network message.
            pick(to, "Dutch");
            assertEquals("Translation is not available without a network", ShadowToast.getTextOfLatestToast());
            pick(to, "Spanish");
            // Spanish without its downloaded pack reports the language pair as unavailable.
            assertEquals("Translation is not available for the selected languages", ShadowToast.getTextOfLatestToast());

            MainApplication.getInstance().signInHelper.startDownload("es");
            TestSupport.await(() -> downloaded.contains("es"));
            // After the download, Dutch and then Spanish are picked again, and the Spanish
            // retranslation now succeeds offline.
            pick(to, "Dutch");
            pick(to, "Spanish");
            TestSupport.await(() -> text(a, R.id.target_text).equals("Hola Mundo"));
        } finally {
            downloaded.remove("es");
            shadowOf(cm).setActiveNetworkInfo(network);
        }
    }

    @Test
    public void sourceTextAndDetectedLanguageComeFromTheRows() throws Exception {
        // Two of the three lines are French, and the source is "Detect Language".
        TextTranslatorActivity a = open(TextTranslatorActivity.class, save("Detect Language", null, "en", "fr", "fr"));
        MaterialSpinner from = a.findViewById(R.id.source_spinner);
        assertEquals("Hello world\nThe red house\nGood morning", text(a, R.id.source_text));
        assertEquals("Detected French", from.getItems().get(0));
        // The detect entry is replaced by the detected language and is not offered as well.
        assertFalse(from.getItems().contains("Detect Language"));
        assertEquals("Detected French", from.getText().toString());

        // A non-empty record text takes the place of the lines as source, while the target comes
        // from the block.
        a = open(TextTranslatorActivity.class, save("English", "Own text"));
        assertEquals("Own text", text(a, R.id.source_text));
        assertEquals("Bonjour le monde La maison rouge", text(a, R.id.target_text));
        // An empty text falls back to the block's source text.
        a = open(TextTranslatorActivity.class, save("English", ""));
        assertEquals("Hello world The red house", text(a, R.id.source_text));
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Removes the French language rows, so the record opened next has a target that is not in
        // the table.
        realm.where(HistoryItem2.class).equalTo("localizedName", "French").findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
        // An unknown source name and a missing target language still open with the record's own
        // text.
        a = open(TextTranslatorActivity.class, save("Klingon", "Own text"));
        assertEquals("Own text", text(a, R.id.source_text));
        touch(a.findViewById(R.id.source_text), 5, 5);
        ((EditText) a.findViewById(R.id.input_edit_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Finishing the editor with DONE and no change keeps the text as it was.
        assertEquals("Own text", text(a, R.id.source_text));
        a = open(TextTranslatorActivity.class, "missing");
        // A missing id leaves the source empty and the editor can't be opened.
        assertEquals("", text(a, R.id.source_text));
        touch(a.findViewById(R.id.source_text), 5, 5);
        assertEquals(View.GONE, a.findViewById(R.id.input_container).getVisibility());
    }

    @Test
    public void cancelledEditRestoresTheSourceWithoutTranslating() throws Exception {
        TextTranslatorActivity a = open(TextTranslatorActivity.class, save("English", null, "en"));
        touch(a.findViewById(R.id.source_text), 5, 5);
        EditText input = a.findViewById(R.id.input_edit_text);
        input.setText("Changed");
        // IME_NULL, unlike DONE, cancels: the editor closes and the old source and target stay
        // unchanged.
        input.onEditorAction(EditorInfo.IME_NULL);
        assertEquals(View.GONE, a.findViewById(R.id.input_container).getVisibility());
        assertEquals("Hello world", text(a, R.id.source_text));
        assertEquals("Bonjour le monde", text(a, R.id.target_text));
    }

    @Test
    public void textScreenShowsCopiesSharesAndGoesUp() {
        TextActivity a = launch(TextActivity.class, new Intent()
                .putExtra("text_result_extra", " Hola mundo \n").putExtra("text_title_extra", "Translation"));
        // Shows the text exactly as passed, spaces and newline included.
        assertEquals(" Hola mundo \n", text(a, R.id.result_text_view));
        assertEquals("Translation", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        shadowOf(a).clickMenuItem(R.id.action_copy);
        // Copy and share trim the text, while the screen itself does not.
        assertEquals("Hola mundo", clip(a));
        shadowOf(a).clickMenuItem(R.id.action_share);
        assertEquals("Hola mundo", shared(shadowOf(a).getNextStartedActivity()));
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }
}
