/*
 * Lists the saved phrases of one type in a RecyclerView built in code, reporting to the host only
 * when the activity implements MenuStateListener. onResume reloads from TranslateRepository each
 * time and then tells the host whether any items exist. The host drives editing through
 * setEditMode, hasSelection and deleteSelected. Selection is kept as phrase ids, not positions, so
 * it survives reloads. playCurrent creates a TextToSpeech on first use and speaks once the engine
 * reports ready; onDestroy shuts it down.
 */
package fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.ads.TranslateRepository;
import listener.MenuStateListener;
import model.PhraseEntry;

/**
 * The saved phrases of one type, newest first. A tap opens a phrase; a long press asks the host
 * for edit mode, in which taps select rows for deletion.
 */
public abstract class BookmarkFragment extends Fragment {
    /** Argument: true for the text tab's colours. */
    public static final String ARG_TEXT_THEME = "text_theme";

    /**
     * Passed to getPhrasesByType on every reload.
     */
    private final String phraseType;
    /**
     * Sent with each host callback so the host can tell which tab reported.
     */
    private final boolean isText;
    private final ArrayList<PhraseEntry> items = new ArrayList<>();
    private final Set<String> selectedIds = new HashSet<>();
    private final Adapter adapter = new Adapter();
    private boolean editMode;
    private TextToSpeech tts;
    /**
     * Set by the engine's init callback; nothing is spoken until it is true.
     */
    private boolean ttsReady;
    /**
     * Phrase waiting to be spoken; a new request replaces it, so only the latest one is spoken.
     */
    private PhraseEntry pending;

    /**
     * Package-private, so only subclasses in this package supply the phrase type and tab flag.
     */
    BookmarkFragment(String phraseType, boolean isText) {
        this.phraseType = phraseType;
        this.isText = isText;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up phrases added or deleted while another screen was
        // shown.
        reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tts != null) {
            // Nulling the field lets a later playCurrent build a fresh engine.
            tts.shutdown();
            tts = null;
        }
    }

    private MenuStateListener host() {
        // Null while detached or when the activity lacks MenuStateListener, so every caller checks
        // it first.
        return getActivity() instanceof MenuStateListener ? (MenuStateListener) getActivity() : null;
    }

    private void reload() {
        items.clear();
        // The list is refilled in place because the adapter reads this same list object.
        items.addAll(TranslateRepository.getInstance().getPhrasesByType(phraseType));
        adapter.notifyDataSetChanged();
        if (host() != null) {
            host().updateMenuVisibility(hasItems(), isText);
        }
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public boolean hasSelection() {
        return !selectedIds.isEmpty();
    }

    /** Leaving edit mode clears the selection. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            selectedIds.clear();
        }
        // In edit mode the tint comes from selectedIds during rebinding.
        adapter.notifyItemRangeChanged(0, items.size());
    }

    public void deleteSelected() {
        ArrayList<PhraseEntry> selected = new ArrayList<>();
        for (PhraseEntry item : items) {
            // Matching by id means only selected rows still in the current list get deleted.
            if (selectedIds.contains(item.getId())) {
                selected.add(item);
            }
        }
        TranslateRepository.getInstance().deletePhrases(selected);
        // Cleared before the reload so deleted ids do not linger in the selection.
        selectedIds.clear();
        reload();
    }

    /** Speaks the newest phrase's translation. */
    public void playCurrent() {
        if (items.isEmpty() || getContext() == null) {
            return;
        }
        // Recorded first, so if the engine is still starting, its init callback speaks this
        // phrase.
        pending = items.get(0);
        if (tts == null) {
            tts = new TextToSpeech(getContext().getApplicationContext(), status -> {
                // Runs once the engine has started; on failure ttsReady stays false and nothing is
                // spoken.
                ttsReady = status == TextToSpeech.SUCCESS;
                speakPending();
            });
        } else {
            speakPending();
        }
    }

    private void speakPending() {
        if (!ttsReady || tts == null || pending == null) {
            return;
        }
        // Without a target code the engine keeps its current language.
        if (pending.getToLanguage() != null && pending.getToLanguage().getCode() != null) {
            tts.setLanguage(Locale.forLanguageTag(pending.getToLanguage().getCode()));
        }
        // QUEUE_FLUSH cuts off whatever is still being spoken; the phrase id serves as the
        // utterance id.
        tts.speak(pending.getTranslateText(), TextToSpeech.QUEUE_FLUSH, null, pending.getId());
        pending = null;
    }

    private void onRowClicked(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        PhraseEntry item = items.get(position);
        if (editMode) {
            // Toggles the row: remove returns false when the id was absent, and the id is then
            // added.
            if (!selectedIds.remove(item.getId())) {
                selectedIds.add(item.getId());
            }
            adapter.notifyItemChanged(position);
        } else if (host() != null) {
            host().returnTranslationId(item.getId(), isText);
        }
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int pad = (int) (16 * parent.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView original = new TextView(parent.getContext());
            original.setTypeface(Typeface.DEFAULT_BOLD);
            row.addView(original);
            row.addView(new TextView(parent.getContext()));
            // ViewHolder is abstract, hence the empty anonymous subclass.
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {
            };
            row.setOnClickListener(v -> onRowClicked(holder.getBindingAdapterPosition()));
            row.setOnLongClickListener(v -> {
                if (host() != null) {
                    host().enterEditMode();
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PhraseEntry item = items.get(position);
            LinearLayout row = (LinearLayout) holder.itemView;
            ((TextView) row.getChildAt(0)).setText(item.getOriginalText());
            ((TextView) row.getChildAt(1)).setText(item.getTranslateText());
            // Falls back to the text colours when there are no arguments or the flag is absent.
            boolean textTheme = getArguments() == null || getArguments().getBoolean(ARG_TEXT_THEME, true);
            // Set on every bind so a recycled row loses any tint from its previous item.
            row.setBackgroundColor(!selectedIds.contains(item.getId()) ? Color.TRANSPARENT
                    : textTheme ? 0x332196F3 : 0x33E91E63);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
