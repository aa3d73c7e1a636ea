/*
 * Sets mbHaveObb once the app UI is created. The constructor registers a local broadcast receiver
 * for the appUIOnCreate action, and when it fires it stores whether CommonActivity's OBB helper
 * reports the expansion files as delivered.
 */
package com.pridetra.ext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pridetra.AppMainUI;
import com.pridetra.CommonActivity;

/**
 * Knows whether the expansion (OBB) files are on the device, once the app UI is created.
 */
public class ObbManagerImpl {

    /**
     * Stays false until the appUIOnCreate broadcast arrives, so a read made earlier reports no
     * expansion files.
     */
    public boolean mbHaveObb = false;

    public ObbManagerImpl() {
        registerCMD();
    }

    public void registerCMD() {
        registerCMD_appUIOnCreate();
    }

    public void registerCMD_appUIOnCreate() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("receiver", "ObbManagerImpl appUIOnCreate");
                mbHaveObb = CommonActivity.mObbHelper.expansionFilesDelivered();
            }
        };
        // The manager has to exist already, because AppMainUI may not have an instance yet;
        // MyApplication creates it at start for that reason.
        LocalBroadcastManager.getInstance(AppMainUI.getInstance()).registerReceiver(receiver, new IntentFilter(SDKCMDDef.appUIOnCreate));
    }
}
