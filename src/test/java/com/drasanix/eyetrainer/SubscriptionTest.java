/*
 * Exercises SubscriptionActivity's subscription text and package buttons against SplashActivity's
 * static billing state. One test sets currentSubs and calls the static updateUI for each SKU. The
 * other clicks every package, where the billing client answers launchBillingFlow with
 * BILLING_UNAVAILABLE and no purchases. It then hands an OK purchase straight to the splash's
 * onPurchasesUpdated and reads the result on the screen that is already open.
 */
package com.drasanix.eyetrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.drasanix.eyetrainer.Splash.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @After
    public void tearDown() {
        // isPaid and currentSubs are static and these tests change them, so each test ends by
        // putting them back to unpaid and empty.
        SplashActivity.isPaid = false;
        SplashActivity.currentSubs = "";
    }

    @Test
    public void currentSubscriptionTextForEachSku() {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        TextView desc = activity.findViewById(R.id.current_subscription_desc_tv);
        assertEquals("You don't have any subscriptions.", desc.getText().toString());
        String[][] cases = {{"monthly", "You have monthly subscription."},
                {"six_monthly", "You have six monthly subscription."}, {"yearly", "You have yearly subscription."}};
        for (String[] c : cases) {
            SplashActivity.currentSubs = c[0];
            // updateUI takes no activity, yet the test expects it to change the TextView of the
            // activity built above.
            SubscriptionActivity.updateUI();
            assertEquals(c[1], desc.getText().toString());
        }
    }

    @Test
    public void theStandInStoreBuysNothingAndAPurchaseUpdatesTheSubscription() throws Exception {
        // Building the splash first sets its static billing client before any package button is
        // clicked; this instance later receives the purchase result.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        for (int pack : new int[] {R.id.monthly_package_cont, R.id.six_monthly_package_cont, R.id.annual_package_cont}) {
            // A positive height shows each package container was laid out, so the click lands on a
            // view that is on screen.
            assertTrue(activity.findViewById(pack).getHeight() > 0);
            activity.findViewById(pack).performClick();
            assertFalse(SplashActivity.isPaid);
            assertEquals("", SplashActivity.currentSubs);
        }

        // Purchase reads its SKU from the JSON field productId, so this list holds one six_monthly
        // purchase, with OK in place of the failed flows above.
        splash.onPurchasesUpdated(BillingClient.BillingResponse.OK,
                Collections.singletonList(new Purchase("{\"productId\": \"six_monthly\"}", "")));
        assertEquals(true, SplashActivity.isPaid);
        assertEquals("six_monthly", SplashActivity.currentSubs);
        assertEquals("You have six monthly subscription.",
                ((TextView) activity.findViewById(R.id.current_subscription_desc_tv)).getText().toString());
    }
}
