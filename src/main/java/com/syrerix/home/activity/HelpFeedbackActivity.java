/*
 * Shows two stacked lists: the menus, and below them the questions of one menu. Reply 252 fills
 * both, showing the first menu's questions. A tap on a menu swaps in that menu's questions. A tap
 * on a question opens its article. The menus and children fields are reassigned rather than
 * edited, and each is handed to its adapter at the same time, so the click listeners always index
 * the list their adapter shows.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.adapter.HelpAdapter;
import com.syrerix.home.adapter.ProblemChildrenAdapter;
import com.syrerix.home.bean.CommonProblemBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.SysLanguageHelper;
import com.syrerix.home.presenter.PointsPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Help centre: the question menu of the app's language from the server (reply 252); a menu shows
 * its questions, a question opens HelpDetailsActivity; feedback opens SubmitFeedbackActivity.
 * Extra "app": which menu tree to ask for.
 */
public class HelpFeedbackActivity extends BaseActivity {

    /**
     * Used as the menu tree to request when the intent has no "app" extra.
     */
    private static final String DEFAULT_APP = "芯动智家";

    /**
     * Replaced as a whole on each reply and passed to helpAdapter at once, so menu positions from
     * the adapter index this list.
     */
    private List<CommonProblemBean.ProblemBean> menus = new ArrayList<>();
    /**
     * Reassigned on each menu tap and on each reply; the question listener reads this field, so it
     * must always be the list last given to childrenAdapter.
     */
    private List<CommonProblemBean.ProblemBean.ChildrenBean> children = new ArrayList<>();
    private HelpAdapter helpAdapter;
    private ProblemChildrenAdapter childrenAdapter;
    private TextView tvEmpty;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_help_feedback;
    }

    @Override
    public void initView() {
        setColorBar(R.color.white);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.setTing_helpAndFeedback));
        tvEmpty = findViewById(R.id.tvEmpty);
        RecyclerView rvHelp = findViewById(R.id.rvHelp);
        rvHelp.setLayoutManager(new LinearLayoutManager(this));
        // Both adapters start on empty lists, so nothing shows until the reply arrives.
        helpAdapter = new HelpAdapter(menus, this);
        rvHelp.setAdapter(helpAdapter);
        RecyclerView rvProblem = findViewById(R.id.rvProblem);
        rvProblem.setLayoutManager(new LinearLayoutManager(this));
        childrenAdapter = new ProblemChildrenAdapter(children, this);
        rvProblem.setAdapter(childrenAdapter);
    }

    @Override
    public void initListener() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.btnFeedback).setOnClickListener(this);
        helpAdapter.setItemListener((view, position) -> {
            List<CommonProblemBean.ProblemBean.ChildrenBean> list = menus.get(position).getChildren();
            // A menu without questions gets an empty list, so the lower list is cleared rather
            // than left showing the previous menu's questions.
            children = list == null ? new ArrayList<>() : list;
            childrenAdapter.setNewData(children);
        });
        childrenAdapter.setItemListener((view, pos) -> {
            CommonProblemBean.ProblemBean.ChildrenBean item = children.get(pos);
            Intent intent = new Intent(this, HelpDetailsActivity.class);
            // The id drives the detail request; the menu name is shown there until the article's
            // own title arrives.
            intent.putExtra("id", item.getId());
            intent.putExtra("title", item.getMenuName());
            startActivity(intent);
        });
    }

    @Override
    public void initData() {
        String app = getIntent().getStringExtra("app");
        if (TextUtils.isEmpty(app)) app = DEFAULT_APP;
        String language = new SysLanguageHelper().getLanguageNameFromSystemLanguages();
        showLoading();
        // The presenter's parameters are named (type, lang, token) but forward as (token, lang, app).
        new PointsPresenter(this).getMenuByLanguageName(Config.getToken(), language, app);
    }

    @Override
    public void onClick(View view, int position) {
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Ids other than these two do nothing beyond super.onClick.
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btnFeedback:
                startActivity(new Intent(this, SubmitFeedbackActivity.class));
                break;
        }
    }

    @Override
    public void onHttpSuccess(int reqCode, Message msg) {
        hideLoading();
        if (reqCode != 252) return;
        CommonProblemBean bean = (CommonProblemBean) msg.obj;
        // A reply without data is treated as no menus.
        menus = bean.getData() == null ? new ArrayList<>() : bean.getData();
        helpAdapter.setNewData(menus);
        // The first menu's questions show by default: with menus [A, B], the lower list holds A's
        // questions until B is tapped.
        children = menus.isEmpty() || menus.get(0).getChildren() == null ? new ArrayList<>() : menus.get(0).getChildren();
        childrenAdapter.setNewData(children);
        // The empty hint depends on the menus only; a first menu with no questions shows an empty
        // lower list without the hint.
        tvEmpty.setVisibility(menus.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHttpError(int reqCode, String msg, Object data) {
        hideLoading();
        showToast(msg);
    }
}
