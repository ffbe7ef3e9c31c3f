/*
 * Flattens two language lists into one RecyclerView list of titled sections and binds each row.
 * itemAt maps a flat position to a section title or a HistoryItem2, and getItemCount,
 * getItemViewType, binding and clicks all rely on it, so their counts must agree. Outside offline
 * mode a tap stores the picked id, rebinds every row to move the check mark, then calls onPick. In
 * offline mode a tap calls onDownload, and the row status is read from the shared SignInHelper
 * lists.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.ads.SignInHelper;
import model.HistoryItem2;
import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;

/**
 * Two titled sections of languages (saved or recent first, then the rest). Outside offline mode a
 * tap picks a language and marks it; in offline mode each row shows its pack state and a tap asks
 * for the download.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.Holder> {
    /**
     * Title rows are a single bold TextView; language rows are a name and status pair in a
     * LinearLayout.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_LANGUAGE = 1;
    /**
     * ARGB tint with alpha 0x33 (about 20% opacity), drawn behind the selected row.
     */
    private static final int SELECTED_COLOR = 0x3326A69A;

    public interface OnItemActionListener {
        void onPick(HistoryItem2 item);

        /**
         * pos is the flat adapter position, title rows included.
         */
        void onDownload(HistoryItem2 item, int pos);
    }

    private final Context context;
    /**
     * Both lists are kept by reference, so the caller's later changes show once the adapter is
     * notified.
     */
    private final ArrayList<HistoryItem2> saved;
    private final ArrayList<HistoryItem2> available;
    /**
     * titles[0] heads the saved section and titles[1] the available one, so at least two entries
     * are needed.
     */
    private final String[] titles;
    private final boolean offlineMode;
    private String selectedLanguageId;
    private OnItemActionListener listener;

    public LanguageAdapter(Context context, ArrayList<HistoryItem2> saved, ArrayList<HistoryItem2> available,
            String[] titles, boolean offlineMode) {
        this.context = context;
        this.saved = saved;
        this.available = available;
        this.titles = titles;
        this.offlineMode = offlineMode;
    }

    public void setSelectedLanguageId(String id) {
        this.selectedLanguageId = id;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /** The section title (a String) or the language at this position. */
    private Object itemAt(int position) {
        // Walks the sections in order and skips empty ones, which get no title. With saved of 2
        // and available of 3: 0 is titles[0]; 1 and 2 are saved items; 3 drops to 0 and gives
        // titles[1]; 5 drops to 2 and gives available.get(1).
        for (int s = 0; s < 2; s++) {
            ArrayList<HistoryItem2> list = s == 0 ? saved : available;
            if (list.isEmpty()) {
                continue;
            }
            if (position == 0) {
                return titles[s];
            }
            if (position <= list.size()) {
                return list.get(position - 1);
            }
            position -= list.size() + 1;
        }
        // Reached only for positions past the end; getItemViewType treats that null as a title.
        return null;
    }

    @Override
    public int getItemCount() {
        // Each non-empty section adds one slot for its title, matching the walk in itemAt.
        return (saved.isEmpty() ? 0 : saved.size() + 1) + (available.isEmpty() ? 0 : available.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        return itemAt(position) instanceof HistoryItem2 ? TYPE_LANGUAGE : TYPE_TITLE;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 16dp converted to pixels, for example 32 px at density 2.0.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView name = new TextView(parent.getContext());
        name.setPadding(pad, pad / 2, pad, pad / 2);
        if (viewType == TYPE_TITLE) {
            name.setTypeface(Typeface.DEFAULT_BOLD);
            name.setBackgroundColor(Color.LTGRAY);
            name.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Title holders use the TextView as both root and name and have no status view, which
            // is why binding returns early for titles.
            return new Holder(name, name, null);
        }
        // Language rows get full padding on every side, replacing the half vertical padding set
        // above.
        name.setPadding(pad, pad, pad, pad);
        TextView status = new TextView(parent.getContext());
        status.setPadding(pad, pad, pad, pad);
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 gives the name all the remaining width and keeps the status at
        // the right end.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(status, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Holder holder = new Holder(row, name, status);
        // The position is read at click time, so it is still right after rows move.
        row.setOnClickListener(v -> onRowClicked(holder.getBindingAdapterPosition()));
        return holder;
    }

    private void onRowClicked(int position) {
        // Skips rows that are being removed and taps on titles.
        if (position == RecyclerView.NO_POSITION || !(itemAt(position) instanceof HistoryItem2)) {
            return;
        }
        HistoryItem2 item = (HistoryItem2) itemAt(position);
        if (offlineMode) {
            if (listener != null) {
                listener.onDownload(item, position);
            }
            return;
        }
        // The id is stored before the rebind so every rebound row compares against the new choice.
        selectedLanguageId = item.getId();
        notifyItemRangeChanged(0, getItemCount());
        if (listener != null) {
            listener.onPick(item);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Object item = itemAt(position);
        if (!(item instanceof HistoryItem2)) {
            holder.name.setText((String) item);
            return;
        }
        HistoryItem2 language = (HistoryItem2) item;
        holder.name.setText(language.getName());
        if (offlineMode) {
            SignInHelper helper = MainApplication.getInstance().signInHelper;
            // A code in both lists shows as downloaded; rows show new list contents only once they
            // are rebound.
            int status = helper.downloadedLanguages.contains(language.getCode()) ? R.string.language_status_downloaded
                    : helper.downloadingLanguages.contains(language.getCode()) ? R.string.language_status_downloading
                    : R.string.language_status_download;
            holder.status.setText(status);
        } else {
            boolean selected = language.getId().equals(selectedLanguageId);
            holder.status.setText(selected ? "\u2713" : "");
            // Text and background are set in both cases because holders are recycled and would
            // otherwise keep an old mark.
            holder.itemView.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView status;

        Holder(View itemView, TextView name, TextView status) {
            super(itemView);
            this.name = name;
            this.status = status;
        }
    }
}
