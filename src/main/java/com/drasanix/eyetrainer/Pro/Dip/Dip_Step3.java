/*
 * Runs a diplopia eye exercise step: an intro voice track plays first, then a repeating timer
 * alternates a rubbing phase and a palming phase with pictures, labels and voice cues. When the
 * intro finishes, the timer starts calling Timer_Tick every del milliseconds, and TimerMethod
 * nulls diplopiaPlayer so that onPause and onResume can tell whether the intro or the timer is the
 * thing to stop and restart. The pause button and the back key call onPause and open a dialog to
 * quit, continue or restart. A jump dialog picks another step by number. After three rub and palm
 * rounds the Congrat screen opens.
 */
package com.drasanix.eyetrainer.Pro.Dip;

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
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasanix.eyetrainer.Congrat;
import com.drasanix.eyetrainer.Pro.Trainings;
import com.drasanix.eyetrainer.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Activity is its own dialog cancel listener, so cancelling any of its dialogs resumes the
 * exercise.
 */
public class Dip_Step3 extends Activity implements OnCancelListener {
	MediaPlayer diplopiaPlayer, palm, rub;
	ImageView palmImage;
	TextView help, inst, jumptext, dialogtext, jumpstep;
	ImageView var;
	Dialog dialog, dialogjump;
	Button pauseb, dCont, dQuit, dRest, djumpCont, djumpJump, jump, djumpLeft,
			djumpRight;
	Timer myTimer, myTimer2;
	/**
	 * Picks which of the two rubbing pictures the next tick shows: 0 for rub_one, 1 for rub_two.
	 */
	int rubFrame = 0;
	/**
	 * Tick period in milliseconds, so 15 rubbing ticks last 3 seconds and 30 palming ticks last 6
	 * seconds.
	 */
	long del = 200;
	int rub_stat = 0;
	/**
	 * Either "rubbing" or "palming"; Timer_Tick compares this string to choose what each tick
	 * does.
	 */
	String state = "rubbing";
	int inTimer = 0;
	int palmcounter = 0;
	/**
	 * Counts finished palming phases; the third one ends the step.
	 */
	int intentcounter = 0;
	/**
	 * Set to 1 after the first rubbing tick so the rub voice is started there only once; later
	 * rounds start it when palming ends.
	 */
	int voice_controller = 0;
	/**
	 * Intro playback position in milliseconds, saved on pause and used by seekTo on resume.
	 */
	int length;
	int paused = 0;
	int resumed = 0;
	String intentclass;
	int stepx;
	private AudioManager audio;

	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundsMap;
	int soundID = 1;

	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys adjust the music stream that the MediaPlayer voices use.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Settings
		setContentView(R.layout.xdip_step3);
		// Keeps the display on while the user's eyes are covered and no screen touch happens.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		pauseb = (Button) findViewById(R.id.pauseb1);

		help = (TextView) findViewById(R.id.Step1help);
		inst = (TextView) findViewById(R.id.Step1inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Rub your hands together until they feel warm. When you hear palm, close your eyes, and cover them with your warm palms.");
		inst.setText("STARTING");
		palmImage = (ImageView) findViewById(R.id.Step1fej);
		var = (ImageView) findViewById(R.id.Step1var);
		palmImage.setBackgroundResource(R.drawable.fej_def);
		var.setBackgroundResource(R.drawable.rub_one);
		palmImage.setVisibility(View.INVISIBLE);
		rubFrame = 0;
		palm = MediaPlayer.create(this, R.raw.palm);
		rub = MediaPlayer.create(this, R.raw.rub);

		diplopiaPlayer = MediaPlayer.create(this, R.raw.diplopia_c);

		myTimer = new Timer();

		paused = 0;
		// The tick timer only starts if the intro ends while the step is not paused; after a
		// pause, onResume sets its own completion listener instead.
		diplopiaPlayer.setOnCompletionListener(new OnCompletionListener() {

			public void onCompletion(final MediaPlayer player) {
				if (paused == 0) {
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
		// Always 0 here in a new instance, so the intro starts at once; onResume sets it to 1
		// afterwards.
		if (resumed == 0) {
			diplopiaPlayer.start();
		}

		pauseb.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Called directly to stop the intro or the tick timer before the dialog appears;
				// Continue later calls onResume to restart the same one.
				onPause();
				dialog = new Dialog(Dip_Step3.this);
				dialog.setOnCancelListener(Dip_Step3.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);

				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext
						.setText("If you wish to quit from the training, press Quit. You can continue the training "
								+ "by pressing Continue or you can restart from this step by pressing Restart step.");
				// Quit padra új intent indul,activity.finish->megsemmisíti.
				dQuit.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Stops the ticks and frees both voices before leaving for the Trainings
						// screen.
						myTimer.cancel();
						palm.release();
						rub.release();
						dialog.dismiss();
						finish();
						Intent intent = new Intent(Dip_Step3.this,
								Trainings.class);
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
						// Restart finishes this instance and opens a fresh one, so every counter
						// and phase starts again from the intro.
						finish();
						Intent intent = new Intent(Dip_Step3.this,
								Dip_Step3.class);
						startActivity(intent);
					}
				});
				dialog.show();
			}
		});
		// Built once here and reused by onKeyDown for the back key, which sets its buttons each
		// time.
		dialog = new Dialog(this);
		dialog.setOnCancelListener(Dip_Step3.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogback);
		dialog.setCancelable(true);
		// Ugrás az előző vagy következő Step-re

		dialogjump = new Dialog(this);
		dialogjump.setOnCancelListener(Dip_Step3.this);
		dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogjump.setContentView(R.layout.dialogjump);
		dialogjump.setCancelable(true);
		jump = (Button) findViewById(R.id.jumps1);
		jump.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onPause();
				dialogjump = new Dialog(Dip_Step3.this);
				dialogjump.setOnCancelListener(Dip_Step3.this);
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
				// The step number shown starts at 3, this step, and the arrows change it in place.
				jumpstep.setText("3");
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
						Intent intent = null;
						// The target step is read back from the text shown in the dialog.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.dismiss();
						finish();
						try {
							// Builds the class name from the step number, so choosing 2 opens
							// Dip_Step2 in this package.
							intent = new Intent(
									Dip_Step3.this,
									Class.forName("com.drasanix.eyetrainer.Pro.Dip.Dip_Step"
											+ stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						startActivity(intent);
					}
				});
				djumpLeft.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());

						// Left arrow wraps around inside 1 to 3: from 1 it goes to 3, from 2 it
						// goes to 1.
						if (stepx == 1) {
							stepx = 3;
						} else {
							stepx--;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				djumpRight.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());

						// Right arrow wraps the other way: from 3 it goes to 1, from 1 it goes to
						// 2.
						if (stepx == 3) {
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

	private void TimerMethod() {
		// Marks the intro as over; onPause and onResume then work on the tick timer instead of the
		// intro player.
		diplopiaPlayer = null;
		// TimerTask runs on the Timer's own thread, and the views may only be changed on the UI
		// thread, so the tick is posted there.
		this.runOnUiThread(Timer_Tick);
	}

	/**
	 * Each tick runs one step of the state machine. In rubbing, ticks alternate the two pictures
	 * and count up rub_stat; on the 15th tick the state turns to palming and the palm voice plays.
	 * In palming, each tick counts up palmcounter; on the 30th tick the state goes back to
	 * rubbing.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			// Recreates either voice player if it has been set to null, for example by killSound.
			avoidSoundproblem();

			if (state.equals("rubbing")) {

				if (voice_controller == 0) {
					rub.start();
					rub.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
						}
					});
				}
				voice_controller = 1;
				// Each branch returns right after one frame, so a tick never runs both frame
				// branches or the palming code in the same call.
				if (rubFrame == 0) {
					var.setVisibility(View.VISIBLE);
					palmImage.setVisibility(View.INVISIBLE);
					var.setBackgroundResource(R.drawable.rub_one);
					rubFrame = 1;

					inst.setText("RUB");
					rub_stat++;

					// rub_stat is counted in both frame branches, so 15 ticks means about seven
					// and a half picture swaps.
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
					palmImage.setVisibility(View.INVISIBLE);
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
				palmImage.setVisibility(View.VISIBLE);
				palmImage.setBackgroundResource(R.drawable.palm_pic);
				palmcounter++;
				inst.setText("PALM");
				if (palmcounter == 30) {
					palmcounter = 0;
					state = "rubbing";
					intentcounter++;
					// Rounds one and two start the rub voice for the next rubbing phase.
					if (intentcounter < 3) {
						avoidSoundproblem();
						rub.start();
						rub.setOnCompletionListener(new OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
							}
						});
					}
					// The third palming phase ends the step: the ticks stop, the voices are freed
					// and the Congrat screen opens.
					if (intentcounter == 3) {
						avoidSoundproblem();
						myTimer.cancel();
						rub.release();
						palm.release();

						finish();
						Intent intent = new Intent(Dip_Step3.this,
								Congrat.class);
						startActivity(intent);
					}
				}
			}

			return;
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onPause();
			// Uses the dialog built in onCreate; the listeners are set again on every back press.
			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext
					.setText("If you wish to quit from the training, press Quit. You can continue the training "
							+ "by pressing Continue or you can restart from this step by pressing Restart step.");

			dQuit.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					myTimer.cancel();
					palm.release();
					rub.release();
					dialog.dismiss();
					finish();
					Intent intent = new Intent(Dip_Step3.this, Trainings.class);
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
					Intent intent = new Intent(Dip_Step3.this, Dip_Step3.class);
					startActivity(intent);

				}
			});

			dialog.show();
			// Returning true consumes the back key, so the Activity is not closed by the system.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// After the intro only the timer needs stopping; during the intro the player is paused and
		// its position saved for onResume.
		if (diplopiaPlayer == null) {
			paused = 1;
			myTimer.cancel();

		} else if (diplopiaPlayer != null) {
			paused = 1;
			diplopiaPlayer.pause();
			length = diplopiaPlayer.getCurrentPosition();

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (diplopiaPlayer == null) {
			// A cancelled java.util.Timer cannot take new tasks, so a new Timer is made before
			// scheduling.
			myTimer.cancel();
			myTimer = new Timer();
			// paused stays 0 until the first onPause, so the normal resume right after onCreate
			// starts nothing here.
			if (paused == 1) {

				myTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						TimerMethod();
					}

				}, 0, del);
			}
		} else if (diplopiaPlayer != null) {
			// Marks that the Activity has been resumed while the intro player still existed.
			resumed = 1;
			if (paused == 1) {
				diplopiaPlayer.seekTo(length);
				diplopiaPlayer.start();
				// Replaces the onCreate listener, which would skip starting the ticks because
				// paused is now 1.
				diplopiaPlayer.setOnCompletionListener(new OnCompletionListener() {

					public void onCompletion(final MediaPlayer player) {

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
	 * Makes sure both voices exist before a tick starts one of them.
	 */
	protected void avoidSoundproblem() {
		if (rub == null) {
			rub = MediaPlayer.create(this, R.raw.rub);
		}

		if (palm == null) {
			palm = MediaPlayer.create(this, R.raw.palm);
		}

	}
	/**
	 * With rub set to null, the next tick's avoidSoundproblem creates a new rub player.
	 */
	public void killSound(){
		rub = null;
	}
	public void playSound(int soundID, float speed) {
		/* Updating the current volume */
		AudioManager mgrAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float curStreamVolume = mgrAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxStreamVolume = mgrAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Volume is the current music level as a fraction of its maximum; for example 6 of 15
		// gives 0.4 for each channel.
		float leftVolume = curStreamVolume / maxStreamVolume;
		float rightVolume = curStreamVolume / maxStreamVolume;

		/* playing the sound */
		soundPool.play(soundsMap.get(soundID), leftVolume, rightVolume, 1, 0, speed);

	}

	/**
	 * Cancelling a dialog, by the back key or a touch outside it, continues the exercise the same
	 * way Continue does.
	 */
	public void onCancel(DialogInterface dialog) {
		onResume();
	}
}
