/*
 * Schedules or cancels a wake-up broadcast to NotificationReceiver at a given Calendar time, using
 * the static slot number in GlobalVars to pick request code 1 or 2. Callers set GlobalVars.setidid
 * before calling run or doStop, and run then records the scheduled slot through setEset. A slot
 * value other than 1 or 2 makes both methods do nothing.
 */
package com.drasanix.eyetrainer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class AlarmTask implements Runnable{
    private final Calendar date;
    private final AlarmManager alarmManager;
    private final Context context;
    int onoff = 0;
    PendingIntent pendingIntent;
    PendingIntent pendingIntent2;

    public AlarmTask(Context context, Calendar date) {
        this.context = context;
        this.alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        this.date = date;
    }

    @Override
    public void run() {

        Intent my_intent = new Intent(context, NotificationReceiver.class);
        my_intent.putExtra("com.drasanix.eyetrainer.INTENT_NOTIFY", true);
        date.getTimeInMillis();

        if(GlobalVars.getidid() == 1) {

            my_intent.putExtra("isFirst", true);
            // FLAG_UPDATE_CURRENT with request code 1 reuses the existing PendingIntent and
            // refreshes its extras, so scheduling slot 1 again replaces the earlier alarm instead
            // of adding a second one.
            pendingIntent = PendingIntent.getBroadcast(context, 1, my_intent,PendingIntent.FLAG_UPDATE_CURRENT);

            // API 23 and up uses setExactAndAllowWhileIdle so the alarm can fire in Doze, API 19
            // to 22 uses setExact because plain set may be deferred there, and older versions use
            // set, which is exact on those releases.
            if (Build.VERSION.SDK_INT >= 23) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        date.getTimeInMillis(), pendingIntent);
            } else if (Build.VERSION.SDK_INT >= 19) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pendingIntent);
            }
            GlobalVars.setEset(1);
        }

        if(GlobalVars.getidid() == 2) {
            my_intent.putExtra("isSecond", true);

            pendingIntent2 = PendingIntent.getBroadcast(context, 2, my_intent,PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent2);

            if(Build.VERSION.SDK_INT>=23)
            {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pendingIntent2);
            }
            else if (Build.VERSION.SDK_INT >= 19) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pendingIntent2);
            }
            else
            {
                alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pendingIntent2);
            }
            GlobalVars.setEset(2);
        }

    }

    public void doStop(){
        if(GlobalVars.getidid() == 1) {
            // The intent carries no extras, but PendingIntent matching ignores extras, so the same
            // target class and request code find the alarm set by run and cancel it.
            Intent intentAlarm = new Intent(context, NotificationReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intentAlarm,PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
        if(GlobalVars.getidid() == 2) {
            Intent intentAlarm = new Intent(context, NotificationReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, intentAlarm,PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
    }
}
