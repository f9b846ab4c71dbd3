/*
 * Main menu: it wires the train, options, help and exit buttons, adds a banner ad for unpaid users
 * who are online, and drives a rate-the-app prompt from two values in the default shared
 * preferences. A stored run count is read and advanced on launches until the user agrees to rate,
 * after which the saved rated flag stops both the counting and the prompt. The train button picks
 * between the training list and ProExercies based on the paid flag from SplashActivity and an
 * email saved in a separate preferences file.
 */
package com.drasanix.eyetrainer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drasanix.eyetrainer.Pro.Trainings;
import com.drasanix.eyetrainer.Splash.SplashActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class EyeTraineActivity extends Activity implements View.OnClickListener
{


	Button mbut_train;
	Button mbut_options;
	Button mbut_help;
	Button mbut_exit;
	int loadedruns;
	String loadedrated;
	SharedPreferences sharedPreferences;


	private AlarmManager am;
	private PendingIntent pendingIntent;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// LoadRated has to run before the check at the end of onCreate, since loadedrated is null
		// until it is set here.
		LoadRated();

		mbut_train = (Button)findViewById(R.id.Mbutton_train);
		mbut_options = (Button)findViewById(R.id.Mbutton_options);
		mbut_help = (Button)findViewById(R.id.Mbutton_help);
		mbut_exit = (Button)findViewById(R.id.Mbutton_exit);


		if(isNetworkOnline(EyeTraineActivity.this) && SplashActivity.isPaid == false) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.rootViewGroup);
		AdView adView = new AdView(EyeTraineActivity.this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(new ToastAdListener(EyeTraineActivity.this));
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		}


		mbut_train.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Paid users go straight to Trainings; others reach it only once a non-empty email
				// is stored under emailSubmit, and a missing or empty email sends them to
				// ProExercies.
				if(SplashActivity.isPaid == true) {
					Intent intent = new Intent(EyeTraineActivity.this, Trainings.class);
					startActivity(intent);
				}
				else{
						SharedPreferences settings = getSharedPreferences("emailSubmit", MODE_PRIVATE);
						String email = settings.getString("email", "");
						if (email.equals("")){
							Intent intent = new Intent(EyeTraineActivity.this, ProExercies.class);
							startActivity(intent);
						}
						else {
							Intent intent = new Intent(EyeTraineActivity.this, Trainings.class);
							startActivity(intent);
						}
				}
			}
		});

		mbut_options.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				 Intent intent = new Intent(EyeTraineActivity.this,Options.class);
				 startActivity(intent);
			}
		});

		mbut_help.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				 Intent intent = new Intent(EyeTraineActivity.this,Help.class);
				 startActivity(intent);
			}
		});

		mbut_exit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				EyeTraineActivity.this.finish();
			}
		});

	// The comparison relies on LoadRated defaulting to "false", so a fresh install with no stored
	// value enters this block.
	if(loadedrated.equals("false"))
	{
		LoadRuns();
		// The prompt appears when the stored count equals a milestone; for example the first
		// launch reads the default 1 and saves 2, so the dialog first appears on the tenth launch,
		// which reads 10.
		if (loadedruns == 250 || loadedruns == 10 || loadedruns == 20 || loadedruns == 35 || loadedruns == 50 || loadedruns == 75 || loadedruns == 100 || loadedruns == 150 || loadedruns == 200 || loadedruns == 300 || loadedruns == 400)
		{	
			AlertDialog ad = new AlertDialog.Builder(this).create();
			ad.setTitle("Rate app");
			ad.setMessage("You have been using Eye Trainer for a while now.\nWould you like to rate it, or leave a comment?");
			ad.setIcon(R.drawable.myiconblue);
			ad.setButton("Yes!", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.drasanix.eyetrainer"));
					startActivity(intent);
					// Saving rated as true makes loadedrated differ from "false" on later
					// launches, so neither the count nor the prompt runs again.
					SaveRated("rated", "true");
				}
			});
			ad.setButton2("Later", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
					// Later moves the count past the current milestone, so the next prompt waits
					// for the following one, such as 20 after 10.
					loadedruns += 1;
					SaveRuns("runs", loadedruns);
				}
			});
			ad.show();
		}
		else
		{
			loadedruns += 1;
			SaveRuns("runs", loadedruns);
		}
	}
	
	}

	@Override
	public void onClick(View arg0) {
		
	}

	/**
	 * Same check as in Congrat: mobile first, then Wi-Fi, with false on any exception.
	 */
	public boolean isNetworkOnline(Context context) {

		boolean status=false;
		try{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null && netInfo.getState()== NetworkInfo.State.CONNECTED) {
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * commit writes before returning, so the value is stored even if the activity finishes right
	 * afterwards.
	 */
	public void SaveRated(String key, String value)
	{
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void LoadRated()
	{
		String defValue = "false";
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
		loadedrated = sharedPreferences.getString("rated", defValue);		
	}

	public void SaveRuns(String key, int value)
	{
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Defaults to 1 when no count is stored, so counting starts at 1 on a fresh install.
	 */
	public void LoadRuns()
	{
		int defValue = 1;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		loadedruns = sharedPreferences.getInt("runs", defValue);
	}

}
