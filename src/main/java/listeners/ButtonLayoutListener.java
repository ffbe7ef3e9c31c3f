package listeners;

import android.view.ViewTreeObserver;

import solmenia.app.translatez.R;
import solmenia.app.translatez.activity.UpgradePremiumActivity;

/**
 * Fits the plans area to the space left after the first layout pass, then stops listening: the
 * fit itself lays the screen out again, so staying registered would relayout every frame.
 */
public final class ButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final UpgradePremiumActivity activity;

    public ButtonLayoutListener(UpgradePremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.findViewById(R.id.content_layout).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        UpgradePremiumActivity.callAdjustPlansHeight(activity);
    }
}
