/*
 * Static helpers that game code calls to read device, locale and app-package information, forward
 * requests to the activity's message handler as Bundles, and persist key/value strings. Values go
 * first into engine preferences under a "[S]" prefix and then, when allowed, into system settings.
 * Other helpers build storage paths, restart or end the process, show an exit dialog and drive the
 * expansion-file download. Nearly every method reaches the app through
 * CommonActivity.getInstance(), so that activity must exist before they are called. Shared state
 * is a handful of static caches: the meta-data bundle, the generated strMcode and the build.prop
 * lines from checkSys.
 */
package com.pridetra.ext;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.babil.mafiaandroid.R;
import com.cclink.obbdownloader.ObbHelperListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pridetra.AppMainUI;
import com.pridetra.CommonActivity;
import com.pridetra.game.common.Toolkits;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxWebViewHelper;

/**
 * All members are static, so the fields below are shared by every caller in the process and there
 * is no instance to construct.
 */
public class NativeHelper {

    /**
     * Filled by checkSys with whole build.prop lines such as "ro.product.model=X", key included.
     * They stay "" if the file is absent and become null if reading it throws.
     */
    public static String sysMODEL = "";
    public static String sysPRODUCT = "";
    public static String sysFINGERPRINT = "";
    /**
     * Identifier produced by genMCode. Once it is non-empty, genMCode returns it without touching
     * the cache file again.
     */
    private static String strMcode = null;
    /**
     * Loaded on the first getMetaData call and reused afterwards, so the package manager is
     * queried only until a non-null bundle has been stored.
     */
    private static Bundle metaData = null;
    /**
     * Public and set by callers. getSystemInfo hands it back as is, which includes null if nothing
     * has stored it.
     */
    public static String strSysInfo = null;

    public static String getSystemInfo() {
        return strSysInfo;
    }

    /**
     * Null, empty or failing token lookups all come back as "", so callers always receive a
     * non-null string.
     */
    public static String getFirebaseToken() {
        try {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            if (TextUtils.isEmpty(refreshedToken)) {
                return "";
            }
            return refreshedToken;
        }catch (Exception e) {
            log(e);
        }
        return "";
    }

    /**
     * A null or empty URL is ignored. NO_HISTORY keeps the opened viewer out of the back stack
     * once the user leaves it.
     */
    public static void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            CommonActivity.getInstance().startActivity(intent);
        }
    }

    /**
     * Reports 1 or 0 instead of a boolean. No active network, or any exception while asking,
     * yields 0. Only isAvailable() is consulted, not whether a connection is established.
     */
    public static int networkReachable() {
        boolean bRet = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) CommonActivity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();

            if (networkInfo != null) {
                bRet = networkInfo.isAvailable();
            }

        } catch (final Exception e) {
            log("Fail to check network status", e);
        }
        log("NetWork reachable : " + bRet);
        return bRet? 1 : 0;
    }

    /**
     * When the handler is null the message is dropped silently. Message.obtain takes a pooled
     * message already targeted at that handler.
     */
    public static void sendMessage(int what, Object obj) {
        if (CommonActivity.theMsgHandler != null) {
            Message message = Message.obtain(CommonActivity.theMsgHandler, what, obj);
            CommonActivity.theMsgHandler.sendMessage(message);
        }
    }

    /**
     * Sends the bare code with no payload, unlike the string overloads, which wrap their arguments
     * in a Bundle.
     */
    public static void invoke(int what) {
        if (CommonActivity.theMsgHandler != null) {
            CommonActivity.theMsgHandler.sendEmptyMessage(what);
        }
    }

    /**
     * String overloads share one Bundle layout: "count" holds how many strings follow, and they
     * sit under "msg1" to "msgN". For example, invoke(7, "a", "b") sends what=7 with count=2,
     * msg1="a" and msg2="b", so the receiver reads count to know which keys exist.
     */
    public static void invoke(int what, String msg1) {
        Bundle args = new Bundle();
        args.putInt("count", 1);
        args.putString("msg1", msg1);
        sendMessage(what, args);
    }

    public static void invoke(int what, String msg1, String msg2) {
        Bundle args = new Bundle();
        args.putInt("count", 2);
        args.putString("msg1", msg1);
        args.putString("msg2", msg2);
        sendMessage(what, args);
    }

    public static void invoke(int what, String msg1, String msg2, String msg3) {
        Bundle args = new Bundle();
        args.putInt("count", 3);
        args.putString("msg1", msg1);
        args.putString("msg2", msg2);
        args.putString("msg3", msg3);
        sendMessage(what, args);
    }

    public static void invoke(int what, String msg1, String msg2, String msg3, String msg4) {
        Bundle args = new Bundle();
        args.putInt("count", 4);
        args.putString("msg1", msg1);
        args.putString("msg2", msg2);
        args.putString("msg3", msg3);
        args.putString("msg4", msg4);
        sendMessage(what, args);
    }

    /**
     * Largest variant, with count 5. Passing more strings would need another overload and a
     * receiver that reads "msg6".
     */
    public static void invoke(int what, String msg1, String msg2, String msg3, String msg4, String msg5) {
        Bundle args = new Bundle();
        args.putInt("count", 5);
        args.putString("msg1", msg1);
        args.putString("msg2", msg2);
        args.putString("msg3", msg3);
        args.putString("msg4", msg4);
        args.putString("msg5", msg5);
        sendMessage(what, args);
    }

    /**
     * Reaches the ActivityThread singleton by reflection and walks its mActivities map. For each
     * record it reads the "paused" and "stopped" flags and finishes the record's Activity when
     * either is set, so the resumed activity is left for the caller. Any reflection error ends the
     * whole pass silently, which can leave later activities unfinished.
     */
    private static void closeActivities() {
        try {
            Log.d("debug", "closeActivities");
            @SuppressWarnings("rawtypes")
			Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentActivityThread", new Class[] {});
            Object currentActivityThread = method.invoke(activityThreadClass, new Object[] {});
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            @SuppressWarnings("unchecked")
			Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(currentActivityThread);
            for (Map.Entry<Object, Object> entry : activities.entrySet()) {
                Object value = entry.getValue();
                Class<?> activityRecordClass = null;
                // The nested record class is looked up by either of two simple names, and the
                // first match is taken. This search repeats for every map entry.
                for (Class<?> cls : activityThreadClass.getDeclaredClasses()) {
                    if (cls.getSimpleName().equals("ActivityRecord") || cls.getSimpleName().equals("ActivityClientRecord")) {
                        activityRecordClass = cls;
                        break;
                    }
                }
                Field field = activityRecordClass.getDeclaredField("paused");
                field.setAccessible(true);
                boolean isPause = field.getBoolean(value);

                field = activityRecordClass.getDeclaredField("stopped");
                field.setAccessible(true);
                boolean stopped = field.getBoolean(value);
                if (isPause || stopped) {
                    field = activityRecordClass.getDeclaredField("activity");
                    field.setAccessible(true);
                    Activity activity = (Activity) field.get(value);
                    Log.d("debug", "finish:" + activity.toString());
                    activity.finish();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Finishes paused or stopped activities first, then relaunches the package's launcher intent.
     * A null activity instance makes the call do nothing.
     */
    public static void restart() {
        Log.d("debug", "restart");
        closeActivities();

        Context mContext = CommonActivity.getInstance();

        if (mContext != null) {
            Intent mStartActivity = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());

            // Defaults to HONEYCOMB so that the relaunch path is taken if the version cannot be
            // read.
            int sdk_int = Build.VERSION_CODES.HONEYCOMB;
            try {
                sdk_int = Build.VERSION.SDK_INT;
            } catch (Exception e) {
            }

            if (sdk_int >= Build.VERSION_CODES.HONEYCOMB) {
                mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(mStartActivity);
                Process.killProcess(Process.myPid());
            } else {
                ActivityManager mgr = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                mgr.restartPackage(mContext.getPackageName());
            }
            Log.d("debug", "----------------reload-----------------");
        }
    }

    /**
     * Errors from finishing activities are swallowed so that the kill and exit below still run.
     */
    public static void exitApp() {
        try {
            Log.d("debug", "exitApp");
            closeActivities();
            CommonActivity.getInstance().finish();
        } catch (Exception ignored) {
        }
        // killProcess normally ends the process at once. System.exit(0) only runs if it returns.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    public static String getCountry() {
        String strRet = Locale.getDefault().getCountry();
        log("Country is " + strRet);
        return strRet;
    }

    /**
     * Only Chinese is refined. "zh" with country CN gives "zh-CN", while zh with TW, HK or an
     * empty country gives "zh-TW". Other languages such as "en" are returned without a country.
     */
    public static String getLanguage() {
        String strRet = Locale.getDefault().getLanguage();
        if (strRet.equals("zh")) {
            strRet = strRet + "-" + Locale.getDefault().getCountry();
            if (!strRet.equals("zh-CN")) {
                strRet = "zh-TW";
            }
        }
        log("Language is " + strRet);
        return strRet;
    }

    /**
     * Missing permission, a null service or any exception all collapse to "", so callers cannot
     * tell a failure from an empty ID.
     */
    public static String getIMEI() {
        String strRet = null;
        try {
            TelephonyManager tm = (TelephonyManager) CommonActivity.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            strRet = tm.getDeviceId();
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(strRet)) {
            strRet = "";
        }
        return strRet;
    }

    /**
     * Same contract as getIMEI: any failure or empty result becomes "".
     */
    public static String getAndroidId() {
        String strRet = null;
        try {
            ContentResolver cr = CommonActivity.getInstance().getContentResolver();
            strRet = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(strRet)) {
            strRet = "";
        }
        return strRet;
    }

    /**
     * The application context is used for the Wi-Fi service rather than the activity. Each missing
     * piece (service, connection info, address) falls through to "".
     */
    public static String getMacAddress() {
        String strRet = null;
        try {
            WifiManager wifiMgr = (WifiManager) CommonActivity.getInstance().getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
            if (wifiMgr != null) {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                if (wifiInfo != null) {
                    strRet = wifiInfo.getMacAddress();
                }
            }
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(strRet)) {
            strRet = "";
        }
        return strRet;
    }

    public static String getDeviceName() {
        String strRet = Build.MODEL;
        log("DeviceName is " + strRet);
        return strRet;
    }

    /**
     * The tag is discarded. The message goes through log(String), so its "open_" and "GameStart"
     * side effects apply here too.
     */
    public static void logdebug(String tag, String msg) {
        log(msg);
    }

    public static String getDeviceVersion() {
        String strRet = Build.VERSION.RELEASE;
        log("DeviceVersion is " + strRet);
        return strRet;
    }

    /**
     * A missing key, or a value whose toString is null, gives "". If the package declares no
     * meta-data the cached bundle stays null, the lookup throws, the catch returns "", and the
     * next call queries the package manager again.
     */
    public static String getMetaData(String strName) {
        String strRet = "";
        try {
            if (metaData == null) {
                CommonActivity activity = CommonActivity.getInstance();
                PackageManager pkgManager = activity.getPackageManager();
                ApplicationInfo appInfo = pkgManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                metaData = appInfo.metaData;
            }
            Object obj = metaData.get(strName);
            if (obj != null) {
                strRet = obj.toString();
            }
            if (strRet == null) {
                strRet = "";
            }
            log(strName + "=" + strRet);
        } catch (Exception ignored) {
            strRet = "";
        }
        return strRet;
    }

    /**
     * A null value is stored as "". The engine preference "[S]"+key is written before any branch,
     * so getValue, which reads the preference first, finds the latest value even if the
     * system-settings write is skipped or fails. The sv1 to sv4 log tags for the one traced key
     * show which branch ran.
     */
    public static void setValue(String key, String value) {
        try {
            if (value == null) {
                value = "";
            }
            if ("pridetra_ps3_jsVersion".equals(key)) {
                log("sv1:" + value);
            }
            Cocos2dxHelper.setStringForKey("[S]"+key, value);

            CommonActivity activity = CommonActivity.getInstance();
            // System settings are written only when no permission prompt is showing and
            // canWriteSetting(false) reports true. Otherwise, or if putString throws, the value
            // lives only in the preference.
            if (Cocos2dxWebViewHelper.inPermissionTips || !activity.canWriteSetting(false)) {
                Cocos2dxHelper.setStringForKey("[S]"+key, value);
                if ("pridetra_ps3_jsVersion".equals(key)) {
                    log("sv3:" + value);
                }
            } else {
                try {
                    Settings.System.putString(activity.getContentResolver(), key, value);
                    if ("pridetra_ps3_jsVersion".equals(key)) {
                        log("sv2:" + value);
                    }
                } catch (Exception e) {
                    Cocos2dxHelper.setStringForKey("[S]"+key, value);
                    log(e);
                    if ("pridetra_ps3_jsVersion".equals(key)) {
                        log("sv4:" + value);
                    }
                }
            }
        } catch (Exception e) {
            log(e);
        }
    }

    /**
     * Lookup order is the "[S]" preference, then Settings.System under the bare key. Whatever is
     * still empty or null at the end is returned as "", and any exception also yields "".
     */
    public static String getValue(String key) {
        try {
            CommonActivity activity = CommonActivity.getInstance();
            String value = Cocos2dxHelper.getStringForKey("[S]"+key, "");
            if (TextUtils.isEmpty(value)) {
                value = Settings.System.getString(activity.getContentResolver(), key);
                if ("pridetra_ps3_jsVersion".equals(key)) {
                    log("gv2:"+value);
                }
            }

            // Self-filling case: a key such as "game.saved.machinecode" with nothing stored makes
            // getValue generate strMcode, save it through setValue, and read it back from system
            // settings first and the preference second. After that, the same call on a later
            // launch finds the stored value.
            if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(key) && key.endsWith(".saved.machinecode")) {
                if (TextUtils.isEmpty(strMcode)) {
                    genMCode();
                }
                if (!TextUtils.isEmpty(strMcode)) {
                    setValue(key, strMcode);
                    value = Settings.System.getString(activity.getContentResolver(), key);
                    if (TextUtils.isEmpty(value)) {
                        value = Cocos2dxHelper.getStringForKey("[S]"+key, "");
                    }
                }
            }

            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            if ("pridetra_ps3_jsVersion".equals(key)) {
                log("gv:"+value);
            }
            return value;
        } catch (Exception e) {
            log(e);
        }
        return "";
    }

    /**
     * Starts at true, so a failure to reach the Wi-Fi service reports Wi-Fi as enabled.
     */
    public static boolean isWifiEnabled() {
        boolean bRet = true;
        try {
            WifiManager wifiMgr = (WifiManager) CommonActivity.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            bRet = wifiMgr.isWifiEnabled();
        } catch (Exception e) {
            log(e);
        }
        return bRet;
    }

    /**
     * The SIM operator code is prefixed, for example "12345" becomes "SIM_12345". An empty
     * operator or a null service both give "SIM_TYPE_NOCARD".
     */
    public static String getSimType() {
        TelephonyManager tm = (TelephonyManager) CommonActivity.getInstance().getSystemService(android.content.Context.TELEPHONY_SERVICE);
        String sSimNetworkOperator = "";
        if (tm != null) {
            sSimNetworkOperator = tm.getSimOperator();
            if (TextUtils.isEmpty(sSimNetworkOperator)) {
                return "SIM_TYPE_NOCARD";
            }
            return "SIM_" + sSimNetworkOperator;
        }
        return "SIM_TYPE_NOCARD";
    }

    /**
     * Returns the SSID exactly as WifiInfo reports it, with no trimming. Any exception from these
     * calls propagates to the caller.
     */
    public static String getWifiApnName() {
        String strRet = "";
        WifiManager wifiMgr = (WifiManager) CommonActivity.getInstance().getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
        if (wifiMgr != null) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo != null) {
                strRet = wifiInfo.getSSID();
            }
        }
        return strRet;
    }

    /**
     * Failures leave the result as "". The requested flag does not affect versionName.
     */
    public static String getVersionName() {
        String strRet = "";
        try {
            String pkgName = CommonActivity.getInstance().getPackageName();
            strRet = CommonActivity.getInstance().getPackageManager().getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS).versionName;
            log("VersionName:" + strRet);
        } catch (Exception e) {
            log(e);
        }
        return strRet;
    }

    /**
     * Failures leave the result as 0, so callers should treat 0 as unknown.
     */
    public static int getVersionCode() {
        int iRet = 0;
        try {
            String pkgName = CommonActivity.getInstance().getPackageName();
            iRet = CommonActivity.getInstance().getPackageManager().getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS).versionCode;
            log("VersionCode:" + iRet);
        } catch (Exception e) {
            log(e);
        }
        return iRet;
    }

    /**
     * Reads a public static int field from the given R class. Passing the class to field.get works
     * because the field is static. A missing field is logged and reported as 0, so callers compare
     * against 0 rather than catching, although the signature still declares Exception.
     */
    public static int getResId(Class<?> r_class, String name) throws Exception {
        try {
            if (r_class != null) {
                Field field = r_class.getField(name);
                if (field != null)
                    return (Integer) field.get(r_class);
            }
        } catch (Exception e) {
            log(e);
        }
        return 0;
    }

    /**
     * Builds the nested R class name: ("com.x", "drawable", "icon") loads "com.x.R$drawable" and
     * reads its field "icon". An unknown package or type is logged and gives 0.
     */
    public static int getResId(String packagename, String type, String name) throws Exception {
        try {
            Class<?> r_class = Class.forName(packagename + ".R$" + type);
            if (r_class != null) {
                Field field = r_class.getField(name);
                if (field != null)
                    return (Integer) field.get(r_class);
            }
        } catch (Exception e) {
            log(e);
        }
        return 0;
    }

    /**
     * The info text is logged directly. The exception's message goes through log(String), so it
     * can trigger that method's messages.
     */
    public static void log(String strInfo, Exception e) {
        if (strInfo != null) {
            Log.e("debug", strInfo);
        }
        if (e != null) {
            log(e.getMessage());
        }
    }
    
    /**
     * Besides writing to the log, this method signals AppMainUI. A string starting "open_" sends
     * empty message 8000 when it contains "_kacahava" and 8001 when it contains "_appsflyer", and
     * both can fire. A "GameStart" prefix sends 900001, but only when an AppMainUI instance
     * exists. Null or empty strings do nothing.
     */
    public static void log(String strInfo) {
    	if (!TextUtils.isEmpty(strInfo)) {
            AppMainUI activity = AppMainUI.getInstance();
            if (strInfo.startsWith("open_")) {
                if (strInfo.indexOf("_kacahava")>0) {
                    AppMainUI.theMsgHandler.sendEmptyMessage(8000);
                }
                if (strInfo.indexOf("_appsflyer")>0) {
                    AppMainUI.theMsgHandler.sendEmptyMessage(8001);
                }
            }
            if (activity != null && strInfo.startsWith("GameStart")) {
                AppMainUI.theMsgHandler.sendEmptyMessage(900001);
            }
    		Log.e("debug", strInfo);
    	}
    }

    /**
     * Only the message is logged, and a null message is dropped by log(String), so no stack trace
     * is recorded.
     */
    public static void log(Exception e) {
        if (e != null) {
            log(e.getMessage());
        }
    }

    /**
     * 查询存储在本地的机型数据
     */
    public static void checkSys() {
        // Scans /system/build.prop line by line. The indexOf(...) > 0 test needs a prefix before
        // the key, so "ro.product.model=Pixel" matches but a line starting with ".product.model="
        // does not. A later matching line overwrites an earlier one, so the last match wins.
        try {
            File f = new File("/system/build.prop");
            if (f.isFile() && f.exists()) {
                InputStreamReader read = new InputStreamReader(new FileInputStream(f), "ASCII");
                BufferedReader localBufferedReader = new BufferedReader(read);
                String szTmp = null;
                while ((szTmp = localBufferedReader.readLine()) != null) {
                    // The else-if chain assigns each line to at most one field, checked in the
                    // order model, fingerprint, product name.
                    if (szTmp.indexOf(".product.model=") > 0)
                        sysMODEL = szTmp;
                    else if (szTmp.indexOf(".build.fingerprint=") > 0) {
                        sysFINGERPRINT = szTmp;
                    } else if (szTmp.indexOf(".product.name=") > 0) {
                        sysPRODUCT = szTmp;
                    }
                }
                localBufferedReader.close();
            }
        } catch (Exception e) {
            sysMODEL = null;
            sysPRODUCT = null;
            sysFINGERPRINT = null;
        }
    }

    /**
     * An empty title falls back to the application's label. A button is added only when its text
     * is non-empty. Any exception while building or showing the dialog is swallowed, so no dialog
     * appears.
     */
    public static void showAlertDialog(String strTitle, String strMessage, String strPositive, String strNegative) {
        try {
            CommonActivity activity = CommonActivity.getInstance();
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setIcon(R.drawable.icon);
            if (!TextUtils.isEmpty(strTitle)) {
                alertDialog.setTitle(strTitle);
            } else {
                PackageManager pm = activity.getPackageManager();
                alertDialog.setTitle(activity.getApplicationInfo().loadLabel(pm).toString());
            }
            alertDialog.setMessage(strMessage);
            if (!TextUtils.isEmpty(strPositive)) {
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, strPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        log("Dialog.OnClickListener.BUTTON_POSITIVE");
                        AppMainUI.getInstance().handleMessage(2, null);
                        AppMainUI.getInstance().finish();
                        Process.killProcess(Process.myPid());
                        System.exit(0);
                    }
                });
            }
            if (!TextUtils.isEmpty(strNegative)) {
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, strNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        log("Dialog.OnClickListener.BUTTON_NEGATIVE");
                    }
                });
            }
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning false leaves back handling to the dialog, so back still cancels it.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        log("Dialog.OnKeyListener.KEYCODE_BACK");
                    }
                    return false;
                }
            });
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    log("Dialog.OnCancelListener");
                }
            });
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Walks the running processes and looks up each one's ApplicationInfo by process name. Names
     * that are not installed package names throw, and the per-item catch skips them.
     * killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission to take effect.
     */
    public static void killOtherApp(Context context, String except) {
        int ver = Build.VERSION.SDK_INT;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        // 当前自己应用PID
        int curPid = android.os.Process.myPid();

        int nSize = procList.size();
        for (int i = 0; i < nSize; i++) {
            try {
                ActivityManager.RunningAppProcessInfo procInfo = procList.get(i);
                String name = procInfo.processName;
                int importance = procInfo.importance;
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(name, PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
                // Only the process whose name equals except is killed, and only if it is not this
                // process and not a system app. The importance check excludes nothing stronger
                // than foreground. The method returns after the first kill.
                if (importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && ver > Build.VERSION_CODES.FROYO && procInfo.pid != curPid && name.equals(except) && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    am.killBackgroundProcesses(name);
                    Log.v("debug", "kill : " + name + " , " + importance);
                    return;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 创建所有不存在的文件夹
     */
    public static boolean createDir(String str) {
        // Nothing is done if the full path already exists. Otherwise it is rebuilt one component
        // at a time: "/a/b" splits into "", "a", "b", giving "/", "//a" and "//a/b", which File
        // normalizes to "/", "/a" and "/a/b". A relative input such as "a/b" is therefore created
        // from the root. The first failed mkdir returns false.
        File file = new File(str);
        if (!file.exists()) {//如果文件夹不存在
            String[] paths = str.split("/");
            StringBuffer path = new StringBuffer();
            for (int i = 0; i < paths.length; i++) {
                path.append("/");
                path.append(paths[i]);
                file = new File(path.toString());
                if (!file.exists() && !file.mkdir()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Produces lowercase hex, two digits per byte, 32 characters in all. The < 0x10 check pads, so
     * byte 0x0a becomes "0a" rather than "a". A null input throws inside the try and yields "".
     */
    public static String md5(String value) {
        String strRet = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] encryption = md5.digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(2 * encryption.length);
            for (byte b : encryption) {
                int i = b & 0xff;
                if (i < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(i));
            }
            strRet = sb.toString();
        } catch (Exception ignored) {
        }
        return strRet;
    }

    /**
     * 存图
     *
     * @param filename 文件名
     * @param mBitmap  bitmap
     * @param quality  0~100
     * @param path     相对目标
     */
    public static String saveBitmap(String filename, Bitmap mBitmap, int quality, String path) {
        // Writes under getFilesDir()/path/filename, creating the folders first. The format is PNG,
        // which is lossless, so the quality argument does not change the output. The absolute path
        // is returned whether or not the write succeeded.
        if (filename == null || mBitmap == null || path == null) {
            return "";
        }
        String basePath = CommonActivity.getInstance().getFilesDir() + "/" + path;
        createDir(basePath);
        File f = new File(basePath, filename);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            mBitmap.compress(Bitmap.CompressFormat.PNG, quality, fOut);
            fOut.close();
        } catch (Exception e1) {
            log(e1);
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (Exception e) {
                    log(e);
                }
            }
        }
        if (f == null) {
            return "";
        }
        return f.getAbsolutePath();
    }

    /**
     * 获取缓存图片的文件夹
     */
    public static String getImageCachePath() {
        // With external storage mounted the folder is <sdcard>/data/data/<package>/head; otherwise
        // it is <filesDir>/head. A .nomedia entry is created if absent so media scanners skip the
        // images.
        String extDir = getSDcardPath();
        String cacheDir = extDir == null ?
                CommonActivity.getInstance().getFilesDir().getAbsolutePath() + File.separator + "head" :
                extDir + File.separator + "data" + File.separator + "data" + File.separator + CommonActivity.getInstance().getPackageName() + File.separator + "head";
        NativeHelper.createDir(cacheDir);
        //for .nomedia
        File nomedia = new File(cacheDir, ".nomedia");
        if (!nomedia.exists()) {
            nomedia.mkdir();
        }
        log(cacheDir);
        return cacheDir;
    }

    /**
     * Order of sources: the in-memory strMcode, then mcode.bin in the image cache folder, then a
     * new random UUID, which is written back to that file. If the write fails the UUID lives only
     * for this process. An outer exception returns whatever strMcode holds, possibly null.
     */
    private static String genMCode() {
        try {
            if (!TextUtils.isEmpty(strMcode)) {
                return strMcode;
            }

            //try file cache
            String destFilePath = getImageCachePath() + "/" + "mcode.bin";
            File destFile = new File(destFilePath);
            if (destFile.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(destFile);
                    int nLen = fis.available();
                    // available() serves as the file length. Only 1 to 127 bytes are accepted and
                    // read in one call, so a 36-character UUID fits. An empty file, or one of 128
                    // bytes or more, is ignored and replaced by a new value.
                    if (nLen > 0 && nLen < 128) {
                        byte[] nBuf = new byte[128];
                        if (fis.read(nBuf, 0, nLen) == nLen) {
                            strMcode = new String(nBuf, 0, nLen);
                        }
                    }
                } catch (Exception e) {
                    Log.d("debug", e.toString());
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                            Toolkits.log(e);
                        }
                    }
                }
            }


            if (TextUtils.isEmpty(strMcode)) {
                //mcode
                strMcode = UUID.randomUUID().toString();

                //resave
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(destFile);
                    fos.write(strMcode.getBytes());
                } catch (Exception e) {
                    Log.d("debug", e.toString());
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            Toolkits.log(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Toolkits.log(e);
        }

        return strMcode;
    }

    /**
     * 获得SD卡路径
     */
    public static String getSDcardPath() {
        // Returns null when storage is not mounted or the canonical path fails. getImageCachePath
        // relies on that null to choose internal storage.
        String sdcardPath = null;
        try {
            if (isAvaiableSDcard()) {
                sdcardPath = android.os.Environment.getExternalStorageDirectory().getCanonicalPath();
            }
        } catch (Exception e) {
            log(e);
        }
        return sdcardPath;
    }

    /**
     * sd卡是否可用
     */
    public static boolean isAvaiableSDcard() {
        // Only MEDIA_MOUNTED counts, so read-only mounted storage reports false.
        boolean bRet = false;
        try {
            bRet = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            log(e);
        }
        return bRet;
    }


    /**
     * Returns 1 or 0 rather than a boolean, like networkReachable.
     */
    public static int checkWritePermission() {
        if (ContextCompat.checkSelfPermission(CommonActivity.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        return 0;
    }

    public static void reInitCocos2dx() {
        CommonActivity.getInstance().initCocos2dx();
    }

    public static void downloadObbFile(int type) {
        // type 1 only asks for the storage permission. The download is started by a later call
        // with another type. The request code must match the permission result handler.
        if (type == 1) {
            ActivityCompat.requestPermissions(CommonActivity.getInstance(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, AppMainUI.WRITE_PERMISSION_CODE);
        } else {
            // With permission and the expansion files not yet delivered, the download is started
            // and the helper connected. Success restarts the app so the new files load, and
            // failure only shows a toast. If the files are already delivered, nothing happens.
            boolean hasPermission = (ContextCompat.checkSelfPermission(CommonActivity.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            if (hasPermission) {
                if (!CommonActivity.mObbHelper.expansionFilesDelivered()) {
                    CommonActivity.mObbHelper.downloadExpansionFiles(CommonActivity.getInstance(), new ObbHelperListener() {
                        @Override
                        protected void onSuccess() {
                            NativeHelper.restart();
                        }

                        @Override
                        protected void onFailed() {
                            Toast.makeText(CommonActivity.getInstance(), "downloadExpansionFiles onFailed.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // connect() runs after downloadExpansionFiles has registered the listener, so
                    // callbacks have somewhere to go.
                    CommonActivity.mObbHelper.connect();
                }
            } else {
                ActivityCompat.requestPermissions(CommonActivity.getInstance(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, AppMainUI.WRITE_PERMISSION_CODE);
            }
        }
    }

    /**
     * True when at least one account of type "com.google" is registered. An exception from
     * AccountManager propagates to the caller.
     */
    public static boolean ishasGoogleAccount() {
        boolean bRet = false;
        Account[] accounts = AccountManager.get(CommonActivity.getInstance()).getAccountsByType("com.google");
        if (accounts != null && accounts.length > 0) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Ignores its argument and returns "".
     */
    public static String registerPush(String param) {
        return "";
    }
}
