/*
 * Runs a Retrofit call asynchronously and turns its outcome into OnHttpCallback events. A non-200
 * HTTP status, a transport failure or a parse exception becomes onHttpError. A 200 response whose
 * JSON body carries code 200 is parsed with Gson into the requested bean class and delivered in a
 * Message. Subclasses get service interfaces from the RetrofitManager singleton, either the
 * default one or one built for a given base URL.
 */
package com.syrerix.home.base;

import android.os.Message;

import com.google.gson.JsonObject;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.LogUtil;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseProtocol {
    public interface OnHttpCallback {
        void onHttpError(int reqType, String error, Object code);

        void onHttpSuccess(int reqType, Message msg);
    }

    public IHttpService getHttpService() {
        return RetrofitManager.getInstance().getHttpService();
    }

    public IHttpService getHttpServiceAd(String baseUrl) {
        return RetrofitManager.getInstance(baseUrl).getHttpServiceAd();
    }

    /**
     * Convenience overload that tags the success Message with what = 0.
     */
    public <T> void execute(Call<JsonObject> call, OnHttpCallback callback, int reqType, Class<T> bean) {
        execute(call, callback, reqType, bean, 0);
    }

    /**
     * The callback may be null. reqType is echoed back unchanged so one callback can tell requests
     * apart, and what is copied into Message.what.
     */
    public <T> void execute(Call<JsonObject> call, OnHttpCallback callback, int reqType, Class<T> bean, int what) {
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Only exactly 200 counts as HTTP success here, so any other 2xx status, such as
                // 204, goes to the error path with the HTTP status as code.
                int code = response.code();
                if (code != 200) {
                    LogUtil.d(Config.X_SMART_HOME_TAG + "_http", "异常信息:" + response.message());
                    try {
                        if (response.errorBody() != null) {
                            LogUtil.d(Config.X_SMART_HOME_TAG + "_http", "异常详情:" + response.errorBody().string());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onHttpError(reqType, response.message(), code);
                    }

                    return;
                }

                // The body is turned back into text so the org.json check of the code field and
                // the Gson mapping read the same string.
                try {
                    String body = response.body().toString();
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.has("code")) {
                        int scode = jsonObject.getInt("code");
                        if (scode == 200) {
                            T data = GsonUtil.get().fromJson(body, bean);
                            if (callback != null) {
                                Message msg = new Message();
                                msg.what = what;
                                msg.obj = data;
                                callback.onHttpSuccess(reqType, msg);
                            }
                        } else {
                            // When both msg and message are present, message wins because it is
                            // read last. With neither, an empty string is reported.
                            String message = "";
                            if (jsonObject.has("msg")) {
                                message = jsonObject.getString("msg");
                            }
                            if (jsonObject.has("message")) {
                                message = jsonObject.getString("message");
                            }
                            // Server code 1200 also posts a login-expired event on the default
                            // EventBus before the error callback runs.
                            if (scode == 1200) {
                                EventBus.getDefault().post(new AnyEventType<>("event_loginExpired", scode, "wsDevicesBind"));
                            }
                            callback.onHttpError(reqType, message, jsonObject.getInt("code"));
                        }
                    }
                    LogUtil.d(Config.X_SMART_HOME_TAG + "_http", "url: " + call.request().url());
                    LogUtil.i(Config.X_SMART_HOME_TAG + "_http", "Response:  " + body);
                    LogUtil.i(Config.X_SMART_HOME_TAG + "_http", "Request params:  " + call.request().toString());

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onHttpError(reqType, e.getMessage(), 0);
                    }
                    LogUtil.i(Config.X_SMART_HOME_TAG + "_http", "callback:  " + e.getMessage());
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (callback != null) {
                    callback.onHttpError(reqType, t.getMessage(), 0);
                }
                LogUtil.i(Config.X_SMART_HOME_TAG + "_http", "callback:  " + t.getMessage());

            }
        });
    }
}
