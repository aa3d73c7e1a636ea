/* Stand-in for Google Sign-In's GoogleSignInClient (not the real library): the sign-in intent
 * (action "com.google.android.gms.auth.GOOGLE_SIGN_IN", package "com.google.android.gms", extra
 * "serverClientId"), and signOut/revokeAccess, which forget the signed-in account. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private static final String TAG = "GoogleSignInClient";
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setPackage("com.google.android.gms");
        intent.putExtra("serverClientId", options.serverClientId);
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.forgetAccount();
        Log.d(TAG, "signOut: signed-in account forgotten");
        return Task.forResult(null);
    }

    /**
     * Same as signOut here; the real call also revokes the granted scopes.
     */
    public Task<Void> revokeAccess() {
        GoogleSignIn.forgetAccount();
        Log.d(TAG, "revokeAccess: signed-in account forgotten");
        return Task.forResult(null);
    }
}
