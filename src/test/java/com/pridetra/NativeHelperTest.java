/*
 * Checks the static NativeHelper calls against the test activity: app and device facts, values
 * kept in the local Cocos2dx store and in system settings, the machine code in mcode.bin, folders,
 * hashing, bitmap saving, and the intent, dialog or message each action produces. Statics that
 * hold a result (strSysInfo, strMcode) are cleared first so that the next call computes the value
 * anew.
 */
package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.babil.mafiaandroid.R;
import com.pridetra.ext.NativeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The statics that the engine's native side calls.
 */
public class NativeHelperTest extends AppTestBase {

    private static final String PKG = "com.babil.mafiaandroid";

    @Test
    public void deviceAndAppFacts() throws Exception {
        assertEquals("1.0", NativeHelper.getVersionName());
        assertEquals(1, NativeHelper.getVersionCode());
        assertEquals(R.string.app_name, NativeHelper.getResId(PKG, "string", "app_name"));
        // An unknown resource name yields 0 rather than an exception.
        assertEquals(0, NativeHelper.getResId(PKG, "string", "nosuch"));
        assertEquals("Game", activity.getString("app_name"));
        assertEquals("", activity.getString("nosuch"));
        assertEquals("", NativeHelper.getMetaData("ChannelName"));
        assertEquals("SIM_TYPE_NOCARD", NativeHelper.getSimType());
        assertEquals(Locale.getDefault().getCountry(), NativeHelper.getCountry());

        // Clearing strSysInfo makes getSystemInfo build its JSON anew rather than return text an
        // earlier call stored.
        NativeHelper.strSysInfo = null;
        NativeHelper.reInitCocos2dx();
        assertTrue(NativeHelper.getSystemInfo().contains("\"PackageName\":\"" + PKG + "\""));
    }

    @Test
    public void languageKeepsOnlyMainlandChineseAsZhCN() {
        // The default locale is shared by the whole process, so it is restored in finally; a
        // failed assertion would otherwise leave a Chinese or UK locale for later tests.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals("zh-CN", NativeHelper.getLanguage());
            // Worked cases: Simplified Chinese (zh, CN) gives zh-CN, zh with region HK becomes
            // zh-TW, and English in the UK gives just en, with no region.
            Locale.setDefault(new Locale("zh", "HK"));
            assertEquals("zh-TW", NativeHelper.getLanguage());
            Locale.setDefault(Locale.UK);
            assertEquals("en", NativeHelper.getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void valuesAreKeptLocallyAndInSystemSettingsWithAccess() {
        ContentResolver resolver = activity.getContentResolver();
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED on the write-settings app op bars system settings, so setValue has to keep
        // the value locally only.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), PKG, AppOpsManager.MODE_ERRORED);
        NativeHelper.setValue("coins", "10");
        assertEquals("10", NativeHelper.getValue("coins"));
        // The local copy lives in the Cocos2dx store under the key with an [S] prefix.
        assertEquals("10", Cocos2dxHelper.getStringForKey("[S]coins", ""));
        assertNull(Settings.System.getString(resolver, "coins"));

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), PKG, AppOpsManager.MODE_ALLOWED);
        NativeHelper.setValue("coins", "20");
        assertEquals("20", Settings.System.getString(resolver, "coins"));
        assertEquals("20", NativeHelper.getValue("coins"));
    }

    @Test
    public void localValueIsReadBeforeTheSystemSetting() {
        // getValue reads the local store first: with only the system setting present it returns 3,
        // and after setValue stores 4 it returns 4.
        Settings.System.putString(activity.getContentResolver(), "level", "3");
        assertEquals("3", NativeHelper.getValue("level"));
        NativeHelper.setValue("level", "4");
        assertEquals("4", NativeHelper.getValue("level"));
        assertEquals("", NativeHelper.getValue("missing"));
    }

    @Test
    public void machineCodeComesFromMcodeBinOrIsMadeAndKeptThere() throws Exception {
        File mcode = new File(NativeHelper.getImageCachePath(), "mcode.bin");
        // Resetting strMcode by reflection makes the next read consult mcode.bin rather than a
        // value held in the static.
        setStatic(NativeHelper.class, "strMcode", null);
        try (FileOutputStream out = new FileOutputStream(mcode)) {
            out.write("code-1".getBytes());
        }
        // Different prefixes (a, b) ending in .saved.machinecode both yield the machine code, not
        // a stored value.
        assertEquals("code-1", NativeHelper.getValue("a.saved.machinecode"));

        setStatic(NativeHelper.class, "strMcode", null);
        assertTrue(mcode.delete());
        // With the file gone, a new code is made, written into mcode.bin and returned unchanged on
        // the next read.
        String made = NativeHelper.getValue("b.saved.machinecode");
        assertNotEquals("code-1", made);
        assertEquals(made, new String(Files.readAllBytes(mcode.toPath())));
        assertEquals(made, NativeHelper.getValue("b.saved.machinecode"));
    }

    @Test
    public void foldersHashesAndPictures() {
        String dir = activity.getFilesDir() + "/a/b/c";
        assertTrue(NativeHelper.createDir(dir));
        assertTrue(new File(dir).isDirectory());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NativeHelper.md5("abc"));
        // null gives the empty string rather than a NullPointerException.
        assertEquals("", NativeHelper.md5(null));

        String saved = NativeHelper.saveBitmap("p.png", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), 100, "pics");
        assertEquals(new File(activity.getFilesDir(), "pics/p.png").getAbsolutePath(), saved);
        assertTrue(new File(saved).length() > 0);
        // A .nomedia file in the image cache folder keeps Android's media scanner from listing its
        // pictures.
        assertTrue(new File(NativeHelper.getImageCachePath(), ".nomedia").exists());
    }

    @Test
    public void urlsAlertRestartAndMessages() {
        NativeHelper.openUrl("https://example.com/news");
        // getNextStartedActivity hands out each recorded intent once, so the checks must follow
        // the calls in order.
        assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.openAppsInMarket();
        assertEquals("market://details?id=" + PKG, shadowOf(activity).getNextStartedActivity().getDataString());

        NativeHelper.showAlertDialog("Update", "A new version is out", "Quit", "Later");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The third argument labels the positive button and the fourth the negative one.
        assertEquals("Later", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Quit", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        NativeHelper.restart();
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppMainUI.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        NativeHelper.invoke(7, "a", "b");
        assertTrue(CommonActivity.theMsgHandler.hasMessages(7));
        assertEquals(0, NativeHelper.checkWritePermission());
    }
}
