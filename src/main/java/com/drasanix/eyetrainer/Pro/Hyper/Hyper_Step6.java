/*
 * Runs step six of an eye exercise: it plays a spoken instruction clip, then counts out a focus
 * interval and opens step seven. When the clip finishes, a Timer starts ticking. Each tick calls
 * TimerMethod, which hands the UI work to Timer_Tick on the main thread, where the ticks are
 * counted. Whether cim is null marks the phase: it is set while audio plays and null once ticking
 * has begun, and onPause and onResume use this to stop or restart either the audio or the timer.
 * The pause button and the back key open a quit/continue/restart dialog, and the jump button opens
 * a picker for steps 1 to 8.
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
import android.media.MediaPlayer.OnCompletionListener;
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

public class Hyper_Step6 extends Activity implements OnCancelListener{
	ImageView backgroundImage;
	ImageView overlayImage;
	ImageView stepImage;
	MediaPlayer cim;
	TextView help;
	TextView inst;
	Timer myTimer;
	Button pauseb;
	Button jump;
	Dialog dialog;
	Dialog dialogjump;
	TextView dialogtext;
	Button dCont;
	Button dQuit;
	Button dRest;
	Button djumpCont;
	Button djumpJump;
	Button djumpLeft;
	Button djumpRight;
	TextView jumptext;
	TextView jumpstep;
	int stepx;
    /**
     * Placeholder only; onCreate overwrites it with a value derived from focusTime.
     */
    long period = 250L;
    /**
     * Focus length in seconds, read from preferences by LoadFtime.
     */
    long focusTime;

	/**
	 * Only 0 is ever assigned in this class, so the focus branch of Timer_Tick runs on every tick.
	 */
	int phase = 0;


	int rub_stat = 0; 
	int inTimer = 0;
	int palmcounter = 0;
	/**
	 * Number of ticks handled so far; Timer_Tick moves on to step seven once it reaches 20.
	 */
	int intentcounter = 0;
	int voice_controller = 0;
	SharedPreferences sharedPreferences;
	String state;
	String intentclass;
    /**
     * Becomes 1 once onPause has run; onResume reschedules or replays only when it is 1.
     */
    int paused = 0;
    int pausePosition;
    int resumed = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xhyper_step6);
		LoadFtime();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// focus time in seconds, spread over 20 timer ticks
		period = focusTime*1000/20;
		pauseb = (Button) findViewById(R.id.xYoga_pauseb1);
        stepImage = (ImageView) findViewById(R.id.xHyper_2_4_6);
		help = (TextView) findViewById(R.id.xYoga_Step1help);
		inst = (TextView) findViewById(R.id.xYoga_Step1inst);
		help.setTypeface(Typeface.createFromAsset(this.getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(this.getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Open your eyes and focus on the candle light again without blinking. You may feel the urge to move your eyes or close them but try to resist. Your eyes may start watering but it is normal.");
		inst.setText("STARTING");
		backgroundImage = (ImageView) findViewById(R.id.xYoga_Step1fej);
		overlayImage = (ImageView) findViewById(R.id.xYoga_Step1var);
		backgroundImage.setBackgroundResource(R.drawable.hyper_b);
		overlayImage.setBackgroundResource(R.drawable.yoga_closed);
		overlayImage.setVisibility(View.GONE);
		phase = 0;
		cim = MediaPlayer.create(this, R.raw.hyper_f);
		myTimer = new Timer();
        paused = 0;
        cim.setOnCompletionListener(new OnCompletionListener(){
            public void onCompletion(final MediaPlayer cim){
                // If the activity was paused before the clip ended, no timer is started here;
                // onResume installs its own completion listener instead.
                if(paused==0){
                    // The first tick fires immediately (delay 0) and then repeats every period ms
                    // on the Timer's background thread.
                    myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            TimerMethod();
                            cim.release();
                        }
                    }, 0, period);
                }
            }
        });
        // For a fresh instance onResume has not run yet, so resumed is still 0 here and the clip
        // starts.
        if(resumed==0){cim.start();}
		pauseb.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// onPause is called directly to stop the audio or the timer while the dialog is
				// open.
				onPause();
				dialog = new Dialog(Hyper_Step6.this);
				dialog.setOnCancelListener(Hyper_Step6.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
				dQuit.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						// The timer is cancelled so that a pending tick cannot open step seven
						// after the user quits.
						myTimer.cancel();
						dialog.dismiss();
						finish();
						Intent intent = new Intent(Hyper_Step6.this,
								Trainings.class);
						startActivity(intent);
					}
				});
				dCont.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						dialog.dismiss();
						// onResume seeks back to the saved audio position or starts a fresh timer,
						// depending on the phase.
						onResume();
					}
				});
				dRest.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						dialog.dismiss();
						// Relaunching this activity gives a new instance, so intentcounter and the
						// audio start over.
						finish();
						Intent intent = new Intent(Hyper_Step6.this,
								Hyper_Step6.class);
						startActivity(intent);
					}
				});
				dialog.show();
			}
		});
		jump = (Button) findViewById(R.id.xYoga_jump1);
		jump.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				onPause();
				dialogjump = new Dialog(Hyper_Step6.this);
				dialogjump.setOnCancelListener(Hyper_Step6.this);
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
				// The picker starts at the current step number.
				jumpstep.setText("6");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");
				djumpCont.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						dialogjump.dismiss();
						onResume();
					}
				});
				djumpJump.setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.dismiss();	
						finish();
						Intent intent = null;
						try {
							 // Builds the target class name from the chosen number; the arrows
							 // keep it between 1 and 8. If the lookup fails, intent stays null.
							 intent = new Intent(Hyper_Step6.this,Class.forName("com.drasanix.eyetrainer.Pro.Hyper.Hyper_Step"+stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						startActivity(intent);
					}
				});
				djumpLeft.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// The picker wraps around, so pressing left at 1 shows 8.
						if(stepx==1){stepx=8;}
						else{stepx--;}
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				djumpRight.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Pressing right at 8 wraps back to 1.
						if(stepx==8){stepx=1;}
						else{stepx++;}
						jumpstep.setText(String.valueOf(stepx));
					}
				});
		dialogjump.show();
			}
		});
	}
	/**
	 * Runs on the Timer thread. Setting cim to null tells onPause and onResume that the audio
	 * phase is over, and the view updates are posted to the UI thread.
	 */
	private void TimerMethod(){
		cim = null;
        this.runOnUiThread(Timer_Tick);
	}
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
	private Runnable Timer_Tick = new Runnable() {
		public void run() {

			voice_controller = 1;


			// The check comes before the increment. The tick at time 0 raises the count from 0 to
			// 1, and the tick at 20*period finds 20 and opens step seven, so the focus lasts
			// focusTime seconds. With 15 s that is 20*750 ms.
			if(intentcounter==20){
					myTimer.cancel();
					finish();
					Intent intent = new Intent(Hyper_Step6.this,
							Hyper_Step7.class);
					startActivity(intent);
				}
				if (phase == 0) {
					overlayImage
							.setBackgroundResource(R.drawable.yoga_closed);
					intentcounter++;
					phase = 0;
					inst.setText("FOCUS");
				} 
}};
/**
 * The back key shows the same dialog as the pause button instead of leaving the activity.
 */
public boolean onKeyDown(int keyCode, KeyEvent event)  {
    if (keyCode == KeyEvent.KEYCODE_BACK)   {
        onPause();
		dialog = new Dialog(Hyper_Step6.this);
		dialog.setOnCancelListener(Hyper_Step6.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogback);
		dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
		dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
		dCont = (Button) dialog.findViewById(R.id.dialogContinue);
		dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
		dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
		dQuit.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				myTimer.cancel();
				dialog.dismiss();
				finish();
				Intent intent = new Intent(Hyper_Step6.this,
						Trainings.class);
				startActivity(intent);
			}
		});
		dCont.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
				onResume();
			}
		});
		dRest.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
				finish();
				Intent intent = new Intent(Hyper_Step6.this,
						Hyper_Step6.class);
				startActivity(intent);
			}
		});
		dialog.show();
        // Returning true consumes the back press, so the activity is not closed.
        return true;
    }

    return super.onKeyDown(keyCode, event);
}
    @Override
    protected void onPause() {
        super.onPause();
        // Timer phase. A cancelled Timer cannot schedule again, which is why onResume creates a
        // new one.
        if(cim==null){
            paused=1;
            myTimer.cancel();
        }else if(cim != null){
            paused = 1;
            cim.pause();
            // The playback position is saved so that onResume can seek back to it.
            pausePosition = cim.getCurrentPosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(cim==null){
            // The old timer is cancelled first so that two timers never tick at once, and a new
            // one replaces it.
            myTimer.cancel();
            myTimer = new Timer();
            // On the first onResume after onCreate, paused is still 0, so nothing is scheduled and
            // the completion listener from onCreate starts the timer later.
            if(paused==1){
                myTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        TimerMethod();
                    }
                }, 0, period);
            }
        }
        else if(cim != null){
            resumed = 1;
            // During the first resume of a fresh instance paused is 0, so the clip started in
            // onCreate keeps playing untouched.
            if(paused==1){
                cim.seekTo(pausePosition);
                cim.start();
                // Replaces the onCreate listener. This one schedules the ticks without checking
                // paused.
                cim.setOnCompletionListener(new OnCompletionListener(){
                    public void onCompletion(final MediaPlayer cim){
                        myTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                TimerMethod();
                                cim.release();
                            }
                        }, 0, period);
                    }
                });
            }
        }
    }
    public void LoadFtime(){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // Falls back to 15 seconds when no "ftime" value has been saved.
        focusTime = sharedPreferences.getLong("ftime", 15);
    }

    /**
     * Cancelling either dialog with back or an outside tap resumes the step, just like Continue.
     */
    public void onCancel(DialogInterface dialog) {
        onResume();
    }
}
