/*
 * Bridges the Cocos2d-x JavaScript layer to the Facebook login SDK through commands that arrive as
 * local broadcasts, with an optional JSON parameter string. The constructor registers six
 * receivers, one for each SDKCMDDef action. initSDK has to run before a login can report back,
 * because it creates the CallbackManager and registers the login callback, and the activity has to
 * forward its results through handleActivityResult. A successful login is pushed to JavaScript on
 * the GL thread as Base64-encoded JSON. The is-login, user-id and token queries instead store
 * their reply with sdkmgr.setReturnResult.
 */
package com.pridetra.ext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.pridetra.AppMainUI;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class FacebookSdkImpl {
    private final static String TAG = "debug";

    /**
     * Created only in initSDK, so it stays null until the first init command, and
     * handleActivityResult treats null as "not handled".
     */
    private CallbackManager mCallbackManager;
    /**
     * Set to true by the first initSDK call and never reset, so every later init command returns
     * at once.
     */
    public boolean bInitSdk;

    /**
     * Registers its receivers during construction, so AppMainUI.getInstance() must already return
     * the activity when this object is built, because LocalBroadcastManager needs a context.
     */
    public FacebookSdkImpl() {
        mCallbackManager = null;
        bInitSdk = false;
        registerCMD();
    }

    /**
     * Each call adds new receivers, so calling it again would make one broadcast run the matching
     * handler twice.
     */
    public void registerCMD() {
        registerCMD_initSDK();
        registerCMD_facebooklogin();
        registerCMD_facebooklogout();
        registerCMD_facebookislogin();
        registerCMD_facebookgetuserId();
        registerCMD_facebookgetaccesstoken();
    }

    public void registerCMD_initSDK()
    {
        BroadcastReceiver broadcastReceiver_initSDK = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String strParam = intent.getStringExtra(SDKCMDDef.strCMDParam);

                Log.d("receiver", "FacebookSdkImpl registerCMD_initSDK " + strParam);

                // parseSDKCMD is expected to return a JSONObject here; optString yields "" for any
                // missing key, so an absent id still reaches initSDK as an empty string.
                JSONObject param = SDKCMDManager.parseSDKCMD(strParam);

                String theSessionId = param.optString("strSessionId");
                String strServerId = param.optString("strServerId");

                initSDK(theSessionId, strServerId);
            }
        };


        LocalBroadcastManager lb = LocalBroadcastManager.getInstance(AppMainUI.getInstance());
        lb.registerReceiver(broadcastReceiver_initSDK, new IntentFilter(SDKCMDDef.initSDK));
    }

    public void registerCMD_facebooklogin()
    {
        BroadcastReceiver broadcastReceiver_facebooklogin = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only starts the login flow. The outcome arrives later through the callback that
                // initSDK registered, once the activity result reaches handleActivityResult.
                signIn();
            }
        };


        LocalBroadcastManager lb = LocalBroadcastManager.getInstance(AppMainUI.getInstance());
        lb.registerReceiver(broadcastReceiver_facebooklogin, new IntentFilter(SDKCMDDef.facebooklogin));
    }

    /**
     * Called on the GL thread from the login callback. It packs the id and token as JSON,
     * Base64-encodes it and evaluates a JavaScript call with it. For example,
     * {"userId":"42","token":"abc"} becomes one Base64 string placed inside the quoted argument.
     */
    public void sdkLoginCallBack(final String userId, final String accessToken) {

        AppMainUI appMainUI = AppMainUI.getInstance();
        JSONObject objJsonResult = null;

        try {
            objJsonResult = new JSONObject();
            objJsonResult.put("userId", userId);
            objJsonResult.put("token", accessToken);


        } catch (Exception e) {
            NativeHelper.log(e);
        }


        // NO_WRAP keeps the Base64 text on one line, and the Base64 alphabet has no quotes, so the
        // payload can sit inside a JavaScript string literal.
        byte[] byte_result = objJsonResult.toString().getBytes();
        String base64_result = Base64.encodeToString(byte_result, Base64.NO_WRAP);


        try {
            String data = "JoyE.SDKManager.Facebook.LoginResultAndroid(\"" + base64_result + "\");";

            Cocos2dxJavascriptJavaBridge.evalString(data);
        } catch (Exception e) {
            NativeHelper.log(e);
        }


        // Runs even when the JavaScript evaluation threw, because that exception is caught just
        // above.
        appMainUI.sdkmgr.clearCmdData();
    }

    public void registerCMD_facebooklogout()
    {
        BroadcastReceiver broadcastReceiver_facebooklogout = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                signOut();
            }
        };


        LocalBroadcastManager lb = LocalBroadcastManager.getInstance(AppMainUI.getInstance());
        lb.registerReceiver(broadcastReceiver_facebooklogout, new IntentFilter(SDKCMDDef.facebooklogout));
    }

    public void registerCMD_facebookislogin()
    {
        BroadcastReceiver broadcastReceiver_facebookislogin = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The answer is 1 or 0 and goes to sdkmgr.setReturnResult rather than to a
                // JavaScript call.
                int nResult = isSignedIn();

                JSONObject objJsonResult = null;

                try {
                    objJsonResult = new JSONObject();
                    objJsonResult.put("nResult", nResult);

                } catch (Exception e) {
                    NativeHelper.log(e);
                }


                // Uses the same Base64 JSON envelope as the login result, for example
                // {"nResult":1}.
                byte[] byte_result = objJsonResult.toString().getBytes();
                String base64_result = Base64.encodeToString(byte_result, Base64.NO_WRAP);


                AppMainUI appMainUI = AppMainUI.getInstance();
                appMainUI.sdkmgr.setReturnResult(base64_result);
            }
        };


        LocalBroadcastManager lb = LocalBroadcastManager.getInstance(AppMainUI.getInstance());
        lb.registerReceiver(broadcastReceiver_facebookislogin, new IntentFilter(SDKCMDDef.facebookislogin));
    }

    public void registerCMD_facebookgetuserId()
    {
        BroadcastReceiver broadcastReceiver_facebookgetuserId = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Holds "" when there is no live token, so the reply is then {"strResult":""}.
                String strResult = getUserIDFB();

                JSONObject objJsonResult = null;

                try {
                    objJsonResult = new JSONObject();
                    objJsonResult.put("strResult", strResult);

                } catch (Exception e) {
                    NativeHelper.log(e);
                }


                byte[] byte_result = objJsonResult.toString().getBytes();
                String base64_result = Base64.encodeToString(byte_result, Base64.NO_WRAP);


                AppMainUI appMainUI = AppMainUI.getInstance();
                appMainUI.sdkmgr.setReturnResult(base64_result);
            }
        };


        LocalBroadcastManager lb = LocalBroadcastManager.getInstance(AppMainUI.getInstance());
        lb.registerReceiver(broadcastReceiver_facebookgetuserId, new IntentFilter(SDKCMDDef.facebookgetuserId));
    }

    public void registerCMD_facebookgetaccesstoken()
    {
        BroadcastReceiver broadcastReceiver_facebookgetaccesstoken = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The raw token string is sent back in the reply and is empty when no unexpired
                // token exists.
                String strResult = getAccessToken();

                JSONObject objJsonResult = null;

                try {
                    objJsonResult = new JSONObject();
                    objJsonResult.put("strResult", strResult);

                } catch (Exception e) {
                    NativeHelper.log(e);
                }


                byte[] byte_result = objJsonResult.toString().getBytes();
                String base64_result = Base64.encodeToString(byte_result, Base64.NO_WRAP);


                AppMainUI appMainUI = AppMainUI.getInstance();
                appMainUI.sdkmgr.setReturnResult(base64_result);
            }
        };


        LocalBroadcastManager lb = LocalBroadcastManager.getInstance(AppMainUI.getInstance());
        lb.registerReceiver(broadcastReceiver_facebookgetaccesstoken, new IntentFilter(SDKCMDDef.facebookgetaccesstoken));
    }



    /**
     * The bInitSdk guard makes sure the login callback is registered with LoginManager only once,
     * however many init commands arrive.
     */
    public void initSDK(final String theSessionId, final String strServerId) {

        if (bInitSdk) {
            /**
             * already initialized
             */
            return;
        }

        bInitSdk = true;

        /**
         * init third sdk here
         */
        {
            NativeHelper.log("facebook initSdk");
            NativeHelper.log("signatures : " + FacebookSdk.getApplicationSignature(
                    AppMainUI.getInstance().getApplicationContext()
            ));

            // mCallbackManager must exist before any login result arrives; handleActivityResult
            // returns false until then.
            mCallbackManager = CallbackManager.Factory.create();

            // This one callback receives the outcome of every later signIn call, routed through
            // mCallbackManager.
            LoginManager.getInstance().registerCallback(mCallbackManager
                    , new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            AccessToken accessToken = loginResult.getAccessToken();


                            // A login result without a live token is only logged, and JavaScript
                            // gets no reply in that case.
                            if (accessToken != null && ! accessToken.isExpired()) {
                                final String strAccessToken = accessToken.getToken();
                                final String userId = accessToken.getUserId();

                                NativeHelper.log("in LoginResult, accessToken received");
                                // The JavaScript evaluation in sdkLoginCallBack is moved onto the
                                // Cocos2d-x GL thread instead of running in the SDK callback.
                                AppMainUI.getInstance().runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        sdkLoginCallBack(userId, strAccessToken);
                                    }
                                });
                            } else {
                                NativeHelper.log("in LoginResult, accessToken.isExpired");
                            }
                        }

                        @Override
                        public void onCancel() {
                            NativeHelper.log("FB.Login.onCancel");

                            // A cancel shows the message text that GooglePlayGameServices gives
                            // for ConnectionResult.CANCELED as a toast, and JavaScript is not
                            // told.
                            String strMessage = GooglePlayGameServices.getErrorMessage(ConnectionResult.CANCELED);
                            AppMainUI appMainUI = AppMainUI.getInstance();
                            Toast.makeText(appMainUI, strMessage, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(FacebookException e) {
                            NativeHelper.log("FB.Login.onError");
                            // An error shows its message as a toast, and nothing is sent to
                            // JavaScript.
                            if (e != null) {
                                AppMainUI appMainUI = AppMainUI.getInstance();
                                Toast.makeText(appMainUI, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }


    }


    /**
     * return the token if normal
     * return "" if any error
     */
    public static String getAccessToken() {
        // Static and independent of initSDK, because it reads the SDK's current token directly.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null || accessToken.isExpired()) {
            return "";
        }

        return accessToken.getToken();
    }

    /**
     * return the user id if normal
     * return "" if any error
     */
    public static String getUserIDFB() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null || accessToken.isExpired()) {
            return "";
        }

        return accessToken.getUserId();
    }

    /**
     * Returns 1 for a non-null, unexpired current token and 0 otherwise. The is-login reply
     * encodes this int.
     */
    public static int isSignedIn() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if(accessToken != null && !accessToken.isExpired())
            return 1;
        else
            return 0;
    }

    /**
     * Applies the same test as isSignedIn, as an instance method.
     */
    public int isLogin() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if(accessToken != null && !accessToken.isExpired())
            return 1;
        else
            return 0;
    }


    /**
     * Asks for the public_profile and email read permissions with the activity as host. The result
     * only counts once the activity passes it to handleActivityResult.
     */
    public void signIn() {
        AppMainUI appMainUI = AppMainUI.getInstance();

        LoginManager.getInstance().logInWithReadPermissions(appMainUI, Arrays.asList("public_profile", "email"));
    }

    public void signOut() {

        // Clears the SDK's current token, after which isSignedIn returns 0 and getAccessToken and
        // getUserIDFB return "".
        LoginManager.getInstance().logOut();
    }


    /**
     * Returns whether the CallbackManager consumed the result, and false before initSDK.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "ActivityResult.requestCode=" + requestCode);
        Log.d(TAG, "ActivityResult.resultCode=" + resultCode);

        if (mCallbackManager != null) {
            return mCallbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            return false;
        }
    }

    /**
     * Opens the page in the native app when its package is installed and falls back to a browser
     * otherwise.
     */
    public void doLikeUs() {

        AppMainUI appMainUI = AppMainUI.getInstance();

        try {
            // getPackageInfo throws when the package is absent, which lands in the catch and opens
            // the web address instead.
            PackageInfo packageInfo = appMainUI.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
            if (packageInfo.versionCode >= 3002850) {
                fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/ExampleGamePage"));

            }
            appMainUI.startActivity(fbIntent);
        } catch (Exception e) {
            appMainUI.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleGamePage")));
        }
    }

    public void checkLike() {
        // The user id forms the Graph path "/<id>/likes".
        String strUserId = FacebookSdkImpl.getUserIDFB();
        // Without a live token there is no user id, so no request is made.
        if (TextUtils.isEmpty(strUserId)) {
            return;
        }
        Log.d(TAG, strUserId);
        GraphRequest graphRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(), "/" + strUserId + "/likes", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
            }
        }
        );
        // executeAsync runs the request off the calling thread.
        graphRequest.executeAsync();
    }
}
