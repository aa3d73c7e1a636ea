/* Stand-in for the Facebook SDK's GraphRequest (not the real library): there is no Graph server
   here, so executeAsync logs the request and answers the callback with an error response. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GraphRequest {
    private static final String TAG = "GraphRequest";

    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /**
     * The token and parameters are dropped here; the real SDK sends both.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /** Logs the request; the callback gets an error response, posted to the main looper. */
    public void executeAsync() {
        final String message = "no Facebook Graph server here: " + httpMethod + " " + graphPath + " not sent";
        Log.w(TAG, "executeAsync: " + message);
        if (callback == null) {
            return;
        }
        final GraphResponse response = new GraphResponse(message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }
}
