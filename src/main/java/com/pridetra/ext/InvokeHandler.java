/*
 * A Handler whose final handleMessage discards every message, with two public static strings that
 * start as null.
 */
package com.pridetra.ext;

import android.os.Handler;
import android.os.Message;

public class InvokeHandler extends Handler {
    public static String upLoadHeadImageUrl = null;
    public static String upLoadHeadImageAuth = null;

    @Override
    public final void handleMessage(Message msg) {
    }

}
