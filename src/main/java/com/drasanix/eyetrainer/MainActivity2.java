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

/**
 * Screen for picking the second daily reminder. It keeps its state in default SharedPreferences
 * under "hour2", "min2", "signal2", "idx" and "time2", and NotificationReceiver reads "time2"
 * back.
 */
public class MainActivity2 extends Activity  {

    Button Dalarmback;
    Button stop;
    Button Dalarmset;
    TextView cim;
    EditText et1;
    EditText et2;
    EditText et3;
    int loadedHour2;
    int loadedMin2;
    int onoff;
    int loadedSignal2;
    int loadedID;


    private ScheduleClient scheduleClient;

    /**
     * Date picker control to choose a date to alert
     */
    private DatePicker picker;
    /**
     * Time picker control to choose a time of day to alert
     */
    private TimePicker tpicker;

    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarmproba);

        // These loads must run before the toast at the end of onCreate reads the fields. Each one
        // falls back to 0 when nothing has been saved yet.
        LoadHoursignal2();
        LoadMinsignal2();
        LoadSignal2();
        LoadID();

        // The binding made here is released in onStop.
        scheduleClient = new ScheduleClient(this);
        scheduleClient.doBindService();

        // Get a reference to our controls on the UI
        picker = findViewById(R.id.scheduleTimePicker);
        tpicker = findViewById(R.id.timePicker1);
        cim = findViewById(R.id.dalarmCimtext);
        Dalarmback = findViewById(R.id.dalarmBack);
        Dalarmset = findViewById(R.id.dalarmset);

        cim.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));

        // With the 24-hour view, getCurrentHour gives 0-23, which is what Calendar.HOUR_OF_DAY
        // expects.
        tpicker.setIs24HourView(true);

        Dalarmback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen closes and Options starts, exactly as the hardware back key does in
                // onKeyDown.
                finish();
                Intent intent = new Intent(MainActivity2.this,Options.class); // New activity
                startActivity(intent);
            }
        });

        // "signal2" stays 0 until onDateSelectedButtonClick stores 1, so a first visit always
        // shows the not-set message.
        if (loadedSignal2 == 0) {
            Toast toast = Toast.makeText(this,"Notification has not been set.",3500);
            toast.show();
        } else {
            // Only minutes are zero-padded, so hour 7 and minute 5 shows as "7:05".
            Toast toast = Toast.makeText(this, "Notification set for: " + loadedHour2 + ":" + (loadedMin2 < 10 ? "0" + loadedMin2 : loadedMin2), 3500);
            toast.show();
        }

    }

    /**
     * Called by the (activity) layout whenever a button is clicked.
     */
    public void onDateSelectedButtonClick(View v) {

        // Get the values for the day of month, month, year and hour from the controls
        int day = picker.getDayOfMonth();
        // DatePicker months are zero-based, the same as Calendar, so the value passes straight
        // into calendar.set.
        int month = picker.getMonth();
        int year = picker.getYear();
        int hour = tpicker.getCurrentHour();
        int minute = tpicker.getCurrentMinute();

        // This marks the alarm as slot 2. NotifyService.reassignAlarm reschedules only when
        // GlobalVars.getidid() is 1.
        SaveID("idx",2);
        GlobalVars.setidid(2);

        // Create a new calendar set to the date and time chosen
        Calendar calendar = Calendar.getInstance();
        // getInstance starts at the current moment. Hour, minute and second are overwritten below,
        // but MILLISECOND keeps the current value.
        calendar.set(year, month, day);

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        // Ask our service to set an alarm for that date, this activity talks to the client that talks to the service

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
        // This is the first firing time. NotificationReceiver adds one day to "time2" each time it
        // fires with isSecond set.
        prefs.edit().putLong("time2", calendar.getTimeInMillis()).apply();

        scheduleClient.setAlarmForNotification(calendar);
        // Notify the user what they just did
        SaveSignal2("signal2", 1);
        SaveHoursignal2("hour2", hour);
        SaveMinsignal2("min2", minute);
        Toast.makeText(this, "Notification set for: "+ hour +":"+ ( minute < 10 ? "0"+minute : minute ), 3500).show();
    }

    @Override
    protected void onStop() {
        // When our activity is stopped ensure we also stop the connection to the service
        // this stops us leaking our activity into the system *bad*
        if (scheduleClient != null)
            scheduleClient.doUnbindService();
        super.onStop();
    }

    /**
     * Back returns to Options instead of the previous activity, the same as the Dalarmback button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
            Intent intent = new Intent(MainActivity2.this,Options.class); // New activity
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The save helpers write synchronously with commit and store under the key the caller passes.
     * The matching Load method reads a fixed key.
     */
    public void SaveHoursignal2(String key,int value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,value);
        editor.commit();
    }

    public void LoadHoursignal2(){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadedHour2 = sharedPreferences.getInt("hour2",0);
    }

    public void SaveMinsignal2(String key,int value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,value);
        editor.commit();
    }

    public void LoadMinsignal2(){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadedMin2 = sharedPreferences.getInt("min2",0);
    }

    public void SaveSignal2(String key,int value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,value);
        editor.commit();
    }

    public void LoadSignal2(){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadedSignal2 = sharedPreferences.getInt("signal2",0);
    }

    public void SaveID(String key,int value){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,value);
        editor.commit();
    }

    public void LoadID(){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadedID = sharedPreferences.getInt("idx",0);
    }


}
