/*
 * OkHttp interceptor that stamps outgoing requests with an Authorization header and routes payment
 * calls to a separate host. A request whose URL contains any listed payment name keeps its path
 * and query but is rebuilt on Config.PAY_URL. Other requests get a version header when one is
 * known, and touristLogin requests may use the stored tourist token.
 */
package com.syrerix.home.base;

import android.text.TextUtils;
import android.util.Log;

import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.SharedPreUtil;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 动态 baseUrl 拦截器
 */

public class DynamicBaseUrlInterceptor implements Interceptor {
    private final String[] PAY_DYNAMIC_URLS = {"getAliPayInfo", "reGetAlPayInfo", "getWxPayInfo", "reGetWxPayInfo", "googlePalyNotify", "createGoogleOrder", "purchasesSubscriptionsGet", "purchasesProductsGet", "lakalaCreateOrder", "lakalaNotify","getPayPalInfo"};

    /**
     * Returns the index of the first listed substring found in the URL, or -1 if none matches. The
     * caller only compares the result with -1.
     */
    private int judgeUrl(String string, String... strings) {
        for (String str : strings) {
            int index = string.indexOf(str);
            if (index != -1) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = Config.getToken();
        // An empty string is sent as the Authorization value when no token is stored.
        if (TextUtils.isEmpty(token)) {
            token = "";
        }
        int indexPay = judgeUrl(request.url().toString(), PAY_DYNAMIC_URLS);
        if (indexPay != -1) {
            //支付相关单独走支付域名
            HttpUrl newUrl = HttpUrl.parse(Config.PAY_URL);
            // If PAY_URL does not parse, the request goes out unchanged, without an Authorization
            // header from this interceptor.
            if (newUrl != null) {
                HttpUrl.Builder newBuilder = newUrl.newBuilder();
                HttpUrl newHttpUrl = newBuilder.encodedPath(request.url().encodedPath()).encodedQuery(request.url().encodedQuery()).build();
                request = request.newBuilder().header("Authorization", token).url(newHttpUrl).build();
            }
        } else {
            String touristToken = SharedPreUtil.getString("touristToken", "");
            // The tourist token replaces the normal token only for touristLogin URLs, and only
            // when one has been saved.
            if (TextUtils.isEmpty(touristToken)) {
            } else if (request.url().toString().contains("touristLogin")) {
                token = touristToken;
            }
            if (!TextUtils.isEmpty(Config.getAppVersionName())) {
                request = request.newBuilder()
                        .addHeader("version", Config.getAppVersionName())
                        .header("Authorization", token)
                        .build();
            } else {
                request = request.newBuilder()
                        .header("Authorization", token)
                        .build();
            }
        }
        Log.i("DynamicBaseUrlInterceptor", "url:" + request.url().toString());
        return chain.proceed(request);
    }
}
