/*
 * Runs one timed exercise screen. A spoken instruction plays first, then a repeating timer swings
 * a head image back and forth five times, then the screen moves on to the next step screen. When
 * the instruction sound completes, a Timer fires every del milliseconds on a background thread.
 * Each tick nulls cim and posts Timer_Tick to the UI thread, which counts ticks in intentcounter
 * and starts rotations at fixed counts. The cim field also marks the phase: while it is non-null,
 * onPause and onResume pause and seek the sound, and once it is null they cancel and rebuild the
 * timer.
 */
package com.drasanix.eyetrainer.Pro.Myopia;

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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasanix.eyetrainer.Pro.Trainings;
import com.drasanix.eyetrainer.R;

import java.util.Timer;
import java.util.TimerTask;

public class Myopia_Step3 extends Activity implements OnCancelListener {

    /**
     * Tick period in milliseconds for the exercise timer. Eight ticks are 8 × 310 = 2480 ms, which
     * roughly matches the 2500 ms each swing animation lasts, so each swing ends about when the
     * next one starts.
     */
    long del = 310;
    int rub_stat = 0;
    MediaPlayer stretch, pullin;
    ImageView distantFocus, animatedHead;
    /**
     * intentcounter counts timer ticks and alone decides which swing starts and when the step
     * ends. animHelper turns to 1 after the first tick so that AnimationFirst runs only once, even
     * after a pause and resume.
     */
    int counter = 0, inTimer = 0, palmcounter = 0, intentcounter = 0,
            voice_controller = 0, animSignal = 10, animHelper = 0;
    Button pauseb, jump, djumpCont, djumpJump, djumpRight,
            djumpLeft;
    TextView help, inst, dialogtext, jumptext, jumpstep;
    ImageView fej;
    Dialog dialog;
    Dialog dialogjump;
    Button dQuit, dCont, dRest;
    long mElapsedAtPause = 0;
    boolean mPaused = false;
     /**
      * paused turns to 1 on the first onPause and is never set back to 0 in this class, so every
      * later onResume restarts the timer or the sound. resumed is set in onResume, but onCreate
      * reads it before the first onResume runs, so a fresh instance always starts the instruction
      * sound.
      */
     int paused = 0, resumed = 0;
     /**
      * Instruction sound player. TimerMethod sets it to null on the first tick, which switches
      * onPause and onResume from sound handling to timer handling.
      */
     MediaPlayer cim;
    /**
     * A cancelled java.util.Timer cannot take new tasks, so onResume replaces it with a new
     * instance instead of rescheduling on the old one.
     */
    Timer myTimer;
    /**
     * stepx holds the step number shown in the jump dialog. length holds the sound position in
     * milliseconds, saved in onPause and restored with seekTo in onResume.
     */
    int stepx, length;
    String intentclass, state;
    RotateAnimation moveFirst, moveLR, moveRL;
    protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.xmyopia_step3);
        // Keeps the display on for the whole exercise, since the user does not touch the screen
        // between ticks.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Components initialization

        pauseb = (Button) findViewById(R.id.pauseb10);
        help = (TextView) findViewById(R.id.Step10help);
        inst = (TextView) findViewById(R.id.Step10inst);
        help.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));

        help.setText("Hold your thumb in front of you at arm's length. Focus on your thumb and slowly move your head back and forth. ");
        inst.setText("STARTING");

        fej = (ImageView) findViewById(R.id.Step10fej);
        distantFocus = (ImageView) findViewById(R.id.Step10var);
        animatedHead = (ImageView) findViewById(R.id.Step10var2);

        // Animation switch to First status
        fej.setBackgroundResource(R.drawable.myopia_d);
        distantFocus.setBackgroundResource(R.drawable.distant_focus);
        distantFocus.setVisibility(View.GONE);
        animatedHead.setBackgroundResource(R.drawable.fejtoanimmyopia_open);

        counter = 0;
        // Starts out non-null, which tells onPause and onResume that the training is still in its
        // sound phase.
        cim = MediaPlayer.create(this, R.raw.myopiastep_c); // Sound set for
                                                            // first time
        // set the notes sounds for later use
        stretch = MediaPlayer.create(this, R.raw.stretch);
        pullin = MediaPlayer.create(this, R.raw.pullin);
        // set the timer
        myTimer = new Timer();
        // While paused is 0, the completion listener below may start the timer. A pause before the
        // sound ends blocks that listener, and onResume then installs its own listener instead.
        paused = 0; // This will take care of the onResume and onPause blocks'
                    // mixups

        cim.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // This will be called after the Sound End
            public void onCompletion(MediaPlayer cim) {

                if (paused == 0) {
                    // Delay 0 makes the first tick run at once, so tick n runs about n × 310 ms
                    // after the sound ends.
                    myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            TimerMethod();
                            // Here cim is the MediaPlayer passed to onCompletion, not the field;
                            // that parameter hides the field within the callback.
                            cim.release();

                        }
                    }, 0, del);
                }

            }
        });

        // On a fresh instance resumed is always 0 at this point, so the sound starts here rather
        // than in onResume.
        if ((resumed) == 0) {
            cim.start();
        }

        pauseb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Calls the lifecycle method directly to freeze the sound or timer while the
                // dialog is open. Continue then undoes this through onResume.
                onPause();
                // Back Dialog for restarting from step, quit from training, or
                // simple continue
                dialog = new Dialog(Myopia_Step3.this);
                // Cancelling the dialog, for example with back or a tap outside, goes to onCancel,
                // which resumes just like Continue.
                dialog.setOnCancelListener(Myopia_Step3.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogback);
                dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
                dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
                dCont = (Button) dialog.findViewById(R.id.dialogContinue);
                dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

                dialogtext
                        .setTypeface(Typeface.createFromAsset(getAssets(),
                                "fonts/berlin-sans-fb-demi-bold.ttf"));
                dialogtext
                        .setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

                // Dialog Quit press
                dQuit.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Quit from Traning

                        myTimer.cancel();
                        dialog.dismiss();

                        // Quit stops the timer first, so no further tick can start Myopia_Step4
                        // after this screen has handed over to Trainings.
                        finish();
                        Intent intent = new Intent(Myopia_Step3.this,
                                Trainings.class);
                        startActivity(intent);

                    }
                });
                // Dialog Continue press
                dCont.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Continue Traning
                        dialog.dismiss();
                        onResume();
                    }
                });
                // Dialog Restart from Step
                dRest.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Restart step
                        dialog.dismiss();
                        // Restart opens a new instance of this activity, so every counter returns
                        // to its initial value and the instruction sound plays again from the
                        // start.
                        finish();
                        Intent intent = new Intent(Myopia_Step3.this,
                                Myopia_Step3.class);
                        startActivity(intent);
                    }
                });

                dialog.show();

            }

        });

        // Jump button
        jump = (Button) findViewById(R.id.jumps10);
        jump.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                onPause();

                dialogjump = new Dialog(Myopia_Step3.this);
                dialogjump.setOnCancelListener(Myopia_Step3.this);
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
                // The jump picker starts on this screen's own step number.
                jumpstep.setText("3");
                jumptext
                        .setTypeface(Typeface.createFromAsset(getAssets(),
                                "fonts/berlin-sans-fb-demi-bold.ttf"));
                jumptext.setText("Choose a step you would like to jump to!");

                djumpCont.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Continue
                        dialogjump.dismiss();
                        onResume();

                    }

                });

                djumpJump.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Reads the number back from the label, so the label is the only store of
                        // the chosen step between arrow presses.
                        stepx = Integer.parseInt(jumpstep.getText().toString());

                        dialogjump.dismiss();
                        finish();

                        Intent intent = null;
                        try {
                            // Builds the target class name from the step number. For example,
                            // stepx 2 gives com.drasanix.eyetrainer.Pro.Myopia.Myopia_Step2.
                            intent = new Intent(Myopia_Step3.this, Class.forName("com.drasanix.eyetrainer.Pro.Myopia.Myopia_Step"
                                    + stepx));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }

                        startActivity(intent);

                    }

                });
                // Left Right Counter
                djumpLeft.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());

                        // The left arrow wraps at the low end, so pressing it on 1 shows 5.
                        // Otherwise the number drops by one, for example 3 becomes 2.
                        if (stepx == 1) {
                            stepx = 5;
                        } else {
                            stepx--;
                        }

                        jumpstep.setText(String.valueOf(stepx));

                    }

                });

                djumpRight.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());

                        // The right arrow wraps at the high end, so 5 becomes 1. Together with the
                        // left arrow, this keeps the number in the range 1 to 5.
                        if (stepx == 5) {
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
        // This method is called directly by the timer
        // and runs in the same thread as the timer.

        // We call the method that will work with the UI
        // through the runOnUiThread method.
        cim = null;
        // Views may only be changed on the UI thread, so the tick's work is posted there instead
        // of running on the Timer thread.
        this.runOnUiThread(Timer_Tick);

    }

    /**
     * Runs once per tick on the UI thread. Every tick, intentcounter is read and then raised by
     * one, so each threshold below fires exactly once per run of the step.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {

            // This method runs in the same thread as the UI.

            // The location of the initial animation
            if (animHelper == 0) {
                // Holds the head at 0 degrees before the first swing. Its 60 ms duration is
                // shorter than one tick.
                AnimationFirst();
            }

            animHelper = 1;

            // 78 ticks are about 78 × 310 = 24180 ms after the sound ends. That leaves time for
            // the last swing, which starts at tick 72, to finish before the next step opens.
            if (intentcounter == 78) {
                // Stops the Timer, finishes the Activity and calls the next
                // step in training
                myTimer.cancel();
                finish();
                Intent intent = new Intent(Myopia_Step3.this,
                        Myopia_Step4.class);
                startActivity(intent);
            }

            // Return swings start 8 ticks after each outgoing swing, when the previous 2500 ms
            // rotation has about finished.
            if (intentcounter == 8 || intentcounter == 24
                    || intentcounter == 40 || intentcounter == 56
                    || intentcounter == 72) {

                inst.setText("SWINGING");
                AnimationLeftToRight();

            }

            // Outgoing swings start every 16 ticks, beginning with the very first tick, for five
            // swings in all.
            if (intentcounter == 0 || intentcounter == 16 || intentcounter == 32
                    || intentcounter == 48 || intentcounter == 64) {

                inst.setText("SWINGING");
                AnimationRightToLeft();
            }

            // Counter is changed
            intentcounter++;

        }
    };

    // Shows Dialog Window and repeats the same actions as the pause button

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back does not leave the screen. It pauses and shows the same quit, continue and restart
        // dialog as the pause button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Pauses Media Player and Timer if exists
            onPause();

            // Back Dialog
            dialog = new Dialog(Myopia_Step3.this);
            dialog.setOnCancelListener(Myopia_Step3.this);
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
                    // Quit from Traning

                    myTimer.cancel();
                    dialog.dismiss();

                    finish();
                    Intent intent = new Intent(Myopia_Step3.this,
                            Trainings.class);
                    startActivity(intent);

                }
            });

            dCont.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Continue Traning
                    dialog.dismiss();
                    onResume();

                }
            });

            dRest.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Restart step
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(Myopia_Step3.this,
                            Myopia_Step3.class);
                    startActivity(intent);
                }
            });

            dialog.show();
            // Returning true consumes the back press, so the default handling that would finish
            // the activity does not run.
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    // Called when the training is paused
    protected void onPause() {
        super.onPause();

        // The cim MediaPlayer is used for sound, if that's null, then only
        // the timer has to be stopped
        if (cim == null) {
            // This branch covers the timer phase: cancelling the timer stops the ticks, while
            // intentcounter keeps its value so a resume continues from the same tick.
            paused = 1;
            myTimer.cancel();
        }
        // Else the sound is paused and its position is saved
        else if (cim != null) {
             paused = 1;
            cim.pause();

            // Saves the playback position in milliseconds so that onResume can seek back to it.
            length = cim.getCurrentPosition();

        }

    }

    @Override
    // Called when the training is resumed
    protected void onResume() {
        super.onResume();

        if (cim == null) {

            // The old timer is cancelled and replaced because a cancelled Timer throws on
            // schedule. Ticks restart with delay 0 from the saved intentcounter.
            myTimer.cancel();
            myTimer = new Timer();
            // When the system resumes the activity before any pause, paused is still 0 and nothing
            // is scheduled here.
            if (paused == 1) {
                myTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        TimerMethod();

                    }
                }, 0, del);
            }
        } else if (cim != null) {
            resumed = 1;
            if (paused == 1) {
                 // Continues the sound from the saved position

                cim.seekTo(length);
                cim.start();

                // Replaces the listener set in onCreate. This one schedules without checking
                // paused, because paused is already 1 at this point and would otherwise block the
                // timer from ever starting.
                cim.setOnCompletionListener(new OnCompletionListener() {
                    // This will be called after the Sound End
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

    public void AnimationFirst() {

            // A rotation from 0 to 0 degrees with fillAfter sets the head to its upright starting
            // pose before any swing.
            moveFirst = new RotateAnimation(0, 0, 0, 0);

            moveFirst.setDuration(60);
            moveFirst.setFillAfter(true);

            animatedHead.startAnimation(moveFirst);

    }

    public void AnimationRightToLeft() {
        // Gathering density information for better animation
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int density = displayMetrics.densityDpi;
        // The pivot is given in pixels, so it is scaled by screen density: 140 for high, 110 for
        // medium, 85 for low. Any other density takes the default branch, shared with high, and
        // uses 140.
        switch (density) {
            case DisplayMetrics.DENSITY_HIGH: // 240
            default:

                // Rotates from upright to -30 degrees over 2500 ms, and fillAfter keeps the head
                // tilted until the return swing starts.
                moveLR = new RotateAnimation(0, -30, 140, 140);

                moveLR.setDuration(2500);
                moveLR.setFillAfter(true);
                animatedHead.startAnimation(moveLR);
                break;
            case DisplayMetrics.DENSITY_MEDIUM: // 160

                moveLR = new RotateAnimation(0, -30, 110, 110);
                moveLR.setDuration(2500);
                moveLR.setFillAfter(true);
                animatedHead.startAnimation(moveLR);
                break;

            case DisplayMetrics.DENSITY_LOW: // 120
                moveLR = new RotateAnimation(0, -30, 85, 85);
                moveLR.setDuration(2500);
                moveLR.setFillAfter(true);
                animatedHead.startAnimation(moveLR);
                break;
        }


    }

    public void AnimationLeftToRight() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int density = displayMetrics.densityDpi;
        switch (density) {
            case DisplayMetrics.DENSITY_HIGH: // 240
            default:

                // The mirror of the swing above: from -30 degrees back to upright around the same
                // density-based pivot, ending where the next outgoing swing begins.
                moveLR = new RotateAnimation(-30, 0, 140, 140);
                moveLR.setDuration(2500);
                moveLR.setFillAfter(true);
                animatedHead.startAnimation(moveLR);
                break;
            case DisplayMetrics.DENSITY_MEDIUM: // 160
                moveLR = new RotateAnimation(-30, 0, 110, 110);
                moveLR.setDuration(2500);
                moveLR.setFillAfter(true);
                animatedHead.startAnimation(moveLR);
                break;

            case DisplayMetrics.DENSITY_LOW: // 120
                moveLR = new RotateAnimation(-30, 0, 85, 85);
                moveLR.setDuration(2500);
                moveLR.setFillAfter(true);
                animatedHead.startAnimation(moveLR);
                break;
        }

    }

    // Creates the note sounds again if they are missing
    protected void avoidSoundproblem() {

        // Each player is created only when its field is null, so calling this again does not
        // replace players that already exist.
        if (stretch == null) {
            stretch = MediaPlayer.create(this, R.raw.stretch);
        }

        if (pullin == null) {
            pullin = MediaPlayer.create(this, R.raw.pullin);
        }

    }

    public void onCancel(DialogInterface dialog) {
        // A cancelled dialog resumes like Continue, so a dismissal without a button press does not
        // leave the exercise frozen.
        onResume();
    }
}
