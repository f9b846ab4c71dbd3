/*
 * Drives Step_1 on Robolectric's main-looper clock. One test reads the screen string once a second
 * to follow the gaze-direction cycle. The other checks that the exercise stops and that a
 * destroyed activity leaves no task posted on the looper.
 */
package com.drasanix.eyetrainer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Step_1Test {

    @Test
    public void startedDirectlyItShowsLeftRightUpDownInTurnOnceASecond() {
        Activity step = Robolectric.buildActivity(Step_1.class).setup().get();
        assertEquals("DEFAULT fej_def look_def", DailyTrainingTest.screen(step, "Step1"));
        String[] turns = {"LEFT fej_def look_left", "RIGHT fej_def look_right", "UP fej_def look_up",
                "DOWN fej_def look_down", "LEFT fej_def look_left"};
        for (String turn : turns) {
            // Idling 999 ms and then the remaining 1 ms reads the screen at 999, 1999, 2999, 3999
            // and 4999 ms; the fifth value, LEFT again, shows the four directions wrap around.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
            assertEquals(turn, DailyTrainingTest.screen(step, "Step1"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
    }

    @Test
    public void itStopsAfterThirtySecondsAndLeavesNothingPostedOnceLeft() {
        ActivityController<Step_1> controller = Robolectric.buildActivity(Step_1.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Turn k shows near second k, and k mod 4 picks LEFT, RIGHT, UP or DOWN for 1, 2, 3 or 0.
        // Turn 30 gives 30 mod 4 = 2, so RIGHT, while a cycle still running would show UP for turn
        // 31.
        assertEquals("RIGHT fej_def look_right", DailyTrainingTest.screen(controller.get(), "Step1"));
        // Two more seconds with no change confirm that nothing is scheduled after the last turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("RIGHT fej_def look_right", DailyTrainingTest.screen(controller.get(), "Step1"));

        controller = Robolectric.buildActivity(Step_1.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextScheduledTaskTime gives Duration.ZERO only when no task is queued, so a callback
        // still posted after destroy fails here.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
