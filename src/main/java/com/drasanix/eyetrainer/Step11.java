/*
 * An Android activity that plays a spoken introduction, then drives a timed open-eyes/close-eyes
 * drill. When the introduction finishes, a java.util.Timer fires every del ms and posts Timer_Tick
 * to the UI thread. Each tick shows OPEN or CLOSE and plays a voice cue at the start of each
 * ten-tick block, until ten blocks have run and Step12 starts. The pause button and the back key
 * both call onPause and show a quit/continue/restart dialog. A jump dialog starts another step by
 * name. onPause and onResume use drawingPlayer being null to tell the timer phase from the
 * narration phase.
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
 * Implementing OnCancelListener lets both dialogs resume the exercise through onCancel when they
 * are dismissed with back or an outside tap.
 */
public class Step11 extends Activity implements OnCancelListener { 
	
	/**
	 * Buttons of the pause dialog and the jump dialog are reassigned every time a dialog is built.
	 */
	Button pauseb,jump,djumpCont,djumpLeft,djumpRight,djumpJump,dRest,dQuit,dCont;
	/**
	 * A cancelled java.util.Timer cannot schedule again, so onResume replaces this one before
	 * rescheduling.
	 */
	Timer myTimer;
	
	TextView dialogtext,jumptext,jumpstep;
	Dialog dialog,dialogjump;
	

	//Var, Fej és infinitys jel
	ImageView  fej, var;

	//Akutalis allapot
	String state; 
	String intentclass;
	
	// Állapotvált lépésszama
	int phase=0;

	// Timer period in milliseconds
	long del=400;

	// Animacio szamolo
	int statecounter=0;
	
	//Számlálja hanyszor csinálta meg
	int intentcounter;
	
	//Ha 0 szól nyitásnál, ha 1 nem szól 
	int voice_controller;
	
	//Amikor először lefut a timerfeladat azt mondja, hogy done
	int first_voice_done;
	
	/**
	 * Step number shown in the jump dialog, kept in the range 1 to 12 by the left and right
	 * buttons.
	 */
	int stepx;

	TextView help,inst;
	
	MediaPlayer drawingPlayer;
	
	MediaPlayer opene;
	MediaPlayer closee;
	
	
	/**
	 * Set to 1 by onPause; onResume restarts narration or ticking only when this is 1, and the
	 * first completion listener starts ticking only while it is 0.
	 */
	int paused;
	
	int rub_stat=0;
	int inTimer=0;
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
	
	/**
	 * Reports whether the mobile network or, failing that, Wi-Fi is connected; any exception
	 * thrown during the lookup yields false.
	 */
	public boolean isNetworkOnline(Context context) {
	    try {
	      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	      NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	      if ((networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED))) {
	        return true;
	      } else if ((networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
	        return true;
	      } else
	        return false;
	    } catch (Exception e) {
	      e.printStackTrace();
	      return false;
	    }
	  }
		
	@Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Hardware volume keys adjust the music stream, which MediaPlayer uses by default, so the
        // user can change the voice volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);     
        setContentView(R.layout.step11);
        // Keeps the screen awake through the whole timed drill, which takes no touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   
        
        // The banner is added only when a network is connected and the paid flag is false.
        if ((isNetworkOnline(this)) && (SplashActivity.isPaid==false)){
        	
        	
        	LinearLayout rootViewGroup = ((LinearLayout)findViewById(R.id.rootViewGroup));
        	AdView adView = new AdView(this);
        	// Set the adView properties
        	adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        	adView.setAdSize(AdSize.SMART_BANNER);
        	adView.setAdListener(new ToastAdListener(this));

        	// Add the AdView to the view hierarchy.
        	rootViewGroup.addView(adView);

        	// Create an ad request.
        	AdRequest adRequest = new AdRequest.Builder().build();

        	// Start loading the ad.
        	adView.loadAd(adRequest);
        }
        pauseb = (Button) findViewById(R.id.pauseb11);
        
        help = (TextView) findViewById(R.id.Step11help);
        inst = (TextView) findViewById(R.id.Step11inst);
        
        help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        
        help.setText("Open your eyes and imagine a giant figure of eight that is turned on it's side in front of you and start tracing it with your eyes in a comfortable speed." +
        		" When you hear Close trace it with your closed eyes, when you hear Open trace it with open eyes.");
        
        inst.setText("STARTING");
     
        fej = (ImageView)findViewById(R.id.Step11fej);
        var = (ImageView)findViewById(R.id.Step11var);

        
        fej.setBackgroundResource(R.drawable.fej_def);
        var.setBackgroundResource(R.drawable.infinite);
        
        // Fejkép jelenlétének kikapcsolása kezdetben
        fej.setVisibility(View.GONE);
        
        phase=0;

        // The narration player is created first; it stays non-null until the first timer tick, and
        // that null check is how onPause and onResume pick their branch.
        drawingPlayer = MediaPlayer.create(Step11.this, R.raw.step_eleven_drawing);
        
        opene = MediaPlayer.create(Step11.this, R.raw.open);
        closee = MediaPlayer.create(Step11.this, R.raw.close);
        
        myTimer = new Timer();
        
        paused=0;
        
        
        
        // When the narration ends, ticking starts with no delay and repeats every del ms, 400 by
        // default. A 10-tick block therefore lasts about 4 seconds.
        drawingPlayer.setOnCompletionListener(new OnCompletionListener() {
        	  public void onCompletion(final MediaPlayer drawingPlayer) {
        	      if (paused==0)
        	      myTimer.schedule(new TimerTask() {
        				public void run() {
        					TimerMethod();
        					drawingPlayer.release();
        				}

        			}, 0, del);
        	  
        	  }    
    	});
        

        
        // started is still 0 on first creation, so the narration plays. onResume sets it to 1 once
        // it has run with the narration player present.
        if (started==0){
        drawingPlayer.start();
        }

        
    	pauseb.setOnClickListener(new View.OnClickListener(){
	    @Override
	   	public void onClick(View v){ 
	     	  
	     	   // onPause is called directly so the narration or the timer stops before the dialog
	     	   // covers the screen.
	     	   onPause();
	     	   
	     	   dialog = new Dialog(Step11.this);
	     	   dialog.setOnCancelListener(Step11.this);
	       	   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	       	   dialog.setContentView(R.layout.dialogback);
	       	   
	       	   dialogtext= (TextView)dialog.findViewById(R.id.dialogtext);
	       
	       	   dQuit = (Button)dialog.findViewById(R.id.dialogQuit);
	       	   dCont =(Button)dialog.findViewById(R.id.dialogContinue);
	       	   dRest =(Button)dialog.findViewById(R.id.dialogRestartStep);
	       	   
	       	   dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
	       	   dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can" +
	       	    		" restart from this step by pressing Restart step.");


	       	   dQuit.setOnClickListener(new View.OnClickListener() {
	           public void onClick(View view) {
	        		  // The timer is cancelled before leaving so no further ticks update this
	        		  // finishing activity.
	        		  myTimer.cancel();
	        		  dialog.dismiss();
	        		  finish();
	        		  Intent i=new Intent(Step11.this, TrainingStep0.class);
	            	  startActivity(i);  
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
	        	   // Restart finishes this instance and launches a fresh one, which resets phase
	        	   // and every counter to its initial value.
	        	   Intent i=new Intent(Step11.this, Step11.class);
	        	   startActivity(i);        		  
	           }
	       	   });	    	
	       		dialog.show();
	     }});
        
        
        /******************************JUMP**********************************/
        
       jump = (Button) findViewById(R.id.jumps11);
       
       jump.setOnClickListener(new View.OnClickListener(){
  	       @Override
  	       public void onClick(View v){ 
  		      // This pauses the exercise in the same way as the pause button before the jump
  		      // dialog opens.
  		      onPause();
   	   
  		   dialogjump = new Dialog(Step11.this);
  		   dialogjump.setOnCancelListener(Step11.this);
  		   dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
           dialogjump.setContentView(R.layout.dialogjump); 
           dialogjump.setCancelable(true);
           
           jumptext= (TextView)dialogjump.findViewById(R.id.jumpdialogtext);
           jumpstep= (TextView)dialogjump.findViewById(R.id.jumpdialogstep);
           
           djumpCont =(Button)dialogjump.findViewById(R.id.jumpdialogcontinue);
  	       djumpJump =(Button)dialogjump.findViewById(R.id.jumpdialogjump);
  	       djumpLeft =(Button)dialogjump.findViewById(R.id.jumpLeft);
  	       djumpRight =(Button)dialogjump.findViewById(R.id.jumpRight);
  	       
  	       jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
  	       // The picker starts at the current step number.
  	       jumpstep.setText("11");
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
  	   		   
  	   		   stepx= Integer.parseInt(jumpstep.getText().toString());
  	   		   
  	   		   dialogjump.dismiss();
  		       finish();
  			   
  			   Intent i=null;
  			   try {
  				// The target class name is built from the digits, so choosing 7 looks up
  				// com.drasanix.eyetrainer.Step7 by reflection.
  				i=new Intent(Step11.this, Class.forName("com.drasanix.eyetrainer.Step"+stepx));
  			   } catch (ClassNotFoundException e) {
  				e.printStackTrace();
  			   }
  			   startActivity(i);
  	   		   
  	   		   
  	   		   
  	   		   }
  	   	   });
  	   
  	   	   djumpLeft.setOnClickListener(new View.OnClickListener() {
  	   	   public void onClick(View view) {
  	   	 	
  	   	   stepx= Integer.parseInt(jumpstep.getText().toString());
  	    	   // Left wraps from 1 to 12 and otherwise decrements, so 11 becomes 10.
  	    	   if (stepx==1){
  	    	    stepx=12;
  	    	   }else{
  	    		stepx--;
  	    	   }
  	    	   jumpstep.setText(String.valueOf(stepx));
  	   	   }
  	   	   });
  	   
  	   	   djumpRight.setOnClickListener(new View.OnClickListener() {
  	   	   public void onClick(View view) {
  	   	 	
  	   	   stepx= Integer.parseInt(jumpstep.getText().toString());
  	    	   // Right wraps from 12 to 1 and otherwise increments.
  	    	   if (stepx==12){
  	    	    stepx=1;
  	    	   }else{
  	    		stepx++;
  	    	   }
  	    	   jumpstep.setText(String.valueOf(stepx));	    	   
  	   	   }
  	   	   });
             
  	   	   dialogjump.show();
  	       }});
       
    }
    
 // Runs the state-changing tick on the UI thread
    private void TimerMethod()
    {
    	
		// TimerMethod runs on the Timer's background thread. Clearing drawingPlayer here switches
		// onPause and onResume into timer mode. The tick is then posted to the UI thread because
		// Timer_Tick changes views and starts players.
		drawingPlayer=null;
    	this.runOnUiThread(Timer_Tick);
    }
    
    
    //Timer event to change states
    private Runnable Timer_Tick = new Runnable() {
		public void run() {

		
		// voice_controller is 0 only on the very first tick, so the opening cue plays exactly once
		// here before the drill begins.
		if (voice_controller==0){
		opene.start();
		}
		
			voice_controller=1;
			
	    	// Trace from the start: ten phase-0 ticks show OPEN, then intentcounter becomes 1 and
	    	// phase becomes 1. Ten CLOSE ticks bring it to 2, and so on. After five OPEN and five
	    	// CLOSE blocks, intentcounter is 10 and the next phase-0 tick leaves for Step12.
	    	if (phase==0) {
	    		
	    	
    					
    					// Reaching ten completed blocks stops the timer, releases both voice
    					// players and moves on to the next step.
    					if (intentcounter==10){
    						myTimer.cancel();
    						Step11.this.finish();
    						closee.release();
    		       			opene.release();
    		       			
    		       			Intent i=new Intent(Step11.this, Step12.class);
	  				   		startActivity(i);
    						
    					}
    					
    					// This guard keeps the finishing tick from displaying text or playing a
    					// cue.
    					if (intentcounter<10){
			    	
			 			avoidSoundproblem();
			    		// On the first tick first_voice_done is still 0, so the cue already played
			    		// above is not repeated. After that, the open cue plays on the first tick
			    		// of each OPEN block.
			    		if (first_voice_done==1&&statecounter==0){
			   			opene.start();
			   			}
			    		
			    		first_voice_done=1;
			    		
			    		inst.setText("OPEN");
			    		
			    		// statecounter counts ticks within a block. When it reaches 10, the phase
			    		// flips, the counter returns to 0 and one completed block is recorded.
			    		statecounter++;
						if (statecounter==10){
							phase=1;
							statecounter=0;
							intentcounter++;
						}
						
    					} 
    			
	    			}else if (phase==1){
    	
	    			    				
    						if (intentcounter==10){
		   				myTimer.cancel();
		   				finish();
		   				closee.release();
		   				opene.release();

		   				Intent i=new Intent(Step11.this, Step12.class);
		   				startActivity(i);
    						}
    						
    						if (intentcounter<10){
    				    	    	        	     	    			
    				    	// The close cue plays only on the first tick of each CLOSE block.
    				    	if (statecounter==0){
    				   			closee.start();
    				   			}
    				    	    				    	
    				    		inst.setText("CLOSE");		

					    		statecounter++;
								if (statecounter==10){
									phase=0;
								    statecounter=0;
									intentcounter++;
								}

    				    		}
			    			
		    			}	        
		
		}};
	
		
		
		
		
	    /**
	     * The back key opens the same dialog as the pause button instead of closing the activity.
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    		        	        	  
	    	if ((keyCode == KeyEvent.KEYCODE_BACK)){
	    		
	    	 onPause();
	     	  	    	
		   	   dialog = new Dialog(Step11.this);
		   	   dialog.setOnCancelListener(Step11.this);
		       	   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		       	   dialog.setContentView(R.layout.dialogback);
		       	   
		       	   dialogtext= (TextView)dialog.findViewById(R.id.dialogtext);
		       	   
		       	   dQuit = (Button)dialog.findViewById(R.id.dialogQuit);
		       	   dCont =(Button)dialog.findViewById(R.id.dialogContinue);
		       	   dRest =(Button)dialog.findViewById(R.id.dialogRestartStep);
		       	   
		       	   dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		       	   dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can" +
		       	    		" restart from this step by pressing Restart step.");

		       	   dQuit.setOnClickListener(new View.OnClickListener() {
		           public void onClick(View view) {
		        		  myTimer.cancel();
		        		  dialog.dismiss();
		        		  finish();
		        		  Intent i=new Intent(Step11.this, TrainingStep0.class);
		            	  startActivity(i);
		        		  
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
		        	   Intent i=new Intent(Step11.this, Step11.class);
		       		   startActivity(i);        		  
		           }
		       	   });
		    	
		       		dialog.show();
	
	    	  // Returning true consumes the key, so the default back handling does not finish the
	    	  // activity.
	    	  return true;
	    	}
	    	
	    	return super.onKeyDown(keyCode, event);
	    }
	    
	
	    /**
	     * In timer mode the timer is cancelled, because it cannot be resumed. In narration mode
	     * the player is paused and its position is saved in length so onResume can continue from
	     * there.
	     */
	    protected void onPause(){		
	 	   super.onPause();
	 	    

			if (drawingPlayer==null){
				paused=1;
				myTimer.cancel();
				
			}else if (drawingPlayer!=null){
	
				paused=1;
				drawingPlayer.pause();
				length=drawingPlayer.getCurrentPosition();
			}			
	 	   
	    }
		/**
		 * Playback position in milliseconds, saved by onPause for the narration player.
		 */
		int length;
		int started;
		
	    /**
	     * This runs both from the lifecycle and from direct calls by the dialogs. It restarts the
	     * narration or the ticking only after a pause has set paused to 1.
	     */
	    protected void onResume(){     
		   super.onResume();
	   	       
			
	    	
	    	if (drawingPlayer==null){
	    	
	    		// Cancelling an already cancelled Timer has no effect; the old timer is always
	    		// discarded and replaced before any scheduling.
	    		myTimer.cancel();
	    		myTimer= new Timer();
	    		
				if (paused==1){
					myTimer.schedule(new TimerTask() {
						public void run() {
							TimerMethod();
						}

					}, 0, del);
				}
	    	}else if (drawingPlayer!=null){
	    	
	    	
	       		started=1;
	    		
	       		
				if (paused==1){
		
				  // Playback restarts from the saved position, so the narration continues where it
				  // was paused.
				  drawingPlayer.seekTo(length);
				  drawingPlayer.start();
				  
				  
				  // This listener replaces the one from onCreate and starts ticking without
				  // checking paused, because a resumed narration should always lead into the
				  // drill.
				  drawingPlayer.setOnCompletionListener(new OnCompletionListener() {
		        	  public void onCompletion(final MediaPlayer drawingPlayer) {
		               		      myTimer.schedule(new TimerTask() {
		        				public void run() {
		        					TimerMethod();
		        					drawingPlayer.release();
		        				}
		        			}, 0, del); 
		        	  }    
		        	});
				}
	    	}
	    }
	   
	   
		// Recreates the voice players if they are missing
		protected void avoidSoundproblem(){

		 	
	    	// If either voice player is null before a tick, it is rebuilt from different raw
	    	// resources.
	    	if (opene==null){
	    	opene=MediaPlayer.create(Step11.this, R.raw.near);
	        }
	        if (closee==null){
	        closee=MediaPlayer.create(Step11.this, R.raw.far);
	        }
			}
	      

	    
	    /**
	     * Dismissing either dialog by cancel resumes the exercise, as the Continue buttons do.
	     */
	    public void onCancel(DialogInterface dialog) {
	    	onResume();
	    }
}
