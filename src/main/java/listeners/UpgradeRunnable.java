/*
 * Runnable that redraws UpgradePremiumActivity through callRefreshUi when run; it does not post
 * itself, so the caller chooses the thread.
 */
package listeners;

import solmenia.app.translatez.activity.UpgradePremiumActivity;

/** Refreshes the upgrade screen on the UI thread. */
public final class UpgradeRunnable implements Runnable {
    /**
     * The screen to redraw, fixed at construction.
     */
    public final UpgradePremiumActivity activity;

    public UpgradeRunnable(UpgradePremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UpgradePremiumActivity.callRefreshUi(activity);
    }
}
