/*
 * Exercises the Pro trainings list and each Pro training end to end under Robolectric, through the
 * ProSteps helpers that click, press Back and run the main looper. The runs helper builds each
 * step's class name from a training name, passes through the intro, then hands each step's
 * returned intent to the next step, so one broken step stops the chain. The Dominant Eye test
 * checks its picture cycle and that its Timer threads are gone after Quit. The last test opens
 * Myopia step 3 directly on an xxhdpi screen.
 */
package com.drasanix.eyetrainer.Pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasanix.eyetrainer.Congrat;
import com.drasanix.eyetrainer.DailyTrainingTest;
import com.drasanix.eyetrainer.Pro.CB.CB_Step0;
import com.drasanix.eyetrainer.Pro.Dip.Dip_Step0;
import com.drasanix.eyetrainer.Pro.DominantEye.DominantEye0;
import com.drasanix.eyetrainer.Pro.FullMassage.FullMassage_Step0;
import com.drasanix.eyetrainer.Pro.Head.Head_Step0;
import com.drasanix.eyetrainer.Pro.Hyper.Hyper_Step0;
import com.drasanix.eyetrainer.Pro.Myopia.Myopia_Step0;
import com.drasanix.eyetrainer.Pro.Myopia.Myopia_Step3;
import com.drasanix.eyetrainer.Pro.Yoga.Yoga_Step0;
import com.drasanix.eyetrainer.R;
import com.drasanix.eyetrainer.TrainingStep0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ProTrainingsTest {

    @Test
    public void eachButtonOpensItsTrainingAndBackClosesTheList() throws Exception {
        // buttons and screens are parallel arrays: button i must open screens[i], e.g. tbb_near
        // opens Myopia_Step0 and tbb_far opens Hyper_Step0.
        int[] buttons = {R.id.tbb_daily, R.id.tbb_fullmass, R.id.tbb_yoga, R.id.tbb_head, R.id.tbb_near,
                R.id.tbb_far, R.id.tbb_dip, R.id.tbb_dom, R.id.tbb_cb};
        Class<?>[] screens = {TrainingStep0.class, FullMassage_Step0.class, Yoga_Step0.class, Head_Step0.class,
                Myopia_Step0.class, Hyper_Step0.class, Dip_Step0.class, DominantEye0.class, CB_Step0.class};
        // Each pick opens a fresh list, and open asserts the picked intent names screens[i] before
        // creating that screen.
        for (int i = 0; i < buttons.length; i++) ProSteps.open(ProSteps.pick(buttons[i]), screens[i].getName());
        // setup() takes the list through create, start, resume and visible; a second list is built
        // because the first is already finishing after back000.
        Activity list = Robolectric.buildActivity(Trainings.class).setup().get();
        list.findViewById(R.id.back000).performClick();
        assertTrue(list.isFinishing());
        list = Robolectric.buildActivity(Trainings.class).setup().get();
        ProSteps.back(list);
        assertTrue(list.isFinishing());
    }

    private static void runs(int button, String name, int steps) throws Exception {
        // For name "Yoga" the prefix is com.drasanix.eyetrainer.Pro.Yoga.Yoga_Step, so step 3 is
        // the class Yoga_Step3.
        String prefix = "com.drasanix.eyetrainer.Pro." + name + "." + name + "_Step";
        Intent next = ProSteps.intro(button, prefix + 0);
        // steps is also the range the jump dialog's arrows wrap in, so it must equal the
        // training's step count; the last step's returned intent must open Congrat.
        for (int k = 1; k <= steps; k++) next = ProSteps.step(next, prefix, k, steps);
        assertEquals(Congrat.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void fullMassageRunsToCongrat() throws Exception {
        runs(R.id.tbb_fullmass, "FullMassage", 4);
    }

    @Test
    public void eyeYogaRunsToCongrat() throws Exception {
        runs(R.id.tbb_yoga, "Yoga", 6);
    }

    @Test
    public void releaseHeadacheRunsToCongrat() throws Exception {
        runs(R.id.tbb_head, "Head", 5);
    }

    @Test
    public void nearsightednessRunsToCongrat() throws Exception {
        runs(R.id.tbb_near, "Myopia", 5);
    }

    @Test
    public void farsightednessRunsToCongrat() throws Exception {
        runs(R.id.tbb_far, "Hyper", 8);
    }

    @Test
    public void doubleVisionRunsToCongrat() throws Exception {
        runs(R.id.tbb_dip, "Dip", 3);
    }

    @Test
    public void dominantEyeShowsItsThreePicturesInTurn() throws Exception {
        // Here Start opens the class DominantEye itself, so the prefix without a number is the
        // expected class name.
        String prefix = "com.drasanix.eyetrainer.Pro.DominantEye.DominantEye";
        Intent start = ProSteps.intro(R.id.tbb_dom, prefix + 0);
        // Snapshot of Timer threads taken before the screen opens, so timersLeft reports only
        // those this screen leaves behind.
        Set<Thread> timers = DailyTrainingTest.timers();
        ActivityController<? extends Activity> controller = ProSteps.controller(start, prefix);
        Activity test = controller.get();
        ImageView picture = test.findViewById(R.id.Step3var);
        TextView caption = test.findViewById(R.id.Step3inst);
        // Four entries because after the third picture the cycle starts over: index 3 repeats
        // index 0.
        int[] pictures = {R.drawable.dominant_a, R.drawable.dominant_b, R.drawable.dominant_a, R.drawable.dominant_a};
        String[] captions = {"1.Picture you should see when both eyes are open",
                "2.Picture you should see when your dominant eye is closed",
                "3.Picture you should see when your dominant eye is open",
                "1.Picture you should see when both eyes are open"};
        // Sets the screen's Timer field to 1 ms by reflection so the pictures change within the 10
        // s that until allows.
        ProSteps.period(test, 1);
        for (int i = 0; i < pictures.length; i++) {
            // For the first picture the wait is only for any caption other than the empty string.
            String before = i == 0 ? "" : captions[i - 1];
            ProSteps.until(() -> !caption.getText().toString().equals(before));
            assertEquals(captions[i], caption.getText().toString());
            assertEquals(pictures[i], shadowOf(picture.getBackground()).getCreatedFromResId());
        }
        // paused by the system under the pause dialog, then each dialog left with Back: the pictures go on
        Dialog pause = ProSteps.dialog(test, "pause");
        // The system pauses and resumes the screen while its pause dialog is up; Continue must
        // still restart the pictures.
        controller.pause().resume();
        pause.findViewById(R.id.dialogContinue).performClick();
        ProSteps.dialog(test, "jump").onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ProSteps.back(test);
        // The sleep and idle let any tick already queued run, so shown holds the caption the
        // paused screen keeps.
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
        String shown = caption.getText().toString();
        ShadowDialog.getLatestDialog().onBackPressed();
        // Leaving the Back dialog with Back must start the pictures again, so the caption changes
        // from shown.
        ProSteps.until(() -> !caption.getText().toString().equals(shown));
        ProSteps.dialog(test, "pause").findViewById(R.id.dialogQuit).performClick();
        assertEquals(Collections.emptySet(), DailyTrainingTest.timersLeft(timers));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void nearsightednessSwingsTheHeadOnADenseScreen() throws Exception {
        Activity step = ProSteps.open(new Intent(RuntimeEnvironment.getApplication(), Myopia_Step3.class),
                Myopia_Step3.class.getName());
        TextView inst = (TextView) ProSteps.view(step, "inst");
        // Waits for the SWINGING instruction, then opens the pause dialog; moveLR, read by
        // reflection, must be the animation still attached to Step10var2.
        ProSteps.until(() -> inst.getText().toString().equals("SWINGING"));
        ProSteps.dialog(step, "pause");
        Field moveLR = Myopia_Step3.class.getDeclaredField("moveLR");
        moveLR.setAccessible(true);
        assertNotNull(moveLR.get(step));
        assertSame(moveLR.get(step), step.findViewById(R.id.Step10var2).getAnimation());
    }
}
