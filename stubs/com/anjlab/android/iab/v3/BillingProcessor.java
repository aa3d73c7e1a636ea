/* Stand-in for anjlab's android-inapp-billing-v3 BillingProcessor (not the real library): there
   is no Play store service here; the store is a stand-in inside this class that lists nothing
   unless listProduct is called and owns only what its purchase screen handed back. */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * purchase() starts the store's purchase screen (action "com.android.vending.billing.PURCHASE",
 * String extras "productId" and "developerPayload") with PURCHASE_FLOW_REQUEST_CODE. The screen
 * hands back RESULT_OK with String extras "INAPP_PURCHASE_DATA" (purchase JSON with "productId")
 * and "INAPP_DATA_SIGNATURE" for a purchase; anything else is reported as a billing error.
 */
public class BillingProcessor {
    private static final String TAG = "BillingProcessor";
    /** Play billing's response code for an item that is not available for purchase. */
    private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    public static final int PURCHASE_FLOW_REQUEST_CODE = 32459;

    private static final List<SkuDetails> listedProducts = new ArrayList<SkuDetails>();

    private final IBillingHandler handler;
    private final Map<String, TransactionDetails> ownedProducts = new LinkedHashMap<String, TransactionDetails>();
    private final Map<String, TransactionDetails> ownedSubscriptions = new LinkedHashMap<String, TransactionDetails>();

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        // context and licenseKey are ignored here. The real processor binds to the Play billing
        // service and uses the key to check purchase signatures.
        this.handler = handler;
    }

    /**
     * Lists a product in the stand-in store (replacing one with the same id). This is the only
     * way a product gets listed: the store starts empty.
     */
    public static void listProduct(SkuDetails product) {
        synchronized (listedProducts) {
            SkuDetails old = findListed(product.productId);
            if (old != null) {
                listedProducts.remove(old);
            }
            listedProducts.add(product);
        }
    }

    public void initialize() {
        Log.i(TAG, "initialize: no Play store service here, using the stand-in store");
        // This reports initialized at once, unlike the real processor, which does so only once the
        // billing service is bound.
        handler.onBillingInitialized();
    }

    /** The listed in-app products among productIds; an empty list when none. */
    public List<SkuDetails> getPurchaseListingDetails(ArrayList<String> productIds) {
        return listedAmong(productIds, false);
    }

    /** The listed subscriptions among productIds; an empty list when none. */
    public List<SkuDetails> getSubscriptionListingDetails(ArrayList<String> productIds) {
        return listedAmong(productIds, true);
    }

    /** Starts the purchase screen for a listed product; an unlisted one is a billing error. */
    public boolean purchase(Activity activity, String productId, String developerPayload) {
        SkuDetails product;
        synchronized (listedProducts) {
            product = findListed(productId);
        }
        if (product == null) {
            Log.w(TAG, "purchase: " + productId + " is not listed in the store");
            handler.onBillingError(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, null);
            return false;
        }
        Intent intent = new Intent("com.android.vending.billing.PURCHASE");
        intent.putExtra("productId", productId);
        intent.putExtra("developerPayload", developerPayload);
        Log.d(TAG, "purchase: starting the purchase screen for " + productId);
        activity.startActivityForResult(intent, PURCHASE_FLOW_REQUEST_CODE);
        return true;
    }

    /** False for another request code; otherwise handles the purchase screen's result, true. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_FLOW_REQUEST_CODE) {
            return false;
        }
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode != Activity.RESULT_OK || purchaseData == null || signature == null) {
            Log.w(TAG, "purchase screen returned result code " + resultCode + " without a purchase");
            handler.onBillingError(resultCode, null);
            return true;
        }
        String productId;
        try {
            productId = new JSONObject(purchaseData).optString("productId");
        } catch (JSONException e) {
            Log.w(TAG, "purchase data is not JSON: " + purchaseData);
            handler.onBillingError(resultCode, e);
            return true;
        }
        if (TextUtils.isEmpty(productId)) {
            Log.w(TAG, "purchase data has no productId: " + purchaseData);
            handler.onBillingError(resultCode, null);
            return true;
        }
        // The signature is kept without being checked against a licence key, which the real
        // processor does before reporting a purchase.
        TransactionDetails details = new TransactionDetails(new PurchaseInfo(purchaseData, signature));
        SkuDetails product;
        synchronized (listedProducts) {
            product = findListed(productId);
        }
        synchronized (this) {
            if (product != null && product.isSubscription) {
                ownedSubscriptions.put(productId, details);
            } else {
                ownedProducts.put(productId, details);
            }
        }
        Log.d(TAG, "purchased " + productId);
        handler.onProductPurchased(productId, details);
        return true;
    }

    /** Removes an owned in-app purchase: true; false when it is not owned. */
    public synchronized boolean consumePurchase(String productId) {
        // Only the local map changes here; the real processor asks the store service to consume
        // the purchase.
        boolean owned = ownedProducts.remove(productId) != null;
        Log.d(TAG, "consumePurchase " + productId + (owned ? ": consumed" : ": not owned"));
        return owned;
    }

    /** No store service here to reload from: false, the owned purchases stay as they are. */
    public boolean loadOwnedPurchasesFromGoogle() {
        Log.w(TAG, "loadOwnedPurchasesFromGoogle: no Play store service here to reload from");
        return false;
    }

    /** The ids of the owned in-app products and subscriptions, in a new list. */
    public synchronized List<String> listOwnedProducts() {
        List<String> ids = new ArrayList<String>(ownedProducts.keySet());
        ids.addAll(ownedSubscriptions.keySet());
        return ids;
    }

    public synchronized TransactionDetails getPurchaseTransactionDetails(String productId) {
        return ownedProducts.get(productId);
    }

    public synchronized TransactionDetails getSubscriptionTransactionDetails(String productId) {
        return ownedSubscriptions.get(productId);
    }

    /** Non-null, with non-empty purchase data and signature. */
    public boolean isValidTransactionDetails(TransactionDetails details) {
        return details != null && details.purchaseInfo != null
                && !TextUtils.isEmpty(details.purchaseInfo.responseData)
                && !TextUtils.isEmpty(details.purchaseInfo.signature);
    }

    public void release() {
        Log.d(TAG, "release");
    }

    private static List<SkuDetails> listedAmong(ArrayList<String> productIds, boolean subscriptions) {
        List<SkuDetails> result = new ArrayList<SkuDetails>();
        if (productIds == null) {
            return result;
        }
        synchronized (listedProducts) {
            for (String id : productIds) {
                SkuDetails product = findListed(id);
                if (product != null && product.isSubscription == subscriptions && !result.contains(product)) {
                    result.add(product);
                }
            }
        }
        return result;
    }

    /** Call while holding listedProducts. */
    private static SkuDetails findListed(String productId) {
        for (SkuDetails product : listedProducts) {
            if (product.productId.equals(productId)) {
                return product;
            }
        }
        return null;
    }
}
