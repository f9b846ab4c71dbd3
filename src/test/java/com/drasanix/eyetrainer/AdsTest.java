/*
 * Checks that the main menu adds an AdView banner to its root view group only while
 * SplashActivity.isPaid is false. The unpaid launch expects one banner, plus a toast from the
 * banner's load listener reporting the load failure. A second launch with isPaid set to true
 * expects no banner. Teardown puts the static flag back, so later tests start unpaid.
 */
package com.drasanix.eyetrainer;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.drasanix.eyetrainer.Splash.SplashActivity;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void tearDown() {
        SplashActivity.isPaid = false;
    }

    /**
     * Counts only the direct children of root that are AdView instances, so a banner nested deeper
     * would not be counted.
     */
    private int banners(ViewGroup root) {
        int count = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof AdView) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void bannerOnlyWhenUnpaidAndItsListenerReportsTheAnswer() {
        EyeTraineActivity menu = Robolectric.buildActivity(EyeTraineActivity.class).setup().get();
        assertEquals(1, banners((ViewGroup) menu.findViewById(R.id.rootViewGroup)));
        assertEquals("Ad failed to load: error 2", ShadowToast.getTextOfLatestToast());

        SplashActivity.isPaid = true;
        menu = Robolectric.buildActivity(EyeTraineActivity.class).setup().get();
        assertEquals(0, banners((ViewGroup) menu.findViewById(R.id.rootViewGroup)));
    }
}
