// Stand-in for Google Mobile Ads' MobileAds: with no ad network there is nothing to configure.
package com.google.android.gms.ads;

public class MobileAds {
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }
}
