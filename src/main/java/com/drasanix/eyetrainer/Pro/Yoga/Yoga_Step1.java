/*
 * Runs the first eye-yoga exercise. A spoken intro plays, and when it ends a Timer fires a tick
 * every del milliseconds. Each tick hops onto the UI thread to play the "focus" or "close" prompt,
 * swap the picture and count ticks. After enough ticks it opens Yoga_Step2. The intro position,
 * the timer, phase and the counters are shared between onPause, onResume and the tick. That lets
 * the pause button, the back key and the jump dialog freeze the exercise and resume it later, or
 * leave it to Trainings, to a restarted Step1 or to any step from 1 to 6.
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
 * Also registers itself as the cancel listener of its dialogs, so dismissing one resumes the
 * exercise.
 */
public class Yoga_Step1 extends Activity implements OnCancelListener {
	Button jump;
	MediaPlayer cim;
	MediaPlayer close;
	MediaPlayer focus;
	Timer myTimer;
	/**
	 * Selects what the next tick does: 0 plays the focus prompt, 1 plays the close prompt, and 2
	 * only counts ticks.
	 */
	int phase=0;	
	/**
	 * Period between ticks in milliseconds, which sets the length of each focus and relax
	 * interval.
	 */
	long del=6000;
	ImageView fej;
	ImageView var;
	TextView help,inst;
	String state;
	int rub_stat=0;
	int inTimer=0;
	int palmcounter=0;
	/**
	 * Number of ticks handled so far; the tick that finds it at 7 opens Step2.
	 */
	int intentcounter=0;
	int voice_controller=0;
	/**
	 * Set to 1 once the exercise has been paused, and never reset within this instance; onResume
	 * only restarts playback or the timer when it is 1.
	 */
	int paused=0;
	int resumed=0;
	/**
	 * Intro playback position in milliseconds, saved on pause and sought back to on resume.
	 */
	int length;
	Dialog dialog,dialogjump;
	Button pauseb,dQuit,dCont,dRest,djumpCont,djumpJump,djumpLeft,djumpRight;
	TextView dialogtext,jumptext,jumpstep;
	int stepx;
	String intentclass;

	
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // While this screen is shown, the hardware volume keys adjust the music stream.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    setContentView(R.layout.xyoga_step1);
	    
	    // Keeps the display awake through the timed exercise, when the user may not touch the
	    // screen for a while.
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    pauseb=(Button)findViewById(R.id.pauseb3);
	    
	    help=(TextView)findViewById(R.id.Step3help);
	    inst=(TextView)findViewById(R.id.Step3inst);
	    help.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
	    inst.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
	    help.setText("Focus on the tip of your nose without blinking. If you hear Close, close your eyes and relax. When relaxing, always breathe into your belly. Feel it expand as it fills with air and try to keep your mind as empty as you can.");
	    inst.setText("STARTING");
	    
	    fej=(ImageView) findViewById(R.id.Step3fej);
	    var=(ImageView) findViewById(R.id.Step3var);
	    
	    fej.setBackgroundResource(R.drawable.fej_def);
	    var.setBackgroundResource(R.drawable.yoga_a_a);
	    
	    phase=0;
	    
	    cim = MediaPlayer.create(this, R.raw.yogastep_a);
	    focus = MediaPlayer.create( this, R.raw.focus);
	    close = MediaPlayer.create( this, R.raw.close);
	    
	    
	    myTimer = new Timer();
	    paused=0;
	    // When the intro ends, ticks start with no delay and repeat every del ms, but only if the
	    // exercise is not paused at that moment.
	    cim.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer cim) {
				
				if(paused==0){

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
	    
	    // On a freshly created instance resumed is still 0 here, since onResume runs after
	    // onCreate, so the intro always starts.
	    if(resumed==0){
	    	cim.start();
	    	}
	    
	    pauseb.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
            	// Calling onPause directly reuses its logic, which pauses the intro or cancels the
            	// timer before the dialog appears.
            	onPause();
            	dialog = new Dialog(Yoga_Step1.this);
            	dialog.setOnCancelListener(Yoga_Step1.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogback);
                
                dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
                dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
                dCont=(Button)dialog.findViewById(R.id.dialogContinue);
                dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);
                
                dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
                
                dQuit.setOnClickListener(new View.OnClickListener() {
                	
    				@Override
    				public void onClick(View v) 
    				{
    					// Cancelling the timer first stops any pending tick from opening Step2
    					// after the user has chosen to quit.
    					myTimer.cancel();
    					dialog.dismiss();
    					finish();

    					Intent i =new Intent(Yoga_Step1.this,Trainings.class);
        	    		startActivity(i);
    					
    				}
                });
                
                dCont.setOnClickListener(new View.OnClickListener() 

                {
                	@Override
                	public void onClick(View v) 
                	{
                		dialog.dismiss();
                		onResume();

                	}
                });
                
                dRest.setOnClickListener(new View.OnClickListener() 

                {
                	@Override
                	public void onClick(View v) 
                	{
                		dialog.dismiss();

                		finish();
                		// Starting a new instance of this class resets phase, the counters and the
                		// intro, which restarts the step from the beginning.
                		Intent i=new Intent(Yoga_Step1.this,Yoga_Step1.class);
                		startActivity(i);
                		
                	}
                });
                
                dialog.show();
                
            }
        });
	    
	    /////////////JUMP////////////
        
        jump=(Button)findViewById(R.id.jumps3);
        jump.setOnClickListener(new OnClickListener() {

     	   
           public void onClick(View v) {
       
              onPause();
              
				dialogjump = new Dialog(Yoga_Step1.this);
				dialogjump.setOnCancelListener(Yoga_Step1.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				dialogjump.setCancelable(true);
				
				jumptext=(TextView)dialogjump.findViewById(R.id.jumpdialogtext);
				jumpstep=(TextView)dialogjump.findViewById(R.id.jumpdialogstep);
	            djumpCont=(Button)dialogjump.findViewById(R.id.jumpdialogcontinue);
	            djumpJump=(Button)dialogjump.findViewById(R.id.jumpdialogjump);
	            djumpLeft=(Button)dialogjump.findViewById(R.id.jumpLeft);
	            djumpRight=(Button)dialogjump.findViewById(R.id.jumpRight);
	            
	            jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
	            // The step picker always starts at 1, and the arrow buttons change this label.
	            jumpstep.setText("1");
	            jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
	            jumptext.setText("Choose a step you would like to jump to!");
	            
	            djumpCont.setOnClickListener(new View.OnClickListener() 

	            {
	            	@Override
	            	public void onClick(View v) 
	            	{
	            		dialogjump.dismiss();
	            		onResume();

	            	}
	            });
				
	            djumpJump.setOnClickListener(new View.OnClickListener() 

	            {
	            	@Override
	            	public void onClick(View v) 
	            	{
	            		// The step number read from the label is appended to a class name. For
	            		// example, 4 gives Yoga_Step4, which is loaded by reflection. A
	            		// ClassNotFoundException only prints its stack trace.
	            		stepx=Integer.parseInt(jumpstep.getText().toString());
	            		dialogjump.dismiss();
	            		finish();
	            		
	            		Intent nextStep=null;
	            		try {
							nextStep = new Intent(Yoga_Step1.this,Class.forName("com.drasanix.eyetrainer.Pro.Yoga.Yoga_Step"+stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
	            		
	            		startActivity(nextStep);

	            	}
	            });
	            
	            djumpLeft.setOnClickListener(new View.OnClickListener() 

	            {
	            	@Override
	            	public void onClick(View v) 
	            	{
	            		
	            		stepx=Integer.parseInt(jumpstep.getText().toString());
	            		// Steps wrap around: left from 1 goes to 6, otherwise the number drops by
	            		// one (3 becomes 2).
	            		if(stepx==1)
	            			stepx=6;
	            		else
	            			stepx--;
	            		
	            		jumpstep.setText(String.valueOf(stepx));
	            		
	            	}
	            	
	            	
					
	            });
	            
	            djumpRight.setOnClickListener(new View.OnClickListener() 

	            {
	            	@Override
	            	public void onClick(View v) 
	            	{
	            		
	            		stepx=Integer.parseInt(jumpstep.getText().toString());
	            		// Right from 6 wraps to 1, otherwise the number rises by one (2 becomes
	            		// 3).
	            		if(stepx==6)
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
	/******************MAIN MODUL END***************/
	
	private void TimerMethod()

	   {

	       //This method is called directly by the timer
	       //and runs in the same thread as the timer.

	       //We call the method that will work with the UI
	       //through the runOnUiThread method.

	       cim=null;
	       // TimerTask runs on the Timer's background thread, and view and image changes must
	       // happen on the main thread, so the work is posted there.
	       this.runOnUiThread(Timer_Tick);

	   }

	   private Runnable Timer_Tick = new Runnable() {

	   public void run() {
	   //This method runs in the same thread as the UI.    
	   
	   voice_controller=1;
	   
	 
	   // This check runs before the phase branch. With del at 6000, ticks fall at 0 s (focus,
	   // count 1) and 6 s (close, count 2), then 12 to 36 s bring the count to 7. The tick at 42 s
	   // opens Step2, which gives about 36 seconds of relaxing.
	   if(intentcounter==7){
		   
		   myTimer.cancel();
		   
		   finish();
		   
		   focus.release();
		   close.release();
		   Intent i ;
			i = new Intent(Yoga_Step1.this, Yoga_Step2.class);
	
			startActivity(i);	
		   
	   }
	   
	   // If a prompt player is null, it is created again before playing.
	   if(phase==0){
		   if(focus==null)
				focus = MediaPlayer.create( Yoga_Step1.this, R.raw.focus);
		   focus.start();

			focus.setOnCompletionListener(new OnCompletionListener() {

		 		public void onCompletion(MediaPlayer player) {
		 		}
		 	});
		   
		   var.setBackgroundResource(R.drawable.yoga_a_a);
		   intentcounter++;
		   phase=1;
		   inst.setText("FOCUS");
	   }
	   else if(phase==1){
		   // The close prompt plays once, after which phase 2 keeps the eyes-closed picture until
		   // the step ends.
		   if(close==null)
				close = MediaPlayer.create( Yoga_Step1.this, R.raw.close);
		   close.start();
		   

			close.setOnCompletionListener(new OnCompletionListener() {

		 		public void onCompletion(MediaPlayer player) {
		 		}
		 	});
		   
		   var.setBackgroundResource(R.drawable.yoga_a_b);
		   intentcounter++;
		   phase=2;
		   inst.setText("CLOSE");
	   }
	   else if(phase==2){
		   
		   // In phase 2 nothing is shown or played; only the count advances toward 7.
		   intentcounter++;
	   }
	   
		   

	   }
	   };
	   
	   /*******************DIALOG*******************/
	   
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // The back key opens the same pause dialog as the pause button, with identical Quit,
		    // Continue and Restart step behaviour.
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
		    	onPause();
		    	dialog = new Dialog(Yoga_Step1.this);
		    	dialog.setOnCancelListener(Yoga_Step1.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogback);
                
                dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
                dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
                dCont=(Button)dialog.findViewById(R.id.dialogContinue);
                dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);
                
                dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
                
                dQuit.setOnClickListener(new View.OnClickListener() {
                	
    				@Override
    				public void onClick(View v) 
    				{
    					myTimer.cancel();
    					dialog.dismiss();
    					finish();

    					Intent i =new Intent(Yoga_Step1.this,Trainings.class);
        	    		startActivity(i);
    					
    				}
                });
                
                dCont.setOnClickListener(new View.OnClickListener() 

                {
                	@Override
                	public void onClick(View v) 
                	{
                		dialog.dismiss();
                		onResume();

                	}
                });
                
                dRest.setOnClickListener(new View.OnClickListener() 

                {
                	@Override
                	public void onClick(View v) 
                	{
                		dialog.dismiss();

                		finish();
                		Intent i=new Intent(Yoga_Step1.this,Yoga_Step1.class);
                		startActivity(i);
                		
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
             // cim is null only after the first tick has run TimerMethod, which means the intro is
             // over and the timer is driving the exercise, so the timer is cancelled.
             if(cim==null){
            	 paused=1;
                 myTimer.cancel();
                 }
             else
            	 if(cim!=null){
            		 // The intro is still in use, so it is paused and its position is saved for
            		 // onResume.
            		 paused=1;
                     cim.pause();
                     length = cim.getCurrentPosition();

                     }
             
             
       }
	   
	   @Override
       protected void onResume() {
             super.onResume();
             if(cim==null)
             {	 myTimer.cancel();
             	 myTimer = new Timer();
            	 // Ticks restart at once, with no delay, only after a pause. The phase and count
            	 // are kept, so the exercise continues where it stopped.
            	 if(paused==1){
            		 
             myTimer.schedule(new TimerTask() {

     			@Override
     			public void run() {

     			TimerMethod();
     			}

     			}, 0, del);
             }
             } else
        	 if(cim!=null){
        		 // Because this branch also runs on the first onResume after onCreate, while
        		 // paused is still 0, nothing is restarted then and the intro simply keeps
        		 // playing.
        		 resumed=1;
        		 if(paused==1){
                     // The intro resumes from the saved position, and the completion listener is
                     // installed again so the ticks still start when it ends.
                     cim.seekTo(length);
                     cim.start();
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
        * A cancelled dialog (for example, dismissed with back) resumes the exercise, the same as
        * pressing Continue.
        */
       public void onCancel(DialogInterface dialog) {
           onResume();
       }
}
