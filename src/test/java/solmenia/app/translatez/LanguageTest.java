/*
 * Drives the language picker in two modes under Robolectric: picking a source or target language
 * from extras, and the offline pack list opened with offline_mode_extra. Rows are read by binding
 * every adapter item into a fresh holder, so tests see the whole list as text, while taps go
 * through the real item views after a scroll. Pack state lives in the application helper's lists,
 * which tests seed before launch and tearDown puts back.
 */
package solmenia.app.translatez;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ads.SettingsManager;
import app.ads.SignInHelper;
import app.ads.TranslateRepository;
import model.RecentLanguage;
import solmenia.app.translatez.activity.LanguageActivity;
import solmenia.app.translatez.activity.UpgradePremiumActivity;
import solmenia.app.translatez.application.MainApplication;
import type.LanguageCode;
import type.TabType;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /**
     * Holds the downloading and downloaded language lists the pack screen shows.
     */
    private SignInHelper packs;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        packs = MainApplication.getInstance().signInHelper;
    }

    @After
    public void tearDown() {
        packs.downloadingLanguages.clear();
        // Leaves only English downloaded and nothing in progress, the state the first pack list
        // test expects at its start.
        packs.downloadedLanguages.retainAll(List.of("en"));
    }

    private static LanguageActivity launch(Intent intent) {
        LanguageActivity a = Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private static LanguageActivity pick(LanguageCode type, String currentId, TabType tab) {
        return launch(new Intent().putExtra("type_language_extra", type)
                .putExtra("language_id_extra", currentId).putExtra("from_tab_index_extra", tab.getValue()));
    }

    private static LanguageActivity packs() {
        return launch(new Intent().putExtra("offline_mode_extra", true));
    }

    private static void idle() {
        // 200 ms of looper time also runs short delayed tasks, such as the finish that follows a
        // pick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Each row as shown: "# title", or the language's name and its mark or pack state. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<String> rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder per item binds rows that are off screen too, so the list is complete
            // however small the window.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (holder.itemView instanceof TextView) {
                rows.add("# " + ((TextView) holder.itemView).getText());
            } else {
                ViewGroup row = (ViewGroup) holder.itemView;
                // Child 0 is the name and child 1 the mark or pack state; trim drops the trailing
                // space when the second is empty, so a plain row reads English.
                rows.add((((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText()).trim());
            }
        }
        return rows;
    }

    private static void tap(Activity a, String row) {
        int position = rows(a).indexOf(row);
        assertTrue(row, position >= 0);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // The row is scrolled into place and laid out before its holder is looked up, since
        // findViewHolderForAdapterPosition finds only rows that are laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void confirm(String button) {
        // Checks the positive button's label before pressing it, so the test also pins which
        // action the dialog offered.
        assertEquals(button, dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void pickedLanguageIsMarkedAndReturned() {
        TranslateRepository.getInstance().saveTypeLanguage(new RecentLanguage("4", "FROM"));
        LanguageActivity a = pick(LanguageCode.FROM, "2", TabType.Text);
        // French, saved as a recent source, heads the recents, and English, the current id,
        // carries the check mark in the full list.
        assertEquals(List.of("# Recent languages", "French", "# All languages", "Arabic", "Chinese (Simplified)",
                "Chinese (Traditional)", "Detect Language", "Dutch", "English \u2713"), rows(a).subList(0, 9));
        tap(a, "French");
        // The mark moves at once, before the delayed finish.
        assertTrue(rows(a).containsAll(List.of("French \u2713", "English")));
        idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("4", shadowOf(a).getResultIntent().getStringExtra("language_id_extra"));
        assertEquals(LanguageCode.FROM, shadowOf(a).getResultIntent().getSerializableExtra("type_language_extra"));
    }

    @Test
    public void backButtonReturnsThePickButSystemBackOrTheSameLanguageNothing() {
        TranslateRepository.getInstance().saveTypeLanguage(new RecentLanguage("4", "TO"));
        LanguageActivity a = pick(LanguageCode.TO, "2", TabType.Text);
        tap(a, "French");
        a.findViewById(R.id.back_button).performClick();
        assertTrue(a.isFinishing());
        assertEquals("4", shadowOf(a).getResultIntent().getStringExtra("language_id_extra"));

        a = pick(LanguageCode.TO, "2", TabType.Text);
        // System back cancels even without a pick.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        a = pick(LanguageCode.TO, "4", TabType.Text);
        tap(a, "French \u2713");
        idle();
        assertTrue(a.isFinishing());
        // Tapping the language that is already current finishes with no result intent.
        assertNull(shadowOf(a).getResultIntent());
    }

    @Test
    public void autoOnlyForTextTabSourceAndListsFollowTheirTypes() {
        TranslateRepository.getInstance().saveTypeLanguage(new RecentLanguage("1", "FROM"));
        TranslateRepository.getInstance().saveTypeLanguage(new RecentLanguage("1", "TO"));
        // With the same recent id saved for both lists, Detect Language appears twice for a
        // text-tab source, once for the image tab and never for voice.
        assertEquals(2, Collections.frequency(rows(pick(LanguageCode.FROM, "2", TabType.Text)), "Detect Language"));
        assertEquals(1, Collections.frequency(rows(pick(LanguageCode.FROM, "2", TabType.Image)), "Detect Language"));
        assertEquals(0, Collections.frequency(rows(pick(LanguageCode.FROM, "2", TabType.Voice)), "Detect Language"));
        List<String> to = rows(pick(LanguageCode.TO, "3", TabType.Text));
        assertEquals(List.of("# Recent languages", "Spanish \u2713", "# All languages", "Arabic"), to.subList(0, 4));
        assertFalse(to.contains("Detect Language"));
        assertTrue(to.contains("Urdu"));
        // Urdu is in the target list but not in the image tab's detect list.
        assertFalse(rows(pick(LanguageCode.DETECT, "2", TabType.Image)).contains("Urdu"));
    }

    @Test
    public void premiumUserDownloadsAPackAndListsFollowDownloads() {
        // The one-time purchase makes the settings report premium, as the isEnabled check
        // confirms.
        BillingClient.setTestPurchases("onetime");
        LanguageActivity a = packs();
        assertEquals(List.of("# Saved languages", "English Downloaded", "# Available languages", "Arabic Download",
                "French Download", "German Download", "Italian Download", "Japanese Download", "Korean Download",
                "Portuguese Download", "Russian Download", "Spanish Download"), rows(a));
        assertTrue(SettingsManager.getInstance().isEnabled());
        tap(a, "French Download");
        assertEquals("French", shadowOf(dialog()).getTitle().toString());
        confirm("Download");
        // Confirming Download adds the code after English.
        assertEquals(List.of("en", "fr"), packs.downloadedLanguages);

        packs.startDownload("de");
        idle();
        // Saved rows list downloaded languages by name, so German, started directly on the helper,
        // shows up once the looper runs.
        assertEquals(List.of("# Saved languages", "English Downloaded", "French Downloaded", "German Downloaded",
                "# Available languages", "Arabic Download", "Italian Download"), rows(a).subList(0, 7));
    }

    @Test
    public void packTapOffersCancelOrUpgradeAndNeedsAConnection() {
        packs.downloadingLanguages.add("de");
        packs.downloadedLanguages.add("zh-CN");
        LanguageActivity a = packs();
        List<String> rows = rows(a);
        assertEquals(List.of("# Saved languages", "Chinese (Simplified) Downloaded", "English Downloaded",
                "German Downloading\u2026", "# Available languages", "Arabic Download"), rows.subList(0, 6));
        // Chinese (Traditional) is not offered as a pack, even though Chinese (Simplified) is
        // saved.
        assertFalse(rows.contains("Chinese (Traditional) Download"));
        tap(a, "German Downloading\u2026");
        // A pack in progress offers Cancel, which returns it to the available list.
        confirm("Cancel");
        assertTrue(rows(a).contains("German Download"));

        tap(a, "French Download");
        // Without premium, a pack tap offers Upgrade, which opens the upgrade screen.
        confirm("Upgrade");
        assertEquals(UpgradePremiumActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        SettingsManager.getInstance().setConsent(true);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network reads as offline, so Download ends in a toast and the pack stays
        // available; the finally block restores the network for later tests.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            tap(a, "French Download");
            confirm("Download");
            assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
            assertTrue(rows(a).contains("French Download"));
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
    }
}
