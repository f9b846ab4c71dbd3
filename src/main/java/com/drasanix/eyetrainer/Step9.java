/*
 * Runs the distant-focus exercise screen. It plays a narration clip, then starts a 250 ms
 * java.util.Timer whose ticks move to the UI thread to show FOCUS and, after 80 ticks, go on to
 * Step10. onPause and onResume share the paused, length and focusSound fields so the exercise can
 * stop and continue in either phase, audio or timer. focusSound becomes null once the timer phase
 * begins, and that null is how both methods tell the phases apart. The pause button and the back
 * key open the same quit, continue or restart dialog, and a second dialog lets the user jump to
 * any step from 1 to 12.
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

public class Step9 extends Activity implements OnCancelListener {

	ImageView profileImage, targetImage;
	int stage=0;
	Timer myTimer;
    TextView help,inst,dialogtext,jumptext,jumpstep;
    Button pauseb,dQuit,dCont,dRest,jump,djumpJump,djumpLeft,djumpRight,djumpCont;
    /**
     * Timer period in milliseconds. Together with the 80-tick limit in Timer_Tick it gives a focus
     * phase of about 20 seconds.
     */
    long delay = 250;
    Dialog dialog,dialogjump;
    int rub_stat=0;
    int inTimer=0;
    int palmcounter=0;
    int stepx;
    /**
     * Number of timer ticks handled so far; Timer_Tick leaves the step when it reads 80.
     */
    int intentcounter=0;
    /**
     * Playback position in milliseconds, saved by onPause and restored with seekTo in onResume.
     */
    int length;
    String intentclass;
	/**
	 * Narration clip. It is non-null while the audio phase runs, and TimerMethod sets it to null
	 * on the first tick.
	 */
	MediaPlayer focusSound;
	int voice_controller=0;
	String state;
	/**
	 * Set to 1 by onPause and never cleared afterwards, so the completion listener set in onCreate
	 * only schedules the timer when no pause happened during narration.
	 */
	int paused=0;
	int resumed=0;
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
   @Override
   protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setVolumeControlStream(AudioManager.STREAM_MUSIC);
      setContentView(R.layout.step9);
	  getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      
      
        // The banner is added only when a mobile or Wi-Fi connection is up and
        // SplashActivity.isPaid is false.
        if (isNetworkOnline(this)) {
	  	    if(!SplashActivity.isPaid)
	  	    {
		  	  	LinearLayout adLayout = (LinearLayout) findViewById(R.id.rootViewGroup);
		  	  	AdView adView = new AdView(this);
		  	  	adView.setAdUnitId("YOUR_AD_UNIT_ID");
		  	  	adView.setAdSize(AdSize.SMART_BANNER);
		  	  	AdRequest adRequest = new AdRequest.Builder().build();
		  	    adView.setAdListener(new ToastAdListener(this));
		  	    adLayout.addView(adView);	      
		  	    adView.loadAd(adRequest);
	  	    }
        }      
      pauseb=(Button) findViewById(R.id.pauseb9);
      help=(TextView) findViewById(R.id.Step9help);
      inst=(TextView) findViewById(R.id.Step9inst);
      help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
      inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
      help.setText("Focus on a distant object that is at least 15 m or 50 feet far for 25 seconds.");
      inst.setText("STARTING");
      profileImage=(ImageView) findViewById(R.id.Step9fej);
      targetImage=(ImageView) findViewById(R.id.Step9var); 
      profileImage.setBackgroundResource(R.drawable.fej_def);
      targetImage.setBackgroundResource(R.drawable.distant_focus);  
      profileImage.setVisibility(View.GONE);
      stage=0;
      // MediaPlayer.create returns an already prepared player, so start can be called on it
      // directly.
      focusSound = MediaPlayer.create(this, R.raw.step_nine_distant_focusing);
      myTimer=new Timer();
	  paused=0;
      focusSound.setOnCompletionListener(new OnCompletionListener() {
    	   
          @Override
          public void onCompletion(final MediaPlayer player) 
          {
        	  // Schedules the ticks only if no pause has occurred. After a pause, onResume
        	  // installs its own listener that schedules them instead.
        	  if(paused==0)
        	  {
			// The first tick runs at once, then one runs every delay ms on the timer's background
			// thread.
			myTimer.schedule(new TimerTask() {
		    		  
				    @Override
				    public void run() 
				    {
				    	TimerMethod();
			  	   		player.release();
				    }
				
				}, 0, delay);
        	  }
          }
      });
	    // On a fresh instance resumed is still 0 here, because only onResume sets it and that runs
	    // after onCreate.
	    if(resumed==0)
	    {
	        focusSound.start();
	    }
 		pauseb.setOnClickListener(new OnClickListener()
 		  	{
 		  	 	@Override
 		  	 	public void onClick(View arg0)
 		  	 	{
 		  	 				// onPause is called directly to halt the audio or the timer while the
 		  	 				// dialog is open.
 		  	 				onPause();
  							dialog=new Dialog(Step9.this);
  							// Cancelling the dialog with back or an outside touch goes to
  							// onCancel, which resumes the exercise.
  							dialog.setOnCancelListener(Step9.this);
  							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
  							dialog.setContentView(R.layout.dialogback);
  							dialogtext=(TextView) dialog.findViewById(R.id.dialogtext);
  							dQuit=(Button) dialog.findViewById(R.id.dialogQuit);
  							dCont=(Button) dialog.findViewById(R.id.dialogContinue);
  							dRest=(Button) dialog.findViewById(R.id.dialogRestartStep);
  							dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
  							dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
  							dQuit.setOnClickListener(new OnClickListener()
  			  			  	{
  							 	@Override
  							 	public void onClick(View arg0)
  			  				{
  							 		// The timer is cancelled before leaving so no pending tick can
  							 		// start Step10 after the user quits.
  							 		myTimer.cancel();
  			  						dialog.dismiss();
  									finish();
  									Intent intent = new Intent(Step9.this, TrainingStep0.class);
  									startActivity(intent);
  			  								  			  				
  			  				}});
  							
  							dCont.setOnClickListener(new OnClickListener()
  		  			  	  	{
  		  					 	@Override
  		  					 	public void onClick(View arg0)
  		  						{
  		  							dialog.dismiss();
  		  							// onResume reschedules the timer or restarts playback from the
  		  							// saved position, depending on which phase was paused.
  		  							onResume();
  		  						}});
  							
  							dRest.setOnClickListener(new OnClickListener()
  			  			  	{
  							 	@Override
  							 	public void onClick(View v)
  			  					{
  			  						dialog.dismiss();
  									finish();
  									// Restart launches this activity again, so every field starts
  									// from its initial value.
  									Intent intent = new Intent(Step9.this, Step9.class);
  									startActivity(intent);
  			  						
  			  					}});
  							
  							dialog.show();  				
 						  	   
 		  			}});
 		  	
 		  	
 		  jump=(Button) findViewById(R.id.jumps9); 
 		  jump.setOnClickListener(new OnClickListener()
 		  	{
 		  	 	@Override
 		  	 	public void onClick(View arg0)
 		  	 	{
 		  	 			onPause();
 		  	 			dialogjump=new Dialog(Step9.this);
 		  	 			dialogjump.setOnCancelListener(Step9.this);
 		  	 			dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE); 
 		  	 			dialogjump.setContentView(R.layout.dialogjump);
 		  	 			dialogjump.setCancelable(true);
 		  	 			jumptext=(TextView) dialogjump.findViewById(R.id.jumpdialogtext);
 		  	 			jumpstep=(TextView) dialogjump.findViewById(R.id.jumpdialogstep);
 		  	 			djumpCont=(Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
 		  	 			djumpJump=(Button) dialogjump.findViewById(R.id.jumpdialogjump);
 		  	 			djumpLeft=(Button) dialogjump.findViewById(R.id.jumpLeft);
 		  	 			djumpRight=(Button) dialogjump.findViewById(R.id.jumpRight);
 		  	 			jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
 		  	 			// The jump picker starts at this step's number.
 		  	 			jumpstep.setText("9");
 		  	 			jumptext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
 		  	 			jumptext.setText("Choose a step you would like to jump to!");
 	  			  	  	djumpCont.setOnClickListener(new OnClickListener()
 	  			  	  	{
 	  					 	@Override
 	  					 	public void onClick(View arg0)
 	  						{
 	  							dialogjump.dismiss();
 	  							onResume();
 	  						}});
 	  			  		djumpJump.setOnClickListener(new OnClickListener()
 	  			  	  	{
 	  					 	@Override
 	  					 	public void onClick(View arg0)
 	  						{
 	  							// Step classes are looked up by name, so the chosen number n has
 	  							// to match a class named Step followed by n in this package.
 	  							stepx=Integer.parseInt(jumpstep.getText().toString());
 	  							dialogjump.dismiss();
 	  							finish();
 	  							Intent intent;
 								try {
 									intent = new Intent(Step9.this, Class.forName("com.drasanix.eyetrainer.Step"+stepx));   
 								} catch (ClassNotFoundException e) {
 									e.printStackTrace();
 									intent = null;
 								}
 	  							startActivity(intent);
 	  
 	  						}});
 	  			  		djumpLeft.setOnClickListener(new OnClickListener()
 	  			  	  	{
 	  					 	@Override
 	  					 	public void onClick(View arg0)
 	  						{
 	  							stepx=Integer.parseInt(jumpstep.getText().toString());
 	  							// Left wraps from 1 to 12: 1 becomes 12 and 5 becomes 4.
 	  							if(stepx==1)stepx=12;
 	  							else stepx--;
 	  							jumpstep.setText(String.valueOf(stepx));
 	  						}});
 	  					
 	  			  		djumpRight.setOnClickListener(new OnClickListener()
 	  			  	  	{
 	  					 	@Override
 	  					 	public void onClick(View arg0)
 	  						{
 	  							stepx=Integer.parseInt(jumpstep.getText().toString());
 	  							// Right wraps from 12 to 1: 12 becomes 1 and 9 becomes 10.
 	  							if(stepx==12)stepx=1;
 	  							else stepx++;
 	  							jumpstep.setText(String.valueOf(stepx));
 	  						}});
 	  			  		dialogjump.show();  				
 		  	 			
 		  	 			
 		  		}});
   }

  
   /**
    * Runs on the UI thread once per tick. The check comes before the increment, so the 81st tick
    * is the one that sees 80; ticks start at 0 ms and repeat every 250 ms, so that tick arrives 80
    * × 250 = 20000 ms after the first.
    */
   private Runnable Timer_Tick = new Runnable() 
   {
       @Override
       public void run()
       {
    	   
         inst.setText("FOCUS");
           if  (intentcounter==80)
           {
        	   // The timer has to be cancelled here, or it would keep posting ticks and could
        	   // start Step10 again.
        	   myTimer.cancel();
        	   finish();
        	   Intent intent = new Intent(Step9.this, Step10.class);
				startActivity(intent);
           }
           intentcounter++;
       }
   };
   
   /**
    * Called from the timer thread. Clearing focusSound marks the timer phase for onPause and
    * onResume, and the view work goes to the UI thread because views may only be touched there.
    */
   private void TimerMethod()
   {
	  focusSound=null;
      runOnUiThread(Timer_Tick);             
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) 
   {
	    // Returning true keeps the back key from closing the activity; it shows the same dialog as
	    // the pause button.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) 
	    {
		     
	    	onPause();
  			dialog=new Dialog(Step9.this);
  			dialog.setOnCancelListener(Step9.this);
  			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
  			dialog.setContentView(R.layout.dialogback);
  			dialogtext=(TextView) dialog.findViewById(R.id.dialogtext);
  			dQuit=(Button) dialog.findViewById(R.id.dialogQuit);
  			dCont=(Button) dialog.findViewById(R.id.dialogContinue);
  			dRest=(Button) dialog.findViewById(R.id.dialogRestartStep);
  			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
  			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
  			dQuit.setOnClickListener(new OnClickListener()
  			{
  			 	@Override
  			 	public void onClick(View arg0)
  				{
  			 		myTimer.cancel();
  					dialog.dismiss();
  					finish();
  					Intent intent = new Intent(Step9.this, TrainingStep0.class);
  					startActivity(intent);
  				  				
  				}});
  			
  			dCont.setOnClickListener(new OnClickListener()
  			{
 			 	@Override
 			 	public void onClick(View arg0)
 				{
 					dialog.dismiss();
 					onResume();
 				}});
  			
  			dRest.setOnClickListener(new OnClickListener()
  			{
 			 	@Override
 			 	public void onClick(View v)
 				{
 					dialog.dismiss();
 					finish();
 					Intent intent = new Intent(Step9.this, Step9.class);
 					startActivity(intent);
 					
 				}});
  			
  			dialog.show();      	
	    	return true;
	    }
	    // Every other key keeps its default handling.
	    return super.onKeyDown(keyCode, event);
   }
   
   @Override
	protected void onPause()
	{
	  super.onPause();
	  	// Timer phase. A cancelled java.util.Timer cannot be scheduled again, which is why
	  	// onResume creates a new one.
	  	if(focusSound==null)
	  	{
	  		paused=1;
	  		myTimer.cancel();
	  	}
		else if (focusSound!=null)
		{
			// Audio phase: the position is kept so onResume can continue from it.
			paused=1;
			focusSound.pause();
			length=focusSound.getCurrentPosition();
		}
	
	}
 
 @Override
 protected void onResume()
 {
 super.onResume();
 	if(focusSound==null)
 	{
 		// The old timer is cancelled and replaced on every resume. This includes the system's
 		// first onResume after onCreate, where paused is 0 and nothing gets scheduled.
 		myTimer.cancel();
 		myTimer=new Timer();
 		if(paused==1)
 		{
  	   		myTimer.schedule(new TimerTask() 
        	{
		            
		        @Override
		        public void run() 
		        {
		            TimerMethod();         
		         }
		
        	}, 0, delay);
 		}
 	}
	else if (focusSound!=null)
	{
		resumed=1;
		if(paused==1)
		{
		focusSound.seekTo(length);
		focusSound.start();
	    // This listener replaces the one from onCreate and has no paused check, since paused stays
	    // 1 from here on.
	    focusSound.setOnCompletionListener(new OnCompletionListener() {
	 	   
	        @Override
	        public void onCompletion(final MediaPlayer player) 
	        {
		  		myTimer.schedule(new TimerTask() 
    	  		  {
		  			  
		  			    @Override
		  			    public void run() 
		  			    {
		  			    	TimerMethod();
		  			    	player.release();
		  			    }
		  			
		  		  }, 0, delay);
	        }
		  });      
		  }     
	}
 }
 /**
  * Returns true when the mobile or the Wi-Fi network is connected, checking mobile first; any
  * exception during the lookup gives false.
  */
 public boolean isNetworkOnline(Context context) {
	    boolean status=false;
	    try{
	        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
	            status= true;
	        }else {
	            netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	            if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
	                status= true;
	        }
	    }catch(Exception e){
	        e.printStackTrace();  
	        return false;
	    }
	    return status;    
	    
	}  

 /**
  * Cancelling either dialog continues the exercise the same way the Continue buttons do.
  */
 public void onCancel(DialogInterface dialog) {
     onResume();
 }
}
