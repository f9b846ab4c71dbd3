/*
 * Opening screen of the double-vision training: it fills a title and a welcome text, both in a
 * font from the app's assets, then waits for the user. Start replaces it with Dip_Step1 and Back
 * replaces it with Trainings. Each path finishes this activity before starting the next, so it is
 * not left on the back stack.
 */
package com.drasanix.eyetrainer.Pro.Dip;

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

public class Dip_Step0 extends Activity {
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
				"Short info:\nDouble Vision (Diplopia)  may occur for many reasons but mostly it is caused by weakened or faulty eye muscles. However this training may correct the problem, it is suggested to see your eye doctor (ophthalmologist), since double vision may be caused by other factors that should be examined by a professional.");

		cim=(TextView) findViewById(R.id.step0cimmm);
		cim.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		cim.setText("DOUBLE VISION");

		start.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// finish() only marks the activity to close, so the startActivity call after it
				// still works from this context.
				finish();
				Intent i=new Intent(Dip_Step0.this,Dip_Step1.class);
				startActivity(i);
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)    {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		finish();
		startActivity(new Intent(Dip_Step0.this,Trainings.class));
		// Returning true consumes the Back press so the default handling does not also run.
		return true;
	}
	return super.onKeyDown(keyCode, event);
   }
}
