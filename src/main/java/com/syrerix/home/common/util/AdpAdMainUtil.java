/*
 * Caches and shows one feed ad at a time in a container, so an ad can be fetched ahead of time and
 * shown later. showCacheOrRequest is the entry point: after the same on/off checks, it stores the
 * activity, container and listener, shows a cached ad if asked to, and otherwise starts a request
 * unless one is already running. requestAd fills feedAdView when the ad arrives and shows it at
 * once if its canShow was true. showCacheAd moves the cached view into a fresh feed_item_ad
 * wrapper, renders it and clears the cache so the same view is not added twice. All this state
 * lives on the Build() singleton until Destroy resets every field.
 */
package com.syrerix.home.common.util;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adp.sdk.ADPFeedAd;
import com.adp.sdk.ADPFeedAdView;
import com.adp.sdk.dto.AdpError;
import com.syrerix.home.R;
import com.syrerix.home.common.adp.DownloadConfirmHelper;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.listener.NaxIncentiveAdListener;

/**
 * 用于预缓存和显示Feed广告，支持加载广告和显示的控制
 */
public class AdpAdMainUtil {
    private static AdpAdMainUtil instance;

    private Activity activity;
    private ADPFeedAd nativeExpressAd;
    private FrameLayout adContent;
    /**
     * Holds an ad view that has been received but not yet placed; it is null when nothing is
     * cached or after the view has been shown.
     */
    private ADPFeedAdView feedAdView;
    private NaxIncentiveAdListener listener;

    /**
     * True from the start of a request until receive or error; showCacheOrRequest uses it to avoid
     * starting a second request at the same time.
     */
    private boolean isAdLoading = false;

    public static AdpAdMainUtil Build() {
        if (null == instance) {
            instance = new AdpAdMainUtil();
        }
        return instance;
    }

    /**
     * 请求广告数据
     *
     * @param canShow 加载成功后是否可以显示
     */
    private void requestAd(boolean canShow) {
        if (activity == null) {
            return;
        }
        isAdLoading = true;
        // The callback captures canShow, so whether the ad is shown on arrival is fixed when the
        // request starts, even if later calls pass false.
        nativeExpressAd = new ADPFeedAd(activity, "adp-unit-2345705065", new ADPFeedAd.ADPFeedAdListener() {
            @Override
            public void onADReceive(ADPFeedAdView adView) {
                Log.e(Config.X_SMART_HOME_TAG, "UI   :onADReceive");
                feedAdView = adView;
                isAdLoading = false;
                if (canShow) {
                    // Shows into whatever activity and container are stored at arrival time, which
                    // a later showCacheOrRequest call may have replaced.
                    showCacheAd();
                }
            }

            @Override
            public void onADError(AdpError adpError) {
                Log.e(Config.X_SMART_HOME_TAG, "onADError " + adpError);
                // Only the flag is reset and nothing is cached, so the next showCacheOrRequest
                // with canLoadData true starts a new request.
                isAdLoading = false;
            }

            @Override
            public void onADPresent(ADPFeedAdView adView) {
                Log.e(Config.X_SMART_HOME_TAG, "UI   :onADPresent");
            }

            @Override
            public void onADClicked(ADPFeedAdView adView) {
                Log.e(Config.X_SMART_HOME_TAG, "UI   :onADClicked");
            }

            @Override
            public void onADClosed(ADPFeedAdView adView) {
                Log.e(Config.X_SMART_HOME_TAG, "UI   :onADClosed");
                // Removes the wrapper frame that showCacheAd added, and only if the parent really
                // is a FrameLayout, so the cast cannot fail.
                if (adView != null && adContent != null && adView.getParent() instanceof FrameLayout) {
                    adContent.removeView((FrameLayout) adView.getParent());
                }
            }
        });

        nativeExpressAd.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);

        // The screen width in dp is truncated to an int; for example, 392.7 dp becomes 392.
        int width = (int) Config.getScreenWidthInDp(activity);
        nativeExpressAd.setAdWidth(width);
        nativeExpressAd.loadAD();
    }

    /**
     * 显示缓存的广告
     */
    private boolean showCacheAd() {
        // Needs all three: the activity to inflate the wrapper, the container to hold it, and a
        // cached view to show.
        if (activity == null || adContent == null || feedAdView == null) {
            return false;
        }
        try {
            Log.e(Config.X_SMART_HOME_TAG, "showAd ");
            // A View can have only one parent, and addView throws if it already has one, so the
            // view is detached from any earlier parent first.
            if (feedAdView.getParent() instanceof ViewGroup) {
                ((ViewGroup) feedAdView.getParent()).removeView(feedAdView);
            }
            FrameLayout mRenderView = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.feed_item_ad, null);
            mRenderView.addView(feedAdView);
            adContent.removeAllViews();
            adContent.addView(mRenderView);
            feedAdView.render();
            if (listener != null) {
                listener.onIncentiveAdResult(6);
            }
            feedAdView = null;//防止重复添加
            return true;
        } catch (Exception e) {
        }
        // Reached only through an exception; the cache has not been cleared at that point, so the
        // view can be tried again later.
        return false;
    }

    public void Destroy() {
        try {
            closeAd();
            activity = null;
            adContent = null;
            listener = null;
            nativeExpressAd = null;
            feedAdView = null;
            isAdLoading = false;
            instance = null;
        } catch (Exception e) {

        }
    }

    public void closeAd() {
        try {
            if (adContent != null) {
                adContent.removeAllViews();
            }
        } catch (Exception e) {

        }
    }


    /**
     * Always asks to show the ad and allows loading.
     */
    public void initNativeExpressAD(final Activity activity, final String posId, final FrameLayout content, final NaxIncentiveAdListener listener) {
        showCacheOrRequest(activity, posId, content, listener, true, true);
    }

    /**
     * 展示已缓存的广告，没有则加载广告数据
     *
     * @param activity    上下文
     * @param posId       广告位Id
     * @param content     展示的容器
     * @param listener    广告加载回调
     * @param canShow     如果已缓存数据，是否展示该数据
     * @param canLoadData 是否可以加载广告数据
     */
    public void showCacheOrRequest(final Activity activity, final String posId, final FrameLayout content, final NaxIncentiveAdListener listener, boolean canShow, boolean canLoadData) {
        if (activity == null || content == null) {
            return;
        }
        if ("0".equals(Config.getAdpState())) {
            return;
        }
        String unShowAdState = Config.getUnShowAdpState(activity);
        if (unShowAdState.equals("0")) {
            return;
        }

        this.activity = activity;
        this.adContent = content;
        this.listener = listener;
        // While a cache exists, no request is made even when canShow is false, so a prefetch call
        // (canShow false, canLoadData true) fills the cache only once.
        if (feedAdView != null) {//已缓存数据
            if (canShow) {
                showCacheAd();
            }
            return;
        }

        if (canShow) {//显示广告
            if (showCacheAd()) {
                return;
            }
        }

        // Trace: a first call with (true, true) finds no cache and calls requestAd(true), and the
        // ad is shown on arrival; a second call made while that load runs finds isAdLoading true
        // and returns.
        if (canLoadData && !isAdLoading) {//加载广告
            requestAd(canShow);
        }
    }
}
