/*
 * Runs the first eye-exercise step as a screen that alternates rubbing and palming phases, driven
 * by a repeating Timer. onCreate plays an intro clip, and when it completes a timer calls
 * TimerMethod every del milliseconds, which posts Timer_Tick to the UI thread. Timer_Tick is a
 * state machine on the state string: 15 rubbing ticks switch to palming, 30 palming ticks switch
 * back, and after the third palming phase it releases the clips and starts Step2. onPause and
 * onResume use whether introSound is null to tell if the intro is still playing or the ticks are
 * running, and the pause, back and jump dialogs call them directly to stop and restart the
 * exercise.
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
import android.media.SoundPool;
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

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Step1 extends Activity implements OnCancelListener {

	ImageView palmImage,rubImage;
	Button pauseb;
	/**
	 * Which of the two rubbing images the next rubbing tick shows, 0 or 1; it flips on every
	 * rubbing tick.
	 */
	int rubFrame=0;
	Dialog dialog, dialogjump;
	private AudioManager audio;
	/**
	 * Tick period in milliseconds; with 200, a rubbing phase of 15 ticks lasts about 3 seconds and
	 * a palming phase of 30 ticks about 6 seconds.
	 */
	long del=200;
	/**
	 * Counts rubbing ticks in the current phase and is reset to 0 when it reaches 15.
	 */
	int rub_stat=0;
	MediaPlayer palmSound, rubSound;
	private SoundPool soundPool;
    private HashMap<Integer, Integer> soundsMap;
    /**
     * Either "rubbing" or "palming"; Timer_Tick picks its branch from this value.
     */
    String state="rubbing";
    TextView dialogtext, jumptext, jumpstep, help, inst;
    Button dCont, dRest, dQuit,djumpCont,djumpJump,djumpLeft,djumpRight, jump;
    /**
     * palmcounter counts palming ticks up to 30, intentcounter counts finished palming phases up
     * to 3, paused is set to 1 by onPause, length holds the intro position saved at a pause, and
     * stepx is the step number chosen in the jump dialog.
     */
    int inTimer=0,palmcounter=0,intentcounter=0, voice_controller=0, paused=0,introStarted=0,length,stepx;
    MediaPlayer introSound;
    String intentclass;
    Timer myTimer,myTimer2;
    int soundID=1;
    protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.setContentView(R.layout.step1);
		// The screen is kept on because the exercise runs for a while without the user touching
		// the screen.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// AUDIOCONTROL
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// PAUSEGOMB
		pauseb = (Button) this.findViewById(R.id.pauseb1);

		

		// ADS
		if (isNetworkOnline(this) && !SplashActivity.isPaid) {
			// The banner is only added when a mobile or Wi-Fi connection is up and
			// SplashActivity.isPaid is false.
			LinearLayout layout1 = (LinearLayout) findViewById(R.id.rootViewGroup);
			// Create the adView
			AdView adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdListener(new ToastAdListener(Step1.this));
			layout1.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();

			// Initiate a generic request to load it with an ad
			adView.loadAd(adRequest);
		}

		// TEXTEK
		help = (TextView) findViewById(R.id.Step1help);
		inst = (TextView) findViewById(R.id.Step1inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Rub your hands together until they feel warm. When you hear palm, close your eyes, and cover them with your warm palms.");
		inst.setText("STARTING");

		palmImage = (ImageView) this.findViewById(R.id.Step1fej);
		rubImage = (ImageView) this.findViewById(R.id.Step1var);
		palmImage.setBackgroundResource(R.drawable.fej_def);
		rubImage.setBackgroundResource(R.drawable.rub_one);
		palmImage.setVisibility(View.INVISIBLE);
		rubFrame = 0;
		
		palmSound = MediaPlayer.create(this, R.raw.palm);
		rubSound = MediaPlayer.create(this, R.raw.rub);

		introSound= MediaPlayer.create(this, R.raw.xxx);
		
		// The timer is created here but only gets a task once the intro clip finishes.
		myTimer = new Timer();
		paused=0;
		
		  // the exercise ticks start once the intro sound has finished
		  introSound.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(final MediaPlayer intro) {
		
					  // Ticks are scheduled here only if no pause has happened; after a pause,
					  // onResume installs its own completion listener that schedules them without
					  // this check.
					  if(paused==0){
						  
						  myTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									TimerMethod();
									intro.release();
								}
								}, 0, del);}
		          	}
				});	
				

			
					
		// On a new instance introStarted is still 0, so the intro starts here; onResume sets it to
		// 1 afterwards.
		if(introStarted==0){introSound.start();}
				
		
			// PAUSEBUTTON
			pauseb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v1) {
					// onPause is called directly to stop the ticks or pause the intro before the
					// dialog shows; Continue later calls onResume to undo it.
					onPause();
					dialog = new Dialog(Step1.this);
					dialog.setOnCancelListener(Step1.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialogback);

					// TEXTEK;
					dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
					dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
					dCont = (Button) dialog.findViewById(R.id.dialogContinue);
					dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

					// FONTOK
					dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
							"fonts/berlin-sans-fb-demi-bold.ttf"));
					dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

					// LISTENEREK
					dQuit.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The timer is cancelled before the clips are released so no later
							// tick reaches a released player.
							myTimer.cancel();
							palmSound.release();
							rubSound.release();
							dialog.dismiss();
							finish();
							Intent intent = new Intent(Step1.this,TrainingStep0.class);
							Step1.this.startActivity(intent);
						}
					});
					
					dCont.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							onResume();
						}
					});
					
					dRest.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Restart finishes this instance and starts a new Step1, which plays
							// the intro again from the beginning.
							dialog.dismiss();
							finish();
							Intent intent = new Intent(Step1.this,Step1.class);
							Step1.this.startActivity(intent);
						}
					});
					
					dialog.show();

				}
			
			});

			// Built here because onKeyDown reuses this dialog field for the back key without
			// creating one.
			dialog = new Dialog(Step1.this);
			dialog.setOnCancelListener(Step1.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);
			dialog.setCancelable(true);
			
			dialogjump = new Dialog(Step1.this);
			dialogjump.setOnCancelListener(Step1.this);
			dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogjump.setContentView(R.layout.dialogjump);
			dialogjump.setCancelable(true);
			

			jump = (Button) findViewById(R.id.jumps1);

			// LISTENEREK
					
			jump.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v1) {
					onPause();
					dialogjump = new Dialog(Step1.this);
					dialogjump.setOnCancelListener(Step1.this);
					dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogjump.setContentView(R.layout.dialogjump);
					dialogjump.setCancelable(true);
					
					// TEXTEK;
					jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
					jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
					djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
					djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
					djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
					djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);
					
					jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),
							"fonts/berlin-sans-fb-demi-bold.ttf"));
					
					// The jump dialog opens at step 1; the arrow buttons change this number and
					// Jump reads it back.
					jumpstep.setText("1");
					
					jumptext.setTypeface(Typeface.createFromAsset(getAssets(),
							"fonts/berlin-sans-fb-demi-bold.ttf"));				
					
					jumptext.setText("Choose a step you would like to jump to!");
					
					

					// LISTENEREK
					djumpCont.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogjump.dismiss();
							onResume();
						}
					});
					
					djumpJump.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							stepx=Integer.parseInt(jumpstep.getText().toString());
							dialogjump.dismiss();
							finish();
							Intent intent = null;
							try {
								// The target class comes from the shown number, e.g. 5 gives
								// com.drasanix.eyetrainer.Step5, so step activities need that
								// naming for the jump to find them.
								intent = new Intent(Step1.this,Class.forName("com.drasanix.eyetrainer.Step"+stepx));
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
							Step1.this.startActivity(intent);
						}
					});

					// steps 1..12 wrap around in both directions
					djumpLeft.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							stepx=Integer.parseInt(jumpstep.getText().toString());
							if(stepx==1){stepx=12;}
							else{stepx-=1;}
							jumpstep.setText(String.valueOf(stepx));
						}
					});
					
					djumpRight.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							stepx=Integer.parseInt(jumpstep.getText().toString());
							if(stepx==12){stepx=1;}
							else{stepx+=1;}
							jumpstep.setText(String.valueOf(stepx));
						}
					});
					
					dialogjump.show();

				}

				
			});
			

	} // CREATE VÉGE

	/**
	 * Returns true when the mobile network reports CONNECTED, otherwise checks Wi-Fi the same way;
	 * any exception while querying gives false.
	 */
	public boolean isNetworkOnline(Context context) {
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null
					&& netInfo.getState() == NetworkInfo.State.CONNECTED) {
				status = true;
			} else {
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (netInfo != null
						&& netInfo.getState() == NetworkInfo.State.CONNECTED)
					status = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return status;

	}
	
	
	private void TimerMethod()
	{
		 // Setting introSound to null is how onPause and onResume learn that the intro has ended
		 // and ticks are running; this runs on the timer thread on every tick.
		 introSound=null;
	     
	     // Timer tasks run off the UI thread, so the view-changing tick body is posted to the UI
	     // thread.
	     Step1.this.runOnUiThread(Timer_Tick);
	}
	
	/**
	 * Back shows the same pause dialog as the pause button, reusing the dialog from onCreate and
	 * binding fresh listeners; returning true consumes the key so the activity does not close.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			
			onPause();
			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

			// FONTOK
			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

			// LISTENEREK
			dQuit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					myTimer.cancel();
					palmSound.release();
					rubSound.release();
					dialog.dismiss();
					finish();
					Intent intent = new Intent(Step1.this,TrainingStep0.class);
					Step1.this.startActivity(intent);
				}
			});
			
			dCont.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					onResume();
				}
			});
			
			dRest.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					finish();
					Intent intent = new Intent(Step1.this,Step1.class);
					Step1.this.startActivity(intent);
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
	    if(introSound==null){
	    	paused=1;
	    	// A cancelled Timer cannot take new tasks, which is why onResume makes a new Timer
	    	// before scheduling again.
	    	myTimer.cancel();
	    }
      else if(introSound!=null){
	    	paused=1;
	    	introSound.pause();
	    	// The intro's position is saved so onResume can seek back to it.
	    	length=introSound.getCurrentPosition();}

	  }
	  
	  
	  @Override
	  protected void onResume() {
	    super.onResume();

	    
	    if(introSound==null){
		    myTimer.cancel();
		    // A fresh Timer replaces the cancelled one, since a cancelled Timer rejects new tasks.
		    myTimer = new Timer();
	    if(paused==1){	    		
		    myTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					TimerMethod();
					
				}

			}, 0, del);
	    
	    }
	    }
	    
		  else if(introSound!=null){
			  // On the first onResume after onCreate paused is still 0, so only introStarted is
			  // set and the intro keeps playing.
			  introStarted=1;
		    if(paused==1){
		    // Resumes the intro where it was paused; a pause during the intro does not cancel
		    // myTimer, so the listener below can still schedule on it.
		    introSound.seekTo(length);
		    introSound.start();
		    introSound.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(final MediaPlayer intro) {
					
					myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod();
							intro.release();
						}
						}, 0, del);
		          	}
				});	
			
		    }
		  }	
		  
		  
	  }

	/**
	 * Each tick shows either the next rubbing frame or the palming image and advances the counters
	 * that end each phase.
	 */
	private Runnable Timer_Tick = new Runnable() {
        public void run() {
        	
            //This method runs in the same thread as the UI.
    		
    		avoidSoundproblem();
    		
        	if(state.equals("rubbing")){
        		// rubSound is started here only on the first rubbing tick of the activity; later
        		// rubbing phases start it from the palming branch.
        		if(voice_controller==0){
		   	              rubSound.start();
		   	              rubSound.setOnCompletionListener(new OnCompletionListener() {
		   	  				
		   					@Override
		   					public void onCompletion(MediaPlayer rub) {
		   						
		   					}
		   	          	});	
        		}
        		voice_controller=1;
        		if (rubFrame == 0) {
				    rubImage.setVisibility(View.VISIBLE);
				    palmImage.setVisibility(View.INVISIBLE);
		    		rubImage.setBackgroundResource(R.drawable.rub_one);
				    rubFrame = 1;
				    

				    inst.setText("RUB");
				    
				    rub_stat++;
				    // Example: rubbing ticks 1 to 15 alternate the two frames, and the 15th
				    // switches state to palming, resets the count and plays palmSound.
				    if(rub_stat==15){
				    	
				    	rubFrame = 0;
				    	state="palming";
				    	rub_stat=0;
					      palmSound.start();
		   	              
					    }
				    // Returning here keeps the palming branch below from running in the same tick
				    // right after a switch.
				    return;
				}
		    	else if (rubFrame == 1) {
				    rubImage.setVisibility(View.VISIBLE);
				    palmImage.setVisibility(View.INVISIBLE);
				    rubImage.setBackgroundResource(R.drawable.rub_two);    
				    rubFrame = 0;

				    
				    inst.setText("RUB");
				    rub_stat++;
				    if(rub_stat==15){
				    	
				    	rubFrame = 0;
				    	state="palming";
				    	rub_stat=0;
				      palmSound.start();
					    }
				    return;
			    	}
            	}
            	
            	
            	if(state.equals("palming")){
            		
            		rubImage.setVisibility(View.INVISIBLE);
            		palmImage.setVisibility(View.VISIBLE);
            	    palmImage.setBackgroundResource(R.drawable.palm_pic);
            	    palmcounter++;
            	    
	            	 inst.setText("PALM");
	            	    
            	    // After 30 palming ticks the state goes back to rubbing and intentcounter
            	    // rises; after phases 1 and 2 the rubbing sound restarts, and phase 3 ends the
            	    // step, giving three rub-and-palm cycles in all.
            	    if(palmcounter==30){
            	    	palmcounter=0;
            			state="rubbing";
            			intentcounter++;
            			 if(intentcounter<3){
                 				  avoidSoundproblem();
            	              rubSound.start();
            	              rubSound.setOnCompletionListener(new OnCompletionListener() {
            	  				
            					@Override
            					public void onCompletion(MediaPlayer rub) {
            						
            					}
            	          	});	
            			 }
            			if(intentcounter==3){
            				avoidSoundproblem();
            			      // The timer is cancelled first so no tick runs against the clips
            			      // released next.
            			      myTimer.cancel();
    					      rubSound.release();
    					      palmSound.release();
    					      finish();
    					      Intent intent = new Intent(Step1.this,Step2.class);
    						  Step1.this.startActivity(intent);
            				 }
            	    	
            	       }
            	    
            	
            		}
        }
    };

   
    
    /**
     * Recreates either clip when its field is null, e.g. after killSound sets rubSound to null; it
     * is called at the start of every tick.
     */
    protected void avoidSoundproblem(){
     if(rubSound==null)
     {
    	 rubSound = MediaPlayer.create(this, R.raw.rub); 
     }
     
     if(palmSound==null)
     {
    	 palmSound = MediaPlayer.create(this, R.raw.palm);       
     }
         	
    }
 
 
    public void killSound(){
    	  rubSound=null;
    }
    
    /**
     * Plays a SoundPool clip at the music stream's current volume as a fraction of its maximum;
     * for example 6 of 15 gives 0.4 for both left and right.
     */
    public void playSound(int soundKey,float rateTmp){

    	  AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

    	  float actualVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
    	  float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	  float volume = actualVolume / maxVolume;
    	               soundPool.play(soundsMap.get(soundKey),
    	                volume, volume, 1, 0, rateTmp);
    	}

	  /**
	   * Cancelling either dialog, by back or by touching outside, resumes the exercise just as
	   * Continue does.
	   */
	  public void onCancel(DialogInterface dialog) {
	  	onResume();
	  }
}
