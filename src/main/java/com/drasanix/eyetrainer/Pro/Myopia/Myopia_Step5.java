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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class Myopia_Step5 extends Activity implements OnCancelListener {

    Timer myTimer; //Timer, ami megkapja hogy mi futjon le ha elindul
    int blinkPhase=0; //pislogás fázisa: 0 nyitott szem, 1 csukott szem
    long del=32; //ennyi milliszekundumonként jár le az alábbi program
    int rub_stat=0; //hány pislogási fázis telt már le (46-nál kész a feladat)
    ImageView var; //szemkép
    ImageView fej; //fejkép
    TextView inst; //rubbentyűzárás alábbi szöveg
    TextView help; //rubbentyűzárás felső szöveg
    int inTimer=0;
    int palmcounter=0;
    int intentcounter=0;
    int voice_controller=0;
    int first_voice_done=0;

    Button pauseb; //Ez nyitja a dialog ablakot
    Button jump; //ez nyitja a lépés ugrós ablakot
    Dialog dialog; //dialog ablak objektum 
    TextView dialogtext; //a szöveg amit kiír a felugró ablak
    Button dQuit; //Az egyes gombok
    Button dCont;
    Button dRest;
    Dialog dialogjump; //A lépés ugrós ablak elindítása, beszerzés
    String state;
    int statecounter=0; //hány tick telt el az aktuális fázisban
    MediaPlayer opene; //Nyitás hangminta
    MediaPlayer closee; //csukás hangminta
    MediaPlayer cim; //első hang minta
    TextView jumptext; //ablak szövegei beszerzése
    TextView jumpstep; //ablak számjegyei beszerzése
    String intentclass;
    int paused=0; //1, ha szüneteltetve volt
    int resumed=0; //szünet után nyit
    int stepx;   //a lépés ugrós ablak léptetése az egyes lépések között
    Button djumpCont; //gombok
    Button djumpJump;
    Button djumpLeft;
    Button djumpRight;

    int length; //az első hangminta lejátszási pozíciója szüneteltetéskor
    //Protected değişken tanımlaması
    protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;

    @Override
    protected void onCreate(Bundle bundle){

        super.onCreate(bundle);

        // The hardware volume keys then control the music stream, which is the stream the voice
        // players use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);//a hangerőgombok a zenei hangerőt állítják
        setContentView(R.layout.xmyopia_step5); //Az alábbi xml-t kezeli

        //EKran megtartása bekapcsolva állapotban
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        pauseb=(Button) findViewById(R.id.pauseb2);  //Dialógus gomb, amire ráhibázva nyílik meg az ablak

        help = (TextView) findViewById(R.id.Step2help); //felső szöveg
        inst = (TextView) findViewById(R.id.Step2inst); //alsó szöveg
        help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf")); //TYpeface - betűtípus beállítása
        inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf")); //TYpeface - betűtípus beállítása

        help.setText("Open your eyes now and start blinking in the next 15 seconds."); //Felső szöveg indítása
        inst.setText("STARTING"); //Alsó szöveg indítás


        //Képek behívása
        fej=(ImageView)findViewById(R.id.Step2fej);
        var=(ImageView)findViewById(R.id.Step2var);
        fej.setBackgroundResource(R.drawable.fej_def);
        var.setBackgroundResource(R.drawable.look_def);

        blinkPhase=0; //állapot kezdeti állítása

        cim =MediaPlayer.create(this, R.raw.myopiastep_e); //az első hang betöltése
        opene=MediaPlayer.create(this, R.raw.open); //Nyitás hang betöltése
        closee=MediaPlayer.create(this, R.raw.close); //Csukás hang betöltése
        myTimer = new Timer(); //időzítő a pislogtatáshoz
        paused=0; //szünet kezdeti állapota visszarakva



        //Ha elkezdődik a hangmondás és befejezte
        cim.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer cim) {
                // If the intro was paused, the timer is left alone here, because onResume installs
                // its own completion listener when playback continues.
                if (paused == 0)  //de csak ha nem volt szünetelve
                {
                    myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            TimerMethod(); //Ez indítja a program lefutását
                            // Here cim is the onCompletion parameter, not the field, so the player
                            // is still released after TimerMethod has set the field to null.
                            cim.release(); //Release - kikapcsolás
                        }

                    }, 0, del);

                }
            }
        });

        //Ha első indítás, azaz nem volt szünetelve
        if(resumed==0){
            cim.start();
        }


        //Dialog gomb megnyomása
        pauseb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The activity's own onPause is called directly so that the voice or timer stops
                // while the dialog is open. The dialog buttons call onResume to undo this.
                onPause(); //szünet
                //Dialog felépítése
                dialog = new Dialog(Myopia_Step5.this);
                dialog.setOnCancelListener(Myopia_Step5.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogback);
                dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
                dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
                dCont = (Button) dialog.findViewById(R.id.dialogContinue);
                dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
                dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

                //Kilépés gomb
                dQuit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The timer and the players are stopped before leaving, so no tick runs
                        // after finish.
                        myTimer.cancel(); //Cancel - leállítás
                        opene.release();
                        closee.release();
                        dialog.dismiss();
                        finish();
                        Intent intent =
                                new Intent(Myopia_Step5.this, Trainings.class); //Inetn mondja hogy mit indítsunk
                        startActivity(intent); //Intent indítása

                    }
                });
                //folytatás
                dCont.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss(); //dialógus leállítás
                        onResume(); //session folytatás

                    }
                });
                //újraindítás
                dRest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss(); //dialógus leállítás
                        // Restarting creates a new instance, which starts again from onCreate with
                        // the intro voice and all counters at 0.
                        finish(); //act leállítása

                        Intent intent =
                                new Intent(Myopia_Step5.this, Myopia_Step5.class); //Inetn mondja hogy mit indítsunk
                        startActivity(intent); //Intent indítása


                    }
                });
                dialog.show(); //Dialógus megiutatása

            }
        });
        jump = (Button) findViewById(R.id.jumps2); //lépés ugrás gomb meghibázása
        jump.setOnClickListener(new View.OnClickListener() { //ennek megíraása
            @Override
            public void onClick(View v) {


                onPause(); //szünet
                dialogjump = new Dialog(Myopia_Step5.this); //a lépésugrás ablak betöltése
                dialogjump.setOnCancelListener(Myopia_Step5.this);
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
                jumpstep.setText("5");
                jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                jumptext.setText("Choose a step you would like to jump to!");
                //Folytatás gomb
                djumpCont.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialogjump.dismiss(); //dialógus leállítás
                        onResume(); //session folytatás

                    }
                });
                //Ugrás gomb szál indítás
                djumpJump.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The step number shown in the dialog is the single source of the jump
                        // target.
                        stepx= Integer.parseInt(jumpstep.getText().toString());
                        dialogjump.dismiss(); //dialógus leállítás
                        finish(); //act leállítása
                        Intent intent = null;
                        try {
                            // The class name is built from the step number, so the step classes
                            // must be named Myopia_Step1 to Myopia_Step5. If the lookup fails,
                            // intent stays null.
                            intent = new Intent(Myopia_Step5.this,
                                    Class.forName("com.drasanix.eyetrainer.Pro.Myopia.Myopia_Step"+stepx));

                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);

                    }
                });
                //csökentés gomb
                djumpLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        stepx= Integer.parseInt(jumpstep.getText().toString());
                        // Steps wrap around within 1 to 5, for example 1 goes to 5.
                        if(stepx==1) {stepx=5;}
                        else {stepx=stepx-1;}

                        jumpstep.setText(String.valueOf(stepx));
                    }
                });
                //növelés gomb
                djumpRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        stepx= Integer.parseInt(jumpstep.getText().toString());
                        // Steps wrap around within 1 to 5, for example 5 goes to 1.
                        if(stepx==5) {stepx=1;}
                        else {stepx=stepx+1;}

                        jumpstep.setText(String.valueOf(stepx));
                    }

                });
                dialogjump.show(); //dialógus megiutatás


            }
        });
    }

    //Timerfolyamat indítása
    private void TimerMethod() {
        // A null cim marks that the intro voice has finished. From here on, onPause and onResume
        // stop and restart the tick timer instead of pausing the audio.
        cim = null;
        // TimerMethod runs on the Timer thread. Timer_Tick changes views, so it is posted to the
        // UI thread, and the counters are also only changed there.
        runOnUiThread(Timer_Tick);
    }

    private Runnable Timer_Tick = new Runnable() {
        @Override
        public void run() {

            voice_controller=1;
            if(blinkPhase==0){

                //ha a rubstat 46 vagyis a feladat teljesítve
                if (rub_stat==46) {

                    myTimer.cancel();
                    finish();
                    closee.release();
                    opene.release();

                    Intent intent =
                            new Intent(Myopia_Step5.this, Congrat.class); //Inetn mondja hogy mit indítsunk
                    startActivity(intent); //Intent indítása

                }

                //ha a rub_stat kisebb, mint 46, azaz nincs teljesítve
                if (rub_stat<46){

                    var.setBackgroundResource(R.drawable.look_def); //nyíltan áll a szem, nem indítja a szemtorna mozgást
                    inst.setText("BLINK"); //ősgás üsenet beállítás


                    statecounter++;
                    // Each phase lasts 10 ticks of 32 ms, about 320 ms. 46 phases, which is 23
                    // open and 23 closed, take 460 ticks, about 14.7 s, which matches the 15
                    // seconds promised in the opening text.
                    if(statecounter==10){blinkPhase=1;statecounter=0;rub_stat++;}

                }

            }
            else if(blinkPhase==1){

                // Same finish check as in the open-eye phase, because 46 can be reached from
                // either phase.
                if (rub_stat==46){

                    myTimer.cancel();
                    closee.release();
                    opene.release();
                    finish();

                    Intent intent =
                            new Intent(Myopia_Step5.this, Congrat.class); //Inetn mondja hogy mit indítsunk
                    startActivity(intent); //Intent indítása

                }

                if (rub_stat<46){
                    var.setBackgroundResource(R.drawable.yoga_closed); //csukott szem
                    inst.setText("BLINK"); //ősgás üsenet beállítás

                    statecounter++;
                    if(statecounter==10){blinkPhase=0;statecounter=0;rub_stat++;}

                }

            }

        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Back opens the same pause dialog as the pause button instead of leaving the activity.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            onPause();

            dialog= new Dialog(this);
            dialog.setOnCancelListener(Myopia_Step5.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogback);
            dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
            dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
            dCont=(Button)dialog.findViewById(R.id.dialogContinue);
            dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);
            dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
            dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

            dQuit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    myTimer.cancel();
                    opene.release();
                    closee.release();
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(Myopia_Step5.this,Trainings.class);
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
                    Intent intent = new Intent(Myopia_Step5.this, Myopia_Step5 .class);
                    startActivity(intent);
                }
            });

            dialog.show();
            // Returning true consumes the back key, so the default handling does not close the
            // activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }



    @Override
    protected void onPause() {
        super.onPause();
        // With the intro finished, pausing means cancelling the tick timer. Before that, only the
        // voice is paused and its position is saved for seekTo in onResume.
        if (cim == null) {
            paused = 1;
            myTimer.cancel();
        } else if (cim != null) {
            paused = 1;
            cim.pause();
            length = cim.getCurrentPosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cim == null) {
            myTimer.cancel();
            // A cancelled Timer cannot be rescheduled, so a fresh one is made before the ticks
            // start again.
            myTimer = new Timer();

            // This branch also runs on the first onResume after onCreate, and again after the
            // intro, with paused still 0. Then it only replaces the timer and schedules nothing.
            if (paused == 1) {
                myTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        TimerMethod();

                    }

                }, 0, del);
            }
        } else if (cim != null) {
            // The timer is not replaced here because onPause did not cancel it while the intro was
            // playing.
            resumed = 1;
            if (paused == 1) {
                cim.seekTo(length);
                cim.start();
                // paused is never reset to 0 after a pause, so the listener set in onCreate would
                // never start the timer. This listener schedules the ticks without that check.
                cim.setOnCompletionListener(new OnCompletionListener() {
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
     * Creates a player again only if its field is null, and leaves existing players unchanged.
     */
    protected void avoidSoundproblem() {
        if(opene == null)
            opene= MediaPlayer.create(this, R.raw.open);
        if(closee == null)
            closee= MediaPlayer.create(this, R.raw.close);
    }

    /**
     * When a dialog is cancelled with the back key or an outside touch, the session resumes as if
     * Continue had been pressed.
     */
    public void onCancel(DialogInterface dialog) {
        onResume();
    }
}
