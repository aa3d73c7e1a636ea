/* Stand-in for anjlab's android-inapp-billing-v3 PurchaseInfo (not the real library): the raw
   purchase JSON and its signature as the store handed them back. */
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
    public final String responseData;
    public final String signature;

    public PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
    }
}
