/*
 * Receives a broadcast alarm and, when the notify extra is true, posts a high-priority reminder
 * that opens EyeTraineActivity, then books the same broadcast again one day later. The isFirst and
 * isSecond extras choose which of two daily alarms to roll forward. Each alarm has its own
 * preference key ("time" or "time2") and request code (1 or 2), so the two do not replace each
 * other. onReceive must store the context and both flags in fields first, because makeNotification
 * and reassignAlarm read those fields rather than taking parameters.
 */
package com.drasanix.eyetrainer;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import java.util.Random;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Extra key whose true value marks an intent as a reminder; the string equals
     * NotifyService.INTENT_NOTIFY.
     */
    public static final String INTENT_NOTIFY = "com.drasanix.eyetrainer.INTENT_NOTIFY";
    private boolean isFirst;
    private boolean isSecond;
    private AlarmManager alarm;
    private PendingIntent pendingIntent2;
    /**
     * Context of the current onReceive call; it must be set before makeNotification or
     * reassignAlarm runs.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        this.context = context;
        // Absent extras read as false, so an intent with only INTENT_NOTIFY still posts the
        // notification but reschedules nothing.
        isFirst = intent.getBooleanExtra("isFirst", false);
        isSecond = intent.getBooleanExtra("isSecond", false);
        if (intent.getBooleanExtra(INTENT_NOTIFY, false))
            showNotification();
    }

    private void showNotification() {
        makeNotification("Eye Training Alarm", "This notification reminds you to do your daily eye exercises.");
        reassignAlarm();
    }

    public void makeNotification(CharSequence title , CharSequence body){
        String CHANNEL_ID = "channel-01";

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26; this runs on every alarm, and Android
        // accepts re-creating a channel with the same id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,"Channel Name",importance);

            if (notificationManager != null){
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // FLAG_ONE_SHOT lets the tap intent be sent once; tapping opens EyeTraineActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0, new Intent(context,EyeTraineActivity.class),PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_eyetrainer)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        if (notificationManager != null){
            // A random id gives each reminder its own entry instead of replacing the previous one.
            notificationManager.notify(new Random().nextInt() , notificationBuilder.build());
        }
    }


    /**
     * Moves each flagged alarm forward by INTERVAL_DAY (86,400,000 ms) from its stored time, saves
     * the new time and re-arms it; for example, a stored 1,000,000 becomes 87,400,000. A missing
     * key reads as 0, giving a time long past, which AlarmManager fires at once.
     */
    private void reassignAlarm() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Long alarmTime;
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra(INTENT_NOTIFY, true);
        if (isFirst) {
            intent.putExtra("isFirst", true);
            alarmTime = prefs.getLong("time", 0) + AlarmManager.INTERVAL_DAY;
            prefs.edit().putLong("time", alarmTime).apply();
            // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent, and the cancel
            // clears any earlier booking before the new time is set.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarm.cancel(pendingIntent);
            // API 23+ allows exact firing during Doze; API 19–22 needs setExact because set is
            // inexact there; older versions treat set as exact.
            if (Build.VERSION.SDK_INT >= 23){
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime , pendingIntent);
            }else if(Build.VERSION.SDK_INT >= 19){
                alarm.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }else {
                alarm.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
            GlobalVars.setEset(1);
        }
        if (isSecond) {
            intent.putExtra("isSecond", true);
            alarmTime = prefs.getLong("time2", 0) + AlarmManager.INTERVAL_DAY;
            prefs.edit().putLong("time2", alarmTime).apply();
            // Request code 2 keeps this PendingIntent distinct from the first alarm's code 1.
            pendingIntent2 = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarm.cancel(pendingIntent2);
            if (Build.VERSION.SDK_INT >= 23){
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime , pendingIntent2);
            }else if(Build.VERSION.SDK_INT >= 19){
                alarm.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent2);
            }else {
                alarm.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent2);
            }
            GlobalVars.setEset(2);
        }
    }

}
