/*
 * Inflates the text translation layout and looks up each of its views once, so the screen reaches
 * them through final fields rather than repeated findViewById calls. Instances come only from
 * inflate(), since the constructor is private. The tree has no parent, so the caller attaches it,
 * for example with setContentView(getRoot()). A field is null when its id is missing from the
 * layout.
 */
package bindings;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import com.jaredrummler.materialspinner.MaterialSpinner;

import solmenia.app.translatez.R;

/** View binding for res/layout/text_translator.xml, written by hand. */
public final class TextTranslatorBinding {
    public final Toolbar toolbar;
    public final LinearLayout contentContainer;
    public final MaterialSpinner sourceSpinner;
    public final MaterialSpinner targetSpinner;
    public final TextView sourceText;
    public final Button copySourceButton;
    public final Button shareSourceButton;
    public final Button fullViewSourceButton;
    public final LinearLayout inputContainer;
    public final EditText inputEditText;
    public final ProgressBar progressView;
    public final TextView targetText;
    public final Button copyTargetButton;
    public final Button shareTargetButton;
    public final Button fullViewTargetButton;
    /**
     * The inflated root; it is held separately because none of the public fields cover it.
     */
    private final LinearLayout root;

    /**
     * Each lookup searches the whole tree, so the ids must be unique within the layout.
     */
    private TextTranslatorBinding(LinearLayout root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        contentContainer = root.findViewById(R.id.content_container);
        sourceSpinner = root.findViewById(R.id.source_spinner);
        targetSpinner = root.findViewById(R.id.target_spinner);
        sourceText = root.findViewById(R.id.source_text);
        copySourceButton = root.findViewById(R.id.copy_source_button);
        shareSourceButton = root.findViewById(R.id.share_source_button);
        fullViewSourceButton = root.findViewById(R.id.full_view_source_button);
        inputContainer = root.findViewById(R.id.input_container);
        inputEditText = root.findViewById(R.id.input_edit_text);
        progressView = root.findViewById(R.id.progress_view);
        targetText = root.findViewById(R.id.target_text);
        copyTargetButton = root.findViewById(R.id.copy_target_button);
        shareTargetButton = root.findViewById(R.id.share_target_button);
        fullViewTargetButton = root.findViewById(R.id.full_view_target_button);
    }

    public static TextTranslatorBinding inflate(LayoutInflater inflater) {
        // With no parent and attachToRoot false, inflate returns the layout's own root; the cast
        // throws if that root is not a LinearLayout.
        return new TextTranslatorBinding((LinearLayout) inflater.inflate(R.layout.text_translator, null, false));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
