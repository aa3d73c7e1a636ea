/* Stand-in for the Facebook SDK's AppEventsLogger (not the real library): there is no Facebook
   server here, so activating the app only logs it. */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Application application) {
        String name = application == null ? "null" : application.getPackageName();
        Log.i(TAG, "activateApp " + name + ": no Facebook server here, app events are not sent");
    }
}
