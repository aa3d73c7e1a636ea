/* Stand-in for the Cocos2d-x engine's Cocos2dxJavascriptJavaBridge (not the real engine): there is
 * no script engine, so the script text is only written to the log. */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    private static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String script) {
        Log.d(TAG, script);
    }
}
