/*
 * Runs step eight of the eye training: a narrated closed-eye exercise whose audio plays first,
 * after which a java.util.Timer ticks every del milliseconds and cycles the eye image and label
 * through left, right, up and down, moving on to Step9 once intentcounter reaches 55. The
 * mediaPlayer field doubles as the phase flag: it is non-null while narration plays and is set to
 * null by TimerMethod once ticking begins, and onPause and onResume branch on it to pause either
 * the audio or the timer. The pause button and the back key open the same quit, continue or
 * restart dialog, and a jump dialog opens any step from 1 to 12 by class name. Each dialog calls
 * onPause before showing and onResume on continue or cancel.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * Serves as the cancel listener of both dialogs, so dismissing one by back or an outside touch
 * resumes the exercise just as Continue does.
 */
public class Step8 extends Activity implements OnCancelListener {

	Button pauseb;
	TextView help,inst;
	ImageView fej, var;

	/**
	 * Position in the four-frame cycle, 0 to 3; the tick shows the frame for the current value and
	 * then advances it, wrapping 3 back to 0.
	 */
	int lookIndex = 0;
	/**
	 * Tick period in milliseconds for every schedule call in this class.
	 */
	long del = 450;

	int rub_stat=0;
	int inTimer=0;
	int palmcounter=0;
	/**
	 * Counts ticks; each tick adds one, and the tick that finds it at 55 starts Step9.
	 */
	int intentcounter=0;
	int voice_controller=0;
	/**
	 * Set to 1 by onPause and reset to 0 only in onCreate, so after the first pause it stays 1.
	 */
	int paused=0;
	int mediaStarted=0;

	Dialog dialog, dialogjump;
	TextView dialogtext, jumpstep, jumptext;
	Button dQuit, dCont, dRest, djumpCont, djumpJump, djumpLeft, djumpRight, jump;

	String state, intentclass;
	/**
	 * Playback position in milliseconds, saved by onPause and used by onResume to seek back.
	 */
	int length;
	int stepx;

	MediaPlayer mediaPlayer;
	Timer myTimer;


	protected Handler _taskHandler=new Handler();
	protected  Boolean isComplete =false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys adjust the music stream that the MediaPlayer narration
		// plays on.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.setContentView(R.layout.step8);

		// The banner is added only when a network is connected and the app is not marked paid;
		// otherwise the layout has no ad view.
		if(isNetworkOnline(this)) {
			if (!SplashActivity.isPaid) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.rootViewGroup);
			AdView adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdListener(new ToastAdListener(this));
			layout.addView(adView);
			adView.loadAd(new AdRequest.Builder().build());
			}
		}

		// Keeps the display awake while the timed exercise runs without touch input.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		pauseb = (Button) findViewById(R.id.pauseb8);
		help = (TextView) findViewById(R.id.Step8help);
		inst = (TextView) findViewById(R.id.Step8inst);

		help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

		help.setText("Close your eyes, then move your closed eyes left, right, up, then down. Repeat it in a comfortable speed for 30 seconds.");
		inst.setText("STARTING");

		fej = (ImageView) findViewById(R.id.Step8fej);
		var = (ImageView) findViewById(R.id.Step8var);

		fej.setBackgroundResource(R.drawable.fej_def);
		var.setBackgroundResource(R.drawable.closed_look_def);
		lookIndex = 0;

		
		
		// The narration plays first; the movement ticks only start from its completion listener.
		mediaPlayer = MediaPlayer.create(this, R.raw.step_eight_closed_eyes);
		myTimer = new Timer();
		paused=0;
		// When narration ends and no pause has happened, ticks start at once and repeat every del
		// milliseconds.
		mediaPlayer.setOnCompletionListener (new MediaPlayer.OnCompletionListener()  {
			@Override
			public void onCompletion(final MediaPlayer mediaPlayer)  {
				if(paused==0){
					// TimerTask.run executes on the timer's background thread, so TimerMethod
					// hands view changes to the UI thread.
					myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod();
							mediaPlayer.release();
						}

					}, 0, del);
				}
			}  
		});

		// On a fresh instance mediaStarted is still 0 here, since only onResume sets it, so the
		// narration starts in onCreate.
		if (mediaStarted==0){
		mediaPlayer.start();
		}


		pauseb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Called directly to stop the audio or the timer before the dialog appears.
				onPause();
				dialog = new Dialog(Step8.this);
				dialog.setOnCancelListener(Step8.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);

				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

				dQuit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Stops the ticks so no later tick can open Step9 after the user has quit.
						myTimer.cancel();
						dialog.dismiss();
						Step8.this.finish();
						Intent intent = new Intent(Step8.this, TrainingStep0.class);
						startActivity(intent);
					}
				});
				dCont.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Restarts the audio or a new timer; onResume schedules only because
						// onPause has set paused to 1.
						onResume();
					}
				});

				dRest.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Restarting finishes this instance and opens a fresh Step8, so every
						// counter and the narration begin again.
						finish();
						Intent intent = new Intent(Step8.this, Step8.class);
						startActivity(intent);
					}
				});
				dialog.show();

			}

		});

		jump = (Button) findViewById(R.id.jumps8);
		jump.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				onPause();
				dialogjump = new Dialog(Step8.this);
				dialogjump.setOnCancelListener(Step8.this);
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
				// The picker opens on the current step; the arrows change this text and Jump reads
				// it back.
				jumpstep.setText("8");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");

				djumpCont.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						dialogjump.dismiss();
						onResume();
					}
				});

				djumpJump.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// The text always holds a number from 1 to 12 written by this dialog, so
						// parsing yields that step.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.dismiss();
						finish();
						Intent intent = null;

						try {
							// The target class is found by name, so choosing 3 opens
							// com.drasanix.eyetrainer.Step3; a ClassNotFoundException is only
							// printed.
							intent = new Intent(Step8.this, Class.forName("com.drasanix.eyetrainer.Step" + stepx));
							
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						startActivity(intent);

					}
				});

				djumpLeft.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Stepping left wraps around: from 1 the picker shows 12, otherwise it
						// shows one less.
						if (stepx == 1) {
							stepx = 12;
						} else {
							stepx--;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});

				djumpRight.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Stepping right wraps around: from 12 the picker shows 1, otherwise it
						// shows one more.
						if (stepx == 12) {
							stepx = 1;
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
	 * Reports true if the mobile network is connected or, failing that, Wi-Fi is; any exception
	 * while querying yields false.
	 */
	public boolean isNetworkOnline(Context context) {
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null
					&& netInfo.getState() == NetworkInfo.State.CONNECTED) {
				status = true;
			} else {
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (netInfo != null
						&& netInfo.getState() == NetworkInfo.State.CONNECTED)
					status = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return status;

	}

	private void TimerMethod() {

		// Nulling the player marks the timer phase, which sends onPause and onResume down their
		// timer branches.
		mediaPlayer=null;
			// Views may only be changed on the UI thread, so the tick runnable is posted there.
			this.runOnUiThread(Timer_Tick);

}

	// Cycles the closed-eye image through left, right, up and down on each tick
	private Runnable Timer_Tick = new Runnable() {
		public void run() {

			voice_controller=1;

			// With ticks every 450 ms, the tick that sees 55 runs about 24.75 seconds after
			// ticking starts, and it cancels the timer before opening Step9.
			if (intentcounter==55){
				myTimer.cancel();
				Step8.this.finish();
				Intent intent = new Intent(Step8.this, Step9.class);
				startActivity(intent);

			}

		if (lookIndex == 0) {
				var.setBackgroundResource(R.drawable.closed_look_left);
				intentcounter=intentcounter+1;
				lookIndex = 1;
				inst.setText("LEFT");

			} else if (lookIndex == 1) {
				var.setBackgroundResource(R.drawable.closed_look_right);
				intentcounter=intentcounter+1;
				lookIndex = 2;
				inst.setText("RIGHT");

			} else if (lookIndex == 2) {
				var.setBackgroundResource(R.drawable.closed_look_up);
				intentcounter=intentcounter+1;
				lookIndex = 3;
				inst.setText("UP");

			} else if (lookIndex == 3) {
				var.setBackgroundResource(R.drawable.closed_look_down);
				intentcounter=intentcounter+1;
				lookIndex = 0;
				inst.setText("DOWN");

			}


			
		}
	};
	
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)  {
	 // The back key opens the same dialog as the pause button, and returning true consumes the key
	 // so the activity is not closed.
	 if ( keyCode == KeyEvent.KEYCODE_BACK )  {
	 
	  onPause();
	  dialog = new Dialog(this);
	  dialog.setOnCancelListener(Step8.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);
			
			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
			
			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
			
			dQuit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
	
					myTimer.cancel();
					dialog.dismiss();
					Step8.this.finish();
					Intent intent = new Intent(Step8.this, TrainingStep0.class);	 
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
					Intent intent = new Intent(Step8.this, Step8.class);
					startActivity(intent);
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

		// In the timer phase, pausing cancels the timer, since ticks keep running while the
		// activity is paused; in the audio phase it pauses playback and saves the position.
		if (mediaPlayer==null) {
			paused=1;
			myTimer.cancel();
		} else
		if (mediaPlayer != null) {
			paused=1;
			mediaPlayer.pause();
			length = mediaPlayer.getCurrentPosition();
		}

	}

	@Override
	protected void onResume() {

		super.onResume();

		if (mediaPlayer==null) {
			// A cancelled java.util.Timer rejects new tasks, so a fresh Timer replaces it before
			// scheduling.
			myTimer.cancel();
			myTimer = new Timer();
			// Ticks are scheduled only if a pause preceded this resume.
			if (paused==1){
			myTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					TimerMethod();
				}

			}, 0, del);
			}
		} else
		if (mediaPlayer != null) {
			// Marks that onResume has run for the narration phase.
			mediaStarted=1;
				if (paused==1){
					// Resumes narration from the position onPause saved rather than from the
					// start.
					mediaPlayer.seekTo(length);
					mediaPlayer.start();
				// The listener from onCreate checks paused, which stays 1 after any pause, so this
				// listener, which schedules the ticks unconditionally, replaces it.
				mediaPlayer.setOnCompletionListener (new MediaPlayer.OnCompletionListener()  {

					@Override
					public void onCompletion(final MediaPlayer mediaPlayer)  {
							myTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									TimerMethod();
									mediaPlayer.release();
								}

							}, 0, del);

					}
				});
			}


		}

	}

	public void onCancel(DialogInterface dialog) {
		// Cancelling a dialog counts as Continue and resumes the audio or the ticks.
		onResume();
	}
}
