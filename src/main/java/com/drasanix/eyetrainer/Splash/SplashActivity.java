/*
 * Connects to the billing service and copies any owned subscription into the public static isPaid
 * and currentSubs fields. It opens EyeTraineActivity at once, without waiting for the billing
 * result.
 */
package com.drasanix.eyetrainer.Splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.drasanix.eyetrainer.EyeTraineActivity;
import com.drasanix.eyetrainer.SubscriptionActivity;

import java.util.List;

public class SplashActivity extends Activity implements PurchasesUpdatedListener {

    public static boolean isPaid = false;
    public static String currentSubs = "";
    public static BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // queryPurchases returns the subscriptions already owned; passing them to
                    // onPurchasesUpdated reuses the same path that a new purchase takes.
                    Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        finish();
        startActivity(new Intent(SplashActivity.this, EyeTraineActivity.class));
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // isPaid is only ever set to true here and never reset. With several purchases,
                // currentSubs ends as the last one's SKU: purchases A then B leave B.
                isPaid = true;
                currentSubs = purchase.getSku();
            }
            // Runs even for an empty list, as long as the response is OK.
            SubscriptionActivity.updateUI();
        }
    }
}
