/* Stand-in for Google Play services' AdvertisingIdClient (not the real library):
 * there is no advertising-id service here, so getAdvertisingIdInfo always throws an IOException. */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class AdvertisingIdClient {
    private static final String TAG = "AdvertisingIdClient";

    /**
     * Unlike the real call, this never throws IllegalStateException on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        Log.d(TAG, "no advertising-id service here");
        throw new IOException("No advertising-id service available (Google Play services stand-in)");
    }

    public static class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
