/*
 * Shows a static help screen: onCreate inflates the help layout, may add a banner ad, then looks
 * up twelve heading/body text-view pairs plus a thanks line and a tips block, gives each the same
 * font from assets and fills it with hard-coded English text. The ad is built only when
 * isNetworkOnline reports a connected mobile or Wi-Fi network and SplashActivity.isPaid is false,
 * so that static value must already be set when this screen opens. No text changes after onCreate,
 * and the back key only finishes the activity.
 */
package com.drasanix.eyetrainer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasanix.eyetrainer.Splash.SplashActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Silences warnings for deprecated platform calls used below, such as
 * ConnectivityManager.getNetworkInfo(int) and NetworkInfo.
 */
@SuppressWarnings("deprecation")
public class Help extends Activity {
	
	/**
	 * Filled once in onCreate: for step N, help_stepNcim gets the heading such as "Step 1 -
	 * Palming" and help_stepNtext its instructions; tipscim and tipstext hold the tips heading and
	 * list, and thanks holds the intro line.
	 */
	TextView tipscim, tipstext, thanks, help_step1cim, help_step1text, help_step2cim, help_step2text, help_step3cim, help_step3text, help_step4cim,
	help_step4text, help_step5cim, help_step5text, help_step6cim, help_step6text, help_step7cim, help_step7text, help_step8cim, help_step8text, 
	help_step9cim, help_step9text, help_step10cim, help_step10text, help_step11cim, help_step11text, help_step12cim, help_step12text;
	ImageView helpcim;
	Button back;
	
	/**
	 * Reports true only when a mobile network or, failing that, a Wi-Fi network is in the
	 * CONNECTED state. No other network type is checked, so a device connected only through
	 * another transport gets false. Any exception, for example from a null ConnectivityManager, is
	 * printed and turned into false, so callers never see a throw.
	 */
	public boolean isNetworkOnline(Context ctx) { 
  	    boolean isOnline = false;      
  	    try 
  	    { 
  	        ConnectivityManager cm = (ConnectivityManager)  ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
  	        // getNetworkInfo can return null when the device has no network of that type, hence
  	        // the null check before reading its state.
  	        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);       
  	 
  	        if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) 
  	        { 
  	            isOnline = true; 
  	        } 
  	        else  
  	        { 
  	            // Wi-Fi is queried only when mobile is absent or not connected; a connected mobile
  	            // network already set the result to true.
  	            netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
  	 
  	            if(netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) 
  	            { 
  	                isOnline = true; 
  	            } 
  	        } 
  	 
  	    } 
  	    catch(Exception e){ 
  	        // The failure is swallowed here: the method reports offline, which in onCreate means
  	        // no ad is built.
  	        e.printStackTrace(); 
  	        isOnline = false; 
  	    } 
  	 
  	    return isOnline; 
  	} 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, otherwise each lookup returns
		// null and the setTypeface calls throw.
		setContentView(R.layout.help);
		
		
		helpcim = (ImageView) findViewById(R.id.Help_cim);
		
		// SplashActivity.isPaid is read once at this moment; changing it later does not add or
		// remove an ad on a screen that is already open.
		if(isNetworkOnline(this) && SplashActivity.isPaid == false){
        // The banner is appended as the last child of rootViewGroup, so its position depends on
        // the other children that container has in the layout.
        LinearLayout ll = (LinearLayout) findViewById(R.id.rootViewGroup);
		
		// The ad view is created in code rather than declared in the layout, so paid users and
		// offline users get no ad view at all instead of an empty one.
		AdView adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// SMART_BANNER lets the ad library pick a height for the device screen and span its full
		// width.
		adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdListener(new ToastAdListener(this));
		// Add the AdView to the view hierarchy.
		ll.addView(adView);
		// An empty request with no targeting; loadAd returns at once, and the banner fills when
		// the load finishes, with results reported to the listener set above.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		}
		
		// Each step repeats the same pattern: look up the heading and body, then apply the bundled
		// font. createFromAsset throws when the asset is missing, so this path string must match
		// the file under assets/fonts exactly, or onCreate stops at the first call.
		help_step1cim = (TextView) findViewById(R.id.Help_step1cim);
		help_step1text = (TextView) findViewById(R.id.Help_step1text);
		help_step1cim.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help_step1text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help_step2cim = (TextView) findViewById(R.id.Help_step2cim);
		help_step2text = (TextView) findViewById(R.id.Help_step2text);
		help_step2cim.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help_step2text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help_step3cim = (TextView) findViewById(R.id.Help_step3cim);
		help_step3text = (TextView) findViewById(R.id.Help_step3text);
		help_step3cim.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help_step3text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help_step4cim = (TextView) findViewById(R.id.Help_step4cim);
		help_step4text = (TextView) findViewById(R.id.Help_step4text);
		help_step4cim.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help_step4text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help_step5cim = (TextView) findViewById(R.id.Help_step5cim);
		help_step5text = (TextView) findViewById(R.id.Help_step5text);
		help_step5cim.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help_step5text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help_step6cim = (TextView) findViewById(R.id.Help_step6cim);
		help_step6text = (TextView) findViewById(R.id.Help_step6text);
		help_step6cim.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help_step6text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help_step7cim = (TextView) findViewById(R.id.Help_step7cim);
		help_step7text = (TextView) findViewById(R.id.Help_step7text);
		help_step7cim.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help_step7text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help_step8cim = (TextView) findViewById(R.id.Help_step8cim);
		help_step8text = (TextView) findViewById(R.id.Help_step8text);
		help_step8cim.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help_step8text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help_step9cim = (TextView) findViewById(R.id.Help_step9cim);
		help_step9text = (TextView) findViewById(R.id.Help_step9text);
		help_step9cim.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help_step9text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help_step10cim = (TextView) findViewById(R.id.Help_step10cim);
		help_step10text = (TextView) findViewById(R.id.Help_step10text);
		help_step10cim.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help_step10text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help_step11cim = (TextView) findViewById(R.id.Help_step11cim);
		help_step11text = (TextView) findViewById(R.id.Help_step11text);
		help_step11cim.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help_step11text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help_step12cim = (TextView) findViewById(R.id.Help_step12cim);
		help_step12text = (TextView) findViewById(R.id.Help_step12text);
		help_step12cim.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help_step12text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		// These ids must exist in the help layout; a missing one leaves a null view and the
		// setTypeface call on it throws.
		thanks = (TextView) findViewById(R.id.Help_thanks);
		thanks.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		tipscim = (TextView) findViewById(R.id.Help_tipscim);
		tipstext = (TextView) findViewById(R.id.Help_tipstext);
		tipscim.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		tipstext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

		// Every text on this screen is assigned in code, which overrides whatever the layout sets
		// for these views, so wording changes belong here.
		thanks.setText("Thank you for using EyeTrainer! Here are some tips, warnings and brief usage instructions for the steps:");
		
		tipscim.setText("Important tips and Warnings");
		
		// The six numbered tips are separated by a blank line, written as a pair of newline
		// escapes.
		tipstext.setText("1. It's more effective if you do these exercises more than once a day. But keep at least half an hour between two trainings.\n\n2. If you don't have time or you cannot make sure that you don't face anybody (who might think you are crazy while watching you doing the training), there are three essential exercises that you can do anytime. Blink a few times, stare out to the distance then make a few circles with your eyes. However these three exercises underlies the whole training with strengthening your eye muscles and could imporve your vision in general.\n\n3. Whenever you feel your eyes strained palming is an extremely useful technique.\n\n4. If you feel your eyes sensible while doing the training, consult your eye doctor before continuing it everyday. You can also skip a few steps or moderate the speed of the exercises.\n\n5. It is not recommended to do this training when you wear eye contacts since they might be moved from its place.\n\n6. It is highly recommended to wash your hands before starting the training.");
		
		help_step1cim.setText("Step 1 - Palming");
		
		help_step1text.setText("Rub your hands together until they feel warm. When you hear Palm, close your eyes, and cover your upper eyelids with your warm palms. Do not apply pressure to your eyeballs and try not to cover your nose with your palms. When you hear Rub start rubbing your hands together again. While rubbing your eyes can be open or closed depending on your decision. While palming, your warm palms give energy to you eyes so this is a great relaxation and also stress-relieving technique. ");
		
		help_step2cim.setText("Step 2 - Close tight");
		
		help_step2text.setText("Start with open eyes. When you hear Close then close your eyes tightly but avoid applying too much pressure. When you hear Open then open your eyes normally.");
		
		help_step3cim.setText("Step 3 - Eyelid Massage");
		
		help_step3text.setText("This is another warm-up exercise for your eyes. Close your eyes and imagine deep blackness while you are massaging them with your fingers. You can use any number of fingers that is comfortable for you not only two as the figure indicates. Be sure you press your eyeballs lightly.");
		
		help_step4cim.setText("Step 4 - Moving: left, right, up and down");
		
		help_step4text.setText("After warming up your eyes, let's move it! Staring at the computer for hours every day makes your eye muscles rigid and this could cause worsening your eyes. The best if you can find an object or a point you can focus on for a short time in every direction. For instance you can put your thumbs to your left and right side and you can focus on your knee and a point on the ceiling. This makes the exercise more effective. Be sure that the speed you choose is comfortable, you don't have to follow the figure's speed. Repeat it a few times and note that you can blink whenever you want.");
		
		help_step5cim.setText("Step 5 - Focusing");
		
		help_step5text.setText("While you are sitting in front of a computer you only focus on the close screen. If you don't change the distance sometimes, the muscles in your eyes will weaken. First put your thumb in front of your eyes approx. 15 cm or 0.5 feet far and focus on it. When you hear Far focus on an object that is 5-10 m or 20-30 feet far. This will strengthen your eye muscles. Blink a few times after the exercise. Note that this could also improve your vision overall.");
		
		help_step6cim.setText("Step 6 - Moving to the corners");
		
		help_step6text.setText("This time you have to move your eyes diagonally. The easiest way if you imagine a big clock in front of you starting from the natural (middle) positon or looking at the middle of the ghost clock. First look to the up-right (or the 2 hour mark at the clock), then move your eyes back to natural position. Down-left (8 hour), middle, up-left (10 hour), middle, down-right (4 hour) then middle. Repeat it a few times and note that the speed depends on you again. This will strengthen your eyes in general.");
		
		help_step7cim.setText("Step 7 - Relaxing");
		
		help_step7text.setText("This exercise is for relaxing your eyes in normal state. Avoid any vigorous action with your eyes and blink a lot.");
		
		help_step8cim.setText("Step 8 - Moving closed eyes");
		
		help_step8text.setText("This step is almost the same as the step 4. The only thing it differs from that exercise, that you have to do it with closed eyes. It may be hard for the first time, but you only need a little practicing.");
		
		help_step9cim.setText("Step 9 - Distant focusing");
		
		help_step9text.setText("Find an object that is at least 15 m or 50 feet far. Focus on it for 25 seconds. Of course you can blink a few times.");
		
		help_step10cim.setText("Step 10 - Dynamic focusing");
		
		help_step10text.setText("This exercise will improve your focussing skills and strengthen your eye muscles. Hold your thumb in front of you at arm's length. Focus on your thumb, then move your arm slowly to your nose until you can't keep it in focus. When you hear Stretch slowly move your thumb away until your arm is fully outstretched. When you hear Pull in start moving your thumb slowly to your nose again. Repeat it a few times.");
		
		help_step11cim.setText("Step 11 - Drawing with your eyes");
		
		help_step11text.setText("This exercise combines the moving with open and closed eye. Imagine a giant figure of eight that is turned on it's side in front of you and start tracing it with your eyes in a comfortable speed. When you hear Close, trace it with your closed eyes, when you hear Open, trace it with open eyes. The bigger the figure the more effective the exercise.");
		
		help_step12cim.setText("Step 12 - Palming");
		
		help_step12text.setText("You always have to finish the training with an eye relaxation technique. This palming lasts about 45 seconds and protects your eyes against straining. After this your eyes will be refreshed and relieved. Note that this last exercise is the most important step and recommended to do it a few times a day.");
		
	}
	
  //Back button definition
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back finishes this activity and returns true so the default back handling does not also
    	// run; all other keys go to the superclass.
    	if ((keyCode == KeyEvent.KEYCODE_BACK)){
    		finish();
    		return true;
    	}
    	
		return super.onKeyDown(keyCode, event);
    	}
}
