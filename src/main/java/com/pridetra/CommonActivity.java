/*
 * Hosts the Cocos2d-x game and prepares device and app information for it. onCreate builds the
 * expansion-file helper, stores a weak self reference and the application context, and gathers
 * system fields into a JSON string kept in NativeHelper.strSysInfo. Only after that does it start
 * Fabric with Crashlytics and its NDK kit. Other code reaches the running activity through
 * getInstance and getContext, which read the weak reference that onDestroy clears just before
 * ending the process. onStop disconnects the helper built in onCreate, so that helper must exist
 * before the first stop.
 */
package com.pridetra;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.cclink.obbdownloader.ObbHelper;
import com.cclink.obbdownloader.ObbInfo;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.pridetra.ext.InvokeHandler;
import com.pridetra.ext.MyHelpshiftImpl;
import com.pridetra.ext.NativeHelper;
import com.pridetra.ext.SDKCMDManager;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class CommonActivity extends Cocos2dxActivity {
    /**
     * Created once when the class loads and shared by every instance of the activity, so it
     * outlives any single activity.
     */
    public final static InvokeHandler theMsgHandler = new InvokeHandler();

    /**
     * Weak so this static does not keep a destroyed activity alive; set in onCreate and cleared in
     * onDestroy, so it is null before the first create and after destroy.
     */
    private static WeakReference<CommonActivity> self = null;
    private static Context context = null;

    /**
     * Static and replaced on each onCreate; onStop disconnects whichever helper the latest
     * onCreate stored.
     */
    public static ObbHelper mObbHelper = null;
    public SDKCMDManager sdkmgr = SDKCMDManager.getInstance();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built first so that onStop finds a helper created by this launch.
        mObbHelper = initObbHelper();

        NativeHelper.log("new CommonActivity");

        context = getApplicationContext();
        NativeHelper.killOtherApp(this, getPackageName());
        // Set before initCocos2dx runs, so getInstance already returns this activity while system
        // information is gathered.
        CommonActivity.self = new WeakReference<>(this);

        this.initCocos2dx();

        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
    }

    /**
     * Returns null whenever getInstance has no live activity, for example before onCreate or after
     * onDestroy; otherwise returns that activity's application context.
     */
    public static Context getContext() {
        CommonActivity activity = CommonActivity.getInstance();
        if (activity == null)
            return null;

        return activity.getApplicationContext();
    }

    /**
     * Logs the call and the value stored under the saved machine-code key; nothing else happens
     * here.
     */
    public void initSDK(final String strSessionId, final String strServerId) {
        NativeHelper.log("initSDK");
        NativeHelper.log(NativeHelper.getValue("ww3.saved.machinecode"));
    }

    /**
     * Looks up a string resource by its name rather than by id: NativeHelper.getResId turns the
     * name into an id, and Context.getString(int) reads the text. Any exception, such as a name
     * with no matching resource, is logged and an empty string is returned instead.
     */
    public String getString(String strName) {
        try {
            int id = NativeHelper.getResId(getPackageName(), "string", strName);
            String value = getString(id);
            NativeHelper.log(strName + "=" + value);
            return value;
        } catch (Exception e) {
            NativeHelper.log(e);
            return "";
        }
    }
    /**
     * Gathers system information in separate try blocks, so a failure in one stage is logged and
     * the later stages still run. A throw partway through the second block leaves the JSON with
     * only the keys put so far, and the later blocks still add firebase, ImageCache and referrer
     * to it.
     */
    public void initCocos2dx() {
        {
            try {
                // A failure here is only logged; the system information is still collected.
                NativeHelper.checkSys();
            } catch (Exception e) {
                NativeHelper.log(e);
            }
        }

        // Declared outside the blocks so each later block can add to the same object and check it
        // for null.
        JSONObject jsonSysInfo = null;
        {
            try {
                jsonSysInfo = new JSONObject();
                jsonSysInfo.put("FINGERPRINT", NativeHelper.sysFINGERPRINT);
                jsonSysInfo.put("MODEL", NativeHelper.sysMODEL);
                jsonSysInfo.put("PRODUCT", NativeHelper.sysPRODUCT);
                jsonSysInfo.put("PackageName", getPackageName());
                jsonSysInfo.put("VersionCode", NativeHelper.getVersionCode());
                jsonSysInfo.put("VersionName", NativeHelper.getVersionName());
                // "SDK" and "SDK_INT" both hold Build.VERSION.SDK_INT, so readers of either key
                // see the same number, e.g. 28 for both on an API 28 device.
                jsonSysInfo.put("SDK", android.os.Build.VERSION.SDK_INT);
                jsonSysInfo.put("DeviceName", NativeHelper.getDeviceName());
                jsonSysInfo.put("DeviceVersion", NativeHelper.getDeviceVersion());
                jsonSysInfo.put("Country", NativeHelper.getCountry());
                jsonSysInfo.put("Language", NativeHelper.getLanguage());
                jsonSysInfo.put("ChannelName", NativeHelper.getMetaData("ChannelName"));
                jsonSysInfo.put("SDK_INT", android.os.Build.VERSION.SDK_INT);

                // These Helpshift properties sit in the same try as the JSON puts, so an exception
                // from any earlier put skips them.
                MyHelpshiftImpl.addProperty("Country", NativeHelper.getCountry());
                MyHelpshiftImpl.addProperty("Language", NativeHelper.getLanguage());
                MyHelpshiftImpl.addProperty("Version", NativeHelper.getVersionName());

                // The WRITE_EXTERNAL key appears only when storage write permission is already
                // granted; without it the key is absent rather than set to another value.
                if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    jsonSysInfo.put("WRITE_EXTERNAL", "OK");
                }
            } catch (Exception e) {
                NativeHelper.log(e);
            }
        }

        {
            try {
                String firebase = NativeHelper.getFirebaseToken();
                // The firebase key is added only for a non-empty token; a null or empty token
                // leaves it out.
                if (jsonSysInfo != null && !TextUtils.isEmpty(firebase)) {
                    jsonSysInfo.put("firebase", firebase);
                }
            } catch (Exception e) {
                NativeHelper.log(e);
            }
        }

        {
            try {
                if (jsonSysInfo != null) {
                    jsonSysInfo.put("ImageCache", NativeHelper.getImageCachePath());

                    String strReferrer = NativeHelper.getValue("psreferrer");
                    // The referrer comes from the stored "psreferrer" value and is included only
                    // when non-empty.
                    if (!TextUtils.isEmpty(strReferrer)) {
                        jsonSysInfo.put("referrer", strReferrer);
                    }
                }

            } catch (Exception e) {
                NativeHelper.log(e);
            }
        }

        {
            try {
                if (jsonSysInfo != null) {
                    // Serialised once all stages finish; if jsonSysInfo were null, strSysInfo
                    // would keep whatever value it held before.
                    NativeHelper.strSysInfo = jsonSysInfo.toString();
                    NativeHelper.log(NativeHelper.strSysInfo);
                }
            } catch (Exception e) {
                NativeHelper.log(e);
            }
        }
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565 colour, no alpha, 16-bit depth, 8-bit stencil
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    /**
     * Reads the static into a local so the null check and get() use the same reference even if
     * onDestroy clears self in between. Returns null before onCreate, after onDestroy, or once the
     * activity has been collected.
     */
    public static CommonActivity getInstance() {
        WeakReference<CommonActivity> ref = self;
        return ref == null ? null : ref.get();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("debug", "----------------Base.onResume-----------------");
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("debug", "----------------Base.onPause-----------------");
    }

    @Override
    protected void onDestroy() {
        Log.d("debug", "----------------Base.onDestroy-----------------");

        super.onDestroy();

        // Cleared after super.onDestroy so getInstance and getContext return null from here on.
        self = null;

        // Ends the whole process, so every static value in it, including theMsgHandler, mObbHelper
        // and the system-info string, is rebuilt at the next launch.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0); // real QUIT
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        Log.d("debug", "----------------Base.onNewIntent-----------------");

        super.onNewIntent(newIntent);
        // Replaces the stored intent so a later getIntent returns this newest intent instead of
        // the one that launched the activity.
        this.setIntent(newIntent);
    }

    @Override
    protected void onStart() {
        Log.d("debug", "----------------AppMainUI.onStart-----------------");

        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d("debug", "----------------AppMainUI.onStop-----------------");

        super.onStop();
        // Disconnects the helper stored by the most recent onCreate, after the base class has
        // handled the stop.
        mObbHelper.disconnect();
    }

    //canWriteSetting 表明 有写设置的权限
    public boolean canWriteSetting(boolean request) {
        // Tries checks in order and returns true at the first that passes: EasyPermissions for
        // WRITE_SETTINGS, then on API 23 and above Settings.System.canWrite, which follows the
        // user's system-settings toggle, and below API 23 a plain checkSelfPermission. Returns
        // false when none passes.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_SETTINGS)) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                return true;
            }
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        return false;
    }

    /**
     * Implemented in the native library; calling it before that library is loaded throws
     * UnsatisfiedLinkError.
     */
    public native static void uploadUserHeadImage2android(final String filename);

    public native static void submitUserHead(final String uid, final String usernamestr, final String orian);


    /**
     * Describes the expansion files the helper should expect. Every value is fixed except the main
     * file version, which follows NativeHelper.getVersionCode, so the expected main version
     * changes with each build's version code.
     */
    private ObbHelper initObbHelper() {
        return new ObbHelper(this, new ObbInfo() {
            @Override
            public int getMainObbVersion() {
                //可从app/build.gradle中获取 *.versionCode
                return NativeHelper.getVersionCode();
            }

            @Override
            public int getPatchObbVersion() {
                return 1;
            }

            @Override
            public long getMainObbFileSize() {
                //返回obb文件字节大小
                return 245458352L;
            }

            @Override
            public long getPatchObbFileSize() {
                return 1;
            }

            @Override
            public String getPublicKey() {
                //从GooglePlay上生成的谷歌公钥
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw6+WBhmW0KyCV2KKdaXkh1KBkQrrm2DY7O3Zb7zrXU/lX06HBTkI6K94ji+nYlVp6YWnNJmSx6xtnW9CQsAw4zKBmc4QdLqd+D2fDOCHnuKhabnz+8DjfqZH4DoWs8PoI/+qhffZ55vkTN52DmItnc+9AA1r+EeYZ2HmrksNeNdiOERCuwx+SwBkj2Up90t5pVj9OXjpMSaDdA68wp4m3zC+6LMi/US2h3B4FCIzoCdQ2bH3l+dwhxz8A1tPsREcqCKBsEAjVAKwayrydjD8Ra4sYAKp+HtR7n95UShKnssK0UYSVghUJcZmk17y/jOI7PJyta7cHHDvqvpzMR4KywIDAQAB";
            }
        });
    }
}
