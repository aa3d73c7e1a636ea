/* Stand-in for Firebase Analytics (not the real library): there is no analytics server, so each
 * call writes one Log.d line with tag "FirebaseAnalytics": "setUserProperty name=value" or
 * "logEvent name {k=v, ...}" (keys sorted). Events are dropped, and logged as such, while
 * collection is disabled; collection starts enabled. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.d(TAG, "setAnalyticsCollectionEnabled " + enabled);
    }

    public void setUserProperty(String name, String value) {
        Log.d(TAG, "setUserProperty " + name + "=" + value);
    }

    /**
     * Names go unchecked here; the real SDK rejects event names over 40 characters.
     */
    public void logEvent(String name, Bundle params) {
        String line = "logEvent " + name + " " + describe(params);
        if (!collectionEnabled) {
            Log.d(TAG, "collection disabled, dropped: " + line);
            return;
        }
        Log.d(TAG, line);
    }

    @SuppressWarnings("deprecation")
    private static String describe(Bundle params) {
        StringBuilder sb = new StringBuilder("{");
        if (params != null) {
            for (String key : new TreeSet<String>(params.keySet())) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(key).append('=').append(params.get(key));
            }
        }
        return sb.append('}').toString();
    }
}
