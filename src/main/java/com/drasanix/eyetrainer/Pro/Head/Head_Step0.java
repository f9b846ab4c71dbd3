/*
 * Shows the intro screen for the headache training. It loads a font from the app assets and fills
 * the help and title views with fixed text. The start button closes this screen and opens
 * Head_Step1, and the back key closes it and returns to Trainings.
 */
package com.drasanix.eyetrainer.Pro.Head;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.drasanix.eyetrainer.Pro.Trainings;
import com.drasanix.eyetrainer.R;

public class Head_Step0 extends Activity{

	TextView inst1;
	TextView title;
	Button start;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfullmassage_step0);
		// Button that leads into the first exercise step; its click listener is attached at the
		// end of onCreate.
		start= (Button) findViewById(R.id.Step0Start);
		
		
		
		
		inst1=(TextView) findViewById(R.id.Step0help);
		// createFromAsset throws a RuntimeException if the font file is missing from assets, so
		// this path must match a bundled file.
		inst1.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst1.setText("Welcome! If you are using EyeTrainer Pro for the first time, please check the help for some tips, warnings and brief usage instructions.\n" +
				"\n" +
				"Basic instructions:\n" +
				"Always wash your hands before touching your eyes! Try to choose a calm and quiet place while doing the exercises.\n" +
				"\n" +
				"Short info:\n" +
				"A headache is a very common disorder affecting only one side of the head most of the time. They may be related to stress, depression, anxiety, a head injury, or holding your head and neck in an abnormal position and it lasts between 3 hours and 3 days. This training is a natural approach to make the pain in your head disappear with only some massaging and relaxing techinques.");
		
		title=(TextView) findViewById(R.id.step0cimmm);
		title.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		title.setText("RELASE HEADACHE");
         
		start.setOnClickListener(new OnClickListener() { 
			public void onClick(View arg0) { 

				// Calling finish() first removes this screen from the back stack, so going back
				// from Head_Step1 never returns here. Starting the next activity still works
				// because finish() only takes effect after this handler returns.
				finish();
				Intent intent = new Intent(Head_Step0.this,Head_Step1.class);
				startActivity(intent);
				
			}
		});
		
		
		
	}
   //backbutton settings
			public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Returning true consumes the back key, so the default behaviour (just closing this
			// screen) is replaced by an explicit jump to Trainings; other keys go to the
			// superclass.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				
				finish();
				Intent intent = new Intent(Head_Step0.this,Trainings.class);
				startActivity(intent);
				
				return true;
				}
				return super.onKeyDown(keyCode, event);
				}
		

}
