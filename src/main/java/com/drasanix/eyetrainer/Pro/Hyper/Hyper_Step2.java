/*
 * Runs the second step of a candle-gazing eye exercise: an intro audio clip plays, then a Timer
 * ticks twenty times across the configured training time and the activity hands over to
 * Hyper_Step3. The candleSound field also marks the current phase: it is non-null while the clip
 * plays and null once the first tick has run, and onPause and onResume branch on it to either
 * pause the audio or stop and rebuild the timer. The pause button and the back key open the same
 * quit, continue or restart dialog. A second dialog lets the user jump to any step from 1 to 8.
 */
package com.drasanix.eyetrainer.Pro.Hyper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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

public class Hyper_Step2 extends Activity implements OnCancelListener {

	/**
	 * Timer period in milliseconds; onCreate replaces the initial 250 before any timer is
	 * scheduled.
	 */
	long del = 250L, trainingSeconds;
	Button pauseb, jump, dCont, dQuit, dRest, djumpCont, djumpJump, djumpLeft, djumpRight;
	/**
	 * intentcounter counts timer ticks. paused is set to 1 by onPause and to 0 only in onCreate.
	 * length holds the playback position in milliseconds saved on pause.
	 */
	int stepx, phase = 0, rub_stat = 0, inTimer = 0, palmcounter = 0, intentcounter = 0,
			voice_controller = 0, paused = 0, length, resumed = 0;
	SharedPreferences sharedPreferences;
	Dialog dialog, dialogjump;
	TextView help, inst, dialogtext, jumptext, jumpstep;
	String intentclass, state;
	/**
	 * A cancelled java.util.Timer cannot be scheduled again, which is why onResume builds a new
	 * one.
	 */
	Timer myTimer;
	MediaPlayer candleSound;
	ImageView candleView, closedView;
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.xhyper_step2);
		// Must run before del is computed below, because del is derived from trainingSeconds.
		LoadFtime();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Splits the training time into twenty tick periods; with the default 15 seconds, del =
		// 15000 / 20 = 750 ms.
		del = (trainingSeconds * 1000) / 20;

		pauseb = (Button) findViewById(R.id.xYoga_pauseb1);
		help = (TextView) findViewById(R.id.xYoga_Step1help);
		inst = (TextView) findViewById(R.id.xYoga_Step1inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Open your eyes and focus on the candle light without "
				+ "blinking. You may feel the urge to move your eyes or close them "
				+ "but try to resist. Your eyes may start watering but it is normal.");
		inst.setText("STARTING");

		candleView = (ImageView) findViewById(R.id.xYoga_Step1fej);
		closedView = (ImageView) findViewById(R.id.xYoga_Step1var);
		candleView.setBackgroundResource(R.drawable.hyper_b);
		closedView.setBackgroundResource(R.drawable.yoga_closed);
		closedView.setVisibility(View.GONE);
		phase = 0;
		candleSound = MediaPlayer.create(this, R.raw.hyper_b);
		myTimer = new Timer();

		paused = 0;

		// When the intro clip ends, ticking starts at once (delay 0) and repeats every del
		// milliseconds. The paused check keeps the timer from starting if the activity was paused
		// as the clip finished.
		candleSound
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(final MediaPlayer candleSound) {
						if (paused == 0) {
							myTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									TimerMethod();
									candleSound.release();
								}
							}, 0, del);
						}
					}
				});
		if (resumed == 0) {
			candleSound.start();
		}

		// Calls onPause directly so the audio or the timer stops while the dialog is open.
		// Cancelling the dialog goes through onCancel, which resumes.
		pauseb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onPause();
				dialog = new Dialog(Hyper_Step2.this);
				dialog.setOnCancelListener(Hyper_Step2.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext
						.setText("If you wish to quit from the training, press Quit. You can continue the training by "
								+ "pressing Continue or you can restart from this step by pressing Restart step.");
				dQuit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancelling first stops a pending tick from reaching Hyper_Step3 after
						// the user has already left.
						myTimer.cancel();
						dialog.dismiss();
						finish();
						Intent intent = new Intent(Hyper_Step2.this,
								Trainings.class);
						startActivity(intent);
					}

				});
				dCont.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// onResume either restarts the audio from the saved position or builds a
						// new timer, depending on the phase.
						onResume();
					}

				});
				dRest.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A fresh instance reloads the training time and replays the clip, so the
						// step starts over from the beginning.
						dialog.dismiss();
						finish();
						Intent intent = new Intent(Hyper_Step2.this,
								Hyper_Step2.class);
						startActivity(intent);
					}

				});

				dialog.show();

			}
		});
		
		jump = (Button) findViewById(R.id.xYoga_jump1);
		jump.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onPause();
				dialogjump = new Dialog(Hyper_Step2.this);
				dialogjump.setOnCancelListener(Hyper_Step2.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				dialogjump.setCancelable(true);
				jumptext = (TextView) dialogjump
						.findViewById(R.id.jumpdialogtext);
				jumpstep = (TextView) dialogjump
						.findViewById(R.id.jumpdialogstep);
				djumpCont = (Button) dialogjump
						.findViewById(R.id.jumpdialogcontinue);
				djumpJump = (Button) dialogjump
						.findViewById(R.id.jumpdialogjump);
				djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
				djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);
				jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				// The picker starts at this activity's own step number.
				jumpstep.setText("2");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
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
						// The target class name is built from the chosen number, so 5 resolves to
						// Hyper_Step5 in this package.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.dismiss();
						finish();
						Intent intent = null;
						try {
							intent = new Intent(Hyper_Step2.this, Class
									.forName("com.drasanix.eyetrainer.Pro.Hyper.Hyper_Step"
											+ stepx));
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
						// Wraps around so the value stays in 1..8: left from 1 gives 8.
						if (stepx == 1) {
							stepx = 8;
						} else {
							stepx--;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				
				djumpRight.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Right from 8 wraps back to 1.
						if (stepx == 8) {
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
	 * Runs on the Timer's background thread. Nulling candleSound switches onPause and onResume to
	 * the timer branch. View updates must be posted through runOnUiThread.
	 */
	private void TimerMethod() {
		// This method is called directly by the timer
		// and runs in the same thread as the timer.

		// We call the method that will work with the UI
		// through the runOnUiThread method.
		candleSound = null;
		this.runOnUiThread(Timer_Tick);

	}

	/**
	 * The counter is checked before it is incremented, so the transition fires on the 21st tick.
	 * Ticks run at 0, 750, … ms, and the 21st lands at 15000 ms when del is 750, which matches the
	 * training time.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			voice_controller = 1;

			if (intentcounter == 20) {
				myTimer.cancel();
				finish();

				Intent intent = new Intent(Hyper_Step2.this,
						Hyper_Step3.class);
				startActivity(intent);

			}

			// phase stays 0 throughout, so this branch runs on every tick, including the one that
			// finishes.
			if (phase == 0) {
				closedView.setBackgroundResource(R.drawable.yoga_closed);
				intentcounter++;
				phase = 0;
				inst.setText("FOCUS");
			}
		}
	};

	// a back megnyomása
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key shows the same dialog as the pause button. Returning true consumes the key,
		// so the activity is not closed by the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onPause();
			dialog = new Dialog(this);
			dialog.setOnCancelListener(Hyper_Step2.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);
			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext
					.setText("If you wish to quit from the training, press Quit. You can continue the training by "
							+ "pressing Continue or you can restart from this step by pressing Restart step.");

			dQuit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					myTimer.cancel();
					dialog.dismiss();
					finish();
					Intent intent = new Intent(Hyper_Step2.this,
							Trainings.class);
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
					Intent intent = new Intent(Hyper_Step2.this,
							Hyper_Step2.class);
					startActivity(intent);

				}

			});

			dialog.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// In the timer phase the timer is cancelled but intentcounter is kept, so a resumed step
		// continues the count. In the audio phase the clip is paused and its position saved.
		if (candleSound == null) {
			paused = 1;
			myTimer.cancel();
		} else if (candleSound != null) {
			paused = 1;
			candleSound.pause();
			length = candleSound.getCurrentPosition();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Replaces the cancelled timer and reschedules only after a pause, so the count resumes
		// from where it stopped.
		if (candleSound == null) {
			myTimer.cancel();
			myTimer = new Timer();
			if (paused == 1) {
				myTimer.schedule(new TimerTask() {
					public void run() {
						TimerMethod();

					}

				}, 0, del);
			}
		} else if (candleSound != null) {
			// Seeks back to the saved position and restarts the clip. The new completion listener
			// starts the timer without checking paused.
			resumed = 1;
			if (paused == 1) {
				candleSound.seekTo(length);
				candleSound.start();
				candleSound
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(final MediaPlayer candleSound) {
								myTimer.schedule(new TimerTask() {
									@Override
									public void run() {
										TimerMethod();
										candleSound.release();
									}
								}, 0, del);
							}
						});
			}
		}
	}

	public void LoadFtime() {
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Training time in seconds, read from the "ftime" preference; it defaults to 15 when
		// unset.
		trainingSeconds = sharedPreferences.getLong("ftime", 15);
	}

	public void onCancel(DialogInterface dialog) {
		// Cancelling either dialog, by the back key or a touch outside it, acts like Continue.
		onResume();
	}
}
