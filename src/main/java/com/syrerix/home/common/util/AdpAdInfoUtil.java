/*
 * Loads a single feed ad into a FrameLayout supplied by the caller, through one shared instance
 * that Build() creates lazily. initNativeExpressAD returns without loading when there is no
 * activity, when Config.getAdpState() is "0", or when Config.getUnShowAdpState(activity) is "0".
 * Otherwise it creates the ad object with a listener and starts the load. When the ad arrives, the
 * view is wrapped in the feed_item_ad layout and replaces whatever the container held. closeAd
 * empties the container remembered by the last init call, and Destroy clears the shared instance
 * so the next Build() makes a fresh one.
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

public class AdpAdInfoUtil {
    private static AdpAdInfoUtil instance;
    private ADPFeedAd nativeExpress = null;
    private FrameLayout adContent;

    /**
     * Creates the instance on the first call and returns the same one until Destroy sets it back
     * to null.
     */
    public static AdpAdInfoUtil Build() {
        if (null == instance) {
            instance = new AdpAdInfoUtil();
        }
        return instance;
    }


    /**
     * The static reference is cleared first, then the container is emptied and the ad object
     * dropped; Build() will hand out a new instance afterwards.
     */
    public void Destroy() {
        try {
            if (null != instance) {
                instance = null;
            }
            closeAd();
            if (null != nativeExpress) {
                nativeExpress = null;
            }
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


    public void initNativeExpressAD(final Activity activity, final String posId, final FrameLayout content, final NaxIncentiveAdListener listener) {

        if (activity == null) {
            return;
        }

        if (Config.getAdpState().equals("0"))//广告页面控制-不管什么机型，如果关了都不加载广告
        {
            return;
        }

        String unShowAdState = Config.getUnShowAdpState(activity);

        if (unShowAdState.equals("0")) {
            return;
        }

        // Stored so that closeAd can later empty the same container.
        adContent = content;

        final String AD_POS_ID = "adp-unit-3403227767";//信息流广告

        nativeExpress = new ADPFeedAd(activity, AD_POS_ID, new ADPFeedAd.ADPFeedAdListener() {
            @Override
            public void onADReceive(ADPFeedAdView adView) {
                Log.e(Config.X_SMART_HOME_TAG, "UI   :onADReceive");
                // Inflated with a null parent, so the layout's root becomes the wrapper; the ad
                // view is placed inside it before the wrapper is attached.
                FrameLayout mRenderView = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.feed_item_ad, null);
                mRenderView.addView(adView);

                // Clearing the container first means repeated loads never stack more than one ad;
                // the listener gets result code 6 only after render is called.
                if (content != null) {
                    content.removeAllViews();
                    content.addView(mRenderView);
                    adView.render();
                    if(null != listener){
                        listener.onIncentiveAdResult(6);
                    }
                }

            }

            @Override
            public void onADError(AdpError adpError) {
                Log.e(Config.X_SMART_HOME_TAG, "onADError " + adpError);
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
                // Removes the wrapper frame, which is the ad view's parent, rather than the ad
                // view itself, and only when the ad view is attached and has children.
                if (adView != null && adView.getParent() != null && adView.getChildCount() > 0) {
                    if (content != null)
                        content.removeView((FrameLayout) adView.getParent());
                }
            }
        });
        nativeExpress.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
        nativeExpress.loadAD();
    }
}
