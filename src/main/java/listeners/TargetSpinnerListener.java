/*
 * MaterialSpinner listener that passes every selection on the target language spinner, with all
 * its arguments, to TextTranslatorActivity's static callTargetSelected.
 */
package listeners;

import com.jaredrummler.materialspinner.MaterialSpinner;

import solmenia.app.translatez.activity.TextTranslatorActivity;

/** Forwards a target language choice to TextTranslatorActivity. */
public final class TargetSpinnerListener implements MaterialSpinner.OnItemSelectedListener<Object> {
    public final TextTranslatorActivity activity;

    public TargetSpinnerListener(TextTranslatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
        // item arrives as Object; its real type depends on the items the spinner was given.
        TextTranslatorActivity.callTargetSelected(activity, view, position, id, item);
    }
}
