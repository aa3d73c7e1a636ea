package com.pridetra;

import android.app.Application;
import android.support.v4.content.LocalBroadcastManager;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        // The manager is a process-wide singleton, so it must be created before any activity field
        // initialiser asks for it.
        super.onCreate();
        // AppMainUI builds its SDK bridges in field initialisers, before the activity has a
        // context, and they ask LocalBroadcastManager.getInstance(null) for the manager. That only
        // works once the manager exists, so it is created here, with the application context.
        LocalBroadcastManager.getInstance(this);
    }
}
