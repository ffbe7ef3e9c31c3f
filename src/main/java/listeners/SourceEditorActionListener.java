/*
 * Editor action listener on the source text field that hands each action, with its view and key
 * event, to TextTranslatorActivity's static callEditorAction.
 */
package listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import solmenia.app.translatez.activity.TextTranslatorActivity;

/** Forwards the source editor's actions to TextTranslatorActivity. */
public final class SourceEditorActionListener implements TextView.OnEditorActionListener {
    public final TextTranslatorActivity activity;

    public SourceEditorActionListener(TextTranslatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The returned boolean tells TextView whether the action was consumed; false lets its
        // default handling run.
        return TextTranslatorActivity.callEditorAction(activity, textView, actionId, keyEvent);
    }
}
