/*
 * Lets the user pick a source or target language, or, in offline mode, manage downloadable
 * language packs. onCreate registers with LanguageNotifier, reads the mode and language role from
 * the intent, and fills two lists. These are handed to LanguageAdapter under two section titles:
 * saved and available in offline mode, recent and all otherwise. In picking mode a tap records the
 * choice, which returnResult hands back when the back button view is clicked or confirmSelection
 * runs. Download taps go through confirmation dialogs to SignInHelper, and onLanguagesChanged
 * refreshes the list when the notifier reports a change.
 */
package solmenia.app.translatez.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import adapter.LanguageAdapter;

import callback.RefreshListTask;
import callback.ScrollListTask;

import databinding.LanguageBinding;

import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.utils.ConnectivityReceiver;

import app.ads.DialogHelper;
import app.ads.SettingsManager;
import app.ads.SignInHelper;
import app.ads.TranslateRepository;

import java.util.ArrayList;
import java.util.Collections;

import listener.LanguageChangeListener;

import model.HistoryItem2;

import notifier.LanguageNotifier;

import type.LanguageCode;
import type.TabType;
import type.TranslateMode;

import app.ads.EntryComparator;

public class LanguageActivity extends UpgradeActivity implements LanguageChangeListener {
    /**
     * Id of the language currently set for this role. The adapter marks it as selected, and
     * returnResult reports a pick only when the picked id differs from it.
     */
    private String languageId;
    private LanguageBinding binding;
    /**
     * Offline mode clears and refills these same lists, which the adapter keeps after setupList.
     * Picking mode assigns new lists, but only once, in onCreate before the adapter is created.
     */
    private ArrayList<HistoryItem2> savedLanguages = new ArrayList<>();
    private ArrayList<HistoryItem2> availableLanguages = new ArrayList<>();
    private LanguageAdapter adapter;
    private LanguageCode languageType;
    private int fromTabIndex;
    /**
     * Defaults to true, so with no intent extras at all the screen runs in offline mode.
     */
    private boolean offlineMode = true;

    /**
     * Set by taps in picking mode only; it stays null in offline mode.
     */
    private HistoryItem2 selectedLanguage = null;

    public static void refreshListCallback(LanguageActivity a) {
        a.refreshList();
    }

    public static void confirmSelectionCallback(LanguageActivity a) {
        a.confirmSelection();
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    private void confirmSelection() {
        returnResult(selectedLanguage);
    }

    /**
     * There are three cases. A pack that is already downloading offers a cancel. Otherwise, if
     * SettingsManager reports enabled, a download confirmation appears. Otherwise an upgrade
     * prompt appears instead.
     */
    private void onLanguageDownload(final HistoryItem2 languageObject, final int pos) {
        MainApplication.logEvent("Tap_Download_Language", 1);

        final SignInHelper signInHelper = MainApplication.getInstance().signInHelper;

        if (signInHelper.downloadingLanguages.contains(languageObject.getCode())) {
            DialogHelper.getInstance().showConfirmDialog(this, languageObject.getName(), getString(R.string.alert_language_pack_downloading_message),
                    getString(R.string.action_cancel), getString(R.string.action_close),
                    new DialogHelper.ActionCallback() {
                        @Override
                        public void onPositive() {
                            signInHelper.cancelDownload(languageObject.getCode());
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
        } else {
            if (SettingsManager.getInstance().isEnabled()) {
                DialogHelper.getInstance().showConfirmDialog(this, languageObject.getName(), getString(R.string.alert_language_pack_download_message),
                        getString(R.string.action_download), getString(R.string.action_close),
                        new DialogHelper.ActionCallback() {
                            @Override
                            public void onPositive() {
                                String packCode = languageObject.getCode();

                                // The pack is requested by the part of the code before the first
                                // dash, e.g. "pt-BR" becomes "pt"; a code without a dash is used
                                // whole.
                                if (packCode.contains("-")) {
                                    packCode = packCode.substring(0, packCode.indexOf("-"));
                                }

                                if (ConnectivityReceiver.isConnected()) {
                                    MainApplication.logEvent("Start_Download_Language", 1);
                                    signInHelper.startDownload(packCode);
                                    // In offline mode a download moves the item into the saved
                                    // section, so both lists are rebuilt. In picking mode only the
                                    // tapped row is redrawn.
                                    if (offlineMode) {
                                        loadLanguages();
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        adapter.notifyItemChanged(pos);
                                    }

                                } else {
                                    // Without a connection, the pack is reported to SignInHelper
                                    // as failed and no download starts.
                                    signInHelper.onDownloadFailed(packCode);
                                    Toast.makeText(LanguageActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onNegative() {

                            }
                        });
            } else {
                DialogHelper.getInstance().showConfirmDialog(this, getString(R.string.title_pro_upgrade),
                        getString(R.string.message_pro_upgrade), getString(R.string.action_upgrade), getString(R.string.action_close),
                        new DialogHelper.ActionCallback() {
                            @Override
                            public void onPositive() {
                                showUpgrade(false);
                            }

                            @Override
                            public void onNegative() {

                            }
                        });
            }
        }
    }

    /**
     * Ignored in offline mode. The list refresh runs after 100 ms to show the new selection, and
     * ScrollListTask runs 50 ms after that.
     */
    private void onLanguagePick(HistoryItem2 languageObject) {
        if (!offlineMode) {
            selectedLanguage = languageObject;
            new Handler().postDelayed(new RefreshListTask(this), 100);
            new Handler().postDelayed(new ScrollListTask(this), 150);
        }
    }

    /**
     * With no extras, nothing is read and the title is left unchanged. With extras but no offline
     * flag, getBoolean gives false, so picking mode is used.
     */
    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            offlineMode = getIntent().getExtras().getBoolean("offline_mode_extra");

            if (!offlineMode) {
                this.languageType = (LanguageCode) getIntent().getExtras().getSerializable("type_language_extra");
                this.languageId = getIntent().getExtras().getString("language_id_extra");

                fromTabIndex = getIntent().getIntExtra("from_tab_index_extra", 0);

                if (fromTabIndex == TabType.Voice.getValue()) {
                    binding.titleTextView.setText("Select a language");
                } else {
                    // A TO role gives "Translate to"; FROM and DETECT both give "Translate from".
                    binding.titleTextView.setText(this.languageType == LanguageCode.TO ? "Translate to" : "Translate from");
                }
            } else {
                binding.titleTextView.setText("Offline Mode");
            }
        }
    }

    /**
     * fromTabIndex values 0, 1 and 2 get the text, voice and image colors; any other value changes
     * nothing. Offline mode never reads the tab extra, so it keeps 0 and the text colors. The
     * status bar color is set only on Lollipop and later.
     */
    private void applyTabColor() {
        switch (fromTabIndex) {
            case 0:
                binding.toolbarLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorTextPrimary, getTheme()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().setStatusBarColor(getResources().getColor(R.color.colorTextToolbar));
                }
                break;
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().setStatusBarColor(getResources().getColor(R.color.colorVoiceToolbar));
                }
                binding.toolbarLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorVoiceSecondary, getTheme()));
                break;
            case 2:
                binding.toolbarLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorImagePrimary, getTheme()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().setStatusBarColor(getResources().getColor(R.color.colorImageToolbar));
                }
                break;
        }
    }

    private void setupList() {
        adapter = new LanguageAdapter(getApplicationContext(), savedLanguages, availableLanguages,
                new String[]{getString(offlineMode ? R.string.title_saved_languages : R.string.title_recent_languages),
                        getString(offlineMode ? R.string.title_available_languages : R.string.title_all_languages)},
                offlineMode);
        adapter.setSelectedLanguageId(this.languageId);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        binding.recyclerView.setAdapter(adapter);

        adapter.setOnItemActionListener(new LanguageAdapter.OnItemActionListener() {
            @Override
            public void onPick(HistoryItem2 item) {
                onLanguagePick(item);
            }

            @Override
            public void onDownload(HistoryItem2 item, int pos) {
                onLanguageDownload(item, pos);
            }
        });
    }

    private void loadLanguages() {
        if (offlineMode) {
            ArrayList<HistoryItem2> categories = TranslateRepository.getInstance().getOfflineLanguages();
            savedLanguages.clear();

            // Walks backwards so that removing index ii does not shift the items still to be
            // visited. A pack that is downloading or downloaded moves to savedLanguages, and any
            // other pack whose code contains "zh-" is dropped. Example: codes [de, fr, zh-TW] with
            // fr downloaded give saved [fr] and available [de].
            for (int ii = categories.size() - 1; ii >= 0; ii--) {
                HistoryItem2 item = categories.get(ii);
                boolean saved = MainApplication.getInstance().signInHelper.downloadingLanguages.contains(item.getCode())
                        || MainApplication.getInstance().signInHelper.downloadedLanguages.contains(item.getCode());
                if (saved) {
                    savedLanguages.add(0, item);
                    categories.remove(ii);
                } else if (item.getCode().contains("zh-")) {
                    categories.remove(ii);
                }
            }

            availableLanguages.clear();
            availableLanguages.addAll(categories);

            // add(0) during the backward walk restores the source order, but this sort decides the
            // final order anyway.
            Collections.sort(savedLanguages, EntryComparator.INSTANCE);
        } else {
            savedLanguages = TranslateRepository.getInstance().getRecentLanguages(this.languageType);

            // When picking a target, or when opened from the voice tab, the first auto-detect
            // entry is removed from the recents.
            if (fromTabIndex == TabType.Voice.getValue() || this.languageType == LanguageCode.TO) {
                for (int ii = 0; ii < savedLanguages.size(); ii++) {
                    if (savedLanguages.get(ii).getCode().equals("auto")) {
                        savedLanguages.remove(ii);
                        break;
                    }
                }
            }

            // With no recents, the current language fills the top section if it can be found.
            if (savedLanguages.size() == 0) {
                HistoryItem2 languageObj = TranslateRepository.getInstance().findLanguageById(this.languageId);
                if (languageObj != null) {
                    savedLanguages.add(languageObj);
                }
            }

            // Lists languages of type Translate or Both. For DETECT, the first slot becomes
            // Detect, so Detect or Both are listed.
            Integer[] types = new Integer[]{TranslateMode.Translate.getValue(), TranslateMode.Both.getValue()};
            if (this.languageType == LanguageCode.DETECT) {
                types[0] = TranslateMode.Detect.getValue();
            }
            availableLanguages = TranslateRepository.getInstance().findLanguagesByType(types);
            // Only a source picker opened from the text tab offers auto-detect. It is inserted at
            // the front, but the sort below sets its final place.
            if (fromTabIndex == TabType.Text.getValue() && this.languageType == LanguageCode.FROM) {
                HistoryItem2 autoLanguage = TranslateRepository.getInstance().findLanguageByKey("auto");
                if (autoLanguage != null) {
                    availableLanguages.add(0, autoLanguage);
                }
            }
        }

        Collections.sort(availableLanguages, EntryComparator.INSTANCE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = LanguageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Registered before loading and unregistered in onDestroy, so change notices reach only a
        // live screen.
        LanguageNotifier.getInstance().register(this);
        // The order matters: the mode and role from the intent drive loadLanguages, and setupList
        // needs the filled lists.
        readIntentExtras();
        loadLanguages();
        setupList();
        applyTabColor();
        bottomLayout = binding.bottomLayout;

        setupBottomLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LanguageNotifier.getInstance().unregister(this);
    }

    /**
     * RESULT_OK with the new id and role is set only for a pick that differs from the current
     * language. Otherwise the activity finishes without setting a result, which the caller
     * receives as canceled.
     */
    private void returnResult(HistoryItem2 languageObject) {
        if (languageObject != null
                && !languageObject.getId().equals(this.languageId)) {
            Intent result = new Intent();
            result.putExtra("language_id_extra", languageObject.getId());
            result.putExtra("type_language_extra", this.languageType);
            setResult(RESULT_OK, result);
        }
        finish();
        overridePendingTransition(R.anim.activity_translate_none_language, R.anim.activity_translate_go_down_language);
    }

    @Override
    public void onBackPressed() {
        // System back discards any pick.
        returnResult(null);
    }

    @Override
    public void onLanguagesChanged() {
        // Only offline lists depend on download state, so picking mode just redraws.
        if (offlineMode) {
            loadLanguages();
        }
        adapter.notifyDataSetChanged();
    }

    public void onClick(View view) {
        // Unlike system back, this button returns the picked language.
        if (view.getId() == R.id.back_button) {
            returnResult(selectedLanguage);
        }
    }
}
