// Stand-in for the ADP ad SDK (com.adp.sdk), written from this project's calls.
// A splash ad in a container: loading reports through onADError that no ad was loaded, so there is
// nothing to show.
package com.adp.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.adp.sdk.dto.AdpError;

public class ADPSplashAdLoader {

    public interface ADPSplashADListener {
        void onADReceive(long expirationTimestamp);

        void onADPresent();

        void onADClicked();

        void onADTick(long millisUntilFinished);

        void onADDismissed();

        void onADError(AdpError error);
    }

    private final String posId;
    private ADPSplashADListener listener;

    public ADPSplashAdLoader(Activity activity, String posId, ViewGroup container, int fetchTimeoutMs, boolean skippable,
                             int logoRes, int iconRes, ADPSplashADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        ADP.reportNoAd(posId, error -> {
            if (listener != null) listener.onADError(error);
        });
    }

    /** Nothing was loaded, so nothing shows. */
    public void showAD() {
    }

    public void destroy() {
        listener = null;
    }
}
