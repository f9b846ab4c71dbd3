/*
 * Shows the options screen and the state of two daily reminder slots stored in the default shared
 * preferences. onCreate first reads each slot's on/off flag, hour and minute into fields and binds
 * the ScheduleClient. It adds a banner ad only when a network is connected and
 * SplashActivity.isPaid is false. It then looks up the views, applies one asset font, writes each
 * slot's status text and button image, and attaches the click handlers. Each stop button writes 0
 * to its slot's flag, sets the slot number in GlobalVars and asks the ScheduleClient to stop; the
 * other rows open other screens, a web page, the store listing or an info dialog, and onStop
 * unbinds the client.
 */
package com.drasanix.eyetrainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drasanix.eyetrainer.MoreProducts.MoreProducts;
import com.drasanix.eyetrainer.Splash.SplashActivity;
import com.drasanix.eyetrainer.WebView.WebViewActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class Options extends Activity {
    /**
     * Created and bound in onCreate before any listener is attached, so it is non-null whenever a
     * stop button fires; onStop unbinds it.
     */
    private ScheduleClient scheduleClient;
    /**
     * Cached copies of the preference values filled by the Load methods; onCreate reads them once
     * to build the status texts, and the stop handlers write their texts directly instead of
     * reloading these fields.
     */
    int loadedHour2;
    int loadedMin2;
int loadedHour;
    int loadedMin;
    /**
     * Slot flags: only the value 1 counts as on; 0, which is also the default when the key is
     * missing, and any other value show the slot as not set.
     */
    int loadedSignal2;
    int loadedSignal;
    TextView A1, A2, faq1, faq2,Alarmcim,Dalarmset,Dalarmback,A12,A22;
    TextView Line1, Line2;
    /**
     * Every Save and Load method overwrites this with the default preferences, so it carries no
     * state of its own between calls.
     */
    SharedPreferences sharedPreferences;

    LinearLayout Rate, Recent, Terms, Alarm,Alarm2, moreProducts, privacyPolicyCont, refundPolicyCont, optSubsCont, faq;
    TextView MP1,MP2,PP1,PP2,RP1,RP2,optionsSub1,optionsSub2;
    TextView R1, R2, Tu1, Tu2, Rc1, Rc2, Ey1, Ey2;
    EditText et1,et2,et3;
    Button stop,stop2;
    int onoff;

    // Checks the mobile (type 0) and then the wifi (type 1) connection
    public boolean isNetworkOnline(Context context) {
        // status stays false unless one of the two checks sees CONNECTED; for example, mobile
        // disconnected and wifi connected reaches the else branch and returns true.
        boolean status=false;
        try{
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
                status= true;
            }else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
                    status= true;}
        }catch(Exception e){
            // Any failure while querying, such as a missing connectivity service, is logged and
            // reported as offline, so onCreate then skips the ad.
            e.printStackTrace();
            return false;}
        return status;

    }

    private DatePicker picker;
    private TimePicker tpicker;
    Dialog Dalarm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options);
        // These six loads must run before the status texts below are built, since those read
        // loadedSignal, loadedHour and the other fields; a key that was never written reads as 0.
        LoadSignal();
        LoadSignal2();
        LoadHoursignal();
        LoadMinsignal();
        LoadHoursignal2();
        LoadMinsignal2();
        scheduleClient = new ScheduleClient(this);
        scheduleClient.doBindService();
        // The ad is built only when both conditions hold, and it is appended at the end of
        // rootViewGroup, after the views that layout already holds.
        if(isNetworkOnline(this)&&!(SplashActivity.isPaid)) {
            LinearLayout layout = (LinearLayout) this.findViewById(R.id.rootViewGroup);
            AdView adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdListener(new ToastAdListener(this));
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        moreProducts = (LinearLayout) findViewById(R.id.OptMoreProd);
        privacyPolicyCont = (LinearLayout) findViewById(R.id.OptPrivacyPolicy);
        refundPolicyCont = (LinearLayout) findViewById(R.id.OptRefundPolicy);
        optSubsCont = (LinearLayout) findViewById(R.id.OptSubs);

        Rate = (LinearLayout) findViewById(R.id.OptRating);
        Recent = (LinearLayout) findViewById(R.id.OptRecent);
        Terms = (LinearLayout) findViewById(R.id.OptTermsofuse);
        Alarm = (LinearLayout) findViewById(R.id.OptAlarm);
        faq = (LinearLayout) findViewById(R.id.OptFAQ);
        stop=(Button)findViewById(R.id.alarmonoff);
        stop2=(Button)findViewById(R.id.alarmonoff2);
        Alarm2 = (LinearLayout) findViewById(R.id.OptAlarm2);

        MP1=(TextView)findViewById(R.id.OptMP1);
        MP2=(TextView)findViewById(R.id.OptMP2);
        PP1=(TextView)findViewById(R.id.OptPP1);
        PP2=(TextView)findViewById(R.id.OptPP2);
        RP1=(TextView)findViewById(R.id.OptRP1);
        RP2=(TextView)findViewById(R.id.OptRP2);

        R1 = (TextView) findViewById(R.id.OptRT1);
        R2 = (TextView) findViewById(R.id.OptRT2);
        Tu1 = (TextView) findViewById(R.id.OptTu1);
        Tu2 = (TextView) findViewById(R.id.OptTu2);
        Rc1 = (TextView) findViewById(R.id.OptRc1);
        Rc2 = (TextView) findViewById(R.id.OptRc2);
        Ey1 = (TextView) findViewById(R.id.OptEy1);
        Ey2 = (TextView) findViewById(R.id.OptEy2);
        A1 = (TextView) findViewById(R.id.OptA1);
        A2 = (TextView) findViewById(R.id.OptA2);
        faq1 = (TextView) findViewById(R.id.Optfaq1);
        faq2 = (TextView) findViewById(R.id.Optfaq2);
        A12 = (TextView) findViewById(R.id.OptA12);
        A22 = (TextView) findViewById(R.id.OptA22);
        optionsSub1 = (TextView) findViewById(R.id.OptSubs1);
        optionsSub2 = (TextView) findViewById(R.id.OptSubs2);

        // Every label below gets the same font from the assets folder, and each call creates a new
        // Typeface from that asset.
        A12.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        A22.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));

        MP1.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        MP2.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        PP1.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        PP2.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        RP1.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        RP2.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));

        optionsSub1.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));

        optionsSub2.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));

        R1.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        R2.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));

        Tu1.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        Tu2.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));

        Rc1.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        Rc2.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));

        Ey1.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        Ey2.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));

        A1.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        A2.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));

        faq1.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        faq2.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        // Both drawables are found by full resource name at runtime; getIdentifier returns 0 when
        // a name does not resolve.
        int alarmoffid = getResources().getIdentifier("com.drasanix.eyetrainer:drawable/alarmoff", null, null);
        int alarmonid = getResources().getIdentifier("com.drasanix.eyetrainer:drawable/alarmon", null, null);
        // Example: signal 1, hour 7 and minute 5 show "Everyday at 7:05"; only the minute is
        // padded to two digits, so the hour is never shown as 07.
        if (loadedSignal != 1) {
            A2.setText("Notification has not been set.");
            stop.setBackgroundResource(alarmoffid);
        } else {
            A2.setText("Everyday at " + loadedHour + ":" + (loadedMin < 10 ? ("0" + loadedMin) : loadedMin));
            stop.setBackgroundResource(alarmonid);
        }
        // The second slot follows the same rules with its own fields, so the two slots are shown
        // independently of each other.
        if (loadedSignal2 != 1) {
            A22.setText("Notification has not been set.");
            stop2.setBackgroundResource(alarmoffid);
        } else {
            A22.setText("Everyday at " + loadedHour2 + ":" + (loadedMin2 < 10 ? ("0" + loadedMin2) : loadedMin2));
            stop2.setBackgroundResource(alarmonid);
        }


            moreProducts.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    startActivity(new Intent(Options.this, MoreProducts.class));
                }
            });


            privacyPolicyCont.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // WebViewActivity receives the page to show through the "url" extra; the
                    // refund and terms rows use the same key.
                    Intent i = new Intent(Options.this, WebViewActivity.class);
                    i.putExtra("url", "http://www.vendor.example/policy.html");

                    startActivity(i);

                }
            });

            refundPolicyCont.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent(Options.this, WebViewActivity.class);
                    i.putExtra("url", "http://www.vendor.example/RefundPolicy.html");

                    startActivity(i);
                }
            });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int alarmoffid = getResources().getIdentifier("com.drasanix.eyetrainer:drawable/alarmoff", null, null);
                Calendar calendar = Calendar.getInstance();
                // The 0 is committed before the service is asked to stop, so the slot shows as not
                // set the next time this screen opens, even though loadedSignal in memory keeps
                // its old value.
                SaveSignal("signal", 0);
                stop.setBackgroundResource(alarmoffid);
                // The two stop handlers differ in their stop1 call only by this global value, 1
                // here and 2 in the second handler, because the calendar passed is just the
                // current time; keep this call ahead of stop1.
                GlobalVars.setidid(1);
                scheduleClient.stop1(calendar);
                A2.setText("Notification has not been set.");


            }
        });

        optSubsCont.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(Options.this, SubscriptionActivity.class));
            }
        });

        // Mirror of the first stop handler for slot 2: it writes "signal2", passes 2 through
        // GlobalVars and resets the second status text.
        stop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int alarmoffid = getResources().getIdentifier("com.drasanix.eyetrainer:drawable/alarmoff", null, null);
                Calendar calendar = Calendar.getInstance();
                SaveSignal2("signal2", 0);
                stop2.setBackgroundResource(alarmoffid);
                GlobalVars.setidid(2);
                scheduleClient.stop1(calendar);
                A22.setText("Notification has not been set.");
            }
        });

        faq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AlertDialog alertDialog = new AlertDialog.Builder(Options.this).create();
                alertDialog.setTitle("FAQ and Issues");
                alertDialog.setMessage(" The alarm reminder will be lost when you turn off your phone, so you have to set new time! You will still see the checkbox in checked state, but actually there will be no alarm reminder set after turning off your phone. The same is true for the message when you enter the alarm reminder.");
                // The OK listener is empty; the button still closes the dialog because AlertDialog
                // buttons dismiss it after their listener returns.
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        });


        Alarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // finish() does not end this method, so startActivity still runs; finishing first
                // takes Options off the back stack, so pressing back in MainActivity does not
                // return here.
                finish();
                Intent intent = new Intent(Options.this, MainActivity.class);
                startActivity(intent);

            }
        });
            Alarm2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same order as the first alarm row, opening MainActivity2 for the second
                    // slot.
                    finish();
                    Intent intent = new Intent(Options.this, MainActivity2.class);
                    startActivity(intent);

                }
            });


        Rate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The flag is stored as the string "true", not as a boolean, and is committed
                // before the intent starts, so it is set even if no app opens the store link.
                SaveRated("rated", "true");
                String url = "https://play.google.com/store/apps/details?id=com.drasanix.eyetrainer";
                // ACTION_VIEW on the store web address lets the system choose whichever installed
                // app handles that link.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });

        Terms.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(Options.this, WebViewActivity.class);
                i.putExtra("url", "http://www.vendor.example/Terms&Conditions.html");

                startActivity(i);
            }
        });

        Recent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(Options.this).create();
                alertDialog.setTitle("Recent changes");
                alertDialog.setMessage("1.0 App published.\n1.1 Alarm Reminder added.\n1.2 Minor bug fixed.\n1.3 Notification icon changed, Pro version out.\n1.4 Facebook share added, multiple alarm reminder added, options menu now show the alarm times, exit button removed.\n1.4.2 Minor error bug fixed when rarely double back needed for exiting.\n2.0 Now you can see what the Pro version offers with detailed explanation of the trainings");
                // As in the FAQ dialog, the empty listener only gives the dialog its closing OK
                // button.
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
            }
        });

    }

    /**
     * Writes a string under the caller's key in the default preferences; commit() writes
     * synchronously and its boolean result is ignored here.
     */
    public void SaveRated(String item, String itemValue) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Editor editor = sharedPreferences.edit();
        editor.putString(item, itemValue);
        editor.commit();
}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed: finish() closes the screen and returning true stops the default
        // handling, while every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onStop() {

        // When our activity is stopped ensure we also stop the connection to the service
        // this stops us leaking our activity into the system
        if (scheduleClient != null)
            scheduleClient.doUnbindService();
        super.onStop();
    }

    /**
     * SaveSignal and SaveSignal2 have the same body; the caller supplies the key, so the stop
     * handlers pass "signal" and "signal2" to match the fixed keys LoadSignal and LoadSignal2
     * read.
     */
    public void SaveSignal(String item, int itemValue) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Editor editor = sharedPreferences.edit();
        editor.putInt(item, itemValue);
        editor.commit();
    }
    public void LoadSignal() {
        // Reads the slot 1 flag, defaulting to 0, which is shown as off, when the key has never
        // been written.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadedSignal = sharedPreferences.getInt("signal", 0);
    }

    public void SaveSignal2(String item, int itemValue) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Editor editor = sharedPreferences.edit();
        editor.putInt(item, itemValue);
        editor.commit();
    }
    public void LoadSignal2() {
        // Reads the slot 2 flag under its own key, so turning one slot off never changes the other
        // slot's stored state.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadedSignal2 = sharedPreferences.getInt("signal2", 0);
    }

    /**
     * The hour and minute savers take their key from the caller, while the matching Load methods
     * read the fixed keys "hour", "min", "hour2" and "min2"; a value saved under any other key is
     * never shown on this screen.
     */
    public void SaveHoursignal(String item, int itemValue) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Editor editor = sharedPreferences.edit();
        editor.putInt(item, itemValue);
        editor.commit();
    }
    public void LoadHoursignal() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // No range check is made, so whatever integer is stored is printed as the hour in the
        // status text, with 0 when nothing was saved.
        loadedHour = sharedPreferences.getInt("hour", 0);
    }

    public void SaveMinsignal(String item, int itemValue) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Editor editor = sharedPreferences.edit();
        editor.putInt(item, itemValue);
        editor.commit();
    }
    public void LoadMinsignal() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The stored minute is printed with a leading zero when it is below 10, so a stored 0
        // shows as "00".
        loadedMin = sharedPreferences.getInt("min", 0);
    }


    public void SaveHoursignal2(String item, int itemValue) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Editor editor = sharedPreferences.edit();
        editor.putInt(item, itemValue);
        editor.commit();
    }
    public void LoadHoursignal2() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Slot 2's hour uses the key "hour2", kept apart from slot 1's "hour".
        loadedHour2 = sharedPreferences.getInt("hour2", 0);
    }

    public void SaveMinsignal2(String item, int itemValue) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Editor editor = sharedPreferences.edit();
        editor.putInt(item, itemValue);
        editor.commit();
    }
    public void LoadMinsignal2() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Slot 2's minute follows the same default of 0 and the same padding rule as slot 1's
        // minute.
        loadedMin2 = sharedPreferences.getInt("min2", 0);
    }
}
