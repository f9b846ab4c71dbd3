/*
 * Runs the second step of a timed eye exercise. A narration clip plays first. When it completes, a
 * one-second Timer drives Timer_Tick through three phases (close, focus, close and focus), and
 * each phase changes the pictured pose, the on-screen label and a short cue sound; after the last
 * phase the activity opens Dip_Step3. TimerMethod marks the narration as over by setting cim to
 * null. onPause and onResume use that null to choose between pausing the clip at its position and
 * cancelling and rebuilding the timer. The pause button and the back key open the same
 * quit/continue/restart dialog, and a second dialog lets the user jump to step 1, 2 or 3.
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

public class Dip_Step2 extends Activity implements OnCancelListener {

	/**
	 * Current phase of the tick sequence: 0 is close, 1 is focus and 2 is close and focus. Phase 3
	 * has no branch, so ticks after it only check for the exit.
	 */
	int phase = 0;
	int palmcounter = 0;
	TextView help,inst;
	Timer myTimer;
	/**
	 * Timer period in milliseconds, so each Timer_Tick is one second apart and the phase limits
	 * below count seconds.
	 */
	long del = 1000;
	int rub_stat = 0;
	ImageView var;
	ImageView fej;
	MediaPlayer cim,focus,close;
	int inTimer = 0;
	/**
	 * Counts finished phases; once it reaches 3, the next tick leaves for step 3.
	 */
	int intentcounter = 0;
	Button pauseb;
	int voice_controller = 0;
	String state,intentclass;
	/**
	 * Ticks spent in the current phase. It is reset to 0 at each phase change, and the value 0 is
	 * what starts that phase's cue sound.
	 */
	int hc = 0;
	Dialog dialog,dialogjump;
	TextView dialogtext,jumpstep,jumptext;
	Button dQuit,dCont,dRest,jump,djumpCont,djumpJump,djumpLeft,djumpRight;
	/**
	 * length holds the narration position in ms that onPause saves and onResume seeks back to.
	 * stepx is the step number shown in the jump dialog.
	 */
	int length, stepx;
	/**
	 * onPause sets this to 1 and only onCreate clears it, so after a first pause the onCreate
	 * completion listener no longer schedules ticks.
	 */
	int paused = 0;
	int resumed = 0;

	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xdip_step2);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		pauseb = (Button) findViewById(R.id.pauseb3);
		help = (TextView) findViewById(R.id.Step3help);
		inst = (TextView) findViewById(R.id.Step3inst);
		help.setTypeface(Typeface.createFromAsset(this.getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(this.getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Close your eyes and breathe into your belly. " +
				"When you hear Focus, look at some object and focus on it. Then close your eyes and continue seeing that object until the end of the exercise.");
		inst.setText("STARTING");
		
		fej = (ImageView)findViewById(R.id.Step3fej);
		var = (ImageView) findViewById(R.id.Step3var);
		fej.setBackgroundResource(R.drawable.fej_def);
		var.setBackgroundResource(R.drawable.yoga_closed);
		
		phase = 0;
		cim = MediaPlayer.create(Dip_Step2.this, R.raw.diplopia_b);
		focus = MediaPlayer.create(Dip_Step2.this, R.raw.focus);
		close = MediaPlayer.create(Dip_Step2.this, R.raw.close);

		////////////////////////////
		/// TIMER /////////////////
		myTimer = new Timer();

		paused = 0;

		// When the narration finishes, the one-second ticks start, unless a pause came first; in
		// that case onResume has installed its own listener that schedules them.
		cim.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(final MediaPlayer cim) {
				if(paused==0){
					// A delay of 0 fires the first tick at once, then every del ms on the Timer's
					// background thread, which is why TimerMethod hands the work to the UI thread.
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
		if (resumed == 0){
			cim.start();	}

		pauseb.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Calls onPause directly to halt the clip or the ticks while the dialog is open;
				// Continue and a cancelled dialog undo this through onResume.
				onPause();

				dialog = new Dialog(Dip_Step2.this);
				dialog.setOnCancelListener(Dip_Step2.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);


				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));

				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

				dQuit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stops any remaining ticks before leaving for the training list.
						myTimer.cancel();
						dialog.dismiss();
						finish();
						Intent intent = new Intent(Dip_Step2.this, Trainings.class);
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
						// Restart launches a fresh instance of this same step, so every counter
						// and phase starts again from zero.
						Intent intent = new Intent(Dip_Step2.this, Dip_Step2.class);
						startActivity(intent);
					}
				});
				dialog.show();

			}
		});

		jump = (Button) findViewById(R.id.jumps3);

		jump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPause();

				dialogjump = new Dialog(Dip_Step2.this);
				dialogjump.setOnCancelListener(Dip_Step2.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				dialogjump.setCancelable(true);

				jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
				jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
				djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
				djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
				djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
				djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);

				jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
				// The jump selector starts on this step's own number.
				jumpstep.setText("2");

				jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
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
						// Reads the chosen number back from the label and builds the class name
						// from it; for example, 3 gives Dip_Step3.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.dismiss();
						finish();
						Intent intent = null;
						try {
							intent = new Intent(Dip_Step2.this, Class.forName("com.drasanix.eyetrainer.Pro.Dip.Dip_Step" + stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						startActivity(intent);
					}
				});

				djumpLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Steps wrap within 1 to 3. Left from 1 goes to 3; otherwise it subtracts
						// one, so 2 becomes 1.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						if (stepx == 1){
							stepx = 3;
						}else{
							stepx = stepx - 1;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				djumpRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Right mirrors Left: 3 wraps to 1, and otherwise it adds one, so 2
						// becomes 3.
						if (stepx == 3){
							stepx = 1;
						}else{
							stepx = stepx + 1;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				dialogjump.show();
			}
		});

	}

	private void TimerMethod() {/////////////////FOR TIMER/////////////////
		// Setting cim to null marks the narration as finished, and onPause and onResume test this
		// to pick the timer branch. The tick itself is posted to the UI thread because it changes
		// views and starts players.
		this.cim = null;
		this.runOnUiThread(Timer_Tick);
	}

	private Runnable Timer_Tick = new Runnable() {

		public void run() {////////////////////FOR TIMER/////////////////

			voice_controller = 1;

			// This check runs before the phase branches. The phases last 15, 20 and 30 ticks, so
			// with phase 3 set and the counter at 3, the move to step 3 happens on the 66th tick
			// after the narration ends.
			if(intentcounter == 3){
				myTimer.cancel();
				finish();
				focus.release();
				close.release();
				Intent intent = new Intent(Dip_Step2.this, Dip_Step3.class);
				startActivity(intent);
			}

			if(phase ==0){

				if(close==null){close = MediaPlayer.create(Dip_Step2.this, R.raw.close);}
				// The cue sound plays only on the first tick of the phase, while hc is still 0.
				if(hc == 0){
					close.start();
				}
				close.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(final MediaPlayer close) {	}
				});
				var.setBackgroundResource(R.drawable.yoga_closed);
				hc ++;
				// After 15 ticks, about 15 seconds at del = 1000, the phase moves to focus.
				if(hc == 15){
					intentcounter++;
					hc=0;
					phase=1;
				}
				inst.setText("CLOSE");

			}else if(phase ==1){
				if(focus==null){focus = MediaPlayer.create(Dip_Step2.this, R.raw.focus);}
				if(hc == 0){
					focus.start();
				}
				focus.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer focus) {	}
				});
				var.setBackgroundResource(R.drawable.look_def);
				hc ++;
				// The focus phase lasts 20 ticks before close and focus begins.
				if(hc == 20){
					intentcounter++;
					hc=0;
					phase=2;
				}
				inst.setText("FOCUS");

			}else if(phase==2){
				if(close==null){close = MediaPlayer.create(Dip_Step2.this, R.raw.close);}
				if(hc == 0){
					close.start();
				}
				close.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(final MediaPlayer close) {	}
				});
				var.setBackgroundResource(R.drawable.closed_look_def);
				hc ++;
				// The final phase lasts 30 ticks and then sets phase 3, which no branch handles,
				// so the screen stays as it is until the exit check on the next tick.
				if(hc == 30){
					intentcounter++;
					hc=0;
					phase=3;
				}
				inst.setText("CLOSE AND FOCUS");
			}



		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the same dialog as the pause button. Returning true consumes the key,
		// so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onPause();

			dialog = new Dialog(Dip_Step2.this);
			dialog.setOnCancelListener(Dip_Step2.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);


			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

			dialogtext.setTypeface(Typeface.createFromAsset(this.getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));

			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

			dQuit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myTimer.cancel();
					dialog.dismiss();
					finish();
					Intent intent = new Intent(Dip_Step2.this, Trainings.class);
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
					Intent intent = new Intent(Dip_Step2.this, Dip_Step2.class);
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
		// When cim is null the narration is over, so the running ticks are cancelled. Otherwise
		// the clip is paused and its position is kept in length for onResume.
		if(cim==null){
			paused = 1;
			myTimer.cancel();
		}else if(cim !=null){
			paused = 1;
			cim.pause();
			length= cim.getCurrentPosition();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// A cancelled Timer cannot take new tasks, so a fresh one is made before the ticks are
		// rescheduled. hc, phase and intentcounter are kept, so the exercise continues where it
		// stopped.
		if(cim == null){
			myTimer.cancel();
			myTimer = new Timer();
			// Ticks restart only if a pause cancelled them.
			if(paused == 1){
				myTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						TimerMethod();
					}

				}, 0, del);
			}
		}else if(cim !=null){
			// The narration resumes from the saved position, and a new completion listener starts
			// the ticks, because the one from onCreate does nothing once paused is 1.
			resumed = 1;
			if(paused == 1){
				cim.seekTo(length);
				cim.start();
				cim.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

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
	 * Dismissing either dialog with back or a touch outside resumes the exercise, the same as
	 * pressing Continue.
	 */
	public void onCancel(DialogInterface dialog) {
		onResume();
	}
}
