// Stand-in for the Play Billing library (1.x API, as the app calls it): no store is reachable here, so it holds no
// purchases and a purchase flow buys nothing. Only the members the app calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
