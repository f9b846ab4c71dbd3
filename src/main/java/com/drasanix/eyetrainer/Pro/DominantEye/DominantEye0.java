/*
 * An introduction screen for the dominant-eye exercise. It sets the title and a fixed explanatory
 * text in a bundled font. Start closes this screen and opens `DominantEye`. Back closes it and
 * opens `Trainings`.
 */
package com.drasanix.eyetrainer.Pro.DominantEye;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drasanix.eyetrainer.Pro.Trainings;
import com.drasanix.eyetrainer.R;

public class DominantEye0 extends Activity {

    Button start;
    TextView inst1;
    TextView cim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xfullmassage_step0);

        start=(Button) findViewById(R.id.Step0Start);
        inst1=(TextView) findViewById(R.id.Step0help);
        inst1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst1.setText("Welcome! If you are using EyeTrainer Pro for the first time, please check the help for some tips, warnings and brief usage instructions.\n\n" +
                "Basic instructions:\n" +
                "This is only one exercise that will determine your dominant eye.\n\n" +
                "Short info:\n" +
                "Most people have a dominant, or one eye that works a little bit harder than the other. " +
                "You always use your dominant eye more even though you use both eyes to focus on an object. " +
                "For most people the dominant eye is on the same side as the master hand and we use our dominant eye when peering through a telescope or a camera eyehole.");

        cim=(TextView) findViewById(R.id.step0cimmm);
        cim.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        cim.setText("DOMINANT EYE");

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting the exercise removes this screen from the back stack,
                // so Back in the exercise does not return here.
                finish();
                Intent intent = new Intent(DominantEye0.this, DominantEye.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //BACK BUTTON
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and replaced by finishing and opening `Trainings` explicitly,
            // rather than relying on whatever activity is below in the stack.
            finish();
            Intent intent = new Intent(DominantEye0.this, Trainings.class);
            startActivity(intent);
            return true;
        }
        else return super.onKeyDown(keyCode, event);
    }
}
