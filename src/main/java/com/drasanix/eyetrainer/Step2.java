/*
 * Runs the second eye-exercise step: a spoken intro clip plays, then a repeating timer alternates
 * OPEN and CLOSE phases on screen, each with its own sound, until eight phases are done, and then
 * the app moves to Step3. The timer thread only forwards each tick to the UI thread through
 * TimerMethod and Timer_Tick, which share the counters eyePhase, statecounter and rub_stat.
 * closeTightSound doubles as a state flag: it is non-null while the intro plays and null once
 * ticking has begun, and onPause/onResume choose their branch on it. A pause dialog (from the
 * button or the Back key) and a jump dialog halt the exercise through onPause, then either resume
 * it through onResume or onCancel, or leave for another activity.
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
import android.media.MediaPlayer.OnCompletionListener;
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

/**
 * Registered as the cancel listener of both dialogs, so dismissing a dialog with Back or an
 * outside tap resumes the exercise instead of leaving it halted.
 */
public class Step2 extends Activity implements OnCancelListener
{
    Dialog dialog;
    Dialog jumpDialog;
    ImageView eyeImage, lookImage;

    Button pauseButton;
    Button dialogQuit;
    Button dialogContinue;
    Button dialogRestart;

    Button jumpButton;
    Button jumpDialogContinue;
    Button jumpDialogJump;
    Button jumpDialogLeft;
    Button jumpDialogRight;

    /**
     * Playback position of the intro clip in milliseconds, saved by onPause so that onResume can
     * seek back to it.
     */
    int pausePosition;

    TextView helpText, instructionText, jumpText, dialogText; //Text fields
    TextView jumpStepText;
    String state;

    MediaPlayer closeTightSound, openSound, closeSound; //Sound effects
    Timer myTimer;
    /**
     * 0 means the OPEN phase is showing and 1 means the CLOSE phase; Timer_Tick flips it after
     * every ten ticks.
     */
    int eyePhase = 0;
    /**
     * Tick period in milliseconds; each phase lasts ten ticks, so 10 × 320 = 3.2 s.
     */
    long del = 320;
    int targetStep;
    /**
     * Number of finished phases; at 8 (four OPEN and four CLOSE phases) the next tick leaves for
     * Step3.
     */
    int rub_stat = 0;
    int inTimer = 0;

    int palmcounter = 0;

    int intentcounter = 0;
    /**
     * Set to 1 on the first tick, so the unconditional openSound.start() at the top of Timer_Tick
     * fires only once.
     */
    int voice_controller = 0;

    /**
     * Keeps the first OPEN tick from starting openSound a second time, since voice_controller has
     * already started it on that tick.
     */
    int first_voice_done = 0;

    String intentclass;

    /**
     * Ticks spent in the current phase, 0 to 9; a sound is started only when it is 0, at the start
     * of a phase.
     */
    int statecounter = 0;
    /**
     * Set to 1 by onPause and never set back to 0 here, so any later onResume restarts the timer.
     */
    int paused = 0;
    int playerResumed = 0;
    protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;

    /**
     * Reports true if the mobile network is connected, or failing that the Wi-Fi network. Any
     * exception, such as a missing service, is printed and yields false.
     */
    public boolean isNetworkOnline(Context context) {
        boolean isOnline = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (network != null && network.getState() == NetworkInfo.State.CONNECTED) {
                isOnline = true;
            }
            else {
                network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(network != null && network.getState() == NetworkInfo.State.CONNECTED) {
                    isOnline = true;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return isOnline;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.step2);

        //Ensure we're not in standby
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The banner is added only when online and when SplashActivity.isPaid is false; otherwise
        // the layout stays without an ad.
        if (isNetworkOnline(this) && SplashActivity.isPaid == false) {
            LinearLayout layout = (LinearLayout)findViewById(R.id.rootViewGroup);
            AdView adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdListener(new ToastAdListener(this));
            layout.addView(adView);

            // Initiate a generic request to load it with an ad
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        pauseButton = (Button)findViewById(R.id.pauseb2);

        helpText = (TextView)findViewById(R.id.Step2help);
        instructionText = (TextView)findViewById(R.id.Step2inst);

        // Setting the fonts
        helpText.setTypeface(
                Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        instructionText.setTypeface(
                Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

        helpText.setText("Open your eyes. If you hear Close, then close your eyes tightly. If " +
                "you hear Open, then open your eyes and blink a few times if you need it.");
        instructionText.setText("STARTING");

        eyeImage = (ImageView)findViewById(R.id.Step2fej);
        lookImage = (ImageView)findViewById(R.id.Step2var);

        eyeImage.setBackgroundResource(R.drawable.fej_def);
        lookImage.setBackgroundResource(R.drawable.look_def);

        eyePhase = 0;

        // All three players are created up front. closeTightSound is the intro; openSound and
        // closeSound are reused for every phase.
        closeTightSound = MediaPlayer.create(Step2.this, R.raw.step_two_closetight);
        openSound = MediaPlayer.create(Step2.this, R.raw.open);
        closeSound = MediaPlayer.create(Step2.this, R.raw.close);

        myTimer = new Timer();
        paused = 0;

        // When the intro finishes and no pause has happened, the tick timer starts with no delay
        // and a period of del ms. If it finishes while paused, nothing is scheduled here and
        // onResume replays it instead.
        closeTightSound.setOnCompletionListener(new OnCompletionListener()
        {
            public void onCompletion(final MediaPlayer player)
            {
                if (paused == 0) {
                    myTimer.schedule(new TimerTask() {
                        public void run()
                        {
                            TimerMethod();
                            player.release();
                        }
                    }, 0, del);
                }
            }
        });

        // playerResumed starts at 0 in a new instance, so the intro begins as soon as the activity
        // is created.
        if (playerResumed == 0) {
            closeTightSound.start();
        }

        pauseButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Halts the intro or the tick timer before the dialog opens; the dialog's Continue
                // button undoes this through onResume.
                onPause();
                dialog = new Dialog(Step2.this);
                dialog.setOnCancelListener(Step2.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogback);

                dialogText = (TextView)dialog.findViewById(R.id.dialogtext);
                dialogQuit = (Button)dialog.findViewById(R.id.dialogQuit);
                dialogContinue = (Button)dialog.findViewById(R.id.dialogContinue);
                dialogRestart = (Button)dialog.findViewById(R.id.dialogRestartStep);

                dialogText.setTypeface(Typeface.createFromAsset(getAssets(),
                        "fonts/berlin-sans-fb-demi-bold.ttf"));
                dialogText.setText("If you wish to quit from the training, press Quit. You can " +
                        "continue the training by pressing Continue or you can restart from this " +
                        "step by pressing Restart step.");

                dialogQuit.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v)
                    {
                        // The timer is cancelled before the players are released, so no tick
                        // reaches a released player after leaving.
                        myTimer.cancel();

                        openSound.release();
                        closeSound.release();

                        dialog.dismiss();
                        finish();

                        Intent intent = new Intent(Step2.this,TrainingStep0.class);
                        startActivity(intent);
                    }
                });

                dialogContinue.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        onResume();
                    }
                });

                // Restart finishes this instance and launches a fresh Step2, so every counter and
                // the intro start again from zero.
                dialogRestart.setOnClickListener(new OnClickListener(){
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        finish();
                        Intent intent = new Intent(Step2.this,Step2.class);
                        startActivity(intent);
                    }
                });
                dialog.show();
            }
        });

        jumpButton = (Button)findViewById(R.id.jumps2);
        jumpButton.setOnClickListener(new OnClickListener(){
            public void onClick(View v)
            {
                onPause();
                jumpDialog = new Dialog(Step2.this);
                jumpDialog.setOnCancelListener(Step2.this);
                jumpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                jumpDialog.setContentView(R.layout.dialogjump);
                jumpDialog.setCancelable(true);

                jumpText = (TextView)jumpDialog.findViewById(R.id.jumpdialogtext);
                jumpStepText = (TextView)jumpDialog.findViewById(R.id.jumpdialogstep);
                jumpDialogContinue = (Button)jumpDialog.findViewById(R.id.jumpdialogcontinue);
                jumpDialogJump = (Button)jumpDialog.findViewById(R.id.jumpdialogjump);
                jumpDialogLeft = (Button)jumpDialog.findViewById(R.id.jumpLeft);
                jumpDialogRight = (Button)jumpDialog.findViewById(R.id.jumpRight);

                jumpStepText.setTypeface(Typeface.createFromAsset(getAssets(),
                        "fonts/berlin-sans-fb-demi-bold.ttf"));
                // The picker starts at this step's own number.
                jumpStepText.setText("2");

                jumpText.setTypeface(Typeface.createFromAsset(getAssets(),
                        "fonts/berlin-sans-fb-demi-bold.ttf"));
                jumpText.setText("Choose a step you would like to jump to!");

                jumpDialogContinue.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v)
                    {
                        jumpDialog.dismiss();
                        onResume();
                    }
                });

                jumpDialogJump.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the number shown in the picker and builds the class name from it,
                        // for example 5 gives com.drasanix.eyetrainer.Step5.
                        targetStep = Integer.parseInt(jumpStepText.getText().toString());

                        jumpDialog.dismiss();
                        finish();
                        Intent intent = null;
                        try {
                            intent = new Intent(Step2.this,
                                    Class.forName("com.drasanix.eyetrainer.Step" + targetStep));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    }
                });

                // Steps down through 1 to 12 with wraparound: from 1 it goes to 12, otherwise it
                // subtracts one, for example 4 becomes 3.
                jumpDialogLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        targetStep = Integer.parseInt(jumpStepText.getText().toString());
                        if (targetStep == 1) {
                            targetStep = 12;
                        } else {
                            targetStep--;
                        }
                        jumpStepText.setText(String.valueOf(targetStep));
                    }
                });

                // Steps up with wraparound: from 12 it goes to 1, otherwise it adds one, for
                // example 7 becomes 8.
                jumpDialogRight.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        targetStep = Integer.parseInt(jumpStepText.getText().toString());
                        if (targetStep == 12) {
                            targetStep = 1;
                        } else {
                            targetStep++;
                        }
                        jumpStepText.setText(String.valueOf(targetStep));
                    }
                });

                jumpDialog.show();
            }
        });
    }

    //Main timer of exercise
    private void TimerMethod()
    {
        // Clearing the intro player marks that ticking has begun; onPause and onResume test this
        // to choose between pausing the clip and cancelling the timer. The tick is then handed to
        // the UI thread, because Timer_Tick changes views.
        closeTightSound = null;
        this.runOnUiThread(Timer_Tick);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back opens the same pause dialog as the pause button, and returning true stops the
        // default Back action from closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onPause();
            dialog = new Dialog(Step2.this);
            dialog.setOnCancelListener(Step2.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogback);

            dialogText = (TextView)dialog.findViewById(R.id.dialogtext);
            dialogQuit = (Button)dialog.findViewById(R.id.dialogQuit);
            dialogContinue = (Button)dialog.findViewById(R.id.dialogContinue);
            dialogRestart = (Button)dialog.findViewById(R.id.dialogRestartStep);

            dialogText.setTypeface(Typeface.createFromAsset(getAssets(),
                    "fonts/berlin-sans-fb-demi-bold.ttf"));
            dialogText.setText("If you wish to quit from the training, press Quit. You can continue " +
                    "the training by pressing Continue or you can restart from this step by " +
                    "pressing Restart step.");

            dialogQuit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    myTimer.cancel();

                    openSound.release();
                    closeSound.release();

                    dialog.dismiss();
                    finish();

                    Intent intent = new Intent(Step2.this,TrainingStep0.class);
                    startActivity(intent);
                }
            });

            dialogContinue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    onResume();
                }
            });

            dialogRestart.setOnClickListener(new OnClickListener() {
                public void onClick(View v)
                {
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(Step2.this, Step2.class);
                    startActivity(intent);
                }
            });
            dialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the UI thread every del ms. With the ten-tick phases and the limit of 8 on rub_stat,
     * the sequence is OPEN, CLOSE repeated four times, and the following tick opens Step3.
     */
    private Runnable Timer_Tick = new Runnable()
    {
        public void run()
        {
            if (voice_controller == 0)
            {
                openSound.start();
            }

            voice_controller = 1;

            //Open the eyes
            if (eyePhase == 0) {
                // This check comes before the rub_stat < 8 block, so the tick that finds 8 phases
                // done leaves for Step3 instead of drawing another phase.
                if (rub_stat == 8)
                {
                    myTimer.cancel();
                    finish();
                    closeSound.release();
                    openSound.release();

                    Intent intent = new Intent(Step2.this, Step3.class);
                    startActivity(intent);
                }

                if (rub_stat < 8) {
                    // Recreates either phase player if it is null before the OPEN phase uses
                    // openSound.
                    avoidSoundproblem();

                    // The sound plays only at the start of a later OPEN phase; on the very first
                    // tick voice_controller has already started it.
                    if (first_voice_done == 1 && statecounter == 0) {
                        openSound.start();
                    }

                    first_voice_done = 1;

                    lookImage.setVisibility(ImageView.VISIBLE);
                    eyeImage.setBackgroundResource(R.drawable.fej_def);
                    lookImage.setBackgroundResource(R.drawable.look_def);
                    instructionText.setText("OPEN");

                    // For example, the tenth OPEN tick sets statecounter to 10, switches to CLOSE,
                    // resets the counter and raises rub_stat by one.
                    statecounter++;
                    if (statecounter == 10) {
                        eyePhase = 1;
                        statecounter = 0;
                        rub_stat++;
                    }
                }

              //Close the eyes
            } else if (eyePhase == 1) {
                // Same exit as in the OPEN branch; it is reached only if rub_stat hits 8 while
                // eyePhase is 1.
                if (rub_stat == 8)
                {
                    myTimer.cancel();

                    closeSound.release();
                    openSound.release();

                    finish();

                    Intent intent = new Intent(Step2.this, Step3.class);
                    startActivity(intent);
                    }

                if (rub_stat < 8) {
                    if (statecounter == 0) {
                        closeSound.start();
                    }

                    // Hiding the look image and switching to the tight-close drawable is the
                    // visual cue for the CLOSE phase.
                    lookImage.setVisibility(ImageView.INVISIBLE);
                    eyeImage.setBackgroundResource(R.drawable.tight_close);
                    instructionText.setText("CLOSE");

                    statecounter++;
                    if (statecounter == 10) {
                        eyePhase = 0;
                        statecounter = 0;
                        rub_stat++;
                    }
                }
            }
        }
    };

    @Override
    protected void onPause()
    {
        super.onPause();
        // Once ticking has begun, the timer is cancelled; a cancelled Timer cannot be scheduled
        // again, so onResume builds a new one. Before that, the intro is paused and its position
        // kept.
        if (closeTightSound == null)
        {
            paused = 1;
            myTimer.cancel();
        } else if (closeTightSound != null) {
            paused = 1;
            closeTightSound.pause();
            pausePosition = closeTightSound.getCurrentPosition();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Also called directly by the dialogs' Continue buttons and by onCancel, not only by the
        // lifecycle. The old timer is cancelled first so that two timers never tick at once.
        if (closeTightSound == null)
        {
            myTimer.cancel();
            myTimer = new Timer();
            // On the first lifecycle resume after onCreate, paused is still 0, so nothing is
            // scheduled and the intro's own completion listener starts the ticks.
            if (paused == 1) {
                myTimer.schedule(new TimerTask() {
                    public void run()
                    {
                        TimerMethod();
                    }
                }, 0, del);
            }
        } else if (closeTightSound != null) {
            // If a pause came during the intro, the clip resumes from pausePosition, and a new
            // completion listener starts the tick timer when the clip ends.
            playerResumed = 1;
            if (paused == 1) {
                closeTightSound.seekTo(pausePosition);
                closeTightSound.start();

                closeTightSound.setOnCompletionListener(new OnCompletionListener() {
                    public void onCompletion(final MediaPlayer player) {
                        myTimer.schedule(new TimerTask() {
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

    /**
     * Only null players are rebuilt from their raw resources; existing ones are left as they are.
     */
    protected void avoidSoundproblem()
    {
        if (openSound == null)
        {
            openSound = MediaPlayer.create(Step2.this, R.raw.open);
        }

        if (closeSound == null)
        {
            closeSound = MediaPlayer.create(Step2.this, R.raw.close);
        }
    }

    /**
     * Cancelling either dialog resumes the exercise, the same as pressing Continue.
     */
    public void onCancel(DialogInterface dialog) {
        onResume();
    }
}
