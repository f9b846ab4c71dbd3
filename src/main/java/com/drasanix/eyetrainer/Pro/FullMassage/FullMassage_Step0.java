/*
 * Shows the intro screen of the full eye massage training: a title and a block of instructions,
 * both in a font loaded from the app's assets. The Start button closes this screen and opens the
 * first massage step. The Back key closes it and returns to the training list instead of going to
 * the previous screen.
 */
package com.drasanix.eyetrainer.Pro.FullMassage;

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

public class FullMassage_Step0 extends Activity {
	TextView inst1;
	Button start;
	TextView cim;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.xfullmassage_step0);        		
		
		start=(Button) findViewById(R.id.Step0Start);
		
		inst1=(TextView) findViewById(R.id.Step0help);
		inst1.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst1.setText("Welcome! If you are using " +
				"EyeTrainer Pro for the first time, please check the help for some tips, warnings and brief usage instructions.\n\n" +
				"Basic instructions:\nFirstly, always wash your hands before touching your eyes! Keep your eyes closed while doing the exercises and do the training twice a day.\n\n" +
				"Short info:\nEye massages are proven to be extremely useful for eye problems by relieving, firming and healing the eye." +
				" These exercises will increase blood circulations inside the eye so you will feel refreshed and relaxed. This training is very popular in Chinese who discovered that" +
				" eye massages are not only useful to keep the eye healthy but also reverse the escalation of myopia (nearsightedness).");
		
		cim=(TextView) findViewById(R.id.step0cimmm);
		cim.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		cim.setText("FULL EYE MASSAGE");
		
		start.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Finishing before starting the next screen keeps this intro off the back stack,
				// so it is not shown again when that step closes.
				finish();
				Intent i=new Intent(FullMassage_Step0.this,FullMassage_Step1.class);
				startActivity(i);
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)    {
	// Back is consumed here and replaced by an explicit jump to the training list; returning true
	// stops the default handling from also running. Other keys fall through to the default
	// handling.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		finish();
		startActivity(new Intent(FullMassage_Step0.this,Trainings.class));
		return true;
	}
	return super.onKeyDown(keyCode, event);
   }
}
