/*
 * Runs a timed yoga eye exercise: an intro clip plays first, and when it completes a Timer fires
 * every del milliseconds and posts Timer_Tick to the UI thread. Timer_Tick is a small state
 * machine. It alternates two rubbing images for 15 ticks, then shows a palming image for 30 ticks,
 * and after three such rounds it releases its players and opens Yoga_Step5. The field cim doubles
 * as a phase marker: it is non-null while the intro plays and null once ticking starts. onPause
 * and onResume branch on it to either pause the clip or cancel and rebuild the timer. The pause,
 * back and jump controls call onPause directly and show dialogs whose Continue button, or a
 * cancel, calls onResume.
 */
package com.drasanix.eyetrainer.Pro.Yoga;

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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasanix.eyetrainer.Pro.Trainings;
import com.drasanix.eyetrainer.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnCancelListener so that dismissing a dialog with back or an outside touch resumes
 * the exercise through onCancel.
 */
public class Yoga_Step4 extends Activity implements OnCancelListener {

	/**
	 * Picks the image for the next rubbing tick: 0 shows rub_one and 1 shows rub_two, and each
	 * tick flips it.
	 */
	int rubPhase = 0;
	/**
	 * Tick period in milliseconds; with the counts in Timer_Tick, rubbing lasts 15 ticks (about 3
	 * s) and palming 30 ticks (about 6 s).
	 */
	long del = 200;

	/**
	 * Rubbing ticks counted in the current round; reset to 0 on the switch to palming.
	 */
	int rub_stat = 0;
	String state = "rubbing";

	ImageView fej;
	ImageView var;
	TextView help;
	TextView inst;
	int inTimer = 0;
	/**
	 * palmcounter counts palming ticks in the current round; intentcounter counts finished
	 * rub-and-palm rounds, and the third one ends the step.
	 */
	int palmcounter = 0;
	int intentcounter = 0;
	MediaPlayer rub;
	MediaPlayer palm;
	MediaPlayer cim;
	Button pauseb;
	Button jump;
	TextView jumptext;
	TextView jumpstep;
	Timer myTimer;
	Timer myTimer2;
	private AudioManager audio;
	String intentclass;
	/**
	 * Becomes 1 after the first rubbing tick, so that tick is the only place the rubbing branch
	 * starts the rub sound; later rounds start it at the palming-to-rubbing switch.
	 */
	int voice_controller = 0;
	/**
	 * Set to 1 by onPause and never reset to 0 in this class.
	 */
	int paused = 0;

	Dialog dialog;
	TextView dialogtext;
	Button dQuit;
	Button dCont;
	Button dRest;

	Dialog dialogjump;
	Button djumpCont;
	Button djumpJump;
	Button djumpLeft;
	Button djumpRight;
	int stepx;

	int soundID = 1;
	/**
	 * Intro playback position in milliseconds, saved by onPause and restored with seekTo in
	 * onResume.
	 */
	int length;
	int resumed = 0;

	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundsMap;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xyoga_step4);
		/* Keeps the screen on while the activity runs */
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		/* AudioService */
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		/* Set the TextViews to infuse the Helper and Instruction */
		pauseb = (Button) findViewById(R.id.pauseb1);
		help = (TextView) findViewById(R.id.Step1help);
		inst = (TextView) findViewById(R.id.Step1inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Rub your hands together until they feel warm. When you hear palm, close your eyes, and cover them with your warm palms.");
		inst.setText("STARTING");
		/* Set ImageView 'fej' and ImageView 'var'initial state */
		fej = (ImageView) findViewById(R.id.Step1fej);
		var = (ImageView) findViewById(R.id.Step1var);
		fej.setBackgroundResource(R.drawable.fej_def);
		var.setBackgroundResource(R.drawable.rub_one);
		fej.setVisibility(View.INVISIBLE);
		/* Set the state of rubbing */
		rubPhase = 0;
		/* Init mediaPlayers */
		palm = MediaPlayer.create(this, R.raw.palm);
		rub = MediaPlayer.create(this, R.raw.rub);
		cim = MediaPlayer.create(this, R.raw.yogastep_d);
		// Created up front so that onPause and onResume always have a timer to cancel.
		myTimer = new Timer();
		paused = 0;
		cim.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer cim) {
				if (paused == 0) {
					// The first tick runs immediately, then one runs every del ms.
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
		// resumed is still 0 here because only onResume sets it, so the intro starts on every
		// creation.
		if (resumed == 0) {
			cim.start();
		}

		pauseb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Called directly, not through the lifecycle, to halt the clip or timer while the
				// dialog is open.
				onPause();
				dialog = new Dialog(Yoga_Step4.this);
				dialog.setOnCancelListener(Yoga_Step4.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
				dQuit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myTimer.cancel();
						palm.release();
						rub.release();

						dialog.dismiss();
						finish();
						Intent intent = new Intent(Yoga_Step4.this, Trainings.class);
						startActivity(intent);
					}
				});
				dCont.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// paused is now 1, so onResume restarts the timer or resumes the clip.
						onResume();
					}
				});
				dRest.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
						// Relaunches this same class, so the new instance replays the intro with
						// all counters at zero.
						Intent intent = new Intent(Yoga_Step4.this, Yoga_Step4.class);
						startActivity(intent);
					}
				});
			dialog.show();
			}
		});

		// Prebuilt dialog for the back-key handler, which wires its buttons each time back is
		// pressed.
		dialog = new Dialog(Yoga_Step4.this);
		dialog.setOnCancelListener(Yoga_Step4.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogback);
		dialog.setCancelable(true);

		dialogjump = new Dialog(Yoga_Step4.this);
		dialogjump.setOnCancelListener(Yoga_Step4.this);
		dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogjump.setContentView(R.layout.dialogjump);
		dialogjump.setCancelable(true);

		jump = (Button) findViewById(R.id.jumps1);
		jump.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onPause();

				dialogjump = new Dialog(Yoga_Step4.this);
				dialogjump.setOnCancelListener(Yoga_Step4.this);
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
				// The picker starts at this step's number, and the arrows move on from here.
				jumpstep.setText("4");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");
				djumpCont.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogjump.dismiss();
						onResume();
					}
				});
				djumpJump.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// The text only ever holds 1 to 6 as set by this dialog, so parseInt
						// receives a number.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.dismiss();
						finish();

						Intent intent = null;
						try {
							// The class name is built from the number, e.g. stepx 2 gives
							// Yoga_Step2.
							intent = new Intent(Yoga_Step4.this, Class.forName("com.drasanix.eyetrainer.Pro.Yoga.Yoga_Step" + stepx));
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
						// Wraps around: 1 goes to 6, otherwise it decrements, e.g. 4 becomes 3.
						if (stepx == 1) {
							stepx = 6;
						} else stepx--;
						jumpstep.setText(String.valueOf(stepx));

					}
				});
				djumpRight.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Wraps around: 6 goes to 1, otherwise it increments.
						if(stepx == 6) {
							stepx = 1;
						}
						else stepx++;
						jumpstep.setText(String.valueOf(stepx));

					}
				});
			dialogjump.show();
			} // end of onClick

		});



	}

	/**
	 * Runs on the Timer's background thread. It nulls cim so the lifecycle methods take the
	 * ticking branch, then posts Timer_Tick, because views may only be changed on the UI thread.
	 */
	private void TimerMethod() {
		cim = null;
		this.runOnUiThread(Timer_Tick);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (returns true) and opens the pause dialog instead of leaving;
		// other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		onPause();
			// Reuses the dialog from onCreate; setting the listeners again replaces those from an
			// earlier press.
			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
			dQuit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myTimer.cancel();
					palm.release();
					rub.release();

					dialog.dismiss();
					finish();
					Intent intent = new Intent(Yoga_Step4.this, Trainings.class);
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
					finish();
					Intent intent = new Intent(Yoga_Step4.this, Yoga_Step4.class);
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
		// A null cim means the ticking phase, so the timer is cancelled; otherwise the intro is
		// paused and its position kept. Both branches set paused so onResume knows to restart.
		if (cim == null) {
			paused = 1;
			myTimer.cancel();
		} else if (cim != null) {
			paused = 1;
			cim.pause();
			length = cim.getCurrentPosition();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (cim == null) {
			// A cancelled java.util.Timer cannot schedule again, so it is replaced. The new timer
			// only starts after an earlier pause, so the first onResume after onCreate schedules
			// nothing.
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
			// Intro branch: seek back to the saved position, restart, and register the completion
			// listener again. This listener schedules ticking without checking paused.
			resumed = 1;
			if (paused == 1) {
				cim.seekTo(length);
				cim.start();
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
	 * Recreates a player only when its field is null.
	 */
	protected void avoidSoundproblem() {
		if (rub == null) {
			rub = MediaPlayer.create(this, R.raw.rub);
		}
		if (palm == null) {
			palm = MediaPlayer.create(this, R.raw.palm);
		}

	}

	public void killSound() {
		rub = null;
	}

	public void playSound(int sound, float speed) {
		AudioManager mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = streamVolumeCurrent / streamVolumeMax;

		soundPool.play(soundsMap.get(sound), volume, volume, 1, 0, speed);
	}

	/**
	 * The logic to execute when the timer ticks.
	 */
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
	private Runnable Timer_Tick = new Runnable() {
		@Override
		public void run() {

			avoidSoundproblem();

			// Each rubbing tick shows one image and returns early, so a tick never also runs the
			// palming block.
			if (state.equals("rubbing")) {
				if(voice_controller==0) {
					rub.start();
					rub.setOnCompletionListener(new OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                        }
                    });
				}
				voice_controller = 1;
				if (rubPhase == 0) {
					var.setVisibility(View.VISIBLE);
					fej.setVisibility(View.INVISIBLE);
					var.setBackgroundResource(R.drawable.rub_one);
					rubPhase = 1;
					inst.setText("RUB");
					rub_stat++;
					// On the 15th rubbing tick the state switches to palming and the palm cue
					// plays; because of the return, the palming image first appears on the next
					// tick.
					if(rub_stat == 15) {
						rubPhase=0;
						state = "palming";
						rub_stat = 0;
						palm.start();
					}
					return;
				} else if (rubPhase == 1) {
					var.setVisibility(View.VISIBLE);
					fej.setVisibility(View.INVISIBLE);
					var.setBackgroundResource(R.drawable.rub_two);
					rubPhase = 0;
					inst.setText("RUB");
					rub_stat++;
					if(rub_stat == 15) {
						rubPhase=0;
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
				// After 30 palming ticks the state goes back to rubbing and a round is counted.
				// Rounds 1 and 2 restart the rub sound, and round 3 ends the step.
				if (palmcounter == 30) {
					palmcounter=0;
					state = "rubbing";
					intentcounter++;
					if(intentcounter < 3){
						avoidSoundproblem();
						rub.start();
						rub.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mediaPlayer) {
							}
						});
					}

					// Third round: stop the timer, release both players and continue to step 5.
					if(intentcounter == 3){
						avoidSoundproblem();
						myTimer.cancel();
						rub.release();
						palm.release();

						finish();
						Intent intent = new Intent(Yoga_Step4.this, Yoga_Step5.class);
						startActivity(intent);
					}
				}
			}
		}
	};

	/**
	 * Cancelling either dialog resumes the exercise, just as Continue does.
	 */
	public void onCancel(DialogInterface dialog) {
		onResume();
	}
}
