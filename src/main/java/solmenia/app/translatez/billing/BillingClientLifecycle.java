package solmenia.app.translatez.billing;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import analytics.Analytics;
import app.ads.SettingsManager;

/**
 * Owns the app's one BillingClient: loads the product details and the purchases, and keeps the
 * premium state (SettingsManager.setConsent) in step with what billing reports.
 */
public class BillingClientLifecycle implements PurchasesUpdatedListener, BillingClientStateListener {
    public static final ProductIds productIds = new ProductIds();
    private static final String ONE_TIME = "onetime";

    private final Context context;
    private final Map<String, SkuDetails> productDetailsMap = new ConcurrentHashMap<>();
    private final MutableLiveData<Map<String, SkuDetails>> productsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> statusLiveData = new MutableLiveData<>();
    private BillingClient billingClient;
    private boolean awaitingPurchase;
    private boolean hasPurchase;
    private boolean showWarning;

    /** The known products: the one-time product, then the subscriptions. */
    public static final class ProductIds {
        public List<String> getIds() {
            return new ArrayList<>(Arrays.asList(ONE_TIME, "sub.monthly", "sub.yearly.trial1"));
        }
    }

    public BillingClientLifecycle(Context context) {
        this.context = context;
    }

    /** Connects; product details and purchases are asked once connected. */
    public void create() {
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() != BillingResponseCode.OK) {
            return;
        }
        List<String> subscriptions = productIds.getIds();
        subscriptions.remove(ONE_TIME);
        querySkuDetails(SkuType.INAPP, Collections.singletonList(ONE_TIME));
        querySkuDetails(SkuType.SUBS, subscriptions);
        // Premium once either product type holds a purchase, not premium otherwise.
        billingClient.queryPurchasesAsync(SkuType.INAPP, (inappResult, inapp) ->
                billingClient.queryPurchasesAsync(SkuType.SUBS, (subsResult, subs) -> {
                    hasPurchase = owns(inappResult, inapp) || owns(subsResult, subs);
                    SettingsManager.getInstance().setConsent(hasPurchase);
                    Analytics.getInstance().refresh();
                }));
    }

    @Override
    public void onBillingServiceDisconnected() {
        // The premium state keeps what billing last reported.
    }

    private void querySkuDetails(String type, List<String> skus) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
        billingClient.querySkuDetailsAsync(params, (result, list) -> {
            if (result.getResponseCode() == BillingResponseCode.OK && list != null) {
                for (SkuDetails details : list) {
                    productDetailsMap.put(details.getSku(), details);
                }
                productsLiveData.postValue(productDetailsMap);
            }
        });
    }

    /** True when the answer holds a completed purchase of one of our products. */
    private static boolean owns(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && !Collections.disjoint(purchase.getSkus(), productIds.getIds())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (owns(result, purchases)) {
            hasPurchase = true;
            showWarning = false;
            SettingsManager.getInstance().setConsent(true);
            statusLiveData.postValue(true);
            Analytics.getInstance().refresh();
        } else {
            // Play says it is owned, yet no purchase here shows it: another account holds it.
            if (result.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED && !hasPurchase) {
                showWarning = true;
            }
            if (awaitingPurchase) {
                statusLiveData.postValue(false);
            }
        }
        awaitingPurchase = false;
    }

    /** Starts Play's purchase flow; its result comes to onPurchasesUpdated. */
    public void launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        awaitingPurchase = true;
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        if (billingClient.launchBillingFlow(activity, params).getResponseCode() != BillingResponseCode.OK) {
            awaitingPurchase = false;
        }
    }

    public void setAwaitingPurchase(boolean awaitingPurchase) {
        this.awaitingPurchase = awaitingPurchase;
    }

    /** True when a product is owned by another Play account. */
    public boolean shouldShowWarning() {
        return showWarning;
    }

    public Map<String, SkuDetails> getProductDetailsMap() {
        return productDetailsMap;
    }

    public LiveData<Map<String, SkuDetails>> getProductsLiveData() {
        return productsLiveData;
    }

    /** Purchase results: true when a purchase succeeded, false when a started flow did not. */
    public LiveData<Boolean> getStatusLiveData() {
        return statusLiveData;
    }
}
