/*
 * Lets the user pick a date and time for a notification and remembers the choice. onCreate reads
 * the stored hour, minute and signal from the default shared preferences, binds a ScheduleClient,
 * then toasts either the saved time or that none is set. The set handler builds a Calendar from
 * the pickers, stores its epoch milliseconds under "time", passes it to ScheduleClient, and saves
 * signal 1 plus the hour and minute for the next visit. The client is unbound in onStop; both the
 * on-screen back button and the back key finish this screen and open Options.
 */
package com.drasanix.eyetrainer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

@SuppressWarnings({ "deprecation" })
public class MainActivity extends Activity {
	
	SharedPreferences sharedPreferences;
    Button Dalarmset, Dalarmback, stop;
    TextView cim;
    EditText et1, et2, et3;
    private DatePicker picker;
    private TimePicker tpicker;
    private ScheduleClient scheduleClient;
    // Filled from preferences in onCreate, each defaulting to 0 when nothing is stored, so
    // loadedSignal 0 means no notification was ever saved.
    int onoff, loadedSignal, loadedHour, loadedMin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarmproba);
        

        
		// These loads must run before the toast at the end of onCreate, which reads the fields
		// they fill.
		LoadHoursignal();
		LoadMinsignal();
		LoadSignal();

        scheduleClient = new ScheduleClient(this);
        // Bound here and unbound in onStop.
        scheduleClient.doBindService();
        
        picker = (DatePicker) findViewById(R.id.scheduleTimePicker);
        
        tpicker = (TimePicker) findViewById(R.id.timePicker1);
        
        cim = (TextView) findViewById(R.id.dalarmCimtext);
        Dalarmback = (Button) findViewById(R.id.dalarmBack);
        Dalarmset = (Button) findViewById(R.id.dalarmset);
		cim.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		// Display only: getCurrentHour below returns 0-23 either way, which is the range
		// Calendar.HOUR_OF_DAY expects.
		tpicker.setIs24HourView(true);
		
    	Dalarmback.setOnClickListener(new View.OnClickListener()
    	  {
    		  public void onClick(View view) 
    		  {
    		     final Intent intent;
    			 // Finishing before starting Options drops this screen from the back stack, so
    			 // pressing back in Options does not come back here.
    			 finish();
    	         intent = new Intent(MainActivity.this, Options.class);
    	         startActivity(intent);
    		  }
    	  });
    	
    	if(loadedSignal == 0){
    		Toast.makeText(this, "Notification has not been set.", Toast.LENGTH_LONG).show();
    	}else{
    		// Minutes below 10 get a leading zero, e.g. hour 7 and minute 5 show as "7:05"; the
    		// hour is never padded.
    		Toast.makeText(this, "Notification set for: " + loadedHour + ":" + (loadedMin < 10 ? "0"+loadedMin : loadedMin), Toast.LENGTH_SHORT).show();
    	}
       
    }

    public void onDateSelectedButtonClick(View v) {
        int day = picker.getDayOfMonth();
        // DatePicker months are zero-based, the same convention Calendar.set uses, so the value
        // passes straight through.
        int month = picker.getMonth();
        int year = picker.getYear();
        
        
        int hour = tpicker.getCurrentHour();
        int minutes = tpicker.getCurrentMinute();

        GlobalVars.setidid(1);
        
        // Starts from the current instant, so milliseconds, which are not set below, keep their
        // current value while the chosen date, hour, minute and zero seconds overwrite the rest.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year,month,day);
        calendar.set(Calendar.HOUR_OF_DAY,hour);
        calendar.set(Calendar.MINUTE,minutes);
        calendar.set(Calendar.SECOND, 0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // apply writes asynchronously, unlike the synchronous commit used by the Save methods
        // below.
        prefs.edit().putLong("time", calendar.getTimeInMillis()).apply();
        scheduleClient.setAlarmForNotification(calendar);
        


		// Signal 1 marks a notification as set; onCreate reads it back to choose which toast to
		// show.
		SaveSignal("signal", 1);
       
		
		SaveHoursignal("hour", hour);
		SaveMinsignal("min", minutes);
        
        Toast.makeText(this, "Notification set for: "  + hour + ":" + (minutes < 10 ? "0"+minutes : minutes), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStop() {
        // The null check covers an onStop reached before onCreate created the client.
        if (scheduleClient != null)
            scheduleClient.doUnbindService();
        super.onStop();
    }
    
    
  //Back button definition
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if ((keyCode == KeyEvent.KEYCODE_BACK)){
    		finish();
    		final Intent intent = new Intent(MainActivity.this, Options.class);
            startActivity(intent);
    		return true;
    	}
    	
		return super.onKeyDown(keyCode, event);
    	}
    
	// The three Save methods behave the same: each writes the value under the given key and
	// commits synchronously; callers pass "hour", "min" and "signal", which must match the keys
	// the Load methods read.
	public void SaveHoursignal(String key,int value) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
	    editor.commit();			    
	}
	public void LoadHoursignal() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		loadedHour = sharedPreferences.getInt("hour", 0);
				
	}
	public void SaveMinsignal(String key,int value) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
	    editor.commit();			    
	}
	public void LoadMinsignal() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		loadedMin = sharedPreferences.getInt("min", 0);
				
	}
	public void SaveSignal(String key,int value) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
	    editor.commit();			    
	}
	public void LoadSignal() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		loadedSignal = sharedPreferences.getInt("signal", 0);
				
	}
}
