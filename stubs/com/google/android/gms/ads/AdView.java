// Stand-in for Google Mobile Ads' banner AdView: a load shows a small plain placeholder and
// reports onAdLoaded through the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    /**
     * Defaults to 320x50, so loadAd works without setAdSize; the library requires size and unit id
     * first.
     */
    private AdSize adSize = new AdSize(320, 50);
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The id is ignored.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        removeAllViews();
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        float density = getResources().getDisplayMetrics().density;
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (adSize.getHeight() * density)));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }
}
