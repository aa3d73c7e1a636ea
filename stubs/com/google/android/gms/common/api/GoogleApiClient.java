/* Stand-in for Google Play services' GoogleApiClient (not the real library):
 * empty, the project only uses it as a parameter type. */
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
