/*
 * Shows the end-of-training screen: it plays a sound, styles two text views with a bundled font,
 * and, for unpaid users on a mobile or Wi-Fi connection, adds a banner ad and loads an
 * interstitial that is shown as soon as it arrives. Both the on-screen back button and the
 * hardware Back key finish this screen and start EyeTraineActivity anew, so the user lands on the
 * main menu rather than the previous training screen. The share button hands off to methods of the
 * parent activity.
 */
package com.drasanix.eyetrainer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drasanix.eyetrainer.Splash.SplashActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Congrat extends FacebookActivity{

    Button back;
    Button share;
    MediaPlayer congrat;
    TextView congrat_text;
    TextView excomplete_text;
    TextView txtUserName;
    ProgressBar pbLogin;
    InterstitialAd mInterstitial;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.congrat);

        back = (Button) findViewById(R.id.congrat_back);
        share = (Button) findViewById(R.id.congrat_share);

        // MediaPlayer.create returns an already prepared player, so start can be called below
        // without a separate prepare step.
        congrat = MediaPlayer.create(Congrat.this,R.raw.congrat);

        congrat_text = (TextView) findViewById(R.id.ccongrattext);
        Typeface myTypeface = Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf");
        congrat_text.setTypeface(myTypeface);
        congrat_text.setText("Congratulations! ");

        excomplete_text = (TextView) findViewById(R.id.excompletetext);
        Typeface myTypeface2 = Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf");
        excomplete_text.setTypeface(myTypeface2);
        excomplete_text.setText("Training completed!\n\nFor more new exercises and features get subscriptions!");

        congrat.start();


        // Ads load only when isPaid is false and isNetworkOnline finds a connection; otherwise the
        // layout gets no banner and no interstitial is requested.
        if(isNetworkOnline(Congrat.this) && SplashActivity.isPaid == false) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.rootViewGroup);
            AdView adView = new AdView(Congrat.this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdListener(new ToastAdListener(Congrat.this));
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            mInterstitial = new InterstitialAd(this);
            mInterstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
            // The interstitial is shown from onAdLoaded, so it appears whenever loading finishes
            // rather than at a fixed point in the flow.
            mInterstitial.setAdListener(new ToastAdListener(Congrat.this) {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (mInterstitial.isLoaded()) {
                        mInterstitial.show();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });

            AdRequest interstitialAdRequest = new AdRequest.Builder().build();
            mInterstitial.loadAd(interstitialAdRequest);
        }

        back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Finishing before starting the menu removes this screen from the back stack, so
                // Back from the menu does not return here.
                Congrat.this.finish();
                Intent myIntent = new Intent(Congrat.this,EyeTraineActivity.class);
                Congrat.this.startActivity(myIntent);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setConnection();
                getID(txtUserName, pbLogin);
            }
        });



    }

    /**
     * Checks the mobile network first and falls back to Wi-Fi; only a CONNECTED state counts, and
     * other network types or any exception from the connectivity service yield false.
     */
    public boolean isNetworkOnline(Context context) {

        boolean status=false;
        try{
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles Back the same way as the back button and returns true so the default Back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            startActivity(new Intent(Congrat.this, EyeTraineActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }




}
