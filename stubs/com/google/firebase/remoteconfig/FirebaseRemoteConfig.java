/* Stand-in for Firebase Remote Config (not the real library): defaults are read from the XML
 * resource <defaultsMap><entry><key>K</key><value>V</value></entry>...</defaultsMap>; there is
 * no Remote Config server, so fetchAndActivate activates nothing and the defaults stand. */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private volatile Map<String, String> defaults = Collections.emptyMap();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are only logged and the task is returned already complete; unlike Firebase,
        // no fetch interval is applied anywhere.
        Log.d(TAG, "setConfigSettingsAsync minimumFetchIntervalInSeconds="
                + settings.minimumFetchIntervalInSeconds);
        return Task.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int xmlResourceId) {
        Map<String, String> parsed = new HashMap<String, String>();
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            XmlResourceParser parser = app.getResources().getXml(xmlResourceId);
            try {
                String key = null;
                String value = null;
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        if ("entry".equals(name)) {
                            key = null;
                            value = null;
                        } else if ("key".equals(name)) {
                            key = parser.nextText().trim();
                        } else if ("value".equals(name)) {
                            value = parser.nextText();
                        }
                    } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())
                            && key != null && value != null) {
                        parsed.put(key, value);
                    }
                    event = parser.next();
                }
            } finally {
                parser.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "setDefaultsAsync: cannot read defaults resource " + xmlResourceId, e);
            return Task.forException(e);
        }
        defaults = parsed;
        Log.d(TAG, "setDefaultsAsync " + parsed);
        return Task.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        Log.d(TAG, "fetchAndActivate: no Remote Config server here, nothing fetched; defaults stand");
        return Task.forResult(Boolean.FALSE);
    }

    public boolean getBoolean(String key) {
        String value = defaults.get(key);
        if (value == null) {
            return false;
        }
        String v = value.trim().toLowerCase(Locale.ROOT);
        // Firebase also counts "t" and "y" as true, but this stub accepts only true, 1, yes and
        // on, ignoring case and surrounding spaces.
        return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("on");
    }
}
