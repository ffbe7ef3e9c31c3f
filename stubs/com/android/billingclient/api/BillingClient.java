// Stand-in for Google Play Billing Library 4's BillingClient: a store with no server. It lists each
// asked sku at a plain price and answers unpaid (no purchases; a purchase flow ends USER_CANCELED)
// unless a test called setTestPurchases. Answers come through the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    private static final Set<String> testPurchases = ConcurrentHashMap.newKeySet();
    /** The type each sku was listed as; its purchase is reported under that type. */
    private static final Map<String, String> skuTypes = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test-only: later purchase queries and flows report these skus as purchased; none = unpaid. */
    public static void setTestPurchases(String... skus) {
        testPurchases.clear();
        testPurchases.addAll(Arrays.asList(skus));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        String type = params.getSkuType();
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            skuTypes.put(sku, type);
            list.add(new SkuDetails(sku, type, SkuType.INAPP.equals(type) ? "$9.99" : "$4.99"));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        for (String sku : testPurchases) {
            if (skuType.equals(skuTypes.getOrDefault(sku, SkuType.INAPP))) {
                list.add(new Purchase(sku));
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    /** The flow's end goes to the PurchasesUpdatedListener: a purchase only for a test sku. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        boolean paid = testPurchases.contains(sku);
        main.post(() -> listener.onPurchasesUpdated(
                new BillingResult(paid ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED),
                paid ? Collections.singletonList(new Purchase(sku)) : null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
