// Stand-in for the ADP ad SDK (com.adp.sdk), written from this project's calls.
// A feed ad for one place: loading reports through onADError that no ad was loaded.
package com.adp.sdk;

import android.app.Activity;

import com.adp.sdk.dto.AdpError;
import com.adp.sdk.listener.ADPDownloadConfirmListener;

public class ADPFeedAd {

    public interface ADPFeedAdListener {
        void onADReceive(ADPFeedAdView adView);

        void onADError(AdpError error);

        void onADPresent(ADPFeedAdView adView);

        void onADClicked(ADPFeedAdView adView);

        void onADClosed(ADPFeedAdView adView);
    }

    private final String posId;
    private final ADPFeedAdListener listener;

    public ADPFeedAd(Activity activity, String posId, ADPFeedAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setAdWidth(int widthDp) {
    }

    public void setDownloadConfirmListener(ADPDownloadConfirmListener listener) {
    }

    public void loadAD() {
        ADP.reportNoAd(posId, listener::onADError);
    }
}
