/*
 * Runs one timed step of a guided massage exercise: it plays a narration clip, then, once the clip
 * ends, drives a fixed-rate timer that cycles four arrow images and, after a set number of ticks,
 * starts the next step's activity. The mediaPlayer field doubles as the phase marker: non-null
 * means the narration phase, null means the timer phase, and onPause and onResume branch on it to
 * pause or resume either the audio or the timer. The pause button and the back key open the same
 * quit/continue/restart dialog, and a jump dialog lets the user pick step 1–5 and open that step's
 * activity by name. The dialogs call onPause and onResume directly, and cancelling either dialog
 * resumes through onCancel.
 */
package com.drasanix.eyetrainer.Pro.Head;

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

public class Head_Step2 extends Activity implements OnCancelListener {

    Timer myTimer;

    ImageView foreheadView;
    ImageView variantView;

    /**
     * Arrow frame the next tick shows; it cycles 0, 1, 2, 3 and back to 0.
     */
    int imageIndex = 0;
    /**
     * Timer period in milliseconds. The hand-off happens on the 55th tick, and the first tick
     * fires at once, so it comes 54 × 375 = 20250 ms after the first tick.
     */
    long del = 375;

    TextView help, inst;

    /**
     * Non-null only while narration is the active phase; TimerMethod sets it to null, and that is
     * how onPause and onResume tell the two phases apart.
     */
    MediaPlayer mediaPlayer;

    int rub_stat = 0;

    Button pauseb;
    Dialog dialog;
    TextView dialogtext;
    Button dQuit;
    Button dCont;
    Button dRest;
    Button jump;
    String intentclass;
    Dialog dialogjump;
    TextView jumptext;
    TextView jumpstep;
    Button djumpCont;
    Button djumpJump;
    Button djumpLeft;
    Button djumpRight;
    String state;
    /**
     * Playback position in milliseconds, saved by onPause so onResume can seek back to it.
     */
    int length;
    int inTimer = 0;
    int palmcounter = 0;
    /**
     * Ticks counted by Timer_Tick; the value 54 triggers the move to Head_Step3.
     */
    int intentcounter = 0;
    int voice_controller = 0;
    /**
     * Set to 1 by onPause. onResume reschedules or restarts only when it is 1, and the listener
     * set in onCreate schedules only when it is 0.
     */
    int paused = 0;
    int skipAutoStart = 0;
    int stepx;


    protected Handler _taskHandler = new Handler();


    protected Boolean isComplete = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.xhead_step2);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        pauseb = (Button) findViewById(R.id.xYoga_pauseb1);
        help = (TextView) findViewById(R.id.xYoga_Step1help);
        inst = (TextView) findViewById(R.id.xYoga_Step1inst);
        help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        help.setText("Close your eyes and breathe into your belly. Place your middle and index fingers onto the center of your forehead. As the arrows show gently massage out over your eyebrows to your temples.");
        inst.setText("STARTING");
        foreheadView = (ImageView) findViewById(R.id.xYoga_Step1fej);
        variantView = (ImageView) findViewById(R.id.xYoga_Step1var);
        foreheadView.setBackgroundResource(R.drawable.head_b_a);
        variantView.setBackgroundResource(R.drawable.head_b_b);
        imageIndex = 0;

        // MediaPlayer.create returns an already prepared player, so start can be called without a
        // separate prepare step.
        mediaPlayer = MediaPlayer.create(this, R.raw.head_b);
        myTimer = new Timer();
        paused = 0;

        // When narration ends, the timer phase begins: the first tick fires immediately, then one
        // fires every del ms.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                // Timer set
                if (paused == 0) myTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {

                        TimerMethod();
                        // The closure parameter still refers to the player even though TimerMethod
                        // has cleared the field.
                        mp.release();
                    }
                }, 0, del);

            }
        });


        if (skipAutoStart == 0) mediaPlayer.start();


        pauseb.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Calling onPause directly freezes the audio or the timer while the dialog is
                // open; Continue, or cancelling the dialog, calls onResume to undo it.
                Head_Step2.this.onPause();

                dialog = new Dialog(Head_Step2.this);
                dialog.setOnCancelListener(Head_Step2.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogback);

                dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
                dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
                dCont = (Button) dialog.findViewById(R.id.dialogContinue);
                dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
                dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

                dQuit.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Cancelling first keeps a pending tick from later starting Head_Step3 on
                        // top of the training list.
                        myTimer.cancel();
                        dialog.dismiss();
                        finish();
                        Intent myIntent = new Intent(Head_Step2.this, Trainings.class);
                        startActivity(myIntent);
                    }
                });
                dCont.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        Head_Step2.this.onResume();
                    }
                });
                dRest.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                        // Starts a fresh instance of this step, so the frame index, tick count and
                        // narration all begin again.
                        Intent myIntent = new Intent(Head_Step2.this, Head_Step2.class);
                        startActivity(myIntent);
                    }
                });
                dialog.show();
            }
        });

        jump = (Button) findViewById(R.id.xYoga_jump1);

        jump.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                Head_Step2.this.onPause();
                dialogjump = new Dialog(Head_Step2.this);
                dialogjump.setOnCancelListener(Head_Step2.this);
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
                // The picker starts at this activity's own step number.
                jumpstep.setText("2");
                jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                jumptext.setText("Choose a step you would like to jump to!");

                djumpCont.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {

                        dialogjump.dismiss();
                        Head_Step2.this.onResume();

                    }
                });

                djumpJump.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // The label only ever holds an integer from 1 to 5, set here or by the
                        // arrow buttons, so parsing it does not fail.
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        dialogjump.dismiss();
                        finish();
                        Intent intent = null;
                        try {
                            // The class name is built from the step number; for example, stepx 3
                            // gives com.drasanix.eyetrainer.Pro.Head.Head_Step3.
                            intent = new Intent(Head_Step2.this, Class.forName("com.drasanix.eyetrainer.Pro.Head.Head_Step" + stepx));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);

                    }
                });

                djumpLeft.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        // Wraps around: left from 1 goes to 5, and right from 5 goes back to 1.
                        if (stepx == 1) stepx = 5;
                        else stepx--;
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });

                djumpRight.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        if (stepx == 5) stepx = 1;
                        else stepx++;
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });
                dialogjump.show();
            }
        });
    }


    /**
     * Runs on the Timer's background thread. It clears mediaPlayer so the lifecycle methods treat
     * the activity as being in the timer phase, then posts Timer_Tick to the UI thread, because
     * views may only be changed there.
     */
    private void TimerMethod() {

        this.mediaPlayer = null;
        this.runOnUiThread(Timer_Tick);
    }


    /**
     * Each tick checks the counter before incrementing it, so tick n sees n − 1 and the 55th tick
     * sees 54 and hands off. With no return after the hand-off, that tick still advances the
     * frame. Over 54 ticks the frames b, c, d, e run 13 full cycles plus 2 frames.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            voice_controller = 1;
            if (intentcounter == 54) {
                myTimer.cancel();
                Head_Step2.this.finish();
                Intent myIntent = new Intent(Head_Step2.this, Head_Step3.class);
                Head_Step2.this.startActivity(myIntent);
            }

            if (imageIndex == 0) {
                variantView.setBackgroundResource(R.drawable.head_b_b);
                intentcounter++;
                imageIndex = 1;
                // The text is set again on every cycle, but it changes visibly only on the first
                // tick, when it replaces STARTING.
                inst.setText("MASSAGE");
            } else if (imageIndex == 1) {
                variantView.setBackgroundResource(R.drawable.head_b_c);
                intentcounter++;
                imageIndex = 2;
            } else if (imageIndex == 2) {
                variantView.setBackgroundResource(R.drawable.head_b_d);
                intentcounter++;
                imageIndex = 3;
            } else if (imageIndex == 3) {
                variantView.setBackgroundResource(R.drawable.head_b_e);
                intentcounter++;
                imageIndex = 0;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key shows the same dialog as the pause button; returning true consumes the
        // event, so the default back handling does not finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Head_Step2.this.onPause();

            dialog = new Dialog(Head_Step2.this);
            dialog.setOnCancelListener(Head_Step2.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogback);

            dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
            dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
            dCont = (Button) dialog.findViewById(R.id.dialogContinue);
            dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
            dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
            dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");


            dQuit.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    myTimer.cancel();
                    dialog.dismiss();
                    finish();
                    Intent myIntent = new Intent(Head_Step2.this, Trainings.class);
                    startActivity(myIntent);
                }
            });

            dCont.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                    Head_Step2.this.onResume();
                }
            });
            dRest.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                    Intent myIntent = new Intent(Head_Step2.this, Head_Step2.class);
                    startActivity(myIntent);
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
        // Timer phase: stop ticking. A cancelled java.util.Timer cannot schedule again, so
        // onResume replaces it.
        if (mediaPlayer == null) {
            paused = 1;
            myTimer.cancel();
        } else if (mediaPlayer != null) {
            paused = 1;
            mediaPlayer.pause();
            // Narration phase: keep the position so resuming continues mid-clip rather than from
            // the start.
            length = mediaPlayer.getCurrentPosition();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer == null) {
            // The old timer is always cancelled and replaced, because a cancelled Timer throws if
            // scheduled again.
            myTimer.cancel();
            myTimer = new Timer();
            if (paused == 1) {
                // Ticking continues from the kept imageIndex and intentcounter, so a pause does
                // not restart the 54-tick count.
                myTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        TimerMethod();
                    }
                }, 0, del);
            }
        } else if (mediaPlayer != null) {
            // On the lifecycle onResume right after onCreate, paused is still 0, so nothing more
            // happens in this branch.
            skipAutoStart = 1;
            if (paused == 1) {
                mediaPlayer.seekTo(length);
                mediaPlayer.start();
                // Replaces the onCreate listener, whose paused == 0 check would otherwise stop the
                // timer from starting once this clip ends.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(final MediaPlayer mp) {

                        myTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {

                                TimerMethod();
                                mp.release();
                            }
                        }, 0, del);
                    }

                });
            }
        }
    }

    /**
     * A back press or an outside tap on either dialog cancels it; this resumes whatever onPause
     * stopped.
     */
    public void onCancel(DialogInterface dialog) {
        onResume();
    }
}
