/*
 * Holds three Retrofit setups behind static fields and hands them out through lazily created
 * RetrofitManager handles. The default setup has 20-second timeouts, a dynamic base-url
 * interceptor, Gson conversion and main-thread callbacks; the long setup has 35-second timeouts
 * and an RxJava2 call adapter; the third targets a host the caller gives. Callers first obtain a
 * handle through getInstance, getLongInstance or getInstance(serverIp), which builds the matching
 * Retrofit, and then take the service from that setup's getter. Clear drops the default and host
 * handles, so the next getInstance call rebuilds the default Retrofit.
 */
package com.syrerix.home.base;

import android.os.Handler;
import android.os.Looper;

import com.syrerix.home.common.config.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 单例模式
 */
public class RetrofitManager {
    /**
     * Three handles share the static Retrofit fields. instance writes mRetrofit and adInstance
     * writes mAdRetrofit, while longInstance has its own.
     */
    private static volatile RetrofitManager instance;
    private static RetrofitManager adInstance;
    private static volatile RetrofitManager longInstance;

    private static Retrofit mRetrofit;
    /**
     * mHttpService, mAdHttpService and mLongHttpService stay null until getInstance,
     * getInstance(serverIp) and getLongInstance have each run once, whichever handle their getter
     * is called on.
     */
    private static IHttpService mHttpService;
    private static IHttpService mAdHttpService;
    private static Retrofit mAdRetrofit;
    private static Retrofit mLongRetrofit;
    private static IHttpService mLongHttpService;


    //阻止外部new操作，无参构造方法一定要设置为私有，否则外部仍可以new
    private RetrofitManager() {
    }

    /**
     * 对外提供获取实例的方法
     */
    public static RetrofitManager getInstance() {
        if (instance == null) {//第一次检查。由于instance已经初始化过了，这里可以不拿锁，直接返回instance
            //拿到锁之后，还要再判断一次，防止在拿到锁之前，已有其他线程把instance初始化了
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    // initRetrofit runs before the volatile instance is assigned, so a thread that
                    // sees a non-null instance without locking also sees mRetrofit built.
                    initRetrofit();
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    public static RetrofitManager getLongInstance() {
        if (longInstance == null) {//第一次检查。由于instance已经初始化过了，这里可以不拿锁，直接返回instance
            //拿到锁之后，还要再判断一次，防止在拿到锁之前，已有其他线程把instance初始化了
            synchronized (RetrofitManager.class) {
                if (longInstance == null) {
                    OkHttpClient client = new OkHttpClient.Builder().readTimeout(35, TimeUnit.SECONDS).
                            writeTimeout(35, TimeUnit.SECONDS).
                            connectTimeout(35, TimeUnit.SECONDS).
                            build();
                    // Only the RxJava2 call adapter is registered here, with no converter factory
                    // and no interceptor on the client.
                    mLongRetrofit = new Retrofit.Builder()
                            .client(client)
                            .baseUrl(Config.HOME_URL)
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
                    mLongHttpService = mLongRetrofit.create(IHttpService.class);
                    longInstance = new RetrofitManager();
                }
            }
        }
        return longInstance;
    }

    /**
     * 初始化 Retrofit
     */
    private static void initRetrofit() {
        // DynamicBaseUrlInterceptor sits on this client, so each default request passes through it
        // before being sent.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS).
                writeTimeout(20, TimeUnit.SECONDS).
                connectTimeout(20, TimeUnit.SECONDS).
                addInterceptor(new DynamicBaseUrlInterceptor()).
                build();
        mRetrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(Config.HOME_URL)
                .addConverterFactory(GsonConverterFactory.create())
                // Replies on the main thread, as Retrofit does by itself only on a Dalvik VM.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        mHttpService = mRetrofit.create(IHttpService.class);
    }

    /**
     * 手动清除实例
     */
    public void Clear() {
        instance = null;
        adInstance = null;
    }

    /**
     * This builds against the serverIp Retrofit when called on the serverIp handle, else the default one.
     */
    public <T> T createService(Class<T> clz) {
        // After Clear, a previously obtained serverIp handle no longer equals adInstance, so it
        // builds against mRetrofit.
        return (this == adInstance ? mAdRetrofit : mRetrofit).create(clz);
    }

    public IHttpService getHttpService() {
        return mHttpService;
    }

    public IHttpService getHttpServiceAd() {
        return mAdHttpService;
    }

    public IHttpService getLongHttpService() {
        return mLongHttpService;
    }

    public static RetrofitManager getInstance(String serverIp) {
        if (adInstance == null) {//第一次检查。由于instance已经初始化过了，这里可以不拿锁，直接返回instance
            //拿到锁之后，还要再判断一次，防止在拿到锁之前，已有其他线程把instance初始化了
            synchronized (RetrofitManager.class) {
                if (adInstance == null) {
                    adInstance = new RetrofitManager();
                }
            }
        }
        // This runs on every call, not only the first, so each call rebuilds mAdRetrofit and
        // mAdHttpService for the given host and the last caller's host wins.
        initRetrofit(serverIp);
        return adInstance;
    }

    private static void initRetrofit(String serverIp) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new DynamicBaseUrlInterceptor())
                .build();
        // A null serverIp throws here, and an empty one falls back to Config.STATS_URL; Retrofit's
        // baseUrl rejects a URL whose path does not end in /.
        if (serverIp.isEmpty()) {
            serverIp = Config.STATS_URL;
        }
        // This replaces mAdRetrofit, so createService on the serverIp handle targets this host. The client
        // uses OkHttp's default timeouts.
        mAdRetrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(serverIp)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mAdHttpService = mAdRetrofit.create(IHttpService.class);
    }

}
