/*
 * Runs a fifteen-plate colour test in a single activity. An intro sound plays first. When it ends,
 * a java.util.Timer fires every del milliseconds, and each firing hops to the UI thread to run
 * Timer_Tick. Timer_Tick advances the shared phase number: even phases show a plate image while
 * stat counts ticks, and odd phases stop the timer and wait for a typed answer. The answer button
 * scores into correctcounter, moves to the next even phase and restarts the timer, until phase 30
 * shows a verdict banded by correctcounter. The pause button, the jump button and the back key
 * call onPause by hand and rely on onResume, called directly or through onCancel, to restart the
 * sound or the timer.
 */
package com.drasanix.eyetrainer.Pro.CB;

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
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasanix.eyetrainer.Pro.Trainings;
import com.drasanix.eyetrainer.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnCancelListener so that cancelling any of its dialogs, whether by the back key, a
 * touch outside or dialog.cancel(), lands in onCancel and resumes the test.
 */
public class CB_Step1 extends Activity implements OnCancelListener{
	TextView tv,tv2,tv3,help,inst,jumptext,jumpstep,dialogtext;
	/**
	 * State-machine position from 0 to 30. Even values 0 to 28 show plate (phase/2 + 1), so phase
	 * 10 shows plate6. Odd values 1 to 29 ask for the number just seen, and 30 shows the result.
	 */
	int phase = 0;
	/**
	 * Tick period in milliseconds for every schedule call; with 10 ticks per plate, each plate
	 * stays on screen for about 3.5 seconds.
	 */
	long del = 350;
	EditText et;
	Button bt,bt2,dRest,dQuit,dCont,jump,pauseb,djumpCont,djumpJump,djumpLeft,djumpRight;
	/**
	 * stat counts the ticks of the plate currently shown, and the question branches reset it to 0.
	 * backPressed is set only by the back key.
	 */
	int rub_stat = 0, inTimer = 0, palmcounter = 0, intentcounter = 0, voice_controller = 0, stat = 0, backPressed = 0;
	String state,intentclass;
	LinearLayout lay;
	Dialog dialog, dialogjump;
	/**
	 * Intro player. TimerMethod sets this field to null on the first tick, and onPause and
	 * onResume treat null as "the sound is over and the timer now drives the test".
	 */
	MediaPlayer cim;
	ImageView fej,var;
	/**
	 * A cancelled java.util.Timer rejects new tasks, so every place that cancels this timer and
	 * may schedule again assigns a fresh Timer first.
	 */
	Timer myTimer;
	
	/**
	 * stepcounter starts at 1, is shown as "Step n/15" and grows by one per answer. correctcounter
	 * counts exact-match answers. length holds the playback position saved by onPause. paused is 0
	 * in onCreate and set to 1 by every onPause. stepx holds the jump dialog's chosen number.
	 */
	int stepcounter = 1, correctcounter = 0, length, paused = 0, resumed = 0, stepx;
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;


	/**
	 * Hides the answer widgets, sets up the dialogs' buttons and starts the intro sound. The first
	 * tick is scheduled only from the sound's completion listener, so no plate appears before the
	 * sound finishes.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Routes the volume keys to the media stream, which is the stream the intro sound plays
		// on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xcb_step1);
		// Keeps the screen awake, since the plates advance on a timer without any touch from the
		// user.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		pauseb = (Button) findViewById(R.id.xYoga_pauseb1);
		et = (EditText) findViewById(R.id.et1);
		tv = (TextView) findViewById(R.id.tv1);
		bt = (Button) findViewById(R.id.bt1);
		bt2 = (Button) findViewById(R.id.bt2);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		lay = (LinearLayout) findViewById(R.id.thelay);
		help = (TextView) findViewById(R.id.xYoga_Step1help);
		inst = (TextView) findViewById(R.id.xYoga_Step1inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("COLOR BLINDNESS TEST");
		inst.setText("STARTING");
		bt2.setVisibility(View.GONE);
		fej = (ImageView) findViewById(R.id.xYoga_Step1fej);
		bt.setVisibility(View.GONE);
		et.setVisibility(View.GONE);
		tv3.setVisibility(View.GONE);
		tv.setVisibility(View.GONE);
		tv.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		tv2.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		tv3.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		// The first label reads "Step 1/15"; each plate tick rewrites it from stepcounter.
		tv2.setText("Step "+stepcounter+"/15");
		// Starting image, replaced with plate1 on the first phase-0 tick.
		fej.setBackgroundResource(R.drawable.inv);
		phase = 0;	    
		cim = MediaPlayer.create(this, R.raw.dom_noth);
		myTimer = new Timer();
		paused = 0;
		// Starts ticking when the sound ends, but only while paused is still 0. After a pause,
		// onResume installs its own listener without that check.
		cim.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer cim) {
            	if (paused == 0) {
                    // A delay of 0 makes the first tick immediate, and later ticks follow every
                    // del milliseconds. The release call uses the player handed to the callback,
                    // not the field, which TimerMethod has just set to null.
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
		// In a new instance resumed is still 0 here, because onResume has not run yet, so the
		// sound always starts.
		if (resumed == 0) {
			cim.start();
		}
		
		// The pause button freezes the test and offers Quit, Continue and Restart step.
		pauseb.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// Called directly rather than by the system, so it stops only the sound or the
				// timer; the activity itself stays in the foreground.
				onPause();
				dialog = new Dialog(CB_Step1.this);
				// Cancelling this dialog runs onCancel, which resumes the test.
				dialog.setOnCancelListener(CB_Step1.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you "
						+ "can restart from this step by pressing Restart step.");
				// Quit cancels the timer so that no further ticks run against the finishing
				// activity, then opens Trainings.
				dQuit.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						myTimer.cancel();
						dialog.dismiss();
						finish();
						Intent intent = new Intent(CB_Step1.this, Trainings.class); 
						startActivity(intent);
					}
				});
				// Continue uses dismiss, which does not fire onCancel, so it must call onResume
				// itself.
				dCont.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {	
						dialog.dismiss();
						onResume();
					}
				});
				// Restart step finishes this activity and starts a new CB_Step1. All progress
				// lives in this instance's fields, so the new one begins again at phase 0 with
				// correctcounter at 0.
				dRest.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {	
						dialog.dismiss();
						finish();
						Intent intent = new Intent(CB_Step1.this, CB_Step1.class); 
						startActivity(intent);
					}
				});
				dialog.show();
			}
		});	

		jump = (Button) findViewById(R.id.xYoga_jump1);
		// The jump button pauses the test and opens a picker for steps 1 to 8.
		jump.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onPause();
				
				dialogjump = new Dialog(CB_Step1.this);
				dialogjump.setOnCancelListener(CB_Step1.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				// Back on the picker cancels it, and onCancel then resumes the test.
				dialogjump.setCancelable(true);
				jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
				jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
				djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
				djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
				djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
				djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);
				jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				// The chosen step lives only as the text of jumpstep; every arrow press parses it
				// back into stepx.
				jumpstep.setText("1");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");
				
				djumpCont.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						dialogjump.dismiss();
						onResume();
					}
				});
				djumpJump.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						// The target class name is built from the number, so 3 gives
						// com.drasanix.eyetrainer.Pro.Hyper.Hyper_Step3. It is found by reflection
						// in the Hyper package, not in CB.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.dismiss();
						finish();
						Intent intent = null;
						try {
							intent = new Intent(CB_Step1.this, Class.forName("com.drasanix.eyetrainer.Pro.Hyper.Hyper_Step"+stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} 
						startActivity(intent);
					}
				});		
				
				// Steps down through 1 to 8 and wraps 1 round to 8.
				djumpLeft.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						if (stepx == 1) {
							stepx = 8;
						}
						else {
							stepx--;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});		

				// Steps up and wraps 8 round to 1, so the range stays 1 to 8.
				djumpRight.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						if (stepx == 8) {
							stepx = 1;
						}
						else {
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
	 * Runs on the Timer's background thread. Setting cim to null switches onPause and onResume to
	 * timer mode. Timer_Tick is posted to the UI thread because views may only be changed there.
	 */
	private void TimerMethod()
	{
	   cim = null;
	   runOnUiThread(Timer_Tick);
	}

	// Even phases show a plate for 10 ticks, odd phases ask for the number seen on it.
	private Runnable Timer_Tick = new Runnable() {
		// Each even/odd pair is an if followed by an else-if. When an even branch sets the next
		// odd phase at stat 10, that question branch is skipped on this tick and runs on the next
		// one. For example, phase 0 ticks raise stat from 1 to 10, the tenth tick sets phase 1,
		// and tick eleven asks the question.
		public void run() {
			voice_controller = 1;
			if (phase == 0) {
				fej.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				et.setVisibility(View.GONE);
				bt.setVisibility(View.GONE);
				inst.setVisibility(View.VISIBLE);
				// "IDENTIFY" is set only here. The later plate phases just make inst visible
				// again, so it keeps this text.
				inst.setText("IDENTIFY");
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides any keyboard left open from the answer box while a plate is shown.
				mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
				tv2.setText("Step "+stepcounter+"/15");
				fej.setBackgroundResource(R.drawable.plate1);
				stat++;
				// The equality test relies on stat being reset to 0 by the question branch before
				// each new plate.
				if (stat == 10) {
					phase = 1;
				}
			}
			else if (phase == 1) {
				// Resets the tick count so the next plate also gets a full 10 ticks.
				stat = 0;
				// Stops ticking so the question waits for the user; the answer handler schedules
				// on this fresh timer.
				myTimer.cancel();
				myTimer = new Timer();
				fej.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				et.setVisibility(View.VISIBLE);
				bt.setVisibility(View.VISIBLE);
				inst.setVisibility(View.GONE);
				tv.setText("What number did you see?");
				// The listener is replaced in every question phase, so bt always scores against
				// the current plate's answer.
				bt.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						phase = 2;
						stepcounter++;
						// The comparison is an exact string match: "12" scores, while " 12", "012"
						// or an empty box do not.
						if (et.getText().toString().equals("12")) {
							correctcounter++;
						}
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Flips the soft keyboard's state; the next plate tick hides it explicitly
						// in any case.
						mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
						// With a delay of 0, the next plate appears at once, and stat counts up
						// from 0 again.
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {  
								TimerMethod();  
							}
						}, 0, del);
					}
				});

			}
			// Second plate. stepcounter is now 2, and et is cleared so the next question starts
			// with an empty box.
			if (phase == 2) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
				fej.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				et.setVisibility(View.GONE);
				bt.setVisibility(View.GONE);
				inst.setVisibility(View.VISIBLE);
				// Clearing here, while the box is hidden, keeps the previous answer from showing
				// in the next question.
				et.setText("");
				tv2.setText("Step "+stepcounter+"/15");
				fej.setBackgroundResource(R.drawable.plate2);
				stat++;
				if (stat == 10) {
					phase = 3;
				}
			}
			else if (phase == 3) {
				stat = 0;
				myTimer.cancel();
				myTimer = new Timer();
				et.setText("");
				fej.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				et.setVisibility(View.VISIBLE);
				bt.setVisibility(View.VISIBLE);
				inst.setVisibility(View.GONE);
				tv.setText("What number did you see?");
				bt.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						phase = 4;
						stepcounter++;
						// The second plate's answer counts only if the text is exactly "8".
						if (et.getText().toString().equals("8")) {
							correctcounter++;
						}
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {  
								TimerMethod();  
							}
						}, 0, del);
					}
				});

			}
			// Third plate: phase 4 gives 4/2 + 1, which is plate3.
			if (phase == 4) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
				fej.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				et.setVisibility(View.GONE);
				bt.setVisibility(View.GONE);
				inst.setVisibility(View.VISIBLE);
				et.setText("");
				tv2.setText("Step "+stepcounter+"/15");
				fej.setBackgroundResource(R.drawable.plate3);
				stat++;
				if (stat == 10) {
					phase = 5;
				}
			}
			else if (phase == 5) {
				stat = 0;
				myTimer.cancel();
				myTimer = new Timer();
				fej.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				et.setVisibility(View.VISIBLE);
				bt.setVisibility(View.VISIBLE);
				inst.setVisibility(View.GONE);
				tv.setText("What number did you see?");
				bt.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						phase = 6;
						stepcounter++;
						// Only "29" is accepted for the third plate.
						if (et.getText().toString().equals("29")) {
							correctcounter++;
						}
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {  
								TimerMethod();  
							}
						}, 0, del);
					}
				});

			}
			// Fourth plate, shown for the same 10 ticks.
			if (phase == 6) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
				fej.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				et.setVisibility(View.GONE);
				bt.setVisibility(View.GONE);
				inst.setVisibility(View.VISIBLE);
				et.setText("");
				tv2.setText("Step "+stepcounter+"/15");
				fej.setBackgroundResource(R.drawable.plate4);
				stat++;
				if (stat == 10) {
					phase = 7;
				}
			}
			else if (phase == 7) {
				stat = 0;
				myTimer.cancel();
				myTimer = new Timer();
				fej.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				et.setVisibility(View.VISIBLE);
				bt.setVisibility(View.VISIBLE);
				inst.setVisibility(View.GONE);
				tv.setText("What number did you see?");
				bt.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						phase = 8;
						stepcounter++;
						// Only "5" is accepted for the fourth plate.
						if (et.getText().toString().equals("5")) {
							correctcounter++;
						}
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {  
								TimerMethod();  
							}
						}, 0, del);
					}
				});

			}
			// Fifth plate; stepcounter reads 5 here.
			if (phase == 8) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
				fej.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				et.setVisibility(View.GONE);
				bt.setVisibility(View.GONE);
				inst.setVisibility(View.VISIBLE);
				et.setText("");
				tv2.setText("Step "+stepcounter+"/15");
				fej.setBackgroundResource(R.drawable.plate5);
				stat++;
				if (stat == 10) {
					phase = 9;
				}
			}
			else if (phase == 9) {
				stat = 0;
				myTimer.cancel();
				myTimer = new Timer();
				fej.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				et.setVisibility(View.VISIBLE);
				bt.setVisibility(View.VISIBLE);
				inst.setVisibility(View.GONE);
				tv.setText("What number did you see?");
				bt.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						phase = 10;
						stepcounter++;
						// Only "3" is accepted for the fifth plate.
						if (et.getText().toString().equals("3")) {
							correctcounter++;
						}
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {  
								TimerMethod();  
							}
						}, 0, del);
					}
				});

			}
			// Sixth plate: phase 10 gives 10/2 + 1, which is plate6.
			if (phase == 10) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
				fej.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				et.setVisibility(View.GONE);
				bt.setVisibility(View.GONE);
				inst.setVisibility(View.VISIBLE);
				et.setText("");
				tv2.setText("Step "+stepcounter+"/15");
				fej.setBackgroundResource(R.drawable.plate6);
				stat++;
				if (stat == 10) {
					phase = 11;
				}
			}
			else if (phase == 11) {
				stat = 0;
				myTimer.cancel();
				myTimer = new Timer();
				fej.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				et.setVisibility(View.VISIBLE);
				bt.setVisibility(View.VISIBLE);
				inst.setVisibility(View.GONE);
				tv.setText("What number did you see?");
				bt.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						phase = 12;
						stepcounter++;
						// Only "15" is accepted for the sixth plate.
						if (et.getText().toString().equals("15")) {
							correctcounter++;
						}
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {  
								TimerMethod();  
							}
						}, 0, del);
					}
				});

			}
			// Seventh plate.
			if (phase == 12) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
				fej.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				et.setVisibility(View.GONE);
				bt.setVisibility(View.GONE);
				inst.setVisibility(View.VISIBLE);
				et.setText("");
				tv2.setText("Step "+stepcounter+"/15");
				fej.setBackgroundResource(R.drawable.plate7);
				stat++;
				if (stat == 10) {
					phase = 13;
				}
			}
			else if (phase == 13) {
				stat = 0;
				myTimer.cancel();
				myTimer = new Timer();
				fej.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				et.setVisibility(View.VISIBLE);
				bt.setVisibility(View.VISIBLE);
				inst.setVisibility(View.GONE);
				tv.setText("What number did you see?");
				bt.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						phase = 14;
						stepcounter++;
						// Only "74" is accepted for the seventh plate.
						if (et.getText().toString().equals("74")) {
							correctcounter++;
						}
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {  
								TimerMethod();  
							}
						}, 0, del);
					}
				});

			}
			// Eighth plate.
			if (phase == 14) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
				fej.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				et.setVisibility(View.GONE);
				bt.setVisibility(View.GONE);
				inst.setVisibility(View.VISIBLE);
				et.setText("");
				tv2.setText("Step "+stepcounter+"/15");
				fej.setBackgroundResource(R.drawable.plate8);
				stat++;
				if (stat == 10) {
					phase = 15;
				}
			}
			else if (phase == 15) {
				stat = 0;
				myTimer.cancel();
				myTimer = new Timer();
				fej.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				et.setVisibility(View.VISIBLE);
				bt.setVisibility(View.VISIBLE);
				inst.setVisibility(View.GONE);
				tv.setText("What number did you see?");
				bt.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						phase = 16;
						stepcounter++;
						// Only "6" is accepted for the eighth plate.
						if (et.getText().toString().equals("6")) {
							correctcounter++;
						}
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {  
								TimerMethod();  
							}
						}, 0, del);
					}
				});

			}
			// Ninth plate.
			if (phase == 16) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
				fej.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				et.setVisibility(View.GONE);
				bt.setVisibility(View.GONE);
				inst.setVisibility(View.VISIBLE);
				et.setText("");
				tv2.setText("Step "+stepcounter+"/15");
				fej.setBackgroundResource(R.drawable.plate9);
				stat++;
				if (stat == 10) {
					phase = 17;
				}
			}
			else if (phase == 17) {
				stat = 0;
				myTimer.cancel();
				myTimer = new Timer();
				fej.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				et.setVisibility(View.VISIBLE);
				bt.setVisibility(View.VISIBLE);
				inst.setVisibility(View.GONE);
				tv.setText("What number did you see?");
				bt.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						phase = 18;
						stepcounter++;
						// Only "45" is accepted for the ninth plate.
						if (et.getText().toString().equals("45")) {
							correctcounter++;
						}
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {  
								TimerMethod();  
							}
						}, 0, del);
					}
				});

			}
			// Tenth plate.
			if (phase == 18) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
				fej.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				et.setVisibility(View.GONE);
				bt.setVisibility(View.GONE);
				inst.setVisibility(View.VISIBLE);
				et.setText("");
				tv2.setText("Step "+stepcounter+"/15");
				fej.setBackgroundResource(R.drawable.plate10);
				stat++;
				if (stat == 10) {
					phase = 19;
				}
			}
			else if (phase == 19) {
				stat = 0;
				myTimer.cancel();
				myTimer = new Timer();
				fej.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				et.setVisibility(View.VISIBLE);
				bt.setVisibility(View.VISIBLE);
				inst.setVisibility(View.GONE);
				tv.setText("What number did you see?");
				bt.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						phase = 20;
						stepcounter++;
						// The tenth plate also accepts only "5", the same text as the fourth.
						if (et.getText().toString().equals("5")) {
							correctcounter++;
						}
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {  
								TimerMethod();  
							}
						}, 0, del);
					}
				});

			}
			// Eleventh plate.
			if (phase == 20) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
				fej.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				et.setVisibility(View.GONE);
				bt.setVisibility(View.GONE);
				inst.setVisibility(View.VISIBLE);
				et.setText("");
				tv2.setText("Step "+stepcounter+"/15");
				fej.setBackgroundResource(R.drawable.plate11);
				stat++;
				if (stat == 10) {
					phase = 21;
				}
			}
			else if (phase == 21) {
				stat = 0;
				myTimer.cancel();
				myTimer = new Timer();
				fej.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				et.setVisibility(View.VISIBLE);
				bt.setVisibility(View.VISIBLE);
				inst.setVisibility(View.GONE);
				tv.setText("What number did you see?");
				bt.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						phase = 22;
						stepcounter++;
						// Only "7" is accepted for the eleventh plate.
						if (et.getText().toString().equals("7")) {
							correctcounter++;
						}
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {  
								TimerMethod();  
							}
						}, 0, del);
					}
				});

			}
			// Twelfth plate.
			if (phase == 22) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
				fej.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				et.setVisibility(View.GONE);
				bt.setVisibility(View.GONE);
				inst.setVisibility(View.VISIBLE);
				et.setText("");
				tv2.setText("Step "+stepcounter+"/15");
				fej.setBackgroundResource(R.drawable.plate12);
				stat++;
				if (stat == 10) {
					phase = 23;
				}
			}
			else if (phase == 23) {
				stat = 0;
				myTimer.cancel();
				myTimer = new Timer();
				fej.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				et.setVisibility(View.VISIBLE);
				bt.setVisibility(View.VISIBLE);
				inst.setVisibility(View.GONE);
				tv.setText("What number did you see?");
				bt.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						phase = 24;
						stepcounter++;
						// Only "16" is accepted for the twelfth plate.
						if (et.getText().toString().equals("16")) {
							correctcounter++;
						}
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {  
								TimerMethod();  
							}
						}, 0, del);
					}
				});

			}
			// Thirteenth plate.
			if (phase == 24) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
				fej.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				et.setVisibility(View.GONE);
				bt.setVisibility(View.GONE);
				inst.setVisibility(View.VISIBLE);
				et.setText("");
				tv2.setText("Step "+stepcounter+"/15");
				fej.setBackgroundResource(R.drawable.plate13);
				stat++;
				if (stat == 10) {
					phase = 25;
				}
			}
			else if (phase == 25) {
				stat = 0;
				myTimer.cancel();
				myTimer = new Timer();
				fej.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				et.setVisibility(View.VISIBLE);
				bt.setVisibility(View.VISIBLE);
				inst.setVisibility(View.GONE);
				tv.setText("What number did you see?");
				bt.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						phase = 26;
						stepcounter++;
						// Only "73" is accepted for the thirteenth plate.
						if (et.getText().toString().equals("73")) {
							correctcounter++;
						}
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {  
								TimerMethod();  
							}
						}, 0, del);
					}
				});

			}
			// Fourteenth plate.
			if (phase == 26) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
				fej.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				et.setVisibility(View.GONE);
				bt.setVisibility(View.GONE);
				inst.setVisibility(View.VISIBLE);
				et.setText("");
				tv2.setText("Step "+stepcounter+"/15");
				fej.setBackgroundResource(R.drawable.plate14);
				stat++;
				if (stat == 10) {
					phase = 27;
				}
			}
			else if (phase == 27) {
				stat = 0;
				myTimer.cancel();
				myTimer = new Timer();
				fej.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				et.setVisibility(View.VISIBLE);
				bt.setVisibility(View.VISIBLE);
				inst.setVisibility(View.GONE);
				tv.setText("What number did you see?");
				bt.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						phase = 28;
						stepcounter++;
						// Only "26" is accepted for the fourteenth plate.
						if (et.getText().toString().equals("26")) {
							correctcounter++;
						}
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {  
								TimerMethod();  
							}
						}, 0, del);
					}
				});

			}
			// Fifteenth and last plate; stepcounter reads 15 here.
			if (phase == 28) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
				fej.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				et.setVisibility(View.GONE);
				bt.setVisibility(View.GONE);
				inst.setVisibility(View.VISIBLE);
				et.setText("");
				tv2.setText("Step "+stepcounter+"/15");
				fej.setBackgroundResource(R.drawable.plate15);
				stat++;
				if (stat == 10) {
					phase = 29;
				}
			}

			else if (phase == 29) {
				stat = 0;
				myTimer.cancel();
				myTimer = new Timer();
				fej.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				et.setVisibility(View.VISIBLE);
				bt.setVisibility(View.VISIBLE);
				inst.setVisibility(View.GONE);
				tv.setText("What number did you see?");
				bt.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						// The last answer moves to phase 30; stepcounter becomes 16, but tv2 is
						// hidden from then on.
						phase = 30;
						stepcounter++;
						// Only "42" is accepted for the fifteenth plate.
						if (et.getText().toString().equals("42")) {
							correctcounter++;
						}
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {  
								TimerMethod();  
							}
						}, 0, del);
					}
				});

			}

			// The result screen hides the plate, question and step widgets. The timer started by
			// the last answer is not cancelled here, so this branch repeats on every tick with the
			// same values.
			if (phase == 30) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
				fej.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
				et.setVisibility(View.GONE);
				bt.setVisibility(View.GONE);
				inst.setVisibility(View.GONE);
				bt.setVisibility(View.GONE);
				tv2.setVisibility(View.GONE);
				lay.setVisibility(View.GONE);
				tv3.setVisibility(View.VISIBLE);
				bt2.setVisibility(View.VISIBLE);
				// The four bands are 12 to 15, 9 to 11, 7 to 8 and 0 to 6. They cover 0 to 15 with
				// no overlap, so exactly one setText applies; 10 correct, for example, lands in
				// the second band.
				if (correctcounter >= 12) {
					tv3.setText("Your Result: "+correctcounter+"/15\nYou are not color blind.\n\nFor more precise results please contact an eye doctor. "
							+ "Please note that various mobile phones may reproduce colors in very different ways, so this result are only for guiding purposes.");
				}
				if (correctcounter == 10||correctcounter == 11||correctcounter == 9) {
					tv3.setText("Your Result: "+correctcounter+"/15\nYou might have slight red-green color blindness.\n\nFor more precise results please contact an eye doctor. "
							+ "Please note that various mobile phones may reproduce colors in very different ways, so this result are only for guiding purposes.");
				}
				if (correctcounter == 8||correctcounter == 7) {
					tv3.setText("Your Result: "+correctcounter+"/15\nYou might have serious red-green color blindness.\n\nFor more precise results please contact an eye doctor. "
							+ "Please note that various mobile phones may reproduce colors in very different ways, so this result are only for guiding purposes.");
				}
				if (correctcounter < 7) {
					tv3.setText("Your Result: "+correctcounter+"/15\nYou are color blind.\n\nFor more precise results please contact an eye doctor. "
							+ "Please note that various mobile phones may reproduce colors in very different ways, so this result are only for guiding purposes.");
				}
				// Leaves the test for Trainings and finishes this activity.
				bt2.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						finish();
						Intent intent = new Intent(CB_Step1.this, Trainings.class); 
						startActivity(intent);
					}
				});
			}
		}
	};

	
	/**
	 * The back key opens a Quit/Continue dialog instead of leaving. Returning true consumes the
	 * key, and any other key goes to the default handling.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPressed = 1;
			// A manual pause, as with the pause button, freezes the sound or the timer while the
			// dialog is open.
			onPause();
			dialog = new Dialog(CB_Step1.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(this);
			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
			// Restart step is hidden here, so this dialog shows only Quit and Continue.
			dRest.setVisibility(View.GONE);
			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext.setText("If you wish to quit from the test, press Quit. You can continue the test by pressing Continue.\n\n\n\n");
			dQuit.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {
					myTimer.cancel();
					dialog.dismiss();
					finish();
					Intent intent = new Intent(CB_Step1.this, Trainings.class); 
					startActivity(intent);
				}
			});
			dCont.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {	
					// Continue uses cancel rather than dismiss, so the registered onCancel resumes
					// the test, the same path as pressing back on the dialog.
					dialog.cancel();
				}
			});
			dRest.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {	
					dialog.dismiss();
					finish();
					Intent intent = new Intent(CB_Step1.this, CB_Step1.class); 
					startActivity(intent);
				}
			});
			dialog.show();


			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * null in cim means the intro sound is over and the timer drives the test, so the timer is
	 * cancelled. Otherwise the sound is paused and its position kept for seekTo. Both paths set
	 * paused to 1.
	 */
	protected void onPause() {
		super.onPause();
		if (cim == null) {
			paused = 1;
			// Cancelling the timer keeps phase and stat, so a resume continues the same plate from
			// the tick it reached.
			myTimer.cancel();
		}
		else if (cim != null) {
			paused = 1;
			cim.pause();
			length = cim.getCurrentPosition();
		}

	}

	/**
	 * Runs on the system lifecycle and on every manual call. On first launch paused is 0, so
	 * nothing is restarted, and the sound started in onCreate simply keeps playing.
	 */
	protected void onResume() {
		super.onResume();
		if (cim == null) {
			// The old timer is cancelled again, which java.util.Timer allows, and replaced so a
			// new schedule can be accepted.
			myTimer.cancel();
			myTimer = new Timer();
			// Ticking restarts only after a pause. If the pause came during a question, the next
			// tick re-runs that odd branch, which cancels the timer again and leaves the question
			// waiting.
			if (paused == 1) {
				myTimer.schedule(new TimerTask() {
					@Override
					public void run() {  
						TimerMethod();  
					}
				}, 0, del);
			}
		}
		else if (cim != null) {
			resumed = 1;
			if (paused == 1) {
				// Seeking to the saved length continues the intro from where onPause stopped it.
				cim.seekTo(length);
				cim.start();
				// Replaces onCreate's listener, whose paused == 0 test would now block ticking,
				// because paused stays 1 from here on.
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
	 * All three dialogs register this activity as their cancel listener, so cancelling any of them
	 * resumes the sound or the timer through onResume.
	 */
	public void onCancel(DialogInterface dialog) {
		onResume();
	}

}
