// Stand-in for the ADP ad SDK (com.adp.sdk), written from this project's calls.
// Handed to the app's download-confirm dialog for an ad's app download; no ad loads here, so none comes.
package com.adp.sdk.listener;

public interface ADPDownloadConfirmCallBack {
    /** The user agreed to the download (DownloadApkConfirmDialogWebView's Download). */
    void onConfirm();

    /** The user declined or closed the dialog. */
    void onCancel();
}
