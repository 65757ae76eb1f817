/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no ad ever loads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner's place: an empty View. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Loads an ad: none ever comes. */
    public void a(AdRequest request) {
    }
}
