/*
 * Checks the Pro preview screen that ProExercies shows: the daily button starts TrainingStep0,
 * every other Pro button opens an info card with that training's name, short info and icon, and
 * tapping the card hides it. Back hides an open card before it finishes the screen, and the
 * subscription box shows only while SplashActivity.isPaid is false.
 */
package com.drasanix.eyetrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drasanix.eyetrainer.Splash.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProPreviewTest {

    @After
    public void tearDown() {
        // isPaid is static and outlives a test, so it is reset to keep the other test seeing the
        // unpaid state.
        SplashActivity.isPaid = false;
    }

    @Test
    public void dailyTrainingSubscriptionAndEachProTrainingsInfoCard() {
        ProExercies activity = Robolectric.buildActivity(ProExercies.class).setup().get();
        View card = activity.findViewById(R.id.pro_over_layout);
        // The card starts hidden before any button is pressed.
        assertEquals(View.GONE, card.getVisibility());

        activity.findViewById(R.id.tbb_daily).performClick();
        assertEquals(TrainingStep0.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // buttons, names and icons are parallel arrays in the same order; tbb_daily is left out
        // because it starts a training instead of a card.
        int[] buttons = {R.id.tbb_fullmass, R.id.tbb_yoga, R.id.tbb_head, R.id.tbb_near, R.id.tbb_far,
                R.id.tbb_dip, R.id.tbb_dom, R.id.tbb_cb};
        String[] names = {"Full Massage", "Relaxing Eye Yoga", "Release Headache", "Nearsightedness",
                "Farsightedness", "Double Vision", "Dominant Eye", "Color Blindness Test"};
        int[] icons = {R.drawable.tr_fullmass, R.drawable.tr_yoga, R.drawable.tr_head, R.drawable.tr_myopia,
                R.drawable.tr_hyperopia, R.drawable.tr_diplopia, R.drawable.tr_dom, R.drawable.tr_cb};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Idling runs the layout pass, so a height above 0 shows the card was laid out, not
            // just made visible.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(card.getHeight() > 0);
            assertEquals(View.VISIBLE, card.getVisibility());
            assertEquals(names[i], ((TextView) activity.findViewById(R.id.pro_name)).getText().toString());
            assertTrue(((TextView) activity.findViewById(R.id.pro_info)).getText().toString().startsWith("Short info:\n"));
            assertEquals(icons[i], shadowOf(activity.findViewById(R.id.pro_image).getBackground()).getCreatedFromResId());
            // Tapping the card hides it, so each loop pass starts with the card gone.
            card.performClick();
            assertEquals(View.GONE, card.getVisibility());
        }

        // The volume-up key must neither close the card nor finish; the first Back only hides the
        // card and the second finishes the screen.
        activity.findViewById(R.id.tbb_yoga).performClick();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, card.getVisibility());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.get_subscription_cont).getVisibility());
        activity.findViewById(R.id.get_subscription).performClick();
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A new instance because the first one is already finishing.
        ProExercies preview = Robolectric.buildActivity(ProExercies.class).setup().get();
        preview.findViewById(R.id.back000).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void subscriptionBoxIsHiddenWhenPaid() {
        SplashActivity.isPaid = true;
        ProExercies activity = Robolectric.buildActivity(ProExercies.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.get_subscription_cont).getVisibility());
    }
}
