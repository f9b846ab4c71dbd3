/*
 * Opens Help from the main menu's help button and checks its texts: the thank-you line, the tips
 * heading and text, and for each of the twelve steps a title starting with Step n and a non-empty
 * text.
 */
package com.drasanix.eyetrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Reads a TextView's text by id name, so the ids Help_step1cim to Help_step12cim and their
     * text views are built in the loop.
     */
    static String text(Activity a, String id) {
        return ((TextView) DailyTrainingTest.view(a, id)).getText().toString();
    }

    @Test
    public void mainMenuHelpShowsTheTipsAndTheTwelveStepsTitlesAndTexts() throws Exception {
        Activity menu = Robolectric.buildActivity(EyeTraineActivity.class).setup().get();
        menu.findViewById(R.id.Mbutton_help).performClick();
        Activity help = DailyTrainingTest.open(shadowOf(menu).getNextStartedActivity());

        assertEquals(Help.class, help.getClass());
        assertTrue(text(help, "Help_thanks").startsWith("Thank you for using EyeTrainer!"));
        assertEquals("Important tips and Warnings", text(help, "Help_tipscim"));
        assertTrue(text(help, "Help_tipstext").startsWith("1. It's more effective"));
        // Each title id is Help_step plus n plus cim, and each text id ends in text.
        for (int n = 1; n <= 12; n++) {
            assertTrue(text(help, "Help_step" + n + "cim").startsWith("Step " + n + " - "));
            assertFalse(text(help, "Help_step" + n + "text").isEmpty());
        }
    }
}
