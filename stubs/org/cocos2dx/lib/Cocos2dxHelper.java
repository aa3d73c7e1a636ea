/* Stand-in for the Cocos2d-x engine's Cocos2dxHelper (not the real engine): keeps the application
 * context and stores string values in SharedPreferences. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    private static Context sContext = null;

    public static void init(Activity activity) {
        sContext = activity.getApplicationContext();
    }

    public static void setStringForKey(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static String getStringForKey(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    private static SharedPreferences getPreferences() {
        if (sContext == null) {
            throw new IllegalStateException("Cocos2dxHelper.init has not been called");
        }
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
