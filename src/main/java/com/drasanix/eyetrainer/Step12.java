/*
 * Runs the last eye-training step, where the user rubs their hands and then palms their eyes, with
 * a narration, animated pictures and sound cues. An intro narration plays first. When it
 * completes, a Timer fires every 200 ms and posts Timer_Tick to the UI thread. Each tick advances
 * a small state machine: 15 rubbing ticks, then 40 palming ticks, repeated three times, after
 * which Congrat opens. Whether the cim field is null tells onPause and onResume whether they must
 * handle the narration or the Timer. The pause, jump and back-key dialogs each call onPause and,
 * when cancelled or continued, onResume.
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
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the cancel listener for its own dialogs, so dismissing one with the back key or an
 * outside touch resumes the step through onCancel.
 */
public class Step12 extends Activity implements OnCancelListener {
	ImageView fej;
	ImageView var;
	/**
	 * Holds 0 or 1 and picks which of the two rubbing frames the next tick shows.
	 */
	int rubFrame = 0;
	/**
	 * Tick period in milliseconds, so 15 rubbing ticks last 3 s and 40 palming ticks last 8 s.
	 */
	long del = 200;
	/**
	 * Counts rubbing ticks in the current round and resets to 0 when it reaches 15.
	 */
	int rub_stat = 0;
	/**
	 * Holds either "rubbing" or "palming"; Timer_Tick compares it with equals.
	 */
	String state = "rubbing";
	int inTimer = 0;
	int palmcounter = 0;
	/**
	 * Counts finished palming phases; the third one ends the step.
	 */
	int intentcounter = 0;
	/**
	 * Set to 1 on the first tick, so the rubbing branch plays the rub cue only once; later rounds
	 * start the cue from the palming branch.
	 */
	int voice_controller = 0;
	/**
	 * Set to 1 by onPause and cleared only in onCreate; onResume reschedules ticks only when it is
	 * 1.
	 */
	int paused = 0;
	int cimResumed = 0;
	Button dCont;
	Button dQuit;
	Button dRest;
	Button pauseb;
	Dialog dialog;
	Dialog dialogjump;
	TextView dialogtext;
	TextView jumptext;
	TextView jumpstep;
	Button djumpCont;
	Button djumpJump;
	Button djumpLeft;
	Button djumpRight;
	Button jump;
	/**
	 * Step number shown in the jump dialog, kept between 1 and 12 by the arrow buttons.
	 */
	int stepx;
	TextView help;
	TextView inst;
	private InterstitialAd mInterstitial;
	Timer myTimer;
	Timer myTimer2;
	/**
	 * Narration position in milliseconds, saved on pause so onResume can seek back to it.
	 */
	int length;
	MediaPlayer rub;
	MediaPlayer palm;
	MediaPlayer cim;
	String intentclass;
	private AudioManager audio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Make so that we control the volume with the side buttons
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.step12);

		// Add ad to view

		if (isNetworkOnline(this) && !SplashActivity.isPaid) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.rootViewGroup);

			AdView adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			adView.setAdSize(AdSize.SMART_BANNER);

			adView.setAdListener(new ToastAdListener(this));
			layout.addView(adView);
			adView.loadAd(new AdRequest.Builder().build());
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		pauseb = (Button) findViewById(R.id.pauseb12);
		help = (TextView) findViewById(R.id.Step12help);
		inst = (TextView) findViewById(R.id.Step12inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));

		help.setText("In the last step rub your hands together until they feel warm just like you did in the first step. When you hear palm, close you eyes, and cover them with your warm palms.");
		inst.setText("STARTING");

		fej = (ImageView) findViewById(R.id.Step12fej);
		var = (ImageView) findViewById(R.id.Step12var);
		fej.setBackgroundResource(R.drawable.fej_def);
		var.setBackgroundResource(R.drawable.rub_one);
		fej.setVisibility(View.INVISIBLE);
		rubFrame = 0;

		// The rub and palm players can be recreated later by avoidSoundproblem once rub has been
		// cleared.
		cim = MediaPlayer.create(this, R.raw.step_twelve_palming);
		palm = MediaPlayer.create(this, R.raw.palm);
		rub = MediaPlayer.create(this, R.raw.rub);

		// Created here but scheduled only when the narration completes.
		myTimer = new Timer();
		paused = 0;

		// Start the animation once the introduction has finished
		cim.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer cim) {
				// Schedules the ticks only when no pause has been recorded; after a pause,
				// onResume installs its own completion listener that does the scheduling.
				if (paused == 0)
					myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod();
							// This cim is the callback's parameter, not the field, so it still
							// refers to the finished player after TimerMethod has cleared the
							// field.
							cim.release();
						}
					}, 0, del);
			}
		});

		if (cimResumed == 0) {
			// The ticking starts only when this narration completes.
			cim.start();
		}

		// Code for pause Button
		pauseb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Called directly to stop the narration or the Timer while the dialog is open; the
				// activity itself stays in the foreground.
				onPause();
				dialog = new Dialog(Step12.this);
				dialog.setOnCancelListener(Step12.this);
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
					public void onClick(View v) {
						// Stops the ticks and frees both cue players before leaving for
						// TrainingStep0.
						myTimer.cancel();
						palm.release();
						rub.release();
						dialog.dismiss();
						finish();
						Intent intent = new Intent(Step12.this,
								TrainingStep0.class);
						startActivity(intent);
					}
				});
				dCont.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						// Re-runs onResume, which builds a new Timer, because a cancelled Timer
						// cannot be scheduled again.
						onResume();
					}
				});
				dRest.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						// Starts a fresh Step12 so every counter and the narration begin again.
						finish();
						Intent intent = new Intent(Step12.this, Step12.class);
						startActivity(intent);
					}
				});
				dialog.show();
			}
		});

		// the dialog showing on Press back Button
		dialog = new Dialog(this);
		// Built once here and reused by onKeyDown, which looks up and rebinds its buttons each
		// time the back key is pressed.
		dialog.setOnCancelListener(Step12.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogback);
		dialog.setCancelable(true);

		// Code for jump Button
		jump = (Button) findViewById(R.id.jumps12);
		jump.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPause();
				dialogjump = new Dialog(Step12.this);
				dialogjump.setOnCancelListener(Step12.this);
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
				jumpstep.setText("12");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");

				djumpCont.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogjump.dismiss();
						onResume();
					}
				});

				djumpJump.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Builds the target class name from the displayed number, e.g. 5 becomes
						// com.drasanix.eyetrainer.Step5.
						stepx = Integer
								.parseInt(jumpstep.getText().toString());
						dialogjump.dismiss();
						finish();
						Intent intent = null;
						try {
							intent = new Intent(Step12.this, Class
									.forName("com.drasanix.eyetrainer.Step" + stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						startActivity(intent);
					}
				});

				djumpLeft.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						stepx = Integer
								.parseInt(jumpstep.getText().toString());
						// Wraps around: stepping left from 1 gives 12.
						if (stepx == 1)
							stepx = 12;
						else
							stepx--;

						jumpstep.setText(String.valueOf(stepx));
					}
				});

				djumpRight.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						stepx = Integer
								.parseInt(jumpstep.getText().toString());
						// Wraps around: stepping right from 12 gives 1.
						if (stepx == 12)
							stepx = 1;
						else
							stepx++;

						jumpstep.setText(String.valueOf(stepx));
					}
				});

				dialogjump.show();

			}
		});
	}

	// Check for network access for ads
	public boolean isNetworkOnline(Context context) {
		// Reports true if either the mobile or the Wi-Fi network is connected; any exception
		// during the check yields false.
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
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

	/**
	 * Runs on the Timer thread. Clearing cim marks the narration as over, so onPause and onResume
	 * take their Timer branch. The view work is handed to the UI thread because views may only be
	 * changed there.
	 */
	private void TimerMethod() {
		cim = null;
		this.runOnUiThread(Timer_Tick);
	}

	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;

	/**
	 * One 200 ms tick. In rubbing it alternates the two hand frames and counts; on the 15th tick
	 * it switches to palming and plays the palm cue. In palming it shows the palm picture for 40
	 * ticks, then counts the round and either replays the rub cue or, after the third round, stops
	 * everything and opens Congrat.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			// Recreates rub after killSound has cleared it, so the start calls below act on a live
			// player.
			avoidSoundproblem();
			if (state.equals("rubbing")) {
				if (voice_controller == 0) {
					rub.start();
					rub.setOnCompletionListener(new OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});

				}
				voice_controller = 1;
				// Both frame branches return, so when state turns to palming here, the first palm
				// frame appears on the next tick.
				if (rubFrame == 0) {

					var.setVisibility(View.VISIBLE);
					fej.setVisibility(View.INVISIBLE);
					var.setBackgroundResource(R.drawable.rub_one);
					rubFrame = 1;
					inst.setText("RUB");
					rub_stat++;
					if (rub_stat == 15) {
						rubFrame = 0;
						state = "palming";
						rub_stat = 0;
						palm.start();
					}
					return;
				}

				if (rubFrame == 1) {
					var.setVisibility(View.VISIBLE);
					fej.setVisibility(View.INVISIBLE);
					var.setBackgroundResource(R.drawable.rub_two);
					rubFrame = 0;
					inst.setText("RUB");
					rub_stat++;

					if (rub_stat == 15) {
						rubFrame = 0;
						state = "palming";
						rub_stat = 0;
						palm.start();
					}
					return;
				}
			}

			if (state.equals("palming")) {
				var.setVisibility(View.INVISIBLE);
				fej.setVisibility(View.VISIBLE);
				fej.setBackgroundResource(R.drawable.palm_pic);
				palmcounter++;
				inst.setText("PALM");
				if (palmcounter == 40) {
					palmcounter = 0;
					state = "rubbing";
					intentcounter++;
					// Releases and clears rub; avoidSoundproblem just below recreates it for the
					// next round's cue.
					killSound();

					if (intentcounter < 3) {
						avoidSoundproblem();
						rub.start();
						rub.setOnCompletionListener(new OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
					}
					// After the third palming phase the timer is cancelled before finish, so no
					// further ticks touch the views.
					if (intentcounter == 3) {
						avoidSoundproblem();
						myTimer.cancel();
						rub.release();
						palm.release();
						finish();
						Intent intent = new Intent(Step12.this, Congrat.class);
						startActivity(intent);
					}
				}
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key (returns true) and shows the shared dialog instead of leaving the
		// step.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onPause();
			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext
					.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

			dQuit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					myTimer.cancel();
					palm.release();
					rub.release();
					dialog.dismiss();
					finish();
					Intent intent = new Intent(Step12.this, TrainingStep0.class);
					startActivity(intent);
				}
			});
			dCont.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					onResume();
				}
			});
			dRest.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					finish();
					Intent intent = new Intent(Step12.this, Step12.class);
					startActivity(intent);
				}
			});
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Pause the dialogue and the timer
	@Override
	protected void onPause() {
		super.onPause();
		// A null cim means the ticks are running, so the Timer is cancelled; otherwise the
		// narration is paused and its position saved.
		if (cim == null) {
			paused = 1;
			myTimer.cancel();
		} else if (cim != null) {
			paused = 1;
			cim.pause();
			length = cim.getCurrentPosition();
		}
	}

	// Resume the dialogue and the timer
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs on the normal start after onCreate; there cim is still set and paused is 0, so
		// nothing is resumed.
		if (cim == null) {
			// The old Timer is discarded and replaced, since a cancelled Timer cannot be scheduled
			// again.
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
		} else if (cim != null) {
			// Replaces the completion listener with one that schedules ticks unconditionally,
			// because paused stays 1 from here on.
			cimResumed = 1;
			if (paused == 1) {
				cim.seekTo(length);
				cim.start();
				cim.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer cim) {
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
	 * Creates a cue player only when its field is null, so calling this every tick is cheap.
	 */
	protected void avoidSoundproblem() {
		if (rub == null) {
			rub = MediaPlayer.create(this, R.raw.rub);
		}
		if (palm == null) {
			palm = MediaPlayer.create(this, R.raw.palm);
		}
	};

	/**
	 * Release the rub sound.
	 */
	public void killSound() {
		// Nulls the field after releasing, so avoidSoundproblem knows to create a new rub player.
		rub.release();
		rub = null;
	}

	public void onCancel(DialogInterface dialog) {
		// A cancelled dialog resumes the step exactly as its Continue button does.
		onResume();
	}
}
