/* Stand-in for Google Play services' ConnectionResult (not the real library):
 * only the result codes the project names. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int CANCELED = 13;
}
