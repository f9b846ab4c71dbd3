/*
 * An Android screen for a dominant-eye exercise. It first plays one audio clip, then cycles an
 * image and instruction text through three states every `del` milliseconds. The cycling runs on a
 * `Timer` whose task posts `Timer_Tick` to the UI thread. The field `cim` being null marks that
 * the audio phase is over, and `onPause` and `onResume` branch on it to either pause and seek the
 * clip or cancel and rebuild the timer. The pause button, the Back key and the jump button call
 * `onPause` directly before showing a dialog. Their Continue buttons, or cancelling the dialog,
 * call `onResume` to restart whichever phase was running.
 */
package com.drasanix.eyetrainer.Pro.DominantEye;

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

public class DominantEye extends Activity implements OnCancelListener {

    Button jump;
    int stepx;
    TextView help;
    TextView inst;
    ImageView var;
    Timer myTimer;
    TextView dialogtext;
    TextView jumptext;
    TextView jumpstep;
    String intentclass;
    /**
     * Timer period in milliseconds: with 3000 the picture and instruction change every 3 seconds.
     */
    long del=3000;
    MediaPlayer cim,look,palm;
    Dialog dialog;
    Button dQuit;Button dCont;Button dRest;
    Button djumpCont;Button djumpJump;Button djumpLeft;Button djumpRight;Dialog dialogjump;
    /**
     * Of these counters, only `paused` and `resumed` are read by the shown code;
     * `voice_controller` is set to 1 on each tick.
     */
    int rub_stat=0;int inTimer=0;int palmcounter=0;int intentcounter=0;
    int voice_controller=0;
    /**
     * `paused` becomes 1 on the first `onPause` and is not set back to 0 here. `onResume` restarts
     * playback or the timer only when it is 1, so the first system `onResume` after `onCreate`
     * starts nothing.
     */
    int paused=0;int resumed=0;
    protected Handler _taskHandler = new Handler();
    protected Boolean isComplete=false;
    /**
     * `step` holds the next state of `Timer_Tick`, from 0 to 2. `length` is the playback position
     * in milliseconds saved by `onPause`.
     */
    int length; int step=0; String state;
    ImageView fej;Button pauseb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.xdominant);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Keeps the screen ON.
        pauseb= (Button) findViewById(R.id.pauseb3);
        help=(TextView) findViewById(R.id.Step3help);
        inst=(TextView) findViewById(R.id.Step3inst);

        help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

        help.setText("Bring your hands together, forming a small hole as shown in the figure. Choose a small object about 5-10 feet or 1.5-3 meter away from you. With both eyes open, focus on the object as you look through the small hole. Close one eye and then the other. When the object stays at its place then it is your dominant eye. When it disappears from the hole or jumps to one side it is not your dominant eye.");
        inst.setText("1.Picture you should see when both eyes are open");
        fej=(ImageView) findViewById(R.id.Step3fej);
        var=(ImageView) findViewById(R.id.Step3var);
        fej.setBackgroundResource(R.drawable.dominant_basic);
        // The screen opens already showing state 0, and `step` is 0, so the first tick redraws the
        // same picture before moving on.
        var.setBackgroundResource(R.drawable.dominant_a);step=0;



        cim=MediaPlayer.create(this,R.raw.dom_noth);
        look=MediaPlayer.create(this,R.raw.look);
        palm=MediaPlayer.create(this,R.raw.palm);


        myTimer= new Timer();
        paused=0;
        // When the clip ends without a pause, the periodic ticks start with no initial delay.
        // After a pause, `onResume` replaces this listener with one that has no `paused` check.
        cim.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer cim) {
                if(paused==0)
                {
                myTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        TimerMethod();
                        // Here `cim` is the callback parameter, which shadows the field, so
                        // `release` acts on the finished player passed in. The field has just been
                        // set to null by `TimerMethod`.
                        cim.release();
                    }
                }, 0, del);
                }

            }
        });


        // A fresh instance always has `resumed` at 0, so the clip starts on creation.
        if(resumed==0)
            cim.start();

        pauseb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the clip or the timer before the dialog appears. `onPause` is called
                // directly because the activity itself stays in the foreground.
                onPause();
                dialog = new Dialog(DominantEye.this);
                // Cancelling the dialog, for example with Back, goes to `onCancel`, which resumes
                // the same way Continue does.
                dialog.setOnCancelListener(DominantEye.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//remove title bar of the dialog
                dialog.setContentView(R.layout.dialogback);
                dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
                dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
                dCont = (Button) dialog.findViewById(R.id.dialogContinue);
                dRest= (Button) dialog.findViewById(R.id.dialogRestartStep);

                dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

                dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

                dQuit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The timer is cancelled first so that no tick posts to views after
                        // `finish`.
                        myTimer.cancel();
                        dialog.dismiss();
                        finish();
                        Intent intent = new Intent(DominantEye.this, Trainings.class);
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
                        // Restart launches a new instance, which begins again with the clip and
                        // `step` 0.
                        Intent intent = new Intent(DominantEye.this, DominantEye.class);
                        startActivity(intent);
                    }
                });
                dialog.show();
            }


        });

        jump=(Button) findViewById(R.id.jumps3);
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPause();
                dialogjump = new Dialog(DominantEye.this);
                dialogjump.setOnCancelListener(DominantEye.this);
                dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);//remove title bar of the dialog
                dialogjump.setContentView(R.layout.dialogjump);//the xml layout it is showing
                dialogjump.setCancelable(true);//the dialog can be cancelled with the back button

                jumptext= (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
                jumpstep=(TextView) dialogjump.findViewById(R.id.jumpdialogstep);

                djumpCont=(Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
                djumpJump=(Button) dialogjump.findViewById(R.id.jumpdialogjump);

                djumpLeft=(Button) dialogjump.findViewById(R.id.jumpLeft);
                djumpRight=(Button) dialogjump.findViewById(R.id.jumpRight);

                jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                // The jump dialog always opens at step 6. The arrow buttons then move within 1 to
                // 6.
                jumpstep.setText("6");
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

                        // The number shown becomes the suffix of a class name, e.g. 3 gives
                        // `Yoga_Step3`, which is loaded by reflection and started.
                        stepx=Integer.parseInt(jumpstep.getText().toString());

                        dialogjump.dismiss();
                        finish();
                        Intent intent=null;
                        try {
                            intent = new Intent(DominantEye.this,Class.forName("com.drasanix.eyetrainer.Pro.Yoga.Yoga_Step"+stepx));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    }
                });

                djumpLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stepx=Integer.parseInt(jumpstep.getText().toString());
                        // Wraps downward: 1 goes to 6, otherwise 4 goes to 3.
                        if(stepx==1){
                            stepx=6; }
                        else  stepx=stepx-1;
                        jumpstep.setText(String.valueOf(stepx));

                    }
                });
                djumpRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stepx=Integer.parseInt(jumpstep.getText().toString());
                        // Wraps upward: 6 goes to 1, otherwise 2 goes to 3.
                        if(stepx==6){
                            stepx=1;
                        }
                        else{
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
        // Runs on the `Timer` thread. Nulling `cim` switches the pause and resume logic to the
        // timer branch. The views may only be changed on the UI thread, hence `runOnUiThread`.
        cim=null;
        this.runOnUiThread(Timer_Tick);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //BACK BUTTON
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here and shows the same quit, continue and restart dialog as the
            // pause button, instead of leaving the screen.
            onPause();
            dialog = new Dialog(DominantEye.this);
            dialog.setOnCancelListener(DominantEye.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//remove title bar of the dialog
            dialog.setContentView(R.layout.dialogback);
            dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
            dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
            dCont = (Button) dialog.findViewById(R.id.dialogContinue);
            dRest= (Button) dialog.findViewById(R.id.dialogRestartStep);

            dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

            dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

            dQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myTimer.cancel();
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(DominantEye.this, Trainings.class);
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
                    Intent intent = new Intent(DominantEye.this,DominantEye.class);
                    startActivity(intent);
                }
            });
            dialog.show();

            return true;
        }


        else return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In the timer phase, pausing cancels the timer; a cancelled `Timer` cannot schedule
        // again, so `onResume` builds a new one. In the audio phase, the clip is paused and its
        // position kept for `seekTo`.
        if(cim==null) {
            paused=1;
            myTimer.cancel();
        }
        else if(cim!=null){
            paused=1;
            cim.pause();
            length=cim.getCurrentPosition();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        // The old timer is cancelled and replaced before scheduling, because scheduling on a
        // cancelled `Timer` throws `IllegalStateException`.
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
            }}
        else if(cim!=null)

        { resumed=1;
            if(paused==1){
            // Playback continues from the saved position, e.g. 4200 ms into the clip, rather than
            // from the start.
            cim.seekTo(length);
            cim.start();

            // This completion listener starts the ticks without checking `paused`, just like the
            // first one does when no pause has happened.
            cim.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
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
     * Each tick shows one state and advances `step` 0 to 1 to 2 and back to 0. With `del` at 3000,
     * the pictures go a, b, a, a, b, a… at 3-second intervals, since states 0 and 2 share the same
     * image with different text.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            voice_controller=1;
            if(step==0){
                var.setBackgroundResource(R.drawable.dominant_a);inst.setText("1.Picture you should see when both eyes are open");
                step=1;
            }
            else if(step==1){
                var.setBackgroundResource(R.drawable.dominant_b);inst.setText("2.Picture you should see when your dominant eye is closed");
                step=2;
            }
            else if(step==2){
                var.setBackgroundResource(R.drawable.dominant_a);inst.setText("3.Picture you should see when your dominant eye is open");
                step=0;
            }
            }
        };


    /**
     * Registered on both dialogs, so dismissing one by cancelling resumes the exercise like
     * Continue does.
     */
    public void onCancel(DialogInterface dialog) {
        onResume();
    }
}
