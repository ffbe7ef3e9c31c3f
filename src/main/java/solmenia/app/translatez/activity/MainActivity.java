/*
 * Home screen built on UpgradeActivity. onCreate wires the history list, the quick-open switch and
 * the tab buttons, and onResume reloads the records so changes made while another screen was open
 * appear. onClick, a click handler taking the tapped view, starts the photo, bookmark, offline
 * language and premium screens; two of them answer onActivityResult, which opens the returned text
 * in TextActivity. The chosen history tab is read from and written to AppPrefs, and showRecords
 * loads starred or history records from it.
 */
package solmenia.app.translatez.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;

import app.ads.AdsManager;
import app.ads.AppPrefs;
import app.ads.DialogHelper;
import app.ads.NotificationHelper;
import app.ads.SettingsManager;
import app.ads.TranslateRepository;
import model.HistoryItem;
import model.PhraseEntry;
import solmenia.app.translatez.R;
import type.TabType;

/** The launcher: opens every screen and lists the saved photo translations. */
public class MainActivity extends UpgradeActivity {
    /**
     * Request codes that tell onActivityResult which screen answered.
     */
    private static final int REQUEST_PHOTO_TEXT = 1;
    private static final int REQUEST_BOOKMARK = 2;
    /** History tabs as AppPrefs keeps them. */
    private static final int TAB_STARRED = 0;
    private static final int TAB_HISTORY = 1;

    private ListView historyList;
    /**
     * Starts empty so a tap is never looked up in null; replaced on each showRecords call.
     */
    private ArrayList<HistoryItem> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        historyList = findViewById(R.id.history_list);
        // position indexes records directly, which holds because the adapter rows are built from
        // records in the same order.
        historyList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, DetailPhotoActivity.class);
            // Only the record's id travels in the extra.
            intent.putExtra("detect_object_id_extra", records.get(position).getId());
            startActivity(intent);
        });
        CompoundButton quickOpen = findViewById(R.id.quick_open_switch);
        // The stored state is applied before the listener is attached, so this does not fire
        // setQuickOpen.
        quickOpen.setChecked(AppPrefs.isQuickOpenApp());
        quickOpen.setOnCheckedChangeListener((button, checked) -> setQuickOpen(checked));
        boolean starred = AppPrefs.getHistoryTabSelected() == TAB_STARRED;
        ((RadioButton) findViewById(starred ? R.id.starred_tab : R.id.history_tab)).setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showRecords();
    }

    private void setQuickOpen(boolean on) {
        AppPrefs.setQuickOpenApp(on);
        // The notification follows the switch: shown when on, cancelled when off.
        if (on) {
            NotificationHelper.showNotification(this);
        } else {
            NotificationHelper.cancelNotification(this);
        }
    }

    private void showRecords() {
        // Passes true for the starred tab, false for history.
        records = TranslateRepository.getInstance().getRecords(AppPrefs.getHistoryTabSelected() == TAB_STARRED);
        ArrayList<String> rows = new ArrayList<>();
        for (HistoryItem item : records) {
            // Each row is the two language names with an arrow, then the text on a second line,
            // for example "English → French\nHello".
            rows.add(item.getSourceLanguage() + " → " + item.getTargetLanguage() + "\n" + item.getText());
        }
        // A new adapter each call replaces all the old rows at once.
        historyList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Picks the action by view id; a view with any other id is ignored.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.photo_button) {
            startActivity(new Intent(this, PhotoTranslateActivity.class));
        } else if (id == R.id.photo_text_button) {
            // The text-mode photo screen answers REQUEST_PHOTO_TEXT with its text under
            // text_recognize_extra.
            startActivityForResult(new Intent(this, PhotoTranslateActivity.class).putExtra("from_tab_text_extra", true), REQUEST_PHOTO_TEXT);
        } else if (id == R.id.bookmarks_button) {
            // Bookmarks open on the Text tab and answer REQUEST_BOOKMARK with a phrase id.
            startActivityForResult(new Intent(this, BookmarkTranslateActivity.class)
                    .putExtra("from_tab_index_extra", TabType.Text.getValue()), REQUEST_BOOKMARK);
        } else if (id == R.id.offline_button) {
            startActivity(new Intent(this, LanguageActivity.class).putExtra("offline_mode_extra", true));
        } else if (id == R.id.premium_button) {
            showUpgrade(false);
        } else if (id == R.id.starred_tab || id == R.id.history_tab) {
            // Saves the chosen tab first, because showRecords reads it back from AppPrefs.
            AppPrefs.setHistoryTabSelected(id == R.id.starred_tab ? TAB_STARRED : TAB_HISTORY);
            showRecords();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without data is dropped, since both branches read extras from
        // data.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PHOTO_TEXT) {
            showText(data.getStringExtra("text_recognize_extra"));
        } else if (requestCode == REQUEST_BOOKMARK) {
            // The bookmark screen returns only an id; when no phrase is found nothing opens.
            PhraseEntry phrase = TranslateRepository.getInstance().findPhraseById(data.getStringExtra("text_translate_id_extra"));
            if (phrase != null) {
                // Original and translation are joined by a blank line into one text.
                showText(phrase.getOriginalText() + "\n\n" + phrase.getTranslateText());
            }
        }
    }

    private void showText(String text) {
        // The text is passed on as received, even if null.
        startActivity(new Intent(this, TextActivity.class).putExtra("text_result_extra", text));
    }

    /** Before leaving, a user who is not premium sees the ad dialog when a native ad is loaded. */
    @Override
    public void onBackPressed() {
        AdsManager ads = AdsManager.getInstance();
        // Any of three conditions skips the dialog: no AdsManager instance, SettingsManager
        // enabled, or shouldShowNativeAd(false) returning false.
        if (ads == null || SettingsManager.getInstance().isEnabled() || !ads.shouldShowNativeAd(false)) {
            super.onBackPressed();
            return;
        }
        // Back is not passed on here: the positive choice opens the upgrade screen and keeps this
        // one, the negative one finishes it.
        DialogHelper.getInstance().showAdDialog(this, new DialogHelper.ActionCallback() {
            @Override
            public void onPositive() {
                showUpgrade(false);
            }

            @Override
            public void onNegative() {
                finish();
            }
        });
    }
}
