/*
 * Drives the twelve daily training steps through Robolectric, from TrainingStep0's Start through
 * each Step activity to Congrat. Helpers open the activity an intent names and read a step's
 * instruction text and visible pictures through id names built from its class name. They also
 * shorten a step's timer by reflection and pump the main looper one task at a time until the step
 * finishes. Tests check what each step shows; the pause dialog's Continue, Restart and Quit;
 * pausing in the intro; the jump dialog's wraparound; and that no java.util.Timer thread outlives
 * a step. CongratTest and HelpTest reuse the static helpers.
 */
package com.drasanix.eyetrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DailyTrainingTest {

    // What each step's ticks show, in the order it first appears: instruction text, then its visible pictures.
    static final String[] SHOWN = {
            "RUB rub_one|RUB rub_two|PALM palm_pic",
            "OPEN fej_def look_def|CLOSE tight_close",
            "MASSAGE fej_def_for_eyelid kint_fent_for_eyelid|MASSAGE fej_def_for_eyelid bent_fent_for_eyelid"
                    + "|MASSAGE fej_def_for_eyelid bent_lent_for_eyelid|MASSAGE fej_def_for_eyelid kint_lent_for_eyelid",
            "LEFT fej_def look_left|RIGHT fej_def look_right|UP fej_def look_up|DOWN fej_def look_down",
            "NEAR near_focus_five|FAR far_focus_five",
            "UP-RIGHT fej_def diagonal_ur|MIDDLE fej_def look_def|DOWN-LEFT fej_def diagonal_dl"
                    + "|UP-LEFT fej_def diagonal_ul|DOWN-RIGHT fej_def diagonal_dr",
            "",
            "LEFT fej_def closed_look_left|RIGHT fej_def closed_look_right|UP fej_def closed_look_up"
                    + "|DOWN fej_def closed_look_down",
            "FOCUS distant_focus",
            "PULL IN fej_profile|STRETCH fej_profile",
            "OPEN infinite|CLOSE infinite",
            "RUB rub_one|RUB rub_two|PALM palm_pic"};

    /**
     * Runs before each test, so every MediaPlayer source reports a 1000 ms duration with no
     * preparation delay.
     */
    @Before
    public void mediaHasADuration() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Loads the class named by the intent's component and runs setup on it, which covers create,
     * start and resume. The intent is passed along, so the activity sees its extras. An unknown
     * class name throws ClassNotFoundException.
     */
    static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Resolves the id by name at run time, so helpers can reach ids such as Step3inst built from a
     * class name. getIdentifier gives 0 for an unknown name, and the lookup then finds no view.
     */
    static View view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    // The instruction text and the visible pictures (head, then overlay) of a step's layout.
    static String screen(Activity a, String layout) {
        // The text view is named after the layout plus inst, e.g. Step2inst for Step2.
        StringBuilder s = new StringBuilder(((TextView) view(a, layout + "inst")).getText());
        for (String image : new String[] {"fej", "var"}) {
            View v = view(a, layout + image);
            // Only VISIBLE pictures are named. An entry such as FOCUS distant_focus lists one
            // picture, so at that point one of the two views is not visible.
            if (v.getVisibility() == View.VISIBLE) {
                // A picture is identified by the resource entry its background drawable was
                // created from, such as look_left.
                s.append(' ').append(a.getResources().getResourceEntryName(
                        shadowOf(v.getBackground()).getCreatedFromResId()));
            }
        }
        return s.toString();
    }

    // Sets the step's own timer period (the test need not sit through the real one); call before its intro ends.
    static void tickEvery(Activity step, long ms) throws Exception {
        for (Field f : step.getClass().getDeclaredFields()) {
            if (f.getName().startsWith("del")) {
                f.setAccessible(true);
                f.setLong(step, ms);
            }
        }
    }

    // TrainingStep0's Start, then the jump dialog's arrows to step n, as a user gets there.
    static Activity step(int n) throws Exception {
        // Clicking Start on a fresh TrainingStep0 starts Step1, and opening that intent gives step
        // 1.
        Activity step0 = Robolectric.buildActivity(TrainingStep0.class).setup().get();
        step0.findViewById(R.id.Step0Start).performClick();
        Activity step = open(shadowOf(step0).getNextStartedActivity());
        if (n == 1) return step;
        // Step1's jump dialog starts at 1, so n minus 1 right-arrow clicks reach step n. For
        // example, step 10 takes 9 clicks.
        view(step, "jumps1").performClick();
        Dialog jump = ShadowDialog.getLatestDialog();
        for (int i = 1; i < n; i++) jump.findViewById(R.id.jumpRight).performClick();
        jump.findViewById(R.id.jumpdialogjump).performClick();
        // Jump makes Step1 start the chosen step, and opening that started intent returns it.
        return open(shadowOf(step).getNextStartedActivity());
    }

    // Lets the intro end and the step's timer tick, one posted tick at a time, until the step finishes;
    // records each change of what it shows; returns the screen it opened.
    static Intent runToEnd(Activity step, Set<String> shown) throws Exception {
        // A 1 ms period keeps each run short. The 20 second wall-clock deadline ends the loop if a
        // step never finishes, and the result may then be null or not the next step.
        tickEvery(step, 1);
        String layout = step.getClass().getSimpleName();
        String last = screen(step, layout);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 20000;
        while (!step.isFinishing() && System.currentTimeMillis() < deadline) {
            // runOneTask runs only the next posted task, so each intermediate screen is read. Only
            // changes are added, and the set keeps each screen once. A LinkedHashSet passed in
            // also keeps the order in which screens were first seen.
            looper.runOneTask();
            String now = screen(step, layout);
            if (!now.equals(last)) shown.add(now);
            last = now;
            // An idle looper means no tick is posted yet. Sleeping 1 ms gives other threads time
            // to post the next one.
            if (looper.isIdle()) Thread.sleep(1);
        }
        Thread.sleep(20);
        looper.idle(); // ticks already posted when the timer stopped may start the next screen again
        Intent next = null;
        // Drains the queue of started intents and keeps the last one, so later calls see none from
        // this step. The result is null if nothing was started.
        for (Intent i; (i = shadowOf(step).getNextStartedActivity()) != null; ) next = i;
        return next;
    }

    /**
     * Sends only the ACTION_DOWN half of the back key. It returns the most recent dialog from any
     * source, so the caller gets the key's own dialog only if the key opened one.
     */
    static Dialog pressBack(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Proves rub_stat has stopped. The first sleep and idle let any tick already in flight land,
     * then the value is read, and 60 ms later it must be unchanged. At a 5 ms period, 60 ms spans
     * about twelve ticks.
     */
    static int ticksHeld(Step1 step) throws Exception {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        int held = step.rub_stat;
        Thread.sleep(60);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(held, step.rub_stat);
        return held;
    }

    // The live java.util.Timer threads
    public static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        // java.util.Timer threads created without a name are called Timer-0, Timer-1 and so on, so
        // a Timer given its own name is not counted.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) timers.add(t);
        return timers;
    }

    // The Timer threads started since before and still running a moment later
    public static Set<Thread> timersLeft(Set<Thread> before) throws Exception {
        // The 100 ms pause gives a cancelled Timer's thread time to exit before the threads are
        // listed again.
        Thread.sleep(100);
        Set<Thread> left = timers();
        left.removeAll(before);
        return left;
    }

    static void awaitTick(Step1 step, int from) throws Exception {
        // Polls up to 400 times at 5 ms, about 2 s, running posted work each time until rub_stat
        // differs from from. On timeout it returns quietly, so callers assert afterwards.
        for (int i = 0; i < 400 && step.rub_stat == from; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startOpensStep1AndEachStepRunsToTheNextUpToCongrat() throws Exception {
        // TrainingStep0's Start must lead to Step1, and each step's end must start the next one,
        // up to Congrat after Step12.
        Activity screen = Robolectric.buildActivity(TrainingStep0.class).setup().get();
        screen.findViewById(R.id.Step0Start).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        for (int n = 1; n <= 12; n++) {
            assertEquals("com.drasanix.eyetrainer.Step" + n, next.getComponent().getClassName());
            screen = open(next);
            Set<String> shown = new LinkedHashSet<>();
            next = runToEnd(screen, shown);
            // The screen changes recorded while step n runs, joined with |, must equal SHOWN at n
            // minus 1. Step 7's entry is empty, so its run must record no change at all.
            assertEquals("Step" + n, SHOWN[n - 1], String.join("|", shown));
        }
        assertEquals(Congrat.class.getName(), next.getComponent().getClassName());
        open(next);
    }

    @Test
    public void pauseDialogHoldsAndContinuesTheTicksRestartsTheStepAndQuits() throws Exception {
        Step1 step = (Step1) step(1);
        // The period is set right after the step opens, before its intro ends. idleFor then moves
        // the looper clock 1 s, and awaitTick waits for rub_stat to leave 0.
        tickEvery(step, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitTick(step, 0);

        // While the pause dialog shows, ticks must hold. Continue must close it and let rub_stat
        // move on from the held value.
        step.findViewById(R.id.pauseb1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        int held = ticksHeld(step);
        dialog.findViewById(R.id.dialogContinue).performClick();
        assertFalse(dialog.isShowing());
        awaitTick(step, held);
        assertNotEquals(held, step.rub_stat);

        // The back key opens the same kind of dialog, and ticks must hold again before Restart
        // Step is tried.
        dialog = pressBack(step);
        assertTrue(dialog.isShowing());
        ticksHeld(step);
        // Restart Step must finish this step and start a new Step1.
        dialog.findViewById(R.id.dialogRestartStep).performClick();
        assertTrue(step.isFinishing());
        Activity again = open(shadowOf(step).getNextStartedActivity());
        assertEquals(Step1.class, again.getClass());

        // On the restarted step, the back key's dialog Quit must finish it and start
        // TrainingStep0.
        pressBack(again).findViewById(R.id.dialogQuit).performClick();
        assertTrue(again.isFinishing());
        Intent quit = shadowOf(again).getNextStartedActivity();
        assertEquals(TrainingStep0.class.getName(), quit.getComponent().getClassName());
        open(quit);
    }

    @Test
    public void pausingDuringTheIntroHoldsItAndContinueLetsItEndBeforeTheTicks() throws Exception {
        Step1 step = (Step1) step(1);
        tickEvery(step, 5);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // After 500 ms of intro the back key pauses the step. Two more seconds of looper time,
        // plus a real-time wait for timer threads, must still leave STARTING showing.
        looper.idleFor(Duration.ofMillis(500));
        Dialog dialog = pressBack(step);
        looper.idleFor(Duration.ofSeconds(2));
        Thread.sleep(20);
        looper.idle();
        assertEquals("STARTING", step.inst.getText().toString());

        dialog.findViewById(R.id.dialogContinue).performClick();
        // After Continue, the text is still STARTING at 400 ms and has turned to RUB by 600 ms.
        // This bounds when the rest of the intro ends.
        looper.idleFor(Duration.ofMillis(400));
        assertEquals("STARTING", step.inst.getText().toString());
        looper.idleFor(Duration.ofMillis(200));
        awaitTick(step, 0);
        assertEquals("RUB", step.inst.getText().toString());
        // The step is paused again at the end so its ticks hold after the test.
        step.findViewById(R.id.pauseb1).performClick();
    }

    @Test
    public void jumpDialogStartsAtItsStepItsArrowsWrapAndJumpOpensTheChosenStep() throws Exception {
        Activity step = step(1);
        // From each step n, the jump dialog must first show n.
        for (int n = 1; n <= 12; n++) {
            assertEquals("Step" + n, step.getClass().getSimpleName());
            view(step, "jumps" + n).performClick();
            Dialog jump = ShadowDialog.getLatestDialog();
            TextView number = jump.findViewById(R.id.jumpdialogstep);
            assertEquals(String.valueOf(n), number.getText().toString());
            jump.findViewById(R.id.jumpLeft).performClick();
            // Left, then right twice, leaves n plus 1, wrapping from 1 to 12 and from 12 to 1.
            // Jump must finish the step and open that one, so Step12 leads back to Step1.
            assertEquals(String.valueOf(n == 1 ? 12 : n - 1), number.getText().toString());
            jump.findViewById(R.id.jumpRight).performClick();
            jump.findViewById(R.id.jumpRight).performClick();
            assertEquals(String.valueOf(n == 12 ? 1 : n + 1), number.getText().toString());
            jump.findViewById(R.id.jumpdialogjump).performClick();
            assertTrue(step.isFinishing());
            step = open(shadowOf(step).getNextStartedActivity());
        }
        assertEquals(Step1.class, step.getClass());
    }

    @Test
    public void eachStepRunsOnWithOneTimerAfterASystemPauseUnderItsDialogAndDialogsLeftWithBack() throws Exception {
        for (int n = 1; n <= 12; n++) {
            Set<Thread> before = timers();
            // Each StepN is built directly, without going through the jump dialog, and its Timer
            // threads are compared with those alive before it.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName("com.drasanix.eyetrainer.Step" + n).asSubclass(Activity.class)).setup();
            Activity step = controller.get();
            tickEvery(step, 5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();

            view(step, "pauseb" + n).performClick();
            Dialog pause = ShadowDialog.getLatestDialog();
            // An activity pause and resume while the pause dialog shows, followed by Continue,
            // must leave the step ticking.
            controller.pause().resume();
            pause.findViewById(R.id.dialogContinue).performClick();
            view(step, "jumps" + n).performClick();
            // The jump dialog and then the back key's dialog are each left with Back, and the step
            // must still run to its end.
            ShadowDialog.getLatestDialog().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            pressBack(step).onBackPressed();

            Intent next = runToEnd(step, new HashSet<>());
            assertEquals(n == 12 ? Congrat.class.getName() : "com.drasanix.eyetrainer.Step" + (n + 1),
                    next.getComponent().getClassName());
            // Once the step has started the next screen, none of the Timer threads it started may
            // still be running.
            assertEquals("Step" + n, Collections.emptySet(), timersLeft(before));
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void step10MovesTheThumbOnADenseScreen() throws Exception {
        // Under xxhdpi, step 10 is reached through the jump dialog and its timer is shortened
        // before the intro ends.
        Step10 step = (Step10) step(10);
        tickEvery(step, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Polls up to 400 times at 5 ms until the instruction reads PULL IN.
        for (int i = 0; i < 400 && !step.inst.getText().toString().equals("PULL IN"); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        step.findViewById(R.id.pauseb10).performClick();
        assertNotNull(step.moveLR);
        // After pausing, moveLR must be set and must be the very animation on Step10var2.
        assertSame(step.moveLR, step.findViewById(R.id.Step10var2).getAnimation());
    }
}
