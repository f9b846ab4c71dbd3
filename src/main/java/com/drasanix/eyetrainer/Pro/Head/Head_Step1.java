/*
 * Plays a spoken instruction clip, then animates a four-frame massage image on a timer, and after
 * 80 frames moves on to Head_Step2. onCreate starts the MediaPlayer, and its completion listener
 * schedules a Timer every del ms. Each tick calls TimerMethod, which posts Timer_Tick to the UI
 * thread to swap frames. Whether mediaPlayer is null tells onPause and onResume which stage is
 * running, so they either pause and seek the audio or cancel and recreate the timer. The pause
 * button, back key and dialog cancel call onPause directly and onResume on continue, and the jump
 * dialog cycles a step number 1..5 and opens Head_Step<n> by class name.
 */
package com.drasanix.eyetrainer.Pro.Head;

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

public class Head_Step1 extends Activity implements OnCancelListener{

  protected Handler _taskHandler = new Handler();
  protected Boolean isComplete = false; 
  
  MediaPlayer mediaPlayer;
  Timer myTimer; 
  /**
   * length holds the audio position in ms saved by onPause for seekTo in onResume; phase is the
   * index 0..3 of the frame the next tick shows.
   */
  int length,phase=0;
  /**
   * Timer period in ms: 80 ticks at 250 ms give about 20 seconds of animation.
   */
  long del=250;
  /**
   * Step number picked in the jump dialog, kept within 1..5 by the left and right buttons.
   */
  int jumpTarget;
  
  String intentclass,state;
  int rub_stat=0;
  
  TextView inst,help;
  Button jump,pauseb;
  ImageView foreheadView, var;
  
  int inTimer=0;
  int palmcounter=0;

 //pause and back dialog
 Dialog dialog;
 TextView dialogtext;
 Button dQuit,dCont,dRest;

 //to jump
 Dialog dialogjump;
 TextView jumpstep,jumptext;
 Button djumpCont,djumpJump,djumpLeft,djumpRight;
 
 
 /**
  * Frames shown so far; 80 means 20 full cycles of the four frames.
  */
 int intentcounter=0;
 int voice_controller=0;
 /**
  * paused becomes 1 in onPause and stays 1 for the life of this instance; resumed is set when
  * onResume runs while the audio player still exists.
  */
 int paused=0,resumed=0; //for knowing if we paused so we can resume
 
	
	/**
	 * Runs on the UI thread for each timer tick. The limit check comes before the frame switch, so
	 * ticks 1..80 raise intentcounter to 80 and tick 81 (at 80 × 250 = 20000 ms, since the first
	 * tick has no delay) cancels the timer and opens Head_Step2.
	 */
	private Runnable Timer_Tick = new Runnable() { 
		public void run()
		{
			voice_controller=1;
			
			if(intentcounter==4*20){
				myTimer.cancel(); //stop the timer
				finish();
				Intent intent = new Intent(Head_Step1.this, Head_Step2.class);
				startActivity(intent);
			}	
		
			// Phase 0 also replaces the STARTING label with MASSAGE; the other phases leave the
			// label unchanged.
			if(phase==0){
				var.setBackgroundResource(R.drawable.head_a_a);
				intentcounter++;
				phase=1;
				inst.setText("MASSAGE");
			
			}
			else if(phase==1){
				var.setBackgroundResource(R.drawable.head_a_b);
				intentcounter++;
				phase=2;
				
			}
			else if(phase==2){
				var.setBackgroundResource(R.drawable.head_a_c);
				intentcounter++;
				phase=3;
			
			}
			else if(phase==3){
				var.setBackgroundResource(R.drawable.head_a_d);
				intentcounter++;
				// Wrapping back to 0 makes the four frames loop a→b→c→d→a.
				phase=0;
			}

        }
	};	
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
	
          super.onCreate(savedInstanceState);
          // Volume keys adjust the music stream while this screen is in front, the stream the
          // instruction clip plays on.
          setVolumeControlStream(AudioManager.STREAM_MUSIC);
          setContentView(R.layout.xhead_step1);
          // Keeps the display awake during the timed exercise, which needs no touch input.
          getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//screen always on
          pauseb=(Button) findViewById(R.id.xYoga_pauseb1);
          //textview
          help=(TextView) findViewById(R.id.xYoga_Step1help);
          inst=(TextView) findViewById(R.id.xYoga_Step1inst);
          //set the title & subtitle font
          								
        help.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
        inst.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
  	    help.setText("Close your eyes and breathe into your belly. Use your thumb to gently massage the middle of your forehead with circular movements. ");
        inst.setText("STARTING");
         
    //load the first images
		  foreheadView = (ImageView) findViewById(R.id.xYoga_Step1fej);
		  
		  var =(ImageView) findViewById(R.id.xYoga_Step1var) ;
		  
		  // The forehead image stays fixed, while var is the overlay whose background is swapped
		  // for each animation frame.
		  foreheadView.setBackgroundResource(R.drawable.headache_basic);
		  var.setBackgroundResource(R.drawable.head_a_a);//load image
		  
		  // Starting at phase 0 means the first tick reloads head_a_a and sets the MASSAGE label.
		  phase=0;
		 
			  mediaPlayer = MediaPlayer.create(Head_Step1.this,R.raw.head_a); //audio
	          
	          // The timer is created now but scheduled only once the clip has finished playing.
	          myTimer = new Timer(); 
	          paused=0;
			    
		/*-----Start the animation timer once the voice has ended ------*/
			 mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				 public void onCompletion(MediaPlayer finished) {
					 // If a pause happened, onResume installs its own completion listener, so this
					 // one only schedules the timer for an uninterrupted first playback.
					 if(paused==0){
					 // Delay 0 makes the first frame change happen as soon as the clip ends, then
					 // every del ms; the tick runs on the Timer thread, not the UI thread.
					 myTimer.schedule(new TimerTask() { 
					        public void run() 
					        {
					            TimerMethod();
					            finished.release();
					        }

					    }, 0, del);
				  }
				 }
				         
				        });
			 // resumed is only set in onResume, which follows onCreate, so on a new instance it is
			 // still 0 here and playback starts.
			 if(resumed==0){
	         mediaPlayer.start();
			 }
			  
			 /*-------Pause functionality------*/
			 pauseb.setOnClickListener(new OnClickListener() { 
				    public void onClick(View arg0) { 
				              
				                      // onPause is called directly to stop the audio or cancel the
				                      // timer while the dialog is open; onResume undoes it on
				                      // Continue.
				                      onPause();
				        			  
				              dialog = new Dialog(Head_Step1.this);
				              // Dismissing the dialog with back or an outside touch goes to
				              // onCancel, which resumes like Continue.
				              dialog.setOnCancelListener(Head_Step1.this);
				              dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//remove the title
				              dialog.setContentView(R.layout.dialogback); //set view
				             
				              dialogtext=(TextView) dialog.findViewById(R.id.dialogtext);
				              dQuit=(Button) dialog.findViewById(R.id.dialogQuit);
				              dCont=(Button) dialog.findViewById(R.id.dialogContinue);
				              dRest=(Button) dialog.findViewById(R.id.dialogRestartStep);
				              dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
				              dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
				              dQuit.setOnClickListener(new OnClickListener() {
				            
									public void onClick(View v) {
										// Cancelling stops further ticks so Timer_Tick cannot
										// start Head_Step2 after the user has left for Trainings.
										myTimer.cancel();
										dialog.dismiss();
										finish();
										Intent intent = new Intent(Head_Step1.this, Trainings.class);
							                startActivity(intent);
									}
								});
				              
				              dCont.setOnClickListener(new OnClickListener() {
				                  
									public void onClick(View v) {
										dialog.dismiss();
										 
											// onResume either seeks the audio back to length and
											// restarts it, or builds and schedules a new timer,
											// depending on the stage.
											onResume();
										
									}
								});
				              dRest.setOnClickListener(new OnClickListener() {
					                 
						public void onClick(View v) {
												dialog.dismiss();
												finish();
												// Relaunching this same class gives a new instance
												// with fresh fields, so the step starts again from
												// the audio with intentcounter at 0.
												Intent intent = new Intent(Head_Step1.this, Head_Step1.class);
								                startActivity(intent);
												
											}
										});
				              dialog.show();              

				            }

				        });
				     
				/*-------Jump functionality------*/
			 		
			 			 jump=(Button) findViewById(R.id.xYoga_jump1);
			         jump.setOnClickListener(new OnClickListener() { 
				               
			                           public void onClick(View arg0) { 
			                     
			                       onPause();
		                      		 
		                      		 dialogjump = new Dialog(Head_Step1.this);
		                      		 dialogjump.setOnCancelListener(Head_Step1.this);
		                      		 
		                      		 dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);//remove the title
		                              dialogjump.setContentView(R.layout.dialogjump); //set view
		                              dialogjump.setCancelable(true);
		                              jumptext=(TextView) dialogjump.findViewById(R.id.jumpdialogtext);
		                              jumpstep=(TextView) dialogjump.findViewById(R.id.jumpdialogstep);
		                              djumpCont=(Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
		                              djumpJump=(Button) dialogjump.findViewById(R.id.jumpdialogjump);
		                              djumpLeft=(Button) dialogjump.findViewById(R.id.jumpLeft);
		                              djumpRight=(Button) dialogjump.findViewById(R.id.jumpRight);
		                              jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		                              // The picker opens at step 1, the step currently running.
		                              jumpstep.setText("1");
		                              jumptext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		                              jumptext.setText("Choose a step you would like to jump to!");
		                              
		                              djumpCont.setOnClickListener(new OnClickListener() {
		                                            
											public void onClick(View v) {
												dialogjump.dismiss();
												
											
													onResume();
												
											}
										});
		                              djumpJump.setOnClickListener(new OnClickListener() {
		                            
											public void onClick(View v) {
									
												// The text only ever holds digits written by this
												// dialog, so parseInt yields a value in 1..5.
												jumpTarget=Integer.parseInt(jumpstep.getText().toString()); //get the step number from the textbox
								                dialogjump.dismiss();
												finish();
												Intent intent = null;
												
												try {
													// The target class name is built from the number:
													// for example, 3 becomes
													// com.drasanix.eyetrainer.Pro.Head.Head_Step3.
													intent = new Intent(Head_Step1.this,Class.forName("com.drasanix.eyetrainer.Pro.Head.Head_Step"+jumpTarget));
												} catch (ClassNotFoundException e) {
													
													e.printStackTrace();
												}
								                startActivity(intent);
												 
											}
										});
								       
								       djumpLeft.setOnClickListener(new OnClickListener() {
								            
											public void onClick(View v) {
												jumpTarget=Integer.parseInt(jumpstep.getText().toString());//get the step number from the textbox
												// Left wraps from 1 to 5 and otherwise counts down,
												// for example 3 to 2.
												if(jumpTarget==1){
													jumpTarget=5;
												}
												else{
													jumpTarget--;
												}
												jumpstep.setText(String.valueOf(jumpTarget));
												
											}
								       });
								       djumpRight.setOnClickListener(new OnClickListener() {
								            
											public void onClick(View v) {
												jumpTarget=Integer.parseInt(jumpstep.getText().toString());
												// Right wraps from 5 to 1 and otherwise counts up,
												// for example 2 to 3.
												if(jumpTarget==5){
													jumpTarget=1;
												}
												else{
													jumpTarget++;
												}
												jumpstep.setText(String.valueOf(jumpTarget));
												
											}
									});
		                              dialogjump.show(); 			              
			                       }

			                   });
			
   }//end of oncreate
 
  
  /**
   * Runs on the Timer thread. Setting mediaPlayer to null marks the animation stage for onPause
   * and onResume, and views can only be changed on the UI thread, so the frame swap is posted
   * there.
   */
  private void TimerMethod()
  {
      //This method is called directly by the timer
      //and runs in the same thread as the timer.

      //We call the method that will work with the UI
      //through the runOnUiThread method.
		mediaPlayer=null;
      this.runOnUiThread(Timer_Tick);
  }
  

//back button settings
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the same pause dialog as the pause button and returns true, so the
		// activity is not closed by default.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onPause();
			dialog = new Dialog(Head_Step1.this);
			dialog.setOnCancelListener(Head_Step1.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//remove the title
			dialog.setContentView(R.layout.dialogback); //set view
			
			dialogtext=(TextView) dialog.findViewById(R.id.dialogtext);
			dQuit=(Button) dialog.findViewById(R.id.dialogQuit);
			dCont=(Button) dialog.findViewById(R.id.dialogContinue);
			dRest=(Button) dialog.findViewById(R.id.dialogRestartStep);
			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
			dQuit.setOnClickListener(new OnClickListener() {
   	            
				public void onClick(View v) {
					myTimer.cancel();
					dialog.dismiss();
					finish();
					Intent intent = new Intent(Head_Step1.this, Trainings.class);
		                startActivity(intent);
	
				}
			});
			
			dCont.setOnClickListener(new OnClickListener() {
	            
				public void onClick(View v) {
					dialog.dismiss();
					onResume();
					
				}
			});
			dRest.setOnClickListener(new OnClickListener() {
	            
				public void onClick(View v) {
					dialog.dismiss();
					finish();
					Intent intent = new Intent(Head_Step1.this, Head_Step1.class);
					startActivity(intent);
		                
					
				}
			});
			dialog.show();     
		return true;
		}
		return super.onKeyDown(keyCode, event);
	}
/**
 * The two stages are told apart by mediaPlayer. When it is null the animation is running, and its
 * timer is cancelled. Otherwise the clip is paused and its position in ms is saved in length.
 */
protected void onPause() {
		super.onPause();
		if(mediaPlayer==null){
			paused=1;
			myTimer.cancel(); //stop the timer
		}
			else if(mediaPlayer!=null){
				paused=1;
				mediaPlayer.pause();
				length = mediaPlayer.getCurrentPosition();
				}
			
	}
			
	protected void onResume() {
		super.onResume();
		
		// This branch is for the animation stage. The system's first onResume after onCreate sees
		// a non-null player, so this branch only runs after TimerMethod has cleared it.
		if(mediaPlayer==null){
			myTimer.cancel();
			// A cancelled java.util.Timer cannot schedule new tasks, so a fresh one replaces it.
			myTimer = new Timer();
			// Scheduling only after a pause stops an onResume with no earlier onPause from adding
			// a second set of ticks.
			if(paused==1){
				myTimer.schedule(new TimerTask() { 
 			        public void run() 
 			        {
 			            TimerMethod();
 			        
 			        }

 			    }, 0, del);
			
			}
			
	  }
		else if(mediaPlayer!=null){
			// This branch is for the audio stage: playback restarts from the saved position, for
			// example seekTo(4200) after a pause at 4.2 s.
			resumed=1;
			if(paused==1){
			mediaPlayer.seekTo(length);
			mediaPlayer.start();
			
	        // Replaces the listener set in onCreate, so once the resumed clip ends the animation
	        // timer starts without checking paused.
	        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
	        public void onCompletion(MediaPlayer finished) {
	        	
			   
	        	 myTimer.schedule(new TimerTask() { 
			        public void run() 
			        {
			            TimerMethod();
			            finished.release();
			        }

			    }, 0, del);
	          
	         }
	        });
	   }	 
	}
		
			}

	/**
	 * Called when either dialog is dismissed by the back key or an outside touch, and resumes the
	 * step as Continue does.
	 */
	public void onCancel(DialogInterface dialog) {
		onResume();
	}
}
