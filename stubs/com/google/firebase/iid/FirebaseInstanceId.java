/* Stand-in for Firebase's FirebaseInstanceId (not the real library): there is no messaging
 * server here, so there is no token and getToken returns null. */
package com.google.firebase.iid;

import android.util.Log;

public class FirebaseInstanceId {
    private static final String TAG = "FirebaseInstanceId";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        Log.d(TAG, "getToken: no messaging server here, no token");
        return null;
    }
}
