/*
 * Shows the intro screen of the color blindness test, with a styled title, a help text giving
 * distance and timing instructions, and a start button that replaces this screen with the first
 * test step. The back key is overridden so it opens the trainings list instead of going to the
 * previous screen.
 */
package com.drasanix.eyetrainer.Pro.CB;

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

public class CB_Step0 extends Activity {
	Button start;
	TextView inst1;
	TextView cim;
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			
			this.setContentView(R.layout.xmyopia_step0);
			
			//General
			start=(Button)findViewById(R.id.Step0Start);
			inst1=(TextView)findViewById(R.id.Step0help);
			// Each call loads the font from the app assets again, and both labels here use the
			// same font file.
			inst1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
			inst1.setText("Welcome! If you are using EyeTrainer Pro for the first time, please check the help for some tips, " +
					"warnings and brief usage instructions.\n\n" +

					"Basic instructions:\n" +
					"Your phone should be approx. 30cm or 1 feet far from your eyes. You have 3 seconds for every step to identify the number on the picture. " +
					"At the end you will get a short rating about your color blindness severity.\n\n" +

					"Short info:\n" +
					"Color blindness is the inability or decreased ability to see color or perceive color differences under normal lighting conditions. " +
					"This test is the short version of the famous Ishihara test. " +
					"Since various mobile phones reproduce colors numerous ways, results are only for guiding purposes.");
			cim=(TextView)findViewById(R.id.step0cimmm);
			cim.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
			cim.setText("COLOR BLINDNESS TEST");
			
			start.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// finish() takes this intro screen out of the task, so it is not kept
					// underneath step 1, and the next activity is started right after.
					CB_Step0.this.finish();
					//Continue to the first step
					Intent intent = new Intent(CB_Step0.this,CB_Step1.class);
					CB_Step0.this.startActivity(intent);
				}
			});
		}
		
		//Device back button returns to the trainings list
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		        if (keyCode == KeyEvent.KEYCODE_BACK) {  
		            finish();
		            Intent intent = new Intent(this,Trainings.class);
					startActivity(intent);
		            // Returning true marks the key as handled, so the default back behaviour does
		            // not also run on top of the explicit switch to the trainings list.
		            return true;
		        } else {

		            return super.onKeyDown(keyCode, event);
		        }
		}
}
