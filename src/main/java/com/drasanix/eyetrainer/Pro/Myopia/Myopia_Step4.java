/*
 * Runs one timed step of an eye exercise screen: a voice clip plays first, and when it completes a
 * Timer fires every 310 ms. Each tick moves to the UI thread and advances a counter that swings
 * the head image back and forth, and at 115 ticks it opens the next step. The field cim doubles as
 * a state flag: while it is non-null the intro clip is pending, and once TimerMethod nulls it,
 * onPause and onResume stop pausing and seeking the clip and instead cancel and rebuild the Timer.
 * The pause button, the back key and the jump button all call onPause directly before showing a
 * dialog, and Continue or a cancel calls onResume to carry on where it stopped.
 */
package com.drasanix.eyetrainer.Pro.Myopia;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasanix.eyetrainer.Pro.Trainings;
import com.drasanix.eyetrainer.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnCancelListener so that cancelling either dialog resumes the step through onCancel.
 */
public class Myopia_Step4 extends Activity implements OnCancelListener{

	
	Button djumpJump, djumpCont, jump, dQuit, dCont, dRest, djumpLeft, djumpRight, pauseb;
	
	TextView inst, help, jumptext, jumpstep, dialogtext;
	ImageView fej, var, var2;
	
	Timer myTimer;
	
	
RotateAnimation moveFirst, moveLR, moveRL;

	Dialog dialog, dialogjump;
	
	MediaPlayer cim, stretch, pullin;
	
	
	String intentclass, state;
	/**
	 * stepx holds the step picked in the jump dialog; length is the intro clip position in ms,
	 * saved by onPause for seekTo in onResume.
	 */
	int stepx, length;
	
	int phase = 0;
	/**
	 * Timer period in milliseconds; eight ticks take 2480 ms, close to the 2500 ms each swing
	 * animation runs, and the 115 ticks before moving on take about 35.7 seconds.
	 */
	long del = 310;
	int rub_stat = 0, inTimer = 0, palmcounter = 0, intentcounter = 0, voice_controller = 0, animSignal = 10, animHelper = 0;
	long mElapsedAtPause = 0;
	
	boolean mPaused = false;
	
	/**
	 * paused becomes 1 once onPause runs and is only reset in onCreate; it gates the scheduling in
	 * the intro completion listener and whether onResume restarts anything. resumed is set to 1
	 * when onResume finds the clip still pending.
	 */
	int paused = 0, resumed = 0;
	
	
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		setContentView(R.layout.xmyopia_step4);
		// Keeps the display awake for the whole timed exercise.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		pauseb = (Button) findViewById(R.id.pauseb10);
		help = (TextView) findViewById(R.id.Step10help);
		inst = (TextView) findViewById(R.id.Step10inst);
		
		help.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help.setText("Close your eyes and turn your head toward the sun's light. Slowly move your head back and forth. ");
		inst.setText("STARTING");
		

		fej = (ImageView) findViewById(R.id.Step10fej);
		var = (ImageView) findViewById(R.id.Step10var);
		var2 = (ImageView) findViewById(R.id.Step10var2);
		
		fej.setBackgroundResource(R.drawable.myopia_c_a);
		var.setBackgroundResource(R.drawable.distant_focus);
		var.setVisibility(View.GONE);
		// var2 is the image that the rotation animations swing.
		var2.setBackgroundResource(R.drawable.fejtoanimmyopia);
		
		phase = 0;
		
		
		cim = MediaPlayer.create(Myopia_Step4.this, R.raw.myopiastep_d);	
		stretch = MediaPlayer.create(Myopia_Step4.this, R.raw.stretch);
		pullin = MediaPlayer.create(Myopia_Step4.this, R.raw.pullin);	
		
		// Created before the clip starts so onPause has a timer to cancel at any point.
		myTimer = new Timer();
		
		paused = 0;
		
		cim.setOnCompletionListener(new OnCompletionListener()
		{
		
			public void onCompletion(final MediaPlayer player) 
			{
				// Once onPause has run, this check blocks scheduling here, and the listener that
				// onResume installs takes over.
				if (paused == 0)
				{
					// Starts ticking at once (delay 0) and then every del ms; each run goes
					// through TimerMethod, which drops the clip reference so later pause and
					// resume treat the intro as finished.
					myTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							
							TimerMethod();
							player.release();
			
							
						}
					}, 0, del);
				}
			}
		});
		
		
		
		// resumed is still 0 on a fresh instance, so the intro clip starts here.
		if (resumed == 0)
		{
			cim.start();
		
		}
		
		
		pauseb.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			
			// Freezes the clip or cancels the timer before the dialog appears, so nothing advances
			// while the user chooses.
			onPause();
			
			dialog = new Dialog(Myopia_Step4.this);
			dialog.setOnCancelListener(Myopia_Step4.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);
			
			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
			
			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/berlin-sans-fb-demi-bold.ttf"));
			
			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
			
			dQuit.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The timer is cancelled before leaving so no later tick can open
							// Step5 after Quit.
							myTimer.cancel();
							dialog.dismiss();
							finish();
							Intent intent = new Intent(Myopia_Step4.this,Trainings.class);
							startActivity(intent);
						}
					});
					
			dCont.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							onResume();
						}
					});
					
			dRest.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Restart finishes this instance and starts a fresh one, so the
							// counter and the intro clip begin again from zero.
							dialog.dismiss();
							finish();
							Intent intent = new Intent(Myopia_Step4.this,Myopia_Step4.class);
							startActivity(intent);
							
						}
					});
			
			dialog.show();
		}
	});
			
			jump = (Button) findViewById(R.id.jumps10);
			
			jump.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				onPause();
				
				dialogjump = new Dialog(Myopia_Step4.this);
				dialogjump.setOnCancelListener(Myopia_Step4.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				dialogjump.setCancelable(true);
				
				jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
				jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
				
				djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
				djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
				djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
				djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);
				
				jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				// The jump picker starts on this step's number.
				jumpstep.setText("4");
				
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");
				
				
				
				djumpCont.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialogjump.dismiss();
								onResume();
								
							
								
							}
						});
				
				djumpJump.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								
								// Reads the chosen number back from the label and appends it to
								// the class name, so 2 gives Myopia_Step2, which is then loaded by
								// reflection.
								stepx = Integer.parseInt(jumpstep.getText().toString());
								dialogjump.dismiss();
								finish();
								
								
								Intent intent = null;
								try {
									intent = new Intent(Myopia_Step4.this,Class.forName("com.drasanix.eyetrainer.Pro.Myopia.Myopia_Step"+stepx));
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
								startActivity(intent);
					
							}
						});
				
				djumpLeft.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								
								stepx = Integer.parseInt(jumpstep.getText().toString());
								
								// Left wraps from 1 to 5, so the picker cycles through 1 to 5.
								if (stepx == 1)
								{
									stepx = 5;
							
								}
								else
								{
									stepx--;
								}
								jumpstep.setText(String.valueOf(stepx));
								
								
							}
						});
				
				djumpRight.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								
								stepx = Integer.parseInt(jumpstep.getText().toString());
								
								// Right wraps from 5 back to 1.
								if (stepx == 5)
								{
									stepx = 1;
							
								}
								else
								{
									stepx++;
								}
								jumpstep.setText(String.valueOf(stepx));
			
								
							}
						});
				
				
				dialogjump.show();
			}
		});
			
		
		
		
		
		

	}

	
	 /**
	  * Runs on the UI thread once per tick. intentcounter drives a fixed schedule: at 0, 16, 32
	  * and so on the head swings right to left, and at 8, 24, 40 and so on it swings back, so each
	  * half swing gets 8 ticks; for example tick 16 starts a new swing 4960 ms after tick 0.
	  */
	 private Runnable Timer_Tick = new Runnable() {
			@Override

			public void run() {

				// animHelper lets AnimationFirst run only on the first tick after a fresh start;
				// in that same tick intentcounter 0 starts the first swing.
				if (animHelper == 0)
				{
					AnimationFirst();
				}
				
				animHelper = 1;
				
				// At 115 ticks the step ends: the timer is cancelled, this activity finishes and
				// Step5 starts. The rest of this run still executes, but 115 matches neither list
				// below, and the counter then becomes 116.
				if (intentcounter == 115)
				{
					myTimer.cancel();
					
					finish();
					
					Intent intent = new Intent(Myopia_Step4.this,Myopia_Step5.class);
					startActivity(intent);
				}
			
				if (intentcounter == 8 || intentcounter == 24 || intentcounter == 40 || intentcounter == 56 || intentcounter == 72 || intentcounter == 88 || intentcounter == 104 || intentcounter == 120)
				{
					inst.setText("SUNNING");
					AnimationLeftToRight();
				}
				
				if (intentcounter == 0 || intentcounter == 16 || intentcounter == 32 || intentcounter == 48 || intentcounter == 64 || intentcounter == 80 || intentcounter == 96 || intentcounter == 112)
				{
					inst.setText("SUNNING");
					AnimationRightToLeft();
				}
			
			intentcounter++;
							
		
	}};
	
	
	
	/**
	 * Runs on the Timer's background thread on every tick. Setting cim to null marks the intro as
	 * finished, which switches onPause and onResume to their timer branch.
	 */
	private void TimerMethod()
	{
		// This method is called directly by the timer
	 // and runs in the same thread as the timer.
		cim = null;
		// We call the method that will work with the UI
		// through the runOnUiThread method.
		this.runOnUiThread(Timer_Tick);
		
	}
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {

			// Back opens the same quit, continue and restart dialog as the pause button, and
			// returning true stops the default back handling from running.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				

				
				onPause();
				

				dialog = new Dialog(Myopia_Step4.this);
				dialog.setOnCancelListener(Myopia_Step4.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				
				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
				
				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
				
				dQuit.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								myTimer.cancel();
								dialog.dismiss();
								finish();
								Intent intent = new Intent(Myopia_Step4.this,Trainings.class);
								startActivity(intent);
							}
						});
						
				dCont.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								onResume();
							}
						});
						
				dRest.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								finish();
								Intent intent = new Intent(Myopia_Step4.this,Myopia_Step4.class);
								startActivity(intent);
								
							}
						});
				
				dialog.show();
				
				
				
				
				return true;
			}
			else
			{

				return super.onKeyDown(keyCode, event);
			}
		}
	 
	 @Override
	protected void onPause() {
		super.onPause();
		
			
		// With the intro finished, ticking stops by cancelling the timer; a cancelled Timer cannot
		// be scheduled again, so onResume builds a new one. intentcounter is kept, so resuming
		// continues the same schedule.
		if (cim == null)
		{
			paused = 1;
			myTimer.cancel();
		}
			// While the intro is still playing, the clip is paused and its position in ms is saved
			// for onResume.
			if (cim != null)
			{
				paused = 1;
				cim.pause();
				
				length = cim.getCurrentPosition();
			}
		
	}
	 
	 @Override
		protected void onResume() {
			
		 super.onResume();
		 
	       // Intro finished: replace the timer, and restart ticking only if a pause happened. On
	       // the lifecycle resume right after onCreate, cim is still set, so this branch is not
	       // taken then.
	       if(cim == null){
	            // Cancelling first stops any timer still running, so only the new one ticks.
	            myTimer.cancel();
	            myTimer = new Timer();
	            if (paused == 1)
	            {
	            myTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						
						TimerMethod();
		
						
					}
				}, 0, del);
	            }
	           
	       }    
	       else if (cim != null)
	       { 
	    	   resumed = 1;
	    	   
	    	   if (paused == 1)
	            {
	    	   // Resumes the clip from the position saved in onPause.
	    	   cim.seekTo(length);
	           cim.start();
	           
			
	           
	           // A new listener is needed because paused is now 1, which would block the one set
	           // in onCreate; this one schedules without that check.
	           cim.setOnCompletionListener(new OnCompletionListener()
	       		{
	       		
	       			public void onCompletion(final MediaPlayer player) 
	       			{
	       				
	       					// Uses the Timer from onCreate, which the clip branch of onPause never
	       					// cancels.
	       					myTimer.schedule(new TimerTask() {
	       						
	       						@Override
	       						public void run() {
	       							
	       							TimerMethod();
	       							player.release();
	       			
	       							
	       						}
	       					}, 0, del);
	       				
	       			}
	       		});
	           
	       }
	       }
	       
	}
	
	
	
	
	 /**
	  * A zero-degree rotation with fillAfter sets the head image upright and holds it there once
	  * its 60 ms end.
	  */
	 public void AnimationFirst()
	 {
		 moveFirst = new RotateAnimation (0, 0, 0, 0);
		 moveFirst.setDuration(60);
		 moveFirst.setFillAfter (true);
		 var2.startAnimation(moveFirst);
	 }
	 
	 
	public void AnimationRightToLeft()
    {
		
		// The pivot point in pixels is chosen by screen density: 140 for high, 110 for medium and
		// 95 for low. Any other density matches no case, so no animation starts.
		final DisplayMetrics dm1 = getResources ().getDisplayMetrics (); 
		
		switch (dm1.densityDpi) {
		
		case DisplayMetrics.DENSITY_HIGH:
		
		// Rotates from 0 to -30 degrees over 2500 ms; fillAfter holds the image at -30 so the
		// reverse swing starts from there.
		moveLR = new RotateAnimation (0, -30, 140, 140);
		moveLR.setDuration(2500);
		moveLR.setFillAfter (true);
		var2.startAnimation(moveLR);
		
		break;
		
		case DisplayMetrics.DENSITY_LOW:
			
		moveLR = new RotateAnimation (0, -30, 95, 95);
		moveLR.setDuration(2500);
		moveLR.setFillAfter (true);
		var2.startAnimation(moveLR);
		
		break;
		
case DisplayMetrics.DENSITY_MEDIUM:
			
	
		moveLR = new RotateAnimation (0, -30, 110, 110);
		moveLR.setDuration(2500);
		moveLR.setFillAfter (true);
		var2.startAnimation(moveLR);
		
		break;
		
		}

    }
	
	 public void AnimationLeftToRight()
     {
		 
		 
		
			
		     final DisplayMetrics dm2 = getResources ().getDisplayMetrics (); 
			
			switch (dm2.densityDpi) {
			
			case DisplayMetrics.DENSITY_HIGH:
			
			// The reverse swing, from -30 back to 0 degrees, ending where AnimationRightToLeft
			// began.
			moveLR = new RotateAnimation (-30, 0, 140, 140);
			moveLR.setDuration(2500);
			moveLR.setFillAfter (true);
			var2.startAnimation(moveLR);
			
			break;
			
			case DisplayMetrics.DENSITY_LOW:
				
			moveLR = new RotateAnimation (-30, 0, 95, 95);
			moveLR.setDuration(2500);
			moveLR.setFillAfter (true);
			var2.startAnimation(moveLR);
			
			break;
			
	case DisplayMetrics.DENSITY_MEDIUM:
				
		
			moveLR = new RotateAnimation (-30, 0, 110, 110);
			moveLR.setDuration(2500);
			moveLR.setFillAfter (true);
			var2.startAnimation(moveLR);
			
			break;
			
			}

     }
	
	
	 
	 /**
	  * Recreates the stretch and pullin players only when their field is null, and keeps any
	  * existing player.
	  */
	 protected void avoidSoundproblem(){
			
		 if (stretch == null)
			{
			 stretch = MediaPlayer.create(Myopia_Step4.this, R.raw.stretch);	
			}
			
			if (pullin == null)
			{
			 pullin = MediaPlayer.create(Myopia_Step4.this, R.raw.pullin);	
			}
	 
	 
	 }	
	
	
	
		/**
		 * Pressing back or touching outside either dialog cancels it, and onResume then restarts
		 * the clip or the timer just as Continue would.
		 */
		public void onCancel(DialogInterface dialog) {
			onResume();
		}
}
