package listeners;

import android.view.ViewTreeObserver;

import solmenia.app.translatez.activity.UpgradePremiumActivity;

/** Fits the plans area to the space left after each layout pass. */
public final class ButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final UpgradePremiumActivity activity;

    public ButtonLayoutListener(UpgradePremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        UpgradePremiumActivity.callAdjustPlansHeight(activity);
    }
}
