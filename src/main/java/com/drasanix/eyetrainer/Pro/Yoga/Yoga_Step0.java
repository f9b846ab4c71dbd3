/*
 * Shows the opening screen of the eye-yoga sequence: a styled title, a fixed block of instructions
 * and a start button. The start button closes this screen and opens the first exercise step. The
 * back key leaves the sequence and returns to the training list.
 */
package com.drasanix.eyetrainer.Pro.Yoga;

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

public class Yoga_Step0 extends Activity {
	Button start;
	TextView inst1;
	TextView cim;
	
	 /**
	  * Both text views share the same font file from assets, and their text is set in code rather
	  * than taken from the layout.
	  */
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.xfullmassage_step0);
	        
	        start=(Button)findViewById(R.id.Step0Start);
	        
	        inst1=(TextView)findViewById(R.id.Step0help);
	        inst1.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
	        inst1.setText("Welcome! If you are using EyeTrainer Pro for the first time, please check the help for " +
	        		"some tips, warnings and brief usage instructions.\n\nBasic instructions:\nAlways wash your hands before touching your eyes! Before you start the training, spend about a minute" +
	        		" to relax and try to empty your mind as if you are meditating. Sit comfortable with your spine and neck straight. Do the training once or twice a day." +
	        		"\n\nShort info:\nEye yoga is a natural approach for releasing the tension both from your eyes and your mind. Step 1,2 and 3 will strengthen your visual concentration." +
	        		" Step 5 will relax your eyes and help you keep balance between mental focus and imagination." +
	        		" Step 6 will teach you how to focus without straining your eyes.");
	        
	        cim=(TextView)findViewById(R.id.step0cimmm);
	        cim.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
	        cim.setText("EYE YOGA");
	         
	        // finish() runs before Step1 starts, so this screen leaves the back stack and does not
	        // reappear behind the exercise.
	        start.setOnClickListener(new Button.OnClickListener() {
	        	public void onClick(View v) {
	        
	        		finish();
	        	
	        		 Intent i =new Intent(Yoga_Step0.this,Yoga_Step1.class);
	        	     startActivity(i);
	        	}
	        });
	 }
	    
    
    /**
     * Returning true consumes the back key, so the default back handling does not also run after
     * Trainings has been opened.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	

			finish();
			Intent i = new Intent(this, Trainings.class);
			startActivity(i); 

			return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	

}
