/*
 * Small helpers: a resource string read through the given Context, and exception logging passed to
 * NativeHelper.log.
 */
package com.pridetra.game.common;

import android.content.Context;

import com.pridetra.ext.NativeHelper;

public class Toolkits {

    public static String getString(int resId, Context context) {
        return context.getString(resId);
    }

    public static void log(Exception e) {
        NativeHelper.log(e);
    }
}
