/*
 * Sets up two PayPal SDKs and opens a payment screen. init builds a sandbox PayPalConfiguration,
 * keeps it in a static field and starts PayPalService with it. pay puts that same stored
 * configuration on the PaymentActivity intent, so init must run first; otherwise the field is
 * still null when pay reads it. initPayCheckoutSdk separately configures the Checkout SDK for live
 * USD "pay now" payments.
 */
package com.syrerix.home.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.checkout.PayPalCheckout;
import com.paypal.checkout.config.CheckoutConfig;
import com.paypal.checkout.config.Environment;
import com.paypal.checkout.createorder.CurrencyCode;
import com.paypal.checkout.createorder.UserAction;

import java.math.BigDecimal;

public class PayPalUtil {

    private static final String SANDBOX_CLIENT_ID="YOUR_PAYPAL_SANDBOX_CLIENT_ID";

    //payPal支付的请求码
    public static final int PAYPAL_REQUEST_CODE = 123;

    /**
     * Written by init and read by pay; it holds whatever configuration init built most recently.
     */
    private static PayPalConfiguration config;

    public static void init(Application application) {
        config = new PayPalConfiguration()// basic configuration settings
                .environment("sandbox")
                .clientId(SANDBOX_CLIENT_ID);

        Intent intent = new Intent(application, PayPalService.class);
        // pay puts the configuration on its intent under this same extra key.
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
        application.startService(intent);
    }



    public static void initPayCheckoutSdk(Application application){
        // Unlike init, this uses the live environment and a literal client id, and it does not
        // touch the static config field; the last argument is the URL the checkout flow returns to
        // in the app.
        CheckoutConfig config = new CheckoutConfig(
                application,
                "YOUR_PAYPAL_LIVE_CLIENT_ID",
                Environment.LIVE,
                CurrencyCode.USD,
                UserAction.PAY_NOW,
                "com.syrerix.home://paypalpay"
        );
        PayPalCheckout.setConfig(config);
    }

    /**
     * 开启PayPal支付
     *
     * @param user   后台生成的用户id
     * @param title  商品名
     * @param money  产品的价格
     * @param mActivity 发起支付的界面
     */
    public static void pay(String user,String title,String money,Activity mActivity) {
        // new BigDecimal throws NumberFormatException when money is not numeric, so "9.99" works
        // but "9,99" fails before any screen opens; the amount is always in USD.
        PayPalPayment payment = new PayPalPayment(new BigDecimal(money), "USD", title, "order");
        // Attaches the backend user id to the payment as its custom field.
        payment.custom(user);
        Intent intent = new Intent(mActivity, PaymentActivity.class);
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration",config);
        intent.putExtra("com.paypal.android.sdk.payment",payment);
        // The outcome arrives in the activity's onActivityResult with request code 123.
        mActivity.startActivityForResult(intent, PAYPAL_REQUEST_CODE);
    }
}
