/*
 * Runs one step of a timed eye exercise. An audio instruction plays first. When it ends, a
 * java.util.Timer fires every del milliseconds, and each tick is posted to the UI thread, where
 * Timer_Tick shows the closed-eyes image and counts toward 120 before starting Hyper_Step2. The
 * field cim also marks the stage: it is non-null while audio is the active stage, and TimerMethod
 * sets it to null once ticking begins. onPause and onResume branch on it to either pause and seek
 * the audio or cancel and reschedule the timer. The pause button and Back key open a
 * quit/continue/restart dialog; the jump button opens a dialog that picks a step from 1 to 8 and
 * starts that step's activity by class name.
 */
package com.drasanix.eyetrainer.Pro.Hyper;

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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasanix.eyetrainer.Pro.Trainings;
import com.drasanix.eyetrainer.R;

import java.util.Timer;
import java.util.TimerTask;

public class Hyper_Step1 extends Activity implements OnCancelListener {
	
	Timer myTimer;
	TextView help, inst, jumptext, jumpstep;
	Button pauseb, dQuit, dCont, djumpCont, djumpJump, djumpLeft, djumpRight, dRest, jump;
	Dialog dialog, dialogjump;
	TextView dialogtext;
	ImageView fej,var;
	MediaPlayer cim;
	String intentclass,state;
	/**
	 * phase is only ever assigned 0 in this file; length holds the audio position in milliseconds
	 * saved by onPause; stepx is the step number read from the jump dialog.
	 */
	int phase = 0, length, stepx;
	/**
	 * Tick period in milliseconds; with the 120 limit in Timer_Tick this gives roughly 120 × 250 =
	 * 30000 ms, about 30 seconds, of the closed-eyes stage.
	 */
	long del = 250;
	int rub_stat = 0;
	int inTimer = 0;
	int palmcounter = 0;
	int intentcounter = 0;
	int voice_controller = 0;
	/**
	 * Set to 1 by onPause; the completion listener in onCreate only starts ticking while it is 0,
	 * and onResume only restarts audio or timer once it is 1.
	 */
	int paused = 0;
	int resumed = 0;
	
	protected Handler _taskHandler = new Handler();	
	protected Boolean isComplete = false; 
	 
	
	 /**
	  * Runs on the UI thread, posted by TimerMethod. The 120 check comes before the increment, so
	  * the switch to Hyper_Step2 happens on the tick that finds the counter already at 120, i.e.
	  * the 121st tick.
	  */
	 private Runnable Timer_Tick = new Runnable() {
	        public void run() {
	        	voice_controller = 1;
	        	if (intentcounter == 120)
	    		{
	    			myTimer.cancel();
	    			finish();
	    			Intent intent = new Intent(Hyper_Step1.this, Hyper_Step2.class);
	    			startActivity(intent);
	    		}
	        	// Because phase stays 0, this branch runs on every tick, including the one that
	        	// has just started Hyper_Step2.
	        	if (phase ==0)
	    		{
	        		var.setBackgroundResource(R.drawable.yoga_closed);
	    			intentcounter++;
	    			phase=0;
	    			inst.setText("CLOSE AND RELAX");
	    			
	    		}
	        }
	 };
	 
	@Override
    protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		// Hardware volume keys then control the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		setContentView(R.layout.xhyper_step1);
		
		// Keeps the display from sleeping during the timed exercise.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		this.pauseb = (Button)findViewById(R.id.xYoga_pauseb1);	
    	this.help = (TextView) findViewById(R.id.xYoga_Step1help);
    	this.inst = (TextView) findViewById(R.id.xYoga_Step1inst);
    		
    	this.help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
    	this.inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
    	this.help.setText("Close your eyes. Keep your eyes, face and body relaxed throughout this training. Any time you feel hard to keep your eyes focused on the light, stop and take a short break.");
    	this.inst.setText("STARTING");
   
		this.fej = (ImageView)findViewById(R.id.xYoga_Step1fej);	
		this.var = (ImageView)findViewById(R.id.xYoga_Step1var);
	
		
		fej.setBackgroundResource(R.drawable.fej_def); // Load the current frame
		var.setBackgroundResource(R.drawable.yoga_closed); 
		
		phase = 0;
		
		// MediaPlayer.create returns an already prepared player, so start() can be called without
		// a separate prepare step.
		cim = MediaPlayer.create(this, R.raw.hyper_a);
    	myTimer = new Timer();		
		this.paused = 0;
		
		// When the audio ends, ticking starts at once (delay 0) and repeats every del ms; the
		// first tick nulls cim through TimerMethod, which switches onPause and onResume into timer
		// mode. If the screen is paused at that moment, no timer is scheduled here.
		cim.setOnCompletionListener(new OnCompletionListener() {
 			
 			public void onCompletion(MediaPlayer mp){
 				if (paused == 0) { 		 				
 		    	myTimer.schedule(new TimerTask() {
 		    		public void run() {	
 		    			TimerMethod();
 		    			mp.release(); 
 		    		}			    			
 		    	}, 0, del);	
 				}								
 			}

 			});
 		
 		// On a fresh instance resumed is still 0, so playback starts here.
 		if (resumed == 0) {
 		cim.start();
 		}

 		
		this.pauseb.setOnClickListener(new OnClickListener() {       	
        	public void onClick(View v) {
        		
        		// An ordinary method call, not a lifecycle transition: it stops the audio or timer
        		// while the dialog is open.
        		onPause();
				
				dialog = new Dialog(Hyper_Step1.this);
				// Cancelling the dialog with Back or an outside touch reaches onCancel, which
				// resumes the same way Continue does.
				dialog.setOnCancelListener(Hyper_Step1.this);
			
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
	         	dialog.setContentView(R.layout.dialogback);
	         	
	         	dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);   
	        	
	        	dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
	        	dCont = (Button) dialog.findViewById(R.id.dialogContinue);
	        	dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
	        		
	        	dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));  
	       		dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");	
	        		
	        	dQuit.setOnClickListener(new OnClickListener() {       	
	    			public void onClick(View v1) {
	    				// The timer is stopped before leaving so no later tick can start
	    				// Hyper_Step2 after quitting to Trainings.
	    				myTimer.cancel();

	    				dialog.dismiss();
	    				finish();
	    				

	    				Intent intent = new Intent(Hyper_Step1.this, Trainings.class);
	    				startActivity(intent);
	    				

	    			}
	        	});
        			
	    		dCont.setOnClickListener(new OnClickListener() {       	
	    			public void onClick(View v1) {
	    				dialog.dismiss();
	    				onResume();
	    				
	    			}
	        	});
	    			
	        	dRest.setOnClickListener(new OnClickListener() {       	
	        		public void onClick(View v1) {
	        							
	        				dialog.dismiss();
	        				// Restart finishes this instance and launches a new one, which begins
	        				// again with the audio and a counter of 0.
	        				finish();
	        				Intent intent = new Intent(Hyper_Step1.this, Hyper_Step1.class);
	        				startActivity(intent);
	        								
	    			}
	        	});
			
	        	dialog.show();
			
        	}
    	});
		
  
    	
    	this.jump = (Button)findViewById(R.id.xYoga_jump1);
		
    	this.jump.setOnClickListener(new OnClickListener() {  	    	
        	public void onClick(View v) {
        		onPause();
					
				dialogjump = new Dialog(Hyper_Step1.this);
				// A cancelled jump dialog also resumes through onCancel.
				dialogjump.setOnCancelListener(Hyper_Step1.this);
					
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				dialogjump.setCancelable(true);
		         	
				jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
				jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
		        	
				djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
				djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
				djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
				djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);

				jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf")); 
				// The picker starts at 1; Left and Right cycle through 1 to 8 with wrap-around.
				jumpstep.setText("1");
		       		
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf")); 
					 			  
				jumptext.setText("Choose a step you would like to jump to!");
								
				djumpCont.setOnClickListener(new OnClickListener() {       	
                   	public void onClick(View v1) {
                   		dialogjump.dismiss();
                   		onResume();
                   								
                   	}
                   	});
			        	
				djumpJump.setOnClickListener(new OnClickListener() {       	
                   	public void onClick(View v1) {
                   					
                   		stepx = Integer.parseInt(jumpstep.getText().toString());
                   		
                   		dialogjump.dismiss();
                   		finish();
                 					
                		Intent intent = null;  
                		
											
						try {
							// The target activity is resolved by name in this package, e.g. stepx
							// 3 gives Hyper_Step3.
							intent = new Intent(Hyper_Step1.this, Class.forName("com.drasanix.eyetrainer.Pro.Hyper.Hyper_Step"+stepx));
						} catch (ClassNotFoundException e) {
							
							e.printStackTrace();
						}
                		
                					
                		startActivity(intent);
                   		
                	}	
				});
				
				djumpLeft.setOnClickListener(new OnClickListener() {       	
                   	public void onClick(View v1) {
                   					
                   		stepx = Integer.parseInt(jumpstep.getText().toString());
                  
                   		// Wraps downward: 1 becomes 8, otherwise decrement, e.g. 5 becomes 4.
                   		if (stepx == 1){
                   			stepx=8;
                   		} else {
                   		stepx--;
                   		}
                   		
                   		jumpstep.setText(String.valueOf(stepx));

                   	}	
				});
				
				djumpRight.setOnClickListener(new OnClickListener() {       	
                   	public void onClick(View v1) {
                   			   					
                   		stepx = Integer.parseInt(jumpstep.getText().toString());
                  
                   		// Wraps upward: 8 becomes 1, otherwise increment, e.g. 5 becomes 6.
                   		if (stepx == 8){
                   			stepx=1;
                   		} else {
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
	 * Called from the Timer's background thread. Nulling cim marks that the audio stage is over;
	 * the view changes in Timer_Tick are posted to the UI thread because views may only be touched
	 * there.
	 */
	private void TimerMethod()
	{

		
     	this.cim = null;
		
		this.runOnUiThread(Timer_Tick);
		
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   
	    // Back shows the same quit/continue/restart dialog as the pause button and returns true,
	    // so the default Back handling does not finish the activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        
	    	onPause();
	    	
	    	dialog = new Dialog(Hyper_Step1.this);
	    	dialog.setOnCancelListener(Hyper_Step1.this);
	    	
	    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
     	dialog.setContentView(R.layout.dialogback);
     	
     	dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
    	
    	dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
    	dCont = (Button) dialog.findViewById(R.id.dialogContinue);
    	dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
    		
    	dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
   		dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");	
    		
    	dQuit.setOnClickListener(new OnClickListener() {       	
			public void onClick(View v1) {
				myTimer.cancel();

				dialog.dismiss();
				finish();
				

				Intent intent = new Intent(Hyper_Step1.this, Trainings.class);
				startActivity(intent);
				

			}
    	});
			
		dCont.setOnClickListener(new OnClickListener() {       	
			public void onClick(View v1) {
				
				dialog.dismiss();
				onResume();
				
			}
    	});
			
    	dRest.setOnClickListener(new OnClickListener() {       	
    		public void onClick(View v1) {
    							
    				dialog.dismiss();
    				finish();
    				Intent intent = new Intent(Hyper_Step1.this, Hyper_Step1.class);
    				startActivity(intent);
    					
    			}
    	});
	
    	dialog.show();
    	
	        
	        
	        return true;
	    }

	    
	    // All other keys keep their default behaviour.
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		
	    super.onPause();
		
	    // Timer stage: the timer is cancelled, and because a cancelled Timer accepts no new tasks,
	    // onResume builds a new one.
	    if (this.cim == null)
	    {
	    	paused = 1;	    	
	    	this.myTimer.cancel();	    	
	    }	
	    else if (cim != null)
	    {
	    	paused = 1;
	    	
	    	// Audio stage: playback is paused and its position remembered so onResume can seek
	    	// back to it.
	    	cim.pause();
	    	length = cim.getCurrentPosition();
	   		
	    }
	    
	   
	}
	
	@Override
	protected void onResume() {
		
	    super.onResume();
		
	    if (cim == null)
	    {
	    	// Cancel is harmless on an already cancelled timer; a fresh Timer is created each time
	    	// so it can take a new schedule.
	    	myTimer.cancel();
	    	this.myTimer = new Timer();
	    	// Ticking is only rescheduled after a pause, and intentcounter is kept, so the count
	    	// continues toward 120 instead of starting over.
	    	if (paused == 1){
	    		myTimer.schedule(new TimerTask() {
	    			public void run() {	 
	    				
	    				TimerMethod();
	    				  
	    			}			    			
	    		}, 0, del);	
	    	}
	    }

	    else if (cim != null)
	    {
	    	// Once the audio stage has been resumed here, later code can tell a resumed instance
	    	// from a fresh one.
	    	resumed = 1;
	    	if (paused == 1){
	    		// Continues from the saved position, e.g. paused at 12000 ms resumes 12 seconds
	    		// in.
	    		cim.seekTo(length);
	    		cim.start();
	    		
	    		// Replaces the listener set in onCreate; this one schedules the timer on
	    		// completion without checking paused.
	    		cim.setOnCompletionListener(new OnCompletionListener() {
	     			
	     			public void onCompletion(MediaPlayer mp){
	     		    	myTimer.schedule(new TimerTask() {
	     		    		public void run() {	
	     		    			
	     		    			TimerMethod();
	     		    			mp.release(); 
	     		    			
	     		    			
	     		    		}			    			
	     		    	}, 0, del);									
	     			}

	     			});
	    	}
	    	
	    }

	}



	/**
	 * Shared by both dialogs: cancelling either one resumes the step exactly as Continue does.
	 */
	public void onCancel(DialogInterface dialog) {
		onResume();
	}
}
