/*
 * Runs one timed eye-movement step. An intro audio clip plays first. When it completes, a Timer
 * fires every delay milliseconds, and each tick hops to the UI thread to show the next direction
 * in a left, right, up, down cycle, until the count reaches its limit and the next step's activity
 * starts. A pause button and the back key both call onPause and open a dialog offering quit,
 * continue or restart, and a jump dialog lets the user pick another step. mediaPlayer is non-null
 * while the clip plays and null once ticking begins, and onPause and onResume branch on that to
 * pause either the clip or the timer.
 */
package com.drasanix.eyetrainer.Pro.Myopia;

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

public class Myopia_Step2 extends Activity implements OnCancelListener
{
	TextView help,inst,jumptext,jumpstep,dialogtext;
	Button pauseb,jump,dRest,dCont,dQuit,djumpLeft,djumpRight,djumpCont,djumpJump;
	ImageView fej,figure;
	Dialog dialog,dialogjump;
	/**
	 * stage picks the next direction shown: 0 left, 1 right, 2 up, 3 down, then back to 0.
	 */
	int stage=0,stepx;
	/**
	 * Tick period in milliseconds, used whenever the direction timer is scheduled.
	 */
	long delay=400;
	/**
	 * paused becomes 1 on any onPause and is only reset in onCreate; intentcounter counts the
	 * directions shown and decides when to move to the next step.
	 */
	int rub_stat=0,inTimer=0,palmcounter=0,intentcounter=0,voice_controller=0,paused=0,resumed=0;
	Timer myTimer;
	MediaPlayer mediaPlayer;
	/**
	 * Playback position in milliseconds, saved by onPause so that onResume can seek back to it.
	 */
	int length;
	String state,intentclass;
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xmyopia_step2); 
		
		final Window window = getWindow();
	    // Keeps the display awake while the user follows the figure without touching the screen.
	    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		pauseb=(Button)findViewById(R.id.pauseb4);
		help=(TextView)findViewById(R.id.Step4help);
		inst=(TextView)findViewById(R.id.Step4inst);
		
		help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

		help.setText("Choose a comfortable speed and move your eyes according to the instructions showed by the figure: left, right, up and down for 30 seconds.");
		inst.setText("STARTING");
		
		
		fej=(ImageView)findViewById(R.id.Step4fej);
		figure=(ImageView)findViewById(R.id.Step4var);
		
		fej.setBackgroundResource(R.drawable.fej_def);
		figure.setBackgroundResource(R.drawable.look_def);
		
		stage=0;
		mediaPlayer = MediaPlayer.create(Myopia_Step2.this, R.raw.myopiastep_b);

        myTimer = new Timer();
        paused=0;
        // When the clip ends, ticking starts at once (zero initial delay) and repeats every delay
        // ms, unless a pause happened meanwhile; each tick also calls release on the finished
        // player.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(final MediaPlayer mp) {
				if(paused==0)
				{
	 				myTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						TimerMethod();
						mp.release();
					}

				}, 0, delay );
				}
			}
        });
        // resumed is still 0 for a freshly created instance, so the clip starts here.
        if(resumed==0)
			mediaPlayer.start();
		pauseb.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Calls onPause directly so the clip or timer stops while the dialog is open;
				// Continue or cancelling the dialog calls onResume to start it again.
				onPause();
				
				
				dialog = new Dialog(Myopia_Step2.this);
				dialog.setOnCancelListener(Myopia_Step2.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
				dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
				dCont=(Button)dialog.findViewById(R.id.dialogContinue);
				dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);
				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
				dQuit.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						// Stops the ticks before leaving so that none post to this finished
						// activity.
						myTimer.cancel();
						dialog.dismiss();
						
						finish();
					    
						Intent myIntent = new Intent(Myopia_Step2.this, Trainings.class);
						    startActivity(myIntent);
					}
				});
				dCont.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						dialog.dismiss();
						onResume();
					}
				});
				dRest.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						dialog.dismiss();
						// Restart finishes this instance and launches a fresh one, which begins
						// again from the intro clip with stage and counters at zero.
						finish();
					    
						Intent myIntent = new Intent(Myopia_Step2.this, Myopia_Step2.class);
						    startActivity(myIntent);						
					}
				});
				dialog.show();
			}		
		});
		jump=(Button)findViewById(R.id.jumps4);
		jump.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				onPause();
				
				dialogjump = new Dialog(Myopia_Step2.this);
				dialogjump.setOnCancelListener(Myopia_Step2.this);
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
				// The selector starts on this step's own number.
				jumpstep.setText("2");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");
				
				djumpCont.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						dialogjump.dismiss();
						onResume();
					}
				});
				djumpJump.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						// Builds the target class name from the chosen number, so choosing 4
						// starts Myopia_Step4.
						stepx=Integer.parseInt(jumpstep.getText().toString());
						dialogjump.dismiss();
						finish();
						Intent myIntent = null;
						try {
							myIntent = new Intent(Myopia_Step2.this, Class.forName("com.drasanix.eyetrainer.Pro.Myopia.Myopia_Step"+stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						startActivity(myIntent);	
					}
				});				
				djumpLeft.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						stepx=Integer.parseInt(jumpstep.getText().toString());
						// Wraps downward through 1 to 5: from 2, two presses give 1 and then 5.
						if(stepx==1)
						{
							stepx=5;						
						}
						else
						{
							stepx--;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				djumpRight.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						stepx=Integer.parseInt(jumpstep.getText().toString());
						// Wraps upward: from 5 the next press gives 1.
						if(stepx==5)
						{
							stepx=1;
						}
						else
						{
							stepx++;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});				
				dialogjump.show();
			}		
		});
	}
	private void TimerMethod()
	{
	    // Nulling the player marks the timer phase, which onPause and onResume test. This runs on
	    // the Timer's background thread, so the view changes are posted to the UI thread.
	    mediaPlayer=null;
		this.runOnUiThread(Timer_Tick);
	}
	private Runnable Timer_Tick = new Runnable()
	{
		public void run()
		{
			voice_controller=1;
			// The check runs before the next direction is shown, so 62 directions appear first (15
			// full four-way cycles plus left and right), the first at time zero. With a 400 ms
			// period the switch comes on the 63rd tick, 62 × 400 = 24800 ms after the clip ends.
			// The stage branch below still runs on that same tick.
			if(intentcounter==62)
			{
				myTimer.cancel();
				finish();
			    Intent myIntent = new Intent(Myopia_Step2.this, Myopia_Step3.class);
			    startActivity(myIntent);
			}
			if (stage==0)
			{		
				figure.setBackgroundResource(R.drawable.look_left);
				intentcounter++;
				stage=1;
				inst.setText("LEFT");
			}	
			else if (stage==1)
			{		
				figure.setBackgroundResource(R.drawable.look_right);
				intentcounter++;
				stage=2;
				inst.setText("RIGHT");
			}	
			else if (stage==2)
			{		
				figure.setBackgroundResource(R.drawable.look_up);
				intentcounter++;
				stage=3;
				inst.setText("UP");
			}	
			else if (stage==3)
			{		
				figure.setBackgroundResource(R.drawable.look_down);
				intentcounter++;
				stage=0;
				inst.setText("DOWN");
			}	
		}		
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // Catch device hardware key press events.
	    switch(keyCode)
	    {
	    	// Back opens the same quit, continue and restart dialog as the pause button and
	    	// consumes the key, so the activity does not close directly.
	    	case KeyEvent.KEYCODE_BACK:
	    	{
	    		onPause();
	    		
	    		
				dialog = new Dialog(Myopia_Step2.this);
				dialog.setOnCancelListener(Myopia_Step2.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
				dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
				dCont=(Button)dialog.findViewById(R.id.dialogContinue);
				dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);
				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
				dQuit.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						myTimer.cancel();
						dialog.dismiss();
						finish();
					    
						Intent myIntent = new Intent(Myopia_Step2.this, Trainings.class);
						    startActivity(myIntent);
					}
				});
				dCont.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						dialog.dismiss();
						onResume();
					}
				});
				dRest.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						dialog.dismiss();
						finish();
					    
						Intent myIntent = new Intent(Myopia_Step2.this, Myopia_Step2.class);
						    startActivity(myIntent);						
					}
				});
				dialog.show();
	    		return true;
	    	}
	    	default:
	    	{
	    		return super.onKeyDown(keyCode, event);
	    	}
	    }

	}
	@Override
	protected void onPause()
	{
	        super.onPause();
			// A null player means the timer phase, so the timer is cancelled; otherwise the clip
			// is paused and its position is kept.
			if(mediaPlayer==null)
			{
				paused=1;
				myTimer.cancel();
			}
			else if (mediaPlayer!=null)
			{
				paused=1;
				mediaPlayer.pause();
				length=mediaPlayer.getCurrentPosition();
			}
		        
	}
	@Override
	protected void onResume()
	{
	        super.onResume();
	        if(mediaPlayer==null)
	        {
        		// A cancelled Timer rejects new tasks, hence the fresh instance. Ticking only
        		// restarts after a pause, and it carries on from the current stage and count.
        		myTimer.cancel();
        		myTimer = new Timer();
				if(paused==1)
				{
	 				myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod();
						}

					}, 0, delay );
				}
	        }
	        else if (mediaPlayer!=null)
			{
	        	resumed=1;
	        	// On the first onResume after onCreate, paused is 0, so nothing restarts here and
	        	// the clip started in onCreate keeps playing.
	        	if(paused==1)
	        	{
					mediaPlayer.seekTo(length);
		            mediaPlayer.start();
					// Replaces the completion listener; this one schedules ticks without checking
					// paused.
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(final MediaPlayer mp) {
							myTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									TimerMethod();
									mp.release();
								}
	
							}, 0, delay );
						}
					});
	        	}
	        }
	}

	/**
	 * Both dialogs register this activity as their cancel listener, so cancelling either one
	 * resumes just as Continue does.
	 */
	public void onCancel(DialogInterface dialog) {
		onResume();
	}
}
