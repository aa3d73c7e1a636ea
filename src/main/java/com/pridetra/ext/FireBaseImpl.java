/*
 * Connects Firebase Analytics and Remote Config to commands the game sends as local broadcasts.
 * The constructor registers five receivers. The app-create command has to come first, because it
 * creates mFirebaseAnalytics and starts a Remote Config fetch, and the other handlers call into
 * that field. initSDK records the session id and sets user properties. The init-event command
 * fills mMapEvent once, and recordEvent logs only events named there. A refreshed token is saved
 * as a user property and, once any session id has been set, passed to JavaScript on the GL thread.
 */
package com.pridetra.ext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.babil.mafiaandroid.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.pridetra.AppMainUI;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

public class FireBaseImpl {


    /**
     * An allowlist of event names in which only the key matters, since every value put is 1.
     * initEvent fills it once.
     */
    public HashMap<String, Integer> mMapEvent;

    public FirebaseAnalytics mFirebaseAnalytics = null;

    /**
     * The Remote Config boolean key that is read after each fetch completes.
     */
    public static final String REMOTE_CONFIG_PREDICT_KEY = "will_pay";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;


    public FireBaseImpl() {

        mMapEvent = new HashMap<String, Integer>();

        registerCMD();

    }


    public void registerCMD() {
        registerCMD_appUIOnCreate();
        registerCMD_onTokenRefresh();
        registerCMD_initSDK();
        registerCMD_initFireBaseEvent();
        registerCMD_recordGameEvent();
    }


    public void registerCMD_onTokenRefresh()
    {
        BroadcastReceiver broadcastReceiver_onTokenRefresh = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String strParam = intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.d("receiver", "FireBaseImpl registerCMD_onTokenRefresh " + strParam);



                onTokenRefresh(strParam);
            }
        };


        LocalBroadcastManager lb = LocalBroadcastManager.getInstance(AppMainUI.getInstance());
        lb.registerReceiver(broadcastReceiver_onTokenRefresh, new IntentFilter(SDKCMDDef.onTokenRefresh));


    }

    /**
     * Assigned by every initSDK call, even one that returns early. While it is non-null,
     * onTokenRefresh also pushes the token to JavaScript.
     */
    String theSessionId = null;

    public void onTokenRefresh(final String theToken)
    {
        AppMainUI appMainUI = AppMainUI.getInstance();


        // Stored as a user property whether or not a session id has been set.
        mFirebaseAnalytics.setUserProperty("Token", theToken);

        Log.e("FireBaseImpl", "strToken: " + theToken);

        // Non-null after any initSDK call, even with an empty id, because optString yields ""
        // rather than null.
        if (theSessionId != null) {
            appMainUI.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String data = "ww3logic.config.pushToken(\"" + theToken + "\");";
                    Cocos2dxJavascriptJavaBridge.evalString(data);
                }
            });
        }
    }


    public void registerCMD_appUIOnCreate() {
        BroadcastReceiver broadcastReceiver_appUIOnCreate = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("receiver", "FireBaseImpl registerCMD_appOnCreate ");

                onCreate_firebase();
            }
        };


        LocalBroadcastManager lb = LocalBroadcastManager.getInstance(AppMainUI.getInstance());

        lb.registerReceiver(broadcastReceiver_appUIOnCreate, new IntentFilter(SDKCMDDef.appUIOnCreate));
    }

    /**
     * Each setup step has its own try, so a failure while setting up Analytics does not skip the
     * Remote Config setup.
     */
    public void onCreate_firebase() {
        AppMainUI appMainUI = AppMainUI.getInstance();

        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(appMainUI);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        } catch (Exception e) {
            NativeHelper.log(e);
        }



        try {
            // Get Remote Config instance.
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // Fetched values are cached, so a fetch made within 1800 seconds of the last one
            // reuses the cached values.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(1800) //30 minutes
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            // The defaults from the bundled XML apply until a fetch activates server values.
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            firebaseRemoteFetch();
        } catch (Exception e) {
            NativeHelper.log(e);
        }
    }

    private void firebaseRemoteFetch() {
        AppMainUI appMainUI = AppMainUI.getInstance();

        // Fetched values are activated as soon as they arrive, with no separate activate call.
        Task<Boolean> task = mFirebaseRemoteConfig.fetchAndActivate();
        task.addOnCompleteListener(appMainUI, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // Reads the key whether or not the task succeeded, so on failure the active or
                // default value decides. A true value logs one prediction_payer event for each
                // completed fetch.
                if (mFirebaseRemoteConfig.getBoolean(REMOTE_CONFIG_PREDICT_KEY)) {
                    Bundle firebaseBundle = new Bundle();
                    mFirebaseAnalytics.logEvent("prediction_payer", firebaseBundle);
                }
            }
        });
    }


    public void registerCMD_initSDK() {
        BroadcastReceiver broadcastReceiver_initSDK = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String strParam = intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.d("receiver", "FireBaseImpl registerCMD_initSDK " + strParam);
                JSONObject param = SDKCMDManager.parseSDKCMD(strParam);

                final String strSessionId = param.optString("strSessionId");
                final String strServerId = param.optString("strServerId");

                initSDK(strSessionId, strServerId);


            }
        };

        LocalBroadcastManager lb = LocalBroadcastManager.getInstance(AppMainUI.getInstance());
        lb.registerReceiver(broadcastReceiver_initSDK, new IntentFilter(SDKCMDDef.initSDK));
    }

    public void initSDK(String strSessionId, String strServerId) {
        // Stored before the checks below, so even an empty or rejected id changes what
        // onTokenRefresh does.
        theSessionId = strSessionId;
        AppMainUI appMainUI = AppMainUI.getInstance();


        // Both ids must be non-empty and Analytics must exist, or no user properties are set.
        if (TextUtils.isEmpty(theSessionId)) {
            return;
        }

        if (TextUtils.isEmpty(strServerId)) {
            return;
        }

        if (mFirebaseAnalytics == null) {
            return;
        }

        mFirebaseAnalytics.setUserProperty("UserId", theSessionId);
        mFirebaseAnalytics.setUserProperty("ServerId", strServerId);
        // Milliseconds since the epoch written as a decimal string, for example 1234567890123
        // becomes "1234567890123".
        long tLoginTime = new Date().getTime();
        mFirebaseAnalytics.setUserProperty("LoginTime", String.valueOf(tLoginTime));

        String strCountry = NativeHelper.getCountry();
        mFirebaseAnalytics.setUserProperty("Country", strCountry);

        String strLanguage = NativeHelper.getLanguage();
        mFirebaseAnalytics.setUserProperty("Language", strLanguage);


        String strDeviceName = NativeHelper.getDeviceName();
        mFirebaseAnalytics.setUserProperty("DeviceName", strDeviceName);

        String strDeviceVersion = NativeHelper.getDeviceVersion();
        mFirebaseAnalytics.setUserProperty("DeviceVersion", strDeviceVersion);

        String strVersionName = NativeHelper.getVersionName();
        mFirebaseAnalytics.setUserProperty("VersionName", strVersionName);

        // Concatenating with "" turns the int version code into a String, which is what
        // setUserProperty takes.
        String strVersionCode = "" + NativeHelper.getVersionCode();
        mFirebaseAnalytics.setUserProperty("VersionCode", strVersionCode);


        // The lookup blocks and throws on the main thread, so it runs on a thread of its own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String strAdId = "";

                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appMainUI);
                    // The id is kept only when limit-ad-tracking is off; otherwise the property is
                    // set to "".
                    if (info != null && !info.isLimitAdTrackingEnabled()) {
                        strAdId = info.getId();
                    } else {
                        NativeHelper.log("isLimitAdTrackingEnabled is true");
                    }

                } catch (Exception e) {
                    NativeHelper.log(e);
                }


                if (TextUtils.isEmpty(strAdId)) {
                    NativeHelper.log("can not get the AdvertisingId");
                } else {
                    NativeHelper.log("AdvertisingId = " + strAdId);
                }

                // Set from the background thread, and "" when the id could not be read or tracking
                // is limited.
                mFirebaseAnalytics.setUserProperty("AdvertisingId", strAdId);
            }
        }).start();
    }


    public void registerCMD_initFireBaseEvent() {
        BroadcastReceiver broadcastReceiver_initFireBaseEvent = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String strParam = intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.d("receiver", "registerCMD_initFireBaseEvent: " + strParam);
                initEvent(strParam);
            }
        };


        LocalBroadcastManager lb = LocalBroadcastManager.getInstance(AppMainUI.getInstance());
        lb.registerReceiver(broadcastReceiver_initFireBaseEvent, new IntentFilter(SDKCMDDef.initFireBaseEvent));
    }

    /**
     * Takes effect only while the map is empty, so the first command that lists events fixes the
     * set. A command whose vEvent is absent or empty leaves the map open for the next one.
     */
    public void initEvent(String strInitString) {
        if (! mMapEvent.isEmpty()) {
            return;
        }
        JSONObject param = SDKCMDManager.parseSDKCMD(strInitString);

        // optJSONArray returns null when "vEvent" is absent; such a command lists no events.
        JSONArray vEvent = param.optJSONArray("vEvent");
        if (vEvent == null) {
            return;
        }

        for (int i = 0; i < vEvent.length(); i++) {
            // Non-string entries are stored in their string form, and duplicate names collapse
            // into one key.
            String strEvent = vEvent.optString(i);

            mMapEvent.put(strEvent, 1);
            Log.d("receiver", "FireBaseImpl add strEvent: " + strEvent);
        }
    }

    public void registerCMD_recordGameEvent() {
        BroadcastReceiver broadcastReceiver_recordGameEvent = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String strParam = intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.d("receiver", "registerCMD_recordGameEvent: " + strParam);
                recordEvent(strParam);
            }
        };

        LocalBroadcastManager lb = LocalBroadcastManager.getInstance(AppMainUI.getInstance());
        lb.registerReceiver(broadcastReceiver_recordGameEvent, new IntentFilter(SDKCMDDef.recordGameEvent));
    }


    /**
     * For example, {"strEventName":"level_up","mapParam":{"lv":3}} logs level_up with VersionCode,
     * VersionName and lv="3", provided level_up is in mMapEvent.
     */
    public void recordEvent(String strParam) {

        JSONObject param = SDKCMDManager.parseSDKCMD(strParam);

        JSONObject mapParam = param.optJSONObject("mapParam");
        String strEventName = param.optString("strEventName");

        if (strEventName == null) {
            return;
        }

        if (TextUtils.isEmpty(strEventName)) {
            return;
        }

        // Events that initEvent did not list are dropped silently, and that includes every event
        // sent before initEvent has run.
        if (mMapEvent.get(strEventName) == null) {
            return; // not enabled event to trace
        }

        Bundle bundle = new Bundle();

        {
            int versionCode = NativeHelper.getVersionCode();
            bundle.putInt("VersionCode", versionCode);
        }

        {
            String strVersionName = NativeHelper.getVersionName();
            bundle.putString("VersionName", strVersionName);
        }



        // A missing "mapParam" adds no params; every param value is sent as a string.
        if (mapParam == null) {
            mapParam = new JSONObject();
        }
        Iterator<String> iter = mapParam.keys();
        for(; iter.hasNext();) {
            String strParamKey = iter.next();
            String strParam1 = mapParam.optString(strParamKey);
            Log.d("FireBaseImpl", "strParamKey= " + strParamKey + "=strParam=" + strParam1);
            // These keys are added after the version entries, so a mapParam key named VersionName
            // or VersionCode replaces that entry with its string value.
            bundle.putString(strParamKey, strParam1);
        }

        Log.d("FireBaseImpl", "recordEvent: " + bundle.toString());
        mFirebaseAnalytics.logEvent(strEventName, bundle);
    }

}
