// Stand-in for Google Mobile Ads' InterstitialAd: with no ad network a load always gives a
// placeholder ad, and show() reports it shown and then dismissed through the main looper, or
// failed to show when the activity is finishing.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback shownCallback = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shownCallback != null && activity.isFinishing()) {
                shownCallback.onAdFailedToShowFullScreenContent(new AdError(0, "The activity is finishing", ""));
            } else if (shownCallback != null) {
                shownCallback.onAdShowedFullScreenContent();
                shownCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
