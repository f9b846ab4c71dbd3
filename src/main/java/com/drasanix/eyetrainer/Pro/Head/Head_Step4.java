/*
 * Runs one timed step of a guided head exercise: a narration clip plays first, and when it
 * completes a Timer ticks every three seconds, posting UI updates to the main thread and, after
 * ten counted ticks (about 30 seconds), launching Head_Step5. The field cim doubles as a phase
 * flag: while it is non-null the narration is active, and TimerMethod sets it to null once ticking
 * starts, so onPause and onResume choose between pausing and seeking the clip and cancelling and
 * recreating the Timer. The pause button and the back key both call onPause and then open the same
 * quit, continue or restart dialog, and Continue or cancelling the dialog calls onResume. A second
 * dialog lets the user pick a step from 1 to 5 and launches it by class name.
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
 * Implements OnCancelListener so that cancelling either dialog, by back or by touching outside,
 * resumes the step through onCancel.
 */
public class Head_Step4 extends Activity implements OnCancelListener {

    /**
     * cim is the step's narration clip; focus and close are only released here, when the step
     * advances.
     */
    MediaPlayer focus, close,cim;
    Timer myTimer;
    Button pauseb, jump;
    ImageView stepp, fej, var;
    TextView help, inst;
    String state;
    Button dQuit, dCont,dRest;
    Dialog dialog;
    TextView dialogtext;
    int phase = 0;
    /**
     * Tick period in milliseconds for every schedule call; with the tick limit checked in
     * Timer_Tick this gives the 30-second step.
     */
    long del = 3000;
    /**
     * length holds the clip position saved by onPause for seekTo in onResume, intentcounter counts
     * timer ticks, paused becomes 1 on a pause and is set back to 0 only in onCreate, and resumed
     * is set by onResume while narration is still active.
     */
    int length, rub_stat = 0, inTimer = 0, palmcounter = 0, intentcounter=0, voice_controller=0,paused=0, resumed=0;
    String intentclass;
    int stepx;

    TextView jumptext, jumpstep;
    Button djumpCont, djumpJump,djumpLeft,djumpRight;
    Dialog dialogjump;

    protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Makes the hardware volume keys control the media stream while this screen is showing.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.xhead_step4);
        // Stops the display from timing out during the hands-free timed step.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        pauseb = (Button) findViewById(R.id.pauseb3);
        stepp = (ImageView) findViewById(R.id.xHyper_2_4_6);
        help = (TextView) findViewById(R.id.Step3help);
        inst = (TextView) findViewById(R.id.Step3inst);
        help.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        help.setText("Close your eyes and breathe into your belly. Make circles with your shoulders in the next 30 seconds. Make a few big circles in one direcetion then another few in the other direction.");
        inst.setText("STARTING");
        fej = (ImageView) findViewById(R.id.Step3fej);
        var = (ImageView) findViewById(R.id.Step3var);
        fej.setBackgroundResource(R.drawable.fej_def);
        var.setBackgroundResource(R.drawable.yoga_closed);



        phase = 0;
        cim=MediaPlayer.create(this, R.raw.head_d);
        focus = MediaPlayer.create(this, R.raw.focus);
        close = MediaPlayer.create(this, R.raw.close);
        // A single Timer drives all ticks; once cancelled it cannot take new tasks, which is why
        // onResume replaces it.
        myTimer = new Timer();

        paused=0;


        // When narration ends, ticking starts at once (delay 0) and repeats every del ms, unless a
        // pause happened while the clip played, in which case onResume installs its own listener;
        // the parameter named cim shadows the field, so release acts on the finished clip even
        // after TimerMethod nulls the field.
        cim.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer cim) {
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
        // resumed is still 0 here because onResume runs after onCreate, so the clip always starts
        // on a fresh launch.
        if(resumed==0) {
            cim.start();
        }


        // onPause is called directly to stop narration or ticking before the dialog appears; the
        // buttons then leave, resume, or relaunch this step.
        pauseb.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onPause();
                dialog = new Dialog(Head_Step4.this);
                dialog.setOnCancelListener(Head_Step4.this);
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
                        // Cancelling the timer stops a later tick from launching the next step
                        // after the user has quit.
                        myTimer.cancel();
                        dialog.dismiss();
                        finish();
                        Intent intent = new Intent(Head_Step4.this, Trainings.class);
                        startActivity(intent);
                    }
                });
                dCont.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        // onResume either restarts the clip at the saved position or schedules a
                        // new Timer, depending on whether cim is still set.
                        onResume();
                    }
                });
                dRest.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Finishing and starting a fresh instance recreates every counter and
                        // media player through onCreate.
                        finish();
                        Intent intent = new Intent(Head_Step4.this, Head_Step4.class);
                        startActivity(intent);
                    }
                });
                dialog.show();
            }
        });

        jump=(Button)findViewById(R.id.jumps3);
        jump.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onPause();
                dialogjump = new Dialog(Head_Step4.this);
                dialogjump.setOnCancelListener(Head_Step4.this);
                dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogjump.setContentView(R.layout.dialogjump);
                dialogjump.setCancelable(true);
                jumptext=(TextView)dialogjump.findViewById(R.id.jumpdialogtext);
                jumpstep=(TextView)dialogjump.findViewById(R.id.jumpdialogstep);
                djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
                djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
                djumpLeft=(Button)dialogjump.findViewById(R.id.jumpLeft);
                djumpRight=(Button)dialogjump.findViewById(R.id.jumpRight);
                jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
                // The picker opens on this step's own number.
                jumpstep.setText("4");
                jumptext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
                jumptext.setText("Choose a step you would like to jump to!");
                djumpCont.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialogjump.dismiss();
                        onResume();
                    }
                });
                djumpJump.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {

                        // The shown number is appended to the class name below; the arrow buttons
                        // keep it within 1 to 5.
                        stepx=Integer.parseInt(jumpstep.getText().toString());
                        dialogjump.dismiss();
                        finish();
                        Intent intent;
                        // the target step activity is looked up by its numbered class name
                        try {
                            intent = new Intent(Head_Step4.this, Class.forName("com.drasanix.eyetrainer.Pro.Head.Head_Step"+stepx));
                        }catch(ClassNotFoundException e){e.printStackTrace();
                            intent = null;
                        }
                        startActivity(intent);

                    }
                });
                // Left arrow decrements and wraps, for example 4 becomes 3 and 1 becomes 5.
                djumpLeft.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        stepx=Integer.parseInt(jumpstep.getText().toString());
                        if(stepx==1){
                            stepx=5;
                        }else {
                            stepx=stepx-1;
                        }
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });
                // Right arrow increments and wraps, for example 4 becomes 5 and 5 becomes 1.
                djumpRight.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        stepx=Integer.parseInt(jumpstep.getText().toString());
                        if(stepx==5){
                            stepx=1;
                        }else {
                            stepx=stepx+1;
                        }
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });
                dialogjump.show();
            }
        });


    }

    private void TimerMethod()
    {
        // Runs on the timer thread; clearing cim marks the narration phase as over, so onPause and
        // onResume then handle the Timer instead of the clip, and the view updates are posted to
        // the UI thread because views may only be touched there.
        cim=null;
        this.runOnUiThread(Timer_Tick);
    }

    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            voice_controller =1;
                // The count is checked before it is raised, so the step advances on the 11th tick:
                // the first tick, at delay 0, raises the count to 1, and the 11th, 10 × 3000 =
                // 30000 ms later, sees 10.
                if (intentcounter==10){
                    myTimer.cancel();
                    finish();
                    focus.release();close.release();
                    Intent intent = new Intent(Head_Step4.this, Head_Step5.class);
                    startActivity(intent);
                }
                // phase is only ever set to 0 in this class, so this branch runs on every tick,
                // including the one that has just launched Head_Step5.
                if (phase == 0) {
                    var.setBackgroundResource(R.drawable.yoga_closed);
                    intentcounter++;
                    phase = 0;
                    inst.setText("MAKE CIRCLES");
                }

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the same dialog as the pause button; returning true consumes the key so the
        // default back handling does not finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onPause();
            dialog = new Dialog(Head_Step4.this);
            dialog.setOnCancelListener(Head_Step4.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogback);
            dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
            dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
            dCont=(Button)dialog.findViewById(R.id.dialogContinue);
            dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
            dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
            dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
            dQuit.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    myTimer.cancel();
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(Head_Step4.this,Trainings.class);
                    startActivity(intent);
                }
            });
            dCont.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    onResume();
                }
            });
            dRest.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(Head_Step4.this, Head_Step4.class);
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
        // Once the timer phase has started only the Timer is stopped; the cancelled Timer is
        // replaced in onResume.
        if(cim==null){
            paused=1;
            myTimer.cancel();
        }
        else if (cim!=null)
        {
            paused=1;
            cim.pause();
            // Saves the playback position so onResume can seek back to it.
            length=cim.getCurrentPosition();}
    }
    @Override
    protected void onResume() {
        super.onResume();

            // Timer phase: the old Timer is cancelled again and replaced, since a cancelled Timer
            // rejects schedule calls, and ticks restart only if a pause happened.
            if(cim==null){
                myTimer.cancel();
                myTimer = new Timer();
                if(paused==1) {
                    myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            TimerMethod();
                        }
                    }, 0, del);
                }
            }
                else if (cim!=null)
                {   resumed=1;
                    // On the system's first onResume after onCreate paused is still 0, so nothing
                    // restarts; after a pause, playback continues from length and the new
                    // completion listener starts the ticks without checking paused.
                    if(paused==1) {
                        cim.seekTo(length);
                        cim.start();
                        cim.setOnCompletionListener(new OnCompletionListener() {
                            @Override
                            public void onCompletion(final MediaPlayer cim) {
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
     * Called when either dialog is cancelled; resuming here keeps the step from staying paused
     * with no dialog on screen.
     */
    public void onCancel(DialogInterface dialog) {
        onResume();
    }
}
