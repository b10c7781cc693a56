/*
 * Weekday picker started for a result by FeedingPlanCreateActivity. It lists eight rows: seven day
 * rows at positions 0–6 and an extra row at position 7. Rows are preselected from the "date"
 * extra, where a "1" at position i ticks row i. Each tap toggles a row and immediately stores the
 * result, so the caller receives RESULT_OK with the current "weeks" string however the screen is
 * closed.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.adapter.FeedingPlanCycleAdapter;
import com.syrerix.home.bean.FeedingPlanCycleBean;
import com.syrerix.home.common.listener.NaxViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class FeedingPlanCycleActivity extends BaseActivity {
    private LinearLayout llBack;
    private final List<FeedingPlanCycleBean> list = new ArrayList<>();
    private RecyclerView recyclerView;
    private FeedingPlanCycleAdapter feedingPlanCycleAdapter;
    /**
     * Created on the first setResult call and reused, so each later call overwrites the same
     * "weeks" extra.
     */
    private Intent intent;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_feeding_plan_cycle;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String date = intent.getStringExtra("date");
        list.add(new FeedingPlanCycleBean(getString(R.string.NAX_text_399), false, 0));
        list.add(new FeedingPlanCycleBean(getString(R.string.NAX_text_400), false, 1));
        list.add(new FeedingPlanCycleBean(getString(R.string.NAX_text_401), false, 2));
        list.add(new FeedingPlanCycleBean(getString(R.string.NAX_text_402), false, 3));
        list.add(new FeedingPlanCycleBean(getString(R.string.NAX_text_403), false, 4));
        list.add(new FeedingPlanCycleBean(getString(R.string.NAX_text_404), false, 5));
        list.add(new FeedingPlanCycleBean(getString(R.string.NAX_text_405), false, 6));
        list.add(new FeedingPlanCycleBean(getString(R.string.NAX_text_406), false, 7));

        // Characters past position 7 would go beyond the eight rows. A null date leaves every row
        // unticked.
        for (int i = 0; i < (date != null ? date.length() : 0); i++) {
            String substring = date.substring(i, i + 1);
            if (substring.equals("1")) {
                list.get(i).setSelect(true);
            }
        }
        feedingPlanCycleAdapter = new FeedingPlanCycleAdapter(list, mContext);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(feedingPlanCycleAdapter);
        feedingPlanCycleAdapter.setOnNaxViewClickListener(new NaxViewClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View view, Object object) {
                int position=(int)object;
                // Ticking row 7 first clears every row. Ticking a day row clears row 7. So row 7
                // is never ticked together with a day row.
                if (position == 7) {
                    if (!list.get(position).isSelect()) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setSelect(false);
                        }
                    }
                } else {
                    if (!list.get(position).isSelect()) {
                        list.get(7).setSelect(false);
                    }
                }
                list.get(position).setSelect(!list.get(position).isSelect());
                feedingPlanCycleAdapter.notifyDataSetChanged();
                setResult();
            }
        });
        // Sets an initial result so that closing without a tap still returns the incoming
        // selection.
        setResult();
    }

    private void setResult() {
        StringBuilder stringBuilder = new StringBuilder();
        // Covers only the first seven rows and leaves out row 7. With only row 7 ticked, the
        // result is "0000000". For example, ticking rows 0 and 2 gives "1010000".
        for (int i = 0, length = list.size() - 1; i < length; i++) {
            stringBuilder.append(list.get(i).isSelect() ? "1" : "0");
        }
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("weeks", stringBuilder.toString());
        setResult(RESULT_OK, intent);

    }

    @Override
    public void initListener() {
        llBack.setOnClickListener(this);
    }

    @Override
    public void initView() {
        setColorBar(R.color.white);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.NAX_text_396));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

    }

    @Override
    public void onClick(View device_detail, int position) {

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }
}
