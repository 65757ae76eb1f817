/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no ad ever loads. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(AdListener listener) {
    }

    /** Loads an ad: none ever comes, so the listener is never told. */
    public void a(AdRequest request) {
    }

    /** Shows the loaded ad: there is none. */
    public void a() {
    }
}
