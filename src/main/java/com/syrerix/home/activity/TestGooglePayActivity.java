/*
 * Exercises Google Play billing through the SyrerixGooglePay singleton. initView initialises it,
 * registers this activity as both its purchase listener and its product listener, and queries the
 * "test7" subscription; buttons then start a purchase or query again. Billing results arrive
 * through onPurchasesUpdated and onGoogleProductUpdated, and converter results through apply. All
 * three move their work onto the UI thread before touching views. A separate PayPal helper
 * registers its callbacks before starting an order.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrerix.home.R;
import com.syrerix.home.common.pcm.NaxVideoConverterEnum;
import com.syrerix.home.common.pcm.NaxVideoConverterListener;
import com.syrerix.home.common.util.SyrerixGooglePay;
import com.paypal.checkout.PayPalCheckout;
import com.paypal.checkout.createorder.CreateOrder;
import com.paypal.checkout.createorder.CreateOrderActions;
import com.paypal.checkout.order.OnCaptureComplete;

import java.util.List;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

public class TestGooglePayActivity extends BaseActivity  implements SyrerixGooglePay.SyrerixGooglePayListener, SyrerixGooglePay.SyrerixGoogleProductListener, NaxVideoConverterListener {

    /**
     * Sends a one-element array that describes test7 as a subscription. The query still goes out
     * if building the object throws, possibly with an empty array.
     */
    private void queryGoogleProductPrice() {
        JSONArray productIdArray = new JSONArray();
        JSONObject productIdObject = null;
        try {
            productIdObject = new JSONObject();
            productIdObject.put("productId", "test7");
            productIdObject.put("productType", "subs");
            productIdArray.add(productIdObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SyrerixGooglePay.getInstance().querySkuDetails(productIdArray);
    }

    private void startPayPalPayment(String token) {
//根据下发的token配置完成支付回调
        PayPalCheckout.registerCallbacks(approval -> {
            approval.getOrderActions().capture((OnCaptureComplete) result -> Log.i("startPayPalPayment", result.toString()));
        }, () -> Log.i("startPayPalPayment", "我取消了"), error -> Log.i("startPayPalPayment", error.toString()));

//配置下单参数
        PayPalCheckout.startCheckout(new CreateOrder() { // 步骤一
            @Override
            public void create(@NotNull CreateOrderActions createOrderActions) {
                createOrderActions.set(token); // 订单id
            }
        });
    }

    @Override
    public void apply(long l, int progress, NaxVideoConverterEnum type) {
        // Callers may report from a worker thread, so the toast runs through runOnUiThread. Every
        // call hides the loading view, and any type other than CONVERT_SUCCESS is shown as a
        // failure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                showToast(type == NaxVideoConverterEnum.CONVERT_SUCCESS ? "转换成功" : "转换失败");
            }
        });

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        // The singleton is initialised and both listeners are set before the first query, so its
        // result has a listener to reach.
        SyrerixGooglePay.getInstance().init(mContext);
        SyrerixGooglePay.getInstance().setSyrerixGooglePayListener(this);
        SyrerixGooglePay.getInstance().setSyrerixGoogleProductListener(this);
        queryGoogleProductPrice();
        findViewById(R.id.btnGoPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject productIdObject = new JSONObject();
                productIdObject.put("productId", "test7");
                productIdObject.put("productType", "subs");
                productIdObject.put("developerPayload", "");
                productIdObject.put("offerIdToken", "");
                // Pays for the same test7 subscription that is queried above.
                SyrerixGooglePay.getInstance().pay(productIdObject);
            }
        });

        findViewById(R.id.btnGetParams).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryGoogleProductPrice();
            }
        });
        // A View keeps only one click listener, so this replaces the one set just above; both run
        // the same query.
        findViewById(R.id.btnGetParams).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryGoogleProductPrice();
            }
        });
        // Clicks on this button go to onClick(View) below, which only forwards to the base class.
        findViewById(R.id.btnGetHistoryParams).setOnClickListener(this);


        buildDialog();
    }

    @Override
    public void onClick(View view, int tag) {
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        super.onClick(view);
        view.getId();
    }

    @Override
    public void onPurchasesUpdated(JSONObject result) {
        // TimerTask is used here only as a Runnable and is never scheduled on a Timer.
        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                hideLoading();
                // fastjson's getIntValue gives 0 when "code" is absent, which falls to default and
                // is only logged. Code 360 opens CloudOrderActivity after its toast, and codes 361
                // to 364 share one message.
                switch (result.getIntValue("code")) {
                    case 360:
                        showToast(getString(R.string.NAX_text_148));
                        startActivity(new Intent(mContext, CloudOrderActivity.class));
                        break;
                    case 361:
                    case 362:
                    case 363:
                    case 364:
                        showToast(getString(R.string.NAX_text_147));
                        break;
                    default:
                        break;
                }

                Log.i(SyrerixGooglePay.class.getSimpleName(), "onPurchasesUpdated result: " + result.toString());
            }
        });

    }

    @Override
    public void onGoogleProductUpdated(int code, Object result) {
        runOnUiThread(new TimerTask() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void run() {
                if (result != null) {
                    Log.i("SyrerixGooglePay", "onPurchasesUpdated result: " + result.toString());
                    // Codes 368 and 370 cast the result to List, which throws ClassCastException
                    // if another type arrives; other codes get only the log line above.
                    switch (code) {
                        case 368:
                            List monthProPrices = (List) result;
                            break;
                        case 370:
                            List creditProPrices = (List) result;
                            break;
                    }
                } else {
                    Log.i("SyrerixGooglePay", "onPurchasesUpdated result: is null");
                }
            }
        });

    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_test_google_pay;

    }
}
