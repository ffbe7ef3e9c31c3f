/*
 * Passes each native ad that the AdLoader delivers to AdsManager through forwardNativeAd,
 * replacing the ad stored there.
 */
package app.ads;

import com.google.android.gms.ads.nativead.NativeAd;

public final class NativeAdLoadedListener
  implements NativeAd.OnNativeAdLoadedListener {
  public final AdsManager owner;

  public NativeAdLoadedListener(AdsManager owner) {
    this.owner = owner;
  }

  @Override
  public final void onNativeAdLoaded(NativeAd nativeAd) {
    AdsManager.forwardNativeAd(owner, nativeAd);
  }
}
