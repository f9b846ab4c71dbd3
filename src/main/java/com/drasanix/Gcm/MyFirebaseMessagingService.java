/*
 * Posts a fixed test notification for every incoming push message and logs each new registration
 * token. The message payload is never read, so every push produces the same title and text, and
 * tapping the notification opens EyeTraineActivity.
 */
package com.drasanix.Gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.drasanix.eyetrainer.EyeTraineActivity;
import com.drasanix.eyetrainer.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.i("reg_token",s);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

            // CLEAR_TOP brings an existing EyeTraineActivity to the front and removes activities
            // above it instead of stacking another copy.
            Intent intent = new Intent(this, EyeTraineActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            //creating notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

            builder.setContentTitle("This is Title");
            builder.setContentText("hey this is a test notif");
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.myiconblue);
            builder.setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification id 0 is reused, so a new push replaces the previous notification rather
            // than adding another one.
            notificationManager.notify(0, builder.build());

    }
}
