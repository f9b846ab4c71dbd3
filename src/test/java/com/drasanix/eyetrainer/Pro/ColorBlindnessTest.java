/*
 * Runs the colour-blindness test from the pro trainings through the ProSteps helpers. The intro's
 * Start opens CB_Step1, whose timer is shortened. Each of the fifteen plates shows, then is hidden
 * while the answer field appears, and the button moves on. After the last plate the result text
 * shows the score out of 15 and a verdict. Other checks cover how scores map to verdicts, and
 * leaving the jump and pause dialogs with Back or Continue after a system pause.
 */
package com.drasanix.eyetrainer.Pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasanix.eyetrainer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorBlindnessTest {
    /**
     * The right answer for each plate, in the order plate1 to plate15, indexed by plate number
     * minus 1.
     */
    private static final String[] NUMBERS = {"12", "8", "29", "5", "3", "15", "74", "6", "45", "5", "7", "16", "73", "26", "42"};
    /**
     * Class name prefix completed with a step number: 0 for the intro and 1 for the test screen.
     */
    private static final String CB = "com.drasanix.eyetrainer.Pro.CB.CB_Step";

    /** The test screen, opened from its intro screen's Start, its Timer ticking every ms milliseconds. */
    private static Activity test(Intent start, long ms) throws Exception {
        // ProSteps.open must find the started screen to be CB_Step1, and ProSteps.period sets its
        // timer period to ms.
        Activity test = ProSteps.open(start, CB + 1);
        ProSteps.period(test, ms);
        return test;
    }

    private static Intent start() throws Exception {
        // Picks the tbb_cb entry, opens its intro screen CB_Step0, and returns the intent its
        // Start button starts.
        Activity intro = ProSteps.open(ProSteps.pick(R.id.tbb_cb), CB + 0);
        return ProSteps.click(intro, intro.findViewById(R.id.Step0Start));
    }

    /** Answers the 15 plates as each shows and then asks, the first `right` of them rightly; returns the result. */
    private static String answer(Activity test, int right) throws Exception {
        // The plate picture, step counter, answer field and result text are read by these ids on
        // CB_Step1.
        ImageView plate = test.findViewById(R.id.xYoga_Step1fej);
        TextView step = test.findViewById(R.id.tv2);
        EditText answer = test.findViewById(R.id.et1);
        for (int n = 1; n <= 15; n++) {
            // Reads the drawable id from the R.drawable field plate plus n by reflection. A
            // missing field throws NoSuchFieldException.
            int image = R.drawable.class.getField("plate" + n).getInt(null);
            // Each plate must show as a VISIBLE picture with the counter at Step n/15. When the
            // answer field appears, the picture must be GONE.
            ProSteps.until(() -> shadowOf(plate.getBackground()).getCreatedFromResId() == image);
            assertEquals(View.VISIBLE, plate.getVisibility());
            assertEquals("Step " + n + "/15", step.getText().toString());
            ProSteps.until(() -> answer.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, plate.getVisibility());
            // The first right plates get their listed number and the rest get 0, which matches
            // none of them. For example, right 9 scores 9.
            answer.setText(n <= right ? NUMBERS[n - 1] : "0");
            test.findViewById(R.id.bt1).performClick();
        }
        TextView result = test.findViewById(R.id.tv3);
        ProSteps.until(() -> result.getVisibility() == View.VISIBLE);
        ProSteps.back(test); // pauses the result screen's ticks
        // Only the text before the first blank line is kept: the score line and the verdict.
        return result.getText().toString().split("\n\n")[0];
    }

    @Test
    public void platesAndQuestionsTakeTurnsToTheResult() throws Exception {
        // A 1 ms period keeps all fifteen plates quick, and every answer is right.
        Activity test = test(ProSteps.intro(R.id.tbb_cb, CB + 0), 1);
        assertEquals("Your Result: 15/15\nYou are not color blind.", answer(test, 15));
    }

    @Test
    public void resultTextFollowsTheScoreRange() throws Exception {
        String notBlind = "You are not color blind.";
        String slight = "You might have slight red-green color blindness.";
        String serious = "You might have serious red-green color blindness.";
        String blind = "You are color blind.";
        // Scores at the edges of each verdict, paired by index with texts: 12 gives not color
        // blind, 11 and 9 slight, 8 and 7 serious, and 6 color blind.
        int[] scores = {12, 11, 9, 8, 7, 6};
        String[] texts = {notBlind, slight, slight, serious, serious, blind};
        for (int i = 0; i < scores.length; i++) {
            // A new test screen is opened for each score, from a fresh intro's Start intent.
            assertEquals("Your Result: " + scores[i] + "/15\n" + texts[i], answer(test(start(), 1), scores[i]));
        }
    }

    @Test
    public void continueOnTheBackKeyDialogResumesOneTimer() throws Exception {
        // Built through a controller so the activity can be paused and resumed as the system
        // would.
        ActivityController<? extends Activity> controller = ProSteps.controller(start(), CB + 1);
        Activity test = controller.get();
        ProSteps.period(test, 10);
        TextView inst = test.findViewById(R.id.xYoga_Step1inst);
        EditText answer = test.findViewById(R.id.et1);
        ProSteps.until(() -> inst.getText().toString().equals("IDENTIFY"));
        // ProSteps.dialog opens the named dialog once the first plate shows IDENTIFY, and each
        // dialog is then left with Back.
        ProSteps.dialog(test, "jump").onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ProSteps.dialog(test, "pause").onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ProSteps.until(() -> answer.getVisibility() == View.VISIBLE); // each dialog left with Back resumed the plate
        answer.setText("12");
        test.findViewById(R.id.bt1).performClick();
        ProSteps.until(() -> answer.getVisibility() == View.GONE);
        ProSteps.back(test);
        // A system pause and resume while the back key's dialog shows, followed by Continue, must
        // leave the test ticking again.
        controller.pause().resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing again and waiting 200 ms at a 10 ms period must keep the answer field hidden, so
        // no tick runs while the dialog shows.
        ProSteps.back(test);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("paused, the plate stays", View.GONE, answer.getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogContinue).performClick();
        ProSteps.until(() -> answer.getVisibility() == View.VISIBLE);
    }
}
