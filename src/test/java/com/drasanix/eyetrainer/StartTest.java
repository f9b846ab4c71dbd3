/*
 * Checks the app's start path under Robolectric. The package's launch intent must name
 * SplashActivity. Building that activity from the intent must leave the static billing state set
 * up but unpaid. The splash must then finish and start EyeTraineActivity, which is built in turn
 * from the intent it started.
 */
package com.drasanix.eyetrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drasanix.eyetrainer.Splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherSetsUpBillingUnpaidAndOpensTheMainMenu() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.drasanix.eyetrainer");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // Loads the class by the name the intent holds, so the activity built is the one the
        // launcher would start; setup() runs it through create, start and resume.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertNotNull(SplashActivity.mBillingClient);
        assertFalse(SplashActivity.isPaid);
        assertEquals("", SplashActivity.currentSubs);
        // Finishing together with a started intent shows the splash hands over to the main menu
        // instead of staying open behind it.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(EyeTraineActivity.class.getName(), next.getComponent().getClassName());
        // Building from the captured intent checks that EyeTraineActivity comes up with the state
        // the splash left.
        Robolectric.buildActivity(EyeTraineActivity.class, next).setup();
    }
}
