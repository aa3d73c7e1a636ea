/*
 * Connects Google Play in-app billing to the game's JavaScript layer through local broadcasts. The
 * constructor registers one receiver per command. An appUIOnCreate broadcast then builds the
 * BillingProcessor, whose onBillingInitialized callback loads product details into inappDetails
 * and subsDetails and signals script through setProductInfo. Script commands read those details,
 * start, consume or restore purchases, and each answers with Base64-encoded JSON through
 * sdkmgr.setReturnResult. A completed purchase goes the other way: onProductPurchased posts
 * sdkPayCallBack to the GL thread, which calls verifyGooglepay in script. billingProcessor and
 * handler stay null until appUIOnCreate is received, so every command depends on that broadcast
 * arriving first.
 */
package com.pridetra.ext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.pridetra.AppMainUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBillingWrapper {

    /**
     * Registration happens at construction, so this object must exist before any command is
     * broadcast; a broadcast sent before its receiver is registered is not delivered to it.
     */
    public GoogleBillingWrapper()
    {
        registerCMD();
    }

    public void registerCMD() {
        registerCMD_appUIOnCreate();
        // The anonymous process reads billingProcessor when a result arrives, not when it is
        // registered, so it uses the processor from the latest initSDK call; a result that arrives
        // before any initSDK call finds the field still null.
        SDKCMDManager.getInstance().registerActivityResultProcess(new ActivityResultProcess() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                billingProcessor.handleActivityResult(requestCode, resultCode, data);
            }
        });
        registerCMD_appUIOnDestroy();
        registerCMD_googlegetsku();
        registerCMD_googleenablepurchase();
        registerCMD_googleconsumepurchase();
        registerCMD_googlerestorepurchases();
    }

    public void registerCMD_appUIOnCreate() {
        AppMainUI theAppMainUI = AppMainUI.getInstance();
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("wangbinpaylog", "GoogleBillingWrapper appUIOnCreate ");
                // Each appUIOnCreate broadcast runs initSDK again, so a repeated broadcast builds
                // a fresh handler and BillingProcessor that replace the previous ones.
                init();
            }
        };
        LocalBroadcastManager.getInstance(theAppMainUI).registerReceiver(mReceiver,
                new IntentFilter(SDKCMDDef.appUIOnCreate));
    }

    public void init()
    {
        initSDK();
    }

    /**
     * Wraps one completed purchase as {"responseData":…,"signature":…} and hands it,
     * Base64-encoded, to script for verification; it runs on the GL thread because
     * onProductPurchased posts it there.
     */
    public void sdkPayCallBack(String responseData, String signature) {
        String strResponsText = null;
        JSONObject SDKCMDData = null;
        try {
            SDKCMDData = new JSONObject();
            SDKCMDData.put("responseData", responseData);
            SDKCMDData.put("signature", signature);
        } catch (Exception e) {
            NativeHelper.log(e);
        }
        // NO_WRAP keeps the encoding on one line, and the Base64 alphabet has no quotes or
        // backslashes, so the text can sit inside the double-quoted script literal below without
        // escaping.
        strResponsText = android.util.Base64.encodeToString(SDKCMDData.toString().getBytes(), android.util.Base64.NO_WRAP);

        Cocos2dxJavascriptJavaBridge.evalString("JoyE.SDKManager.verifyGooglepay(\"" + strResponsText + "\");");
        SDKCMDManager.getInstance().clearCmdData();
    }

    public void initSDK()
    {
        // The handler is kept in a field so registerCMD_googlerestorepurchases can send restored
        // purchases down the same onProductPurchased path as new ones.
        handler = new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                Log.e("wangbinpaylog","GoogleBillingWrapper onProductPurchased=productId="+productId);
                // Both strings are read here and captured by the runnable, while the script call
                // itself is posted to the GL thread, where the Cocos2d-x JavaScript engine runs.
                String responseData = details.purchaseInfo.responseData;
                String signature = details.purchaseInfo.signature;
                AppMainUI theAppMainUI = AppMainUI.getInstance();
                theAppMainUI.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        sdkPayCallBack(responseData, signature);
                    }
                });
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Log.e("wangbinpaylog","GoogleBillingWrapper onPurchaseHistoryRestored");
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                // Errors are only logged, and no call reaches script from this callback.
                Log.e("wangbinpaylog","onBillingError=errorCode="+errorCode);
                JSONObject SDKCMDData = null;
                try {
                    SDKCMDData = new JSONObject();
                    SDKCMDData.put("errorCode", errorCode);
                } catch (Exception e) {
                    Log.e("wangbinpaylog","GoogleBillingWrapper crash"+e.toString());
                }

            }

            @Override
            public void onBillingInitialized() {
                //初始化结束
                Log.e("wangbinpaylog","GoogleBillingWrapper onBillingInitialized");
                // The product lookup waits for this callback because the processor can answer
                // queries only after its initialization has finished.
                initSkuList();
            }
        };
        AppMainUI theAppMainUI = AppMainUI.getInstance();
        billingProcessor = new BillingProcessor(theAppMainUI,null,handler);
        billingProcessor.initialize();
        Log.d("wangbinpaylog", "GoogleBillingWrapper initSDK ");
    }

    /**
     * Queries one fixed ID list twice, first as in-app products and then as subscriptions, stores
     * each answer under its product ID, and then signals script. A null in-app answer returns
     * early, leaving both detail maps unchanged. A null subscription answer keeps the in-app
     * entries but skips setProductInfo.
     */
    void initSkuList()
    {
        ArrayList<String> strItemids = new ArrayList<>();
        strItemids.add("com.babil.mafiaandroid.0.99");
        strItemids.add("com.babil.mafiaandroid.4.99");
        strItemids.add("com.babil.mafiaandroid.9.99");
        strItemids.add("com.babil.mafiaandroid.19.99");
        strItemids.add("com.babil.mafiaandroid.49.99");
        strItemids.add("com.babil.mafiaandroid.99.99");

        strItemids.add("com.babil.mafiaandroid.24.99");

        List<SkuDetails> pur = billingProcessor.getPurchaseListingDetails(strItemids);
        if (pur == null)
        {
            Log.e("wangbinpaylog","GoogleBillingWrapper pur == null");
            return;
        }
        // An empty list is only logged; the code continues, adds nothing and still queries
        // subscriptions.
        if (pur.size() == 0)
        {
            Log.e("wangbinpaylog","GoogleBillingWrapper pur.size() == 0 ");
        }
        for (SkuDetails val : pur){
            Log.e("wangbinpaylog","GoogleBillingWrapper purlist item.productId= "+val.productId);
        }
        //pur必然要填加到数组中
        putSkuJson(pur, inappDetails);

        // Both lookups write into skuDetailsAll through putSkuJson, so an ID returned by both
        // queries ends up mapped to its subscription details.
        List<SkuDetails> pur1 = billingProcessor.getSubscriptionListingDetails(strItemids);
        if (pur1 == null)
        {
            return;
        }
        putSkuJson(pur1,subsDetails);
        AppMainUI theAppMainUI = AppMainUI.getInstance();
        // setProductInfo carries no arguments; the details themselves are served by the
        // googlegetsku command, which returns inappDetails and subsDetails.
        theAppMainUI.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("JoyE.SDKManager.IAP.setProductInfo();");
            }
        });
    }

    /**
     * Adds each SkuDetails to skuDetailsAll and its JSON form to json, both keyed by productId, so
     * a repeated ID replaces the earlier entry. A conversion failure skips only that item, and
     * because skuDetailsAll is filled first, that item stays in the map with no JSON entry.
     */
    void putSkuJson(List<SkuDetails> pur, JSONObject json)
    {
        for (SkuDetails val : pur){
            try{
                skuDetailsAll.put(val.productId,val);
                JSONObject SKUJson = SkuDetailsToJSON(val);
                json.put(val.productId,SKUJson);

            } catch (Exception ex)
            {
                Log.e("wangbinpaylog",ex.toString());
            }
        }
    }

    /**
     * Copies the SkuDetails fields one to one under their own names. Android's JSONObject.put
     * removes the key when the value is null, so a null field is missing from the result rather
     * than present as null, and a NaN or infinite Double such as priceValue raises JSONException.
     */
    JSONObject SkuDetailsToJSON(SkuDetails item) throws JSONException
    {
        JSONObject ret = new JSONObject();
        ret.put("productId",item.productId);
        ret.put("title",item.title);
        ret.put("description",item.description);

        ret.put("isSubscription",item.isSubscription);
        ret.put("currency",item.currency);
        ret.put("priceLong",item.priceLong);
        ret.put("priceValue",item.priceValue);
        ret.put("priceText",item.priceText);

        ret.put("subscriptionPeriod",item.subscriptionPeriod);
        ret.put("subscriptionFreeTrialPeriod",item.subscriptionFreeTrialPeriod);
        ret.put("haveTrialPeriod",item.haveTrialPeriod);

        ret.put("introductoryPriceLong",item.introductoryPriceLong);
        ret.put("introductoryPriceValue",item.introductoryPriceValue);
        ret.put("introductoryPriceText",item.introductoryPriceText);
        ret.put("introductoryPricePeriod",item.introductoryPricePeriod);
        ret.put("haveIntroductoryPeriod",item.haveIntroductoryPeriod);
        ret.put("introductoryPriceCycles",item.introductoryPriceCycles);
        return ret;
    }

    /**
     * Releases the processor when the UI is destroyed. The receivers stay registered, and the
     * released processor stays in billingProcessor until the next appUIOnCreate replaces it.
     */
    public void registerCMD_appUIOnDestroy() {
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.d("receiver", "GoogleBillingWrapper registerCMD_appUIOnDestroy " + data);
                billingProcessor.release();
            }
        };
        AppMainUI theAppMainUI = AppMainUI.getInstance();
        LocalBroadcastManager.getInstance(theAppMainUI).registerReceiver(mReceiver,
                new IntentFilter(SDKCMDDef.appUIOnDestroy));
    }

    /**
     * Answers with a snapshot of both detail maps as {"inapp":{…},"subs":{…}}, Base64-encoded.
     * Before initSkuList has filled them, the answer is {"inapp":{},"subs":{}}. The command
     * parameter is logged but not otherwise used.
     */
    public void registerCMD_googlegetsku() {
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.d("receiver", "GoogleBillingWrapper registerCMD_googlegetSku " + data);
                String strResponsText = null;
                JSONObject SDKCMDData = null;
                try {
                    SDKCMDData = new JSONObject();
                    SDKCMDData.put("inapp", inappDetails);
                    SDKCMDData.put("subs", subsDetails);
                } catch (Exception e) {
                    NativeHelper.log(e);
                }
                strResponsText = android.util.Base64.encodeToString(SDKCMDData.toString().getBytes(), android.util.Base64.NO_WRAP);
                AppMainUI gl = AppMainUI.getInstance();
                gl.sdkmgr.setReturnResult(strResponsText);
            }
        };
        AppMainUI theAppMainUI = AppMainUI.getInstance();
        LocalBroadcastManager.getInstance(theAppMainUI).registerReceiver(mReceiver,
                new IntentFilter(SDKCMDDef.googlegetsku));
    }

    /**
     * Starts a store purchase of strProductId with strOrderId as the developer payload; optString
     * gives an empty string for a missing key. "success" is only the boolean that purchase
     * returns. The bought item arrives later: handleActivityResult triggers onProductPurchased,
     * which posts sdkPayCallBack.
     */
    public void registerCMD_googleenablepurchase() {
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppMainUI gl = AppMainUI.getInstance();
                String data = intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.e("wangbinpaylog","GoogleBillingWrapper registerCMD_googleenablepurchase " + data);
                JSONObject cmdDict = SDKCMDManager.parseSDKCMD(data);
                String productId = cmdDict.optString("strProductId");
                String developPayload = cmdDict.optString("strOrderId");
                boolean bret = billingProcessor.purchase(gl, productId,developPayload);
                if (bret){
                    Log.e("wangbinpaylog", "GoogleBillingWrapper billingProcessor.purchase=true ");
                }else {
                    Log.e("wangbinpaylog", "GoogleBillingWrapper billingProcessor.purchase=false ");
                }
                String strResponsText = null;
                JSONObject SDKCMDData = null;
                try {
                    SDKCMDData = new JSONObject();
                    SDKCMDData.put("success", bret);
                } catch (Exception e) {
                    NativeHelper.log(e);
                }
                strResponsText = android.util.Base64.encodeToString(SDKCMDData.toString().getBytes(), android.util.Base64.NO_WRAP);
                gl.sdkmgr.setReturnResult(strResponsText);
            }
        };
        AppMainUI theAppMainUI = AppMainUI.getInstance();
        LocalBroadcastManager.getInstance(theAppMainUI).registerReceiver(mReceiver,
                new IntentFilter(SDKCMDDef.googleenablepurchase));
    }

    /**
     * Consumes the owned in-app product so it can be bought again, and answers with nResult 1 when
     * consumePurchase returns true and 0 otherwise.
     */
    public void registerCMD_googleconsumepurchase() {
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.e("wangbinpaylog","GoogleBillingWrapper registerCMD_googleconsumepurchase " + data);
                JSONObject cmdDict = SDKCMDManager.parseSDKCMD(data);
                String productId = cmdDict.optString("strProductId");
                boolean bret = billingProcessor.consumePurchase(productId);
                String strResponsText = null;
                JSONObject SDKCMDData = null;
                try {
                    SDKCMDData = new JSONObject();
                    if (bret) {
                        SDKCMDData.put("nResult", 1);
                    }
                    else
                    {
                        SDKCMDData.put("nResult", 0);
                    }
                } catch (Exception e) {
                    NativeHelper.log(e);
                }
                strResponsText = android.util.Base64.encodeToString(SDKCMDData.toString().getBytes(), android.util.Base64.NO_WRAP);
                AppMainUI gl = AppMainUI.getInstance();
                gl.sdkmgr.setReturnResult(strResponsText);
            }
        };
        AppMainUI theAppMainUI = AppMainUI.getInstance();
        LocalBroadcastManager.getInstance(theAppMainUI).registerReceiver(mReceiver,
                new IntentFilter(SDKCMDDef.googleconsumepurchase));
    }

    /**
     * Refreshes owned purchases from the store, then replays each owned product with valid
     * transaction details through handler.onProductPurchased, so script gets a verifyGooglepay
     * call for each one as if it had just been bought.
     */
    public void registerCMD_googlerestorepurchases() {
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getStringExtra(SDKCMDDef.strCMDParam);
                Log.e("wangbinpaylog","GoogleBillingWrapper registerCMD_googlerestorepurchases " + data);
                boolean loaded = billingProcessor.loadOwnedPurchasesFromGoogle();
                List<String> ownedProducts = billingProcessor.listOwnedProducts();
                for (String productId : ownedProducts)
                {
                    TransactionDetails td = billingProcessor.getPurchaseTransactionDetails(productId);
                    if (td == null)
                    {
                        // When no in-app record exists for the ID, the subscription record is used
                        // instead.
                        td = billingProcessor.getSubscriptionTransactionDetails(productId);
                    }
                    boolean isvalid = billingProcessor.isValidTransactionDetails(td);
                    if(isvalid)
                    {
                        handler.onProductPurchased(productId,td);
                    }
                }

                String strResponsText = null;
                JSONObject SDKCMDData = null;
                try {
                    SDKCMDData = new JSONObject();
                    // alldone carries the result of loadOwnedPurchasesFromGoogle, not whether any
                    // purchase was replayed; the loop above runs over the owned list either way.
                    SDKCMDData.put("alldone",loaded);
                } catch (Exception e) {
                    NativeHelper.log(e);
                }
                strResponsText = android.util.Base64.encodeToString(SDKCMDData.toString().getBytes(), android.util.Base64.NO_WRAP);
                AppMainUI gl = AppMainUI.getInstance();
                gl.sdkmgr.setReturnResult(strResponsText);
            }
        };
        AppMainUI theAppMainUI = AppMainUI.getInstance();
        LocalBroadcastManager.getInstance(theAppMainUI).registerReceiver(mReceiver,
                new IntentFilter(SDKCMDDef.googlerestorepurchases));
    }

    /**
     * Null until the first appUIOnCreate broadcast, and replaced on each later one.
     */
    private BillingProcessor billingProcessor;
    private BillingProcessor.IBillingHandler handler;
    /**
     * Maps from product ID to SKU JSON, filled by initSkuList and returned by googlegetsku;
     * entries are added or replaced but never cleared here.
     */
    private final JSONObject inappDetails = new JSONObject();
    private final JSONObject subsDetails = new JSONObject();
    /**
     * Every fetched SkuDetails by product ID, in-app and subscription alike.
     */
    private final HashMap<String,SkuDetails> skuDetailsAll = new HashMap<>();

    private boolean mIsServiceConnected = false;
}
