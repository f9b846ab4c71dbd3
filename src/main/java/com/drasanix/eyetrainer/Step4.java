/*
 * Runs step four of an eye-training sequence: an instruction audio clip plays first, and when it
 * completes, a Timer fires every del milliseconds to move a figure through left, right, up and
 * down. Each tick goes through TimerMethod, which nulls cim and posts Timer_Tick to the UI thread.
 * A null cim is the shared marker that onPause and onResume use to tell the drill phase from the
 * audio phase. After 62 direction changes, a tick opens Step5. A pause button and the back key
 * open a quit/continue/restart dialog, and a jump dialog lets the user pick a step from 1 to 12;
 * both pause the step while open and resume it on continue or cancel.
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

/**
 * Implementing OnCancelListener lets both dialogs register this activity, so cancelling a dialog
 * resumes the step.
 */
public class Step4  extends Activity implements OnCancelListener {

	/**
	 * Index of the next direction Timer_Tick will show: 0 left, 1 right, 2 up, 3 down. Each tick
	 * shows that direction and advances the index, wrapping from 3 back to 0.
	 */
	int lookDirection = 0;
	
	ImageView fej;
	ImageView var;
	
	long del = 400; //timer period in milliseconds
	
	TextView help, inst;
	
	Button pauseb, jump, dCont, dQuit, dRest, djumpCont, djumpLeft, djumpJump, djumpRight;
	Dialog dialog, dialogjump;
	TextView dialogtext, jumptext, jumpstep;
	
	int rub_stat = 0 ; 
	int inTimer = 0;
	int palmcounter = 0;
	/**
	 * Counts drill ticks. The tick that finds it at 62 leaves for Step5, so with del at 400 ms the
	 * change comes on the 63rd tick, 62 × 400 = 24800 ms after the first tick, which runs at delay
	 * 0.
	 */
	int intentcounter = 0; //A step vegen 62-re kell ugrani
	String intentclass=null;
	String state;
	
	int voice_controller = 0;
	int stepx;
	
	//-------------------- Music variables ----------------------
	MediaPlayer cim;
	/**
	 * paused becomes 1 on the first onPause and is not cleared in the shown code. mediaResumed
	 * becomes 1 once onResume sees the audio player still alive.
	 */
	int paused = 0; int mediaResumed = 0;
	/**
	 * Playback position in milliseconds, saved by onPause so that onResume can seek back to it.
	 */
	int length;
	//-----------------------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Volume keys then adjust the music stream that the instruction clip plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.step4);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//----------------------------------- Banner ----------------------------------------------
		
		if(isNetworkOnline(this) == true && SplashActivity.isPaid==false)
        {
        // The banner is added only when isNetworkOnline reports a mobile or Wi-Fi connection and
        // SplashActivity does not mark the app as paid.
        LinearLayout rootViewGroup = (LinearLayout)findViewById(R.id.rootViewGroup);
        // Create the adView
        AdView adView = new AdView(Step4.this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new ToastAdListener(Step4.this));
        rootViewGroup.addView(adView);
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        }
		
		//-----------------------------------------------------------------------------------------
        
		pauseb = (Button) findViewById(R.id.pauseb4);
		
		help = (TextView) findViewById(R.id.Step4help);
		inst = (TextView) findViewById(R.id.Step4inst);
		
		help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help.setText("Choose a comfortable speed and move your eyes according to the instructions showed by the figure: left, right, up and down for 30 seconds.");
		inst.setText("STARTING");
		
		fej = (ImageView) findViewById(R.id.Step4fej);
		var = (ImageView) findViewById(R.id.Step4var);
		
		fej.setBackgroundResource(R.drawable.fej_def);
		var.setBackgroundResource(R.drawable.look_def); //palma looking foward
		lookDirection=0;
		//--------------------------- Music -------------------------------------------
		cim = MediaPlayer.create(Step4.this, R.raw.step_four_moving_lrud);
		// The timer is created here, but nothing is scheduled on it until the clip finishes, so
		// the drill starts only after the spoken instructions.
		myTimer = new Timer();
		paused = 0; //whether paused or not
		cim.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	        public void onCompletion(MediaPlayer cim) {
	        	// If the activity was paused when the clip ended, this listener starts nothing,
	        	// and the drill is left to onResume.
	        	if(paused==0)
	    		myTimer.schedule(new TimerTask() {
	    			@Override
	    			public void run() {
	    					// Each run nulls cim, which marks the drill phase, and posts one
	    					// direction change to the UI thread.
	    					TimerMethod();
	    					cim.release(); //delete music
	    					}
	    			}, 0, del);
            }
        });
		//-----------------------------------------------------------------------------
		if(mediaResumed==0)
			cim.start();
		
		//----------- For quit dialogbox --------------
		pauseb.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				// Calling onPause directly stops the drill timer or the audio while the dialog is
				// open. Continue, or cancelling the dialog, calls onResume to start it again.
				onPause();
				dialog = new Dialog(Step4.this);
				dialog.setOnCancelListener(Step4.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				
				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
				
				dQuit.setOnClickListener(new OnClickListener(){

					public void onClick(View v) {
						
						// The drill timer is cancelled before leaving for TrainingStep0 so that
						// its ticks stop along with this activity.
						myTimer.cancel();
						dialog.dismiss();
						finish();
						Intent intent = new Intent(Step4.this, TrainingStep0.class);
						startActivity(intent);
					}
				});
				dCont.setOnClickListener(new OnClickListener(){

					public void onClick(View v) {
						
						dialog.dismiss();
						onResume();
					}
				});
				dRest.setOnClickListener(new OnClickListener(){

					public void onClick(View v) {
						
						dialog.dismiss();
						// Restart finishes this instance and launches a fresh Step4, which plays
						// the clip from the start with all counters back at zero.
						finish();
						Intent intent = new Intent(Step4.this, Step4.class);
						startActivity(intent);
					}
				});
				dialog.show();
			}
		});
		
		//------------------ Jumping to another step ------------------
				
		jump = (Button) findViewById(R.id.jumps4);
		jump.setOnClickListener(new OnClickListener(){
            
			public void onClick(View v) {
				onPause();
                dialogjump = new Dialog(Step4.this);
                dialogjump.setOnCancelListener(Step4.this);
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
				// The dialog opens on the current step. The arrow buttons rewrite this text, and
				// Jump parses it back into stepx.
				jumpstep.setText("4");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");

				djumpCont.setOnClickListener(new OnClickListener(){
					
					public void onClick(View v) {
						dialogjump.dismiss();
						onResume();
					}
				});
				djumpJump.setOnClickListener(new OnClickListener(){
					
					public void onClick(View v) {
					// The target activity is looked up by name, so step n must exist as class
					// Stepn in this package; for example, 7 resolves to
					// com.drasanix.eyetrainer.Step7.
					stepx = Integer.parseInt(jumpstep.getText().toString());
					dialogjump.dismiss();
					finish();
					Intent intent = null;
					try {
						intent = new Intent (Step4.this, Class.forName("com.drasanix.eyetrainer.Step"+stepx));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}
			});
				djumpRight.setOnClickListener(new OnClickListener(){
					
					public void onClick(View v) {
					stepx = Integer.parseInt(jumpstep.getText().toString());

					// Wraps 12 to 1, so the steps form a ring: 11 → 12 → 1.
					if (stepx==12) {
						stepx=1;
					} 
					else {
						stepx++;
					}
					jumpstep.setText(String.valueOf(stepx));
				}
			});
				djumpLeft.setOnClickListener(new OnClickListener(){
					
					public void onClick(View v) {
					stepx = Integer.parseInt(jumpstep.getText().toString());
					
					// Wraps 1 to 12, mirroring the right arrow: 2 → 1 → 12.
					if (stepx==1) {
						stepx=12;
					}
					else {
						stepx--;
					}
					jumpstep.setText(String.valueOf(stepx));

				}
			});
			dialogjump.show();
		}
	});
		}
	    protected Handler _taskHandler = new Handler();
	    protected Boolean isComplete = false;

    /**
     * Returns true when either the mobile or the Wi-Fi network reports CONNECTED, checking mobile
     * first. Any exception is logged and yields false.
     */
    public boolean isNetworkOnline(Context mContext) {
        boolean status=false;
        try{
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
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
	//------------------------ Eye movement timer -------------------------

	Timer myTimer;
	private Runnable Timer_Tick = new Runnable() { 
		public void run() {
			voice_controller = 1;
			// This check runs before the tick's direction change, so the tick that starts Step5
			// still updates the figure and the counter once more.
			if (intentcounter==62) {
				myTimer.cancel();
      			finish();
				Intent intent = new Intent(Step4.this, Step5.class);
				startActivity(intent);
			}
			if (lookDirection==0) { //looking left
				var.setBackgroundResource(R.drawable.look_left);
				intentcounter++;
				lookDirection=1; //next, look right
				inst.setText("LEFT");
			}
			else {
				if (lookDirection==1) { //looking right
					var.setBackgroundResource(R.drawable.look_right);
					intentcounter++;
					lookDirection=2; //next, look up
					inst.setText("RIGHT");
				}
				else
				if (lookDirection==2) { //looking up
					var.setBackgroundResource(R.drawable.look_up);
					intentcounter++;
					lookDirection=3; //next, look down
					inst.setText("UP");
				}
				else
				if (lookDirection==3) { //looking down
					var.setBackgroundResource(R.drawable.look_down);
					intentcounter++;
					lookDirection=0; //starts all over again
					inst.setText("DOWN");
				}
			}
			}
	};
	
	/**
	 * Called on the Timer's background thread. Views may only be changed on the UI thread, which
	 * is why Timer_Tick is posted through runOnUiThread.
	 */
	private void TimerMethod()
	{
		// Nulling cim switches onPause and onResume into drill mode, where they cancel and
		// recreate the timer instead of pausing and seeking the player.
		cim=null;
		runOnUiThread(Timer_Tick);
	}
	
	//------ Key down = if the user presses the back button, it asks whether to Quit, Continue or to restart Step ------
		public boolean onKeyDown(int keyCode, KeyEvent event)  {

			// Back is intercepted to show the same dialog as the pause button. Returning true
			// consumes the key, so the default handler does not finish the activity.
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				
				onPause();
				dialog = new Dialog(Step4.this);
				dialog.setOnCancelListener(Step4.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				
				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
				
				dQuit.setOnClickListener(new OnClickListener(){

					public void onClick(View v) {
						
						myTimer.cancel();
						dialog.dismiss();
						finish();
						Intent intent = new Intent(Step4.this, TrainingStep0.class);
						startActivity(intent);
					}
				});
				dCont.setOnClickListener(new OnClickListener(){

					public void onClick(View v) {
						
						dialog.dismiss();
						onResume();
					}
				});
				dRest.setOnClickListener(new OnClickListener(){

					public void onClick(View v) {
						
						dialog.dismiss();
						finish();
						Intent intent = new Intent(Step4.this, Step4.class);
						startActivity(intent);
					}
				});
				dialog.show();
				
				return true;
	    }
			return super.onKeyDown(keyCode, event);
 }

		@Override
	    protected void onPause(){
	        super.onPause();
	        // In drill mode the timer is cancelled outright, since a Timer cannot be paused, and
	        // onResume builds a new one. In audio mode the player is paused and its position is
	        // kept in length.
	        if (cim==null) {
	        	paused=1;
		        myTimer.cancel();
		      } else
		      if (cim!=null) {
		        paused = 1;
		        cim.pause();
		        length = cim.getCurrentPosition();
		      }
	    }
		@Override
		protected void onResume() {
			super.onResume();
		      if (cim==null) {
		        // A cancelled Timer rejects new tasks, so a fresh one replaces it before
		        // rescheduling. The drill then continues from the current lookDirection and
		        // intentcounter, so progress toward 62 is kept.
		        myTimer.cancel();
		        myTimer = new Timer();
		        if (paused==1)
		        myTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						TimerMethod();
					}
				}, 0, del);
		        } else
		        if (cim!=null) {
		        	// On the first onResume after onCreate, paused is still 0, so the clip started
		        	// in onCreate keeps playing untouched.
		        	mediaResumed=1;
		        	if (paused==1) {
			          cim.seekTo(length);
			          cim.start();
			          // The completion listener is replaced here. After a resume, the drill is
			          // started by this listener, which schedules ticks without checking paused.
			          cim.setOnCompletionListener(new OnCompletionListener() {
			        	        public void onCompletion(MediaPlayer cim) {
			        	    		myTimer.schedule(new TimerTask() {
			        					@Override
			        					public void run() {
			        							TimerMethod();
			        							cim.release(); //kitorli
			        							}
			        					}, 0, del);
			                    }
			                });
		        	}
		      }
    }

		/**
		 * Pressing back or tapping outside either dialog cancels it. Resuming here keeps the step
		 * from staying paused with no dialog on screen.
		 */
		public void onCancel(DialogInterface dialog) {
			onResume();
		}
}
