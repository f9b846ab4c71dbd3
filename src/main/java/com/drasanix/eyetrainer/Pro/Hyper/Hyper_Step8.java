/*
 * Runs one timed step of a guided eye exercise: an intro clip plays, then a 200 ms timer drives a
 * loop that alternates a rubbing phase and a palming phase, swapping images, label text and voice
 * cues. A java.util.Timer thread calls TimerMethod, which clears the intro player reference and
 * hands each tick to Timer_Tick on the UI thread, where the state string and counters decide what
 * to show. onPause and onResume either pause and seek the intro clip or cancel and rebuild the
 * timer, depending on whether cim has been cleared yet. A pause dialog, the back key and a jump
 * dialog let the user quit to Trainings, restart this step, continue, or open another numbered
 * step. After three rub-and-palm cycles the step finishes and opens Congrat.
 */
package com.drasanix.eyetrainer.Pro.Hyper;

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

import com.drasanix.eyetrainer.Congrat;
import com.drasanix.eyetrainer.Pro.Trainings;
import com.drasanix.eyetrainer.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Hyper_Step8 extends Activity implements OnCancelListener{
	Button pauseb;
	ImageView fej;
	ImageView var;
	MediaPlayer rub;
	MediaPlayer palm;
	MediaPlayer cim;
	/**
	 * One timer drives the whole step; onResume cancels and replaces it because a cancelled
	 * java.util.Timer cannot schedule new tasks.
	 */
	Timer myTimer;
	/**
	 * Chooses which of the two rubbing images the next tick shows; it flips between 0 and 1 on
	 * every rubbing tick.
	 */
	int rubToggle=0;
	/**
	 * Tick period in milliseconds; with it the 15 rubbing ticks last about 3 seconds and the 30
	 * palming ticks about 6 seconds.
	 */
	long del=200;
	/**
	 * Rubbing ticks counted in the current rubbing phase; reset to 0 when it reaches 15 and the
	 * state turns to palming.
	 */
	int rub_stat=0;
	Dialog dialog;
	Dialog dialogjump;
	Button dRest;
	Button dQuit;
	Button dCont;
	TextView dialogtext;
	TextView jumpstep;
	TextView jumptext;
	Button djumpCont;
	Button djumpJump;
	Button djumpLeft;
	Button djumpRight;
	int stepx;
	/**
	 * Phase of the exercise loop, either "rubbing" or "palming"; Timer_Tick compares it with
	 * equals and switches it when a phase's counter fills.
	 */
	String state = "rubbing";
	TextView help;
	TextView inst;
	int inTimer = 0;
	/**
	 * Palming ticks in the current phase; at 30 it resets and the loop returns to rubbing.
	 */
	int palmcounter = 0;
	/**
	 * Completed rub-and-palm cycles; the third one ends the step.
	 */
	int intentcounter = 0;
	/**
	 * Set to 1 after the first rubbing tick so the opening rub cue plays once; later rub cues are
	 * started when a palming phase ends.
	 */
	int voice_controller = 0;
	/**
	 * Becomes 1 once onPause has run, which tells onResume to restart the timer or the intro clip.
	 */
	int paused = 0;
	int resumed = 0;
	private AudioManager audio;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundsMap;
	/**
	 * Intro clip position in milliseconds, saved by onPause and used by onResume to seek back to
	 * it.
	 */
	int length;
	String intentclass;
	Button jump;
	int soundID =1;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xhyper_step8);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		pauseb = (Button)findViewById(R.id.pauseb1);
		help=(TextView)findViewById(R.id.Step1help);
		inst=(TextView)findViewById(R.id.Step1inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Rub your hands together until they feel warm. When you hear palm, close your eyes, and cover them with your warm palms.");
		inst.setText("STARTING");
		fej = (ImageView)findViewById(R.id.Step1fej);
		var=(ImageView)findViewById(R.id.Step1var);
		fej.setBackgroundResource(R.drawable.fej_def);
		var.setBackgroundResource(R.drawable.rub_one);
		fej.setVisibility(View.INVISIBLE);
		rubToggle = 0;
		palm = MediaPlayer.create(this, R.raw.palm);
		rub=MediaPlayer.create(this, R.raw.rub);
		cim=MediaPlayer.create(this, R.raw.hyper_h);
		myTimer = new Timer();
		paused = 0;

		// Start the exercise timer once the intro sound has finished
		cim.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(final MediaPlayer cim) {
				// If the activity was paused during the intro, the timer is not started here;
				// onResume installs its own completion listener that schedules it.
				if(paused == 0)
				{ myTimer.schedule(new TimerTask() { 
					@Override
					public void run() {TimerMethod();
					cim.release();
					} }, 0l, del);
				}
			} });

		// resumed is only set in onResume, which runs after onCreate, so on a new instance the
		// intro clip starts here.
		if(resumed == 0)
		{cim.start();}
		pauseb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calls the lifecycle method directly to stop the timer or pause the intro before
				// the dialog appears; Continue calls onResume to undo it.
				Hyper_Step8.this.onPause();
				// A new dialog is built on each press and stored in the field, which the back key
				// handler then reuses.
				dialog = new Dialog(Hyper_Step8.this);
				dialog.setOnCancelListener(Hyper_Step8.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
				dQuit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Stops the tick loop and frees both exercise players before leaving for
						// the training list.
						myTimer.cancel();
						palm.release();
						rub.release();
						dialog.dismiss();
						finish();
						Intent intent = new Intent(Hyper_Step8.this, Trainings.class);
						startActivity(intent);
					}
				});
				dCont.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();				
						Hyper_Step8.this.onResume();
					}
				});
				dRest.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
						// Restart finishes this activity and opens a new instance of the same
						// class, so every counter starts again from its field defaults.
						Intent intent = new Intent(Hyper_Step8.this, Hyper_Step8.class);
						startActivity(intent);			
					}
				});	
				dialog.show();
			}});
		// Prepared up front so the back key handler has a dialog to fill in even if the pause
		// button was never pressed.
		dialog = new Dialog(Hyper_Step8.this);	
		dialog.setOnCancelListener(Hyper_Step8.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogback);
		dialog.setCancelable(true);
		dialogjump = new Dialog(Hyper_Step8.this);
		dialogjump.setOnCancelListener(Hyper_Step8.this);
		dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogjump.setContentView(R.layout.dialogjump);
		dialogjump.setCancelable(true);
		jump = (Button)findViewById(R.id.jumps1);		
		jump.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Hyper_Step8.this.onPause();
				// Rebuilt on each press so the shown step number always starts at 8, this step's
				// own number.
				dialogjump = new Dialog(Hyper_Step8.this);	
				dialogjump.setOnCancelListener(Hyper_Step8.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				dialogjump.setCancelable(true);
				jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
				jumpstep=(TextView) dialogjump.findViewById(R.id.jumpdialogstep);
				djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
				djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
				djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
				djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);
				jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				jumpstep.setText("8");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");

				djumpCont.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogjump.dismiss();
						Hyper_Step8.this.onResume();
					}
				});
				djumpJump.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The displayed number picks the target class by name, so choosing 3 opens
						// Hyper_Step3 in this package; a missing class only prints the exception.
						stepx=Integer.parseInt(jumpstep.getText().toString());
						dialogjump.dismiss();				
						finish();
						Intent intent = null;
						// Step activities are looked up by their number
						try {
							intent = new Intent(Hyper_Step8.this, Class.forName("com.drasanix.eyetrainer.Pro.Hyper.Hyper_Step"+stepx));

						} catch (ClassNotFoundException e) {					
							e.printStackTrace();
						}
						startActivity(intent);					
					}
				});
				djumpLeft.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						stepx=Integer.parseInt(jumpstep.getText().toString());
						// Steps wrap around the range 1 to 8: left on 1 shows 8, otherwise the
						// number drops by one, e.g. 5 becomes 4.
						if(stepx==1)
							stepx=8;
						else
							stepx--;
						jumpstep.setText(String.valueOf(stepx));

					}
				});
				djumpRight.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						stepx=Integer.parseInt(jumpstep.getText().toString());
						// Right on 8 wraps to 1; otherwise the number rises by one, e.g. 3 becomes
						// 4.
						if(stepx==8)
							stepx=1;
						else
							stepx++;
						jumpstep.setText(String.valueOf(stepx));

					}
				});
				dialogjump.show();			
			}});	
	}

	/**
	 * Runs on the Timer's own thread every tick; it clears cim so onPause and onResume treat the
	 * intro as finished, then posts Timer_Tick to the UI thread because views may only be changed
	 * there.
	 */
	private void TimerMethod()
	{
		cim = null;
		runOnUiThread(Timer_Tick);
	}

	/**
	 * One step of the exercise state machine per tick: rubbing lasts 15 ticks while two images
	 * alternate, then palming lasts 30 ticks; after the third palming phase the timer stops and
	 * Congrat opens.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run(){
			// Recreates rub or palm if either field is null, so the start calls below have a
			// player.
			avoidSoundproblem();
			if(state.equals("rubbing"))
			{
				if(voice_controller == 0){rub.start();
				rub.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer player) {                               
					}
				});}	
				voice_controller = 1;
				if(rubToggle == 0){

					var.setVisibility(View.VISIBLE);
					fej.setVisibility(View.INVISIBLE);
					var.setBackgroundResource(R.drawable.rub_one);
					rubToggle = 1;
					inst.setText("RUB");
					// Both toggle branches count the tick, so the phase ends after 15 ticks
					// whichever image is showing.
					rub_stat++;
					if(rub_stat == 15)
					{
						rubToggle = 0;
						state = "palming";
						rub_stat = 0;
						// The palm cue starts on the tick the state switches; the next tick shows
						// the palming image.
						palm.start();
					}
				}
				else if(rubToggle == 1){
					var.setVisibility(View.VISIBLE);
					fej.setVisibility(View.INVISIBLE);
					var.setBackgroundResource(R.drawable.rub_two);
					rubToggle = 0;
					inst.setText("RUB");
					rub_stat++;
					if(rub_stat == 15)
					{
						rubToggle = 0;
						state = "palming";
						rub_stat = 0;
						palm.start();
					}
				}
			}
			else if(state.equals("palming")){
				var.setVisibility(View.INVISIBLE);
				fej.setVisibility(View.VISIBLE);
				fej.setBackgroundResource(R.drawable.palm_pic);
				palmcounter++;
				inst.setText("PALM");
				if(palmcounter == 30)
				{
					palmcounter = 0;
					state = "rubbing";
					// Counts one finished cycle; the first two are followed by a new rub cue here,
					// since voice_controller keeps the rubbing branch from playing it again.
					intentcounter++;

					if(intentcounter<3){avoidSoundproblem(); rub.start();   
					rub.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer player) {

						}
					}); }

					// On the third cycle the timer is cancelled and both players are released
					// before Congrat starts.
					if(intentcounter == 3){
						
						avoidSoundproblem();
						myTimer.cancel();
						rub.release();
						palm.release();
						finish();
						Intent intent = new Intent(Hyper_Step8.this, Congrat.class);
						startActivity(intent);
					}
				}
			}

		}
	};

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		
		// Back opens the pause dialog instead of leaving, and returning true consumes the key;
		// other keys get the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			onPause();
			// Looks up views on whichever dialog the field holds, the one from onCreate or the
			// latest from the pause button, and wires its buttons the same way.
			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
			dQuit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					myTimer.cancel();
					palm.release();
					rub.release();
					dialog.dismiss();
					finish();
					Intent intent = new Intent(Hyper_Step8.this, Trainings.class);
					startActivity(intent);
				}
			});
			dCont.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();				
					Hyper_Step8.this.onResume();
				}
			});
			dRest.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
					Intent intent = new Intent(Hyper_Step8.this, Hyper_Step8.class);
					startActivity(intent);			
				}
			});	
			dialog.show();
			return true;
		}		
		return super.onKeyDown(keyCode, event);	
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// cim is null once the first tick has run, meaning the intro is over and the timer is
		// running, so only the timer is stopped; otherwise the intro is paused and its position
		// kept.
		if(cim == null)
		{
			paused = 1;
			myTimer.cancel();		
		}
		else if(cim != null)
		{
			paused = 1;
			cim.pause();
			length=cim.getCurrentPosition();
		}

	}

	@Override
	protected void onResume() {

		super.onResume();	
		// With the intro over, the old timer is cancelled before a new one is made, which keeps
		// two timers from ticking at once; the new one is scheduled only if a pause came first.
		if(cim == null)
		{
			myTimer.cancel();
			myTimer = new Timer();
			if(paused ==1)
				myTimer.schedule(new TimerTask() { public void run() {TimerMethod();}}, 0L, del);
		}	
		else if(cim != null)
		{
			// While the intro is unfinished, a prior pause makes it seek back to the saved
			// position and play on; its new completion listener then starts the timer, since the
			// one from onCreate skips scheduling once paused is 1.
			resumed = 1;
			if(paused ==1)
			{cim.seekTo(length);	
			cim.start();

			cim.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(final MediaPlayer cim) {
					myTimer.schedule(new TimerTask() { 
						@Override
						public void run() {TimerMethod();
						cim.release();
						} }, 0l, del);


				} });
			}
		}
	}

	

	protected Handler _taskHandler = new Handler();

	protected Boolean isComplete = false;

	// Recreates the players if they have been cleared
	protected void avoidSoundproblem(){
		
		// Only a null field triggers recreation, so a player that still exists is reused as it is.
		if(rub==null)
		{rub=MediaPlayer.create(this, R.raw.rub);}

		
		if(palm==null)
		{palm = MediaPlayer.create(this, R.raw.palm);}

		
	}

	

	/**
	 * Clears the rub reference without releasing the player, so the next avoidSoundproblem call
	 * creates a new rub player.
	 */
	public void killSound()
	{

		rub=null;

	}

	
	/**
	 * Plays a SoundPool sound at the music stream's current loudness: volume is current over
	 * maximum stream volume, e.g. 6 of 15 gives 0.4 on both channels, with priority 1, no loop and
	 * the given rate. soundID is a key into soundsMap, whose value is the pool's sound id.
	 */
	public void playSound(int soundID, float rate) {
		/* Get the activities AudioManager */
		AudioManager audioManager = (AudioManager) this.getSystemService(Hyper_Step8.AUDIO_SERVICE);

		/* Get the current volume of the music stream */
		float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		/* Get the requested streams maximum volume */
		float streamVolumeMax = audioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC);

		/* Calculate the volume to be used */
		float volume = streamVolumeCurrent / streamVolumeMax;

		soundPool.play(soundsMap.get(soundID), volume, volume, 1, 0, rate);
	}

	/**
	 * Cancelling either dialog, by the back key or a touch outside, resumes the exercise the same
	 * way Continue does.
	 */
	public void onCancel(DialogInterface dialog) {
		onResume();
	}
}
