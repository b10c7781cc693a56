/*
 * Shows one article by id. initView puts the title from the intent on screen. initData requests
 * the article. onHttpSuccess replaces the title and fills the content when reply 253 arrives. The
 * loading indicator is shown before the request and hidden on any reply or error.
 */
package com.syrerix.home.activity;

import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.bean.ProblemDetailBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.presenter.PointsPresenter;

/**
 * One help article or agreement from the server (problemCourseById, reply 253).
 * Extras: "id" (the article's id), "title" (shown until the article's own title arrives).
 */
public class HelpDetailsActivity extends BaseActivity {

    private TextView tvTitle;
    private TextView tvContent;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_help_details;
    }

    @Override
    public void initView() {
        setColorBar(R.color.white);
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tvContent);
        tvTitle.setText(getIntent().getStringExtra("title"));
    }

    @Override
    public void initListener() {
        findViewById(R.id.ll_back).setOnClickListener(v -> finish());
    }

    @Override
    public void initData() {
        String id = getIntent().getStringExtra("id");
        // Without an id no request is made and no loading indicator is shown, so only the intent's
        // title stays on screen.
        if (TextUtils.isEmpty(id)) return;
        showLoading();
        // Forwarded as (token, problemId) whatever the presenter's parameter names say.
        new PointsPresenter(this).problemCourseById(Config.getToken(), id);
    }

    @Override
    public void onClick(View view, int position) {
    }

    @Override
    public void onHttpSuccess(int reqCode, Message msg) {
        hideLoading();
        // hideLoading runs before the code check, so any reply ends the loading state; only 253
        // carries the article.
        if (reqCode != 253) return;
        ProblemDetailBean.DataBean data = ((ProblemDetailBean) msg.obj).getData();
        if (data == null) return;
        // An empty or null server title keeps the one taken from the intent.
        if (!TextUtils.isEmpty(data.getTitle())) tvTitle.setText(data.getTitle());
        // Null content clears the text instead of reaching Html.fromHtml; otherwise the HTML is
        // rendered as styled text.
        tvContent.setText(data.getContent() == null ? "" : Html.fromHtml(data.getContent(), Html.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public void onHttpError(int reqCode, String msg, Object data) {
        hideLoading();
        // The error text is shown as the server or presenter gave it.
        showToast(msg);
    }
}
