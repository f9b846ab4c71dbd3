/*
 * Runs step 12 of the daily training to its end to get the congratulation screen's intent. On that
 * screen it checks three things: Share starts a VIEW intent for a web share page, Back finishes
 * the screen and opens EyeTraineActivity, and the back key does the same.
 */
package com.drasanix.eyetrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class CongratTest {

    @Test
    public void backAndTheBackKeyOpenTheMainMenuAndShareOpensFacebooksSharePage() throws Exception {
        // Every media source reports a 1000 ms duration with no preparation delay, so the step's
        // players can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The intent returned is the one step 12 starts when it ends. The empty set only absorbs
        // the screen changes, which this test does not check.
        Intent congrat = DailyTrainingTest.runToEnd(DailyTrainingTest.step(12), new HashSet<String>());

        Activity screen = DailyTrainingTest.open(congrat);
        screen.findViewById(R.id.congrat_share).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        Uri page = share.getData();
        // Host and path are compared together, so the scheme is not checked here.
        // getQueryParameter decodes u, so it must equal the store link unencoded.
        assertEquals("www.facebook.com/sharer/sharer.php", page.getHost() + page.getPath());
        assertEquals("https://play.google.com/store/apps/details?id=com.drasanix.eyetrainer", page.getQueryParameter("u"));

        screen.findViewById(R.id.congrat_back).performClick();
        assertTrue(screen.isFinishing());
        Intent menu = shadowOf(screen).getNextStartedActivity();
        assertEquals(EyeTraineActivity.class.getName(), menu.getComponent().getClassName());
        // Opening the menu intent builds and sets up EyeTraineActivity, so the screen it names
        // must start without error.
        DailyTrainingTest.open(menu);

        // A fresh congratulation screen is built for the back-key case, because the first one is
        // already finishing.
        screen = DailyTrainingTest.open(congrat);
        DailyTrainingTest.pressBack(screen);
        assertTrue(screen.isFinishing());
        assertEquals(EyeTraineActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
