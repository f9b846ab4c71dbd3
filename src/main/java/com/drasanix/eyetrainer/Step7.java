/*
 * Runs one relaxation step of a training sequence: it plays an audio clip and, once the clip
 * finishes, a Timer fires every del milliseconds. Each timer run hands off to Timer_Tick on the UI
 * thread, which after 120 ticks starts Step8. The pause button and the back key both pause the
 * step and show a quit/continue/restart dialog. The jump button shows a dialog that starts the
 * Step activity for a chosen number from 1 to 12. onPause and onResume check whether
 * relaxingPlayer is null to tell the audio phase from the timer phase.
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

public class Step7 extends Activity implements OnCancelListener
{

	/**
	 * Set to null by TimerMethod once the timer phase begins, so onPause and onResume read null as
	 * "audio already finished".
	 */
	MediaPlayer relaxingPlayer;

	ImageView fejImage, lookImage;

	/**
	 * A cancelled Timer cannot take new tasks, so onResume replaces it with a new instance before
	 * rescheduling.
	 */
	Timer myTimer;

	TextView inst, help;

	Dialog dialog;

	Button dQuit, pauseb, dCont, dRest, djumpCont, djumpRight, djumpJump, djumpLeft, jump;

	TextView dialogtext;

	TextView jumptext;

	Dialog dialogjump;

	TextView jumpstep;

	/**
	 * Step number currently shown in the jump dialog, parsed back from jumpstep's text on every
	 * button press.
	 */
	int stepx;

	String state;

	// counters
	int phase = 0;

	// delays
	long del = 250;

	// ints
	int rub_stat = 0;

	int inTimer = 0;

	int palmcounter = 0;
	int intentcounter = 0;
	int voice_controller = 0;
	/**
	 * Becomes 1 in onPause and is not reset here; the completion listener in onCreate starts the
	 * timer only while it is 0.
	 */
	int paused = 0;
	/**
	 * onResume sets this to 1 when it resumes audio; onCreate starts playback only while it is 0.
	 */
	int resumedFlag = 0;

	protected Handler _taskHandler = new Handler();
	/**
	 * Playback position in milliseconds saved by onPause and passed to seekTo in onResume.
	 */
	int length;

	protected Boolean isComplete = false;
	String intentclass;

	// Runs on the UI thread; after 120 ticks moves on to Step8
	private Runnable Timer_Tick = new Runnable() {
		// The counter is checked before it is incremented, so the hand-off happens on the 121st
		// tick, when the counter reads 120. At del = 250 ms, and with the first run at delay 0,
		// that tick comes 120 × 250 = 30000 ms, or 30 s, after scheduling. intentcounter is a
		// field, so a pause keeps the ticks already counted.
		public void run() {
			if (intentcounter == 120) {
				myTimer.cancel();
				finish();
				Intent intent = new Intent(Step7.this, Step8.class);
				startActivity(intent);

			}
			intentcounter = intentcounter + 1;
		}
	};

	/**
	 * Returns true if either the mobile or the Wi-Fi network reports CONNECTED, checking mobile
	 * first. Missing network info counts as offline, and any exception is printed and treated as
	 * offline.
	 */
	public boolean isNetworkOnline(Context context) {
		try {
			ConnectivityManager cm =
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null
					&& netInfo.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
			netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (netInfo != null
					&& netInfo.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.step7);

		LinearLayout layout = null;
		AdView adView = null;

		// The banner is created and added to rootViewGroup only when a network is connected and
		// SplashActivity.isPaid is false.
		if (isNetworkOnline(Step7.this)) {
			if (!SplashActivity.isPaid) {
				layout =
						(LinearLayout) findViewById(R.id.rootViewGroup);
				adView = new AdView(this);
				adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdListener(new ToastAdListener(this));
				layout.addView(adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		}

		// Keeps the display on while the step runs, since the user just waits for it to end.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		pauseb = (Button) findViewById(R.id.pauseb7);
		help = (TextView) findViewById(R.id.Step7help);
		inst = (TextView) findViewById(R.id.Step7inst);

		help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

		help.setText("You are at the half of the training. Protecting your eyes against straining don't do anything vigorous with your eyes in the next 30 seconds. If you click on the ad the time will be paused until you come back this screen giving your eyes more time to rest.");
		inst.setText("RELAXING");

		fejImage = (ImageView) findViewById(R.id.Step7fej);
		lookImage = (ImageView) findViewById(R.id.Step7var);

		fejImage.setBackgroundResource(R.drawable.fej_def);
		lookImage.setBackgroundResource(R.drawable.look_def);

		// Both images get their default drawables but stay hidden for this step.
		fejImage.setVisibility(View.GONE);
		lookImage.setVisibility(View.GONE);

		phase = 0;

		relaxingPlayer = MediaPlayer.create(this, R.raw.step_seven_relaxing);

		myTimer = new Timer();

		paused = 0;

		// When the clip ends without a pause, the step switches to timed waiting. TimerMethod is
		// scheduled with no initial delay at a fixed period of del.
		relaxingPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(final MediaPlayer finishedPlayer) {
				if (paused == 0) {
					myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod();
							finishedPlayer.release();
						}
					}, 0, del);
				}
			}
		});

		if (resumedFlag == 0) {
			relaxingPlayer.start();
		}

		pauseb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onPause is called directly to pause the audio or cancel the timer before the
				// dialog appears. With the activity as cancel listener, dismissing the dialog by
				// cancelling resumes the step through onCancel.
				onPause();
				dialog = new Dialog(Step7.this);
				dialog.setOnCancelListener(Step7.this);

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);

				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext
						.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

				dQuit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The timer is cancelled first so that no later tick can start Step8 after
						// the user has left.
						myTimer.cancel();
						dialog.dismiss();
						// Nyomokat torol
						finish();
						// TrainingStep0-ra visz
						Intent intent = new Intent(Step7.this, TrainingStep0.class);
						startActivity(intent);

					}
				});

				dCont.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Calls onResume directly to resume the audio from the saved position, or
						// to reschedule the timer on a new Timer.
						onResume();
					}
				});

				dRest.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Finishing and starting a new Step7 resets every counter and replays the
						// audio from the start.
						finish();
						Intent intent = new Intent(Step7.this, Step7.class);
						startActivity(intent);
					}
				});

				dialog.show();

			}
		});

		jump = (Button) findViewById(R.id.jumps7);

		jump.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPause();
				dialogjump = new Dialog(Step7.this);
				dialogjump.setOnCancelListener(Step7.this);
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
				// The chooser starts at this step's own number.
				jumpstep.setText("7");

				jumptext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");

				djumpCont.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogjump.dismiss();
						onResume();

					}

				});

				djumpJump.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Builds the target from the class-name prefix plus the number; for
						// example, stepx 9 gives com.drasanix.eyetrainer.Step9. If the class
						// lookup fails, only the stack trace is printed.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.dismiss();
						finish();
						Intent intent = null;
						try {
							intent =
									new Intent(Step7.this, Class.forName("com.drasanix.eyetrainer.Step"
											+ stepx));
						} catch (ClassNotFoundException ex) {
							ex.printStackTrace();
						}
						startActivity(intent);

					}
				});

				djumpLeft.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Decrements with wrap-around: 7 becomes 6, and 1 wraps to 12.
						if (stepx == 1) {
							stepx = 12;
						}
						else {
							stepx = stepx - 1;
						}
						jumpstep.setText(String.valueOf(stepx));

					}
				});

				djumpRight.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Increments with wrap-around: 7 becomes 8, and 12 wraps to 1.
						if (stepx == 12) {
							stepx = 1;
						}
						else {
							stepx = stepx + 1;
						}
						jumpstep.setText(String.valueOf(stepx));

					}
				});

				dialogjump.show();

			}
		});
	}

	/**
	 * Runs on the timer's thread. Nulling relaxingPlayer on every run marks the activity as being
	 * in the timer phase for onPause and onResume, and Timer_Tick then does the counting on the UI
	 * thread.
	 */
	private void TimerMethod() {
		relaxingPlayer = null;
		// This method is called directly by the timer
		// and runs in the same thread as the timer.

		// We call the method that will work with the UI
		// through the runOnUiThread method.
		this.runOnUiThread(Timer_Tick);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Shows the same dialog as the pause button. Returning true consumes the back key, so the
		// activity is not finished by default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onPause();
			dialog = new Dialog(Step7.this);
			dialog.setOnCancelListener(Step7.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);

			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

			dialogtext.setTypeface(Typeface.createFromAsset(this.getAssets(),
					"fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext
					.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

			dQuit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					myTimer.cancel();
					dialog.dismiss();
					// Nyomokat torol
					finish();
					// TrainingStep0-ra visz
					Intent intent = new Intent(Step7.this, TrainingStep0.class);
					startActivity(intent);

				}
			});

			dCont.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					onResume();
				}
			});

			dRest.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Nyomokat torol
					finish();
					Intent intent = new Intent(Step7.this, Step7.class);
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

		// In the timer phase, the Timer is cancelled and the tick count is kept. In the audio
		// phase, the clip is paused and its position saved in length.
		if (relaxingPlayer == null) {
			paused = 1;
			myTimer.cancel();
		}
		else if (relaxingPlayer != null) {
			paused = 1;
			relaxingPlayer.pause();
			length = relaxingPlayer.getCurrentPosition();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (relaxingPlayer == null) {

			// The old Timer is always cancelled and replaced. A new task is scheduled only after a
			// pause, so the onResume that follows onCreate schedules nothing.
			myTimer.cancel();
			myTimer = new Timer();
			if (paused == 1) {
				myTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						TimerMethod();
					}
				}, 0, del);
			}

		}
		else if (relaxingPlayer != null) {
			// Resumes the clip from length and installs a new completion listener. Unlike the one
			// in onCreate, this listener starts the timer without checking paused, since paused is
			// still 1 here.
			resumedFlag = 1;
			if (paused == 1) {
				relaxingPlayer.seekTo(length);
				relaxingPlayer.start();
				relaxingPlayer.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(final MediaPlayer finishedPlayer) {

						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								TimerMethod();
								finishedPlayer.release();
							}
						}, 0, del);

					}
				});

			}
		}

	}

	/**
	 * A dialog closed by back or by touching outside resumes the step, the same as pressing
	 * Continue.
	 */
	public void onCancel(DialogInterface dialog) {
		onResume();
	}
}
