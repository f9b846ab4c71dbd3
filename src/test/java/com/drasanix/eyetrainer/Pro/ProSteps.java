package com.drasanix.eyetrainer.Pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasanix.eyetrainer.DailyTrainingTest;
import com.drasanix.eyetrainer.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Drives the Pro screens as a user would: buttons, the Back key, the intro sound, then the step's own Timer. */
final class ProSteps {
    /**
     * Every media source reports a length of SOUND_MS and no preparation delay, so each intro
     * sound ends after 100 ms of looper time.
     */
    private static final int SOUND_MS = 100;

    /** Opens and resumes the screen the intent names (no layout pass: nothing here depends on it); sounds last SOUND_MS. */
    static Activity open(Intent intent, String expectedClass) throws Exception {
        return controller(intent, expectedClass).get();
    }

    static ActivityController<? extends Activity> controller(Intent intent, String expectedClass) throws Exception {
        // A navigation step that opens the wrong screen fails here instead of building some other
        // class.
        assertEquals(expectedClass, intent.getComponent().getClassName());
        // This must be in place before create(), because a screen may set up its sound while it is
        // being created.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
        // There is no visible() call, so no layout pass runs.
        return Robolectric.buildActivity(Class.forName(expectedClass).asSubclass(Activity.class), intent).create().start().resume();
    }

    /** Presses a training's button on the Pro trainings list and returns what it opens. */
    static Intent pick(int button) throws Exception {
        // A fresh list is built on each call, so earlier presses leave no state behind.
        Activity list = open(new Intent(RuntimeEnvironment.getApplication(), Trainings.class), Trainings.class.getName());
        return click(list, list.findViewById(button));
    }

    /** The training's button opens its intro screen; Back there returns to the list, and Start opens step 1. */
    static Intent intro(int button, String introClass) throws Exception {
        Activity intro = open(pick(button), introClass);
        // Back on the intro must start the list again. If it only finished the screen, back()
        // returns null and this line fails.
        Activity list = open(back(intro), Trainings.class.getName());
        // The button is pressed a second time to show that a return to the list leaves it working.
        Activity again = open(click(list, list.findViewById(button)), introClass);
        return click(again, again.findViewById(R.id.Step0Start));
    }

    /**
     * This waits through the screen's ticks for the next screen, for up to 10 s, and fails if none
     * opens.
     */
    static Intent click(Activity activity, View button) throws Exception {
        button.performClick();
        return started(activity);
    }

    static Intent back(Activity activity) {
        // This returns null if Back shows a dialog or only finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The view of the screen whose id name holds part ("jump", "pause", "inst"). */
    static View view(Activity activity, String part) {
        // Views are matched by their id name, so one helper serves steps whose layouts use
        // different ids.
        return find(activity.findViewById(android.R.id.content), part);
    }

    private static View find(View view, String part) {
        // Views with NO_ID are skipped, because getResourceEntryName has no name for them. The
        // search is depth first, and the first match in tree order wins.
        if (view.getId() != View.NO_ID && view.getResources().getResourceEntryName(view.getId()).contains(part)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), part);
                if (found != null) return found;
            }
        }
        // When nothing matches, callers fail on the null.
        return null;
    }

    /** Presses the screen's jump or pause button and returns the dialog it shows. */
    static Dialog dialog(Activity activity, String button) {
        view(activity, button).performClick();
        // The click must show its dialog at once; otherwise an older dialog is returned.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Step k of a training of `last` steps named prefix+number: the jump dialog starts at k, its arrows wrap
     * within 1..last and Jump opens the chosen step; the pause dialog's Restart step opens step k again and Quit
     * the list; once its intro has ended and it ticks, Continue resumes its paused ticks, also after the system paused
     * and resumed it under the dialog, as does leaving its jump or pause dialog with Back; its end opens what it
     * returns and leaves no Timer running.
     */
    static Intent step(Intent intent, String prefix, int k, int last) throws Exception {
        Activity first = open(intent, prefix + k);
        Dialog jump = dialog(first, "jump");
        assertEquals(String.valueOf(k), text(jump, R.id.jumpdialogstep));
        // This presses Right last-k+1 times, which goes one past last. For example, k=2 and last=4
        // give 3, 4, then 1.
        for (int i = k; i <= last; i++) jump.findViewById(R.id.jumpRight).performClick();
        assertEquals("1", text(jump, R.id.jumpdialogstep));
        // From 1, Left wraps round to last.
        jump.findViewById(R.id.jumpLeft).performClick();
        assertEquals(String.valueOf(last), text(jump, R.id.jumpdialogstep));
        assertEquals(prefix + last, click(first, jump.findViewById(R.id.jumpdialogjump)).getComponent().getClassName());

        // A new screen is built from the same intent, since the first one has already moved on.
        Activity second = open(intent, prefix + k);
        // The restart intent is kept as again, so the checks below run on a restarted step k.
        Intent again = click(second, dialog(second, "pause").findViewById(R.id.dialogRestartStep));
        Activity third = open(again, prefix + k);
        assertEquals(Trainings.class.getName(),
                click(third, dialog(third, "pause").findViewById(R.id.dialogQuit)).getComponent().getClassName());

        // The thread snapshot is taken before this screen opens, so only the Timers it starts are
        // checked below.
        Set<Thread> before = DailyTrainingTest.timers();
        ActivityController<? extends Activity> controller = controller(again, prefix + k);
        Activity running = controller.get();
        TextView inst = (TextView) view(running, "inst");
        // The step ticks only after its intro sound has ended and the text has left "STARTING".
        until(() -> !inst.getText().toString().equals("STARTING"));
        Dialog pause = dialog(running, "pause");
        // The system pauses and resumes the screen while the pause dialog is up. Continue must
        // still bring the ticks back.
        controller.pause().resume();
        pause.findViewById(R.id.dialogContinue).performClick();
        dialog(running, "jump").onBackPressed();
        // This lets the dialog's dismissal run before Back is sent to the screen.
        shadowOf(Looper.getMainLooper()).idle();
        back(running);
        // The 1 ms period is set while the step is paused under the Back dialog, so it finishes
        // quickly once resumed.
        period(running, 1);
        ShadowDialog.getLatestDialog().onBackPressed();
        Intent next = started(running);
        // The message names the step that left a Timer running.
        assertEquals(prefix + k, Collections.emptySet(), DailyTrainingTest.timersLeft(before));
        return next;
    }

    /** From here on the step's own Timer ticks every ms milliseconds. */
    static void period(Activity step, long ms) throws Exception {
        // Only fields declared by the step's own class are checked. A step with no long field
        // named del, delay or period is left as it is, with no error.
        for (Field field : step.getClass().getDeclaredFields()) {
            if (field.getType() == long.class && field.getName().matches("del|delay|period")) {
                field.setAccessible(true);
                field.setLong(step, ms);
            }
        }
    }

    /** Runs the main thread's tasks one at a time (sounds end, the Timer's ticks) until done holds (at most 10 s). */
    static void until(BooleanSupplier done) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The deadline uses wall-clock time, because the Timer runs on its own thread.
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end && !done.getAsBoolean(); ) {
            // When nothing is queued, a short sleep lets the Timer thread post its tick. Otherwise
            // runOneTask runs the next task and moves the clock forward to its time.
            if (looper.getNextScheduledTaskTime().isZero()) Thread.sleep(1);
            else looper.runOneTask();
        }
        // This fails if 10 s pass before done holds.
        assertTrue(done.getAsBoolean());
    }

    /** Runs the screen's ticks until it opens another screen (at most 10 s). */
    static Intent started(Activity activity) throws Exception {
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; ) {
            // idle() runs only the tasks that are due; it does not move the clock.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                // ticks the Timer posted before it was cancelled may start the same screen again
                shadowOf(Looper.getMainLooper()).idle();
                // Any further start must be the same screen; a start of a different screen fails.
                for (Intent more; (more = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    assertEquals(next.getComponent(), more.getComponent());
                }
                return next;
            }
            // This gives the Timer thread time to post its next tick.
            Thread.sleep(2);
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " opened nothing");
    }
}
