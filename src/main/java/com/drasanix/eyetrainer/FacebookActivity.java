package com.drasanix.eyetrainer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

// Shares the completed training on Facebook through its web share page (no Facebook SDK here)
public class FacebookActivity extends Activity {

    Intent shareIntent;

    public void setConnection() {
        shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u="
                + Uri.encode("https://play.google.com/store/apps/details?id=com.drasanix.eyetrainer")));
    }

    public void getID(TextView txtUserName, ProgressBar pbLogin) {
        startActivity(shareIntent);
    }
}
