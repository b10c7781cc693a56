/*
 * Shows an upgrade prompt whose version label, release notes and cancel button are driven by
 * Intent extras that start() packs and initView() reads back. Confirming calls a static
 * OnInsureClickListener that callers register beforehand; onDestroy clears it, so it must be set
 * again before each launch. A mandatory upgrade hides cancel, ignores background taps and keeps
 * the screen open after confirming. downApk fetches the package into a cache subfolder on a
 * background thread.
 */
package com.syrerix.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.bean.VersionBean;
import com.syrerix.home.common.util.DownloadUtil;
import com.syrerix.home.common.util.FileTools;
import com.syrerix.home.common.util.ToastUtil;

import java.io.File;

public class VersionActivity extends Activity implements View.OnClickListener {


    boolean mandatory = false;    //是否强制升级
    String remark = "";  //更新内容

    LinearLayout ll_item;
    TextView tv_insure;
    TextView tv_cancel;
    TextView tv_prompt;
    TextView tv_version_name;
    /**
     * Static so it can be registered before the activity exists; every instance shares the same
     * reference.
     */
    private static OnInsureClickListener onInsureClickListener;



    public static void setOnInsureClickListener(OnInsureClickListener onInsureClickListener) {
        VersionActivity.onInsureClickListener = onInsureClickListener;
    }

    /**
     * The extra keys must match what initView reads: "mandatory", "remark" and "number". The
     * apkCode value ends up as the version label.
     */
    public static void start(Context context, boolean isForceUpdate, String remark, String apkCode) {
        Intent intent = new Intent();
        intent.setClass(context, VersionActivity.class);
        intent.putExtra("mandatory", isForceUpdate);
        intent.putExtra("remark", remark);
        intent.putExtra("number", apkCode);
        context.startActivity(intent);
    }

    public void downApk(final VersionBean data) {
        // The download runs off the main thread; a failed download is reported to the user with
        // a toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String saveFileDir = FileTools.getCacheFile() + "/apk";
                    // Removing an earlier package first means each download writes afresh to the
                    // same fixed name, ipadApp.apk.
                    if (new File(saveFileDir + "/ipadApp.apk").exists()) {
                        new File(saveFileDir + "/ipadApp.apk").delete();
                    }
                    DownloadUtil.get().download(data.getAppUrl(), saveFileDir, "ipadApp.apk", new DownloadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess(File savedFile) {
                            // Success only logs; nothing here installs the file or updates the
                            // screen.
                            Log.e("版本更新", "新版本下载成功");
                        }

                        @Override
                        public void onDownloading(int progress) {
                        }

                        @Override
                        public void onDownloadFailed(Exception e) {
                            VersionActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(getApplication(), "升级包下载失败，请检查网络");
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void initView() {
        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        ll_item.setOnClickListener(this);
        tv_insure = (TextView) findViewById(R.id.tv_insure);
        tv_insure.setOnClickListener(this);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);
        tv_version_name = (TextView) findViewById(R.id.tv_version_name);
        // A missing "number" extra becomes "" through replaceNull, which hides the label; a value
        // of "2.1" shows it as "V2.1".
        if (replaceNull(getIntent().getStringExtra("number")).equals("")) {
            tv_version_name.setVisibility(View.GONE);
        } else {
            tv_version_name.setVisibility(View.VISIBLE);
        }
        tv_version_name.setText("V" + getIntent().getStringExtra("number"));
        remark = getIntent().getStringExtra("remark");
        tv_prompt.setText(remark);
        // Lets long release notes scroll inside the text view instead of being cut off.
        tv_prompt.setMovementMethod(ScrollingMovementMethod.getInstance());
        mandatory = getIntent().getBooleanExtra("mandatory", false);
        if (mandatory) {
            tv_cancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the surrounding area dismisses only optional upgrades, and only when a
            // listener is registered.
            case R.id.ll_item:
                if (!mandatory) {
                    if (onInsureClickListener != null) {
                        finish();
                    }
                }
                break;
            case R.id.tv_insure:
                if (onInsureClickListener != null) {
                    onInsureClickListener.insure();
                }
                // Confirming a mandatory upgrade keeps the screen up and only tells the user that
                // the package is downloading.
                if (!mandatory) {
                    finish();
                } else {
                    ToastUtil.show(getApplication(), "下载升级包中，请稍候...");
                }
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallow all key presses so the dialog cannot be dismissed by keys
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because its findViewById calls look up views in
        // this layout.
        setContentView(R.layout.activity_install);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference stops it holding on to the caller after this screen
        // closes; the next launch needs a new registration.
        onInsureClickListener = null;
    }

    public interface OnInsureClickListener {
        void insure();
    }

    /**
     * Maps null to "" so equality checks, such as the one in initView, don't throw a
     * NullPointerException.
     */
    public String replaceNull(String value) {
        if (value == null) {
            value = "";
        }
        return value;
    }
}
