/*
 * LiveData observer that redraws UpgradePremiumActivity through its static callRefreshUi whenever
 * the product details map changes; the map's contents are not read here.
 */
package listeners;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.SkuDetails;

import java.util.Map;

import solmenia.app.translatez.activity.UpgradePremiumActivity;

/** Refreshes the upgrade screen when product details arrive. */
public final class BillingProductsObserver implements Observer<Map<String, SkuDetails>> {
    /**
     * The screen to redraw, fixed when the observer is built.
     */
    public final UpgradePremiumActivity activity;

    public BillingProductsObserver(UpgradePremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Map<String, SkuDetails> products) {
        UpgradePremiumActivity.callRefreshUi(activity);
    }
}
