/* Stand-in for anjlab's android-inapp-billing-v3 TransactionDetails (not the real library):
   wraps the PurchaseInfo of one purchase. */
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    public final PurchaseInfo purchaseInfo;

    /**
     * Only purchaseInfo is kept; the real class also holds productId, orderId and the purchase
     * time.
     */
    public TransactionDetails(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }
}
