/*
 * LiveData observer that passes each purchase status, unchanged, to UpgradePremiumActivity's
 * static callPurchaseResult for the given screen.
 */
package listeners;

import androidx.lifecycle.Observer;

import solmenia.app.translatez.activity.UpgradePremiumActivity;

/** Hands each purchase result to the upgrade screen. */
public final class BillingStatusObserver implements Observer<Boolean> {
    public final UpgradePremiumActivity activity;

    public BillingStatusObserver(UpgradePremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Boolean status) {
        // status is a boxed Boolean and is passed on as is, null included.
        UpgradePremiumActivity.callPurchaseResult(activity, status);
    }
}
