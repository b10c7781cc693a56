// Stand-in for Google Play Billing (com.android.billingclient.api), written from this project's calls.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String productId;
    private final String purchaseToken;

    PurchaseHistoryRecord(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord{" + productId + ", " + purchaseToken + "}";
    }
}
