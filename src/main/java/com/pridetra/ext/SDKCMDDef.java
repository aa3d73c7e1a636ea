package com.pridetra.ext;

/**
 * Names shared by the game script and the Java side: the keys of a command's JSON and one action
 * name for each command. A command's action name is also the local broadcast action it is sent as.
 */
public class SDKCMDDef {
    // keys of the JSON that the script hands to SDKCMDManager.callSDKCMD
    public static final String strCMD = "strCMD";
    /**
     * The parameter goes on the broadcast as a string extra under this same key, whether the JSON
     * held an object or a string.
     */
    public static final String strCMDParam = "strCMDParam";
    /**
     * Names the script function that gets an answer sent later, such as a payment or sign-in
     * result.
     */
    public static final String strCallback = "strCallback";

    /**
     * The values below are both the script's strCMD values and the broadcast actions. They match
     * exactly, case included, so renaming one breaks that command unless the script changes too.
     */
    public static final String appUIOnCreate = "appUIOnCreate";
    public static final String appUIOnDestroy = "appUIOnDestroy";
    public static final String initSDK = "initSDK";
    public static final String checktosetwritepermission = "checktosetwritepermission";
    public static final String sethead = "sethead";
    public static final String sethead2 = "sethead2";
    public static final String downloadobb = "downloadobb";
    public static final String ishasGoogleAccount = "ishasGoogleAccount";
    public static final String googlegetsku = "googlegetsku";
    public static final String googleenablepurchase = "googleenablepurchase";
    public static final String googleconsumepurchase = "googleconsumepurchase";
    public static final String googlerestorepurchases = "googlerestorepurchases";
    public static final String googleconsumeorder = "googleconsumeorder";
    public static final String googlequeryinventory = "googlequeryinventory";
    public static final String googlepurchase = "googlepurchase";
    public static final String facebooklogin = "facebooklogin";
    public static final String facebooklogout = "facebooklogout";
    public static final String facebookislogin = "facebookislogin";
    public static final String facebookgetuserId = "facebookgetuserId";
    public static final String facebookgetaccesstoken = "facebookgetaccesstoken";
    public static final String onTokenRefresh = "onTokenRefresh";
    public static final String initFireBaseEvent = "initFireBaseEvent";
    public static final String recordGameEvent = "recordGameEvent";
    public static final String initAppFlyerEvent = "initAppFlyerEvent";
    public static final String initgoogleloginsdk = "initgoogleloginsdk";
    public static final String googlelogin = "googlelogin";
    public static final String googlelogout = "googlelogout";
}
