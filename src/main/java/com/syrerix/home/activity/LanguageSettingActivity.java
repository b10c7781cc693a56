/*
 * Lists one row per entry of CODES and marks the row whose code equals the stored "languageCode",
 * which defaults to "system". A tap on an unmarked row moves the mark and saves the code. It also
 * sends a language to the server when a token exists, then recreates every live activity. The save
 * comes before the recreation, so the rebuilt screens come up in the new language.
 */
package com.syrerix.home.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.adapter.LanguageSettingAdapter;
import com.syrerix.home.bean.LanguageSettingBean;
import com.syrerix.home.bean.ReqSetLanguageBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.SysLanguageHelper;
import com.syrerix.home.presenter.SettingPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * App language: "system" or one of the codes LanguageLocaleManage knows. A pick is stored under
 * "languageCode" (BaseActivity.attachBaseContext applies it), told to the server (setLangage) and
 * the open screens are recreated in it.
 */
public class LanguageSettingActivity extends BaseActivity {

    /**
     * Row order follows this array, with "system" first; "zh-rTW" is the only code carrying a
     * region.
     */
    private static final String[] CODES = {"system", "zh", "zh-rTW", "en", "ja", "ko", "de", "fr", "es", "pt",
            "it", "ru", "ar", "th", "vi", "pl"};

    private final List<LanguageSettingBean> list = new ArrayList<>();
    private LanguageSettingAdapter adapter;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_language_setting;
    }

    @Override
    public void initView() {
        setColorBar(R.color.white);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.gate_language_title));
        // A stored code that is not in CODES leaves no row marked.
        String current = SharedPreUtil.getString(this, "languageCode", "system");
        for (String code : CODES) {
            list.add(new LanguageSettingBean(displayName(code), code.equals(current), code));
        }
        RecyclerView rvLanguage = findViewById(R.id.rvLanguage);
        rvLanguage.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LanguageSettingAdapter(list, this);
        rvLanguage.setAdapter(adapter);
    }

    private String displayName(String code) {
        if (code.equals("system")) return getString(R.string.NAX_text_609);
        // Each language is named in its own tongue, for example "de" gives "Deutsch"; "zh-rTW" is
        // mapped to the zh_TW locale because new Locale would not parse that form.
        Locale locale = code.contains("TW") ? new Locale("zh", "TW") : new Locale(code);
        return locale.getDisplayName(locale);
    }

    @Override
    public void initListener() {
        findViewById(R.id.ll_back).setOnClickListener(v -> finish());
        adapter.setOnItemClickListener((a, view, position) -> select(list.get(position)));
    }

    private void select(LanguageSettingBean bean) {
        // Tapping the row already marked does nothing: no save, no request and no recreation.
        if (bean.isSelect()) return;
        for (LanguageSettingBean b : list) {
            // Compared by identity, so exactly the tapped row ends up marked.
            b.setSelect(b == bean);
        }
        adapter.notifyDataSetChanged();
        SharedPreUtil.saveString(this, "languageCode", bean.getLanguageId());

        String token = Config.getToken();
        // Without a token the server is not told, but the choice is still saved and applied.
        if (!TextUtils.isEmpty(token)) {
            // The language sent comes from SysLanguageHelper, not from the tapped row's code, and
            // goes both as a parameter and in the request body.
            String language = new SysLanguageHelper().getSysLanguageUnderline();
            ReqSetLanguageBean req = new ReqSetLanguageBean();
            req.setLangage(language);
            new SettingPresenter(this).setLangage(token, language, req);
        }
        // Each recreated screen is rebuilt under the saved code; this screen rebuilds its rows
        // from the stored value in initView.
        for (Activity activity : getAliveActivities()) {
            activity.recreate();
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view, int position) {
    }
}
