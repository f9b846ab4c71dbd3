/*
 * Runs one guided eye-exercise step: a banner ad may be added, a narration clip plays, and once it
 * ends a java.util.Timer fires every del milliseconds, each tick handing Timer_Tick to the UI
 * thread to move the pictured eye through an eight-position diagonal cycle. The cim field doubles
 * as the phase flag: non-null means the narration phase, null means the timer phase, and
 * onPause/onResume branch on it to either pause and seek the audio or cancel and recreate the
 * timer. The pause button, back key and jump button call onPause directly, then open a dialog
 * whose buttons or cancellation call onResume, finish, or start another step activity.
 */
package com.drasanix.eyetrainer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasanix.eyetrainer.Splash.SplashActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class Step6 extends Activity implements OnCancelListener{
	Timer myTimer;
	Dialog dialog;
	Button dQuit;
	Button dRest;
	Button dCont;
	TextView dialogtext;
	TextView help;//help text view
	TextView inst;//instruction textview where the current gaze direction is shown
	TextView jumpstep;
	TextView jumptext;
	String state;
	String intentclass;
	ImageView var;//the eye that shows the current movement of the eye
	ImageView fej;//the head of the trainee
	Button pauseb; //the pause button
	Button djumpCont;
	Button djumpJump;
	Button djumpLeft;
	Button djumpRight;
	Button jump;
	Dialog dialogjump;
	/**
	 * Even values point the eye at a corner and odd values at the middle; the index wraps from 7
	 * back to 0.
	 */
	int gazeCycleIndex = 0; //the current position in the diagonal gaze cycle (0-7)
	/**
	 * Used as the Timer period in milliseconds, so one gaze shift happens every 450 ms.
	 */
	long del = 450; //the delay between images
	int rub_stat=0;
	int inTimer = 0;
	int palmcounter=0;
	int stepx;
	int voice_controller=0;
	/**
	 * Raised by one on every tick, whichever branch of the cycle runs.
	 */
	int intentcounter=0;//this helps to see how many times they actually move their eyes
	/**
	 * Set to 1 by onPause; it gates the completion listener from onCreate and whether onResume
	 * reschedules the timer.
	 */
	int paused=0;
	/**
	 * Audio position in milliseconds saved by onPause so onResume can seek back to it.
	 */
	int length;
	MediaPlayer cim;
	/**
	 * Set to 1 by onResume while narration is still loaded.
	 */
	int playbackStarted = 0;

	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
	//the timertask that actually changes the elements of the screen
	private Runnable Timer_Tick = new Runnable() {
		// Posted through runOnUiThread because it changes views, which only the UI thread may
		// touch.
		public void run() {
			
			voice_controller=1;
			//in  intentcounter I check how many times they shifted their gaze
			if(intentcounter==55){//if that reaches 55 then they are done with this step
				// The first tick runs at delay 0 and raises the counter to 1, so the counter reads
				// 55 at the start of the 56th tick, 55 × 450 = 24750 ms after narration ends; 55
				// shifts are almost seven full cycles.
				myTimer.cancel();
				finish();
				Intent intent = new Intent(Step6.this, Step7.class); 
				startActivity(intent);	
				
			}
			//The following if-s handle the gaze shifting between the middle and the corners

			if(gazeCycleIndex==0){
				// The corners come in the order up-right, down-left, up-left, down-right, each
				// followed by the middle, matching the help text.
				var.setBackgroundResource(R.drawable.diagonal_ur);//set to up-right corner
				intentcounter++;
				gazeCycleIndex=1;//now at up-right position
				inst.setText("UP-RIGHT");
				
			}
			
			else if(gazeCycleIndex==1){
				var.setBackgroundResource(R.drawable.look_def);//set to middle
				intentcounter++;
				gazeCycleIndex=2;//now at middle
				inst.setText("MIDDLE");
			}
			else if(gazeCycleIndex==2){
				var.setBackgroundResource(R.drawable.diagonal_dl);//set to down-left corner
				intentcounter++;
				gazeCycleIndex=3;//now at down-left corner
				inst.setText("DOWN-LEFT");
			}
			
			else if(gazeCycleIndex==3){
				var.setBackgroundResource(R.drawable.look_def);//set to middle
				intentcounter++;
				gazeCycleIndex=4;//now at middle
				inst.setText("MIDDLE");
			}
			else if(gazeCycleIndex==4){
				var.setBackgroundResource(R.drawable.diagonal_ul);//set to up-left corner
				intentcounter++;
				gazeCycleIndex=5;//now at up-left corner
				inst.setText("UP-LEFT");
			}
			
			else if(gazeCycleIndex==5){
				var.setBackgroundResource(R.drawable.look_def);//set to middle
				intentcounter++;
				gazeCycleIndex=6;//now at middle
				inst.setText("MIDDLE");
			}
			else if(gazeCycleIndex==6){
				var.setBackgroundResource(R.drawable.diagonal_dr);//set to down-right corner
				intentcounter++;
				gazeCycleIndex=7;//now at down-right corner
				inst.setText("DOWN-RIGHT");
			}
			
			else if(gazeCycleIndex==7){//back to the middle, the cycle starts again
				var.setBackgroundResource(R.drawable.look_def);//set to middle
				intentcounter++;
				gazeCycleIndex=0;
				inst.setText("MIDDLE");
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Called directly to pause the narration or stop the timer while the dialog is open;
			// the framework does not pause the activity for a dialog.
			onPause();
			dialog = new Dialog(this);
			// Cancelling the dialog, for example with back, goes to onCancel, which resumes the
			// exercise.
			dialog.setOnCancelListener(Step6.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);
			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

			
			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

			
			dQuit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The timer thread is stopped before leaving so no further ticks are posted
					// from this activity.
					myTimer.cancel();
					dialog.dismiss();
					finish();
					Intent intent = new Intent(Step6.this, TrainingStep0.class);
			        startActivity(intent);
					
				}
			});
			dCont.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
						dialog.dismiss();
						// Called directly to restart audio or timer from where onPause left them.
						onResume();
				}
			});
			
			dRest.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
						dialog.dismiss();
						finish();
						// Starts a new instance of this step, so all counters and the narration
						// begin again from their initial values.
						Intent intent = new Intent(Step6.this, Step6.class);
				        startActivity(intent);
				}
			});
			
			dialog.show();
			return true;

		} else {
			// Other keys keep their default handling.
			return super.onKeyDown(keyCode, event);
		}
	}

	//this function helps to check if a connection is available so that adviews can be shown
	public boolean isNetworkOnline(Context context) {
	    // Checks the mobile network first, then wifi, and returns true if either reports
	    // CONNECTED; any other network type counts as offline, and any exception is printed and
	    // treated as offline.
	    try {
	    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo  netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    	if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
	    	  return true;
	    	}

	    	netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    	if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
	    	  return true;
	    	}

	    	return false;	

	    }catch (Exception e) {
	      e.printStackTrace();
	      return false;
	    }
	 }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
				setContentView(R.layout.step6);
				
				// The banner is built only when a connection exists and SplashActivity.isPaid is
				// false; otherwise no ad view is added to the layout.
				if(isNetworkOnline(Step6.this)&&!SplashActivity.isPaid){
					LinearLayout rootViewGroup = (LinearLayout) findViewById(R.id.rootViewGroup);
					AdView adView = new AdView(this);	        
					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					adView.setAdSize(AdSize.SMART_BANNER);
					adView.setAdListener(new ToastAdListener(this));
					// Add the AdView to the view hierarchy.

					rootViewGroup.addView(adView);

					AdRequest adRequest = new AdRequest.Builder().build();

					// Start loading the ad in the background.
					adView.loadAd(adRequest);
				}
				
				// Keeps the display on during the exercise even though the user does not touch it.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				pauseb=(Button)findViewById(R.id.pauseb6);			

				help = (TextView) findViewById(R.id.Step6help);
				inst=(TextView)findViewById(R.id.Step6inst);		

				help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				help.setText("Move your eyes diagonally to the corners. Starting from the natural (middle) position move to the up-right position then back to the middle. Down-left, middle, up-left, middle, down-right then middle one after the other.");
				inst.setText("STARTING");

				//handle images
				fej = (ImageView) findViewById(R.id.Step6fej);
				var = (ImageView) findViewById(R.id.Step6var);
				fej.setBackgroundResource(R.drawable.fej_def);
				var.setBackgroundResource(R.drawable.look_def);
				// The cycle begins at index 0, so the first tick moves the eye to the up-right
				// corner.
				gazeCycleIndex=0;//start looking at the middle



				//here we initialize the soundfiles
				cim = MediaPlayer.create(this, R.raw.step_six_movingtothecorners);
				
				// Created here but only scheduled once the narration finishes.
				myTimer = new Timer();
				paused=0;

				cim.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(final MediaPlayer cim) {
					// Skips starting the timer if the step was paused when the narration ended.
					if(paused == 0){
						// Delay 0 makes the first gaze shift happen immediately, then one every
						// del milliseconds.
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								TimerMethod();
								cim.release();
							}
						}, 0, del);
					}
					}
				});

				// Always 0 on a fresh creation, so the narration starts as soon as the screen is
				// built.
				if(playbackStarted==0){
					cim.start();
				}

				pauseb.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view1) {
						// Same pause-then-dialog sequence as the back key handler, with identical
						// button actions.
						onPause();
						dialog = new Dialog(Step6.this);
						dialog.setOnCancelListener(Step6.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialogback);
						dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
						dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
						dCont = (Button) dialog.findViewById(R.id.dialogContinue);
						dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

						dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
						dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
						dQuit.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								myTimer.cancel();
								dialog.dismiss();
								finish();
								Intent intent = new Intent(Step6.this, TrainingStep0.class);
						        startActivity(intent);								
							}
						});
						dCont.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
										dialog.dismiss();
										onResume();								
							}
						});
						dRest.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
										dialog.dismiss();
										finish();
										Intent intent = new Intent(Step6.this, Step6.class);
								        startActivity(intent); 
							}
						});

						dialog.show();

					}
				});
				
				jump=(Button)findViewById(R.id.jumps6);
				jump.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view1) {
						onPause();
						dialogjump = new Dialog(Step6.this);
						dialogjump.setOnCancelListener(Step6.this);
						dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogjump.setContentView(R.layout.dialogjump);
						// Lets back or a tap outside close the dialog, which triggers onCancel and
						// so onResume.
						dialogjump.setCancelable(true);
						jumptext=(TextView)dialogjump.findViewById(R.id.jumpdialogtext);
						jumpstep=(TextView)dialogjump.findViewById(R.id.jumpdialogstep);
						djumpCont=(Button)dialogjump.findViewById(R.id.jumpdialogcontinue);
						djumpJump=(Button)dialogjump.findViewById(R.id.jumpdialogjump);
						djumpLeft=(Button)dialogjump.findViewById(R.id.jumpLeft);
						djumpRight=(Button)dialogjump.findViewById(R.id.jumpRight);
						
						jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
						// The step counter starts at this step's number and is changed only by the
						// arrow buttons.
						jumpstep.setText("6");
	
						jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
						jumptext.setText("Choose a step you would like to jump to!");
	
						djumpCont.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								dialogjump.dismiss();
								onResume();
							}
						});
	
						djumpJump.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								// The shown number is read back, so the label text is the only
								// store of the chosen step.
								stepx=Integer.parseInt(jumpstep.getText().toString());
								dialogjump.dismiss();
								finish();
								Intent intent = null;
								try {
									// The target class name is built from the number, for example
									// 7 gives Step7.
									intent = new Intent(Step6.this, 
								         Class.forName("com.drasanix.eyetrainer.Step"+stepx));
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
						        startActivity(intent);
							}
						});
						
						djumpLeft.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								stepx=Integer.parseInt(jumpstep.getText().toString());
								// Wraps around the range 1 to 12: going left from 1 gives 12.
								if(stepx==1)
									stepx=12;
								else
									stepx--;
								jumpstep.setText(String.valueOf(stepx));
							}
						});
						
						djumpRight.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								stepx=Integer.parseInt(jumpstep.getText().toString());
								// Going right from 12 wraps to 1.
								if(stepx==12)
									stepx=1;
								else
									stepx++;
								jumpstep.setText(String.valueOf(stepx));
							}
						});
						
	
						dialogjump.show();
	
	
	
	
					}
				});				


	}

	// called on every timer tick: drops the finished player and runs the screen update on the UI thread
	private void TimerMethod(){
		// Clearing cim switches onPause and onResume to their timer-phase branches for the rest of
		// the step.
		cim = null; 
		this.runOnUiThread(Timer_Tick);
	}
	
	@Override
	protected void onPause(){
		super.onPause();		
		// In the timer phase the timer is cancelled; a cancelled Timer cannot be reused, so
		// onResume builds a new one.
		if(cim==null){
			paused=1;
			myTimer.cancel();
		}
		else if (cim != null){ //the audio is still in use
			paused=1;
			cim.pause(); 
			// Saves where the narration stopped so it can continue from the same point.
			length=cim.getCurrentPosition();
		}

	}
	
	@Override
	protected void onResume(){
		super.onResume();

		if(cim==null){
			// A new Timer replaces the old one because a cancelled Timer rejects further schedule
			// calls.
			myTimer.cancel();
			myTimer = new Timer();
			// Ticks restart only after a pause; with paused still 0 the new timer stays idle.
			if(paused==1){
				myTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						TimerMethod();
					}
				}, 0, del);
			}	
		}
		else if (cim != null){ //the audio is still in use
			// Reached on the framework's first onResume right after onCreate, when narration is
			// loaded but paused is still 0, so nothing else happens then.
			playbackStarted=1;
			if(paused==1){
				// Playback continues from the position saved in onPause.
				cim.seekTo(length);
				cim.start();
				
				// Replaces the listener set in onCreate; this one schedules the timer when the
				// narration ends without checking paused.
				cim.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(final MediaPlayer cim) {
					myTimer.schedule(new TimerTask() {
							@Override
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
	 * Called when either dialog is cancelled, resuming the exercise just like the Continue
	 * buttons.
	 */
	public void onCancel(DialogInterface dialog) {
		onResume();
	}
}
