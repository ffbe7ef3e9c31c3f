/*
 * Shows a stored translation record and lets the user change its languages, edit the source text
 * and translate it again. onCreate loads the record named by an intent extra, then builds the two
 * language spinners, fills the source and target text, and wires the listeners. Spinner, touch and
 * editor events arrive through the listener classes at the static call* entry points, which
 * forward to the private handlers. The handlers share the sourceLanguage and targetLanguage
 * fields, which are set only when a record was found. translate() goes online through
 * TranslationApi when connected; otherwise it uses SignInHelper offline, but only when both
 * language codes are in the offline list.
 */
package solmenia.app.translatez.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdsManager;
import app.ads.SettingsManager;
import app.ads.SignInHelper;
import app.ads.TranslateRepository;

import com.jaredrummler.materialspinner.MaterialSpinner;

import model.HistoryItem;
import model.HistoryItem2;

import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.network.NetworkClient;
import solmenia.app.translatez.network.TranslationApi;
import solmenia.app.translatez.utils.ConnectivityReceiver;

import utilities.EditTextUtils;
import app.ads.EntryComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import listeners.SourceEditorActionListener;
import listeners.SourceSpinnerListener;
import listeners.SourceTouchListener;
import listeners.TargetSpinnerListener;

import bindings.TextTranslatorBinding;

import type.TranslateMode;

public class TextTranslatorActivity extends UpgradeActivity implements View.OnClickListener {

    private TextTranslatorBinding binding;

    /**
     * Once setupSourceLanguages has run, each source spinner position is also an index into
     * detectLanguages, which is why onSourceSelected can use the position directly;
     * translateLanguages lines up with the target spinner the same way.
     */
    private ArrayList<HistoryItem2> detectLanguages;
    private ArrayList<HistoryItem2> translateLanguages;

    /**
     * Holds the source text as it was when editing began, so cancelling the editor can put it
     * back.
     */
    private String lastSourceText = "";
    private HistoryItem historyItem;
    private HistoryItem2 sourceLanguage;
    private HistoryItem2 targetLanguage;

    /**
     * Only DOWN and MOVE are stored, so an UP that directly follows a DOWN counts as a tap, and a
     * drag does not open the editor.
     */
    private int lastTouchAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order of the steps below matters: the record must be loaded before the languages and
        // texts read it, and setupLanguages must run before populateTexts, whose gravity update
        // reads sourceLanguage. The initial spinner selections are made before any selection
        // listener is attached.
        this.binding = TextTranslatorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        this.contentContainer = binding.contentContainer;

        this.setSupportActionBar(binding.toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.type_text));

        this.loadHistoryItem();
        this.setupLanguages();
        this.populateTexts();
        this.setupListeners();
        this.setupEditorListener();

        this.setupAds();
    }

    private void loadHistoryItem() {
        var detectObjectId = getIntent().getStringExtra("detect_object_id_extra");
        // When no record matches, historyItem stays null: setupLanguages then does nothing, and
        // populateTexts shows empty text.
        historyItem = TranslateRepository.getInstance().findRecord(detectObjectId);
    }

    /**
     * Builds the source spinner from the detect-capable languages. When the record says "Detect
     * Language", it counts each row's language and puts a "Detected X" label first for the most
     * common one.
     */
    private void setupSourceLanguages() {
        loadDetectLanguages();

        final var selectNames = new ArrayList<String>();
        int selectIndex = 0;
        boolean hasDetect = false;

        var sourceName = this.historyItem.getSourceLanguage();
        if (sourceName.equals("Detect Language")) {
            HashMap<String, Integer> languageCounts = new HashMap<String, Integer>();
            // Line items are used when there are any; otherwise the block items are used.
            var rows = this.historyItem.getLineItems() != null && this.historyItem.getLineItems().size() > 0 ? this.historyItem.getLineItems() : this.historyItem.getBlockItems();
            for (var row : rows) {
                if (row.getLanguage() != null) {
                    //Check if iso exists in map.
                    int count = 0;
                    if (languageCounts.get(row.getLanguage()) != null) {
                        count = languageCounts.get(row.getLanguage());
                    }

                    //Increase count and add to map.
                    count++;
                    languageCounts.put(row.getLanguage(), count);
                }
            }

            // The comparison is strict, so on a tie the entry met first in HashMap iteration order
            // wins. For example, rows en, en, fr give en the count 2, so en is the detected
            // language.
            Map.Entry<String, Integer> maxEntry = null;
            //Iterate map to get most common element.
            for (Map.Entry<String, Integer> entry : languageCounts.entrySet()) {
                //If first entry then make it maxEntry.
                if(maxEntry == null) {
                    maxEntry = entry;
                }
                else if(entry.getValue() > maxEntry.getValue()) {
                    maxEntry = entry;
                }
            }
            if (maxEntry != null) {
                var category = TranslateRepository.getInstance().findLanguageByKey(maxEntry.getKey());
                if (category != null) {
                    hasDetect = true;
                    selectNames.add(getString(R.string.detected_x, category.getName()));
                }
            }
        }

        // Sorting happens before any names are built, so the spinner names and detectLanguages
        // follow the same order.
        Collections.sort(this.detectLanguages, EntryComparator.INSTANCE);
        // The detected label comes first among the names, so "auto", which it stands for, comes
        // first among the languages: positions in both lists then match.
        for (var i = 0; hasDetect && i < detectLanguages.size(); i++) {
            if (detectLanguages.get(i).getCode().equals("auto")) {
                detectLanguages.add(0, detectLanguages.remove(i));
                break;
            }
        }
        for (var i = 0; i < detectLanguages.size(); i++) {
            var category = this.detectLanguages.get(i);
            // The "auto" entry gets no name of its own, because the detected label already at
            // index 0 stands for it.
            if (hasDetect && category.getCode().equals("auto")) {

            } else {
                selectNames.add(category.getName());
            }

            // If no name matches, index 0 is selected and its language becomes the source.
            if (category.getName().toLowerCase().equals(sourceName.toLowerCase())) {
                // The match ignores case, and when several names match, the last one wins.
                selectIndex = i;
                sourceLanguage = category;
            }
        }
        if (sourceLanguage == null) {
            sourceLanguage = detectLanguages.get(0);
        }

        binding.sourceSpinner.setItems(selectNames);
        binding.sourceSpinner.setSelectedIndex(selectIndex);
    }

    private void setupLanguages() {
        // Without a record, both spinners stay empty and sourceLanguage and targetLanguage stay
        // null.
        if (this.historyItem != null) {
            this.setupSourceLanguages();
            this.setupTargetLanguages();
        }
    }

    /**
     * Same matching as the source list, on the sorted translate languages. With no match, index 0
     * is selected and its language becomes the target.
     */
    private void setupTargetLanguages() {
        loadTranslateLanguages();
        Collections.sort(this.translateLanguages, EntryComparator.INSTANCE);

        var targetName = this.historyItem.getTargetLanguage();
        int selectIndex = 0;
        final var selectNames = new ArrayList<String>();
        for (var i = 0; i < this.translateLanguages.size(); i++) {
            var category = this.translateLanguages.get(i);
            selectNames.add(category.getName());

            if (category.getName().toLowerCase().equals(targetName.toLowerCase())) {
                selectIndex = i;
                targetLanguage = category;
            }
        }
        if (targetLanguage == null) {
            targetLanguage = translateLanguages.get(0);
        }

        binding.targetSpinner.setItems(selectNames);
        binding.targetSpinner.setSelectedIndex(selectIndex);
    }

    private void hideKeyboard() {
        // The keyboard is hidden using the focused view's window token; with nothing focused,
        // there is nothing to hide.
        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(final View view) {
        // Each button copies, shares or opens its own side's text in full, then logs its own
        // analytics event.
        if (view.getId() == R.id.copy_source_button) {
            this.copyText(binding.sourceText.getText().toString());
            MainApplication.logEvent("copy_from", 1.0F);
        } else if (view.getId() == R.id.share_source_button) {
            this.shareText(binding.sourceText.getText().toString());
            MainApplication.logEvent("share_from", 1.0F);
        } else if (view.getId() == R.id.full_view_source_button) {
            this.openFullView(binding.sourceText.getText().toString(), getString(R.string.original_text));
            MainApplication.logEvent("full_view_from", 1.0F);
        } else if (view.getId() == R.id.copy_target_button) {
            this.copyText(binding.targetText.getText().toString());
            MainApplication.logEvent("copy_to", 1.0F);
        } else if (view.getId() == R.id.share_target_button) {
            this.shareText(binding.targetText.getText().toString());
            MainApplication.logEvent("share_to", 1.0F);
        } else if (view.getId() == R.id.full_view_target_button) {
            this.openFullView(binding.targetText.getText().toString(), getString(R.string.translated));
            MainApplication.logEvent("full_view_to", 1.0F);
        }
    }

    /**
     * Done closes the editor, trims the typed text and translates it, and returns true so the
     * action counts as handled. Any other action with a null key event, or the back key, closes
     * the editor and restores lastSourceText, discarding the edit.
     */
    private boolean handleEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.hideKeyboard();
            binding.inputEditText.clearFocus();
            binding.inputContainer.setVisibility(View.GONE);

            // Trimming means "  hi \n" is shown and translated as "hi".
            var text = binding.inputEditText.getText().toString().trim();
            binding.sourceText.setText(text);
            this.setTextAndTranslate(text, true);

            return true;
        } else {
            if (keyEvent == null || keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                binding.inputEditText.clearFocus();
                binding.inputContainer.setVisibility(View.GONE);
                binding.sourceText.setText(this.lastSourceText);
                return false;
            }
        }

        return false;
    }

    /**
     * Always returns false, so the text view still gets its normal touch handling after this runs.
     */
    private boolean handleTouch(final View view, final MotionEvent event) {
        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchAction = MotionEvent.ACTION_DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                this.lastTouchAction = MotionEvent.ACTION_MOVE;
                break;
            case MotionEvent.ACTION_UP:
                // With no record there is no source language, so nothing to edit or translate.
                if (this.lastTouchAction == MotionEvent.ACTION_DOWN && this.sourceLanguage != null) {
                    this.startEditing();
                }
                break;
        }

        return false;
    }

    private void onSourceSelected(MaterialSpinner view, int position, long id, Object item) {
        try {
            // This works because detectLanguages lines up with the spinner positions. If the
            // position is out of range, the exception is printed and the previous language and
            // translation remain.
            sourceLanguage = this.detectLanguages.get(position);
            translate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onTargetSelected(MaterialSpinner view, int position, long id, Object item) {
        try {
            // Uses the same position-to-list mapping as the source spinner, against
            // translateLanguages.
            targetLanguage = this.translateLanguages.get(position);
            translate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupEditorListener() {
        binding.inputEditText.setOnEditorActionListener(new SourceEditorActionListener(this));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        binding.copySourceButton.setOnClickListener(this);
        binding.shareSourceButton.setOnClickListener(this);
        binding.fullViewSourceButton.setOnClickListener(this);

        binding.copyTargetButton.setOnClickListener(this);
        binding.shareTargetButton.setOnClickListener(this);
        binding.fullViewTargetButton.setOnClickListener(this);

        this.setupSpinnerListeners();

        binding.sourceText.setOnTouchListener(new SourceTouchListener(this));
    }

    private void setupSpinnerListeners() {
        binding.sourceSpinner.setOnItemSelectedListener(new SourceSpinnerListener(this));
        binding.targetSpinner.setOnItemSelectedListener(new TargetSpinnerListener(this));
    }

    @SuppressLint("RtlHardcoded")
    private void updateSourceGravity() {
        // Any alignment other than "left" places the text on the right; with no source language
        // it stays on the left.
        if (sourceLanguage == null || sourceLanguage.getAlignment().equals("left")) {
            binding.sourceText.setGravity(Gravity.TOP | Gravity.LEFT);
        } else {
            binding.sourceText.setGravity(Gravity.TOP | Gravity.RIGHT);
        }
    }

    @SuppressLint("RtlHardcoded")
    private void updateInputGravity(final HistoryItem2 category) {
        // There is no null check here; startEditing is the caller, and it is reached only when
        // sourceLanguage is set.
        if (category.getAlignment().equals("left")) {
            binding.inputEditText.setGravity(Gravity.TOP | Gravity.LEFT);
        } else {
            binding.inputEditText.setGravity(Gravity.TOP | Gravity.RIGHT);
        }
    }

    /**
     * The target actions are shown only when the translated text is not blank. This method also
     * hides the progress view, so calling it ends the busy state on every translate path.
     */
    private void updateButtons() {
        var text = binding.targetText.getText().toString().trim();
        var visible = text.length() > 0;

        binding.copyTargetButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.shareTargetButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.fullViewTargetButton.setVisibility(visible ? View.VISIBLE : View.GONE);

        binding.progressView.setVisibility(View.GONE);
    }

    /**
     * Joins each row's source and target text with newlines. For example, rows (a, x) and (b, y)
     * give "a\nb" and "x\ny" after trimming. The record's own text replaces the joined source when
     * it is not empty.
     */
    private void populateTexts() {
        var sourceTextSb = new StringBuilder();
        var targetTextSb = new StringBuilder();
        String mainSource = "";

        if (this.historyItem != null) {
            mainSource = this.historyItem.getText();
            var rows = this.historyItem.getLineItems() != null && this.historyItem.getLineItems().size() > 0 ? this.historyItem.getLineItems() : this.historyItem.getBlockItems();
            for (var row : rows) {
                sourceTextSb.append(row.getSourceText()).append("\n");
                targetTextSb.append(row.getTargetText()).append("\n");
            }
        }

        binding.sourceText.setText(mainSource != null && mainSource.length() > 0 ? mainSource : sourceTextSb.toString().trim());
        binding.targetText.setText(targetTextSb.toString().trim());

        EditTextUtils.refresh(binding.sourceText);
        EditTextUtils.refresh(binding.targetText);

        this.updateSourceGravity();
        this.updateButtons();
    }

    /**
     * Picks one of three messages: translation is disabled in settings; both languages support
     * offline use but the pair still failed the offline check; or the network is missing.
     */
    private void showTranslationUnavailable() {
        if (!SettingsManager.getInstance().isEnabled()) {
            Toast.makeText(this, getString(R.string.translation_services_are_disabled), Toast.LENGTH_SHORT).show();
        } else {
            if (sourceLanguage != null && targetLanguage != null && sourceLanguage.isOfflineSupported() && targetLanguage.isOfflineSupported()) {
                Toast.makeText(this, getString(R.string.translation_are_not_available_for_selected_languages), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.translation_is_not_available_due_to_no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showKeyboard(final View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Creates a new list on each call, holding the languages whose type is Detect or Both.
     */
    private void loadDetectLanguages() {
        detectLanguages = new ArrayList<>();
        var types = new Integer[] { TranslateMode.Detect.getValue(), TranslateMode.Both.getValue() };
        detectLanguages.addAll(TranslateRepository.getInstance().findLanguagesByType(types));
    }

    /**
     * Holds the Translate and Both types, so one language can appear in both lists.
     */
    private void loadTranslateLanguages() {
        translateLanguages = new ArrayList<>();
        var types = new Integer[] { TranslateMode.Translate.getValue(), TranslateMode.Both.getValue() };
        translateLanguages.addAll(TranslateRepository.getInstance().findLanguagesByType(types));
    }

    private void translate() {
        var text = binding.sourceText.getText().toString().trim();

        // The old result is cleared first, so a failed or refused translation leaves the target
        // empty with its buttons hidden.
        binding.targetText.setText(null);
        this.updateButtons();

        // Offline, only codes in offlineLanguages.codes are accepted, checked after the region suffix
        // is cut; "zh-TW" becomes "zh".
        if (!ConnectivityReceiver.isConnected()) {
            var codes = MainApplication.getInstance().offlineLanguages.codes;
            var fromCode = sourceLanguage.getCode();
            if (fromCode.contains("-")) fromCode = fromCode.substring(0, fromCode.indexOf("-"));
            var toCode = targetLanguage.getCode();
            if (toCode.contains("-")) toCode = toCode.substring(0, toCode.indexOf("-"));
            var valid = codes.contains(toCode) && codes.contains(fromCode);

            if (valid) {
                // The progress view is cleared by updateButtons in both callbacks.
                binding.progressView.setVisibility(View.VISIBLE);
                SignInHelper.getInstance().translate(text, fromCode, toCode, new SignInHelper.TaskFailureCallback() {
                    @Override
                    public void onFailure(Exception exception) {
                        updateButtons();
                        Toast.makeText(TextTranslatorActivity.this, exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        MainApplication.logEvent("translate_offline_failed", 1.0F);
                    }

                    @Override
                    public void onSuccess(String result) {
                        binding.progressView.setVisibility(View.GONE);
                        binding.targetText.setText(result);
                        updateButtons();
                    }
                });
            } else {
                showTranslationUnavailable();
            }
        } else {
            // The online call uses the full codes, region suffix included, and counts as an action
            // for AdsManager; the offline path does neither.
            binding.progressView.setVisibility(View.VISIBLE);

            NetworkClient.prepare();
            AdsManager.getInstance().addActionCount(1);

            TranslationApi.translate(text, sourceLanguage.getCode(), targetLanguage.getCode(), new TranslationApi.TranslationCallback() {
                @Override
                public void onSuccess(String responseText, String lang) {
                    binding.targetText.setText(responseText);
                    updateButtons();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    MainApplication.logEvent("translate_online_failed", 1.0F);

                    updateButtons();
                    Toast.makeText(TextTranslatorActivity.this, throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The text and title are handed to TextActivity as intent extras.
     */
    private void openFullView(String text, String title) {
        var intent = new Intent(this, TextActivity.class);
        intent.putExtra("text_result_extra", text);
        intent.putExtra("text_title_extra", title);
        startActivity(intent);
    }

    // Entry points used by the listener classes.
    public static void callTargetSelected(TextTranslatorActivity activity, MaterialSpinner view, int position, long id, Object item) {
        activity.onTargetSelected(view, position, id, item);
    }

    public static boolean callTouch(TextTranslatorActivity activity, View view, MotionEvent event) {
        return activity.handleTouch(view, event);
    }

    public static boolean callEditorAction(TextTranslatorActivity activity, TextView textView, int actionId, KeyEvent keyEvent) {
        return activity.handleEditorAction(textView, actionId, keyEvent);
    }

    public static void callSourceSelected(TextTranslatorActivity activity, MaterialSpinner view, int position, long id, Object item) {
        activity.onSourceSelected(view, position, id, item);
    }

    /**
     * Saves the current text so it can be restored on cancel, and places the cursor at the end. It
     * aligns the input to match the source language, then shows the editor, focuses it and opens
     * the keyboard.
     */
    private void startEditing() {
        this.lastSourceText = binding.sourceText.getText().toString();
        binding.inputEditText.setText(lastSourceText);
        binding.inputEditText.setHint(getString(R.string.tap_here_to_enter_x_text, sourceLanguage.getName()));
        binding.inputEditText.setSelection(binding.inputEditText.getText().toString().length());

        this.updateInputGravity(sourceLanguage);

        binding.inputContainer.setVisibility(View.VISIBLE);
        binding.inputEditText.requestFocus();
        this.showKeyboard(binding.inputEditText);
    }

    /**
     * With translate false, this only shows the text and resets the target side.
     */
    public void setTextAndTranslate(String text, boolean translate) {
        binding.sourceText.setText(text);
        binding.targetText.setText(null);
        this.updateButtons();
        if (translate) this.translate();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        var id = item.getItemId();
        // The toolbar's up arrow acts the same as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
