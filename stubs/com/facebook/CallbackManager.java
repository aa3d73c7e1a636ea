/* Stand-in for the Facebook SDK's CallbackManager (not the real library): the app forwards
   activity results to it; the one from Factory.create() hands login results to the callback
   registered for it through LoginManager.registerCallback. */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {
    /** True when the result belonged to the Facebook login screen and was handled. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
                }
            };
        }
    }
}
