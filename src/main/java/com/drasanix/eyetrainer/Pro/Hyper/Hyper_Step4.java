/*
 * Runs one timed step of a guided exercise: it shows instruction text and plays a spoken clip.
 * When the clip finishes, a periodic java.util.Timer starts; its ticks are posted to the UI thread
 * and counted up to 20, and then the activity finishes and starts Hyper_Step5. The tick period
 * comes from a saved focus time, so the 20 ticks span that time. The field cim also marks the
 * phase: it is non-null while the clip is in use and set to null by each timer tick, and
 * onPause/onResume branch on it to either pause and seek the audio or cancel and recreate the
 * timer. The back key and the pause button open the same Quit/Continue/Restart dialog, and a jump
 * dialog opens a chosen step 1 to 8 by class name.
 */
package com.drasanix.eyetrainer.Pro.Hyper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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

public class Hyper_Step4 extends Activity implements OnCancelListener {
	Timer myTimer;
	ImageView var,fej,stepp;
	int phase=0;
	MediaPlayer cim;
	/**
	 * del is the timer period in milliseconds, recomputed in onCreate from focusTime, which holds
	 * seconds read from preferences.
	 */
	long del=250,focusTime;
	TextView inst,help,dialogtext,jumptext,jumpstep;
	Button pauseb,dQuit,dCont,dRest,djumpCont,djumpJump,djumpLeft,djumpRight,jump;
	Dialog dialog,dialogjump;
	/**
	 * intentcounter counts timer ticks in the focus phase; twenty of them end the step. It is
	 * never reset on pause, so progress carries over a pause.
	 */
	int rub_stat=0,length,inTimer=0,palmcounter=0,intentcounter=0,stepx;
	String intentclass,state;
	SharedPreferences sharedPreferences;
	/**
	 * paused is set to 1 by onPause and tells onResume whether there is anything to restart;
	 * resumed is only read in onCreate to decide whether to start the clip.
	 */
	int voice_controller=0,paused=0,resumed=0;
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;

    /**
     * Posted to the UI thread by TimerMethod on every tick, so it may touch views directly.
     */
    private Runnable Timer_Tick = new Runnable() {
       public void run() {
    	    	//This method runs in the same thread as the UI.    	       
    	    voice_controller=1;

			// The check comes before the increment. With del 750 ms the ticks fall at 0, 750, … ms
			// and the first twenty ticks raise the counter to 20, so the 21st tick, at 15000 ms,
			// cancels the timer and moves on to step 5.
			if(intentcounter==20){
				myTimer.cancel();
				finish();
		        Intent i=new Intent(Hyper_Step4.this,Hyper_Step5.class);
		        startActivity(i);
			}
			// phase is only ever assigned 0 in this class, so this block runs on every tick,
			// counting it and showing the closed-eye image and the FOCUS label.
			if(phase==0){
				var.setBackgroundResource(R.drawable.yoga_closed);
				intentcounter++;
				phase=0;
				inst.setText("FOCUS");
			}
						
      }
   };
    /**
     * Clearing cim here is what switches onPause and onResume from the audio branch to the timer
     * branch.
     */
    private void TimerMethod()
    {  
       //This method is called directly by the timer
       //and runs in the same thread as the timer.

       //We call the method that will work with the UI
       //through the runOnUiThread method.
    	cim=null;
       this.runOnUiThread(Timer_Tick);
    }
    
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// onPause is called directly rather than through the lifecycle. This stops the timer,
        	// or pauses the clip and saves its position, before the dialog appears.
        	onPause();    
            dialog = new Dialog(Hyper_Step4.this);
            dialog.setOnCancelListener(Hyper_Step4.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogback);
            dialogtext= (TextView) dialog.findViewById(R.id.dialogtext);
            dQuit= (Button) dialog.findViewById(R.id.dialogQuit);
            dCont= (Button) dialog.findViewById(R.id.dialogContinue);
            dRest= (Button) dialog.findViewById(R.id.dialogRestartStep);

            dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
            dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

            dQuit.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
                    	myTimer.cancel();
                    	dialog.dismiss();
                    	finish();
                        Intent i=new Intent(Hyper_Step4.this,Trainings.class);
                        startActivity(i);
        		}
        	});
            dCont.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    	dialog.dismiss();
                    	// A direct onResume call. Because onPause set paused to 1, it restarts the
                    	// timer or resumes the clip from the saved position.
                    	onResume();
                }
            });
            dRest.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    	dialog.dismiss();
                    	finish();
                        // Starting a new instance of this activity begins the step over with a
                        // fresh counter and a replayed clip.
                        Intent i=new Intent(Hyper_Step4.this,Hyper_Step4.class);
                        startActivity(i);
                }
            });
            dialog.show();
            
        	// Returning true consumes the back key, so the default handling does not finish the
        	// activity.
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Routes the hardware volume keys to the music stream, which the MediaPlayer below plays
		// on by default.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.xhyper_step4);
		LoadFtime();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Integer division spreads twenty ticks over the focus time, e.g. the default 15 s gives
		// 15*1000/20 = 750 ms and 7 s gives 350 ms.
		del=(focusTime*1000/20);

		pauseb=(Button)findViewById(R.id.xYoga_pauseb1);    	        
    	stepp=(ImageView)findViewById(R.id.xHyper_2_4_6);
    	
        help=(TextView)findViewById(R.id.xYoga_Step1help);
        inst=(TextView)findViewById(R.id.xYoga_Step1inst);
        help.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
        inst.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Open your eyes and focus on the candle light again without blinking. You may feel the urge to move your eyes or close them but try to resist. Your eyes may start watering but it is normal.");
		inst.setText("STARTING");
		fej=(ImageView)findViewById(R.id.xYoga_Step1fej);
        var=(ImageView)findViewById(R.id.xYoga_Step1var);
    	fej.setBackgroundResource(R.drawable.hyper_b);
    	var.setBackgroundResource(R.drawable.yoga_closed);
    	var.setVisibility(View.GONE);
    	phase=0;

                cim = MediaPlayer.create (Hyper_Step4.this, R.raw.hyper_d);
                myTimer = new Timer();
                paused=0;
                
                cim.setOnCompletionListener(new OnCompletionListener() {
                    
                    @Override
                    public void onCompletion(MediaPlayer cim) {
                    	// While paused, starting the timer is left to onResume, which installs its
                    	// own completion listener after resuming the clip.
                    	if(paused==0){
                        // No initial delay, so the first tick, and the clearing of cim, happen
                        // right after the clip ends.
                        myTimer.schedule(new TimerTask() {           
                            @Override
                            public void run() {
                            	TimerMethod();
                            	// This cim is the MediaPlayer parameter of onCompletion, not the
                            	// field, which TimerMethod has just set to null.
                            	cim.release();
                            }
        
                        }, 0,del);
                    }
                }});


                // resumed is still 0 in a freshly created instance, so the clip starts here.
                if(resumed==0){
                cim.start();
                }
		  pauseb.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View arg0) {
						// Same pause-then-dialog sequence as the back key in onKeyDown.
						onPause();    
                        dialog = new Dialog(Hyper_Step4.this);
                        dialog.setOnCancelListener(Hyper_Step4.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialogback);
                        dialogtext= (TextView) dialog.findViewById(R.id.dialogtext);
                        dQuit= (Button) dialog.findViewById(R.id.dialogQuit);
                        dCont= (Button) dialog.findViewById(R.id.dialogContinue);
                        dRest= (Button) dialog.findViewById(R.id.dialogRestartStep);

                        dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
                        dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

                        dQuit.setOnClickListener(new View.OnClickListener() {
                    		
                    		@Override
                    		public void onClick(View v) {
                                	myTimer.cancel();
                                	dialog.dismiss();
                                	finish();
                                    Intent i=new Intent(Hyper_Step4.this,Trainings.class);
                                    startActivity(i);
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
                                    Intent i=new Intent(Hyper_Step4.this,Hyper_Step4.class);
                                    startActivity(i);

                            }
                        });
                                dialog.show();
					}
				});
		
			
		      jump=(Button)findViewById(R.id.xYoga_jump1);
		      jump.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View arg0) {
							onPause();
                            dialogjump = new Dialog(Hyper_Step4.this);
                            dialogjump.setOnCancelListener(Hyper_Step4.this);
                            dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogjump.setContentView(R.layout.dialogjump);
                            // A cancelled dialog reaches onCancel, which resumes the step just as
                            // Continue does.
                            dialogjump.setCancelable(true);
                            jumptext=(TextView) dialogjump.findViewById(R.id.jumpdialogtext);
                            jumpstep=(TextView) dialogjump.findViewById(R.id.jumpdialogstep);
                            djumpCont= (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
                            djumpJump= (Button) dialogjump.findViewById(R.id.jumpdialogjump);
                            djumpLeft= (Button) dialogjump.findViewById(R.id.jumpLeft);
                            djumpRight= (Button) dialogjump.findViewById(R.id.jumpRight);
                            jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
                            // The picker starts at this step's own number and is read back from
                            // this text by the Left, Right and Jump buttons.
                            jumpstep.setText("4");
                            jumptext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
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
                                	stepx=Integer.parseInt(jumpstep.getText().toString());
                                	dialogjump.dismiss();
                                	finish();

                                    Intent intent = null;
                                    
                                    try {
                                        // The target activity is found by name from the picked
                                        // number, e.g. 6 gives
                                        // com.drasanix.eyetrainer.Pro.Hyper.Hyper_Step6.
                                        intent = new Intent(Hyper_Step4.this, Class.forName("com.drasanix.eyetrainer.Pro.Hyper.Hyper_Step"+stepx));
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

	                                	// Steps wrap around, so going left from 1 gives 8.
	                                	if (stepx==1)
	                                		stepx=8;
	                                	else
	                                		stepx--;
                                	
	                                	jumpstep.setText(String.valueOf(stepx));
                                }
                            });
                            djumpRight.setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                	stepx=Integer.parseInt(jumpstep.getText().toString());

	                                	// Going right from 8 wraps to 1.
	                                	if (stepx==8)
	                                		stepx=1;
	                                	else
	                                		stepx++;
                                	

                                	jumpstep.setText(String.valueOf(stepx));
                                }
                            });
                                    dialogjump.show();
						}
					});
    }
    @Override
    protected void onPause() {
		super.onPause();
    // In the timer phase pausing means cancelling the timer; onResume must then build a new Timer,
    // since a cancelled java.util.Timer accepts no more tasks.
    if(cim==null)
		     {
           paused=1;
           myTimer.cancel();
				     }

			     else if (cim!=null)
		     {
           paused=1;
			       cim.pause();
           // The playback position is kept so onResume can seekTo it and continue the clip where
           // it stopped.
           length=cim.getCurrentPosition();
		     }

}
   

    @Override
    protected void onResume() {
    	super.onResume();

    	
    	if(cim==null)

		     {
			    // The old timer is cancelled and replaced, since a cancelled Timer cannot schedule
			    // again. The new one restarts ticking at once from the kept intentcounter.
			    myTimer.cancel();
			    myTimer=new Timer();

        // The system also calls onResume without a pause first; the paused flag keeps the timer
        // from starting in that case.
        if(paused==1)
        {
			    myTimer.schedule(new TimerTask() {           
      @Override
      public void run() {
      	TimerMethod();

      }

  }, 0,del);
      }}

		     else if (cim!=null)
		     {
			    resumed=1;
           if(paused==1)
			    
           {cim.seekTo(length);
              // The clip continues from the position saved in onPause.
              cim.start();
              // Replaces the listener set in onCreate. This one starts the timer without checking
              // paused, as the clip has just been resumed.
              cim.setOnCompletionListener(new OnCompletionListener() {
                  
                  @Override
                  public void onCompletion(MediaPlayer cim) {
                      myTimer.schedule(new TimerTask() {           
                          @Override
                          public void run() {
                          	TimerMethod();
                          	cim.release();
                          }
      
                      }, 0,del);
                  }});}
		     }
    }

	    /**
	     * Reads the focus duration in seconds under the key ftime, defaulting to 15 when none is
	     * stored.
	     */
	    public void LoadFtime(){
			sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    	focusTime=sharedPreferences.getLong("ftime",15);
	    }

    /**
     * Both dialogs register this activity as their cancel listener, so dismissing one by back or
     * an outside touch resumes the step.
     */
    public void onCancel(DialogInterface dialog) {
        onResume();
    }
}
