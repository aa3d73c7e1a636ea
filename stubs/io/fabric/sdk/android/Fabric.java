/* Stand-in for Fabric's Fabric (not the real library): there is no crash report server here,
   so Fabric.with only logs the kits it was given. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static final String TAG = "Fabric";
    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        List<String> names = new ArrayList<String>();
        if (kits != null) {
            for (Kit kit : kits) {
                names.add(kit == null ? "null" : kit.getClass().getName());
            }
        }
        Log.i(TAG, "with " + names + ": no crash report server here, reports are not sent");
        return INSTANCE;
    }
}
