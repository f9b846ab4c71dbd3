// Stand-in for Google Mobile Ads' InterstitialAd: no ad network is reachable here, so it is never loaded;
// a load reports a network error to its listener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        }
    }

    /**
     * This is always false, while a real ad becomes loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
