/*
 * Wraps a bound connection to NotifyService and hands that service to AlarmTask to set or stop an
 * alarm for a given Calendar time. Call doBindService first: mBoundService stays null until
 * Android calls onServiceConnected asynchronously, and the two alarm methods pass whatever it
 * holds at that moment.
 */
package com.drasanix.eyetrainer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Calendar;

public class ScheduleClient {

    private NotifyService mBoundService;
    private Context mContext;
    private boolean mIsBound;

    public ScheduleClient(Context context) {
        mContext = context;
    }

    public void doBindService() {
        mContext.bindService(new Intent(mContext, NotifyService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((NotifyService.ServiceBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };

    public void setAlarmForNotification(Calendar c) {
        new AlarmTask(mBoundService, c).run();
    }

    public void stop1(Calendar c) {
        new AlarmTask(mBoundService, c).doStop();
    }

    public void doUnbindService() {
        // The flag prevents a second unbindService, which throws IllegalArgumentException for a
        // connection that is no longer registered.
        if (mIsBound) {
            mContext.unbindService(mConnection);
            mIsBound = false;
        }
    }
}
