/*
 * Runs the sixth yoga step as a timed exercise. An intro recording plays first. When it ends, a
 * Timer fires every two seconds and hands each tick to the UI thread, which steps through palming,
 * then look, then a silent wait, and then opens the congratulations screen. The field cim also
 * tells onPause and onResume which stage is running: non-null means the intro is still playing, so
 * its position is saved and restored, and null means the ticking stage is running, so the Timer is
 * cancelled and rebuilt. The pause button and the Back key open the same quit, continue or restart
 * dialog, and a second dialog lets the user jump to another step.
 */
package com.drasanix.eyetrainer.Pro.Yoga;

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

public class Yoga_Step6 extends Activity implements OnCancelListener {
    /**
     * Drives the ticking stage. A cancelled java.util.Timer cannot be scheduled again, so onResume
     * replaces it with a new one before scheduling.
     */
    Timer myTimer;
    ImageView fej,var;
    Button pauseb, dQuit, dCont, dRest, jump, djumpCont, djumpJump, djumpLeft, djumpRight;
    TextView help, inst, dialogtext, jumptext, jumpstep;
    Dialog dialog, dialogjump;
    /**
     * cim is the intro recording and also the stage marker: TimerMethod sets it to null on the
     * first tick, which switches onPause and onResume to their timer branch.
     */
    MediaPlayer cim, look, palm;
    /**
     * Playback position of the intro in milliseconds, saved by onPause and passed to seekTo by
     * onResume.
     */
    int length;
    /**
     * Current stage of Timer_Tick: 0 is palming, 1 is look and 2 is a silent wait. Phase 3 has no
     * branch of its own, because the finish is triggered by intentcounter instead.
     */
    int phase = 0;
    /**
     * Tick period in milliseconds, so each count of hc equals two seconds.
     */
    long del = 2000;
    int rub_stat = 0;
    int inTimer=0; int palmcounter=0;
    /**
     * Counts completed phases; once it reaches 3, the next tick ends the step.
     */
    int intentcounter = 0;
    String state, intentclass;
    int voice_controller=0;
    /**
     * hc counts ticks within the current phase and is reset to 0 at every phase change, so hc==0
     * marks a phase's first tick. paused and resumed are set to 1 by onPause and onResume and are
     * not set back by them.
     */
    int hc=0;int paused=0;int resumed=0;
    /**
     * Step number shown in the jump dialog, parsed back from the label text on every button press.
     */
    int stepx;


    protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;

    /**
     * Runs on the UI thread once per tick. Timeline from the first tick: ticks 1 to 6 are palming
     * (12 s), ticks 7 and 8 are look (4 s), and ticks 9 to 11 are phase 2. That leaves
     * intentcounter at 3, so tick 12, about 22 s after the intro ends, cancels the timer and
     * starts Congrat.
     */
    private Runnable Timer_Tick = new Runnable(){
        @Override
        public void run() {
                voice_controller=1;
            // The counter is checked before the phase branches, so the finish comes one tick after
            // the last phase closes.
            if(intentcounter == 3){
                myTimer.cancel();
                Yoga_Step6.this.finish();
                look.release();
                palm.release();
                Intent intent;
                intent = new Intent(Yoga_Step6.this, Congrat.class);
                startActivity(intent);
            }

            if(phase == 0) {
                // Recreates the player only when the field is null; onCreate already creates it.
                if(palm == null) palm = MediaPlayer.create(Yoga_Step6.this, R.raw.palm);
                // Only the first tick of the phase starts the cue, so the clip is not restarted
                // every two seconds.
                if(hc==0) palm.start();
                palm.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer cim) {
                    }
                });
                var.setBackgroundResource(R.drawable.inv);
                hc++;
                if(hc==6){ //palming lasts six ticks
                    intentcounter++;
                    hc=0;
                    phase=1;
                }
                inst.setText("PALMING");
            }
            else if(phase==1) {
                if(look == null) look = MediaPlayer.create(Yoga_Step6.this, R.raw.look);
                if(hc==0){
                    look.start();
                }
                look.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer look) {
                    }
                });
                // Replaces the palm picture with the look pictures for this phase.
                fej.setBackgroundResource(R.drawable.fej_def);
                var.setBackgroundResource(R.drawable.look_def);
                hc++;
                if(hc==2){
                    intentcounter++;
                    hc=0;
                    phase=2;
                }
                inst.setText("LOOK");
            }
            else if(phase == 2){
                hc++;
                if(hc == 3){
                    intentcounter++;
                    hc = 0;
                    phase = 3;
                }
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the hardware volume keys adjust the music stream the recordings play on, even
        // between clips.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.xyoga_step6);
        // Keeps the display awake while the timed exercise runs without touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        pauseb = (Button)findViewById(R.id.pauseb3);
        help = (TextView)findViewById(R.id.Step3help);
        inst = (TextView)findViewById(R.id.Step3inst);
        help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        help.setText("Place your palms over your closed eyes. When you hear Look, find an object and look at it but keep your mind as empty as you can. Try not to let yourself attach to it or stare at it.");
        inst.setText("STARTING");
        fej = (ImageView)findViewById(R.id.Step3fej);
        var = (ImageView)findViewById(R.id.Step3var);
        fej.setBackgroundResource(R.drawable.palm_pic);
        var.setBackgroundResource(R.drawable.inv);
        phase = 0;

        // All three players are prepared up front. cim starts right below, while each cue waits
        // for the first tick of its phase.
        cim = MediaPlayer.create(Yoga_Step6.this, R.raw.yogastep_f);
        look = MediaPlayer.create(Yoga_Step6.this, R.raw.look);
        palm = MediaPlayer.create(Yoga_Step6.this, R.raw.palm);
        myTimer = new Timer();

        paused = 0;

        // Ticking starts only when the intro finishes and no pause happened meanwhile. The first
        // tick runs at once (delay 0), then one follows every del ms.
        cim.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer cim) {
                if(paused == 0) {
                    myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            TimerMethod();
                            // Inside this callback cim is the listener's parameter, the intro
                            // player, not the field that TimerMethod has just set to null.
                            cim.release();
                        }
                    }, 0, del);
                }
            }
        });

        // resumed is still 0 on a new instance here, because onResume runs only after onCreate
        // returns.
        if(resumed == 0) cim.start();


        pauseb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Calls the lifecycle method directly to stop the intro or the ticks while the
                // dialog is open.
                onPause();
                dialog = new Dialog(Yoga_Step6.this);
                dialog.setOnCancelListener(Yoga_Step6.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogback);
                dialogtext = (TextView)dialog.findViewById(R.id.dialogtext);
                dQuit = (Button)dialog.findViewById(R.id.dialogQuit);
                dCont = (Button)dialog.findViewById(R.id.dialogContinue);
                dRest = (Button)dialog.findViewById(R.id.dialogRestartStep);
                dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
                dQuit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Quit cancels the timer before leaving, so no further ticks are scheduled
                        // once the activity finishes.
                        myTimer.cancel();
                        dialog.dismiss();
                        Yoga_Step6.this.finish();
                        Intent intent = new Intent(Yoga_Step6.this, Trainings.class);
                        startActivity(intent);
                    }
                });

                dCont.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        // Continue either resumes the intro from its saved position or restarts
                        // ticking from the saved phase and hc.
                        onResume();
                    }
                });
                dRest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        // Restart launches a fresh instance of this activity, so every counter
                        // starts again from its field initialiser.
                        Yoga_Step6.this.finish();
                        Intent intent = new Intent(Yoga_Step6.this, Yoga_Step6.class);
                        startActivity(intent);
                    }
                });

                dialog.show();
            }
        });

        jump = (Button) findViewById(R.id.jumps3);
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onPause();
                dialogjump = new Dialog(Yoga_Step6.this);
                dialogjump.setOnCancelListener(Yoga_Step6.this);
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
                // Preselects the current step, 6.
                jumpstep.setText("6");
                jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                jumptext.setText("Choose a step you would like to jump to!");

                djumpCont.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialogjump.dismiss();
                        onResume();
                    }
                });

                djumpJump.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The chosen step is read back from the label and turned into a class
                        // name, for example 3 gives Yoga_Step3 in this package, which is then
                        // loaded by reflection.
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        dialogjump.dismiss();
                        Yoga_Step6.this.finish();
                        Intent intent = null;
                        try {
                            intent = new Intent(Yoga_Step6.this, Class.forName("com.drasanix.eyetrainer.Pro.Yoga.Yoga_Step"+stepx));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    }
                });

                djumpLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());

                        // Left wraps around: 1 goes to 6, and any other step goes down by one, for
                        // example 4 to 3.
                        if(stepx == 1){
                            stepx=6;
                        }
                        else{
                            stepx--;
                        }
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });

                djumpRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());

                        // Right wraps the other way: 6 goes to 1, and any other step goes up by
                        // one, for example 2 to 3.
                        if(stepx == 6){
                            stepx=1;
                        }
                        else{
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
     * Called on the Timer's background thread. It clears cim to mark the intro stage as over and
     * posts Timer_Tick to the UI thread, where the views and players are handled.
     */
    private void TimerMethod(){
        cim = null;
        this.runOnUiThread(Timer_Tick);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key opens the same dialog as the pause button. Returning true consumes the key,
        // so the default Back handling does not finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onPause();
            dialog = new Dialog(this);
            dialog.setOnCancelListener(Yoga_Step6.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogback);
            dialogtext = (TextView)dialog.findViewById(R.id.dialogtext);
            dQuit = (Button)dialog.findViewById(R.id.dialogQuit);
            dCont = (Button)dialog.findViewById(R.id.dialogContinue);
            dRest = (Button)dialog.findViewById(R.id.dialogRestartStep);
            dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
            dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
            dQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    myTimer.cancel();
                    dialog.dismiss();
                    Yoga_Step6.this.finish();
                    Intent intent = new Intent(Yoga_Step6.this, Trainings.class);
                    startActivity(intent);
                }
            });

            dCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    onResume();
                }
            });
            dRest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    Yoga_Step6.this.finish();
                    Intent intent = new Intent(Yoga_Step6.this, Yoga_Step6.class);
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
        // With cim null the ticking stage is active, so the timer is cancelled; phase and hc keep
        // their values for onResume.
        if(cim == null){
            paused = 1;
            myTimer.cancel();
        }
        else if (cim != null) {
            paused=1;
            // During the intro the player is paused and its position saved for seekTo.
            cim.pause();
            length = cim.getCurrentPosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(cim == null){
            // A cancelled Timer cannot take new tasks, so a new one is built. Ticks resume only if
            // a pause happened, and they continue from the saved phase and hc.
            myTimer.cancel();
            myTimer = new Timer();
            if(paused == 1){
                myTimer.schedule(new TimerTask(){
                    @Override
                    public void run() {
                        TimerMethod();
                    }
                },0,del);
            }
        }
        else if(cim !=null){
            // This branch also runs right after onCreate, where paused is 0 and nothing is
            // restarted.
            resumed=1;
            if(paused==1) {
                cim.seekTo(length);
                cim.start();
                // The completion listener is set again, this time without the paused check, so
                // ticking starts when the resumed intro ends.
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
     * Cancelling either dialog, for example with Back, resumes the same way Continue does.
     */
    public void onCancel(DialogInterface dialog) {
        onResume();
    }
}
