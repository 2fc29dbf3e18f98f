/* Stand-in for Google Mobile Ads' MobileAds: no ad server here, initialize does nothing. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
    }
}
