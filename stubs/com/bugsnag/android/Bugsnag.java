/* Stand-in for the Bugsnag Android SDK's Bugsnag (not the real library): there is no Bugsnag
   server here, so starting it only logs that crash reports are not sent. */
package com.bugsnag.android;

import android.content.Context;
import android.util.Log;

public final class Bugsnag {
    private static final String TAG = "Bugsnag";

    private Bugsnag() {
    }

    /**
     * No uncaught-exception handler is installed here, unlike the real start.
     */
    public static void start(Context context) {
        Log.i(TAG, "start: no Bugsnag server here, crash reports are not sent");
    }
}
