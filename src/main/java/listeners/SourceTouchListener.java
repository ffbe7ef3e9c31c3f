/*
 * Touch listener on the source text view that delegates every MotionEvent to
 * TextTranslatorActivity's static callTouch.
 */
package listeners;

import android.view.MotionEvent;
import android.view.View;

import solmenia.app.translatez.activity.TextTranslatorActivity;

/** Forwards touches on the source text to TextTranslatorActivity. */
public final class SourceTouchListener implements View.OnTouchListener {
    public final TextTranslatorActivity activity;

    public SourceTouchListener(TextTranslatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes the event, so the view's own touch handling does not run.
        return TextTranslatorActivity.callTouch(activity, view, event);
    }
}
