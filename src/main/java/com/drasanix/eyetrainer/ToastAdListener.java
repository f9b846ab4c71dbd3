/*
 * Ad listener that shows a short toast on the given context each time an ad loads and each time
 * one fails to load, with the error code.
 */
package com.drasanix.eyetrainer;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

public class ToastAdListener extends AdListener {

    private Context mContext;

    public ToastAdListener(Context context) {
        this.mContext = context;
    }

    @Override
    public void onAdLoaded() {
        Toast.makeText(mContext, "Ad loaded", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Toast.makeText(mContext, "Ad failed to load: error " + errorCode, Toast.LENGTH_SHORT).show();
    }
}
