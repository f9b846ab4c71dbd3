/*
 * Runs the eyelid-massage stage of the training. A narration clip plays first. When it finishes, a
 * java.util.Timer fires every 250 ms, and each tick hops to the UI thread to swap the overlay
 * drawable through four frames until about a hundred ticks have passed and Step4 is launched.
 * Whether narration or animation is current is told apart by audioPlayer being null, which
 * TimerMethod sets on the first tick, and onPause and onResume branch on that to freeze and
 * restart the right one. A pause button and the back key share one Quit/Continue/Restart dialog,
 * and a second dialog lets the user pick any of twelve steps to jump to.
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
 * Implements OnCancelListener so that either dialog, when cancelled instead of answered, resumes
 * narration or animation through onCancel.
 */
public class Step3 extends Activity implements OnCancelListener {

    TextView help, inst, jumptext, dialogtext, jumpstep;
    ImageView overlayImage, baseImage;
    int stepx;
    String intentclass, state;
    Dialog dialog, dialogjump;
    Button dQuit, dCont, dRest, pauseb, jump, djumpCont, djumpJump, djumpLeft, djumpRight;
    Timer myTimer;
    // Cycles the overlay through the four massage frames; moves on to Step4 after 100 ticks.
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            voice_controller=1;

            // The limit is checked before this tick's increment. With del at 250 ms, 100 ticks
            // take about 25 seconds, or 25 full four-frame cycles. The timer is cancelled before
            // finishing so no further ticks arrive from its background thread.
            if(intentcounter==100){
                myTimer.cancel();
                finish();
                Intent intent = new Intent(Step3.this, Step4.class);
                startActivity(intent);
            }
            // phase always holds the next frame to show, 0 to 3, so the sequence runs 0, 1, 2, 3,
            // 0 and so on, with each branch counting one tick.
            if (phase == 0) {

                overlayImage.setBackgroundResource(R.drawable.kint_fent_for_eyelid);
                intentcounter++;
                phase = 1;

                // The label changes from STARTING to MASSAGE on the first frame-0 tick and is set
                // again on every fourth tick after that.
                inst.setText("MASSAGE");
            } else if (phase == 1) {
                overlayImage.setBackgroundResource(R.drawable.bent_fent_for_eyelid);
                intentcounter++;
                phase = 2;

            } else if (phase == 2) {
                overlayImage.setBackgroundResource(R.drawable.bent_lent_for_eyelid);
                intentcounter++;
                phase = 3;

            } else if (phase == 3) {
                overlayImage.setBackgroundResource(R.drawable.kint_lent_for_eyelid);
                intentcounter++;
                phase = 0;

            }


        }
    };
    /**
     * Index of the next massage frame. It is set to 0 in onCreate to match the frame shown before
     * any tick.
     */
    int phase = 0;
    /**
     * Period in milliseconds between animation ticks. Every schedule call uses an initial delay of
     * 0, so the first frame change comes at once.
     */
    long del = 250;
    int rub_stat = 0;
    int inTimer = 0;
    MediaPlayer audioPlayer;
    int palmcounter = 0;
    /**
     * Ticks shown so far. It only starts again from zero in a new instance, as Restart step
     * creates.
     */
    int intentcounter = 0;
    int voice_controller = 0;
    /**
     * Set to 0 in onCreate and to 1 by each onPause. onResume and the first completion listener
     * read it to decide whether to start playback or ticks.
     */
    int paused = 0;
    /**
     * Playback position in milliseconds, saved by onPause so onResume can seek back to it.
     */
    int length;
    /**
     * Set by onResume whenever its audio branch runs. onCreate checks it before starting
     * narration.
     */
    int playStarted = 0;
    protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;


    /**
     * Returns true only when the mobile network, or failing that the Wi-Fi network, is in the
     * CONNECTED state. Any exception while querying is printed and gives false.
     */
    public boolean isNetworkOnline(Context context) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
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

        // Routes the hardware volume keys to the music stream, which the narration player uses by
        // default.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.step3);
        // Keeps the display awake during the long stretch of animation in which the user does not
        // touch the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // The banner is added only when a network is up and the app is not marked paid. It is
        // appended as the last child of the root layout.
        if (isNetworkOnline(this) && SplashActivity.isPaid == false)
        {
            LinearLayout ll = (LinearLayout) findViewById(R.id.rootViewGroup);

            AdView adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdListener(new ToastAdListener(this));

            ll.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        }

        pauseb = (Button) findViewById(R.id.pauseb3);

        help = (TextView) findViewById(R.id.Step3help);
        inst = (TextView) findViewById(R.id.Step3inst);
        help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        help.setText("Lightly press your upper eyelids with your fingers and massage them with circular movements.");

        inst.setText("STARTING");

        baseImage = (ImageView) findViewById(R.id.Step3fej);
        overlayImage = (ImageView) findViewById(R.id.Step3var);

        baseImage.setBackgroundResource(R.drawable.fej_def_for_eyelid);
        // Frame 0 is already showing, so the first tick sets the same frame again and then moves
        // phase to 1.
        overlayImage.setBackgroundResource(R.drawable.kint_fent_for_eyelid);
        phase = 0;
        audioPlayer = MediaPlayer.create(Step3.this, R.raw.step_three_eyelid);

        myTimer = new Timer();

        paused = 0;
        // When narration ends, the animation timer starts at once. The check on paused keeps it
        // from starting if the clip ended while the activity was paused.
        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer audioPlayer) {
                if (paused == 0) {
                    myTimer.schedule(new TimerTask() {
                        public void run() {
                            TimerMethod();
                            audioPlayer.release();
                        }

                    }, 0, del);
                }
            }
        });

        // playStarted is still 0 in a new instance, so narration begins on every creation.
        if (playStarted == 0) {
            audioPlayer.start();
        }

        pauseb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Calls the lifecycle method directly to freeze narration or animation while the
                // dialog is open. Continue and cancelling undo this through onResume.
                onPause();
                dialog = new Dialog(Step3.this);
                dialog.setOnCancelListener(Step3.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogback);

                dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
                dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
                dCont = (Button) dialog.findViewById(R.id.dialogContinue);
                dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

                dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

                dQuit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The timer is cancelled before leaving, so no later tick changes frames
                        // or launches Step4 after the user quits to TrainingStep0.
                        myTimer.cancel();

                        dialog.dismiss();
                        finish();
                        Intent intent = new Intent(Step3.this, TrainingStep0.class);
                        startActivity(intent);

                    }

                });
                dCont.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                        onResume();

                    }

                });
                dRest.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Restart closes this instance and opens a new Step3, so counters, phase
                        // and narration all start over.
                        finish();
                        Intent intent = new Intent(Step3.this, Step3.class);
                        startActivity(intent);

                    }

                });
                dialog.show();

            }
        });

        jump = (Button) findViewById(R.id.jumps3);
        jump.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onPause();
                dialogjump = new Dialog(Step3.this);
                dialogjump.setOnCancelListener(Step3.this);
                dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogjump.setContentView(R.layout.dialogjump);

                // Makes the back key or an outside tap cancel the jump dialog, which routes to
                // onCancel and resumes the step.
                dialogjump.setCancelable(true);

                jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
                jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
                djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
                djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
                djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
                djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);
                jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                // The picker starts at this step's number. The arrows change the text, and Jump
                // reads it back.
                jumpstep.setText("3");
                jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                jumptext.setText("Choose a step you would like to jump to!");

                djumpCont.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialogjump.dismiss();
                        onResume();
                    }
                });
                djumpJump.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The chosen number is appended to the package prefix and the class is
                        // looked up by name, so choosing 5 opens Step5.
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        dialogjump.dismiss();
                        finish();
                        Intent intent = null;
                        try {
                            intent = new Intent(Step3.this, Class.forName("com.drasanix.eyetrainer.Step" + stepx));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    }
                });

                djumpLeft.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Steps wrap around the range 1 to 12: left from 1 gives 12, right from 12
                        // gives 1, and otherwise the number moves by one.
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        if (stepx == 1)
                            stepx = 12;
                        else
                            stepx = stepx - 1;
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });

                djumpRight.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        if (stepx == 12)
                            stepx = 1;
                        else
                            stepx = stepx + 1;
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });

                dialogjump.show();
            }
        });
    }

    /**
     * Runs on the Timer's background thread. Nulling audioPlayer marks narration as over, which
     * switches onPause and onResume to their timer branches. The frame change is posted to the UI
     * thread because views may only be touched there.
     */
    private void TimerMethod() {
        audioPlayer = null;

        this.runOnUiThread(Timer_Tick);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens the same pause dialog instead of leaving, and returning true consumes the
        // key. Any other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            onPause();
            dialog = new Dialog(Step3.this);
            dialog.setOnCancelListener(Step3.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogback);

            dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
            dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
            dCont = (Button) dialog.findViewById(R.id.dialogContinue);
            dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

            dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
            dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
            dQuit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    myTimer.cancel();
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(Step3.this, TrainingStep0.class);
                    startActivity(intent);
                }
            });
            dCont.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    onResume();

                }

            });
            dRest.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(Step3.this, Step3.class);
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
        // A null player means the animation phase, so the timer is cancelled outright and onResume
        // must build a new one. Otherwise narration is paused and its position saved.
        if (audioPlayer == null) {
            paused = 1;
            myTimer.cancel();
        } else if (audioPlayer != null) {
            paused = 1;
            audioPlayer.pause();
            length = audioPlayer.getCurrentPosition();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (audioPlayer == null) {

            // A cancelled java.util.Timer accepts no new tasks, so a fresh one is created here.
            // Ticks restart only if paused is 1.
            myTimer.cancel();
            myTimer = new Timer();
            if (paused == 1)
                myTimer.schedule(new TimerTask() {
                    public void run() {
                        TimerMethod();
                    }

                }, 0, del);
        } else if (audioPlayer != null) {
            // On the first resume after onCreate, paused is still 0, so this only records that
            // playback began. After a pause it seeks to the saved position and plays on.
            playStarted = 1;
            if (paused == 1) {

                audioPlayer.seekTo(length);
                audioPlayer.start();
                // The completion listener is registered again here. Unlike the one set in
                // onCreate, it starts the timer without checking paused.
                audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    public void onCompletion(MediaPlayer audioPlayer) {


                        myTimer.schedule(new TimerTask() {
                            public void run() {
                                TimerMethod();
                                audioPlayer.release();
                            }

                        }, 0, del);

                    }
                });
            }

        }
    }

    /**
     * Cancelling either dialog, with back or a tap outside it, counts as Continue.
     */
    public void onCancel(DialogInterface dialog) {
        onResume();
    }
}
