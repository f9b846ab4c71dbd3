package com.drasanix.eyetrainer.Pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasanix.eyetrainer.Congrat;
import com.drasanix.eyetrainer.Pro.CB.CB_Step0;
import com.drasanix.eyetrainer.Pro.Dip.Dip_Step0;
import com.drasanix.eyetrainer.Pro.DominantEye.DominantEye0;
import com.drasanix.eyetrainer.Pro.FullMassage.FullMassage_Step0;
import com.drasanix.eyetrainer.Pro.Head.Head_Step0;
import com.drasanix.eyetrainer.Pro.Hyper.Hyper_Step0;
import com.drasanix.eyetrainer.Pro.Myopia.Myopia_Step0;
import com.drasanix.eyetrainer.Pro.Yoga.Yoga_Step0;
import com.drasanix.eyetrainer.R;
import com.drasanix.eyetrainer.TrainingStep0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProTrainingsTest {

    @Test
    public void eachButtonOpensItsTrainingAndBackClosesTheList() throws Exception {
        int[] buttons = {R.id.tbb_daily, R.id.tbb_fullmass, R.id.tbb_yoga, R.id.tbb_head, R.id.tbb_near,
                R.id.tbb_far, R.id.tbb_dip, R.id.tbb_dom, R.id.tbb_cb};
        Class<?>[] screens = {TrainingStep0.class, FullMassage_Step0.class, Yoga_Step0.class, Head_Step0.class,
                Myopia_Step0.class, Hyper_Step0.class, Dip_Step0.class, DominantEye0.class, CB_Step0.class};
        for (int i = 0; i < buttons.length; i++) ProSteps.open(ProSteps.pick(buttons[i]), screens[i].getName());
        Activity list = Robolectric.buildActivity(Trainings.class).setup().get();
        list.findViewById(R.id.back000).performClick();
        assertTrue(list.isFinishing());
        list = Robolectric.buildActivity(Trainings.class).setup().get();
        ProSteps.back(list);
        assertTrue(list.isFinishing());
    }

    private static void runs(int button, String name, int steps) throws Exception {
        String prefix = "com.drasanix.eyetrainer.Pro." + name + "." + name + "_Step";
        Intent next = ProSteps.intro(button, prefix + 0);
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
        String prefix = "com.drasanix.eyetrainer.Pro.DominantEye.DominantEye";
        Activity test = ProSteps.open(ProSteps.intro(R.id.tbb_dom, prefix + 0), prefix);
        ImageView picture = test.findViewById(R.id.Step3var);
        TextView caption = test.findViewById(R.id.Step3inst);
        int[] pictures = {R.drawable.dominant_a, R.drawable.dominant_b, R.drawable.dominant_a, R.drawable.dominant_a};
        String[] captions = {"1.Picture you should see when both eyes are open",
                "2.Picture you should see when your dominant eye is closed",
                "3.Picture you should see when your dominant eye is open",
                "1.Picture you should see when both eyes are open"};
        ProSteps.period(test, 1);
        for (int i = 0; i < pictures.length; i++) {
            String before = i == 0 ? "" : captions[i - 1];
            ProSteps.until(() -> !caption.getText().toString().equals(before));
            assertEquals(captions[i], caption.getText().toString());
            assertEquals(pictures[i], shadowOf(picture.getBackground()).getCreatedFromResId());
        }
        ProSteps.dialog(test, "pause"); // stops its Timer
    }
}
