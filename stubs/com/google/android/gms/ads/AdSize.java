/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no ad ever loads. */
package com.google.android.gms.ads;

public class AdSize {
    /** The banner size. */
    public static final AdSize a = new AdSize();
}
