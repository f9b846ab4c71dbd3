/*
 * Drives the Options screen through Robolectric. Two daily reminders are each set on their own
 * setter screen, checking the toast, the alarm scheduled with request code 1 or 2 and its stored
 * trigger time. Options is rebuilt from the setter's Back intent to check the summary text. Off
 * buttons must cancel only their own alarm, a saved state must drive each summary and picture, and
 * the other items must open the store page, dialogs, web pages and screens.
 */
package com.drasanix.eyetrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drasanix.eyetrainer.MoreProducts.MoreProducts;
import com.drasanix.eyetrainer.WebView.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    /**
     * Registers the binder from a created NotifyService as the one bindService returns for that
     * component. Code that binds to the service then gets a connection under Robolectric.
     */
    @Before
    public void giveTheHostNotifyServicesBinder() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotifyService.class),
                Robolectric.buildService(NotifyService.class).create().get().onBind(null));
    }

    private Intent opened(Options options, int item) {
        // The item must be laid out with a nonzero height before it is clicked, so a hidden or
        // collapsed item fails here.
        assertTrue(options.findViewById(item).getHeight() > 0);
        options.findViewById(item).performClick();
        return shadowOf(options).getNextStartedActivity();
    }

    // Sets a reminder from Options on its own screen, checks the alarm it schedules, and returns to Options
    private Options set(Options options, int item, Class<? extends Activity> screen, String timeKey,
                        String receiverFlag, int requestCode, int text) {
        // Opens the setter screen with the intent Options started, so any extras on it reach the
        // screen.
        Activity setter = Robolectric.buildActivity(screen, opened(options, item)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setter.findViewById(R.id.timePicker1).getHeight() > 0);
        ((DatePicker) setter.findViewById(R.id.scheduleTimePicker)).updateDate(2031, 2, 14);
        ((TimePicker) setter.findViewById(R.id.timePicker1)).setCurrentHour(8);
        ((TimePicker) setter.findViewById(R.id.timePicker1)).setCurrentMinute(5);
        setter.findViewById(R.id.dalarmset).performClick();
        // The toast shows the hour unpadded and the minute with two digits.
        assertEquals("Notification set for: 8:05", ShadowToast.getTextOfLatestToast());

        // Alarms are told apart by their PendingIntent request code: 1 for the first reminder and
        // 2 for the second.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmWith(requestCode);
        // The trigger time stored under timeKey must equal the scheduled alarm's trigger time.
        assertEquals(PreferenceManager.getDefaultSharedPreferences(setter).getLong(timeKey, 0), alarm.getTriggerAtMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Calendar months count from 0, as DatePicker.updateDate's do, so the 2 set above reads
        // back as 2. The minute prints unpadded here, as 5.
        assertEquals("2031-2-14 8:5", at.get(Calendar.YEAR) + "-" + at.get(Calendar.MONTH) + "-"
                + at.get(Calendar.DAY_OF_MONTH) + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        // getSavedIntent returns the intent inside the alarm's PendingIntent. It must target
        // NotificationReceiver and carry receiverFlag as true.
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), fires.getComponent().getClassName());
        assertTrue(fires.getBooleanExtra(receiverFlag, false));

        // Back starts Options again. Building it from that intent gives a fresh screen whose
        // summary must read Everyday at 8:05.
        setter.findViewById(R.id.dalarmBack).performClick();
        options = Robolectric.buildActivity(Options.class, shadowOf(setter).getNextStartedActivity()).setup().get();
        assertEquals("Everyday at 8:05", ((TextView) options.findViewById(text)).getText().toString());
        return options;
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent has the given request code, or null if
     * none has.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmWith(int requestCode) {
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms())
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) return alarm;
        return null;
    }

    /**
     * Sets reminder one (request 1, keys time and isFirst), then reminder two (request 2, keys
     * time2 and isSecond), and returns the Options rebuilt after the second.
     */
    private Options setBoth() {
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        options = set(options, R.id.OptAlarm, MainActivity.class, "time", "isFirst", 1, R.id.OptA2);
        return set(options, R.id.OptAlarm2, MainActivity2.class, "time2", "isSecond", 2, R.id.OptA22);
    }

    // With both reminders set, an off button cancels its own alarm only and leaves the other one scheduled
    private void turnOff(Options options, int onOff, int text, String signalKey, int cancelled, int left) {
        options.findViewById(onOff).performClick();
        // The default of -1 tells a stored 0 apart from a missing key.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(options).getInt(signalKey, -1));
        assertNull(alarmWith(cancelled));
        assertNotNull(alarmWith(left));
        assertEquals("Notification has not been set.", ((TextView) options.findViewById(text)).getText().toString());
        assertEquals(R.drawable.alarmoff, shadowOf(options.findViewById(onOff).getBackground()).getCreatedFromResId());
    }

    @Test
    public void reminderOneIsTurnedOffAfterReminderTwoWasSet() {
        // Uses the Options returned by setBoth, the screen rebuilt after reminder two was set.
        turnOff(setBoth(), R.id.alarmonoff, R.id.OptA2, "signal", 1, 2);
    }

    @Test
    public void reminderTwoIsTurnedOffAfterAFreshStart() {
        setBoth();
        // GlobalVars.setidid(0) is called, and a newly built Options is used, instead of the one
        // setBoth returned.
        GlobalVars.setidid(0);
        turnOff(Robolectric.buildActivity(Options.class).setup().get(), R.id.alarmonoff2, R.id.OptA22, "signal2", 2, 1);
    }

    @Test
    public void eachReminderShowsItsSavedState() {
        // Only reminder two is saved as on, at hour 7 and minute 5. Reminder one has no signal key
        // and must show as not set, with the alarmoff picture.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("signal2", 1).putInt("hour2", 7).putInt("min2", 5).commit();
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        assertEquals("Notification has not been set.", ((TextView) options.findViewById(R.id.OptA2)).getText().toString());
        assertEquals(R.drawable.alarmoff,
                shadowOf(options.findViewById(R.id.alarmonoff).getBackground()).getCreatedFromResId());
        // The saved minute 5 must show padded, as 05.
        assertEquals("Everyday at 7:05", ((TextView) options.findViewById(R.id.OptA22)).getText().toString());
        assertEquals(R.drawable.alarmon,
                shadowOf(options.findViewById(R.id.alarmonoff2).getBackground()).getCreatedFromResId());
    }

    @Test
    public void itemsOpenTheirPagesScreensAndDialogs() {
        Options options = Robolectric.buildActivity(Options.class).setup().get();

        // Rating starts a view of the store page and stores rated as true in the default
        // preferences.
        Intent store = opened(options, R.id.OptRating);
        assertEquals("https://play.google.com/store/apps/details?id=com.drasanix.eyetrainer", store.getDataString());
        assertEquals("true", PreferenceManager.getDefaultSharedPreferences(options).getString("rated", "false"));

        options.findViewById(R.id.OptFAQ).performClick();
        // FAQ and Recent changes open alert dialogs, which are told apart by title.
        assertEquals("FAQ and Issues", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        options.findViewById(R.id.OptRecent).performClick();
        assertEquals("Recent changes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Each of the three policy items must open WebViewActivity, which loads the address at the
        // same index in urls.
        int[] pages = {R.id.OptTermsofuse, R.id.OptPrivacyPolicy, R.id.OptRefundPolicy};
        String[] urls = {"http://www.vendor.example/Terms&Conditions.html", "http://www.vendor.example/policy.html",
                "http://www.vendor.example/RefundPolicy.html"};
        for (int i = 0; i < pages.length; i++) {
            Intent page = opened(options, pages[i]);
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
            // The WebView is taken as the first child of the content frame, so it must be the view
            // set as the content.
            WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(urls[i], shadowOf(view).getLastLoadedUrl());
        }

        // More products and subscriptions open their own activities.
        assertEquals(MoreProducts.class.getName(), opened(options, R.id.OptMoreProd).getComponent().getClassName());
        assertEquals(SubscriptionActivity.class.getName(), opened(options, R.id.OptSubs).getComponent().getClassName());
    }
}
