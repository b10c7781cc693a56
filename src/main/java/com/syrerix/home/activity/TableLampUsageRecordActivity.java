/*
 * Fetches a lamp device's usage records for the last seven calendar days and shows them as a
 * horizontal bar chart plus four summary figures. The data request goes out on the first window
 * focus. The response is bucketed into seven per-day records by matching date strings, and a
 * record that starts just after midnight can be split across two days. countTotalUseTime then
 * turns each day's seconds into rounded hours, picks the vertical scale and rebuilds the axis
 * labels. The adapter is redrawn and the header figures are derived from today's entry and the
 * weekly sum. recordList is shared by the adapter and every step, and it is rebuilt on each
 * response.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.adapter.TableLampUsageRecordAdapter;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.FeedingRecordBean;
import com.syrerix.home.bean.FeedingRecordDayBean;
import com.syrerix.home.bean.VideoFileSearchBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.Utils;
import com.syrerix.home.presenter.DevicePresenter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableLampUsageRecordActivity extends BaseActivity {
    private DeviceListBean.DeviceDataBean deviceDataBean;
    private DevicePresenter devicePresenter;
    private TextView tvStatistics01, tvStatistics02, tvStatistics03, tvStatistics04;
    private LinearLayout llUsageScale;
    private LinearLayout llRootView;
    private RecyclerView recyclerView;
    private TableLampUsageRecordAdapter recordAdapter;
    private VideoFileSearchBean searchBean;
    /**
     * Last millisecond of today. Both the request window and the seven day labels are derived from
     * it.
     */
    private long endTimestamp = 0L;
    /**
     * Number of days in the current list with a nonzero total. countTotalUseTime sets it, and the
     * average in updateHeadViewData divides by it.
     */
    private int weekDaysCount = 0;
    private TextView tvUsageScaleTop;
    /**
     * Holds seven entries, oldest first, with today last. The adapter gets this same list
     * instance, so clearing and refilling it in place is what the chart displays.
     */
    private final List<FeedingRecordBean> recordList = new ArrayList<>();
    /**
     * Makes sure the data request is sent only on the first focus change and not on later ones
     * such as returning from a dialog.
     */
    private int windowFocusChanged = 0;

    @SuppressLint("SetTextI18n")
    @Override
    public void initView() {
        ((RelativeLayout) findViewById(R.id.top_bar)).setBackgroundResource(R.color.nax_lamp_1);
        tvStatistics01 = findViewById(R.id.tvStatistics01);
        tvStatistics02 = findViewById(R.id.tvStatistics02);
        tvStatistics03 = findViewById(R.id.tvStatistics03);
        tvStatistics04 = findViewById(R.id.tvStatistics04);
        llUsageScale = findViewById(R.id.llUsageScale);
        llRootView = findViewById(R.id.llRootView);
        recyclerView = findViewById(R.id.recyclerView);
        tvUsageScaleTop = findViewById(R.id.tvUsageScaleTop);
        TextView tvChartUnitHint = findViewById(R.id.tvChartUnitHint);
        tvChartUnitHint.setText(getString(R.string.NAX_text_349) + "(" + getString(R.string.NAX_text_511) + ")");
    }

    @Override
    public void initData() {
        buildDialog();
        setColorBar(R.color.nax_lamp_1);
        deviceDataBean = (DeviceListBean.DeviceDataBean) getIntent().getSerializableExtra("device");
        initRecyclerView();
        devicePresenter = new DevicePresenter(this);
        initRequestBean();
    }

    /**
     * The search bean is built only once, but its date range is recomputed on every call.
     * deviceDataBean must already come from the intent.
     */
    private void initRequestBean() {
        if (null == searchBean) {
            searchBean = new VideoFileSearchBean();
            VideoFileSearchBean.ConditionBean conditionBean = new VideoFileSearchBean.ConditionBean();
            conditionBean.setDevCode(deviceDataBean.getDevicesCode());
            searchBean.setCondition(conditionBean);
            searchBean.setPageNum(1);
            searchBean.setPageSize(0);
        }
        String currentDate = Utils.getCurrentDate(false);
        String dateLast = currentDate + " 23:59:59.999";
        endTimestamp = Utils.formatDatesToTimestamp(dateLast);
        // Subtracting 7 days less one second, that is 604,799,000 ms, from today's 23:59:59.999
        // gives 00:00:00.999 six days earlier. The window therefore spans exactly seven calendar
        // days including today.
        long startTimestamp = endTimestamp - ((7 * 60 * 60 * 24 * 1000L) - 1000L);
        searchBean.setStartDate(startTimestamp);
        searchBean.setEndDate(endTimestamp);
    }


    @SuppressLint({"SetTextI18n", "ObsoleteSdkInt"})
    private void initRecyclerView() {
        llUsageScale.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the adapter is created only once, on the first
                // layout pass, when real measured sizes exist. updateUsageRecordData uses
                // recordAdapter, so it depends on this having run.
                llUsageScale.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Bar height available to the adapter is the scale column's measured height minus
                // its top margin, so bars line up with the axis labels added below.
                int height = llUsageScale.getMeasuredHeight() - ((LinearLayout.LayoutParams) llUsageScale.getLayoutParams()).topMargin;
                recordAdapter = new TableLampUsageRecordAdapter(recordList, mContext, height);
                recordAdapter.setScale(2);
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
                recyclerView.setAdapter(recordAdapter);
                recordAdapter.setRecyclerViewWidth(recyclerView.getWidth());
            }
        });
    }


    /**
     * The date for i = 1 is endTimestamp + 2 s − 1 day, which is 00:00:01.999 today, and for i = 7
     * it is the same time six days earlier. The extra two seconds push each timestamp just past
     * midnight into the intended day.
     */
    private void initRecordList() {
        recordList.clear();
        for (int i = 7; i > 0; i--) {
            FeedingRecordBean bean = new FeedingRecordBean();
            String date = Utils.transformTimestampToDate(endTimestamp + (2 * 1000L) - i * 24 * 60 * 60 * (1000L));
            // Only strings longer than six characters lose their first five. Days holds the rest,
            // and insertUseRecord matches it with a contains test on full record dates.
            if (date.length() > 6) {
                date = date.substring(5);
            }
            bean.setDays(date);
            recordList.add(bean);
        }
    }

    @SuppressLint({"RtlHardcoded", "SetTextI18n"})
    private void addScaleChildView(int scale) {
        // The axis tops out at 24 hours. Above 12 it is rounded up to an even number and labelled
        // every two hours: 15 becomes 16 with labels 16, 14 … 0, while 5 gives labels 5, 4 … 0.
        if (scale > 24) {
            scale = 24;
        }
        int step = 1;
        if (scale > 12) {
            if (scale % 2 != 0) {
                scale++;
            }
            step = 2;
        }
        // The adapter must use the same possibly adjusted scale as the labels, or the bars and the
        // axis would disagree.
        recordAdapter.setScale(scale);
        llUsageScale.removeAllViews();
        for (int i = scale; i >= 0; i = i - step) {
            TextView textView = new TextView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The top value goes into the fixed tvUsageScaleTop view instead of the weighted
            // column. The remaining labels share the column height equally through weight 1.
            if (scale == i) {
                tvUsageScaleTop.setText("" + i);
                tvUsageScaleTop.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = 0;
                layoutParams.weight = 1;
                textView.setLayoutParams(layoutParams);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setTextColor(0xFF666666);
                textView.setText("" + i);
                textView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                llUsageScale.addView(textView);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private String formatSecondToFloatHour(int second) {
        if (second == 0) {
            return "0";
        }
        double data = second / 3600f;
        if (data == 0f) {
            data = 0f;
        }
        if (data >= 24) {
            data = 24f;
        }
        if (data * 10 < 1f) {
            data = 0.1f;
        }
        return "" + new BigDecimal(data).setScale(1, RoundingMode.HALF_UP).floatValue();
    }

    @SuppressLint("SetTextI18n")
    private void updateHeadViewData(double duration) {
        // duration only grows from days with a nonzero total, so when it is positive weekDaysCount
        // is at least 1 and the average below has a divisor.
        if (duration <= 0) {
            tvStatistics01.setText("0");
            tvStatistics02.setText("0");
            tvStatistics03.setText("0");
            tvStatistics04.setText("0");
            return;
        }
        // Today is the last list entry. Its seconds are shown in minutes with one decimal, and
        // values above 19 × 60 = 1140 minutes show as "1140".
        float data = recordList.get(recordList.size() - 1).getTotal() / 60f;
        BigDecimal bigDecimal = new BigDecimal(data);
        tvStatistics01.setText(data > 19f * 60 ? "1140" : "" + bigDecimal.setScale(1, RoundingMode.HALF_UP).floatValue());
        tvStatistics02.setText("" + recordList.get(recordList.size() - 1).getPoint());
        bigDecimal = new BigDecimal(duration);
        tvStatistics03.setText("" + bigDecimal.setScale(1, RoundingMode.HALF_UP).floatValue());
        // The average is taken over days that had any use, not over all seven. With 3.0 h across
        // two used days it shows 1.5.
        bigDecimal = new BigDecimal(duration / weekDaysCount);
        tvStatistics04.setText("" + bigDecimal.setScale(1, RoundingMode.HALF_UP).floatValue());
    }

    /**
     * Also fills each entry's totalStr for the adapter. The weekly sum adds these already-rounded
     * hour values, so it matches what the bars show.
     */
    private double countTotalUseTime() {
        int scale = 2;
        double duration = 0f;
        weekDaysCount = 0;
        for (FeedingRecordBean bean : recordList) {
            if (bean.getTotal() != 0) {
                String data = formatSecondToFloatHour(bean.getTotal());
                bean.setTotalStr(data);
                duration += Double.parseDouble(data);
                weekDaysCount++;
            } else {
                bean.setTotalStr("0");
                duration += 0;
            }
            // Whole hours for the day, floored: 9000 s gives 2. The scale starts at 2 and adds 1
            // at the end, so it is at least 3, and a 13-hour day gives 14, which addScaleChildView
            // then labels every two hours.
            int quotient = bean.getTotal() / 3600;
            if (quotient > scale) {
                scale = quotient;
            }
        }
        scale = scale + 1;
        addScaleChildView(scale);
        return duration;
    }


    @SuppressLint({"SetTextI18n", "NotifyDataSetChanged", "DefaultLocale"})
    private void updateUsageRecordData(FeedingRecordDayBean response) {
        // Totals and points start from zero on each response, so records are never added twice.
        initRecordList();
        try {
            for (FeedingRecordDayBean.DataBean.ListBean bean : response.getData().getList()) {
                addUseTime(bean);
                // The bean's devicesCode field is overwritten with a formatted creation date after
                // its time has been bucketed.
                String devicesCode = Utils.transformTimestampToDate(bean.getCreateTime(), 0);
                bean.setDevicesCode(devicesCode);
            }
            double duration = countTotalUseTime();
            // Today's bar is marked as selected, matching the header figures, which are also taken
            // from today.
            recordList.get(recordList.size() - 1).setSelected(true);
            llRootView.setVisibility(View.VISIBLE);
            recordAdapter.notifyDataSetChanged();
            updateHeadViewData(duration);
        } catch (Exception e) {
            Log.i("updateUsageRecordData", String.valueOf(e.getMessage()), e);
        }
    }

    private void addUseTime(FeedingRecordDayBean.DataBean.ListBean bean) {
        // Records longer than one hour plus 30 seconds are ignored entirely.
        if (bean.getUseTime() > (3600 + 30)) {
            return;
        }
        String nowDate = Utils.transformTimestampToDate(bean.getCreateTime());
        Map<String, Integer> timeMap = periodsOfTime(bean);
        for (FeedingRecordBean record : recordList) {
            // When the record is split, each record day is compared against both dates in the map.
            // Otherwise the full useTime goes to the day whose label is found in the creation
            // date.
            if (null != timeMap) {
                for (Map.Entry<String, Integer> entry : timeMap.entrySet()) {
                    String key = entry.getKey();
                    Integer value = entry.getValue();
                    insertUseRecord(record, bean, key, value);
                }
                continue;
            }
            insertUseRecord(record, bean, nowDate);
        }
    }

    /**
     * Returns two dates with their shares of useTime only when the record was created before 01:00
     * and its useTime exceeds the minutes and seconds elapsed in that hour. In every other case,
     * including a parse failure, it returns null. Example: created at 00:10:00 with useTime 1500
     * gives 600 s on the creation date and 900 s on the previous date.
     */
    private Map<String, Integer> periodsOfTime(FeedingRecordDayBean.DataBean.ListBean bean) {
        try {
            String currentDate = Utils.transformTimestampToDate(bean.getCreateTime(), 2);
            String[] timeWords = currentDate.split(":");
            if (timeWords.length != 3) {
                return null;
            }
            //时
            int hours = Integer.parseInt(timeWords[0]);
            // Only the hour field is parsed here; minutes and seconds are parsed solely inside
            // this branch.
            if (hours < 1) {
                //分
                int minutes = Integer.parseInt(timeWords[1]);
                //秒
                int seconds = Integer.parseInt(timeWords[2]);
                int nowDateUseTime = (minutes * 60) + seconds;
                if (bean.getUseTime() > nowDateUseTime) {
                    int lastDateUseTime = bean.getUseTime() - nowDateUseTime;
                    lastDateUseTime = lastDateUseTime >= 0 ? lastDateUseTime : 0;
                    Map<String, Integer> map = new HashMap<>();
                    String nowDate = Utils.transformTimestampToDate(bean.getCreateTime());
                    String lastDate = Utils.transformTimestampToDate(bean.getCreateTime() - (24 * 60 * 60 * 1000L));
                    map.put(nowDate, nowDateUseTime);
                    map.put(lastDate, lastDateUseTime);
                    return map;
                }
                return null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void insertUseRecord(FeedingRecordBean record, FeedingRecordDayBean.DataBean.ListBean bean, String date) {
        // A record day can match at most one date, because the labels are distinct day strings.
        // Each matching record adds its powerFlag to point, which is shown as today's second
        // statistic.
        if (date.contains(record.getDays())) {
            record.setTotal(record.getTotal() + bean.getUseTime());
            record.setPoint(record.getPoint() + bean.getPowerFlag());
        }
    }

    private void insertUseRecord(FeedingRecordBean record, FeedingRecordDayBean.DataBean.ListBean bean, String date, int useTime) {
        if (date.contains(record.getDays())) {
            record.setTotal(record.getTotal() + useTime);
            record.setPoint(record.getPoint() + bean.getPowerFlag());
        }
    }

    @Override
    public void initListener() {
        findViewById(R.id.ll_back).setOnClickListener(this);
    }

    /**
     * Unused here. The back button is handled by the single-argument onClick below.
     */
    @Override
    public void onClick(View v, int position) {

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ll_back) {
            finish();
        }
    }


    @Override
    public void onHttpError(int what, String error, Object obj) {
        super.onHttpError(what, error, obj);
        hideLoading();
        if (!TextUtils.isEmpty(error)) {
            showToast(error);
        }
    }

    @Override
    public void onHttpSuccess(int what, Message msg) {
        super.onHttpSuccess(what, msg);
        hideLoading();
        // Only response 239, the day-record query, updates the chart. Any other success only hides
        // the loading indicator.
        if (what == 239) {
            updateUsageRecordData((FeedingRecordDayBean) msg.obj);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_table_lamp_usage_record;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus change starts loading and sends the request with the prepared search
        // bean. The counter blocks every later focus change from resending it.
        if (windowFocusChanged <= 0) {
            windowFocusChanged++;
            showLoading();
            devicePresenter.getRecordYYYYMMdd(Config.getToken(), searchBean);
        }
    }
}
