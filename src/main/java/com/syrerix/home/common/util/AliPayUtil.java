/*
 * Starts an Alipay payment for an order string on a new thread, because payV2 blocks until the
 * payment flow ends. It then wraps the raw result map in AliPayResult and hands it to the callback
 * on the UI thread.
 */
package com.syrerix.home.common.util;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.syrerix.home.bean.AliPayResult;

import java.util.Map;

public class AliPayUtil {

    public static void pay(Activity activity, String orderInfo,AlipayCallback callback) {
        AliPayUtil.AlipayCallback callback1 = callback;

        Runnable payRunnable = () -> {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(activity);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, true);

            // The callback is called without a null check, so callers must always pass one.
            activity.runOnUiThread(() -> {
                AliPayResult aliPayResult1 = new AliPayResult(result);
                callback1.onAliPayResult(aliPayResult1);
            });
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    public interface AlipayCallback{
        void onAliPayResult(AliPayResult aliPayResult);
    }
}
