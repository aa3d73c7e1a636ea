/* Stand-in for Crashlytics' CrashlyticsNdk kit (not the real library): a Kit handed to
   Fabric.with; it does nothing by itself. */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
