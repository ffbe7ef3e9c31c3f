package solmenia.app.translatez.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import java.text.DateFormat;

import model.HistoryItem;
import solmenia.app.translatez.R;
import type.LanguageCode;
import type.TabType;

/** What the two photo screens share: the record, the overlay, and the actions of their menus. */
public class TranslateBaseActivity extends UpgradeActivity {
    protected HistoryItem historyItem;
    protected ViewGroup overlayContainer;
    protected View headerView;
    protected View controlLayout;
    protected View footerLayout;
    protected View resultLayout;
    protected View contentLayout;
    protected boolean isLineMode = true;
    /** True while a block's translation is shown from the overlay. */
    protected boolean translationShown;
    protected Bitmap previewBitmap;

    protected void setupBaseViews() {
        setupBottomLayout();
    }

    /** The picture the overlay is drawn over. */
    protected void setPreviewBitmap(Bitmap bitmap) {
        previewBitmap = bitmap;
    }

    /** Shows a block's translation, with its text as the title. */
    protected void showTranslationDetail(String text, String translation, String languageCode) {
        translationShown = true;
        Intent intent = new Intent(this, TextActivity.class);
        intent.putExtra("text_result_extra", translation);
        intent.putExtra("text_title_extra", text);
        startActivity(intent);
    }

    protected void openLanguagePicker(String languageId, LanguageCode type, int requestCode, boolean offlineMode) {
        Intent intent = new Intent(this, LanguageActivity.class);
        intent.putExtra("language_id_extra", languageId);
        intent.putExtra("type_language_extra", type);
        intent.putExtra("from_tab_index_extra", TabType.Image.getValue());
        intent.putExtra("offline_mode_extra", offlineMode);
        startActivityForResult(intent, requestCode);
    }

    /** Opens the offline language packs. */
    protected void openOfflineLanguages(boolean finishAfter) {
        Intent intent = new Intent(this, LanguageActivity.class);
        intent.putExtra("offline_mode_extra", true);
        startActivity(intent);
        if (finishAfter) {
            finish();
        }
    }

    /** The picked picture comes back to onActivityResult as request 3. */
    protected void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 3);
    }

    /** Starts the photo screen anew with the camera, in the same mode; it answers this screen's caller. */
    protected void retakePhoto() {
        startActivity(new Intent(this, PhotoTranslateActivity.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                .putExtra("from_tab_text_extra", getIntent().getBooleanExtra("from_tab_text_extra", false)));
        finish();
    }

    protected void onChangeTargetLanguage() {
    }

    protected void cropImage() {
    }

    protected void showMoreOptions() {
        new AlertDialog.Builder(this)
                .setItems(R.array.more_options, (dialog, which) -> {
                    if (which == 0) {
                        onChangeTargetLanguage();
                    } else if (which == 1) {
                        cropImage();
                    } else if (which == 2) {
                        retakePhoto();
                    } else {
                        openOfflineLanguages(false);
                    }
                })
                .show();
    }

    /** Opens the record as text. */
    protected void switchMode() {
        Intent intent = new Intent(this, TextTranslatorActivity.class);
        intent.putExtra("detect_object_id_extra", historyItem.getId());
        startActivity(intent);
    }

    protected void showInfo() {
        String message = getString(R.string.record_info, historyItem.getSourceLanguage(), historyItem.getTargetLanguage(),
                DateFormat.getDateTimeInstance().format(historyItem.getDetectedAt()));
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
