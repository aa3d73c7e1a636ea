package com.pridetra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.pridetra.ext.SDKCMDManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts AppMainUI as Android starts a launcher activity, with the process-wide state of the last
 * test (local broadcast receivers, the command door, the stand-ins' state) dropped first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.ShadowNatives.class)
public abstract class AppTestBase {

    /** The game's native library is not here: records what reached it. */
    @Implements(CommonActivity.class)
    public static class ShadowNatives extends ShadowActivity {
        /**
         * Static, so startApp clears it before each test.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void uploadUserHeadImage2android(String filename) {
            calls.add("uploadUserHeadImage2android " + filename);
        }

        @Implementation
        protected static void submitUserHead(String uid, String name, String data) {
            calls.add("submitUserHead " + uid + " " + name + " " + data);
        }
    }

    protected ActivityController<AppMainUI> controller;
    protected AppMainUI activity;

    @Before
    public void startApp() throws Exception {
        // the application makes the broadcast manager anew, as at a first launch
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        RuntimeEnvironment.getApplication().onCreate();
        // Drops the stored command, the reply and the ActivityResultProcess registrations of the
        // last test.
        setStatic(SDKCMDManager.class, "instance", null);
        // Product lists survive between tests because they are static, so they are emptied here.
        clearStatic(com.anjlab.android.iab.v3.BillingProcessor.class, "listedProducts");
        setStatic(com.google.android.gms.auth.api.signin.GoogleSignIn.class, "lastSignedInAccount", null);
        com.facebook.AccessToken.setCurrentAccessToken(null);
        ShadowNatives.calls.clear();
        ShadowLog.clear();
        // Runs after the resets and before the activity is built, so anything it sets up, such as
        // a listed product, is there when the app starts.
        beforeStart();
        controller = Robolectric.buildActivity(AppMainUI.class).setup();
        activity = controller.get();
        // Runs the main-looper work that the start posted, so tests begin with the start finished.
        idle();
    }

    /** What the device holds before the app starts; nothing unless a test says so. */
    protected void beforeStart() throws Exception {
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a command as the game script does; param is JSON text (an object or a string). */
    protected static String cmd(String action, String param) {
        // param is pasted in raw, so it must be valid JSON, and a string needs its own quotes, as
        // in "\"t1\"".
        String reply = SDKCMDManager.callSDKCMD("{\"strCMD\":\"" + action + "\",\"strCMDParam\":" + param
                + ",\"strCallback\":\"cb.done\"}");
        // Idles after the command, so answers posted to the main looper reach the script before
        // the caller checks.
        idle();
        return reply;
    }

    /** The next screen started for a result, passing over the system's permission requests. */
    protected Intent nextStarted() {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction()));
        return started == null ? null : started.intent;
    }

    protected static String decode(String base64) {
        // DEFAULT decoding also accepts the one-line NO_WRAP text the app sends.
        return new String(Base64.decode(base64, Base64.DEFAULT));
    }

    /** The messages logged under a tag, oldest first; the scripts the game got are under "Cocos2dxJavascriptJavaBridge". */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static List<String> scripts() {
        return logs("Cocos2dxJavascriptJavaBridge");
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        // Any other kind of static field throws ClassCastException here.
        if (value instanceof Collection) {
            ((Collection<?>) value).clear();
        } else {
            ((Map<?, ?>) value).clear();
        }
    }
}
