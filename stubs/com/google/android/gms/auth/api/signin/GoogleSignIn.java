/* Stand-in for Google Sign-In's GoogleSignIn (not the real library). The stand-in sign-in
 * screen hands back its result as the String extras "email" and "idToken" of the result Intent;
 * with an email the sign-in succeeds and becomes the last signed-in account of this process,
 * without one (or with no Intent) it fails with ApiException status 12501 (sign-in cancelled). */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    private static final String TAG = "GoogleSignIn";
    private static final int SIGN_IN_CANCELLED = 12501;
    private static volatile GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * The account is kept in memory only; the real one survives app restarts.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (TextUtils.isEmpty(email)) {
            Log.d(TAG, "sign-in result has no email: cancelled");
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(email, data.getStringExtra("idToken"));
        lastSignedInAccount = account;
        Log.d(TAG, "signed in as " + email);
        return Task.forResult(account);
    }

    static void forgetAccount() {
        lastSignedInAccount = null;
    }
}
