/*
 * Runs the eye-movement step. A Handler loop fires once per interval, and each run shows the next
 * direction in a fixed cycle of left, right, up and down on the target image and the instruction
 * text. The loop stops after 30 runs, which at the 1000 ms interval set in onCreate makes 30
 * seconds, and onDestroy clears any run still queued.
 */
package com.drasanix.eyetrainer;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;

public class Step_1 extends Activity 
{
    
	ImageView profileImage, targetImage;
	/**
	 * Position in the direction cycle: 0 shows left next, 1 right, 2 up, 3 down, then back to 0.
	 */
	int stepIndex=0;
	/**
	 * Number of runs done so far; the loop stops at 30.
	 */
	int turns=0;
	private Timer myTimer;
    TextView help,inst;
    
	

	
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.step1);

		// xml sources setting
		help=(TextView) findViewById(R.id.Step1help);
		inst=(TextView) findViewById(R.id.Step1inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Move your eyes according to the instructions showed by the figure: up, down, left then right for 30 seconds.");
		inst.setText("DEFAULT");
		profileImage=(ImageView) findViewById(R.id.Step1fej);
		targetImage=(ImageView) findViewById(R.id.Step1var);
		profileImage.setBackgroundResource(R.drawable.fej_def);
		targetImage.setBackgroundResource(R.drawable.look_def);
		
		stepIndex=0;
		
		// The first change comes one second after the screen is created, and DEFAULT shows until
		// then.
		setTimer(1000);
	}
	
	 /**
	  * Posts a runnable that posts itself again with the same delay; the anonymous class captures
	  * value, so the parameter must stay unchanged.
	  */
	 protected void setTimer(long value)
     {
         
			Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{	             
			             runNextTask();
			             // The 30th run still updates the screen before stopping. Since 30 mod 4
			             // is 2, it shows RIGHT and leaves stepIndex at 2.
			             if(++turns==30) isComplete=true;
			             if(!isComplete) 
			            	 _taskHandler.postDelayed(this, value);
	            }
			};
	        
	        _taskHandler.postDelayed(runnable, value);
	        
     }
	 
		protected Handler _taskHandler = new Handler();	
	    protected Boolean isComplete = false;

	    @Override
	    protected void onDestroy()
	    {
	    	super.onDestroy();
	    	// A null token removes every pending callback, so no run touches the views after the
	    	// activity is destroyed.
	    	_taskHandler.removeCallbacksAndMessages(null);
	    }
	
	    
	    protected void runNextTask()
	  	{
	    	if(stepIndex==0)
	    	{
	    	targetImage.setBackgroundResource(R.drawable.look_left);
	    	stepIndex=1;
	    	inst.setText("LEFT");
	    	}
	    	else if(stepIndex==1)
	    	{
		      targetImage.setBackgroundResource(R.drawable.look_right);
		      stepIndex=2;
		      inst.setText("RIGHT");
	    	}
	    	else if(stepIndex==2)
	    	{
		      targetImage.setBackgroundResource(R.drawable.look_up);
		      stepIndex=3;
		      inst.setText("UP");
	    	}
	    	else if(stepIndex==3)
	    	{
		      targetImage.setBackgroundResource(R.drawable.look_down);
		      stepIndex=0;
		      inst.setText("DOWN");
	    	}
	  	}
}
