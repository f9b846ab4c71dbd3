/*
 * Runs step 5 of the Hyper training: it plays a narration clip, then drives a fixed-rate timer
 * whose ticks set the instruction text and, after enough ticks, open step 6. Ticks arrive on the
 * timer thread and are handed to the UI thread through TimerMethod and Timer_Tick. The cim field
 * doubles as a state flag: while it is non-null the narration phase is active, and once the first
 * tick nulls it, onPause and onResume switch from pausing and seeking the audio to cancelling and
 * recreating the timer. The pause button and the Back key open the same quit, continue or restart
 * dialog, and a second dialog lets the user jump to any step from 1 to 8.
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

/**
 * Implements OnCancelListener so that cancelling either dialog resumes the step through onCancel.
 */
public class Hyper_Step5 extends Activity implements OnCancelListener {


    /**
     * del is the time between the timer ticks in milisec
     * intentcounter counts the timer ticks; after 10 ticks the next step starts.
     */
    int phase = 0;
    /**
     * With the tick count below, a 3000 ms period makes the timer phase last about 30 seconds
     * after the narration ends.
     */
    long del = 3000L;
    int rub_stat = 0;
    int inTimer = 0;
    int palmcounter = 0;
    int intentcounter = 0;
    int voice_controller = 0;
    /**
     * Set to 1 by onPause and only reset by onCreate, so after any pause every later onResume
     * restarts the audio or the timer.
     */
    int paused = 0;
    int resumed = 0;
    /**
     * Narration position in milliseconds, saved by onPause and restored with seekTo in onResume.
     */
    int length;
    /**
     * Step number picked in the jump dialog, kept between 1 and 8 by the arrow buttons.
     */
    int stepx;

    ImageView stepp;
    TextView help;
    TextView inst;
    ImageView fej;
    ImageView var;
    MediaPlayer cim;
    Button pauseb;
    Button jump;
    String intentclass;
    String state;
    MediaPlayer focus;
    MediaPlayer close;
//Timer Variable
    Timer myTimer;
    protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;
    //Dialog variables
    Dialog dialog;
    Dialog dialogjump;
    //Dialog variables
    TextView dialogtext;
    TextView jumptext;
    TextView jumpstep;
    Button dQuit;
    Button dCont;
    Button dRest;
    Button djumpJump;
    Button djumpCont;
    Button djumpLeft;
    Button djumpRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.xhyper_step5);

        // Keeps the display from sleeping while the step runs without any touches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        pauseb = (Button)findViewById(R.id.pauseb3);
        stepp = (ImageView) findViewById(R.id.xHyper_2_4_6);
        help = (TextView) findViewById(R.id.Step3help);
        inst = (TextView) findViewById(R.id.Step3inst);
        help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        help.setText("Close your eyes and imagine the flame it is between your eyebrows. This may be hard at first time but keep practicing and it gets easier.");
        inst.setText("STARTING");
        fej = (ImageView)findViewById(R.id.Step3fej);
        var = (ImageView) findViewById(R.id.Step3var);
        fej.setBackgroundResource(R.drawable.fej_def);
        var.setBackgroundResource(R.drawable.yoga_b_b);
        phase = 0;


        // The timer only starts once this narration clip completes.
        cim = MediaPlayer.create(Hyper_Step5.this, R.raw.hyper_e);
        focus = MediaPlayer.create(Hyper_Step5.this, R.raw.focus);
        close = MediaPlayer.create(Hyper_Step5.this, R.raw.close);
        myTimer = new Timer();
        paused = 0;
        //Timer
        cim.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer cim) {

                // paused is still 0 only if the step was never paused during the narration; after
                // such a pause, onResume installs its own completion listener instead.
                if (paused == 0) {
                    // The first tick fires immediately, then one every del ms, on the Timer's
                    // background thread.
                    myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            TimerMethod();
                            // Uses the listener's parameter because TimerMethod has already set
                            // the field to null.
                            cim.release();
                        }

                    }, 0, del);
                }
            }
        });
        // resumed is 0 on a fresh instance, so the narration starts as soon as the activity is
        // created.
        if (resumed == 0) {
            cim.start();
        }

        pauseb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls onPause directly so the audio or timer stops while the dialog is open;
                // Continue or cancelling the dialog undo this through onResume.
                onPause();
                dialog = new Dialog(Hyper_Step5.this);
                dialog.setOnCancelListener(Hyper_Step5.this);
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
                        // The timer is cancelled before leaving so no later tick can open step 6
                        // after the user quits.
                        myTimer.cancel();
                        dialog.dismiss();
                        finish();
                        Intent intent = new Intent(Hyper_Step5.this, Trainings.class);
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
                        // Replaces this activity with a fresh instance, which resets the counters
                        // and replays the narration from the start.
                        dialog.dismiss();
                        finish();
                        Intent intent = new Intent(Hyper_Step5.this, Hyper_Step5.class);
                        startActivity(intent);
                    }
                });
                dialog.show();
            }
        });

        jump = (Button)findViewById(R.id.jumps3);
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPause();
                dialogjump = new Dialog(Hyper_Step5.this);
                dialogjump.setOnCancelListener(Hyper_Step5.this);
                dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogjump.setContentView(R.layout.dialogjump);
                // Cancelable, so Back on the dialog triggers onCancel and resumes the step.
                dialogjump.setCancelable(true);

                jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
                jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
                djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
                djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
                djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
                djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);


                jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

                // The picker starts at this step's own number.
                jumpstep.setText("5");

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
                        // The step is read back from the label, so the last value set by the
                        // arrows is used.
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        dialogjump.dismiss();
                        finish();
                        Intent intent = null;

                        try {
                            // The target is found by class name in this package, so stepx 6 gives
                            // Hyper_Step6; a class with that exact name must exist.
                            intent = new Intent(Hyper_Step5.this, Class.forName("com.drasanix.eyetrainer.Pro.Hyper.Hyper_Step" + stepx));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    }
                });
                djumpLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        // Wraps around: left from 1 goes to 8.
                        if (stepx == 1){
                            stepx = 8;
                        } else stepx--;
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });
                djumpRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        // Wraps around: right from 8 goes back to 1.
                        if (stepx == 8){
                            stepx = 1;
                        } else stepx++;
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });
                dialogjump.show();
            }
        });


    }

    /**
     * Nulling cim here marks the narration phase as over, which is what makes onPause and onResume
     * handle the timer instead of the audio from then on.
     */
    private void TimerMethod() {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.
        //We call the method that will work with the UI
        //through the runOnUiThread method.
        cim = null;
        this.runOnUiThread(Timer_Tick);

    }

    /**
     * Each tick adds one to intentcounter, but the move to step 6 is checked before the increment,
     * so it happens on the eleventh tick: ticks at 0, 3, ..., 27 s raise the count to 10, and the
     * tick at 30 s sees 10 and opens step 6.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
//This method runs in the same thread as the UI.

            voice_controller = 1;



                // finish and startActivity do not end this method, so the phase block below still
                // runs once more on this tick.
                if (intentcounter == 10) {

                    myTimer.cancel();
                    Hyper_Step5.this.finish();
                    focus.release();
                    close.release();
                    Intent intent = new Intent(Hyper_Step5.this, Hyper_Step6.class);
                    startActivity(intent);
                }
            // phase is only ever set to 0, so this block runs on every tick.
            if (phase == 0) {

                var.setBackgroundResource(R.drawable.yoga_b_b);

                intentcounter++;
                phase = 0;
                inst.setText("FOCUS");
            }

        }
    };



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed by returning true, so it opens the quit dialog instead of closing the
        // step.
        if (keyCode == KeyEvent.KEYCODE_BACK) {


            onPause();
            dialog = new Dialog(Hyper_Step5.this);
            dialog.setOnCancelListener(Hyper_Step5.this);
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
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(Hyper_Step5.this, Trainings.class);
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
                    Intent intent = new Intent(Hyper_Step5.this, Hyper_Step5.class);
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
        // cim is null once the first tick has run, which means the timer phase is active;
        // otherwise the narration is still playing and is paused with its position saved.
        if (cim == null) {
            paused = 1;
            myTimer.cancel();
        }
        else if (cim != null) {
                paused = 1;
                cim.pause();
                length = cim.getCurrentPosition();


        }
    }

    @Override
    protected void onResume() {


        super.onResume();

        if (cim == null) {
            // Cancelling and then replacing covers both a timer that is still running and one that
            // onPause has already cancelled.
            myTimer.cancel();
            myTimer = new Timer();
            if (paused == 1){

                // Restarted ticks begin at once and intentcounter keeps its value, so the count
                // goes on from where it stopped instead of starting again at 0.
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
            // On the first onResume after onCreate paused is 0, so the narration already started
            // in onCreate is left alone.
            if (paused == 1) {
                // Resumes playback from the position saved in onPause rather than from the start.
                cim.seekTo(length);
                cim.start();
                // Replaces the onCreate listener with one that schedules the timer without
                // checking paused, because paused stays 1 after any pause.
                cim.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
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
     * Called when either dialog is cancelled; resumes the step the same way the Continue buttons
     * do.
     */
    public void onCancel(DialogInterface dialog) {
        onResume();
    }
}
