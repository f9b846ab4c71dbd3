/*
 * Runs the first step of the full eye massage: it plays a spoken instruction clip, then alternates
 * two massage images every 250 ms, and after 120 ticks it opens step 2. The field cim marks the
 * phase: while it holds the player the clip is still running, and once the first timer tick sets
 * it to null the image phase has begun. onPause and onResume branch on this to pause and resume
 * either the audio or the timer. The pause button and the Back key open the same
 * Quit/Continue/Restart dialog, and the jump button opens a dialog that picks a step from 1 to 4
 * and starts that step's activity by class name.
 */
package com.drasanix.eyetrainer.Pro.FullMassage;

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

public class FullMassage_Step1 extends Activity implements OnCancelListener {
	/**
	 * Holds the instruction clip until the first timer tick sets it to null; null therefore means
	 * the audio is over and the image timer is what gets paused and resumed.
	 */
	MediaPlayer cim;
	Button pauseb,jump,djumpJump,djumpCont,djumpLeft,djumpRight,dQuit,dCont,dRest;
	TextView help,inst,dialogtext,jumptext,jumpstep;
	ImageView fej,var;
	Dialog dialog,dialogjump;
	Timer myTimer;
	String state,intentclass;
	/**
	 * paused becomes 1 in onPause and is read by the completion listener and onResume; length
	 * keeps the clip position saved on pause; intentcounter counts image ticks toward the switch
	 * to step 2.
	 */
	int length, inTimer=0, intentcounter=0, voice_controller=0,paused=0,playbackResumed=0;
	int stepx;
	int animPhase=0; //0 and 2 show fullmassage_a, 1 and 3 show fullmassage_b
	/**
	 * Period in milliseconds between image ticks; with the 120-tick limit in Timer_Tick this gives
	 * about 30 seconds of images.
	 */
	long del=250;
	protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);    	
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.xfullmass_step1);
        // The display is kept from timing out during the image phase, which needs no touch input.
        getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        pauseb=(Button) findViewById(R.id.xYoga_pauseb1);
		help=(TextView) findViewById(R.id.xYoga_Step1help);
		inst=(TextView) findViewById(R.id.xYoga_Step1inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Close your eyes. Use your thumbs to massage your inside eyebrow corners with circular movements. The green dots always show the main area you need to massage. The arrows show the proper way to do it.");
		inst.setText("STARTING");
		fej=(ImageView) findViewById(R.id.xYoga_Step1fej);
		var=(ImageView) findViewById(R.id.xYoga_Step1var);
		fej.setBackgroundResource(R.drawable.fullmassage_basic);
		var.setBackgroundResource(R.drawable.fullmassage_a);
		animPhase=0;
		cim=MediaPlayer.create(FullMassage_Step1.this, R.raw.fullmassstep_a);
		myTimer = new Timer();
		paused=0;
		// Starts the image timer with no delay when the clip ends, but only if the activity is not
		// paused at that moment.
		cim.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {		
			public void onCompletion(MediaPlayer cim) {
				if(paused==0){
					myTimer.schedule(new TimerTask() {
						public void run() {					
						TimerMethod();
						// Here cim is the listener's parameter, the player that completed, not the
						// field that TimerMethod has just cleared.
						cim.release();
						}	
					}, 0, del);
				}
			}
		});
		// playbackResumed is 0 on a freshly created activity, so the clip starts as soon as the
		// screen is built.
		if(playbackResumed==0)
			cim.start();
		pauseb.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
			// Calling onPause directly stops the clip or the timer while the dialog is shown;
			// Continue, or cancelling the dialog, undoes this through onResume.
			FullMassage_Step1.this.onPause();
			dialog=new Dialog(FullMassage_Step1.this);
			dialog.setOnCancelListener(FullMassage_Step1.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);
			dialogtext=(TextView) dialog.findViewById(R.id.dialogtext);
			dQuit=(Button) dialog.findViewById(R.id.dialogQuit);
			dCont=(Button) dialog.findViewById(R.id.dialogContinue);
			dRest=(Button) dialog.findViewById(R.id.dialogRestartStep);
			
			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
				
			dQuit.setOnClickListener(new View.OnClickListener(){
				
				public void onClick(View v){
					// The timer is cancelled first so that no further tick can open step 2 after
					// quitting.
					myTimer.cancel();
					dialog.dismiss();
					finish();
					Intent i=new Intent(FullMassage_Step1.this,Trainings.class);
					startActivity(i);
				}
			});
			dCont.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					dialog.dismiss();
					FullMassage_Step1.this.onResume();
				}
			});
			dRest.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					finish();
					// Restarting finishes this instance and launches a fresh one, which resets the
					// counters and replays the clip from the start.
					Intent i=new Intent(FullMassage_Step1.this,FullMassage_Step1.class);
					startActivity(i);
				}
			});		
			dialog.show();
			}
		});
		jump=(Button) findViewById(R.id.xYoga_jump1);
		jump.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				FullMassage_Step1.this.onPause();
				dialogjump=new Dialog(FullMassage_Step1.this);
				dialogjump.setOnCancelListener(FullMassage_Step1.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				dialogjump.setCancelable(true);
				jumptext=(TextView) dialogjump.findViewById(R.id.jumpdialogtext);
				jumpstep=(TextView) dialogjump.findViewById(R.id.jumpdialogstep);
				djumpCont=(Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
				djumpJump=(Button) dialogjump.findViewById(R.id.jumpdialogjump);
				djumpLeft=(Button) dialogjump.findViewById(R.id.jumpLeft);
				djumpRight=(Button) dialogjump.findViewById(R.id.jumpRight);
				
				jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
				jumpstep.setText("1");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");
				djumpCont.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						dialogjump.dismiss();
						FullMassage_Step1.this.onResume();
					}
				});
				djumpJump.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The step number is read back from the text shown in the dialog, which
						// the arrow buttons keep between 1 and 4.
						stepx=Integer.parseInt(jumpstep.getText().toString());
						dialogjump.dismiss();
						finish();
						Intent i;
						try {
							// The target class is found by appending the number to the class name
							// prefix, so 3 opens FullMassage_Step3; this relies on the steps
							// following that naming.
							i= new Intent(FullMassage_Step1.this,Class.forName("com.drasanix.eyetrainer.Pro.FullMassage.FullMassage_Step"+stepx));
						} catch (ClassNotFoundException e) {
						
							e.printStackTrace();
							i=null;
						}
						startActivity(i);
					}
				});
				djumpLeft.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						stepx=Integer.parseInt(jumpstep.getText().toString());
						// The arrows wrap around: left from 1 gives 4 and right from 4 gives 1,
						// otherwise the number moves by one.
						if(stepx==1)
							stepx=4;
						else
							stepx=stepx-1;
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				djumpRight.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						stepx=Integer.parseInt(jumpstep.getText().toString());
						if(stepx==4)
							stepx=1;
						else
							stepx=stepx+1;
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				
				dialogjump.show();
			}
		});
	}
	private void TimerMethod(){
		cim=null;
		// Timer tasks run on the timer's background thread, so the view updates are posted to the
		// UI thread. Clearing cim first switches onPause and onResume to their timer branch.
		this.runOnUiThread(Timer_Tick);
	}
	
	// Alternates the massage images each tick and moves on to step 2 after 120 ticks.
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			voice_controller=1;
			// The check comes before the increment, so the switch happens on the 121st tick. The
			// tick at 0 ms makes the count 1, the tick at 29750 ms makes it 120, and the tick at
			// 30000 ms sees 120 and opens step 2.
			if(intentcounter==120){
				myTimer.cancel();
				finish();
				Intent i=new Intent(FullMassage_Step1.this,FullMassage_Step2.class);
				startActivity(i);
			}
			// The four phases show images a, b, a, b, so each image stays for one 250 ms tick; the
			// label changes from STARTING to MASSAGE on the first tick.
			if(animPhase==0){
				var.setBackgroundResource(R.drawable.fullmassage_a);
				intentcounter++;
				animPhase=1;
				inst.setText("MASSAGE");				
			}
			else if(animPhase==1){
				var.setBackgroundResource(R.drawable.fullmassage_b);
				intentcounter++;
				animPhase=2;
			}
			else if(animPhase==2){
				var.setBackgroundResource(R.drawable.fullmassage_a);
				intentcounter++;
				animPhase=3;				
			}
			else if(animPhase==3){
				var.setBackgroundResource(R.drawable.fullmassage_b);
				intentcounter++;
				animPhase=0;				
			}
			
		}	
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)    {
	
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		// Back does not leave the step: it pauses like the pause button and shows the same dialog,
		// and returning true stops the default close.
		FullMassage_Step1.this.onPause();
		dialog=new Dialog(FullMassage_Step1.this);
		dialog.setOnCancelListener(FullMassage_Step1.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogback);
		dialogtext=(TextView) dialog.findViewById(R.id.dialogtext);
		dQuit=(Button) dialog.findViewById(R.id.dialogQuit);
		dCont=(Button) dialog.findViewById(R.id.dialogContinue);
		dRest=(Button) dialog.findViewById(R.id.dialogRestartStep);
		
		dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
			
		dQuit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				myTimer.cancel();
				dialog.dismiss();
				finish();
				Intent i=new Intent(FullMassage_Step1.this,Trainings.class);
				startActivity(i);
			}
		});
		dCont.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				dialog.dismiss();
				FullMassage_Step1.this.onResume();
			}
		});
		dRest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
				Intent i=new Intent(FullMassage_Step1.this,FullMassage_Step1.class);
				startActivity(i);
			}
		});		
		dialog.show();
		return true;
	}
	return super.onKeyDown(keyCode, event);
   }
	@Override
	protected void onPause() {
		super.onPause();
			// Once the audio phase is over only the timer needs stopping; during the clip the
			// player is paused and its position is saved for onResume.
			if(cim==null){
			paused=1;
			myTimer.cancel();
			}
			else if(cim!=null){
				paused=1;
				cim.pause();
				length=cim.getCurrentPosition();
			}
	}
	@Override
	protected void onResume() {
		// On the system's first resume after onCreate, paused is still 0, so neither branch
		// restarts anything; the clip was already started in onCreate.
		super.onResume();
		if(cim==null){
		// A cancelled java.util.Timer cannot take new tasks, so a new Timer replaces it before the
		// ticks are rescheduled. The counters are fields, so the image phase continues where it
		// stopped rather than restarting.
		myTimer.cancel();
		myTimer=new Timer();
		if(paused==1){
			myTimer.schedule(new TimerTask() {
				public void run() {					
				TimerMethod();
				}	
			}, 0, del);	
		}
		}
		else if(cim!=null){
			// Resuming the clip seeks back to the saved position and registers a new completion
			// listener, which starts the timer without checking paused.
			playbackResumed=1;
			if(paused==1){
				cim.seekTo(length);
				cim.start();
				cim.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {		
					public void onCompletion(MediaPlayer cim) {
						myTimer.schedule(new TimerTask() {
							public void run() {					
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
	 * Cancelling either dialog, with Back or by touching outside it, resumes the step the same way
	 * Continue does.
	 */
	public void onCancel(DialogInterface dialog) {
		onResume();
	}
}
