/*
 * Shows a web page in an embedded AgentWeb view under a title bar, with a close button that
 * finishes the screen. Callers open it through start, which puts the title and URL into intent
 * extras under TITLE and URL. initView reads them back, builds the AgentWeb inside the container
 * layout, loads the URL and sets the title text. onDestroy releases the AgentWeb instance.
 */
package com.syrerix.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;
import com.syrerix.home.R;
import com.syrerix.home.common.config.Config;

/**
 * 类说明:web 页面
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout containerFL;
    private TextView titleTV;
    private AgentWeb mAgentWeb;
    /**
     * Extra keys shared by start, which writes them, and initView, which reads them back.
     */
    public static final String TITLE = "title";
    public static final String URL = "url";

    @Override
    public int getLayoutRes() {
        return R.layout.comm_webview;
    }

    @Override
    public void initView() {
        containerFL = findViewById(R.id.container);
        titleTV = findViewById(R.id.appname_title);
        findViewById(R.id.closeWebview).setOnClickListener(this);
        setColorBar(R.color.white);
        String title = getIntent().getStringExtra(TITLE);
        String url = getIntent().getStringExtra(URL);
        // The web view fills the container. The client override only calls the superclass, so link
        // handling stays the library default, and go starts loading the URL taken from the intent.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(containerFL, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                })
                .createAgentWeb()
                .ready()
                .go(url);
        titleTV.setText(title);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    public static void start(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(URL, url);
        activity.startActivity(intent);
        // The URL is logged once the launch has been requested, not when the page loads.
        Log.i(Config.X_SMART_HOME_TAG, url);
    }

    @Override
    public void onClick(View view, int position) {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mAgentWeb is only assigned in initView, so this guard covers a destroy that happens
        // before initView ran.
        if (mAgentWeb != null) {
            mAgentWeb.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeWebview) {
            finish();
        }
    }
}
