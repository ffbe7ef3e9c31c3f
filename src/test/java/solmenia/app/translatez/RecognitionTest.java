/*
 * Runs photo text recognition and translation end to end under Robolectric, and also checks the
 * translation callbacks of TranslationApi and SignInHelper directly. Each test starts from
 * TestSupport.reset() with one recent target language stored, so the expected translations are
 * Spanish. The connected network is saved before each test and put back after it, because one test
 * switches the device offline. The photo flow goes from a picture file through
 * PhotoTranslateActivity's translate button into a new repository record, whose line blocks are
 * then checked for position and text.
 */
package solmenia.app.translatez;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.ads.SignInHelper;
import app.ads.TranslateRepository;
import model.HistoryItem;
import model.RecentLanguage;
import model.TranslatedBlock;
import solmenia.app.translatez.activity.PhotoTranslateActivity;
import solmenia.app.translatez.network.NetworkClient;
import solmenia.app.translatez.network.TranslationApi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RealPictures.class)
public class RecognitionTest {
    /**
     * Taken from the application's system service so that shadowOf can switch the active network
     * off and back on.
     */
    private ConnectivityManager network;
    /**
     * Active network at setUp time, restored in online() so an offline test does not leak into the
     * next one.
     */
    private NetworkInfo connected;

    /** Keeps whatever answer a translation gives: the text, or the failure. */
    static class Answer implements TranslationApi.TranslationCallback, SignInHelper.TaskFailureCallback {
        /**
         * Stays null until a callback fires; tests poll it for non-null, and a later callback
         * would overwrite it.
         */
        Object value;

        public void onSuccess(String text, String detected) {
            value = text;
        }

        public void onSuccess(String text) {
            value = text;
        }

        public void onFailure(Throwable t) {
            value = t;
        }

        public void onFailure(Exception e) {
            value = e;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Stores language id "3" as the recent target; StorageTest's lookups show that id is
        // Spanish, which the expected "hola mundo" relies on.
        TranslateRepository.getInstance().saveTypeLanguage(new RecentLanguage("3", "TO"));
        network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        connected = network.getActiveNetworkInfo();
    }

    @After
    public void online() {
        // Runs even when a test fails midway, so the saved network state always comes back.
        shadowOf(network).setActiveNetworkInfo(connected);
    }

    /** Translates a picture of two printed lines on the photo screen; the lines of the new record. */
    private List<String> translatePicture(int records) throws Exception {
        Intent intent = new Intent().putExtra("uri_extra",
                Uri.fromFile(TestSupport.picture("Hello world", "The red house")).toString());
        PhotoTranslateActivity a = Robolectric.buildActivity(PhotoTranslateActivity.class, intent).setup().get();
        a.findViewById(R.id.translate_button).performClick();
        // The wait is for an exact total, not just a non-empty list, so the second call in a test
        // blocks until its own new record exists rather than returning on the first one.
        TestSupport.await(() -> TranslateRepository.getInstance().getRecords(false).size() == records);
        // getRecords(false) lists newest first, so index 0 is the record this run just made.
        HistoryItem item = TranslateRepository.getInstance().getRecords(false).get(0);
        List<String> lines = new ArrayList<>();
        int i = 0;
        for (TranslatedBlock b : item.getLineItems()) {
            // Every recognised line must span most of the picture's width.
            assertTrue(b.getLeft() < 80 && b.getRight() > 250);
            assertTrue(b.getTop() > 60 + 90 * i && b.getBottom() < 140 + 90 * i++);
            // Lowercased so that recognition or translation casing does not affect the comparison.
            lines.add((b.getSourceText() + " = " + b.getTargetText()).toLowerCase());
        }
        return lines;
    }

    @Test
    public void printedWordsAreRecognizedAndTranslatedOnlineAndOffline() throws Exception {
        List<String> expected = List.of("hello world = hola mundo", "the red house = la casa roja");
        assertEquals(expected, translatePicture(1));

        // Downloads the Spanish pack and waits for it, so the offline run that follows has a local
        // model.
        SignInHelper.getInstance().startDownload("es");
        TestSupport.await(() -> SignInHelper.getInstance().downloadedLanguages.contains("es"));
        // A null active network makes the device offline for the second run.
        shadowOf(network).setActiveNetworkInfo(null);
        // Two records are expected now, the online one and the offline one.
        assertEquals(expected, translatePicture(2));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_offline_recognition),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unsupportedPairAndMissingPackReachFailure() {
        Answer online = new Answer();
        Answer offline = new Answer();
        // English to French through the online API is expected to fail.
        TranslationApi.translate("Hello world", "en", "fr", online);
        // English to "la" through SignInHelper has no downloaded pack and is expected to fail as
        // well.
        SignInHelper.getInstance().translate("Hello world", "en", "la", offline);
        // Both calls are asynchronous, so the test waits until each callback has stored something.
        TestSupport.await(() -> online.value != null && offline.value != null);
        assertTrue(online.value instanceof Throwable);
        assertTrue(offline.value instanceof Exception);
    }

    @Test
    public void cancelAllDropsAPendingAnswer() throws Exception {
        // Drains pending main-looper work first, so the idle check below reacts only to the reply
        // of this request.
        shadowOf(Looper.getMainLooper()).idle();
        Answer dropped = new Answer();
        TranslationApi.translate("Hello world", "en", "es", dropped);
        long end = System.currentTimeMillis() + 60000;
        // Polls for up to 60 seconds until the answer is queued on the main looper but not yet
        // delivered.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Cancels while the answer is still queued; idling afterwards must not deliver it.
        NetworkClient.cancelAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dropped.value);

        // A fresh request after cancelAll must still succeed, showing cancellation does not block
        // later calls.
        Answer next = new Answer();
        TranslationApi.translate("Hello world", "en", "es", next);
        TestSupport.await(() -> next.value != null);
        assertEquals("hola mundo", next.value.toString().toLowerCase());
    }
}
