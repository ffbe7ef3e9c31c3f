/*
 * Inflates the result text layout and caches its toolbar, result view and bottom area; the caller
 * attaches getRoot(), and a missing id leaves its field null.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import solmenia.app.translatez.R;

/** View binding for res/layout/text.xml, written by hand. */
public final class TextBinding {
    public final Toolbar toolbar;
    public final TextView resultTextView;
    public final LinearLayout bottomLayout;
    private final LinearLayout root;

    private TextBinding(LinearLayout root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        resultTextView = root.findViewById(R.id.result_text_view);
        bottomLayout = root.findViewById(R.id.bottom_layout);
    }

    public static TextBinding inflate(LayoutInflater inflater) {
        return new TextBinding((LinearLayout) inflater.inflate(R.layout.text, null, false));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
