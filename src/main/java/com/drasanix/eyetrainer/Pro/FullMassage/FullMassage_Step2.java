/*
 * Runs the second step of the full eye massage as a timed exercise screen: it first plays a spoken
 * instruction, and when that audio completes, a java.util.Timer fires every del milliseconds and
 * posts Timer_Tick to the UI thread, which cycles four hand frames and after 120 ticks opens
 * FullMassage_Step3. The player field doubles as a mode flag: while it is non-null the audio is
 * the active stage, and once TimerMethod nulls it, onPause and onResume stop and restart the timer
 * instead. The pause dialog (pause button or Back key) and the jump dialog call onPause directly,
 * and onResume again on Continue or cancel.
 */
package com.drasanix.eyetrainer.Pro.FullMassage;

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

/**
 * Implements OnCancelListener so both dialogs can register the activity itself; cancelling either
 * dialog resumes the exercise through onCancel.
 */
public class FullMassage_Step2 extends Activity implements OnCancelListener {
    TextView dialogtext, jumptext, jumpstep;
    TextView help, inst;
    ImageView bodyImage;
    ImageView var;
    /**
     * Index of the next animation frame, 0 to 3; each tick shows that frame and advances the
     * index, wrapping from 3 back to 0.
     */
    int phase = 0;
    /**
     * Timer period in milliseconds; 250 ms per tick gives one full four-frame cycle per second.
     */
    long del = 250;
    int rub_stat = 0;
    int inTimer = 0;
    int palmcounter = 0;
    /**
     * Number of ticks shown so far; Timer_Tick moves on to step 3 when it reads 120, which at 250
     * ms per tick is about 30 seconds of animation.
     */
    int intentcounter = 0;
    int voice_controller = 0;
    String state;
    MediaPlayer player;
    Button pauseb, jump;
    Timer myTimer;
    Dialog dialog, dialogjump;
    Button dQuit, dCont, dRest;
    Button djumpCont, djumpJump;
    Button djumpLeft, djumpRight;
    /**
     * Step number chosen in the jump dialog, read back from the jumpstep text each time.
     */
    int stepx;
    /**
     * Set to 1 by onPause and never set back to 0 here, so it records that at least one pause has
     * happened; onResume only reschedules or restarts playback when it is 1.
     */
    int paused = 0;
    int resumed = 0;
    String intentclass;
    protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;
    /**
     * Playback position in milliseconds saved by onPause and restored with seekTo in onResume.
     */
    int length;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.xfullmass_step2);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //Button initialization
        pauseb = (Button) findViewById(R.id.xYoga_pauseb1);
        //TextFields initialization
        help = (TextView) findViewById(R.id.xYoga_Step1help);
        inst = (TextView) findViewById(R.id.xYoga_Step1inst);
        //Type init
        help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

        //Text init
        help.setText("Close your eyes. Use your thumb and index finger to massage your nose bridge with circular movements.");
        inst.setText("STARTING");

        //Imageview init
        bodyImage = (ImageView) findViewById(R.id.xYoga_Step1fej);
        var = (ImageView) findViewById(R.id.xYoga_Step1var);
        bodyImage.setBackgroundResource(R.drawable.fullmassage_basic_two);
        var.setBackgroundResource(R.drawable.fullmass_b_a);
        phase = 0;

        //Sound init
        player = MediaPlayer.create(this, R.raw.fullmassstep_b);
        // Created here so Quit and the completion listener have a Timer to use; onResume replaces
        // it with a new one, because a cancelled Timer cannot schedule tasks again.
        myTimer = new Timer();
        paused = 0;
        player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer player) {
                // A pause before the audio ends sets paused to 1, after which this listener does
                // nothing; onResume installs a replacement listener without this check.
                if (paused == 0) {
                    myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            TimerMethod();
                            // player here is the onCompletion parameter, which shadows the field,
                            // so it still refers to the MediaPlayer even though TimerMethod has
                            // just set the field to null.
                            player.release();
                        }
                    }, 0, del);
                }
            }
        });
        // resumed is only set inside onResume, which runs after onCreate, so on a fresh instance
        // it is still 0 and the audio starts.
        if (resumed == 0) {
            player.start();
        }
        //Pause button onCLick
        pauseb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called directly so the audio or the timer stops while the dialog is open;
                // Continue and cancel undo it with onResume.
                onPause();
                dialog = new Dialog(FullMassage_Step2.this);
                dialog.setOnCancelListener(FullMassage_Step2.this);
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
                dQuit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myTimer.cancel();
                        dialog.dismiss();
                        finish();
                        Intent intent = new Intent(FullMassage_Step2.this,
                                Trainings.class);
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
                        // Finishing and starting a new instance of this class puts phase,
                        // intentcounter and the audio back to their initial values.
                        finish();
                        Intent intent = new Intent(FullMassage_Step2.this,
                                FullMassage_Step2.class);
                        startActivity(intent);
                    }
                });
                dialog.show();
            }
        });
        //Jump button onCLick
        jump = (Button) findViewById(R.id.xYoga_jump1);
        jump.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPause();
                dialogjump = new Dialog(FullMassage_Step2.this);
                dialogjump.setOnCancelListener(FullMassage_Step2.this);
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
                // The jump dialog starts on this step's own number.
                jumpstep.setText("2");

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
                        // The activity is resolved by name from the chosen number, for example 3
                        // gives com.drasanix.eyetrainer.Pro.FullMassage.FullMassage_Step3, the
                        // same class the tick handler opens.
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        dialogjump.dismiss();
                        finish();
                        Intent intent=null;
                        try {
                            intent = new Intent(FullMassage_Step2.this, Class.forName("com.drasanix.eyetrainer.Pro.FullMassage."
                                    + "FullMassage_Step" + stepx));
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
                        // Decrements with wraparound over 1 to 4: from 2 it shows 1, and from 1 it
                        // shows 4.
                        if (stepx == 1) {
                            stepx = 4;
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
                        // Increments with wraparound over 1 to 4: from 3 it shows 4, and from 4 it
                        // shows 1.
                        if (stepx == 4) {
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
     * Runs on the Timer thread. Nulling player switches onPause and onResume to their timer
     * branch, and the view changes are posted with runOnUiThread because views may only be changed
     * on the UI thread.
     */
    private void TimerMethod() {
        player = null;

        runOnUiThread(Timer_Tick);
    }

    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            voice_controller = 1;
            // The check comes before the frame switch: ticks 1 to 120 count up to 120, so the
            // 121st tick opens step 3, and that same tick still draws a frame and counts to 121
            // after cancelling the timer.
            if (intentcounter == 120) {
                myTimer.cancel();
                finish();

                Intent intent = new Intent(FullMassage_Step2.this,
                        FullMassage_Step3.class);
                startActivity(intent);
            }



            if (phase == 0) {
                var.setBackgroundResource(R.drawable.fullmass_b_a);
                intentcounter++;
                phase = 1;
                // The label changes from STARTING to MASSAGE on the first tick and is set again at
                // the start of every four-frame cycle.
                inst.setText("MASSAGE");
            } else if (phase == 1) {
                var.setBackgroundResource(R.drawable.fullmass_b_b);
                intentcounter++;
                phase = 2;
            } else if (phase == 2) {
                var.setBackgroundResource(R.drawable.fullmass_b_c);
                intentcounter++;
                phase = 3;
            } else if (phase == 3) {
                var.setBackgroundResource(R.drawable.fullmass_b_d);
                intentcounter++;
                phase = 0;
            }
        }
    };

    /**
     * Back is consumed by returning true, so it opens the same quit, continue and restart dialog
     * as the pause button instead of closing the activity; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onPause();
            dialog = new Dialog(FullMassage_Step2.this);
            dialog.setOnCancelListener(FullMassage_Step2.this);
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
            dQuit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    myTimer.cancel();
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(FullMassage_Step2.this,
                            Trainings.class);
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
                    Intent intent = new Intent(FullMassage_Step2.this,
                            FullMassage_Step2.class);
                    startActivity(intent);
                }
            });
            dialog.show();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

            // With player null the exercise is in its timer stage, so only the timer is stopped;
            // phase and intentcounter are kept, so resuming continues the animation where it left
            // off.
            if (player == null) {
                paused = 1;
                myTimer.cancel();
            } else if (player != null) {
                paused = 1;
                player.pause();
                // The position is read after pausing so onResume can seek back to the same spot.
                length = player.getCurrentPosition();
            }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (player == null) {
            // Cancelling before replacing the reference keeps the old Timer from ticking on
            // alongside the new one, since it could no longer be reached to cancel it.
            myTimer.cancel();
            myTimer = new Timer();
            // Only reschedules after a pause, when the task stopped by onPause needs restarting.
            if (paused == 1) {
                myTimer.schedule(new TimerTask() {
                    public void run() {
                        TimerMethod();
                    }
                }, 0, del);
            }
        }
        else if (player != null) {
                resumed = 1;
                if (paused == 1) {
                    player.seekTo(length);
                    player.start();
                    // Needed because the listener from onCreate only acts while paused is 0, and
                    // paused stays 1 from here on; this one schedules the timer whenever the audio
                    // ends.
                    player.setOnCompletionListener(new OnCompletionListener() {
                        @Override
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

    public void onCancel(DialogInterface dialog) {
        // Back or a tap outside closing either dialog counts as Continue.
        onResume();
    }
}
