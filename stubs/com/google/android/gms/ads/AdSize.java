// Stand-in for Google Mobile Ads' AdSize: no ad network is reachable here. Only the members the app calls.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
