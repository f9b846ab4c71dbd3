/*
 * Runs the first step of the diplopia exercise. An intro recording plays first, then a fixed-rate
 * timer alternates the user's focus between near and far by swapping the image, the label and the
 * spoken cue, and at the end it moves on to the second step. The timer thread only posts
 * Timer_Tick to the UI thread, and Timer_Tick advances the shared fields statecounter, focusPhase
 * and intentcounter. The cim field also works as a phase flag: while it is non-null the intro is
 * still running, and once the first tick sets it to null, onPause and onResume stop and restart
 * the timer instead of the recording. The pause, back-key and jump dialogs call onPause and
 * onResume directly, and cancelling a dialog resumes through onCancel.
 */
package com.drasanix.eyetrainer.Pro.Dip;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasanix.eyetrainer.Pro.Trainings;
import com.drasanix.eyetrainer.R;

import java.util.Timer;
import java.util.TimerTask;

public class Dip_Step1 extends Activity implements OnCancelListener 
{
	Button jump;
	ImageView fej;
	ImageView var;
	Button pauseb;
	TextView help;
	TextView inst;
	String state;
	TextView jumptext;
	TextView jumpstep;
	Button djumpCont;
	Button djumpJump;
	Button djumpLeft;
	Button djumpRight;
	Dialog dialogjump;
	TextView dialogtext;
	Button dQuit;
	Button dRest;
	Button dCont;
	Dialog dialog;
	MediaPlayer farSound;
	MediaPlayer nearSound;
	MediaPlayer cim;
	int focusPhase=0;//0 near, 1 far
	Timer myTimer;
	/**
	 * Period of each timer tick. With 10 ticks per phase, each near or far phase lasts 3.5 s.
	 */
	long del=350; // 1000 miliszekundum = 1 sec
	/**
	 * Ticks spent in the current focus phase. It counts up to 10, then resets to 0 when the phase
	 * flips.
	 */
	int statecounter=0;
	int inTimer=0;
	int palmcounter=0;
	/**
	 * Number of completed focus phases. When it reaches 10 (five near and five far), the next tick
	 * leaves for step 2.
	 */
	int intentcounter=0;
	/**
	 * Set to 1 after the very first tick, so the opening near cue is played only once from that
	 * check.
	 */
	int voice_controller=0;
	/**
	 * Stays 0 during the first near tick, so the near cue is not played twice at the start.
	 */
	int first_voice_done=0;
	/**
	 * Set to 1 by onPause. onResume restarts playback or the timer only when it is 1.
	 */
	int paused=0;
	/**
	 * Playback position of the intro recording in milliseconds, saved in onPause and sought back
	 * to in onResume.
	 */
	int length;
	int resumed=0;
	/**
	 * Step number chosen in the jump dialog, kept within 1 to 3 by the Left and Right buttons.
	 */
	int stepx;
	String intentclass;
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) //HERE WE START
	{
		super.onCreate(savedInstanceState);
		
		//Sound volume
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC); 
		
		this.setContentView(R.layout.xdip_step1);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  // should not sleep
		
		//@General
		pauseb=(Button)findViewById(R.id.pauseb5);
		help=(TextView)findViewById(R.id.Step5help);
		inst=(TextView)findViewById(R.id.Step5inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Put your thumb in front of your eyes approx. 15 cm or 0.5 feet far and focus on it. " +
				"When you hear Far focus on an object that is 5-10 m or 20-30 feet far.");
		inst.setText("STARTING");
		
		//@Exercise
		fej=(ImageView)findViewById(R.id.Step5fej);
		var=(ImageView)findViewById(R.id.Step5var);
		fej.setBackgroundResource(R.drawable.near_focus_five);//set up start image
		var.setBackgroundResource(R.drawable.look_def);
		var.setVisibility(View.INVISIBLE);
		focusPhase=0;//DEFAULT focus is Near
		cim = MediaPlayer.create(Dip_Step1.this, R.raw.diplopia_a);//start this
		nearSound = MediaPlayer.create(this, R.raw.near);  
		farSound = MediaPlayer.create(this, R.raw.far);  
		myTimer = new Timer();
		paused=0;
		// When the intro finishes, the timer ticks at once and then every del ms. If the activity
		// was paused before that, nothing is scheduled here and onResume takes over.
		cim.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            public void onCompletion(MediaPlayer cim) {
            	if(paused==0){
            		myTimer.schedule(new TimerTask()
        			{
        				@Override
        				public void run() 
        				{
        					TimerMethod();
        					// This cim is the callback's parameter, the intro player, not the
        					// field that TimerMethod has just set to null, so it still reaches the
        					// player.
        					cim.release();
        				}
        			}, 0, del);
            	}
            }
        });
		if(resumed==0){
			cim.start();
		}
		
		pauseb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			// Calling onPause directly stops the intro or the timer while the dialog is shown.
			// Continue and cancelling call onResume to start it again.
			onPause();
			dialog=new Dialog(Dip_Step1.this);
			dialog.setOnCancelListener(Dip_Step1.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);
			dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
			dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
			dCont=(Button)dialog.findViewById(R.id.dialogContinue);
			dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);
		    dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		    dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from " +
		    		"this step by pressing Restart step.");
		    
		    dQuit.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)//QUIT GAME, HERE WE ARE ON A STEP WITH 2 SOUND PLAYER, THUS CLOSE AND STOP before Quit
                {
                	//stop timer and sounds
                	myTimer.cancel();
        	    	nearSound.release();
        	    	farSound.release();
                	dialog.dismiss();
                	//HERE GAME QUIT
                	finish();
		            Intent intent = new Intent(Dip_Step1.this,Trainings.class);
					startActivity(intent);
                    }
            });
		    
		    dCont.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)//continue
                {
                dialog.dismiss();
                //HERE we needed to start the music again
                onResume();
                }
            });
		    
		    dRest.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)//start step again
                {	
                dialog.dismiss();
                //HERE we needed to start the step again
                finish();
                // Restarting launches a fresh instance of this same activity, so all counters and
                // players begin again from the intro.
                Intent intent = new Intent(Dip_Step1.this,Dip_Step1.class);
    			startActivity(intent);
                }
            });
			dialog.show();
			}
			});

		jump=(Button)findViewById(R.id.jumps5);
		 jump.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				onPause();
				dialogjump=new Dialog(Dip_Step1.this);
				dialogjump.setOnCancelListener(Dip_Step1.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				// The dialog is cancelable, so back or a touch outside closes it and onCancel
				// resumes the exercise.
				dialogjump.setCancelable(true);
				jumptext=(TextView)dialogjump.findViewById(R.id.jumpdialogtext);
				jumpstep=(TextView)dialogjump.findViewById(R.id.jumpdialogstep);
				djumpCont=(Button)dialogjump.findViewById(R.id.jumpdialogcontinue);
				djumpJump=(Button)dialogjump.findViewById(R.id.jumpdialogjump);
				djumpLeft=(Button)dialogjump.findViewById(R.id.jumpLeft);
				djumpRight=(Button)dialogjump.findViewById(R.id.jumpRight);
			    jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
			    // The dialog always opens on step 1. Left and Right edit this label, and Jump
			    // reads the chosen step back from it.
			    jumpstep.setText("1");
			    jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
			    jumptext.setText("Choose a step you would like to jump to!");		
			    
			    djumpCont.setOnClickListener(new View.OnClickListener()
			           {
			               public void onClick(View v)//continue
			               {
			               dialogjump.dismiss();
			               //HERE we needed to start the music again
			               onResume();
			               }
			           });
			    
			    djumpJump.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						stepx=Integer.parseInt(jumpstep.getText().toString());
					dialogjump.dismiss();
					Dip_Step1.this.finish();
					Intent intent;
					try {//step activities are looked up by name
					     // The class name is built from the chosen number, so 2 opens
					     // com.drasanix.eyetrainer.Pro.Dip.Dip_Step2.
					     intent = new Intent(Dip_Step1.this, Class.forName("com.drasanix.eyetrainer.Pro.Dip.Dip_Step"+stepx));
					    } catch ( ClassNotFoundException e ) {
					     e.printStackTrace();
					     intent = null;
					    }
					startActivity(intent);
					}
					});
			    djumpLeft.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					stepx=Integer.parseInt(jumpstep.getText().toString());
					// Left wraps around, so repeated presses go 1, 3, 2, 1.
					if (stepx==1){
						stepx=3;
					}
					else
					{
						stepx=stepx-1;
					}
					jumpstep.setText(String.valueOf(stepx));
					}
					});
			    djumpRight.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					stepx=Integer.parseInt(jumpstep.getText().toString());
					// Right wraps from 3 back to 1, so repeated presses go 1, 2, 3, 1.
					if (stepx==3){
						stepx=1;
					}
					else
					{
						stepx=stepx+1;
					}
					jumpstep.setText(String.valueOf(stepx));
					}
					});
				dialogjump.show();
				}
				});
	}//HERE FINISHES ONCREATE
	
	
	
	
	
	
	/*METHOD AREA*/

	private void TimerMethod()//called by the timer every del milliseconds
	{
		// Clearing the field marks the intro as over. From here on, onPause and onResume work on
		// the timer rather than on the recording.
		cim=null;
		this.runOnUiThread(Timer_Tick);//UI changes must run on the UI thread
	}

	private Runnable Timer_Tick = new Runnable() //OVERRIDE RUN METHOD OF RUNNABLE
	{
		public void run() //WHEN TREAD TAKES THE CONTROL > RUN
		{
			// STEP 1, INSTRUCTIONS
			if (voice_controller==0){
				nearSound.start();
			}
			voice_controller=1;
			
			///STEP 1, GAME PLAY && FOCUS CHANGE
			
			if (focusPhase==0) // NEAR
			{
				// This is reached only after ten phases. Each phase adds one, and the tenth is a
				// far phase that leaves focusPhase at 0 with intentcounter at 10. After 100 ticks,
				// or about 35 s, this tick stops the timer, releases both players and opens step
				// 2.
				if(intentcounter==10)
				{
					myTimer.cancel();
					Dip_Step1.this.finish();
			    	farSound.release();
			    	nearSound.release();
					Intent intent = new Intent(Dip_Step1.this,Dip_Step2.class);
					startActivity(intent);
				}
				if(intentcounter<10)
				{
					avoidSoundproblem();
					// Plays the near cue on the first tick of each later near phase, because the
					// very first one was already played above.
					if(first_voice_done==1 && statecounter==0){
						nearSound.start();
					}
					first_voice_done=1;
					fej.setBackgroundResource(R.drawable.near_focus_five);//set up start image
					inst.setText("NEAR");
					statecounter++;
					// After 10 ticks of 350 ms, that is 3.5 s, the phase flips to far and one more
					// completed phase is counted.
					if(statecounter==10)//CHANGE TO
					{
						focusPhase=1;//FAR
						statecounter=0;//ZEROING COUNTER
						intentcounter++;
					}
				}
			} 
			else  if (focusPhase==1) //CHANGE NEAR IMAGE TO FAR
			{
				if(intentcounter==10)
				{
					myTimer.cancel();
					Dip_Step1.this.finish();
			    	farSound.release();
			    	nearSound.release();
					Intent intent = new Intent(Dip_Step1.this,Dip_Step2.class);
					startActivity(intent);
				}
				if(intentcounter<10)
				{
					// The far cue plays only on the first tick of each far phase.
					if(statecounter==0){
						farSound.start();
						}
					fej.setBackgroundResource(R.drawable.far_focus_five);
					inst.setText("FAR");
					statecounter++;
					if(statecounter==10)
					{
						focusPhase=0;//NEAR
						statecounter=0;
						intentcounter++;
					}
				}
			}
			
			
		}
	};
	
	
	//Device back button pauses and shows the quit dialog
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
			        // Back shows the same quit, continue and restart dialog as the pause button,
			        // and returning true consumes the key.
			        if (keyCode == KeyEvent.KEYCODE_BACK) {  
			    				
			    		onPause();
					dialog=new Dialog(Dip_Step1.this);
					dialog.setOnCancelListener(Dip_Step1.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialogback);
					dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
					dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
					dCont=(Button)dialog.findViewById(R.id.dialogContinue);
					dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);
				    dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				    dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from " +
				    		"this step by pressing Restart step.");
				    
				    dQuit.setOnClickListener(new View.OnClickListener()
		               {
		                   public void onClick(View v)//QUIT GAME, HERE WE ARE ON A STEP WITH 2 SOUND PLAYER, THUS CLOSE AND STOP before Quit
		                   {	
		                   	//stop timer and sounds
		                   	myTimer.cancel();
		           	    	nearSound.release();
		           	    	farSound.release();
		                   	dialog.dismiss();
		                   	//HERE GAME QUIT
		                   	finish();
		   		            Intent intent = new Intent(Dip_Step1.this,Trainings.class);
		   					startActivity(intent);
		                       }
		               });
				    
				    dCont.setOnClickListener(new View.OnClickListener()
		               {
		                   public void onClick(View v)//continue
		                   {
		                   dialog.dismiss();
		                   //HERE we needed to start the music again
		                   onResume();
		                   }
		               });
				    
				    dRest.setOnClickListener(new View.OnClickListener()
		               {
		                   public void onClick(View v)//start step again
		                   {	
		                   dialog.dismiss();
		                   //HERE we needed to start the step again
		                   finish();
		                   Intent intent = new Intent(Dip_Step1.this,Dip_Step1.class);
		       			startActivity(intent);
		                   }
		               });
					dialog.show();
			        return true;
			        
			        } else {

			            return super.onKeyDown(keyCode, event);
			        }
			}
	
	@Override //GOING AWAY FROM INTERFACE, PUSHING RELEVANT LEAVING STEPS HERE AND CALLBACK ONRESUME
	protected void onPause() 
	{
		
		super.onPause();
		// Branches on whether the intro is still playing. Once the intro is over the timer is
		// cancelled, and because a cancelled java.util.Timer takes no new tasks, onResume builds a
		// new one.
		if (cim==null)
		{
			paused=1;
			myTimer.cancel();
		}
		else if (cim!=null){
		paused=1;
		cim.pause();
		length=cim.getCurrentPosition();
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		if(cim==null)
		{
			myTimer.cancel();
			// A new Timer is needed here, since the old one can't schedule again after cancel.
			myTimer=new Timer();
			// Ticking restarts only if a pause happened. The counters are kept, so the exercise
			// continues from the tick where it stopped.
			if(paused==1)
			{
			myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
			TimerMethod();
			}
			}, 0, del);
			}
		}
		
		else if (cim!=null){
			// While the intro is still set, resume seeks back to the saved position, plays on, and
			// sets a completion listener that schedules the timer once the intro ends.
			resumed=1;
			if(paused==1){
				cim.seekTo(length);
				cim.start();
				cim.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					public void onCompletion(MediaPlayer cim) {
					myTimer.schedule(new TimerTask()
					{
					@Override
					public void run() 
					{
					TimerMethod();
					cim.release();
					}
					}, 0, del);
					}
					});
				      }
		}
		
		
	}
	
	/**
	 * Recreates either cue player if its field is null, before the near branch may start it.
	 */
	protected void avoidSoundproblem(){
		if(nearSound==null){
			nearSound = MediaPlayer.create(this, R.raw.near);  
		}
		if(farSound==null){
			farSound = MediaPlayer.create(this, R.raw.far);  
		}
	}
	  
	  
	/**
	 * Called when a dialog is cancelled with back or an outside touch. The exercise then resumes
	 * just as it does with Continue.
	 */
	public void onCancel(DialogInterface dialog) {
		onResume();
	}
}
