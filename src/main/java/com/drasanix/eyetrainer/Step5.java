/*
 * Runs one timed near/far focusing exercise: a spoken introduction plays, then a 350 ms repeating
 * timer posts ticks to the UI thread, and each tick alternates a NEAR and a FAR picture, label and
 * sound before the screen hands off to Step6. The field cim doubles as the phase flag: it is
 * non-null while the intro is pending, and TimerMethod nulls it on the first tick. This tells
 * onPause and onResume whether to pause and seek the intro or to cancel and recreate the Timer.
 * The counters survive pauses, so a resumed timer continues the sequence where it stopped. A pause
 * button and the back key open the same dialog (quit, continue or restart this step), and a jump
 * dialog starts any step from 1 to 12 by class name.
 */
package com.drasanix.eyetrainer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasanix.eyetrainer.Splash.SplashActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class Step5 extends Activity implements OnCancelListener {
    String state;
    String intentclass;
    /**
     * Ticks spent in the current phase; reaching 10 ends the phase and resets it to 0, so each
     * NEAR or FAR phase lasts 10 ticks, 3.5 s at the 350 ms period.
     */
    int statecounter = 0;
    int inTimer = 0;
    int palmcounter = 0;
    /**
     * Number of completed phases; phases alternate starting with NEAR, so at 10 the user has done
     * 5 NEAR and 5 FAR phases and the next tick moves on to Step6.
     */
    int intentcounter = 0;
    /**
     * Set to 1 after the very first tick, so the opening near cue at the top of Timer_Tick plays
     * only once.
     */
    int voice_controller = 0;
    /**
     * Stops the NEAR branch from starting its cue on the very first tick, where the
     * voice_controller check has already started it.
     */
    int first_voice_done = 0;
    /**
     * Set to 1 by onPause; onResume restarts the timer or the intro only when it is 1, and the
     * completion listener from onCreate schedules ticks only while it is 0.
     */
    int paused = 0;
    int resumed = 0;
    /**
     * Intro playback position in milliseconds, saved by onPause and passed to seekTo on resume.
     */
    int length;
    int stepx;
    /**
     * 0 while the NEAR phase runs, 1 for FAR.
     */
    int focusPhase = 0;
    /**
     * Timer period in milliseconds between ticks.
     */
    long del = 350;

    TextView inst, help;
    ImageView fej, var;
    Button pauseb, dQuit, dCont, dRest, djumpCont, djumpJump, jump, djumpLeft, djumpRight;

    MediaPlayer cim, nearSound, farSound;
    Dialog dialog, dialogjump;
    TextView jumptext, jumpstep;

    protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;
    /**
     * Runs on the UI thread once per tick. Trace from a fresh start: tick 1 plays the near cue,
     * shows NEAR and sets statecounter to 1. Tick 10 brings statecounter to 10, so focusPhase
     * becomes 1, statecounter resets and intentcounter becomes 1. Tick 11 plays the far cue and
     * shows FAR. After 100 ticks intentcounter is 10, and tick 101 stops the timer and opens
     * Step6.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            if (voice_controller == 0) {
                nearSound.start();
            }
            voice_controller = 1;
            if (focusPhase == 0) {
                // Phases alternate from NEAR, so the tenth phase is FAR and leaves focusPhase at
                // 0; this branch therefore normally does the hand-off, cancelling the timer and
                // releasing both cue players before Step6 starts.
                if (intentcounter == 10) {
                    myTimer.cancel();
                    finish();

                    farSound.release();
                    nearSound.release();
                    Intent intent = new Intent(Step5.this, Step6.class);
                    Step5.this.startActivity(intent);
                }
                if (intentcounter < 10) {
                    // Recreates a cue player whose field is null before the near cue can be
                    // started below.
                    avoidSoundproblem();
                    // Plays the near cue at the start of each later NEAR phase; on the first tick
                    // first_voice_done is still 0, which avoids starting it twice.
                    if(first_voice_done == 1 && statecounter == 0)
                        nearSound.start();
                    first_voice_done = 1;
                    fej.setBackgroundResource(R.drawable.near_focus_five);
                    inst.setText("NEAR");
                    statecounter++;
                    if(statecounter == 10)
                    {
                        focusPhase = 1;
                        statecounter = 0;
                        intentcounter++;
                    }

                }
            }
            else if (focusPhase == 1)
            {
                // The same hand-off as in the NEAR branch, for when the count reaches 10 while
                // focusPhase is 1.
                if (intentcounter == 10) {
                    myTimer.cancel();
                    finish();

                    farSound.release();
                    nearSound.release();
                    Intent intent = new Intent(Step5.this, Step6.class);
                    Step5.this.startActivity(intent);
                }
                if (intentcounter < 10) {
                    // The far cue plays only on the first tick of each FAR phase.
                    if(statecounter == 0)
                        farSound.start();
                    fej.setBackgroundResource(R.drawable.far_focus_five);
                    inst.setText("FAR");
                    statecounter++;
                    if(statecounter == 10)
                    {
                        focusPhase = 0;
                        statecounter=0;
                        intentcounter++;
                    }
                }
            }
        }
    };
    /**
     * Created in onCreate, and again in each onResume after the intro, because a cancelled
     * java.util.Timer cannot schedule new tasks.
     */
    Timer myTimer;

    /**
     * Returns true when the mobile network is connected, otherwise checks Wi-Fi. A null
     * NetworkInfo for either type counts as not connected, and any exception makes the result
     * false.
     */
    public boolean isNetworkOnline(Context context) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileNw = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNw != null && mobileNw.getState() == NetworkInfo.State.CONNECTED)
                status = true;
            else {
                NetworkInfo wifiNw = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiNw != null && wifiNw.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the hardware volume keys adjust the media stream the players use.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.step5);
        // Keeps the display on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // The banner is added only when a connection is up and the static paid flag is false;
        // addView appends it after the root layout's existing children.
        if (isNetworkOnline(this) && !SplashActivity.isPaid){
            LinearLayout layout = findViewById(R.id.rootViewGroup);
            AdView mAdView = new AdView(this);
            mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdListener(new ToastAdListener(this));
            layout.addView(mAdView);

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mAdView.loadAd(adRequest);
        }

        pauseb = findViewById(R.id.pauseb5);
        help = findViewById(R.id.Step5help);
        inst = findViewById(R.id.Step5inst);
        Typeface def = Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf");
        help.setTypeface(def);
        inst.setTypeface(def);

        help.setText("Put your thumb in front of your eyes approx. 15 cm or 0.5 feet far and focus on it. When you hear Far focus on an object that is 5-10 m or 20-30 feet far.");
        inst.setText("STARTING");

        fej = findViewById(R.id.Step5fej);
        var = findViewById(R.id.Step5var);
        fej.setBackgroundResource(R.drawable.near_focus_five);
        var.setBackgroundResource(R.drawable.look_def);
        var.setVisibility(View.INVISIBLE);
        focusPhase = 0;

        // cim is the spoken introduction; the near and far players are the one-word cues used by
        // Timer_Tick.
        cim = MediaPlayer.create(this, R.raw.step_five_focusing);
        nearSound = MediaPlayer.create(this, R.raw.near);
        farSound = MediaPlayer.create(this, R.raw.far);

        myTimer = new Timer();
        paused = 0;

        // When the intro finishes, the exercise starts: a task is scheduled with no delay and a
        // del period, so the first tick runs at once. If the user paused during the intro, nothing
        // is scheduled here and onResume takes over.
        cim.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer cim) {
                if (paused==0) {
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
        // resumed is set only by onResume, which runs after onCreate, so a new instance always
        // starts the intro here.
        if(resumed == 0)
            cim.start();

        pauseb.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // onPause is called directly to freeze the intro or cancel the timer while the
                // dialog is open; Continue, or cancelling the dialog through onCancel, calls
                // onResume to undo it.
                onPause();
                dialog = new Dialog(Step5.this);
                dialog.setOnCancelListener(Step5.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogback);
                dialogtext = dialog.findViewById(R.id.dialogtext);
                dQuit = dialog.findViewById(R.id.dialogQuit);
                dCont = dialog.findViewById(R.id.dialogContinue);
                dRest = dialog.findViewById(R.id.dialogRestartStep);
                dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));


                dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
                dQuit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Quit stops the timer and frees the cue players before returning to
                        // TrainingStep0.
                        myTimer.cancel();

                        nearSound.release();
                        farSound.release();
                        dialog.dismiss();
                        finish();
                        Intent intent = new Intent(Step5.this, TrainingStep0.class);
                        startActivity(intent);
                    }
                });
                dCont.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        onResume();
                    }
                });
                dRest.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        finish();
                        // Restart finishes this instance and launches a new Step5, so every
                        // counter starts from zero again.
                        Intent fiverepeat = new Intent(Step5.this, Step5.class);
                        startActivity(fiverepeat);
                    }
                });
                dialog.show();
            }
        });



        jump = findViewById(R.id.jumps5);
        jump.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onPause();
                dialogjump = new Dialog(Step5.this);
                dialogjump.setOnCancelListener(Step5.this);
                dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogjump.setContentView(R.layout.dialogjump);
                // Cancelling the jump dialog reaches onCancel, which resumes the exercise just as
                // Continue does.
                dialogjump.setCancelable(true);
                jumptext = dialogjump.findViewById(R.id.jumpdialogtext);
                jumpstep = dialogjump.findViewById(R.id.jumpdialogstep);
                djumpCont = dialogjump.findViewById(R.id.jumpdialogcontinue);
                djumpJump = dialogjump.findViewById(R.id.jumpdialogjump);
                djumpLeft = dialogjump.findViewById(R.id.jumpLeft);
                djumpRight = dialogjump.findViewById(R.id.jumpRight);

                Typeface jdef = Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf");
                jumpstep.setTypeface(jdef);
                // The chooser starts at this step's number; the arrows change this text and Jump
                // reads it back.
                jumpstep.setText("5");
                jumptext.setTypeface(jdef);
                jumptext.setText("Choose a step you would like to jump to!");
                djumpCont.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialogjump.dismiss();
                        onResume();
                    }
                });
                djumpJump.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        dialogjump.dismiss();
                        finish();
                        Intent intent = null;
                        try {
                            // Maps the displayed number to a class in this package by name; for
                            // example, 7 gives com.drasanix.eyetrainer.Step7.
                            intent = new Intent(Step5.this, Class.forName("com.drasanix.eyetrainer.Step"+stepx));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    }
                });
                djumpLeft.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        // Left steps down and wraps from 1 to 12; from 5 it shows 4.
                        if (stepx == 1){
                            stepx =12;
                        }
                        else {
                            stepx--;
                        }
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });
                djumpRight.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        // Right steps up and wraps from 12 back to 1.
                        if (stepx == 12){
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
     * Called on the Timer's background thread. Nulling cim marks the intro as finished for onPause
     * and onResume, and the tick is posted to the UI thread because it changes views.
     */
    private void TimerMethod() {
        cim = null;
        this.runOnUiThread(Timer_Tick);
    }

    TextView dialogtext;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the same pause dialog as the pause button instead of leaving; returning true
        // consumes the key, and other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onPause();
            dialog = new Dialog(Step5.this);
            dialog.setOnCancelListener(Step5.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogback);
            dialogtext = dialog.findViewById(R.id.dialogtext);
            dQuit = dialog.findViewById(R.id.dialogQuit);
            dCont = dialog.findViewById(R.id.dialogContinue);
            dRest = dialog.findViewById(R.id.dialogRestartStep);
            dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));


            dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
            dQuit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    myTimer.cancel();

                    nearSound.release();
                    farSound.release();
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(Step5.this, TrainingStep0.class);
                    startActivity(intent);
                }
            });
            dCont.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    onResume();
                }
            });
            dRest.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                    Intent fiverepeat = new Intent(Step5.this, Step5.class);
                    startActivity(fiverepeat);
                }
            });
            dialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Called by the system and directly by the dialog buttons. While cim is null the exercise is
     * running, so the timer is cancelled; otherwise the intro is paused and its position saved in
     * length. Both paths set paused to 1.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (cim == null)
        {
            paused = 1;
            myTimer.cancel();
        }
        else if (cim!=null)
        {
            paused = 1;
            cim.pause();
            length = cim.getCurrentPosition();

        }
    }

    /**
     * Reverses onPause for whichever stage is current. After the intro, the old Timer is replaced
     * and ticks restart only if paused is 1. The counters are untouched, so the exercise resumes
     * at the same phase and tick. During the intro, playback seeks back to the saved position and
     * continues.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (cim == null)
        {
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
        }
        else if (cim!=null)
        {
            resumed = 1;
            // On the first onResume after onCreate, paused is still 0, so the intro started in
            // onCreate is left alone and only resumed is set.
            if (paused == 1) {
                cim.seekTo(length);
                cim.start();
                // Replaces the listener from onCreate with one that schedules ticks on completion
                // without checking paused.
                cim.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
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
     * MediaPlayer.create returns null when it cannot create the player; this retries creation for
     * either cue field that is null.
     */
    protected void avoidSoundproblem(){
        if(nearSound == null)
            nearSound = MediaPlayer.create(this, R.raw.near);
        if(farSound == null)
            farSound = MediaPlayer.create(this, R.raw.far);
    }

    /**
     * Cancelling either dialog counts as Continue.
     */
    public void onCancel(DialogInterface dialog) {
        onResume();
    }
}
