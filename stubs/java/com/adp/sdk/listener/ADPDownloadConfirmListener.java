// Stand-in for the ADP ad SDK (com.adp.sdk), written from this project's calls.
package com.adp.sdk.listener;

import android.app.Activity;

public interface ADPDownloadConfirmListener {
    void onDownloadConfirm(Activity activity, int confirmType, String desc, ADPDownloadConfirmCallBack callBack);
}
