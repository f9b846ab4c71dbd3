/*
 * Holds two process-wide static ints: idid selects the alarm slot AlarmTask works on, and onoff
 * records the slot it last scheduled.
 */
package com.drasanix.eyetrainer;

import android.app.Application;

public class GlobalVars extends Application {
    private static int onoff;
    private static int idid;

    public static int getEset() {
        return onoff;
    }

    public static void setEset(int onoff) {
        GlobalVars.onoff = onoff;
    }

    public static int getidid() {
        return idid;
    }

    public static void setidid(int idid) {
        GlobalVars.idid = idid;
    }
}
