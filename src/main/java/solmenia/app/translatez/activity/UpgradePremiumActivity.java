/*
 * Shows a premium purchase screen with one-time, monthly and trial/yearly plans, using the
 * BillingClientLifecycle held by the application. Prices start as placeholders; they are filled
 * from the product details map and refreshed when the products or status LiveData emits or
 * onBillingChanged is called. Each plan button starts a billing flow for a product id. A purchase
 * result of true, or the close button, returns RESULT_OK and finishes. The back button does
 * nothing, and the close button can be held back for a number of seconds given in an intent extra.
 * The screen registers with Analytics in onCreate and unregisters in onDestroy.
 */
package solmenia.app.translatez.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.ads.DialogHelper;
import app.ads.RemoteConfigManager;

import callbacks.BillingListener;

import com.android.billingclient.api.SkuDetails;

import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.billing.BillingClientLifecycle;
import solmenia.app.translatez.utils.DimensionUtils;

import analytics.Analytics;

import java.util.Map;

import listeners.BillingProductsObserver;
import listeners.BillingStatusObserver;
import listeners.ButtonLayoutListener;
import listeners.UpgradeRunnable;

import bindings.UpgradePremiumBinding;

public class UpgradePremiumActivity extends UpgradeActivity  implements BillingListener, View.OnClickListener {

    private UpgradePremiumBinding binding;
    private BillingClientLifecycle billingLifecycle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full screen layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature is requested before setContentView, as Android requires that window
        // features be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.binding = UpgradePremiumBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        this.billingLifecycle = ((MainApplication) getApplication()).getBillingLifecycle();

        Analytics.getInstance().register(this);

        this.setupViews();

        // Placeholder prices until the product details are loaded.
        binding.oneTimePriceView.setText("...");
        binding.monthlyPriceView.setText(getString(R.string.youtube_premium_monthly, "..."));
        binding.yearlyPriceView.setText(getString(R.string.youtube_premium_yearly, "..."));

        // If product details are already loaded, the placeholders are replaced right away instead
        // of waiting for the observers.
        this.updatePrices(billingLifecycle.getProductDetailsMap());

        this.observeBilling();

        if (billingLifecycle.shouldShowWarning()) {
            // Choosing positive leaves the screen; choosing negative keeps it open.
            DialogHelper.getInstance().showConfirmDialog(this, null, getString(R.string.warning), getString(R.string.other_account_has_active_subscription), null, new DialogHelper.ActionCallback() {
                @Override
                public void onPositive() {
                    finish();
                }

                @Override
                public void onNegative() {

                }
            });
        }

        MainApplication.logEvent("upgrade_activity_oncreate", 1.0F);

        this.handleCloseDelay();
    }

    private void handleCloseDelay() {
        // The extra is read as whole seconds and defaults to 0. The multiplication is done in
        // long, so a delay of 5 gives a 5000 ms timer that ticks once a second.
        final long delay = getIntent().getIntExtra("close-delayed-seconds", 0);
        if (binding != null) {
            if (delay > 0) {
                // INVISIBLE keeps the button's layout space, so the layout does not shift when the
                // button appears.
                binding.closeButton.setVisibility(View.INVISIBLE);
                final CountDownTimer timer = new CountDownTimer(delay * 1000L, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        binding.closeButton.setVisibility(View.VISIBLE);
                    }
                };
                timer.start();
            } else {
                binding.closeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupViews() {
        binding.trialView.setVisibility(RemoteConfigManager.getInstance().isSubscribeDisabled() ? View.GONE : View.VISIBLE);

        ViewTreeObserver vto = binding.contentLayout.getViewTreeObserver();
        // Measured view heights exist only after layout, so the listener is attached to the
        // content layout's global layout events.
        vto.addOnGlobalLayoutListener(new ButtonLayoutListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Analytics.getInstance().unregister(this);
    }

    /**
     * Sets prices by key: "onetime" goes to the one-time view, "sub.monthly" to the monthly view,
     * and the key equal to the remote trial subscription id to the yearly view. Other keys are
     * ignored. Any exception, including a null map, is printed, and prices already set stay as
     * they are.
     */
    private void updatePrices(Map<String, SkuDetails> productDetailsMap) {
        try {
            for (Map.Entry<String, SkuDetails> entry : productDetailsMap.entrySet()) {
                String key = entry.getKey();
                SkuDetails productDetails = entry.getValue();

                switch (key) {
                    case "onetime":
                        binding.oneTimePriceView.setText(productDetails.getPrice());
                        break;
                    case "sub.monthly":
                        binding.monthlyPriceView.setText(getString(R.string.youtube_premium_monthly, productDetails.getPrice()));
                        break;
                    default:
                        if (RemoteConfigManager.getInstance().getTrialSubscriptionId().equals(key)) {
                            binding.yearlyPriceView.setText(getString(R.string.youtube_premium_yearly, productDetails.getPrice()));
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void refreshUi() {
        // Re-reads the remote flag as well as the prices, since either may have changed since
        // onCreate.
        binding.trialView.setVisibility(RemoteConfigManager.getInstance().isSubscribeDisabled() ? View.GONE : View.VISIBLE);
        this.updatePrices(billingLifecycle.getProductDetailsMap());
    }

    private void observeBilling() {
        billingLifecycle.getProductsLiveData().observe(this, new BillingProductsObserver(this));
        billingLifecycle.getStatusLiveData().observe(this, new BillingStatusObserver(this));
    }

    // Entry points used by the listener classes.
    public static void callRefreshUi(UpgradePremiumActivity activity) {
        activity.refreshUi();
    }

    public static void callBillingStatusChanged(UpgradePremiumActivity activity, Boolean status) {
        activity.onBillingStatusChanged(status);
    }

    public static void callAdjustPlansHeight(UpgradePremiumActivity activity) {
        activity.adjustPlansHeight();
    }

    public static void callPurchaseResult(UpgradePremiumActivity activity, Boolean succeed) {
        activity.onPurchaseResult(succeed);
    }

    private void onBillingStatusChanged(Boolean status) {
        // The status value is not used; the prices are simply read again.
        this.updatePrices(billingLifecycle.getProductDetailsMap());
    }

    private void onPurchaseResult(Boolean succeed) {
        // False leaves the screen open so the user can try another plan.
        if (succeed) {
            this.closeWithResult();
        }
    }

    private void launchPurchase(String sku) {
        // A product with no loaded details cannot start a flow, so the failure is logged and shown
        // in a toast.
        SkuDetails productDetails = billingLifecycle.getProductDetailsMap().get(sku);
        if (productDetails != null) {
            billingLifecycle.launchBillingFlow(this, productDetails);
        } else {
            MainApplication.logEvent("zz_launch_billing_failed", 1.0F);
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_launch_billing_flow), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.close_button) {
            this.closeWithResult();
        } else if (view.getId() == R.id.start_free_trial_button) {
            // The remote trial id is used only when it is one of the known product ids; otherwise
            // the fixed "sub.yearly.trial1" is used. The event is logged either way.
            if (BillingClientLifecycle.productIds.getIds().contains(RemoteConfigManager.getInstance().getTrialSubscriptionId())) {
                this.launchPurchase(RemoteConfigManager.getInstance().getTrialSubscriptionId());
            } else {
                this.launchPurchase("sub.yearly.trial1");
            }

            MainApplication.logEvent("button_free_trial", 1.0F);
        } else if (view.getId() == R.id.monthly_button) {
            this.launchPurchase("sub.monthly");
            MainApplication.logEvent("z_tap_button_monthly", 1.0F);
        } else if (view.getId() == R.id.onetime_button) {
            this.launchPurchase("onetime");
            MainApplication.logEvent("z_tap_button_onetime", 1.0F);
        }
    }

    @Override
    public void onBillingChanged() {
        // Views may only be touched on the main thread, so the update is posted there.
        this.runOnUiThread(new UpgradeRunnable(this));
    }

    private void closeWithResult() {
        final var intent = new Intent();
        // Closing and a completed purchase both return RESULT_OK.
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
        // Called after finish to replace the exit animation with a fade.
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Does not call super, so back does nothing; the user leaves only through the close button or
     * a purchase.
     */
    @Override
    public void onBackPressed() {

    }

    private void adjustPlansHeight() {
        // The plans get whatever height the content leaves after the buttons, footer and header,
        // but no less than 25 dp. For example, 1000 − 300 − 100 − 200 gives 400 px. When
        // subscriptions are disabled, another 15 dp is taken off, which can bring the height below
        // 25 dp.
        int plansHeight = Math.max(binding.contentLayout.getMeasuredHeight() - binding.buttonsLayout.getMeasuredHeight() - binding.footerLayout.getMeasuredHeight() - binding.headerLayout.getMeasuredHeight(), (int) DimensionUtils.dpToPx(Float.valueOf(25), getApplicationContext()));
        if (RemoteConfigManager.getInstance().isSubscribeDisabled())
            plansHeight -= (int) DimensionUtils.dpToPx(Float.valueOf(15), getApplicationContext());
        final var layoutParams = (LinearLayout.LayoutParams) binding.plansView.getLayoutParams();
        layoutParams.height = plansHeight;
        binding.plansView.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the awaiting-purchase flag each time the screen comes back into view, for example
        // after the billing flow closes.
        billingLifecycle.setAwaitingPurchase(false);
    }
}
