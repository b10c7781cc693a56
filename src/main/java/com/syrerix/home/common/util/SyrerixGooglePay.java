/*
 * Wraps the Play Billing client in one lazily created object that buys a single product, loads
 * product details, and looks up, acknowledges and consumes existing purchases, reporting each
 * outcome to two listeners as numeric codes. Each public entry point calls init and then runs its
 * query at once if the client is ready, or calls startConnection and runs it from
 * onBillingSetupFinished. A purchase goes from pay to querySkuDetailsAsync to launchBillingFlow,
 * and the result comes back through onPurchasesUpdated, which reports, acknowledges and consumes
 * it. pay, launchBillingFlow and onPurchasesUpdated pass per-purchase state through fields such as
 * the product type, payload, offer token and wait counter, so a second pay call overwrites the
 * state of one still in progress.
 */
package com.syrerix.home.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * init registers this object as the billing client's PurchasesUpdatedListener, so results of
 * launchBillingFlow arrive in onPurchasesUpdated below.
 */
public class SyrerixGooglePay implements PurchasesUpdatedListener {
    private final String TAG = SyrerixGooglePay.class.getSimpleName();
    private static SyrerixGooglePay instance;
    private BillingClient mBillingclient;
    private Context context;
    /**
     * Receives each JSONObject result from purchases and purchase queries; every report is
     * null-checked, so results are dropped while no listener is set.
     */
    private SyrerixGooglePayListener listener;
    /**
     * Receives product-detail lists with code 368 and subscription history with code 370.
     */
    private SyrerixGoogleProductListener productListener;
    JSONArray jsonArray = new JSONArray();
    private Timer timer;
    private final int MSG_PAY_WAIT = 10001;
    /**
     * Seconds left in the countdown that follows pay; pay resets it to 30 before each purchase.
     */
    private int payWaitTime = 30;
    /**
     * Set when querySkuDetailsAsync starts the product query; once it is true the countdown stops
     * on its next tick.
     */
    private boolean isAfootPay = false;
    /**
     * Bound to the main looper, so countdown ticks are delivered there one second apart.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PAY_WAIT:
                    Log.i(SyrerixGooglePay.class.getSimpleName(), "等待支付时长：" + payWaitTime);
                    // Once the product query has started, the countdown ends without any report.
                    if (isAfootPay) {
                        // removeMessages drops every pending MSG_PAY_WAIT, including a chain
                        // started by a second pay call.
                        handler.removeMessages(MSG_PAY_WAIT);
                    } else if (payWaitTime <= 0) {
                        handler.removeMessages(MSG_PAY_WAIT);
                        if (listener != null) {
                            JSONObject resultData = new JSONObject();
                            resultData.put("code", 364);
                            resultData.put("msg", "failure");
                            listener.onPurchasesUpdated(resultData);
                        }
                    } else {
                        payWaitTime--;
                        // Each tick posts the next one, so the chain keeps running until one of
                        // the two branches above ends it.
                        sendHandlerMessage();
                    }
                    break;
            }
        }
    };

    /**
     * Creates the instance on the first call and returns that same object afterwards; init must
     * still be called with a context before use, because the client is built there.
     */
    public static SyrerixGooglePay getInstance() {
        if (instance == null) {
            instance = new SyrerixGooglePay();
        }
        return instance;
    }

    /**
     * Posts a single MSG_PAY_WAIT tick to the main-looper handler, due one second from now.
     */
    private void sendHandlerMessage() {
        handler.sendEmptyMessageDelayed(MSG_PAY_WAIT, 1 * 1000);
    }

    private void startTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (PAY_TIME_OUT > 0) {
                    PAY_TIME_OUT--;
                } else {
                    if (listener != null) {
                        JSONObject resultData = new JSONObject();
                        resultData.put("code", 364);
                        resultData.put("msg", "failure");
                        listener.onPurchasesUpdated(resultData);
                    }
                }
            }
        }, 1 * 1000, 1 * 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private int PAY_TIME_OUT = 15;

    /**
     * 确认订单
     */
    public void acknowledged(Purchase purchase) {
        // Pending purchases and purchases already marked acknowledged are skipped, so calling this
        // again for a purchase that was acknowledged earlier does nothing.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // Needs mBillingclient to have been built by init; the request is identified only
                // by the purchase token.
                mBillingclient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(
                                    @NonNull BillingResult billingResult) {
                            }
                        });
            }
        }
    }

    /**
     * 消耗订单
     */
    public void consumePurchase(Purchase purchase) {
        // A null client, a null purchase or any state other than PURCHASED is ignored without a
        // report.
        if (mBillingclient != null && purchase != null
                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            // This local shadows the listener field, which is why the callback reaches the field
            // through SyrerixGooglePay.this.
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // 6 is BillingResponseCode.ERROR and is reported as code 4; every other
                    // response code is reported as code 3 with msg success.
                    if (billingResult.getResponseCode() == 6) {
                        if (SyrerixGooglePay.this.listener != null) {
                            JSONObject resultData = new JSONObject();
                            resultData.put("code", 4);
                            resultData.put("msg", "failure");
                            SyrerixGooglePay.this.listener.onPurchasesUpdated(resultData);
                        }
                        return;
                    } else {
                        if (SyrerixGooglePay.this.listener != null) {
                            JSONObject resultData = new JSONObject();
                            resultData.put("code", 3);
                            resultData.put("msg", "success");
                            SyrerixGooglePay.this.listener.onPurchasesUpdated(resultData);
                        }

                    }
                }
            };

            // Consuming ends ownership, which lets a one-time product be bought again; the
            // callback does not use the purchaseToken it is given.
            mBillingclient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * 初始化方法
     */
    public void init(Context context) {
        // A null argument keeps the context saved by an earlier call, which is what lets
        // queryPurchaseHistoryParams pass null.
        if (context != null)
            this.context = context;
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();
        // The client is built only once, from the argument rather than the field, so the first
        // call must pass a non-null context; later calls never rebuild the client or change its
        // context or listener.
        if (mBillingclient == null) {
            mBillingclient = BillingClient.newBuilder(context)
                    .setListener(this).enablePendingPurchases(pendingPurchasesParams)
                    .build();
        }
    }

    /**
     * Product type of the current purchase, subscriptions by default; pay overwrites it and
     * onPurchasesUpdated reads it to decide whether to acknowledge.
     */
    String productTypeIn = BillingClient.SkuType.SUBS;

    /**
     * 支付
     */
    void launchBillingFlow(ProductDetails skuDetails, String productType) {
        Log.w(TAG, "Google  pay---666666666666666" + skuDetails);
        ImmutableList productDetailsParamsList;
        // Subscriptions need an offer token: the token from pay's input is used when it is
        // non-empty, otherwise the first offer in the product's details.
        if (productType.equals("subs")) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetails = skuDetails.getSubscriptionOfferDetails();
            // Retrieve a value for "offerToken" by calling skuDetails.getSubscriptionOfferDetails()
            productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                    .setProductDetails(skuDetails)
                    // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                    // for a list of offers that are available to the user
                    .setOfferToken(offerIdToken.isEmpty() ? offerDetails.get(0).getOfferToken() : offerIdToken)
                    .build()
            );

            Log.w(TAG, "Google  pay---777777777777777777" + offerIdToken);
        } else {
            // One-time products are launched without an offer token.
            productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                    .setProductDetails(skuDetails)
                    .build()
            );
        }

        // Launch the billing flow
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(developerPayload)
                .build();

        BillingResult billingResult = mBillingclient.launchBillingFlow((Activity) context, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        // Only a failure to launch is reported here, with the raw billing response code; the
        // user's actual result arrives later in onPurchasesUpdated.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Google  pay---88888888888");
            if (listener != null) {
                JSONObject resultData = new JSONObject();
                resultData.put("code", responseCode);
                resultData.put("msg", "param invalid");
                listener.onPurchasesUpdated(resultData);
            }
        }
    }

    /**
     * The billing client calls this with each purchase result; a non-empty list and an empty or
     * null list are handled separately, so a non-OK result that still carries purchases produces
     * no report.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        if (list != null && list.size() > 0) {

            Log.w(TAG, "Google  pay---111111111---" + list.size());
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : list) {
                    // Pending purchases are skipped; each completed one is reported as 360 with
                    // the Purchase object, then acknowledged and consumed.
                    if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (listener != null) {
                            JSONObject resultData = new JSONObject();
                            resultData.put("code", 360);
                            resultData.put("msg", "success");
                            resultData.put("data", purchase);
                            listener.onPurchasesUpdated(resultData);
                        }
                        // Acknowledgement is skipped only when the stored type equals INAPP;
                        // consumePurchase runs for every type.
                        if (!productTypeIn.equals(BillingClient.SkuType.INAPP)) {
                            acknowledged(purchase);
                        }
                        consumePurchase(purchase);
                    }
                }
            }
        } else {
            // With no purchases, only user cancel (362) and already owned (363) are reported; any
            // other code, an OK with an empty list included, gives no callback.
            Log.w(TAG, "Google  pay---111111111---code" + responseCode);
            switch (responseCode) {
                case BillingClient.BillingResponseCode.USER_CANCELED:  //用户取消了谷歌应用内购买流程时返回的错误代码。
                    if (listener != null) {
                        JSONObject resultData = new JSONObject();
                        resultData.put("code", 362);
                        resultData.put("msg", "failure");
                        listener.onPurchasesUpdated(resultData);
                    }
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:   //无法购买物品，因为用户已经拥有了该商品。
                    if (listener != null) {
                        JSONObject resultData = new JSONObject();
                        resultData.put("code", 363);
                        resultData.put("msg", "failure");
                        listener.onPurchasesUpdated(resultData);
                    }
                    break;
            }
        }

    }

    String developerPayload = "";

    /**
     * Explicit subscription offer token; pay resets it to empty when the key is absent, so a token
     * from an earlier purchase is not reused.
     */
    String offerIdToken = "";
    /**
     * Counts consecutive reconnect attempts across all calls and is reset to 0 whenever a retried
     * connection finishes setup.
     */
    int retryCount = 0;

    /**
     * Starts a purchase from a JSON request whose keys productId, productType, developerPayload
     * and offerIdToken are all optional; a missing productId leaves it empty.
     */
    public void pay(JSONObject jsonObject) {
        // Uses the saved context, so an init with a context must already have run.
        init(context);
        String productId = "";
        String productType = null;
        if (jsonObject.containsKey("productId")) {
            productId = jsonObject.getString("productId");
        }
        if (jsonObject.containsKey("productType")) {
            productType = jsonObject.getString("productType");
            // Stored for onPurchasesUpdated only when present; otherwise the type from an earlier
            // pay call stays in place.
            productTypeIn = productType;
        }
        if (jsonObject.containsKey("developerPayload")) {
            developerPayload = jsonObject.getString("developerPayload");
        }
        if (jsonObject.containsKey("offerIdToken")) {
            offerIdToken = jsonObject.getString("offerIdToken");
        } else {
            offerIdToken = "";
        }
        // The countdown starts before the billing query, so its first tick comes one second later
        // whether or not the client is ready.
        payWaitTime = 30;
        sendHandlerMessage();

        if (mBillingclient != null && mBillingclient.isReady()) {
            querySkuDetailsAsync(productId, productType);
        } else {
            // When the client is not ready it connects first and runs the product query only if
            // setup returns OK; other setup codes produce no report here.
            Log.w(TAG, "Google  pay---3333333333");
            String finalProductId1 = productId;
            String finalProductType1 = productType;
            mBillingclient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.w(TAG, "Google  pay---0000000000000");
                        querySkuDetailsAsync(finalProductId1, finalProductType1);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A dropped connection goes to the bounded retry below with the same product
                    // id and type.
                    retryBillingServiceConnection(finalProductId1, finalProductType1);
                }
            });

        }
    }

    /**
     * Acknowledges and consumes each existing purchase of one type, using subscriptions when the
     * type is empty or null.
     */
    public void queryOldOrder(String productType) {
        init(context);
        if (TextUtils.isEmpty(productType)) {
            productType = BillingClient.SkuType.SUBS;
        }
        Log.w(TAG, "Google  pay--- productType" + productType);
        if (mBillingclient != null && mBillingclient.isReady()) {
            queryOldOrderAsync(productType);
        } else {
            String finalProductType = productType;
            mBillingclient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        queryOldOrderAsync(finalProductType);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });

        }
    }

    public void queryOldOrderAsync(String productType) {
        // This overload takes the type string directly; the returned purchases are not reported as
        // a list, and consumePurchase sends code 3 or 4 for each completed one.
        mBillingclient.queryPurchasesAsync(productType,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                         @NonNull List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            LogUtil.d(TAG, "onQueryPurchasesResponse" + list);
                            for (Purchase purchase : list) {
                                // acknowledged and consumePurchase check the purchase state
                                // themselves, so pending purchases in the list pass through
                                // untouched.
                                acknowledged(purchase);
                                consumePurchase(purchase);
                            }
                        } else {
                            // A failed query is reported as code 4, the same code consumePurchase
                            // uses for ERROR.
                            if (SyrerixGooglePay.this.listener != null) {
                                JSONObject resultData = new JSONObject();
                                resultData.put("code", 4);
                                resultData.put("msg", "failure");
                                listener.onPurchasesUpdated(resultData);
                            }
                        }
                    }
                });

    }

    /**
     * 异步查询订阅的历史购买记录
     */
    public void queryPurchaseHistoryParams() {
        // init(null) keeps the saved context, so an earlier init must already have built the
        // client.
        init(null);
        if (mBillingclient.isReady()) {
            queryPurchaseHistoryParams(true);
        } else {
            mBillingclient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.w(TAG, "Google  pay---0000000000000");
                        queryPurchaseHistoryParams(true);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });

        }
    }

    /**
     * 查询不同类型的订单状态
     */
    public void queryPurchases(JSONObject jsonObject) {
        // Reports the purchases the store currently lists for one type; jsonObject may be null or
        // lack productType, and then subscriptions are queried.
        init(context);
        String productType = BillingClient.SkuType.SUBS;
        if (jsonObject != null && jsonObject.containsKey("productType")) {
            productType = jsonObject.getString("productType");
        }

        // When the client is ready the query runs now; otherwise it runs from
        // onBillingSetupFinished, and a failed setup or dropped connection produces no report.
        if (mBillingclient != null && mBillingclient.isReady()) {
            queryPurchasesType(productType);
        } else {
            String finalProductType = productType;
            mBillingclient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        queryPurchasesType(finalProductType);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });

        }

    }

    void queryPurchasesType(String productType) {
        mBillingclient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                         @NonNull List<Purchase> list) {
                        // An OK response gives code 0 with the Purchase list; any other response
                        // gives -1, also with the list.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (listener != null) {
                                JSONObject resultData = new JSONObject();
                                resultData.put("code", 0);
                                resultData.put("msg", "success");
                                resultData.put("list", list);
                                listener.onPurchasesUpdated(resultData);
                            }
                        } else {
                            if (listener != null) {
                                JSONObject resultData = new JSONObject();
                                resultData.put("code", -1);
                                resultData.put("msg", "failure");
                                resultData.put("list", list);
                                listener.onPurchasesUpdated(resultData);
                            }
                        }

                    }
                }
        );
    }


    /**
     * 异步查询商品信息
     */
    public void querySkuDetails(JSONArray productIdList) {
        Log.w(TAG, "Google  pay---" + productIdList);
        Log.w(TAG, "Google  pay---");
        // Loads details for a batch of products; querySkuDetailsList handles the element format.
        init(context);
        if (mBillingclient != null && mBillingclient.isReady()) {
            querySkuDetailsList(productIdList);
        } else {
            Log.w(TAG, "Google  pay---3333333333");
            mBillingclient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        querySkuDetailsList(productIdList);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    retryBillingServiceConnection("", "");
                }
            });

        }
    }

    /**
     * Queries details for the single product being bought and, on success, passes each matching
     * entry to launchBillingFlow.
     */
    void querySkuDetailsAsync(String productId, String productType) {
        Log.w(TAG, "Google  pay---4444444444444" + productId);
        // Marks the purchase as under way so the main-looper countdown stops on its next tick.
        isAfootPay = true;
        // A null product type is queried as a subscription.
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(productId)
                                                .setProductType(productType != null ? productType : BillingClient.SkuType.SUBS)
                                                .build()))
                        .build();
        mBillingclient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(
                            @NonNull BillingResult billingResult,
                            @NonNull List<ProductDetails> productDetailsList) {
                        Log.w(TAG, "Google  pay---55555555555555   " + billingResult.getResponseCode() + productDetailsList);
                        // A null list or a non-OK response is reported as 361; an OK response
                        // whose list lacks the id launches nothing and reports nothing.
                        if (productDetailsList == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            if (listener != null) {
                                JSONObject resultData = new JSONObject();
                                resultData.put("code", 361);
                                resultData.put("msg", "failure");
                                listener.onPurchasesUpdated(resultData);
                            }
                        } else {
                            for (ProductDetails productDetails : productDetailsList) {
                                // Only details whose id equals the requested one start the billing
                                // flow.
                                if (productId.equals(productDetails.getProductId())) {
                                    launchBillingFlow(productDetails, productType);
                                }
                            }
                        }
                    }
                });


    }


    /**
     * Each element must be an object with productId and productType; one asynchronous query starts
     * per element, and a null array is reported as 369.
     */
    public void querySkuDetailsList(JSONArray productIdList) {
        if (productIdList == null) {
            if (listener != null) {
                JSONObject resultData = new JSONObject();
                resultData.put("code", 369);
                resultData.put("msg", "params invalid");
                listener.onPurchasesUpdated(resultData);
            }
            return;
        }
        // Clearing before the new queries start ties the count in querySkuDetails to this batch;
        // the product listener receives this same list object, so a later batch empties it.
        myProductDetails.clear();
        for (int i = 0; i < productIdList.size(); i++) {
            JSONObject jsonObject = productIdList.getJSONObject(i);
            querySkuDetails(jsonObject.getString("productId"), jsonObject.getString("productType"), productIdList.size());
        }

    }


    /**
     * Collects details from the batch's separate async queries; each callback appends here and
     * compares the size with the batch size.
     */
    private List<ProductDetails> myProductDetails = new ArrayList<>();

    /**
     * Queries one product of a batch and appends its matching details to myProductDetails.
     */
    void querySkuDetails(String productId, String productType, int productIdListSize) {
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(productId)
                                                .setProductType(productType != null ? productType : BillingClient.SkuType.SUBS)
                                                .build()))
                        .build();
        mBillingclient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(
                            @NonNull BillingResult billingResult,
                            @NonNull List<ProductDetails> productDetailsList) {
                        Log.w(TAG, "Google  pay---99999999999999code" + billingResult.getResponseCode());
                        // A failed response adds nothing, so the batch total is never reached and
                        // the product listener is not called for that batch.
                        if (productDetailsList != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (ProductDetails productDetails : productDetailsList) {

                                if (productId.equals(productDetails.getProductId())) {
                                    myProductDetails.add(productDetails);
                                    if (productListener != null) {
                                        // The listener fires once, when the last expected entry
                                        // arrives; for a batch of three ids, the third successful
                                        // response makes the size 3 equal productIdListSize 3 and
                                        // sends 368 with the whole list.
                                        if (myProductDetails.size() == productIdListSize) {
                                            productListener.onGoogleProductUpdated(368, myProductDetails);
                                        }
                                    }
                                }
                            }

                        }
                    }
                });


    }


    /**
     * Reconnects after a dropped connection, at most three times in a row, and restarts the
     * single-product query once setup returns OK.
     */
    void retryBillingServiceConnection(String finalProductId, String finalProductType) {
        // Worked example: counts of 0, 1 and 2 each allow an attempt and raise the count to 3; the
        // fourth consecutive call returns without connecting.
        if (retryCount >= 3) {
            return;
        }
        retryCount += 1;
        try {
            mBillingclient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    // Any finished setup, OK or not, resets the counter, so later disconnects get
                    // three fresh attempts.
                    retryCount = 0;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        querySkuDetailsAsync(finalProductId, finalProductType);
                    }

                }

                @Override
                public void onBillingServiceDisconnected() {

                    retryBillingServiceConnection(finalProductId, finalProductType);
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Carries each purchase and purchase-query result as a JSONObject with code and msg keys, plus
     * data or list on some successes.
     */
    public interface SyrerixGooglePayListener<T> {
        void onPurchasesUpdated(JSONObject data);
    }

    /**
     * Carries batch product details with code 368 and subscription history with code 370.
     */
    public interface SyrerixGoogleProductListener<T> {
        void onGoogleProductUpdated(int code, T data);
    }

    /**
     * Replaces any earlier listener, so results go to only one receiver at a time.
     */
    public void setSyrerixGooglePayListener(SyrerixGooglePayListener listener) {
        this.listener = listener;
    }

    public void setSyrerixGoogleProductListener(SyrerixGoogleProductListener listener) {
        this.productListener = listener;
    }

    /**
     * Only subscription history is queried; false returns at once.
     */
    private void queryPurchaseHistoryParams(boolean isSubs) {
        if (!isSubs) {
            return;
        }
        QueryPurchaseHistoryParams.Builder builder = QueryPurchaseHistoryParams.newBuilder();
        QueryPurchaseHistoryParams queryPurchaseHistoryParams = builder.setProductType(BillingClient.SkuType.SUBS).build();
        mBillingclient.queryPurchaseHistoryAsync(queryPurchaseHistoryParams,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult,
                                                          @Nullable List<PurchaseHistoryRecord> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.i(TAG, "QueryPurchaseHistoryParams res ok");
                            // A null list on success becomes an empty one, so the listener can
                            // tell success (a list) from failure (null).
                            if (list == null) {
                                list = new ArrayList();
                            }
                            if (productListener != null) {
                                productListener.onGoogleProductUpdated(370, list);
                            }
                        } else {
                            Log.i(TAG, "QueryPurchaseHistoryParams res err");
                            if (productListener != null) {
                                productListener.onGoogleProductUpdated(370, null);
                            }
                        }
                    }
                });
    }
}
