/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no ad ever loads. */
package com.google.android.gms.ads;

/** Told when an ad has loaded, which never happens here. */
public class AdListener {
    public void a() {
    }
}
