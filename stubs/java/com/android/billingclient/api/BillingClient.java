// Stand-in for Google Play Billing (com.android.billingclient.api), written from this project's calls.
// There is no Play store here: the client connects at once, returns the products it is asked for
// (no price is known: 0 micros), and answers unpaid, so no purchase ever completes (the flow ends as
// cancelled by the user). Only test code may call resetForTests(true): purchases then complete
// and stay owned until consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Store state is static and shared across clients; every answer is posted to the main looper.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class SkuType {
        public static final String INAPP = ProductType.INAPP;
        public static final String SUBS = ProductType.SUBS;
    }

    private static boolean paid;
    /** What the user owns (not yet consumed), and every purchase made, shared by all clients of the process. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> history = new ArrayList<>();

    /** For tests only: empties the store; paid true lets purchases complete. */
    public static void resetForTests(boolean isPaid) {
        synchronized (owned) {
            paid = isPaid;
            owned.clear();
            history.clear();
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * This build accepts a null listener and skipped enablePendingPurchases; Play Billing's
         * builder throws for either.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(new ProductDetails(product.getProductId(), product.getProductType()));
        }
        handler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    /**
     * The activity is ignored and no purchase screen appears; only the first product in the params
     * is looked at, and this method itself always answers OK.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails product = params.getProductDetailsParamsList().get(0).getProductDetails();
        final BillingResult result;
        final List<Purchase> bought;
        synchronized (owned) {
            if (find(product.getProductId()) != null) {
                result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "already owned");
                bought = null;
            } else if (!paid) {
                result = new BillingResult(BillingResponseCode.USER_CANCELED, "not paid");
                bought = null;
            } else {
                Purchase purchase = new Purchase(product.getProductId(), product.getProductType(), UUID.randomUUID().toString());
                owned.add(purchase);
                history.add(purchase);
                result = new BillingResult(BillingResponseCode.OK, "");
                bought = new ArrayList<>();
                bought.add(purchase);
            }
        }
        if (listener != null) {
            handler.post(() -> listener.onPurchasesUpdated(result, bought));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        queryPurchasesAsync(params.getProductType(), responseListener);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getProductType().equals(productType)) list.add(purchase);
            }
        }
        handler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> list = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : history) {
                if (purchase.getProductType().equals(params.getProductType())) {
                    list.add(new PurchaseHistoryRecord(purchase.getProductId(), purchase.getPurchaseToken()));
                }
            }
        }
        handler.post(() -> responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase;
        synchronized (owned) {
            purchase = findToken(params.getPurchaseToken());
            // Acknowledging is only a flag here: Play Billing's own checks are not made, and a
            // token already acknowledged answers OK again.
            if (purchase != null) purchase.acknowledged = true;
        }
        BillingResult result = new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, "");
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase;
        synchronized (owned) {
            purchase = findToken(params.getPurchaseToken());
            // Consuming drops the purchase from owned but keeps it in history, so the same product
            // can be bought again.
            if (purchase != null) owned.remove(purchase);
        }
        BillingResult result = new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, "");
        handler.post(() -> responseListener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    private static Purchase find(String productId) {
        for (Purchase purchase : owned) {
            if (purchase.getProductId().equals(productId)) return purchase;
        }
        return null;
    }

    private static Purchase findToken(String token) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(token)) return purchase;
        }
        return null;
    }
}
