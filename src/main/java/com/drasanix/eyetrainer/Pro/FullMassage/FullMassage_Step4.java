/*
 * Runs one timed eye-massage step: a spoken instruction plays first, then a java.util.Timer flips
 * a four-frame animation every 375 ms until the Congrat screen opens. Control passes from the
 * MediaPlayer completion listener to the timer, then to TimerMethod, which posts Timer_Tick to the
 * UI thread. Whether mediaPlayer is null tells which phase is running, and onPause and onResume
 * branch on it. The pause button and the back key both call onPause directly and show a
 * Quit/Continue/Restart dialog. The jump button opens a dialog that picks another step class by
 * number.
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
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasanix.eyetrainer.Congrat;
import com.drasanix.eyetrainer.Pro.Trainings;
import com.drasanix.eyetrainer.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnCancelListener so that cancelling either dialog, for example by tapping outside it,
 * resumes the step through onCancel.
 */
public class FullMassage_Step4 extends Activity implements OnCancelListener
{

    ImageView fej;
    ImageView varImage;
    /**
     * Index 0 to 3 of the next animation frame Timer_Tick will show; it wraps from 3 back to 0.
     */
    int stage=0;
    /**
     * Timer period in milliseconds between animation frames.
     */
    long delay = 375;

    int rub_stat = 0;
    int inTimer = 0;

    int palmcounter = 0;
    /**
     * Counts frames shown since the timer started; Timer_Tick ends the step when it reaches 80.
     */
    int intentcounter = 0;
    int voice_controller=0;
    /**
     * Set to 1 by onPause and never reset to 0 in this class, so after the first pause every later
     * onResume reschedules or restarts playback.
     */
    int paused=0;
    /**
     * Set to 1 by onResume; onCreate reads it before onResume has run.
     */
    int resumeFlag = 0;
    /**
     * Playback position in milliseconds saved by onPause, so onResume can seek back to it.
     */
    int length;

    String state;
    Dialog dialog;
    Dialog dialogjump;

    TextView help;
    TextView inst;
    String intentclass;

    Button dQuit;
    Button dCont;
    Button dRest;
    /**
     * Non-null only during the audio phase; TimerMethod sets it to null on the first tick, and
     * that null is how onPause and onResume tell the phases apart.
     */
    MediaPlayer mediaPlayer;
    /**
     * Replaced by onResume after a cancel, because a cancelled java.util.Timer accepts no new
     * tasks.
     */
    Timer myTimer;

    Button pauseb;
    Button jump;
    TextView dialogtext;
    TextView jumptext;
    TextView jumpstep;
    Button djumpCont;
    Button djumpJump;
    Button djumpLeft;
    Button djumpRight;
    int stepx;


    protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;
    /**
     * Runs on the UI thread once per timer tick: it checks for the end of the step, then shows the
     * next frame and advances stage.
     */
    private Runnable Timer_Tick = new Runnable() {

        public void run() {
            voice_controller = 1;


            //This method runs in the same thread as the UI.

            if(intentcounter == 80)
            {
                // With a 375 ms period and a first tick at 0 ms, the 80th frame is counted on tick
                // 80 and this check sees 80 on tick 81, which is 80 × 375 = 30000 ms after
                // scheduling. That is 20 full four-frame cycles.
                myTimer.cancel();
                finish();
                Intent intent = new Intent(FullMassage_Step4.this, Congrat.class);
                startActivity(intent);

            }

            // Each branch sets the frame for the current stage, counts it and moves stage on, so
            // frames repeat in the order b, c, d, e.
            if (stage == 0) {
                varImage.setBackgroundResource(R.drawable.fullmass_d_b);
                intentcounter++;
                stage = 1;
                // Replaces the STARTING label once the first animation frame appears.
                inst.setText("MASSAGE");
            } else if (stage == 1) {
                varImage.setBackgroundResource(R.drawable.fullmass_d_c);
                intentcounter++;
                stage = 2;
            } else if (stage == 2) {
                varImage.setBackgroundResource(R.drawable.fullmass_d_d);
                intentcounter++;
                stage = 3;
            } else if (stage == 3) {
                varImage.setBackgroundResource(R.drawable.fullmass_d_e);
                intentcounter++;
                stage = 0;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the hardware volume keys adjust the music stream the instruction audio plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.xfullmass_step4);


        // Keeps the display awake for the whole timed exercise, since the user is not touching the
        // screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        pauseb = (Button) findViewById(R.id.xYoga_pauseb1);

        help = (TextView) findViewById(R.id.xYoga_Step1help);
        inst = (TextView) findViewById(R.id.xYoga_Step1inst);

        help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

        help.setText("Press your temple with your thumb and keep it that way until the end. Curve your other fingers and massage the whole area around your eyes with the knuckles of your index fingers by creating circles.");
        inst.setText("STARTING");

        fej = (ImageView) findViewById(R.id.xYoga_Step1fej);
        varImage = (ImageView) findViewById(R.id.xYoga_Step1var);
        fej.setBackgroundResource(R.drawable.fullmassage_basic_four);
        // Frame a stays on screen while the audio plays; the timer frames only begin after it.
        varImage.setBackgroundResource(R.drawable.fullmass_d_a);
        stage = 0;

        // MediaPlayer.create returns a player that is already prepared, so start can be called
        // without a prepare step.
        mediaPlayer = MediaPlayer.create(this,R.raw.fullmassstep_d);
        myTimer = new Timer();
        paused = 0;

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer mediaPlayer) {
                // If the activity was paused when the audio ended, no timer is started here;
                // onResume takes over instead.
                if(paused==0) {
                    // A first delay of 0 shows the first frame at once, then one frame every delay
                    // ms.
                    myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            TimerMethod();
                            // Releases the player passed to the callback, not the field, which
                            // TimerMethod has already set to null.
                            mediaPlayer.release();
                        }
                    }, 0, delay);
                //it is important that we call .release() on all our mediaPlayer variables to release them
            }
            }
        });

        // resumeFlag is still 0 in a fresh instance, so the audio starts as soon as the activity
        // is created.
        if(resumeFlag == 0) {
            mediaPlayer.start();
        }




        pauseb.setOnClickListener(new View.OnClickListener(){


            @Override
            public void onClick(View v) {

                // Calls the lifecycle method directly to stop the audio or the timer while the
                // dialog is shown.
                onPause();

                dialog = new Dialog(FullMassage_Step4.this);
                // Cancelling the dialog without pressing a button calls onCancel, which resumes
                // the step.
                dialog.setOnCancelListener(FullMassage_Step4.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogback);

                dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
                dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
                dCont = (Button) dialog.findViewById(R.id.dialogContinue);
                dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

                dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

                dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

                dQuit.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                        // Stops the timer first so that no pending tick can open Congrat after the
                        // user has quit.
                        myTimer.cancel();
                        dialog.dismiss();
                        finish();
                        Intent intent = new Intent(FullMassage_Step4.this, Trainings.class);
                        startActivity(intent);
                    }
                });

                dCont.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Calls onResume directly to undo the direct onPause above, restarting the
                        // audio or rescheduling the timer.
                        onResume();

                    }
                });

                dRest.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // Restarts the step by finishing this instance and launching a fresh one,
                        // which replays the audio from the beginning.
                        finish();
                        Intent intent = new Intent(FullMassage_Step4.this, FullMassage_Step4.class);
                        startActivity(intent);

                    }
                });

                dialog.show();
            }
        });

        jump = (Button) findViewById(R.id.xYoga_jump1);

        jump.setOnClickListener(new View.OnClickListener(){


            @Override
            public void onClick(View v) {

                onPause();

                dialogjump = new Dialog(FullMassage_Step4.this);
                dialogjump.setOnCancelListener(FullMassage_Step4.this);
                dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogjump.setContentView(R.layout.dialogjump);
                // Cancelable, so the back key or an outside tap dismisses the dialog and triggers
                // onCancel.
                dialogjump.setCancelable(true);

                jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
                jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
                djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
                djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
                djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
                djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);


                jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                // The step picker starts at this step's own number, 4, and the arrow buttons
                // change it within 1 to 4.
                jumpstep.setText("4");
                jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                jumptext.setText("Choose a step you would like to jump to!");

                djumpCont.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialogjump.dismiss();
                        onResume();

                    }
                });

                djumpJump.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Reads the chosen step back from the label, because the label text is the
                        // only place the picker keeps its value.
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        dialogjump.dismiss();
                        finish();
                        Intent intent = null;
                        try {
                            // Builds the class name at runtime from the step number; for example,
                            // 2 gives FullMassage_Step2. A missing class only prints a stack trace
                            // here.
                            intent = new Intent(FullMassage_Step4.this, Class.forName("com.drasanix.eyetrainer.Pro.FullMassage.FullMassage_Step"+stepx));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);

                    }
                });

                djumpLeft.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        // Wraps downward, so pressing left on step 1 shows step 4.
                        if (stepx == 1) {
                            stepx = 4;
                        } else {
                            stepx--;
                        }
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });

                djumpRight.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        // Wraps upward, so pressing right on step 4 shows step 1.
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
     * Called on the timer thread once per tick; it hands the frame update to the UI thread,
     * because views may only be changed there.
     */
    private void TimerMethod()
    {
        //This method is called directly by the timer
        mediaPlayer = null;
        //and runs in the same thread as the timer.
        this.runOnUiThread(Timer_Tick);
        //We call this method to run in the same thread as the UI thread.

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercepts only the back key and shows the same dialog as the pause button instead of
        // leaving the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK){

            onPause();

            dialog = new Dialog(FullMassage_Step4.this);
            dialog.setOnCancelListener(FullMassage_Step4.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogback);


            dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
            dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
            dCont = (Button) dialog.findViewById(R.id.dialogContinue);
            dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

            dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
            dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

            dQuit.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    myTimer.cancel();
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(FullMassage_Step4.this, Trainings.class);
                    startActivity(intent);
                }
            });

            dCont.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    onResume();

                }
            });

            dRest.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    finish();
                    Intent intent = new Intent(FullMassage_Step4.this, FullMassage_Step4.class);
                    startActivity(intent);

                }
            });

            dialog.show();
            // Returning true consumes the back press so the system does not finish the activity.
            return true;
        }
        // All other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // During the animation phase there is no player, so pausing means cancelling the timer.
        if(mediaPlayer==null)
        {
            paused = 1;
            myTimer.cancel();
        }
        else if(mediaPlayer!=null)
        {
            paused = 1;
            mediaPlayer.pause();
            // Records where the audio stopped so onResume can continue from the same point.
            length=mediaPlayer.getCurrentPosition();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // In the animation phase, resuming means building a new timer to continue the frame cycle.
        if(mediaPlayer==null)
        {
            myTimer.cancel();
            // A new Timer is created because the old one may have been cancelled and cannot
            // schedule again.
            myTimer = new Timer();
            // Does not schedule on a resume that had no matching pause, such as the first onResume
            // after onCreate.
            if (paused == 1) {
                myTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        TimerMethod();

                    }
                }, 0, delay);
            }

        }
        else if(mediaPlayer!=null)
        {
            // resumeFlag is set on every resume during the audio phase, including the first system
            // call to onResume.
            resumeFlag = 1;
            if (paused == 1) {
                // Continues the audio from the position that onPause saved.
                mediaPlayer.seekTo(length);
                mediaPlayer.start();

                // Replaces the completion listener with one that starts the timer without checking
                // paused, because paused stays 1 after this resume.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        //it is important that we call either .release or null on all our mediaPlayer variables

                        myTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                TimerMethod();
                                mediaPlayer.release();
                            }
                        }, 0, delay);

                    }
                });
            }
        }
    }



    /**
     * Dismissing either dialog without a button continues the step the same way the Continue
     * buttons do.
     */
    public void onCancel(DialogInterface dialog) {
        onResume();
    }
}
