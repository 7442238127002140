/*
 * Stand-in for the Crashlytics crash-reporting library, written for this app: only the members
 * its code calls. Nothing is sent anywhere; log lines go to the device log.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void start(Context context) {
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
