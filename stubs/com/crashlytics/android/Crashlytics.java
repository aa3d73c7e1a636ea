/* Stand-in for Crashlytics' Crashlytics kit (not the real library): a Kit handed to
   Fabric.with; it does nothing by itself. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
