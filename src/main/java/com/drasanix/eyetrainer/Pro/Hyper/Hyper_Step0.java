/*
 * Opening screen of the farsightedness training, built on the same layout as the double-vision
 * screen but with its own title and text. The Start button leads to Hyper_Step1 and the Back key
 * leads to Trainings. Both close this screen first, so a later Back press does not return here.
 */
package com.drasanix.eyetrainer.Pro.Hyper;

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

public class Hyper_Step0 extends Activity {
	TextView inst1;
	Button start;
	TextView cim;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfullmassage_step0);

		start=(Button) findViewById(R.id.Step0Start);

		inst1=(TextView) findViewById(R.id.Step0help);
		// Typeface.createFromAsset throws if the font file is missing from assets, so this path
		// must match the packaged file exactly.
		inst1.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst1.setText("Welcome! If you are using " +
				"EyeTrainer Pro for the first time, please check the help for some tips, warnings and brief usage instructions.\n\n" +
				"Short info:\nHyperopia (farseightedness) is a vision problem that prevents you from seeing objects clearly that are close-up however far objects can be seen sharply. This training includes the candle method which is a vision exercise known to provide very good results for improving eyesight naturally and reduce the symptoms of hyperopia.");

		cim=(TextView) findViewById(R.id.step0cimmm);
		cim.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		cim.setText("FARSIGHTEDNESS");

		start.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
				Intent i=new Intent(Hyper_Step0.this,Hyper_Step1.class);
				startActivity(i);
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)    {
	// Back is intercepted to open Trainings explicitly rather than whatever screen was below this
	// one.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		finish();
		startActivity(new Intent(Hyper_Step0.this,Trainings.class));
		return true;
	}
	// Keys other than Back keep the default behaviour.
	return super.onKeyDown(keyCode, event);
   }
}
