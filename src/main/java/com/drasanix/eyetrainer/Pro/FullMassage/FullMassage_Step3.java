/*
 * Runs the third step of a guided eye-massage sequence. It first plays a narration clip, then
 * animates four eyelid images on a 250 ms timer, and after 120 ticks it opens step 4. The
 * mediaPlayer field is shared state: TimerMethod sets it to null, and onPause and onResume use
 * that to decide whether to pause the audio or the timer. The pause button and Back open a dialog
 * to quit to Trainings, continue, or restart this step. A jump dialog picks step 1 to 4 and
 * launches that step's class by name.
 */
package com.drasanix.eyetrainer.Pro.FullMassage;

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

import com.drasanix.eyetrainer.Pro.Trainings;
import com.drasanix.eyetrainer.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnCancelListener so that cancelling either dialog resumes the step through onCancel.
 */
public class FullMassage_Step3 extends Activity implements OnCancelListener
{
	/**
	 * Narration player; once TimerMethod sets it to null, onPause and onResume act on the
	 * animation timer instead of the audio.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Frame of the four-frame eyelid animation, 0 to 3; each tick shows one frame and advances,
	 * wrapping 3 back to 0.
	 */
	int phase = 0;
	TextView help;
	TextView inst;
	
	/**
	 * Timer period in milliseconds; with the 120-tick limit in Timer_Tick, the animation lasts
	 * about 120 × 250 ms = 30 seconds.
	 */
	long del = 250;
	

	int rub_stat = 0;
	int inTimer = 0;
	int palmcounter = 0;
	/**
	 * Counts animation ticks; reaching 120 moves on to step 4.
	 */
	int intentcounter = 0;
	int  voice_controller = 0;
	/**
	 * Set to 1 by onPause and not cleared here; onResume only restarts the audio or the timer when
	 * it is 1.
	 */
	int paused = 0;
	
    int skipStart = 0;
    Timer myTimer;
    /**
     * Narration position in milliseconds, saved by onPause and restored with seekTo in onResume.
     */
    int length;
    
    
    ImageView fejImage;
    ImageView lidImage;
    Dialog dialog;
    TextView dialogtext;
    Button dQuit;
    Button dCont;
    Button dRest;
    Button pauseb;
    
    Dialog dialogjump;
    TextView jumptext;
    TextView jumpstep;
    Button djumpCont;
    Button djumpJump;
    Button jump;
    Button djumpLeft;
    Button djumpRight;
    /**
     * Step number read from the jump dialog's label and kept in the range 1 to 4 by the arrow
     * buttons.
     */
    int stepx;
    
    String state;
    String intentclass;
    
    protected Handler _taskHandler=new Handler();
    protected Boolean isComplete=false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Lets the hardware volume keys adjust the narration's music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xfullmass_step3);
		// Keeps the screen from turning off while the timed exercise runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		pauseb = (Button)findViewById(R.id.pauseb3);		
		help = (TextView)findViewById(R.id.Step3help);
		inst = (TextView)findViewById(R.id.Step3inst);
		
		help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help.setText("Lightly press the area under your eyes with your middle and index fingers and massage them with circular movements.");
		inst.setText("STARTING");
		
		fejImage = (ImageView)findViewById(R.id.Step3fej);
		lidImage = (ImageView)findViewById(R.id.Step3var);
	
		fejImage.setBackgroundResource(R.drawable.fej_def_for_eyelid);
		lidImage.setBackgroundResource(R.drawable.kint_fent_for_eyelid);
		
		phase = 0;
		
		mediaPlayer = MediaPlayer.create(this,R.raw.fullmassstep_c);

		myTimer = new Timer();
		paused = 0;
		
		// When the narration ends, ticks start at once and repeat every del ms, unless the
		// activity was paused first. Inside the task, mediaPlayer is the listener's parameter, not
		// the field.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			public void onCompletion(MediaPlayer mediaPlayer) {
				if(paused==0){
				myTimer.schedule(new TimerTask() {
					public void run() {
						TimerMethod();
						mediaPlayer.release();
					}
				}, 0, del);}
				
			}
		});
		
	
		// The narration starts only while skipStart is 0; onResume sets it to 1.
		if (skipStart == 0)
		{
		mediaPlayer.start();}
		
	
		/** handling events of the pause button **/
		pauseb.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Calls onPause directly to halt the audio or timer before the dialog shows;
				// Continue or cancelling the dialog calls onResume to carry on.
				onPause();
			
				
				dialog = new Dialog(FullMassage_Step3.this);
				dialog.setOnCancelListener(FullMassage_Step3.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				
				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
			
				//quit
				dQuit.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// The timer must be cancelled before leaving, or its thread keeps posting
						// ticks after finish.
						myTimer.cancel();
						dialog.dismiss();
						finish();
						Intent intent = new Intent(FullMassage_Step3.this,Trainings.class);
						startActivity(intent);
					}
				});
				
			//continue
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
						// Finishing and relaunching this class gives a fresh instance, with phase,
						// counter and narration all reset.
						Intent intent = new Intent(FullMassage_Step3.this,FullMassage_Step3.class);
						startActivity(intent);
					}
				});
				dialog.show();
		
			}
		});
		
		
		
		/** handling events of the jump button **/
		
		jump = (Button)findViewById(R.id.jumps3);
		
		jump.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				onPause();	
			
				
				dialogjump = new Dialog(FullMassage_Step3.this);
				dialogjump.setOnCancelListener(FullMassage_Step3.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				dialogjump.setCancelable(true);
				
				jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
				jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
				djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
				djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
				djumpLeft = (Button)dialogjump.findViewById(R.id.jumpLeft);
				djumpRight = (Button)dialogjump.findViewById(R.id.jumpRight);

				jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				// The selector starts on this step's own number, 3.
				jumpstep.setText("3");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");
				
				//continue
				djumpCont.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						dialogjump.dismiss();
						onResume();
					}
				});
				
				djumpJump.setOnClickListener(new View.OnClickListener()	
				{	
					
					public void onClick(View v)
					{	
						// The target class name is built from the chosen number, so 2 gives
						// FullMassage_Step2. If the lookup throws, the exception is printed and
						// intent stays null.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						
						dialogjump.dismiss();finish();	
						   Intent intent = null;try{intent = new Intent(FullMassage_Step3.this, Class.forName("com.drasanix.eyetrainer.Pro.FullMassage.FullMassage_Step"+stepx));} catch(ClassNotFoundException e)
			                {e.printStackTrace();}

			            startActivity(intent); 
		   
						
					}
				});
				
				djumpLeft.setOnClickListener(new View.OnClickListener()	
				{	
					
					public void onClick(View v)
					{	
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Wraps left from 1 to 4: pressing left at 3 shows 2, and at 1 shows 4.
						if(stepx==1)
							stepx=4;
						else stepx--;
						jumpstep.setText(String.valueOf(stepx));
						
					}
				});
				
				djumpRight.setOnClickListener(new View.OnClickListener()	
				{	
					
					public void onClick(View v)
					{	
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Wraps right from 4 back to 1, so pressing right at 4 shows 1.
						if(stepx==4)
							stepx=1;
						else stepx++;
						jumpstep.setText(String.valueOf(stepx));
						
					}
				});
			
				
				dialogjump.show();

			}
		});
	
}
	
	
	
	
	
	/**
	 * Runs on the timer thread. Clearing the mediaPlayer field marks the end of the narration
	 * stage, so later pauses and resumes handle the timer instead.
	 */
	private void TimerMethod()
	{
	//This method is called directly by the timer
	//and runs in the same thread as the timer.

		//We call the method that will work with the UI
		//through the runOnUiThread method.
		mediaPlayer = null;
		this.runOnUiThread(Timer_Tick);
	}

	/**
	 * One animation tick on the UI thread: it checks the 120-tick limit, then shows the frame for
	 * the current phase, counts the tick and advances phase.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {

			voice_controller = 1;
			
			//This method runs in the same thread as the UI.               

			if(intentcounter==120)
			{
				// After 120 ticks, which is 30 full four-frame cycles, the timer is stopped and
				// step 4 is opened.
				myTimer.cancel();
				finish();
				Intent intent = new Intent(FullMassage_Step3.this,FullMassage_Step4.class );
				startActivity(intent);
			}
			
		
			if( phase == 0)
			{
				lidImage.setBackgroundResource(R.drawable.kint_fent_for_eyelid);
				intentcounter++;
				phase = 1;
				// The label switches from STARTING to MASSAGE on the first tick and is set again
				// each time phase 0 comes round.
				inst.setText("MASSAGE");
				return;
			}	
			
			if(phase == 1)
			{
				lidImage.setBackgroundResource(R.drawable.bent_fent_for_eyelid);
				intentcounter++;
				phase = 2;
				return;
			}
			
			
			if(phase == 2)
			{
				lidImage.setBackgroundResource(R.drawable.bent_lent_for_eyelid);
				intentcounter++;
				phase = 3;
				return;
			}
			
			if(phase == 3)
			{
				lidImage.setBackgroundResource(R.drawable.kint_lent_for_eyelid);
				intentcounter++;
				phase = 0;
				return;
			}
	
		}
	};
	
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    // Back is intercepted to show the same quit/continue/restart dialog as the pause button.
	    // Returning true consumes the key, so the default handling does not close the activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
	    		onPause();
	    		dialog = new Dialog(this);
	    		dialog.setOnCancelListener(FullMassage_Step3.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				
			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep); 

			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
			
			//quit
			dQuit.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					myTimer.cancel();
					dialog.dismiss();
					finish();
					Intent intent = new Intent(FullMassage_Step3.this,Trainings.class);
					startActivity(intent);
				}
			});
			
		//continue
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
					Intent intent = new Intent(FullMassage_Step3.this,FullMassage_Step3.class);
					startActivity(intent);
				}
			});
				dialog.show();
	    	
	    return true; 
	    } 

	    return super.onKeyDown(keyCode, event); 
	}
	
	/**
	 * Called by the system as well as by the dialogs' triggers. With the field null, the step is
	 * in its animation stage, so the timer is cancelled; otherwise the narration is paused and its
	 * position kept in length.
	 */
	protected void onPause() {
		
		super.onPause();
		if (mediaPlayer==null)
		{
			paused=1;
			myTimer.cancel();
			
		}
		else if (mediaPlayer!=null)
		{
			paused = 1;
			mediaPlayer.pause();
			length = mediaPlayer.getCurrentPosition();
			
		}
		
	}
	
	protected void onResume() {
		
		super.onResume();
		if (mediaPlayer==null)
		{
			// A cancelled java.util.Timer cannot take new tasks, so a new Timer is made before
			// ticks are rescheduled. phase and intentcounter continue from where they stopped.
			myTimer.cancel();
			myTimer = new Timer();
			if(paused==1){
			myTimer.schedule(new TimerTask() {
				public void run() {
					TimerMethod();
				}
			}, 0, del); }
		}
		else if (mediaPlayer!=null)
		{
			// Also reached on the first resume driven by the system, when paused is still 0 and
			// nothing is restarted.
			skipStart = 1; 
			if(paused==1)
			{
				// Restarts the narration from the saved position. It then replaces the completion
				// listener with one that starts the ticks without checking paused.
				mediaPlayer.seekTo(length);
				mediaPlayer.start();
			
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					public void onCompletion(MediaPlayer mediaPlayer) {
						myTimer.schedule(new TimerTask() {
							public void run() {
								TimerMethod();
								mediaPlayer.release();
							}
						}, 0, del);
						
					}
				});
			}
		}
		
		
		
	}
	
	/**
	 * Cancelling either dialog, for example by tapping outside it or pressing Back, resumes the
	 * step just as Continue does.
	 */
	public void onCancel(DialogInterface dialog) {
		onResume();
	}
}
