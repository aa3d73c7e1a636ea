/*
 * Drives Facebook and Google sign-in through script commands, answering each login screen through
 * shadowOf(activity).receiveResult, and checks the script callbacks and query replies that follow.
 * It also covers the Facebook page link and the Graph likes check. install registers a package
 * with the shadow package manager so that checks for installed apps find it. lastScriptResult
 * decodes the Base64 JSON argument of the newest script call.
 */
package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pridetra.ext.SDKCMDManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Facebook and Google sign-in as the script drives them, and the Facebook page.
 */
public class LoginTest extends AppTestBase {

    private static JSONObject reply(String action) throws Exception {
        return new JSONObject(decode(cmd(action, "{}")));
    }

    /** The argument of the last script call, decoded from Base64. */
    private static JSONObject lastScriptResult(String function) throws Exception {
        // A script call has the form function("..."), and the text between the first and the last
        // quote is the Base64 payload.
        String script = scripts().get(scripts().size() - 1);
        assertTrue(script.startsWith(function + "(\""));
        return new JSONObject(decode(script.substring(script.indexOf('"') + 1, script.lastIndexOf('"'))));
    }

    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // The package is listed with the given versionCode, so later lookups see that version.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void facebookLoginReachesTheScriptAndTheQueries() throws Exception {
        cmd("initSDK", "{\"strSessionId\":\"s1\",\"strServerId\":\"7\"}");
        cmd("facebooklogin", "{}");
        Intent login = nextStarted();
        assertEquals("com.facebook.LOGIN", login.getAction());
        // The login result carries the access_token and user_id extras, and the script gets them
        // as token and userId.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "tok").putExtra("user_id", "u1"));
        idle();

        JSONObject result = lastScriptResult("JoyE.SDKManager.Facebook.LoginResultAndroid");
        assertEquals("u1", result.getString("userId"));
        assertEquals("tok", result.getString("token"));
        // After login, the query commands report nResult 1 and return the same user id and token.
        assertEquals(1, reply("facebookislogin").getInt("nResult"));
        assertEquals("u1", reply("facebookgetuserId").getString("strResult"));
        assertEquals("tok", reply("facebookgetaccesstoken").getString("strResult"));

        cmd("facebooklogout", "{}");
        // After logout, islogin gives 0 and the user id is empty text.
        assertEquals(0, reply("facebookislogin").getInt("nResult"));
        assertEquals("", reply("facebookgetuserId").getString("strResult"));
    }

    @Test
    public void cancelledFacebookLoginOnlyShowsAToast() {
        cmd("initSDK", "{\"strSessionId\":\"s1\",\"strServerId\":\"7\"}");
        cmd("facebooklogin", "{}");
        // A cancelled result has no data.
        shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        idle();

        // The only visible effect is a CANCELED toast; no LoginResultAndroid script is sent.
        assertEquals("CANCELED", ShadowToast.getTextOfLatestToast());
        for (String script : scripts()) {
            assertFalse(script.contains("LoginResultAndroid"));
        }
    }

    @Test
    public void googleSignInHandsEmailAndTokenToTheScript() throws Exception {
        cmd("initgoogleloginsdk", "{\"nGame\":\"1\"}");
        // without Play services there is no sign-in screen
        cmd("googlelogin", "{}");
        // Without the Play services package, googlelogin opens no sign-in screen.
        assertNull(nextStarted());

        install("com.google.android.gms", 1);
        cmd("googlelogin", "{}");
        Intent signIn = nextStarted();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        // The email and idToken extras reach the script as email and token.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("email", "p@example.com").putExtra("idToken", "g-token-1"));
        idle();
        JSONObject result = lastScriptResult("JoyE.SDKManager.Googleplay.onLoginResult");
        assertEquals("p@example.com", result.getString("email"));
        assertEquals("g-token-1", result.getString("token"));

        // signed in already: the cached account answers, and no sign-in screen opens
        int results = scripts().size();
        cmd("googlelogin", "{}");
        // Exactly one new script is sent, and it carries the cached token.
        assertEquals(results + 1, scripts().size());
        assertEquals("g-token-1", lastScriptResult("JoyE.SDKManager.Googleplay.onLoginResult").getString("token"));
        assertNull(nextStarted());
        // Neither the token nor the email may appear in the googlelogin or debug logs.
        for (String tag : new String[] {"googlelogin", "debug"}) {
            for (String message : logs(tag)) {
                assertFalse(message.contains("g-token-1") || message.contains("p@example.com"));
            }
        }

        cmd("googlelogout", "{}");
        // Logout clears the last signed-in account.
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));

        // a cancelled sign-in still answers the script, with no account, and ends the command
        cmd("googlelogin", "{}");
        shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        idle();
        // The cancelled result gives an empty token, and mstrSDKCMD is cleared.
        assertEquals("", lastScriptResult("JoyE.SDKManager.Googleplay.onLoginResult").getString("token"));
        assertNull(SDKCMDManager.getInstance().mstrSDKCMD);
    }

    @Test
    public void facebookPageOpensInTheAppOrTheBrowser() {
        // Without the Facebook app installed, doLikeUs opens the page's web address.
        activity.theFacebook.doLikeUs();
        assertEquals("https://www.facebook.com/ExampleGamePage",
                shadowOf(activity).getNextStartedActivity().getDataString());

        install("com.facebook.katana", 3002850);
        activity.theFacebook.doLikeUs();
        // With the Facebook app installed at this version, doLikeUs opens a facewebmodal URI that
        // wraps the page address instead.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("fb://facewebmodal/f?href="));

        // the likes are asked of the Graph API only for a logged-in user
        activity.theFacebook.checkLike();
        // No current token yet, so checkLike makes no Graph request.
        assertTrue(logs("GraphRequest").isEmpty());
        // A token that expires a minute from now counts as logged in.
        com.facebook.AccessToken.setCurrentAccessToken(
                new com.facebook.AccessToken("tok", "u1", System.currentTimeMillis() + 60000));
        activity.theFacebook.checkLike();
        // Exactly one Graph request is made for the logged-in user.
        assertEquals(1, logs("GraphRequest").size());
    }
}
