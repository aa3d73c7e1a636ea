/*
 * Sends script commands through cmd and checks what each leaves at once: a stored machine code and
 * analytics calls from initSDK, the native upload argument from sethead2, the Google-account
 * answer, and how the entry copes with malformed text or unknown names.
 */
package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.pridetra.ext.NativeHelper;
import com.pridetra.ext.SDKCMDManager;

import org.junit.Test;

/**
 * Commands that the script sends through SDKCMDManager's entry and that answer at once.
 */
public class ScriptCommandTest extends AppTestBase {

    @Test
    public void initSDKKeepsAMachineCodeAndTellsTheBridges() {
        cmd("initSDK", "{\"strSessionId\":\"s42\",\"strServerId\":\"7\"}");

        String code = NativeHelper.getValue("ww3.saved.machinecode");
        assertNotEquals("", code);
        // A second read returns the same value, so initSDK stored one code rather than one made
        // per read.
        assertEquals(code, NativeHelper.getValue("ww3.saved.machinecode"));
        assertTrue(logs("FirebaseAnalytics").contains("setUserProperty UserId=s42"));
        assertTrue(logs("FirebaseAnalytics").contains("setUserProperty ServerId=7"));
        assertTrue(logs("AppsFlyer").contains("setCustomerIdAndTrack s42"));
        assertTrue(logs("AppsFlyer").contains("startTracking"));
    }

    @Test
    public void sethead2HandsItsParamToTheNativeUpload() {
        cmd("sethead2", "{\"strParam\":\"head.png\"}");

        assertEquals("uploadUserHeadImage2android head.png", ShadowNatives.calls.get(0));
    }

    @Test
    public void ishasGoogleAccountAnswersByTheDevicesAccounts() {
        assertEquals("0", decode(cmd("ishasGoogleAccount", "{}")));

        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        // Adding an account of type com.google turns the decoded answer from 0 to 1.
        assertEquals("1", decode(cmd("ishasGoogleAccount", "{}")));
    }

    @Test
    public void commandDoorToleratesBadTextAndUnknownCommands() {
        assertEquals(0, SDKCMDManager.parseSDKCMD("not json").length());
        // Unparseable text and null both give an empty result rather than an exception.
        assertEquals(0, SDKCMDManager.parseSDKCMD(null).length());
        // no receiver answers: the reply is empty, and the next command's reply is its own
        assertEquals("", cmd("nosuchcommand", "{}"));
        // A bare JSON string as the argument still gets an answer from ishasGoogleAccount, while
        // initSDK given one replies empty.
        assertFalse(decode(cmd("ishasGoogleAccount", "\"\"")).isEmpty());
        assertEquals("", cmd("initSDK", "\"not json\""));
    }
}
