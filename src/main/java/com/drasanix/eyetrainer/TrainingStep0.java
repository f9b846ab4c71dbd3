/*
 * The opening screen of the training: it shows welcome instructions in the asset font, and its
 * Start button replaces this screen with Step1. Users who have not paid and have a mobile or Wi-Fi
 * connection also get a banner ad added at the end of the root layout, and the back key simply
 * closes the screen.
 */
package com.drasanix.eyetrainer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasanix.eyetrainer.Splash.SplashActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class TrainingStep0 extends Activity {
	Button start;
	TextView inst1;
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traning_step0);
        start=(Button) findViewById(R.id.Step0Start);
        inst1=(TextView) findViewById(R.id.Step0help);
        inst1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst1.setText("Welcome! If you are using EyeTrainer for the first time, please check the help for some tips, warnings and brief usage instructions for the steps:\n\nThe first time you may want to go through the training quickly without doing the real exercises. This will give you a rough picture about the whole training and you can easily complete the exercises in the future by following only the voice or without it. \nLet's preserve your eye health! ");
        start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing first removes this screen from the back stack, so pressing back in
				// Step1 does not return here.
				finish();
				Intent i= new Intent(TrainingStep0.this,Step1.class);
				startActivity(i);

			}
		});

		// An ad is added only when isNetworkOnline reports a connection and SplashActivity.isPaid
		// is false.
		if (isNetworkOnline(this)) {
			if (!SplashActivity.isPaid) {
				LinearLayout layout = (LinearLayout) findViewById(R.id.rootViewGroup);
				AdView adView = new AdView(this);
				adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdListener(new ToastAdListener(this));
				// addView appends the banner after the existing children of rootViewGroup.
				layout.addView(adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		}
    }

	/**
	 * Checks the mobile network first and falls back to Wi-Fi, returning true only when one of
	 * them is in the CONNECTED state. Other network types report false, and so does any exception
	 * thrown during the check.
	 */
	public boolean isNetworkOnline(Context cx) {
		boolean status=false;
		try{
			ConnectivityManager cm = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
				status= true;
			}else {
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
					status= true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();  
			return false;
		}
		return status;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and returns true to consume the event, while every
		// other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
