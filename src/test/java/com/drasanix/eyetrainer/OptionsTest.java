package com.drasanix.eyetrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

    @Before
    public void giveTheHostNotifyServicesBinder() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotifyService.class),
                Robolectric.buildService(NotifyService.class).create().get().onBind(null));
    }

    private Intent opened(Options options, int item) {
        options.findViewById(item).performClick();
        return shadowOf(options).getNextStartedActivity();
    }

    // Sets a reminder from Options on its own screen, checks the alarm and Options' state, then turns it off
    private void setAndTurnOff(int item, Class<? extends Activity> screen, String timeKey, String receiverFlag,
                               int text, int onOff, String signalKey) {
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        Activity setter = Robolectric.buildActivity(screen, opened(options, item)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePicker) setter.findViewById(R.id.scheduleTimePicker)).updateDate(2031, 2, 14);
        ((TimePicker) setter.findViewById(R.id.timePicker1)).setCurrentHour(8);
        ((TimePicker) setter.findViewById(R.id.timePicker1)).setCurrentMinute(5);
        setter.findViewById(R.id.dalarmset).performClick();
        assertEquals("Notification set for: 8:05", ShadowToast.getTextOfLatestToast());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(setter);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) setter.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(prefs.getLong(timeKey, 0), alarm.getTriggerAtMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals("2031-2-14 8:5", at.get(Calendar.YEAR) + "-" + at.get(Calendar.MONTH) + "-"
                + at.get(Calendar.DAY_OF_MONTH) + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), fires.getComponent().getClassName());
        assertTrue(fires.getBooleanExtra(receiverFlag, false));

        setter.findViewById(R.id.dalarmBack).performClick();
        options = Robolectric.buildActivity(Options.class, shadowOf(setter).getNextStartedActivity()).setup().get();
        assertEquals("Everyday at 8:05", ((TextView) options.findViewById(text)).getText().toString());

        options.findViewById(onOff).performClick();
        assertEquals(0, prefs.getInt(signalKey, -1));
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals("Notification has not been set.", ((TextView) options.findViewById(text)).getText().toString());
        assertEquals(R.drawable.alarmoff, shadowOf(options.findViewById(onOff).getBackground()).getCreatedFromResId());
    }

    @Test
    public void reminderOneIsSetAndTurnedOff() {
        setAndTurnOff(R.id.OptAlarm, MainActivity.class, "time", "isFirst", R.id.OptA2, R.id.alarmonoff, "signal");
    }

    @Test
    public void reminderTwoIsSetAndTurnedOff() {
        setAndTurnOff(R.id.OptAlarm2, MainActivity2.class, "time2", "isSecond", R.id.OptA22, R.id.alarmonoff2, "signal2");
    }

    @Test
    public void eachReminderShowsItsSavedState() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("signal2", 1).putInt("hour2", 7).putInt("min2", 5).commit();
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        assertEquals("Notification has not been set.", ((TextView) options.findViewById(R.id.OptA2)).getText().toString());
        assertEquals(R.drawable.alarmoff,
                shadowOf(options.findViewById(R.id.alarmonoff).getBackground()).getCreatedFromResId());
        assertEquals("Everyday at 7:05", ((TextView) options.findViewById(R.id.OptA22)).getText().toString());
        assertEquals(R.drawable.alarmon,
                shadowOf(options.findViewById(R.id.alarmonoff2).getBackground()).getCreatedFromResId());
    }

    @Test
    public void itemsOpenTheirPagesScreensAndDialogs() {
        Options options = Robolectric.buildActivity(Options.class).setup().get();

        Intent store = opened(options, R.id.OptRating);
        assertEquals("https://play.google.com/store/apps/details?id=com.drasanix.eyetrainer", store.getDataString());
        assertEquals("true", PreferenceManager.getDefaultSharedPreferences(options).getString("rated", "false"));

        options.findViewById(R.id.OptFAQ).performClick();
        assertEquals("FAQ and Issues", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        options.findViewById(R.id.OptRecent).performClick();
        assertEquals("Recent changes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        int[] pages = {R.id.OptTermsofuse, R.id.OptPrivacyPolicy, R.id.OptRefundPolicy};
        String[] urls = {"http://www.vendor.example/Terms&Conditions.html", "http://www.vendor.example/policy.html",
                "http://www.vendor.example/RefundPolicy.html"};
        for (int i = 0; i < pages.length; i++) {
            Intent page = opened(options, pages[i]);
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
            WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(urls[i], shadowOf(view).getLastLoadedUrl());
        }

        assertEquals(MoreProducts.class.getName(), opened(options, R.id.OptMoreProd).getComponent().getClassName());
        assertEquals(SubscriptionActivity.class.getName(), opened(options, R.id.OptSubs).getComponent().getClassName());
    }
}
