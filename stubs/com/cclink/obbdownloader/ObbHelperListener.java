/* Stand-in for the cclink obbdownloader library's ObbHelperListener (not the real library): told
 * how an expansion file download ended. */
package com.cclink.obbdownloader;

public abstract class ObbHelperListener {
    protected abstract void onSuccess();

    protected abstract void onFailed();
}
