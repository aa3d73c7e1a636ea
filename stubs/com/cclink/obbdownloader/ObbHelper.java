/* Stand-in for the cclink obbdownloader library's ObbHelper (not the real library): checks the
 * expansion files in the OBB folder for real; downloads need Google Play's licence server, which
 * is not here, so every download is refused and reported as failed. */
package com.cclink.obbdownloader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

public class ObbHelper {
    private static final String TAG = "ObbHelper";

    private final Context context;
    private final ObbInfo obbInfo;
    private boolean connected = false;

    public ObbHelper(Activity activity, ObbInfo obbInfo) {
        this.context = activity.getApplicationContext();
        this.obbInfo = obbInfo;
    }

    /** True only when both the main and the patch file are in the OBB folder with the given sizes. */
    public boolean expansionFilesDelivered() {
        boolean mainDelivered = fileDelivered("main", obbInfo.getMainObbVersion(), obbInfo.getMainObbFileSize());
        boolean patchDelivered = fileDelivered("patch", obbInfo.getPatchObbVersion(), obbInfo.getPatchObbFileSize());
        return mainDelivered && patchDelivered;
    }

    private boolean fileDelivered(String kind, int version, long expectedSize) {
        String name = kind + "." + version + "." + context.getPackageName() + ".obb";
        File obbDir = context.getObbDir();
        if (obbDir == null) {
            Log.d(TAG, "no OBB folder available, " + name + " not delivered");
            return false;
        }
        File file = new File(obbDir, name);
        if (!file.isFile()) {
            Log.d(TAG, file.getPath() + " not found");
            return false;
        }
        long size = file.length();
        if (size != expectedSize) {
            Log.d(TAG, file.getPath() + " has " + size + " bytes, expected " + expectedSize);
            return false;
        }
        Log.d(TAG, file.getPath() + " found with " + size + " bytes");
        return true;
    }

    public void downloadExpansionFiles(Activity activity, final ObbHelperListener listener) {
        Log.d(TAG, "downloadExpansionFiles for " + context.getPackageName());
        if (!licenceServerAllowsDownload()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed();
                }
            });
        }
    }

    /**
     * Stand-in for the Google Play licence server check that a download needs: there is no licence
     * server here, so it always refuses.
     */
    private boolean licenceServerAllowsDownload() {
        Log.w(TAG, "no Google Play licence server here: expansion file download refused");
        return false;
    }

    /** Would bind the download service's client; here only a flag is kept. */
    public void connect() {
        connected = true;
        Log.d(TAG, "connect: download client connected=" + connected);
    }

    /** Would unbind the download service's client; here only a flag is kept. */
    public void disconnect() {
        connected = false;
        Log.d(TAG, "disconnect: download client connected=" + connected);
    }
}
