/*
 * Connects Google Play in-app billing to the game's JavaScript layer through local broadcasts and
 * static state. Each registerCMD_ method registers a LocalBroadcastManager receiver on the main UI
 * instance for one command action. That receiver reads the command parameter string, parses it
 * with SDKCMDManager and forwards it to the consume, inventory or purchase handler. initIAB checks
 * Play services, creates the shared IabHelper and sets mInited only when asynchronous setup
 * succeeds. dispose releases the helper and clears the flag, so a later initIAB builds a new one.
 * sdkPayCallBack returns purchase data and its signature to the script side through a stored
 * callback name.
 */
package com.android.inapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.android.inapp.util.IabHelper;
import com.android.inapp.util.IabResult;
import com.android.inapp.util.Purchase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.pridetra.AppMainUI;
import com.pridetra.CommonActivity;
import com.pridetra.ext.NativeHelper;
import com.pridetra.ext.SDKCMDDef;
import com.pridetra.ext.SDKCMDManager;

import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Google Play 应用内支付
 */
public class GooglePurchase {
	/**
	 * Becomes true only inside initIAB's setup callback and false again in dispose; initPurchase
	 * and initIAB read it to skip repeated setup.
	 */
	private static boolean mInited = false;
	/**
	 * Returns at once when mInited is set; otherwise it falls through with no further work.
	 */
	public static void initPurchase(){
		if(mInited)
			return;
	}
	/*内部支付方式*/
	public static IabHelper mHelper;
	//通过此项用于购买物品CMD
	private static String theProductIdWantBuy;
	private static String theExtraDataWantBuy;
	private static HashMap<String, Purchase>	purchaseData		=  new HashMap<String, Purchase>() ;				//购入的所有会收货品

	/**
	 * Holds one JSON object per product id for getProductInfo(String); stays null until assigned,
	 * so lookups return null before then.
	 */
	private static JSONObject productJson = null;
    private static Purchase thePurchaseWillConsume = null;
    public static String theProductInfo=null;

    public static String getProductInfo(){
        return "";
    }

    /**
     * Returns null both when productJson is unset and when optJSONObject finds no object under
     * productId.
     */
    public static JSONObject getProductInfo(String productId){
        if (productJson == null)
            return null;
        return productJson.optJSONObject(productId);
    }

	public static void registerCMD() {}

    /*
    * 消费某个产品，给某个产品做物品调整
    */
    public static void registerCMD_googleconsumeorder() {
        // Each call registers a new receiver instance, so calling this twice makes every matching
        // broadcast run doConsume twice.
        BroadcastReceiver mBroadcast = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent)
            {
			    String strCMDParam =  intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.d("receiver", "GooglePurchase registerCMD_googleconsumeorder "+strCMDParam);
				JSONObject orderCMDJson = SDKCMDManager.parseSDKCMD(strCMDParam);
                // optString yields an empty string when the key is absent, so doConsume can
                // receive "" rather than null.
                String theOrderWillConsume = orderCMDJson.optString("strOrderId");
                doConsume(theOrderWillConsume);
            }
        };
        LocalBroadcastManager.getInstance(AppMainUI.getInstance()).registerReceiver(mBroadcast, new IntentFilter(SDKCMDDef.googleconsumeorder));
    }
	/*
    * 查询商品库存
    */
	public static void registerCMD_googlequeryinventory() {
        BroadcastReceiver mBroadcast = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent)
            {
			    String strCMDParam =  intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.d("receiver", "GooglePurchase registerCMD_googlequeryInventory "+strCMDParam);
                // The parameter string is only logged; the no-argument queryInventory runs
                // whatever it contains.
                queryInventory();
            }
        };
        LocalBroadcastManager.getInstance(AppMainUI.getInstance()).registerReceiver(mBroadcast, new IntentFilter(SDKCMDDef.googlequeryinventory));
    }
    /*
    * 购买商品
    */
	public static void registerCMD_googlepurchase() {
        BroadcastReceiver mBroadcast = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent)
            {
			    String strCMDParam =  intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.d("receiver", "GooglePurchase registerCMD_googlepurchase "+strCMDParam);

				JSONObject p = SDKCMDManager.parseSDKCMD(strCMDParam);
                // Missing keys become empty strings, so doPurchase always gets two non-null
                // arguments.
                doPurchase(p.optString("strProductId"),p.optString("strParam"));
            }
        };
        LocalBroadcastManager.getInstance(AppMainUI.getInstance()).registerReceiver(mBroadcast, new IntentFilter(SDKCMDDef.googlepurchase));
    }
    public static final int RC_PAY_CODE = 20169001;

	public static void initIAB(){
		// Availability is checked before any helper exists; on failure the error code is logged
		// and mInited stays false.
		int error=GooglePlayServicesUtil.isGooglePlayServicesAvailable(CommonActivity.getInstance());
		if(error!= ConnectionResult.SUCCESS){
			NativeHelper.log("GooglePlay Services is not available!!! ErrorCode="+error);
			return;
		}
		// Both conditions are needed because dispose resets both. While setup is still pending,
		// mInited is false, so a second call here replaces mHelper with a fresh helper.
		if (mInited && mHelper!=null)
			return;
		NativeHelper.log("call initIAB");
		mHelper = new IabHelper(CommonActivity.getInstance());
		NativeHelper.log("Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				NativeHelper.log("Setup finished.");
				if (!result.isSuccess()) {
					NativeHelper.log("PURCHASE_DISABLED");
				}
				else{
					mInited = true;
					NativeHelper.log("PURCHASE_ENABLED");
				}

				 // Subscription support is queried and logged even when setup failed.
				 if (mHelper.subscriptionsSupported()) {
		         	NativeHelper.log("PURCHASE_SUB_ENABLED");
				 }
	             else{
	            	 NativeHelper.log("PURCHASE_SUB_DISABLED");
	             }
			}
		});
	}

	public static void dispose(){
		NativeHelper.log("Destroying helper.");
		// The helper is disposed before the field is nulled, so its resources are released while
		// the reference is still held.
		if (mHelper != null) mHelper.dispose();
		mInited = false;
		mHelper = null;
	}
	
	public static void doConsume(final Purchase thePurchase, boolean bAuto){}

	public static void doConsume(String strOrderId){}

	public static void doPurchase(String sProductId,String strParam){}


public static void finishAsyncOperation(String TAG) {}

    public static void onPurchaseFinish(Purchase purchase){}

	public static void queryInventory(List<String> strs){}

    public static void queryInventory() {}
	
	/**
	 * 获取 Google Play 服务连接错误信息
	 */
	private static String getErrorMessage(int errorCode){
	    // Maps Play services connection codes to English text. A code without a case, such as 12,
	    // falls through to the default sign-in message.
	    switch (errorCode) {
		    case 0:
		    	return "The connection was successful.";
			case 1:
				return "Google Play services is missing on this device.";
			case 2:
				return "The installed version of Google Play services is out of date.";
			case 3:
				return "The installed version of Google Play services has been disabled on this device.";
			case 6:
				return "Completing the connection requires some form of resolution.";
			case 7:
				return "A network error occurred.";
			case 8:
				return "An internal error occurred.";
			case 9:
				return "The version of the Google Play services installed on this device is not authentic.";
			case 10:
				return "The application is misconfigured.";
			case 11:
				return "The application is not licensed to the user.";
			case 13:
				return "The connection was canceled.";
			case 14:
				return "The timeout was exceeded while waiting for the connection to complete.";
			case 15:
				return "An interrupt occurred while waiting for the connection complete.";
			case 16:
				return "One of the API components you attempted to connect to is not available.";
			case 17:
				return "The client attempted to connect to the service but the user is not signed in.";
			case 18:
				return "Google Play service is currently being updated on this device.";
			case 19:
				return "Google Play service doesn't have one or more required permissions.";
			case 1500:
				return "This constant is deprecated. External storage is no longer required.";
			case 4:
				return "The client attempted to connect to the service but the user is not signed in.";
			case 5:
				return "The client attempted to connect to the service with an invalid account name specified.";
			default:
				return "Sign in with Google is not available!";
		}
	}

    public static void sdkPayCallBack(String str, String str2) {
        JSONObject json = null;
        try {
            // Wraps the raw purchase data under theJson and its signature under theSign.
            json = new JSONObject();
            json.put("theJson", str);
            json.put("theSign", str2);
        } catch (Exception e) {
            NativeHelper.log(e);
        }
        // NO_WRAP keeps the output on one line, and the Base64 alphabet has no quotes or
        // backslashes, so the value can sit inside the double-quoted JavaScript string built
        // below.
        String sPayInfo = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
        JSONObject cmdJson = null;
        try {
            // The pending command stored on SDKCMDManager supplies the name of the script
            // callback.
            cmdJson = new JSONObject(SDKCMDManager.getInstance().mstrSDKCMD);
        } catch (Exception e) {
            NativeHelper.log(e);
        }
        String strCallback = cmdJson.optString(SDKCMDDef.strCallback);
        // With no callback name this returns before clearCmdData, so the pending command stays
        // stored.
        if (strCallback.equals("")) {
            return;
        }
        try {
            // For callback "onPay" and payload "abc=", this evaluates onPay("abc="); in the script
            // engine.
            Cocos2dxJavascriptJavaBridge.evalString(strCallback + "(\"" + sPayInfo + "\");");
        } catch (Exception e) {
            NativeHelper.log(e);
        }
        // Runs even when evaluation threw, because that exception is caught and only logged above.
        SDKCMDManager.getInstance().clearCmdData();
    }
}
