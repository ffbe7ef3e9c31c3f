/*
 * Inflates the language screen's layout and caches its toolbar, title, list and bottom area; the
 * caller attaches getRoot().
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import solmenia.app.translatez.R;

/** View binding for res/layout/language.xml, written by hand. */
public final class LanguageBinding {
    public final LinearLayout toolbarLayout;
    public final TextView titleTextView;
    public final RecyclerView recyclerView;
    public final LinearLayout bottomLayout;
    private final LinearLayout root;

    private LanguageBinding(LinearLayout root) {
        this.root = root;
        toolbarLayout = root.findViewById(R.id.toolbar_layout);
        titleTextView = root.findViewById(R.id.title_text_view);
        // No adapter or layout manager is set here; the screen must supply both before the list
        // shows rows.
        recyclerView = root.findViewById(R.id.recycler_view);
        bottomLayout = root.findViewById(R.id.bottom_layout);
    }

    public static LanguageBinding inflate(LayoutInflater inflater) {
        return new LanguageBinding((LinearLayout) inflater.inflate(R.layout.language, null, false));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
