/*
 * Supplies one shared listener for the ad SDK's download confirmation: each time the SDK asks to
 * confirm an APK download, it opens a custom dialog built from the activity, description text and
 * SDK callback.
 */
package com.syrerix.home.common.adp;

import android.app.Activity;

import com.adp.sdk.listener.ADPDownloadConfirmCallBack;
import com.adp.sdk.listener.ADPDownloadConfirmListener;

public class DownloadConfirmHelper {


    public static final ADPDownloadConfirmListener DOWNLOAD_CONFIRM_LISTENER =
            new ADPDownloadConfirmListener() {
                @Override
                public void onDownloadConfirm(
                        Activity activity,
                        int confirmType,
                        String desc,
                        ADPDownloadConfirmCallBack callBack) {
                    //用户自定义样式弹框
                    DownloadApkConfirmDialogWebView dialog = new DownloadApkConfirmDialogWebView(activity, desc, callBack);

                    dialog.show();
                }
            };
}
