/* Stand-in for the Facebook SDK's LoginManager (not the real library): starts a Facebook login
   screen (action "com.facebook.LOGIN") for a result and turns that result into the current
   AccessToken and a call of the registered FacebookCallback. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The login screen gets an Intent with action "com.facebook.LOGIN" and a String ArrayList extra
 * "permissions", started with LOGIN_REQUEST_CODE. It hands back:
 * RESULT_OK with String extras "access_token" and "user_id" and an optional long "expires_at"
 * (epoch millis; default one hour from now) for a successful login;
 * RESULT_CANCELED when the user backed out.
 * RESULT_OK without "access_token" or "user_id", or any other result code, is reported as an error.
 */
public class LoginManager {
    private static final String TAG = "LoginManager";
    private static final long DEFAULT_TOKEN_LIFETIME_MILLIS = 60L * 60L * 1000L;
    private static final LoginManager INSTANCE = new LoginManager();

    public static final int LOGIN_REQUEST_CODE = 64206;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks =
            new HashMap<CallbackManager, FacebookCallback<LoginResult>>();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Login results that come through callbackManager go to callback. */
    public synchronized void registerCallback(CallbackManager callbackManager,
                                              FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        Log.d(TAG, "logInWithReadPermissions " + permissions);
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /** The current access token becomes null. */
    public void logOut() {
        Log.d(TAG, "logOut");
        // Only the token is cleared; the real logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Called by the CallbackManager from CallbackManager.Factory.create() (not by the app):
     * false for another request code; otherwise handles the login screen's result as described
     * in the class comment and returns true.
     */
    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        FacebookCallback<LoginResult> callback;
        synchronized (this) {
            callback = callbacks.get(callbackManager);
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "login cancelled");
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        String userId = data == null ? null : data.getStringExtra("user_id");
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
            String message = resultCode != Activity.RESULT_OK
                    ? "Facebook login screen returned result code " + resultCode
                    : "Facebook login screen returned no access_token or user_id";
            Log.w(TAG, message);
            if (callback != null) {
                callback.onError(new FacebookException(message));
            }
            return true;
        }
        long expiresAt = data.getLongExtra("expires_at",
                System.currentTimeMillis() + DEFAULT_TOKEN_LIFETIME_MILLIS);
        AccessToken accessToken = new AccessToken(token, userId, expiresAt);
        AccessToken.setCurrentAccessToken(accessToken);
        Log.d(TAG, "login succeeded for user " + userId);
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
        return true;
    }
}
