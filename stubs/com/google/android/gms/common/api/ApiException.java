/* Stand-in for Google Play services' ApiException (not the real library):
 * a checked exception whose message starts with the status code, e.g. "12501: sign-in cancelled". */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
