/*
 * Connects AppsFlyer tracking to commands broadcast inside the app. The constructor registers four
 * receivers on the LocalBroadcastManager of AppMainUI.getInstance(), so it must run while that
 * activity exists; each receiver reads its JSON command from the SDKCMDDef.strCMDParam extra. The
 * appUIOnCreate command starts the library with tracking held until a customer user id arrives,
 * and the initSDK command later supplies the session id as that id. initEvent fills a whitelist
 * once, and recordEvent sends only whitelisted events, each with the app version added.
 */
package com.pridetra.ext;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.pridetra.AppMainUI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsFlyerImpl {

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    public AppsFlyerImpl() {
        registerCMD();
    }

    /**
     * Each call registers a fresh set of receivers, so two instances would both handle every
     * command.
     */
    public void registerCMD() {
        registerCMD_appUIOnCreate();
        registerCMD_initSDK();
        registerCMD_initEvent();
        registerCMD_recordGameEvent();
    }

    public void registerCMD_initSDK() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String strJsonParam = intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.d("receiver", "AppsFlyerImpl registerCMD_initSDK " + strJsonParam);
                // The payload arrives as a JSON string and is parsed by SDKCMDManager.parseSDKCMD
                // before any field is read.
                JSONObject jsonParamObj = SDKCMDManager.parseSDKCMD(strJsonParam);

                // optString yields an empty string when a key is absent.
                String strSessionId = jsonParamObj.optString("strSessionId");
                String strServerId = jsonParamObj.optString("strServerId");
                initSDK_initAppFlyer(strSessionId, strServerId);
            }
        };
        LocalBroadcastManager.getInstance(AppMainUI.getInstance()).registerReceiver(receiver, new IntentFilter(SDKCMDDef.initSDK));
    }

    public void registerCMD_appUIOnCreate() {
        AppMainUI context = AppMainUI.getInstance();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String strJsonParam = intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.d("receiver", "AppsFlyerImpl appUIOnCreate " + strJsonParam);
                appUIOnCreate_initAppFlyer();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(SDKCMDDef.appUIOnCreate));
    }

    /**
     * Initialises AppsFlyer with tracking held until a customer user id is set, then starts
     * tracking for the application; the held data is released once initSDK_initAppFlyer supplies
     * the id. Reads the application from AppMainUI, so that activity must exist.
     */
    public void appUIOnCreate_initAppFlyer() {
        AppMainUI context = AppMainUI.getInstance();
        Application application = context.getApplication();

        // 注册获取转化数据监听--> 当应用程序首次启动时触发，该数据包含转化数据对象，这些对象指出用户是有机安装还是非有机安装。
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                Log.d("AppsFlyerImpl", "onConversionDataSuccess: ");
            }

            @Override
            public void onConversionDataFail(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                // Logs every attribution key with its value.
                for (String attrName : map.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + s);
            }
        };

        // 等待自定义的用户身份ID
        AppsFlyerLib.getInstance().waitForCustomerUserId(true); // 应该设置在 AppsFlyerLib.getInstance().init 之前调用

        // 初始化配置
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionDataListener, context.getApplicationContext());

        // 追踪用户跳转
        AppsFlyerLib.getInstance().startTracking(application);
    }

    /**
     * Hands the session id to AppsFlyer as the customer user id, which releases tracking held
     * since appUIOnCreate_initAppFlyer; a session id absent from the command arrives here as an
     * empty string.
     */
    public void initSDK_initAppFlyer(String strSessionId, String strServerId) {
        AppMainUI context = AppMainUI.getInstance();
        Application application = context.getApplication();
        AppsFlyerLib.getInstance().setCustomerIdAndTrack(strSessionId, application);
    }


    public void registerCMD_initEvent() {
        AppMainUI context = AppMainUI.getInstance();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String strJsonParam = intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.d("receiver", "registerCMD_initEvent: " + strJsonParam);
                initEvent(strJsonParam);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(SDKCMDDef.initAppFlyerEvent));
    }

    /**
     * Whitelist of event names that recordEvent may send; only the presence of a key matters, and
     * the stored 1 is never read.
     */
    public HashMap<String, Integer> mMapEvent = new HashMap<>();

    /**
     * Fills the whitelist only while it is empty, so the first command that lists at least one
     * event wins. Example: {"vEvent":["login","pay"]} stores login and pay; a later
     * {"vEvent":["level"]} is then ignored, whereas an earlier empty list would have left room for
     * it.
     */
    public void initEvent(String strJsonParam) {
        if (!mMapEvent.isEmpty()) {
            return;
        }

        JSONObject jsonParamObj = SDKCMDManager.parseSDKCMD(strJsonParam);
        // optJSONArray returns null when vEvent is absent; such a command lists no events.
        JSONArray jsonEventArray = jsonParamObj.optJSONArray("vEvent");
        if (jsonEventArray == null) {
            return;
        }
        for (int i = 0; i < jsonEventArray.length(); i++) {
            String strEvent = jsonEventArray.optString(i);
            mMapEvent.put(strEvent, 1);
            Log.d("receiver", "AppsFlyerImpl add strEvent: " + strEvent);
        }
    }


    public void registerCMD_recordGameEvent() {
        AppMainUI context = AppMainUI.getInstance();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String strJsonParam = intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.d("receiver", "registerCMD_recordGameEvent: " + strJsonParam);
                recordEvent(strJsonParam);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(SDKCMDDef.recordGameEvent));
    }

    /**
     * Sends an event only when strEventName is non-empty and was listed by initEvent, so nothing
     * is sent before initEvent has run. Example: {"strEventName":"pay","mapParam":{"amount":5}}
     * with pay whitelisted sends pay with VersionCode, VersionName and amount as the string "5".
     */
    public void recordEvent(String strJsonParam) {
        AppMainUI context = AppMainUI.getInstance();
        JSONObject jsonParamObj = SDKCMDManager.parseSDKCMD(strJsonParam);
        JSONObject jsonMapParam = jsonParamObj.optJSONObject("mapParam");
        String strAppFlyerEvent = jsonParamObj.optString("strEventName");

        if (strAppFlyerEvent == null || TextUtils.isEmpty(strAppFlyerEvent)) {
            return;
        }

        if (mMapEvent.get(strAppFlyerEvent) == null) {
            return; // 表中不做映射
        }

        // 增加了当前版本号码
        Map<String, Object> eventValue = new HashMap<>();
        // Version fields go in first, so a mapParam key of the same name, such as VersionCode,
        // replaces them.
        eventValue.put("VersionCode", NativeHelper.getVersionCode());
        eventValue.put("VersionName", NativeHelper.getVersionName());

        // 添加额外参数 (an event without mapParam carries the version alone)
        if (jsonMapParam == null) {
            jsonMapParam = new JSONObject();
        }
        Iterator<String> it = jsonMapParam.keys();
        while (it.hasNext()) {
            String strKey = it.next();
            // optString turns each value into text, so numbers and booleans are sent as strings.
            eventValue.put(strKey, jsonMapParam.optString(strKey));
        }
        Log.d("AppsFlyerImpl", "recordEvent: " + eventValue.toString());
        // 记录事件并设置附加数据的地图
        AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), strAppFlyerEvent, eventValue);
    }
}
