/*
 * Menu screen listing nine eye trainings. onCreate binds nine labels and nine buttons by id,
 * styles the labels with a bundled font and fixed text, and wires each button to close this screen
 * and open the first step of its training. A back button and the hardware back key both just
 * finish the activity. Because the menu finishes itself before starting a training, pressing back
 * inside a training returns to whatever was below this menu, not to the menu.
 */
package com.drasanix.eyetrainer.Pro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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

public class Trainings extends Activity {
	
	/**
	 * Labels tr1 to tr9 pair with buttons tb1 to tb9 by number. For example, tr5 reads
	 * "Nearsight-edness" and tb5 opens Myopia_Step0.
	 */
	TextView tr1;
	TextView tr2;
	 TextView tr3;
	    TextView tr4;
	    TextView tr5;
	    TextView tr6;
	    TextView tr7;
	    TextView tr8;
	    TextView tr9;
	    
	    Button tb1;
        Button tb2;
        Button tb3;
       Button tb4;
       Button tb5;
        Button tb6;
       Button tb7;
       Button tb8;
      Button tb9;
      
      /**
       * Only closes this screen; it starts nothing.
       */
      Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Routes the volume keys to the media stream while this activity is in front, rather than
		// to the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.pro_trainings);
		
		// Every id must exist in pro_trainings. Otherwise findViewById returns null, and the
		// setTypeface and setOnClickListener calls below throw.
		tr1 = (TextView) findViewById(R.id.trx_daily);
         tr2 = (TextView) findViewById(R.id.trx_fullmass_);
       tr3 = (TextView) findViewById(R.id.trx_yoga);
         tr4 = (TextView) findViewById(R.id.trx_head);
         tr5 = (TextView) findViewById(R.id.trx_near);
         tr6 = (TextView) findViewById(R.id.trx_far);
         tr7 = (TextView) findViewById(R.id.trx_dip);
       tr8 = (TextView) findViewById(R.id.trx_dom);
       tr9 = (TextView) findViewById(R.id.trx_cb);
       
       tb1 = (Button) findViewById(R.id.tbb_daily);
        tb2 = (Button) findViewById(R.id.tbb_fullmass);
        tb3 = (Button) findViewById(R.id.tbb_yoga);
        tb4 = (Button) findViewById(R.id.tbb_head);
        tb5 = (Button) findViewById(R.id.tbb_near);
        tb6 = (Button) findViewById(R.id.tbb_far);
        tb7 = (Button) findViewById(R.id.tbb_dip);
        tb8 = (Button) findViewById(R.id.tbb_dom);
        tb9 = (Button) findViewById(R.id.tbb_cb);
        
        back=(Button) findViewById(R.id.back000);
       
				// Each label loads its own Typeface from the same asset path, so a missing or
				// renamed font file makes onCreate fail at the first of these calls.
				tr1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				tr2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				tr3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				tr4.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				tr5.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				tr6.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				tr7.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				tr8.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				tr9.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

				
				// These fixed English strings are set in code, so they replace whatever text the
				// layout gives the labels.
				tr1.setText("Daily Training");
				tr2.setText("Full Massage");
				tr3.setText("Relaxing Eye Yoga");
				tr4.setText("Release Headache");
				tr5.setText("Nearsight-edness");
				tr6.setText("Farsight-edness");
				tr7.setText("Double Vision");
				tr8.setText("Dominant Eye");
				tr9.setText("Color Blind-ness Test");

		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Trainings.this.finish();
				
			}
		});
	
		// Every handler calls finish() before startActivity. finish() only schedules this activity
		// to close, so the new activity still starts and this menu is not left on the back stack.
		// tb1 opens the daily training, TrainingStep0, from the root package.
		tb1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Trainings.this.finish();
				Intent dailytrainingx = new Intent(Trainings.this,TrainingStep0.class);
		         startActivity(dailytrainingx);
				
			}
		});
		
		tb2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Trainings.this.finish();
				Intent fullmassagex = new Intent(Trainings.this,FullMassage_Step0.class);
			     startActivity(fullmassagex);
				
			}
		});
		
		tb3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Trainings.this.finish();
				Intent yogax = new Intent(Trainings.this,Yoga_Step0.class);
			    startActivity(yogax);
				
			}
		});
		
		// The listeners are wired out of numeric order (tb8 comes before tb4 to tb7). Order has no
		// effect, because each button gets exactly one independent handler.
		tb8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Trainings.this.finish();
				Intent domx = new Intent(Trainings.this,DominantEye0.class);
			    startActivity(domx);
				
			}
		});
		
		tb5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Trainings.this.finish();
				Intent myopiax = new Intent(Trainings.this,Myopia_Step0.class);
				startActivity(myopiax);
				
			}
		});
		
		tb6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Trainings.this.finish();
				Intent hyperx = new Intent(Trainings.this,Hyper_Step0.class);
				startActivity(hyperx);
				
			}
		});
		
		tb7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Trainings.this.finish();
				Intent dipx = new Intent(Trainings.this,Dip_Step0.class);
				startActivity(dipx);
				
			}
		});
		
		tb4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Trainings.this.finish();
				Intent headx = new Intent(Trainings.this,Head_Step0.class);
				startActivity(headx);
				
			}
		});
		
		tb9.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Trainings.this.finish();
				Intent cbx = new Intent(Trainings.this,CB_Step0.class);
				startActivity(cbx);
				
			}
		});

		
	}
        /**
         * Handles the back key by finishing directly and returning true, so the superclass back
         * handling is skipped. Every other key falls through to the default handling.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent keyEvent) { 
      
            if ( (keyCode == KeyEvent.KEYCODE_BACK)) {        
            	
            	Trainings.this.finish();
        return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
}}
