// Stand-in for the ADP ad SDK (com.adp.sdk), written from this project's calls.
// There is no ad service here: the SDK starts, and every ad it is asked for reports that none was loaded.
package com.adp.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.adp.sdk.dto.ADPConfig;
import com.adp.sdk.dto.AdpError;

public final class ADP {
    private ADP() {
    }

    public interface InitCallback {
        void onSuccess();

        void onError(AdpError error);
    }

    public static void initialize(ADPConfig config, String appId, Application application, InitCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onSuccess);
        }
    }

    /** Reports on the main thread that no ad was loaded for the given place. */
    static void reportNoAd(String posId, java.util.function.Consumer<AdpError> onError) {
        AdpError error = new AdpError(AdpError.NO_AD, "no ad for " + posId);
        new Handler(Looper.getMainLooper()).post(() -> onError.accept(error));
    }
}
