/*
 * Runs the second step of a guided eye-yoga exercise. An intro voice clip plays first, then a
 * repeating java.util.Timer drives a spoken "focus" cue and a "close" cue, each with a matching
 * image, before starting Yoga_Step3. The intro's completion listener starts the timer. Each tick
 * calls TimerMethod, which clears the introPlayer field and hands Timer_Tick to the UI thread,
 * where phase and intentcounter advance. onPause and onResume share the paused flag, the saved
 * playback position and whether introPlayer is null, and use them to decide between pausing the
 * intro and cancelling then rebuilding the timer. The pause button and the back key both stop the
 * step and show the same quit/continue/restart dialog, and a jump dialog picks another step by
 * number.
 */
package com.drasanix.eyetrainer.Pro.Yoga;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasanix.eyetrainer.Pro.Trainings;
import com.drasanix.eyetrainer.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Both dialogs register this activity as their cancel listener, so cancelling either dialog
 * resumes the exercise through onCancel.
 */
public class Yoga_Step2 extends Activity implements OnCancelListener {

	ImageView figureImage;
	ImageView variantImage;
	/**
	 * introPlayer holds the intro clip until the first tick sets it to null. onPause and onResume
	 * use that null to tell the intro stage from the timer stage.
	 */
	MediaPlayer introPlayer, focus, close;
	TextView help, inst;
	Button pauseb;
	String state;
	
	//Dialogs
	Dialog dialog;
	TextView dialogtext;
	Button dQuit, dCont, dRest;
	Dialog dialogjump;
	TextView jumptext, jumpstep;
	Button djumpCont, djumpJump, djumpLeft, djumpRight;
	/**
	 * Step number read from and written back to the jump dialog's label. The arrow buttons keep it
	 * within 1 to 6.
	 */
	int stepx;
	
	
	
	Button jump;
	
	//Instruction Timer
	
	int phase = 0;
	/**
	 * Tick period of the cue timer in milliseconds. Together with the limit of 6 on intentcounter,
	 * it sets how long the step lasts.
	 */
	long del = 7000;
	
	int rub_stat = 0;
	int inTimer = 0;
	/**
	 * Intro playback position in milliseconds. onPause saves it and onResume restores it with
	 * seekTo.
	 */
	int length;
	
	int palmcounter = 0;
	
	/**
	 * Counts the ticks that ran a phase branch. A tick that finds 6 ends the step.
	 */
	int intentcounter = 0;
	int voice_controller = 0;
	
	Timer myTimer;
	/**
	 * Set to 1 by onPause and never set back to 0 in this class. After the first pause, every
	 * onResume therefore reschedules the timer or restarts playback.
	 */
	int paused = 0;
	/**
	 * onCreate reads this before the first onResume sets it, so a fresh instance plays the intro.
	 */
	int resumed = 0;
	
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
	String intentclass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		  
		// The volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xyoga_step2);
		// Keeps the display awake through the timed cues, which need no touches.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		pauseb = (Button) findViewById(R.id.pauseb3);
		help = (TextView) findViewById(R.id.Step3help);
		inst = (TextView) findViewById(R.id.Step3inst);
		
		help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Focus on your third eye without blinking. This is the area between the eyebrows above your nose. When you hear Close, close your eyes but keep your focus on your third eye.");
		inst.setText("STARTING");
		
		
		figureImage = (ImageView) findViewById(R.id.Step3fej);
		variantImage = (ImageView) findViewById(R.id.Step3var);
		
		figureImage.setBackgroundResource(R.drawable.fej_def);
		variantImage.setBackgroundResource(R.drawable.yoga_b_a);
		
		phase = 0;
		
	    //Loading the introduction voice and the instruction voices
		introPlayer = MediaPlayer.create(this, R.raw.yogastep_b);
		// The cue players are created here. Timer_Tick recreates a player only if its field is
		// null.
		focus = MediaPlayer.create(this, R.raw.focus);
		close = MediaPlayer.create(this, R.raw.close);
	
	//Setting up timer for image pairs
		
	  myTimer = new Timer(); //Timer initialisation
		
	  paused = 0; //Initialize starting from the beginning
	  
	//Completion listener
	  
	  introPlayer.setOnCompletionListener(new OnCompletionListener(){
			
			@Override
			public void onCompletion(final MediaPlayer introPlayer){
		
		if (paused == 0){	
			myTimer.schedule(new TimerTask() {
	            @Override
	            public void run() {
	            	TimerMethod();
	            	// Releases the listener's parameter, not the field, which TimerMethod has just
	            	// nulled. This line runs on every tick.
	            	introPlayer.release();
	            }

	         }, 0, del);
		}
			}
		});
	 
		
		 
	//The starter intro
	  if (resumed == 0){
	introPlayer.start();
	  } 
	  
	//BUTTONS
	  
	//Pause Button
	  
	pauseb.setOnClickListener(new OnClickListener(){

	public void onClick(View v) {		
		// onPause is called directly so the intro or the timer stops before the dialog shows.
		// Continue or cancelling the dialog restarts it through onResume.
		onPause();
		dialog=new Dialog(Yoga_Step2.this);
		dialog.setOnCancelListener(Yoga_Step2.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.dialogback);
    
    	//Initing
    	dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
    	dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
    	dCont = (Button) dialog.findViewById(R.id.dialogContinue);
    	dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
    	
    	dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
    	
    	dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
    	
    	//button functions
    	
    	
    	//Quit
    	
    	dQuit.setOnClickListener(new OnClickListener(){
    	      public void onClick(View v) {	
    	    	  // Cancelling the timer keeps any later tick from playing a cue or starting
    	    	  // Yoga_Step3 after the user leaves.
    	    	  myTimer.cancel();
    	    	  dialog.dismiss();
    	    	  finish();
    	    	  Intent intent = new Intent(Yoga_Step2.this,Trainings.class);
    	    	  startActivity(intent);
    	      }
    		});
    	
    	//Continue
    	
    	dCont.setOnClickListener(new OnClickListener(){
    	      public void onClick(View v) {	
    	    	  
    	    	  dialog.dismiss();
    	    	  onResume();
    	    	  
    	      }
    		});
    	
    	//Restart
    	
    	dRest.setOnClickListener(new OnClickListener(){
    	      public void onClick(View v) {	
    	    	  dialog.dismiss();
    	    	  finish();
    	    	  // Starts a new instance of this activity, which rebuilds all state in onCreate
    	    	  // and replays the intro from the start.
    	    	  Intent intent = new Intent(Yoga_Step2.this,Yoga_Step2.class);
    	    	  startActivity(intent);
    	      }
    		});
    	
    	
    	dialog.show();
		
		
		
		
		
			}
		});
	  
	  //JUMP

	  jump = (Button) findViewById(R.id.jumps3);
	  
	  jump.setOnClickListener(new OnClickListener() {
	      public void onClick(View v) {
	    	  onPause();
	    	  
	//Jump show

	    	  dialogjump = new Dialog(Yoga_Step2.this);
	    	  dialogjump.setOnCancelListener(Yoga_Step2.this);
		      dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
		      dialogjump.setContentView(R.layout.dialogjump);
		      dialogjump.setCancelable(true);
	      
	    	  //Jump init
		    	
		    	jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
		    	jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
		    	djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
		    	djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
		    	djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
		    	djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);
		    	
		    	jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		    	// Preselects this step's own number.
		    	jumpstep.setText("2");
		    	
		    	jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		    	jumptext.setText("Choose a step you would like to jump to!");
	    	 	
	    		//button functions
		    	
		    	//Cont
		    	
		    	djumpCont.setOnClickListener(new OnClickListener(){
		    	      public void onClick(View v) {	
		    	    	  
		    	    	  dialogjump.dismiss();
		    	    	  onResume();
		    	    	  
		    	      }
		    		});
		    	
		    	
		    	//Jump
		    	
		    	djumpJump.setOnClickListener(new OnClickListener(){
		    	      public void onClick(View v) {	
		    	    	 
		    	    	  stepx = Integer.parseInt(jumpstep.getText().toString());
		    	    	  dialogjump.dismiss();
		    	    	  finish();
		    	    	  Intent intent = null;
						try {
							// The displayed number is appended to the class name and the class is
							// looked up by reflection; for example, 4 gives
							// com.drasanix.eyetrainer.Pro.Yoga.Yoga_Step4.
							intent = new Intent(Yoga_Step2.this,Class.forName("com.drasanix.eyetrainer.Pro.Yoga.Yoga_Step"+stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
		    	    	  startActivity(intent);
		    	    	
		    	      }
		    		});
		    	
		    	//Back
		    	
		    	djumpLeft.setOnClickListener(new OnClickListener(){
		    	      public void onClick(View v) {	
		    	    	 
		    	    	  stepx = Integer.parseInt(jumpstep.getText().toString());
		    	    	  // Moving back from 1 wraps around to 6.
		    	    	  if (stepx != 1){stepx = stepx - 1;}
		    	    	  else { 
		    	    		  stepx = 6;
		    	    	  }
		    	    	  
		    	    	  jumpstep.setText(String.valueOf(stepx));
		    	    	
		    	      }
		    		});
		    	
		    	//Next
		    	
		    	djumpRight.setOnClickListener(new OnClickListener(){
		    	      public void onClick(View v) {	
		    	    	 
		    	    	  stepx = Integer.parseInt(jumpstep.getText().toString());
		    	    	  // Moving forward from 6 wraps around to 1, so the arrows cycle through
		    	    	  // steps 1 to 6.
		    	    	  if (stepx != 6){stepx = stepx + 1;}
		    	    	  else { 
		    	    		  stepx = 1;
		    	    	  }
		    	    	  
		    	    	  jumpstep.setText(String.valueOf(stepx));
		    	    	
		    	      }
		    		});
		    	
		    	dialogjump.show();
	    	 
	      }
	    });
	  
	}
	
	//Timer functions startup

			private void TimerMethod()
			{ introPlayer = null;
			
			// Runs on the Timer's background thread. Nulling the field switches onPause and
			// onResume to timer handling. Timer_Tick is posted to the UI thread because Android
			// views may only be changed there.
			this.runOnUiThread(Timer_Tick);
			}

			/**
			 * Ticks come at 0, 7, 14 s and so on after the intro ends. Tick 1 (phase 0) plays
			 * focus and sets the counter to 1, tick 2 (phase 1) plays close and sets it to 2, and
			 * phase 2 ticks raise it to 6 at 35 s. The tick at 42 s finds 6 and opens Yoga_Step3.
			 * phase never returns to 0, so each cue plays once.
			 */
			private Runnable Timer_Tick = new Runnable() {
			    public void run() {

			    	voice_controller = 1;
			    	
			    	// This check comes before the phase branches, so the tick that ends the step
			    	// still falls through to phase 2 and increments the counter.
			    	if (intentcounter == 6){
			    		myTimer.cancel();
			    		finish();
			    		focus.release();
			    		close.release();
		    	    	Intent intent= new Intent(Yoga_Step2.this,Yoga_Step3.class);
		    	    	startActivity(intent);
			    	}
			    	



			if (phase == 0) {
				if (focus == null) {focus = MediaPlayer.create(Yoga_Step2.this, R.raw.focus);}
			    
			    focus.start();
			    
			    focus.setOnCompletionListener(new OnCompletionListener(){

					@Override
					public void onCompletion(MediaPlayer player) {
					}
			    	
			    });
				
			// Image yoga_b_a goes with FOCUS and yoga_b_b with CLOSE.
			variantImage.setBackgroundResource(R.drawable.yoga_b_a);
			intentcounter++;
			phase = 1;
			inst.setText("FOCUS");
				
			}
			
			else if (phase == 1){
				
				if (close == null) {close = MediaPlayer.create(Yoga_Step2.this, R.raw.close);}
				
			    close.start();
			    
			    close.setOnCompletionListener(new OnCompletionListener(){

					@Override
					public void onCompletion(MediaPlayer player) {
					}
			    	
			    });
				
				
				variantImage.setBackgroundResource(R.drawable.yoga_b_b);
				intentcounter++;
				phase = 2;
				inst.setText("CLOSE");
				
			}
			
			
			else if (phase == 2){
				// Phase 2 plays no sound and only counts time while the eyes stay closed.
				intentcounter++;
				
			}
			
			
			
			
			}};
			
		

public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	
	 
	    	onPause();
	    	
	    	// Builds the same dialog as the pause button, with the same three actions.
	    	dialog=new Dialog(Yoga_Step2.this);
	    	dialog.setOnCancelListener(Yoga_Step2.this);
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	dialog.setContentView(R.layout.dialogback);
	    
	    	dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
	    	dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
	    	dCont = (Button) dialog.findViewById(R.id.dialogContinue);
	    	dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
	    	
	    	dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
	    	
	    	dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
	    	
	    	//button functions
	    	
	    	
	    	//Quit
	    	
	    	dQuit.setOnClickListener(new OnClickListener(){
	    	      public void onClick(View v) {	
	    	    	  myTimer.cancel();
	    	    	  dialog.dismiss();
	    	    	  finish();
	    	    	  Intent intent = new Intent(Yoga_Step2.this,Trainings.class);
	    	    	  startActivity(intent);
	    	      }
	    		});
	    	
	    	//Continue
	    	
	    	dCont.setOnClickListener(new OnClickListener(){
	    	      public void onClick(View v) {	
	    	    	  
	    	    	  dialog.dismiss();
	    	    	  onResume();
	    	    	  
	    	      }
	    		});
	    	
	    	//Restart
	    	
	    	dRest.setOnClickListener(new OnClickListener(){
	    	      public void onClick(View v) {	
	    	    	  dialog.dismiss();
	    	    	  finish();
	    	    	  Intent intent = new Intent(Yoga_Step2.this,Yoga_Step2.class);
	    	    	  startActivity(intent);
	    	      }
	    		});
	    	
	    	
	    	dialog.show();
	    	// Returning true consumes the back press, so the default handling, which would close
	    	// the activity, does not run.
	    	return true;	 
	                                  
	    } return super.onKeyDown(keyCode, event);
	}

//The methods that are responsible for pausing and resuming the program
//with satisfying restarting all players and possibility to display an interruption
//dialog on the screen 

// PAUSING

protected void onPause() {
	  super.onPause();
	  // In the timer stage, the timer is cancelled. In the intro stage, the timer is left alive so
	  // the intro's completion listener can still schedule on it, and only the clip is paused and
	  // its position saved.
	  if (introPlayer == null){ paused = 1; myTimer.cancel();}
	  else
	  if (introPlayer != null ) 
	  {paused = 1;
	  introPlayer.pause();
	  length=introPlayer.getCurrentPosition();
	  } 
	}

//RESUMING
	
	protected void onResume() {
		  super.onResume();
		  if (introPlayer == null ) 
		  {
			  // A cancelled java.util.Timer cannot take new tasks, so a fresh Timer replaces it.
			  // Cancelling first stops any timer that is still running.
			  myTimer.cancel();
			  myTimer = new Timer();
			  
			  
		  if (paused == 1){
		
			  // The delay of 0 gives a cue at once, then one every del ms. phase and intentcounter
			  // are kept, so the sequence goes on where it stopped.
			  myTimer.schedule(new TimerTask() {
		            @Override
		            public void run() {
		            	TimerMethod();
		            }

		         }, 0, del);
		}
		  }
		  
		  else
		  if (introPlayer != null ){ 
		  // On the system's first onResume, paused is still 0, so only this flag changes.
		  resumed = 1;
		  		
		  if (paused == 1){
			  	  
			  introPlayer.seekTo(length);
			  
			  introPlayer.start();
			  
			  // Replaces the listener set in onCreate. It has no paused check, because paused is
			  // already 1 here.
			  introPlayer.setOnCompletionListener(new OnCompletionListener(){
					
					@Override
					public void onCompletion(final MediaPlayer introPlayer){
				
				
					myTimer.schedule(new TimerTask() {
			            @Override
			            public void run() {
			            	TimerMethod();
			            	introPlayer.release();
			            }

			         }, 0, del);
				
					}
				});
			  
				}	
			
		  }
	}


	/**
	 * Called when either dialog is cancelled, for example with the back key. It resumes the step
	 * the same way Continue does.
	 */
	public void onCancel(DialogInterface dialog) {
		onResume();
	}
}
