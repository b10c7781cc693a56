package com.syrerix.home.common.adp;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.adp.sdk.listener.ADPDownloadConfirmCallBack;
import com.syrerix.home.R;

/**
 * Asks the user before an ad's app is downloaded: shows the ad's description (a page when it is a
 * web address, else its text) with Download and Cancel. Download tells the callback onConfirm,
 * Cancel or closing the dialog tells it onCancel; the callback hears exactly one of them.
 */
public class DownloadApkConfirmDialogWebView extends Dialog {
    private final ADPDownloadConfirmCallBack callBack;
    private boolean answered;

    public DownloadApkConfirmDialogWebView(Activity activity, String desc, ADPDownloadConfirmCallBack callBack) {
        super(activity);
        this.callBack = callBack;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(activity);
        if (desc != null && URLUtil.isNetworkUrl(desc)) {
            webView.loadUrl(desc);
        } else {
            webView.loadDataWithBaseURL(null, desc == null ? "" : desc, "text/html", "utf-8", null);
        }
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(activity);
        Button cancel = new Button(activity);
        cancel.setText(R.string.views_download_cancel);
        cancel.setOnClickListener(v -> cancel());
        Button confirm = new Button(activity);
        confirm.setText(R.string.views_download_confirm);
        confirm.setOnClickListener(v -> {
            answered = true;
            dismiss();
            if (this.callBack != null) {
                this.callBack.onConfirm();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);

        setOnCancelListener(d -> {
            if (!answered && this.callBack != null) {
                answered = true;
                this.callBack.onCancel();
            }
        });
    }
}
