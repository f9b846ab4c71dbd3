/*
 * Runs one timed step of an eye exercise. A narration clip plays first. When it completes, a Timer
 * fires every del milliseconds, and each tick hops to the UI thread to show "FOCUS" and count up
 * until a count of 10 opens Hyper_Step8. The pause button and the Back key both pause the activity
 * and show a quit/continue/restart dialog, while the jump button shows a picker that cycles a step
 * number from 1 to 8 and opens the matching step class. Pausing and resuming branch on whether cim
 * is null, which TimerMethod sets once the ticks start.
 */
package com.drasanix.eyetrainer.Pro.Hyper;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasanix.eyetrainer.Pro.Trainings;
import com.drasanix.eyetrainer.R;

import java.util.Timer;
import java.util.TimerTask;

public class Hyper_Step7 extends Activity implements OnCancelListener{
		
	ImageView var, fej, stepp;
	TextView help, inst;
	int phase = 0;
	Timer myTimer;
	MediaPlayer cim, focus, close;
	String intentclass;
	Dialog dialog, dialogjump;
	TextView dialogtext, jumptext, jumpstep;
	Button dQuit, dCont, dRest, jump, djumpCont, djumpJump, djumpLeft, djumpRight, pauseb;

	/**
	 * Tick period in milliseconds. Since the first tick runs at delay 0, the 10-tick count ends
	 * about 30 seconds after the narration finishes.
	 */
	long del = 3000;
	int rub_stat =0;
	int stepx;
	int inTimer = 0;
	int palmcounter = 0;
	int intentcounter = 0;
	String state;
	int voice_controller = 0;
	/**
	 * paused is set to 1 in onPause and gates whether onResume reschedules ticks or restarts
	 * narration. length holds the narration position in milliseconds saved at pause.
	 */
	int paused = 0, length, resumeFlag = 0;
	
	protected Handler _taskHandler = new Handler(); 
	protected Boolean isComplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xhyper_step7);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		pauseb=(Button)findViewById(R.id.pauseb3);
		stepp = (ImageView) findViewById(R.id.xHyper_2_4_6);
		help = (TextView) findViewById(R.id.Step3help);
		inst = (TextView) findViewById(R.id.Step3inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));	
		help.setText("Close your eyes and imagine the flame it is between your eyebrows. This may be hard at first time but keep practicing and it gets easier.");
		inst.setText("STARTING");
		
		fej = (ImageView) findViewById(R.id.Step3fej);
		var = (ImageView) findViewById(R.id.Step3var);
		
		fej.setBackgroundResource(R.drawable.fej_def);
		var.setBackgroundResource(R.drawable.yoga_b_b);

		phase = 0;
		
		cim = MediaPlayer.create(this, R.raw.hyper_g);
		focus = MediaPlayer.create(this, R.raw.focus);
		close = MediaPlayer.create(this, R.raw.close);
		myTimer = new Timer();
		paused = 0;
		// PLAY BACKGROUND
		cim.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(final MediaPlayer arg0) {
				if (paused == 0){
				// The first tick runs immediately, then every del ms, on the Timer's background
				// thread rather than the UI thread.
				myTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						TimerMethod();
						arg0.release();
					}
				}, 0, del); }
			}
		});
		
		// A fresh instance has resumeFlag 0 here, because onResume, which sets it, runs only after
		// onCreate.
		if (resumeFlag == 0){
		cim.start();
		}
		
		pauseb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Calls the activity's own onPause so the narration is paused or the Timer
				// cancelled before the dialog appears. Continue or cancelling the dialog later
				// calls onResume.
				onPause();
				dialog = new Dialog(Hyper_Step7.this);
				dialog.setOnCancelListener(Hyper_Step7.this);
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
						// Stops scheduled ticks before leaving for Trainings.
						myTimer.cancel();
						dialog.dismiss();
						finish();
						Intent intent = new Intent(Hyper_Step7.this, Trainings.class);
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
						// Finishes this instance and starts a new one of the same class, which
						// begins again from the narration.
						Intent intent = new Intent(Hyper_Step7.this, Hyper_Step7.class);
						startActivity(intent);
					}
				});
				dialog.show();
			}
		});
		
		jump=(Button)findViewById(R.id.jumps3);
		jump.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPause();
				dialogjump=new Dialog(Hyper_Step7.this);
				dialogjump.setOnCancelListener(Hyper_Step7.this);
			    dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    dialogjump.setContentView(R.layout.dialogjump);
			    dialogjump.setCancelable(true);
			    jumptext=(TextView)dialogjump.findViewById(R.id.jumpdialogtext);
			    jumpstep=(TextView)dialogjump.findViewById(R.id.jumpdialogstep);
			    djumpCont=(Button)dialogjump.findViewById(R.id.jumpdialogcontinue);
			    djumpJump=(Button)dialogjump.findViewById(R.id.jumpdialogjump);
			    djumpLeft=(Button)dialogjump.findViewById(R.id.jumpLeft);
			    djumpRight=(Button)dialogjump.findViewById(R.id.jumpRight);
			    jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
			    // The picker starts at this step's own number.
			    jumpstep.setText("7");
			    jumptext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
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
						// The picker only ever shows the initial 7 or a value from 1 to 8 set by
						// the arrow buttons, so parsing it yields a step number.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.dismiss();
						finish();
						Intent intent = null;
						try {
							// The target is looked up by class name, so step n maps to Hyper_Step
							// followed by n in this package. If the lookup fails, the stack trace
							// is printed and intent remains null.
							intent = new Intent(Hyper_Step7.this, Class.forName("com.drasanix.eyetrainer.Pro.Hyper.Hyper_Step"+stepx));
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
						// Wraps downward: from 1 the picker goes to 8, and from 5 it goes to 4.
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
						// Wraps upward: from 8 the picker goes to 1, and from 3 it goes to 4.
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
	 * Runs on the Timer thread. Clearing cim marks the narration as over, which switches onPause
	 * and onResume to Timer handling. The view updates are posted to the main thread because views
	 * may only be touched there.
	 */
	private void TimerMethod() {
		cim = null;
		this.runOnUiThread(Timer_Tick);
	}

	private Runnable Timer_Tick = new Runnable() {

		public void run() {
			  voice_controller =1;

				// The check runs before the increment, so the counter must already be 10 from
				// earlier ticks. With del at 3000 that is the eleventh tick, about 30 seconds in.
				// The Timer is cancelled before finishing so no further ticks are scheduled.
				if (intentcounter == 10){			     
				      myTimer.cancel();
				      Hyper_Step7.this.finish();
				      focus.release();
				      close.release();
				      
				      Intent intent = new Intent(Hyper_Step7.this, Hyper_Step8.class);
		              startActivity(intent);	      
				}
				  
				  // phase is only ever set to 0, so every tick takes this branch and adds one to
				  // intentcounter.
				  if (phase == 0){
					var.setBackgroundResource(R.drawable.yoga_b_b);  
					intentcounter++;
					phase = 0;
					inst.setText("FOCUS");
				    }
		}	
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the same dialog as the pause button. Returning true consumes the key so the
		// default Back handling does not finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onPause();
			dialog=new Dialog(Hyper_Step7.this);
			dialog.setOnCancelListener(Hyper_Step7.this);
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dialog.setContentView(R.layout.dialogback);
		    dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
		    dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
		    dCont=(Button)dialog.findViewById(R.id.dialogContinue);
		    dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);
		    dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/berlin-sans-fb-demi-bold.ttf"));
		    dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
		    dQuit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myTimer.cancel();
					dialog.dismiss();
					finish();
					Intent intent = new Intent(Hyper_Step7.this,Trainings.class);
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
					Intent intent = new Intent(Hyper_Step7.this,Hyper_Step7.class);
					startActivity(intent);
				}
			});
		    dialog.show();
		    return true;
		}
		else {return super.onKeyDown(keyCode, event);}
	}

	
	protected void onPause() {
		super.onPause();	
		// Once ticks are running, cim is null, so pausing cancels the Timer. A cancelled
		// java.util.Timer cannot accept new tasks, which is why onResume builds a new one.
		if (cim == null) {
			paused = 1;
			myTimer.cancel();
		}
		else {
		if (cim != null) {
			paused = 1;
			cim.pause();
			// The position is saved so onResume can seek back to it.
			length = cim.getCurrentPosition();
		}
		}
	}

	protected void onResume() {
		super.onResume();
		// The old Timer is cancelled and replaced. Ticks are rescheduled only when paused is 1, so
		// a resume arriving with paused still 0 schedules nothing.
		if (cim == null) {
			myTimer.cancel();
			myTimer = new Timer();
			if (paused == 1){
			myTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					TimerMethod();
				}
			}, 0, del); }
		}
		else {
		if (cim != null) {
			// While the narration is still loaded, resuming after a pause seeks to the saved
			// position and restarts it. The completion listener set here, unlike the one in
			// onCreate, does not check paused before scheduling ticks.
			resumeFlag = 1;
			if (paused == 1){
			cim.seekTo(length);
			cim.start();
			cim.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(final MediaPlayer arg0) {
					myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod();
							arg0.release();
						}
					}, 0, del); 
				}
			});

		}
		}
		}
	}
		
	/**
	 * Cancelling either dialog, by Back or by a touch outside it, resumes the step the same way
	 * Continue does.
	 */
	public void onCancel(DialogInterface dialog) {
		onResume();
	}
}
