/*
 * Runs one timed eye-training step with an intro narration, a repeating tick cycle, and dialogs
 * for pausing or jumping steps. An intro narration plays first, and its completion starts a
 * java.util.Timer that posts Timer_Tick to the UI thread every del milliseconds. Each tick
 * alternates "PULL IN" and "STRETCH" voice cues with a sliding thumb image and finally opens
 * Step11. Whether focusSound is null tells onPause and onResume which phase is running: pause or
 * seek the narration, or cancel and rebuild the timer. The pause button and Back show a
 * Quit/Continue/Restart dialog, and the jump button opens a wrap-around step picker for steps 1 to
 * 12.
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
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
 * Implementing OnCancelListener lets a dialog dismissed by Back or an outside touch resume the
 * exercise through onCancel.
 */
public class Step10 extends Activity implements OnCancelListener {
	
	ImageView profileImage,distantImage,thumbImage;
	Dialog dialog,dialogjump;
	Button dQuit,dCont,dRest;
	Button jump,pauseb,djumpCont,djumpLeft,djumpRight,djumpJump;
	TextView dialogtext,inst,help,jumptext,jumpstep;
	int phase = 0;
	MediaPlayer focusSound,stretch,pullin;
	/**
	 * Tick period in milliseconds; a cue switch every 16 ticks is 16 × 310 = 4960 ms, slightly
	 * longer than the 4500 ms thumb slide.
	 */
	long del = 310;
	String intentclass,state;
	TranslateAnimation moveRL,moveLR,moveFirst;
	/**
	 * intentcounter counts ticks since the timer first started and is kept across pauses, so the
	 * exercise continues where it stopped.
	 */
	int rub_stat = 0, inTimer = 0, palmcounter = 0, intentcounter = 0, voice_controller = 0;
	int stepx;
	int animSignal = 10;
	/**
	 * Stays 0 until the first tick so that AnimationFirst runs only once.
	 */
	int animHelper = 0;
	/**
	 * A cancelled java.util.Timer rejects new tasks, so onResume replaces it with a fresh instance
	 * before scheduling again.
	 */
	Timer myTimer;
	long mElapsedAtPause = 0;
	boolean mPaused = false;
	/**
	 * length holds the narration position saved in onPause; paused becomes 1 on any pause and is
	 * read before scheduling ticks.
	 */
	int length, paused = 0,playRequested= 0;
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
	
	
	/**
	 * Reports true if either the mobile or the Wi-Fi network is in the CONNECTED state, checking
	 * mobile first; any exception during the lookup yields false.
	 */
	public boolean isNetworkOnline(Context context) {
	    try {
	    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    	if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
	    		return true;
	    	}
	        netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        if(netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED){
	         return true;
	        }
	        return false;
	    } catch (Exception e) {
	        e.printStackTrace();
	        return false;
	    }
	}  
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Lets the hardware volume keys adjust the music stream used by the MediaPlayers while
        // this screen is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.setContentView(R.layout.step10);
        
        // The banner ad is added only when a network is connected and SplashActivity.isPaid is
        // false.
        if(isNetworkOnline(Step10.this) && !SplashActivity.isPaid)
        {
	        LinearLayout layout = (LinearLayout) findViewById(R.id.rootViewGroup);
	        AdView adView = new AdView(this);
	        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	        adView.setAdSize(AdSize.SMART_BANNER);
	        adView.setAdListener(new ToastAdListener(this));
	        layout.addView(adView);
	        AdRequest adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);
        }
        
        // Keeps the display on for the whole exercise, since the user follows the screen without
        // touching it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pauseb = (Button) findViewById(R.id.pauseb10);
        help = (TextView) findViewById(R.id.Step10help);
        inst = (TextView) findViewById(R.id.Step10inst);
        
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf");
        
        help.setTypeface(tf);
        inst.setTypeface(tf);
        
        help.setText("Hold your thumb in front of you at arm's length. Focus on your thumb, then move your arm slowly to your nose until you can't keep it in focus. When you hear Stretch repeat it. ");
        inst.setText("STARTING");
        
        profileImage = (ImageView) findViewById(R.id.Step10fej);
        distantImage = (ImageView) findViewById(R.id.Step10var);
        thumbImage = (ImageView) findViewById(R.id.Step10var2);
        
        profileImage.setBackgroundResource(R.drawable.fej_profile);
        distantImage.setBackgroundResource(R.drawable.distant_focus);
        distantImage.setVisibility(View.GONE);
        thumbImage.setBackgroundResource(R.drawable.just_a_thumb);
        
        phase = 0;
        
        focusSound = MediaPlayer.create(this, R.raw.step_ten_dynamic_focusing);
        stretch = MediaPlayer.create(this, R.raw.stretch);
        pullin = MediaPlayer.create(this, R.raw.pullin);
		
		// The timer is created here but gets no task until the narration completes.
		myTimer = new Timer();
		
		paused = 0;
		
		focusSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		{
            @Override
            public void onCompletion(final MediaPlayer mp) 
            {
            	// Ticks start immediately (delay 0) and then repeat every del ms, but only if no
            	// pause happened during the narration; after a pause, onResume installs its own
            	// listener instead.
            	if(paused == 0)
            	{
            		myTimer.schedule(new TimerTask() 
	                {
		        		@Override
		        		public void run() 
		        		{
		        			TimerMethod();
		        			mp.release();
		        		}
	                }, 0, del);
            	}
            }
        });
		
		// onResume runs only after onCreate, so playRequested is still 0 here and the narration
		// starts.
		if(playRequested == 0)
		{
			focusSound.start();
		}
		
		pauseb.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0) 
            {
                // Calling onPause directly stops the narration or the timer while the dialog is
                // open.
                onPause();
                
                dialog = new Dialog(Step10.this);
                // Cancelling the dialog goes to onCancel, which resumes the step just like
                // Continue.
                dialog.setOnCancelListener(Step10.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				
				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
				
				Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf");
				dialogtext.setTypeface(tf);
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
				
				dQuit.setOnClickListener(new OnClickListener()
				{
					public void onClick(View arg0) {
						// Cancelling the timer first keeps a pending tick from launching Step11
						// after the user has quit.
						myTimer.cancel();
						dialog.dismiss();
						finish();
						Intent intent = new Intent(Step10.this, TrainingStep0.class);
						startActivity(intent);
					}
				});
				
				dCont.setOnClickListener(new OnClickListener()
				{
					public void onClick(View arg0) {
						dialog.dismiss();
						onResume();
					}
				});
				
				dRest.setOnClickListener(new OnClickListener()
				{
					public void onClick(View arg0) {
						// Restart launches a new Step10 instance, so the counters and narration
						// start again from zero.
						dialog.dismiss();	
						finish();
						Intent intent = new Intent(Step10.this, Step10.class);
						startActivity(intent);
					}
				});
				
				dialog.show();
		   
            }
        });
		
		jump = (Button) findViewById(R.id.jumps10);
		
		jump.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0) 
            {
                onPause();
                
                dialogjump = new Dialog(Step10.this);
                dialogjump.setOnCancelListener(Step10.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				dialogjump.setCancelable(true);
				
				jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
				jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
				djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
				djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
				djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
				djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);
				
				Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf");
				jumpstep.setTypeface(tf);
				// The picker starts at the current step number.
				jumpstep.setText("10");
				jumptext.setTypeface(tf);
				jumptext.setText("Choose a step you would like to jump to!");
				
				djumpCont.setOnClickListener(new OnClickListener()
				{
					public void onClick(View arg0) {
						dialogjump.dismiss();
						onResume();
					}
				});
				
				djumpJump.setOnClickListener(new OnClickListener()
				{
					public void onClick(View arg0) {
						// The chosen number selects the target activity by reflection, for example
						// 3 becomes com.drasanix.eyetrainer.Step3.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.dismiss();	
						finish();
						Intent intent = null;
						try {
							intent = new Intent(Step10.this,Class.forName("com.drasanix.eyetrainer.Step" + stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}

						startActivity(intent);
					}
				});
				
				djumpLeft.setOnClickListener(new OnClickListener()
				{
					public void onClick(View arg0) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Wraps downward, so 1 becomes 12 and 5 becomes 4.
						if (stepx==1) stepx = 12; else stepx = stepx-1;
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				
				djumpRight.setOnClickListener(new OnClickListener()
				{
					public void onClick(View arg0) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Wraps upward, so 12 becomes 1 and 7 becomes 8.
						if (stepx==12) stepx = 1; else stepx = stepx+1;
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				
				dialogjump.show();
		   
            }
        });
    }
	
	private void TimerMethod() 
	{
		// Runs on the timer thread; clearing focusSound marks the narration as finished, which
		// switches onPause and onResume to their timer branch, and the tick itself is posted to
		// the UI thread because it changes views.
		focusSound = null;
		this.runOnUiThread(Timer_Tick);
    }
	
	// Every 16 ticks alternates between the pull-in and stretch cues; after 128 ticks moves on to Step11.
	private Runnable Timer_Tick = new Runnable() 
	{
		public void run() 
		{
			if(animHelper == 0)
			AnimationFirst();
			animHelper = 1;
			// At 128 ticks, about 128 × 310 = 39680 ms after the timer first started, the step
			// ends; 128 is in neither cue list, so no cue plays on that tick.
			if(intentcounter == 128)
			{
				myTimer.cancel();
	    		finish();
	    		Intent intent = new Intent(Step10.this, Step11.class);
	    		startActivity(intent);
			}
			// Pull-in cues fall on ticks 0, 32, 64 and 96, giving four full pull-in/stretch
			// cycles; a player whose field is null is recreated before use.
			if(intentcounter == 0||intentcounter==32||intentcounter==64||intentcounter==96)
			{
				inst.setText("PULL IN");
				if(stretch == null)
				{
					stretch = MediaPlayer.create(Step10.this, R.raw.stretch);
				}
				if(pullin == null)
				{
					pullin = MediaPlayer.create(Step10.this, R.raw.pullin);
				}
				pullin.start();
				pullin.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
				{
		            @Override
		            public void onCompletion(MediaPlayer mp) 
		            {
		            	
		            }
				});
				// The thumb slides from its density-dependent offset back to 0 over 4500 ms while
				// the pull-in cue plays.
				AnimationRightToLeft();
	        }
			if(intentcounter==16||intentcounter==48||intentcounter==80||intentcounter==112)
			{
				inst.setText("STRETCH");
				if(stretch == null)
				{
					stretch = MediaPlayer.create(Step10.this, R.raw.stretch);
				}
				if(pullin == null)
				{
					pullin = MediaPlayer.create(Step10.this, R.raw.pullin);
				}
				stretch.start();
				stretch.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
				{
		            @Override
		            public void onCompletion(MediaPlayer mp) 
		            {
		            	
		            }
				});
				// The thumb slides out to its offset again during the stretch cue.
				AnimationLeftToRight();
			}
			intentcounter = intentcounter + 1;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{

		// Back opens the same Quit/Continue/Restart dialog as the pause button and returns true,
		// so the key does not leave the activity.
		if (keyCode==KeyEvent.KEYCODE_BACK)
		{
			onPause();
			
			dialog = new Dialog(Step10.this);
			dialog.setOnCancelListener(Step10.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);
			
			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
			
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf");
			dialogtext.setTypeface(tf);
			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
			
			dQuit.setOnClickListener(new OnClickListener()
			{
				public void onClick(View arg0) {
					myTimer.cancel();
					dialog.dismiss();
					finish();
					Intent intent = new Intent(Step10.this, TrainingStep0.class);
					startActivity(intent);
				}
			});
					
			dCont.setOnClickListener(new OnClickListener()
			{
				public void onClick(View arg0) {
					dialog.dismiss();
					onResume();
				}
			});
					
			dRest.setOnClickListener(new OnClickListener()
			{
				public void onClick(View arg0) {
					dialog.dismiss();
					finish();
					Intent intent = new Intent(Step10.this, Step10.class);
					startActivity(intent);
				}
			});
			
			dialog.show();
            
			return true;
		}
		else
	    {
	    	return super.onKeyDown(keyCode, event);
	    }
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// Once the narration is over, pausing cancels the timer; during the narration it pauses
		// playback and stores the position for onResume.
		if(focusSound == null)
		{
			paused = 1;
			myTimer.cancel();
		}
		else if(focusSound != null)
		{
			paused = 1;
			focusSound.pause();
		    length = focusSound.getCurrentPosition();
		}
	}
	
	
	
	@Override
	protected void onResume() 
	{ 
		super.onResume();
		
		if(focusSound == null)
		{
			// Cancelling the current timer first keeps any of its scheduled tasks from ticking
			// alongside the new one.
			myTimer.cancel();
			myTimer = new Timer();
			// Ticks are rescheduled only after a pause, and the first one fires with no delay.
			if(paused == 1)
			{
				myTimer.schedule(new TimerTask() 
	            {
            		@Override
            		public void run() 
            		{
            			TimerMethod();
            		}
	             }, 0, del);
			}
		}
		else if (focusSound != null)
		{
			playRequested = 1;
			// The narration resumes from the saved position, and the completion listener is
			// replaced because the one from onCreate would skip scheduling now that paused is 1.
			if(paused == 1)
			{
				focusSound.seekTo(length);
				focusSound.start();
				focusSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
				{
			        @Override
			        public void onCompletion(final MediaPlayer mp) 
			        {
			          myTimer.schedule(new TimerTask() 
			          {
			    		@Override
			    		public void run() 
			    		{
			    			TimerMethod();
			    			mp.release();
			    		}
			          }, 0, del);
			        }
			    });
			}
		}
		
	}
	
	/**
	 * Moves the thumb 175 px to the right in 60 ms, and setFillAfter keeps it at that offset until
	 * the first cue animation starts.
	 */
	public void AnimationFirst() 
	{
		moveFirst = new TranslateAnimation(0.0f, 175.0f, 0.0f, 0.0f);
		moveFirst.setDuration(60);
		moveFirst.setFillAfter(true);
		
		thumbImage.startAnimation(moveFirst);
	}
	
	/**
	 * The start offset in pixels depends on screen density: 85 for low, 115 for medium, and 175
	 * for high or any other density (DENSITY_HIGH falls through to default); the end offset is 0.
	 */
	public void AnimationRightToLeft() 
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		switch(metrics.densityDpi)
		{
		  case DisplayMetrics.DENSITY_LOW:
  
		    moveLR = new TranslateAnimation(85.0f, 0.0f, 0.0f, 0.0f);
			moveLR.setDuration(4500);
			moveLR.setFillAfter(true);
			
			thumbImage.startAnimation(moveLR);

		    break;
		  case DisplayMetrics.DENSITY_MEDIUM:
			  
		    moveLR = new TranslateAnimation(115.0f, 0.0f, 0.0f, 0.0f);
		  	moveLR.setDuration(4500);
		  	moveLR.setFillAfter(true);
		  	
		  	thumbImage.startAnimation(moveLR);

		    break;
		  case DisplayMetrics.DENSITY_HIGH:
		  default:
			  
		    moveLR = new TranslateAnimation(175.0f, 0.0f, 0.0f, 0.0f);
		  	moveLR.setDuration(4500);
		  	moveLR.setFillAfter(true);
		  	
		  	thumbImage.startAnimation(moveLR);

		    break;
		}
	}
	
	/**
	 * Mirror of AnimationRightToLeft, sliding from 0 out to the same density-dependent offset over
	 * 4500 ms.
	 */
	public void AnimationLeftToRight() 
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		switch(metrics.densityDpi)
		{
		  case DisplayMetrics.DENSITY_LOW:
  
			moveLR = new TranslateAnimation(0.0f, 85.0f, 0.0f, 0.0f);
		  	moveLR.setDuration(4500);
		  	moveLR.setFillAfter(true);
		  	
		  	thumbImage.startAnimation(moveLR);

		    break;
		  case DisplayMetrics.DENSITY_MEDIUM:
			  
			moveLR = new TranslateAnimation(0.0f, 115.0f, 0.0f, 0.0f);
		  	moveLR.setDuration(4500);
		  	moveLR.setFillAfter(true);
		  	
		  	thumbImage.startAnimation(moveLR);

		    break;
		  case DisplayMetrics.DENSITY_HIGH:
		  default:
			  
			moveLR = new TranslateAnimation(0.0f, 175.0f, 0.0f, 0.0f);
		  	moveLR.setDuration(4500);
		  	moveLR.setFillAfter(true);
		  	
		  	thumbImage.startAnimation(moveLR);

		    break;
		}
	}
	
	/**
	 * Recreates the stretch and pull-in players only if their fields are null, the same checks the
	 * tick performs before each cue.
	 */
	protected void avoidSoundproblem()
	{
		if(stretch == null)
		{
			stretch = MediaPlayer.create(Step10.this, R.raw.stretch);
		}
		if(pullin == null)
		{
			pullin = MediaPlayer.create(Step10.this, R.raw.pullin);
		}
	}
	
	public void onCancel(DialogInterface dialog) {
		onResume();
	}
}
