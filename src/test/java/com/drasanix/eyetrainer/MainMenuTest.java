/*
 * Covers the main menu screen. Options, Help and Exit buttons are checked, along with the rate
 * prompt driven by the runs count in default shared preferences, and which screen the Train button
 * opens. Train depends on SplashActivity.isPaid or a saved email under the emailSubmit
 * preferences. Teardown resets isPaid, because it is static and outlives a test.
 */
package com.drasanix.eyetrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.drasanix.eyetrainer.Pro.Trainings;
import com.drasanix.eyetrainer.Splash.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * The same default preferences EyeTraineActivity reads, so values committed here are what the
     * menu sees on setup.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        SplashActivity.isPaid = false;
    }

    /**
     * Clicks the button and returns the class name of the activity it started. A button that
     * starts nothing makes getNextStartedActivity return null, and the call fails.
     */
    private String opened(Activity activity, int button) {
        activity.findViewById(button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void menuButtonsOpenTheirScreensAndExitFinishes() {
        EyeTraineActivity menu = Robolectric.buildActivity(EyeTraineActivity.class).setup().get();
        assertEquals(Options.class.getName(), opened(menu, R.id.Mbutton_options));
        assertEquals(Help.class.getName(), opened(menu, R.id.Mbutton_help));
        menu.findViewById(R.id.Mbutton_exit).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void ratePromptAppearsOnlyAtTheListedRunCounts() {
        // A stored runs count of 11 shows no prompt and is raised by one to 12.
        prefs.edit().putInt("runs", 11).commit();
        Robolectric.buildActivity(EyeTraineActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(12, prefs.getInt("runs", 0));

        // At 20 the prompt shows. Its negative button leaves rated at false, or unset, since false
        // is also the default read here, and runs becomes 21.
        prefs.edit().putInt("runs", 20).commit();
        Robolectric.buildActivity(EyeTraineActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(21, prefs.getInt("runs", 0));
        assertEquals("false", prefs.getString("rated", "false"));

        // At 10 the prompt shows. Its positive button starts a view of the store page and stores
        // rated as true.
        prefs.edit().putInt("runs", 10).commit();
        EyeTraineActivity menu = Robolectric.buildActivity(EyeTraineActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.drasanix.eyetrainer", store.getDataString());
        assertEquals("true", prefs.getString("rated", "false"));
    }

    @Test
    public void trainOpensTheProTrainingsOnlyWhenPaidOrRestored() {
        EyeTraineActivity menu = Robolectric.buildActivity(EyeTraineActivity.class).setup().get();
        // Unpaid and with no saved email, Train opens ProExercies.
        assertEquals(ProExercies.class.getName(), opened(menu, R.id.Mbutton_train));

        SplashActivity.isPaid = true;
        assertEquals(Trainings.class.getName(), opened(menu, R.id.Mbutton_train));

        SplashActivity.isPaid = false;
        // Unpaid but with an email saved under emailSubmit, Train opens Trainings, as when paid.
        menu.getSharedPreferences("emailSubmit", Context.MODE_PRIVATE).edit().putString("email", "a@b.com").commit();
        assertEquals(Trainings.class.getName(), opened(menu, R.id.Mbutton_train));
    }
}
