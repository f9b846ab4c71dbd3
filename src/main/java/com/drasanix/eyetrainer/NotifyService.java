/*
 * Runs as both a bound and a started service that shows the daily eye-training reminder.
 * Same-process clients bind through ServiceBinder to reach the instance directly. When started
 * with an intent whose INTENT_NOTIFY extra is true, it shows a toast and posts the notification.
 * It then books its own next start one day after the stored "time" value and stops itself. The
 * next start is booked only when GlobalVars.getidid() returns 1.
 */
package com.drasanix.eyetrainer;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.util.Random;

public class NotifyService extends Service {

    public static final String INTENT_NOTIFY = "com.drasanix.eyetrainer.INTENT_NOTIFY";
    private PendingIntent pendingIntent2;

    /**
     * Use AlarmManager to schedule our notifications
     */
    private AlarmManager am;
    /**
     * Notification manager to display user notifications
     */
    private NotificationManager mNM;
    /**
     * A unique id we use to differentiate the notification that is
     * displayed to the user.  If we use 1 and 2 then two separate notifications
     * are shown, if we uses the same id then the first notification is replaced
     * by the second.
     */
    private final static int NOTIFICATION = 123;

    /**
     * Class used for the client Binder.  Since this service runs in the same process as its
     * clients we don't need to deal with IPC.
     */
    public class ServiceBinder extends Binder {
        /**
         * Hands bound clients the running instance so they call its methods directly, without IPC.
         */
        NotifyService getService() {
            return NotifyService.this;
        }
    }

    /**
     * Holds the PendingIntent from the latest reassignAlarm call; it stays null until a booking
     * happens.
     */
    private PendingIntent pendingIntent;

    @Override
    public void onCreate() {
        Log.i("NotifyService", "onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent ,int flags , int startId){
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // Only a true INTENT_NOTIFY extra leads to stopSelf, so other start intents leave the
        // service running.
        if (intent.getBooleanExtra(INTENT_NOTIFY, false))
            showNotification();
        // START_NOT_STICKY: if the process is killed, the service is not recreated until the next
        // explicit start, such as the next alarm.
        return START_NOT_STICKY;
    }

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new ServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void showNotification() {
        makeNotification("Eye Training Alarm", "This notification reminds you to do your daily eye exercises.");
        reassignAlarm();
        // A started service stops here, but bound clients keep it alive until they unbind.
        stopSelf();
    }

    public void makeNotification(CharSequence title , CharSequence body){
        Toast.makeText(this, "Service Hitt" ,Toast.LENGTH_SHORT).show();
        String CHANNEL_ID = "channel-01";

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,"Channel Name",importance);

            if (notificationManager != null){
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // Tapping the notification opens EyeTraineActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(NotifyService.this.getApplicationContext(),0, new Intent(this,EyeTraineActivity.class),0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(NotifyService.this.getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(R.drawable.logo_eyetrainer)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            if (notificationManager != null){
                // A random id keeps earlier reminders on screen rather than overwriting them.
                notificationManager.notify(new Random().nextInt() , notificationBuilder.build());
            }
    }

    private void reassignAlarm() {
        Long alarmTime;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
        // The next time is always derived from "time", whatever the later check decides; a missing
        // value gives 0 + one day, a time long past.
        alarmTime = prefs.getLong("time", 0) + AlarmManager.INTERVAL_DAY;
        Intent intent = new Intent(this, NotifyService.class);
        intent.putExtra(INTENT_NOTIFY, true);
        // Only when getidid() is 1 is the time saved and the alarm rebooked; otherwise no further
        // start is scheduled and "time" stays as it was.
        if ( GlobalVars.getidid()==1 ) {
            prefs.edit().putLong("time", alarmTime).apply();
            am = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Request code 1 with flags 0 returns any existing matching PendingIntent, so cancel
            // then set replaces the old booking with the new time.
            pendingIntent = PendingIntent.getService(this, 1, intent, 0);
            am.cancel(pendingIntent);

            // Exact alarm calls differ by API level: setExactAndAllowWhileIdle fires through Doze
            // from 23, setExact is needed from 19, set is exact below that.
            if (Build.VERSION.SDK_INT >= 23){
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime , pendingIntent);
            }else if(Build.VERSION.SDK_INT >= 19){
                am.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }else {
                am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }

            // Records in GlobalVars that the first alarm was rebooked.
            GlobalVars.setEset(1);
        }
    }
}
