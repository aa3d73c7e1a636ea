/* Stand-in for the cclink obbdownloader library's ObbInfo (not the real library): what the app says
 * about its expansion (.obb) files. */
package com.cclink.obbdownloader;

public interface ObbInfo {
    int getMainObbVersion();

    int getPatchObbVersion();

    long getMainObbFileSize();

    long getPatchObbFileSize();

    String getPublicKey();
}
