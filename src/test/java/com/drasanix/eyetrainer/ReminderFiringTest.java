/*
 * Tests the three paths that post the reminder notification and what each leaves scheduled. Firing
 * the alarm AlarmTask set shows the reminder and moves both the stored "time" preference and the
 * next alarm one day on; each NotifyService start with INTENT_NOTIFY does the same, adding a day
 * each time; a push message shows its own notification. shown() asserts exactly one notification
 * and returns its title with the class its content intent opens.
 */
package com.drasanix.eyetrainer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.drasanix.Gcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderFiringTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadows of the alarm and notification managers of the test's application, read after each
     * path runs.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    // The one notification shown: its title and the screen it opens
    private String shown() {
        assertEquals(1, notifications.getAllNotifications().size());
        Notification n = notifications.getAllNotifications().get(0);
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        return n.extras.getString(Notification.EXTRA_TITLE) + " -> " + opens.getComponent().getClassName();
    }

    @Test
    public void theAlarmShowsTheReminderAndSetsItAgainADayLater() {
        // One hour ahead, so the alarm lies in the future when AlarmTask schedules it.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putLong("time", at.getTimeInMillis()).commit();
        GlobalVars.setidid(1);
        new AlarmTask(app, at).run();

        // Fires the alarm AlarmTask scheduled; idling then runs the main-thread work it posts.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Eye Training Alarm -> " + EyeTraineActivity.class.getName(), shown());
        // 86400000 ms is 24 hours, so both the preference and the next alarm move exactly one day
        // past at.
        assertEquals(at.getTimeInMillis() + 86400000, prefs.getLong("time", 0));
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertEquals(at.getTimeInMillis() + 86400000, next.getTriggerAtMs());
        // The rescheduled alarm's PendingIntent must target NotificationReceiver.
        assertEquals(NotificationReceiver.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void notifyServiceStartedWithIntentNotifyShowsTheReminderAndSetsItADayLaterEachTime() {
        // 3600000 ms is one hour from now.
        long at = System.currentTimeMillis() + 3600000;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("time", at).commit();
        GlobalVars.setidid(1);
        Intent start = new Intent(app, NotifyService.class).putExtra(NotifyService.INTENT_NOTIFY, true);
        Robolectric.buildService(NotifyService.class, start).create().startCommand(0, 1);
        assertEquals("Eye Training Alarm -> " + EyeTraineActivity.class.getName(), shown());
        assertEquals(at + 86400000, alarms.getNextScheduledAlarm().getTriggerAtMs());
        Robolectric.buildService(NotifyService.class, start).create().startCommand(0, 2);
        // The second start adds another day to the stored time: at + 86400000 becomes at +
        // 172800000.
        assertEquals(at + 2 * 86400000, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensTheMainMenu() {
        // An empty RemoteMessage still yields a notification titled "This is Title" that opens the
        // main menu.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage());
        assertEquals("This is Title -> " + EyeTraineActivity.class.getName(), shown());
    }
}
