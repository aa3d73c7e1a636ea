package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;

import com.pridetra.ext.NativeHelper;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The app start; run alone with the log on the console, it is the README's start command.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void startShowsTheEngineAndReachesEveryBridge() throws Exception {
        assertTrue(shadowOf(activity).getContentView() instanceof Cocos2dxGLSurfaceView);
        // The activity must keep the screen on while the engine view is shown.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        JSONObject sysInfo = new JSONObject(NativeHelper.getSystemInfo());
        // These values are the app's own package name and version name, not the test package's.
        assertEquals("com.babil.mafiaandroid", sysInfo.getString("PackageName"));
        assertEquals("1.0", sysInfo.getString("VersionName"));

        // billing listed the store's products and told the script
        assertTrue(scripts().contains("JoyE.SDKManager.IAP.setProductInfo();"));
        assertTrue(logs("FirebaseAnalytics").contains("setAnalyticsCollectionEnabled true"));
        assertTrue(logs("AppsFlyer").contains("init"));
        // The trailing space is part of the logged message and must match exactly.
        assertTrue(logs("debug").contains("GooglePlayGameServices appUIOnCreate "));
        // no expansion files on this device
        assertTrue(!activity.mobbmanager.mbHaveObb);
    }
}
