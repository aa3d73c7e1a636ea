/* Stand-in for the Cocos2d-x engine's Cocos2dxWebViewHelper (not the real engine): only the
 * permission-tips flag the project reads. */
package org.cocos2dx.lib;

public class Cocos2dxWebViewHelper {
    public static boolean inPermissionTips = false;
}
