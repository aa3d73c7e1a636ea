/* Stand-in for the AppsFlyer SDK's AppsFlyerLib (not the real library): there is no AppsFlyer
   server here, so tracking and events are only logged (tag "AppsFlyer") and the conversion
   listener is told that no attribution data can be had. */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Log lines a run can read: "startTracking" when tracking starts, "setCustomerIdAndTrack " + id,
 * "trackEvent " + name + " " + values (sorted by key).
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;
    private boolean waitForCustomerUserId;
    private String customerUserId;
    private boolean startPending;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** While true and no customer id has been given, startTracking waits for setCustomerIdAndTrack. */
    public synchronized void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    /**
     * The dev key and context are ignored here; the real SDK needs the dev key to report to its
     * servers.
     */
    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        Log.d(TAG, "init");
        return this;
    }

    public synchronized void startTracking(Application application) {
        if (waitForCustomerUserId && customerUserId == null) {
            startPending = true;
            Log.d(TAG, "tracking waits for a customer user id");
            return;
        }
        beginTracking();
    }

    /** Sets the customer user id; tracking that waited for it starts now. An empty id is not an id. */
    public synchronized void setCustomerIdAndTrack(String customerId, Context context) {
        Log.d(TAG, "setCustomerIdAndTrack " + customerId);
        if (TextUtils.isEmpty(customerId)) {
            Log.w(TAG, "empty customer user id ignored");
            return;
        }
        customerUserId = customerId;
        if (startPending) {
            startPending = false;
            beginTracking();
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        TreeMap<String, Object> sorted = values == null
                ? new TreeMap<String, Object>() : new TreeMap<String, Object>(values);
        Log.d(TAG, "trackEvent " + eventName + " " + sorted);
    }

    private void beginTracking() {
        Log.d(TAG, "startTracking");
        if (conversionListener != null) {
            conversionListener.onConversionDataFail("no AppsFlyer attribution server here: no conversion data");
        }
    }
}
