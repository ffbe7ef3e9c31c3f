/*
 * MaterialSpinner listener that passes every selection on the source language spinner, with all
 * its arguments, to TextTranslatorActivity's static callSourceSelected.
 */
package listeners;

import com.jaredrummler.materialspinner.MaterialSpinner;

import solmenia.app.translatez.activity.TextTranslatorActivity;

/** Forwards a source language choice to TextTranslatorActivity. */
public final class SourceSpinnerListener implements MaterialSpinner.OnItemSelectedListener<Object> {
    public final TextTranslatorActivity activity;

    public SourceSpinnerListener(TextTranslatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
        // item arrives as Object; its real type depends on the items the spinner was given.
        TextTranslatorActivity.callSourceSelected(activity, view, position, id, item);
    }
}
