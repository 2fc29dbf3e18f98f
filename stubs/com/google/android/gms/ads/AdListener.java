/* Stand-in for Google Mobile Ads' AdListener: callbacks the app may override; never called here. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
