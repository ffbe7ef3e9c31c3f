/*
 * Holds one process-wide AdMob manager. Its constructor starts loading an interstitial and a
 * native ad, and it builds a single adaptive banner on demand. init must run before getInstance
 * returns anything but null, and init also registers test device ids with MobileAds.
 * addActionCount feeds a counter that shouldShowFullAds compares against a configured step.
 * showInterstitial applies the elapsed-time rule from RemoteConfigManager and the SettingsManager
 * flag, then shows the interstitial, falls back to the upgrade screen, or reports dismissal at
 * once. Each dismissed or failed interstitial triggers a fresh load.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;

import listeners.AdCallback;
import callbacks.ActionCallback;
import solmenia.app.translatez.R;
import solmenia.app.translatez.activity.UpgradeActivity;
import solmenia.app.translatez.application.MainApplication;

import java.util.Arrays;
import java.util.List;

public class AdsManager {

  /**
   * Set once by init and keeps the Context passed there, which is what the lint suppression
   * covers.
   */
  @SuppressLint("StaticFieldLeak")
  private static AdsManager instance;
  /**
   * Built by the first getBannerView call and returned unchanged to every later caller, whatever
   * Activity they pass.
   */
  AdView bannerView;
  private final Context context;
  /**
   * Compared against a 15000 ms window in shouldShowNativeAd.
   */
  private long lastAdLoadTime;
  private NativeAd nativeAd;
  /**
   * Null while a load is pending, after a failed load, or once the ad has been shown;
   * showInterstitial treats null as no ad ready.
   */
  private InterstitialAd interstitialAd;
  /**
   * Only grows; shouldShowFullAds raises its threshold by fullAdShowCount instead of resetting
   * this.
   */
  private int actionCount = 0;
  private int fullAdShowCount = 0;
  /**
   * Epoch millis that start at 0, so the first isFullAdIntervalElapsed check passes.
   */
  private long lastFullAdShownTime;

  private AdsManager(Context context) {
    this.context = context;
    this.loadInterstitial();
    this.loadNativeAd();
  }

  /** Forward native ad to instance. */
  public static void forwardNativeAd(AdsManager manager, NativeAd nativeAd) {
    // Lets NativeAdLoadedListener reach the private setter; each newly loaded ad replaces the
    // stored one.
    manager.setNativeAd(nativeAd);
  }

  /**
   * Converts the screen width to dp for the anchored adaptive size; for example, 1080 px at
   * density 2.625 gives 411.43, which is truncated to 411.
   */
  private AdSize createBannerSize(Activity activity) {
    Display display = activity.getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float density = outMetrics.density;
    float adWidthPixels = outMetrics.widthPixels;

    int adWidth = (int) (adWidthPixels / density);
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
  }

  /**
   * Returns null until init has run.
   */
  public static AdsManager getInstance() {
    return instance;
  }

  public static void init(Context context) {
    // The lock makes concurrent first calls build one instance; later calls ignore their context.
    synchronized (AdsManager.class) {
      if (instance == null) {
        instance = new AdsManager(context);

        // Requests from these device ids receive test ads under the MobileAds request
        // configuration.
        List<String> testDeviceIds = Arrays.asList(
                "CD4DF5FB5E336405B5DD5CFB18F4D215",
                "A850F1A06CEE43F13EDDE9A329CB451E",
                "447D5AFFCEAD1E8DB23ADDC77BBEF44C",
                "BB4B9B5D1B5B38265F8B2CCE2AEE5420",
                "DDB9580798BFA6DF6D6315651B6245B1"
        );
        RequestConfiguration configuration =
        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
      }
    }
  }

  private void setNativeAd(NativeAd nativeAd) {
    this.nativeAd = nativeAd;
  }

  private void loadInterstitial() {
    AdRequest adRequest = new AdRequest.Builder().build();

    InterstitialAd.load(this.context, context.getResources().getString(R.string.adunit_id_interstitial), adRequest, new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd ad) {
            MainApplication.logEvent("admob_loaded", 1.0f);
            interstitialAd = ad;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            MainApplication.logEvent("admob_load_failed", 1.0f);
            // Cleared so showInterstitial cannot reuse an ad that failed.
            interstitialAd = null;

            // Retries after five minutes.
            new Handler().postDelayed(new Runnable() {
                // Skips the retry if some other load already succeeded during the 300000 ms wait.
                public void run() {
                    if (interstitialAd == null) {
                        loadInterstitial();
                    }
                }
            }, 5 * 60 * 1000);
        }
    });    
  }

  /**
   * Load failures are ignored with no retry, so nativeAd keeps whatever it held before.
   */
  private void loadNativeAd() {
    AdLoader.Builder builder =
      new AdLoader.Builder(this.context, context.getResources().getString(R.string.adunit_id_native));

    builder.forNativeAd(new NativeAdLoadedListener(this));

    builder.withAdListener(new AdListener() {
      @Override
      public void onAdFailedToLoad(LoadAdError loadAdError) {}
    });

    builder.build().loadAd(new AdRequest.Builder().build());
  }

  public AdView getBannerView(Activity activity) {
    if (this.bannerView == null) {
      this.bannerView = new AdView(activity);
      this.bannerView.setAdUnitId(activity.getString(R.string.banner_id));

      AdRequest adRequest = new AdRequest.Builder().build();
      // Kept hidden until onAdLoaded, so a pending or failed banner takes no layout space.
      this.bannerView.setVisibility(View.GONE);
      this.bannerView.setAdListener(new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
          super.onAdFailedToLoad(loadAdError);
        }

        @Override
        public void onAdLoaded() {
          bannerView.setVisibility(View.VISIBLE);
        }
      });

      // The size has to be set before loadAd is called.
      bannerView.setAdSize(this.createBannerSize(activity));
      bannerView.loadAd(adRequest);
    }
    return this.bannerView;
  }

  public NativeAd getNativeAd() {
    return nativeAd;
  }

  public void addActionCount(int count) {
    this.actionCount += count;

    // For example, a total of 3 logs fullads_action_count_3; any total of 10 or more logs one
    // shared event name.
    String counterEventName = "fullads_action_count_" + actionCount;
    if (actionCount >= 10) {
      counterEventName = "fullads_action_count_greater";
    }
    MainApplication.logEvent(counterEventName, 1.0f);
  }
  public boolean isFullAdIntervalElapsed() {
    long timeSinceLastFullAd = System.currentTimeMillis() - this.lastFullAdShownTime;
    // The config value is in seconds; with the default of 30, at least 30000 ms must pass.
    return timeSinceLastFullAd >= RemoteConfigManager.getInstance().getTimeBetweenFullAds() * 1000;
  }
  public void resetFullAdTimer() {
    this.lastFullAdShownTime = System.currentTimeMillis();
  }

  public boolean shouldShowFullAds() {
    // When SettingsManager reports enabled, full ads are never due.
    if (SettingsManager.getInstance().isEnabled()) {
      return false;
    }
    int adCountToShow = MainApplication.getConfig().optInt("tz-fullads-action-count", 10);
    // With the default step of 10, the first ad is due at 10 actions and the second, after one has
    // been shown, at 20.
    return this.actionCount >= adCountToShow * (this.fullAdShowCount + 1);
  }

  public boolean shouldShowNativeAd(boolean force) {
    // Without force, at least 15000 ms must have passed since lastAdLoadTime; a missing ad always
    // returns false.
    boolean isAllowed = force || System.currentTimeMillis() - lastAdLoadTime >= 15000;
    return nativeAd != null && isAllowed;
  }

  public void showInterstitial(
    Activity activity,
    boolean force,
    boolean allowUpgradeScreen,
    AdCallback callback
  ) {
    boolean isAdOff = SettingsManager.getInstance().isEnabled();
    // force skips only the time check; the SettingsManager flag still blocks the ad.
    boolean showFullAd = force || isFullAdIntervalElapsed();
    boolean shouldOpenUpgrade = false;
    // Set once an ad or the upgrade screen takes over calling the callback.
    boolean shown = false;

    if (showFullAd && !isAdOff) {
      try {
        if (interstitialAd != null) {
          // Installed before show so that the dismiss or failure handler delivers the callback and
          // starts the next load.
          interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                if (callback != null) {
                    callback.onDismissed();
                }
                loadInterstitial();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                if (callback != null) {
                    callback.onDismissed();
                }
                loadInterstitial();
            }

            @Override
            public void onAdShowedFullScreenContent() {
              // Counts and timestamps the ad once it is visible, and clears the reference so the
              // same ad is never shown twice.
              lastFullAdShownTime = System.currentTimeMillis();
              fullAdShowCount += 1;
              interstitialAd = null;
            }
          });
          // Marked before show so that the fallback at the end does not call the callback as well.
          shown = true;
          interstitialAd.show(activity);
          MainApplication.logEvent("fullads_show_ads", 1.0f);
        } else if (allowUpgradeScreen) {
          // The upgrade fallback runs only when the activity itself is an UpgradeActivity; any
          // other activity gets the immediate callback.
          shouldOpenUpgrade = activity instanceof UpgradeActivity;
          if (shouldOpenUpgrade) {
            UpgradeActivity upgradeActivity = (UpgradeActivity) activity;
            MainApplication.logEvent("fullads_show_upgrade_screen", 1.0f);
            shown = true;
            // The upgrade screen counts as a full ad for both the step threshold and the interval.
            fullAdShowCount += 1;
            lastFullAdShownTime = System.currentTimeMillis();
            upgradeActivity.showUpgradeScreen(true, 2, new ActionCallback() {
                @Override
                public void onAction() {
                  if (callback != null) {
                    callback.onDismissed();
                  }
                }
              });
          }
        }
      } catch (Exception e) {
        // The exception is printed and not rethrown.
        e.printStackTrace();
      }
    }
    // Reached when ads are suppressed, the interval has not elapsed, or neither an ad nor the
    // upgrade screen was available.
    if (!shown && callback != null) {
        callback.onDismissed();
    }
  }
}
