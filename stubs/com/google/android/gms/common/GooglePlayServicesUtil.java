/* Stand-in for Google Play services' GooglePlayServicesUtil (not the real library):
 * the availability check, answered by GoogleApiAvailability. */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
