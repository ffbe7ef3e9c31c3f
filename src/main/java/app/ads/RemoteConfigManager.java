/*
 * Lazily created singleton over FirebaseRemoteConfig. The constructor sets built-in defaults, a
 * 600-second minimum fetch interval and the XML defaults. fetch copies the current values into
 * fields, then starts fetchAndActivate. When that task completes, RemoteConfigCompleteListener
 * routes back to applyFetchedConfig, which reads the values again and refreshes Analytics. The
 * getters return the cached fields, so callers see whatever the last read produced.
 */
package app.ads;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import analytics.Analytics;
import solmenia.app.translatez.R;

public class RemoteConfigManager {

  private static RemoteConfigManager instance;
  private FirebaseRemoteConfig remoteConfig;
  private String appOpenAdsId;
  private String trialSubscriptionId;
  private boolean subscribeDisabled;
  private boolean freeTranslateFirst;
  private long timeBetweenFullAds;

  private RemoteConfigManager() {
    this.subscribeDisabled = false;
    this.freeTranslateFirst = true;
    this.timeBetweenFullAds = 30;
    this.appOpenAdsId = "ca-app-pub-0000000000000000/0000000000";
    this.trialSubscriptionId = "sub.yearly.trial1";
    if (this.remoteConfig == null) {
      this.remoteConfig = FirebaseRemoteConfig.getInstance();
      // In seconds; fetches within 600 s of the last one may be answered from the cache.
      long cacheExpiration = 600;

      FirebaseRemoteConfigSettings settings =
        new FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(cacheExpiration)
            .build();
      this.remoteConfig.setConfigSettingsAsync(settings);
      this.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }
  }

  /** Forwards config fetch completion to the manager. */
  public static void handleFetchComplete(
    RemoteConfigManager manager,
    Task task
  ) {
    manager.applyFetchedConfig(task);
  }

  /**
   * Synchronized so concurrent first calls build one instance.
   */
  public static synchronized RemoteConfigManager getInstance() {
    if (instance == null) {
      instance = new RemoteConfigManager();
    }
    return instance;
  }

  private void fetchParameters() {
    // The booleans are copied every time, even when they equal the defaults.
    this.subscribeDisabled = this.remoteConfig.getBoolean("translatez_android_disable_subscribe");
    this.freeTranslateFirst = this.remoteConfig.getBoolean("translatez_android_free_translate_api_first");

    long timeBetweenFullAds = this.remoteConfig.getLong("translatez_android_time_between_full_ads");
    // Non-positive values keep the previous interval; for example, 0 leaves the default of 30.
    if (timeBetweenFullAds > 0) {
      this.timeBetweenFullAds = timeBetweenFullAds;
    }

    String appOpenAdsId = this.remoteConfig.getString("translatez_android_app_open_ads_id");
    // An empty value keeps the current id.
    if (!appOpenAdsId.isEmpty()) {
      this.appOpenAdsId = appOpenAdsId;
    }

    String trialSubscriptionId = this.remoteConfig.getString("translatez_android_trial_subscription_id");
    if (!trialSubscriptionId.isEmpty()) {
      this.trialSubscriptionId = trialSubscriptionId;
    }
  }

  private void applyFetchedConfig(Task task) {
    this.fetchParameters();
    Analytics.getInstance().refresh();
  }

  public void fetch() {
    // Reads the already active values first, so the fields are current before the network result
    // arrives.
    this.fetchParameters();
    this.remoteConfig
      .fetchAndActivate()
      .addOnCompleteListener(new RemoteConfigCompleteListener(this));
  }

  public String getAppOpenAdsId() {
    return this.appOpenAdsId;
  }

  public long getTimeBetweenFullAds() {
    return this.timeBetweenFullAds;
  }

  public String getTrialSubscriptionId() {
    return this.trialSubscriptionId;
  }

  public boolean isSubscribeDisabled() {
    return this.subscribeDisabled;
  }

  public boolean isFreeTranslateFirst() {
    return this.freeTranslateFirst;
  }
}
