/*
 * Shows a device's feeding history as a horizontal bar chart with a numeric scale column and a
 * summary header, in day, week or month mode. Switching mode or scrolling past either end of the
 * list asks SettingPresenter for a new range. onHttpSuccess then routes each reply into
 * updateDayList, updateWeekList or updateMonthList. Each of these rebuilds feedingRecordList,
 * which is the same list the adapter was built with, then sizes the scale and refreshes the
 * header. feedingDateTempBean holds the range on screen, and next and previous only replace it
 * once the utility returns a non-null range.
 */
package com.syrerix.home.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.adapter.FeedingBarGraphAdapter;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.FeedingDateBean;
import com.syrerix.home.bean.FeedingRecordBean;
import com.syrerix.home.bean.FeedingRecordDayBean;
import com.syrerix.home.bean.FeedingRecordDaysBean;
import com.syrerix.home.bean.ReqFeedingBean;
import com.syrerix.home.bean.VideoFileSearchBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.FeedingCalculateDatesUtils;
import com.syrerix.home.common.util.Utils;
import com.syrerix.home.presenter.SettingPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 投喂记录
 *
 */
public class FeedingRecordFragment extends BaseFragment {


    private RecyclerView recyclerView;
    /**
     * Holds every scale label except the topmost, which goes into tvFeedingScaleTop;
     * addScaleChildView clears and refills it on each data load.
     */
    private LinearLayout llFeedingScale;
    private TextView tvFeedingScaleTop;

    private TextView tvDay;
    private TextView tvWeek;
    private TextView tvMonth;
    private TextView tvSingle;
    private TextView tvAverage;
    private TextView tvFeedingDate;
    /**
     * Chooses which request initDate, next and previous send, and which branch updateHeader uses
     * to format the date and averages.
     */
    private int timeType = 0; //0：天  1: 周  2:月
    private final int TIME_TYPE_DAY = 0;
    private final int TIME_TYPE_WEEK = 1;
    private final int TIME_TYPE_MONTH = 2;

    private String[] times;


    private VideoFileSearchBean videoFileSearchBean;
    private FeedingBarGraphAdapter feedingBarGraphAdapter;
    private SettingPresenter settingPresenter;

    /**
     * Range on screen; the date utility's current, next and previous methods each take it and
     * return the range to use next.
     */
    private FeedingDateBean feedingDateTempBean = new FeedingDateBean(); //当前显示的时间
    private final FeedingCalculateDatesUtils feedingCalculateDatesUtils = new FeedingCalculateDatesUtils();


    private DeviceListBean.DeviceDataBean deviceDataBean = null;

    /**
     * One object serves both week and month requests; each call overwrites its device code and
     * date for the active mode.
     */
    private ReqFeedingBean reqFeedingBean; //月/周 所需要参数

    /**
     * 数据
     */
    private final List<FeedingRecordBean> feedingRecordList = new ArrayList<>();

    /**
     * Stays 0 until the first global layout pass measures the RecyclerView; it is only passed on
     * to the adapter.
     */
    private int recyclerViewWidth = 0; //RecyclerView屏幕宽度 px


    /**
     * Multiplier from a record's point value to the grams shown: 20 by default, changed in
     * initView to 15 or 10 by device type.
     */
    private int feedingGrams = 20; //每一颗投喂的重量(脉冲) 

    private final String language = Utils.getSysLanguage();
    /**
     * 向左滑动是为了看更久远的时间, 向右滑动是为了看更近的时间
     */
    private int rvDX = -1; //负数：向左滑动  正数：向右滑动  0：未滑动

    /**
     * The device travels under the key "device", which initView reads back and casts; the bean
     * must be Serializable for putSerializable.
     */
    static public FeedingRecordFragment newInstance(String title, DeviceListBean.DeviceDataBean deviceDataBean) {
        FeedingRecordFragment homeFragment = new FeedingRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", title);
        bundle.putSerializable("device", deviceDataBean);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_feeding_record;
    }

    @Override
    public void initData() {

        // Bar height depends on measured sizes, which only exist after layout, so the adapter and
        // layout manager are created here. The listener removes itself on its first call so the
        // adapter is built once.
        llFeedingScale.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("ObsoleteSdkInt")
            @Override
            public void onGlobalLayout() {
                // 确保只监听一次
                llFeedingScale.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Bars may use the scale column's height minus its top margin; the cast assumes
                // llFeedingScale sits in a LinearLayout.
                int velHeight = llFeedingScale.getMeasuredHeight() - ((LinearLayout.LayoutParams) llFeedingScale.getLayoutParams()).topMargin;
                feedingBarGraphAdapter = new FeedingBarGraphAdapter(feedingRecordList, mActivity, velHeight);
                // 900 matches the addScaleChildView(900) call in initView; that call ran while the
                // adapter was still null and so could not set the adapter's scale.
                feedingBarGraphAdapter.setScale(900);

                recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
                recyclerView.setAdapter(feedingBarGraphAdapter);

                recyclerViewWidth = recyclerView.getWidth();
                Log.i("RecyclerView", "RecyclerView width:" + recyclerViewWidth);
                feedingBarGraphAdapter.setRecyclerViewWidth(recyclerViewWidth);
            }
        });
    }

    @Override
    public void initListener() {
        tvDay.setOnClickListener(this);
        tvWeek.setOnClickListener(this);
        tvMonth.setOnClickListener(this);
        // Paging is driven by scroll state: onScrolled stores the last horizontal delta, and the
        // idle callback uses it to decide which edge to test.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Log.i("RecyclerView", "SCROLL_STATE_DRAGGING");
                }
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Log.i("RecyclerView", "SCROLL_STATE_SETTLING");
                }
                // Only a stopped list can page, so one fling that crosses an edge counts once
                // rather than once per frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Log.i(Config.X_SMART_HOME_TAG, "SCROLL_STATE_IDLE:" + rvDX);
                    Log.i(Config.X_SMART_HOME_TAG, "language:" + language);
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    View firstView = layoutManager.findViewByPosition(firstVisibleItemPosition);

                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    Log.i(Config.X_SMART_HOME_TAG, "lastVisibleItemPosition:" + lastVisibleItemPosition);
                    Log.i(Config.X_SMART_HOME_TAG, "firstVisibleItemPosition:" + firstVisibleItemPosition);
                    int itemCount = layoutManager.getItemCount();

                    View lastView = layoutManager.findViewByPosition(lastVisibleItemPosition);

                    // For language "ar" the directions are mirrored: a negative delta checks the
                    // last item and a zero or positive one checks the first.
                    if (!TextUtils.isEmpty(language) && language.equals("ar")) {
                        if (rvDX < 0) {
                            recyclerViewScrollEnd(lastView, lastVisibleItemPosition, itemCount);
                        }
                        if (rvDX >= 0) {
                            recyclerViewScrollStart(firstView, firstVisibleItemPosition);
                        }
                    } else {
                        // A zero delta falls to the start check here; rvDX is reset to 0 after
                        // each reload, so an idle event with no scroll after a reload tests the
                        // first item.
                        if (rvDX <= 0) {
                            recyclerViewScrollStart(firstView, firstVisibleItemPosition);
                        }
                        if (rvDX > 0) {
                            recyclerViewScrollEnd(lastView, lastVisibleItemPosition, itemCount);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the most recent delta is kept, so its sign is the direction of the last
                // scroll frame before the list stopped.
                rvDX = dx;
            }
        });

    }

    @Override
    public void initView() {

        // deviceDataBean must be non-null with a non-null type, because the isW9Dev and isW8Dev
        // checks below call toUpperCase on it.
        deviceDataBean = (DeviceListBean.DeviceDataBean) getArguments().getSerializable("device");
        settingPresenter = new SettingPresenter(this);

        times = feedingCalculateDatesUtils.getTimes();

        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        llFeedingScale = (LinearLayout) findView(R.id.llFeedingScale);
        tvFeedingScaleTop = (TextView) findView(R.id.tvFeedingScaleTop);
        tvDay = (TextView) findView(R.id.tvDay);
        tvWeek = (TextView) findView(R.id.tvWeek);
        tvMonth = (TextView) findView(R.id.tvMonth);
        tvSingle = (TextView) findView(R.id.tvSingle);
        tvAverage = (TextView) findView(R.id.tvAverage);
        tvFeedingDate = (TextView) findView(R.id.tvFeedingDate);

        // Week is the starting mode, and this call already sends the first request through
        // initDate.
        updateTimeType(TIME_TYPE_WEEK);
        addScaleChildView(900);
        updateHeader();


        // isW9Dev is checked first, so a type that matched both lists would get 15.
        if (isW9Dev(deviceDataBean.getDevicesType())) {
            feedingGrams = 15;
        } else if (isW8Dev(deviceDataBean.getDevicesType())) {
            feedingGrams = 10;
        }
    }

    @Override
    public void onClick(View view, int position) {

    }

    @Override
    public void onHttpError(int what, String msg, Object o) {
        super.onHttpError(what, msg, o);
        hideLoading();
    }

    @Override
    public void onHttpSuccess(int id, Message msg) {
        super.onHttpSuccess(id, msg);
        hideLoading();
        // Each request id handled here is cast to its own reply bean (236 day, 237 week, 238
        // month); other ids are ignored, while hideLoading has already run for every reply.
        switch (id) {
            case 236://天
                FeedingRecordDayBean feedingRecordDayBean = (FeedingRecordDayBean) msg.obj;
                updateDayList(feedingRecordDayBean.getData().getList());
                break;
            case 237://周
                FeedingRecordDaysBean feedingRecordDaysBeanWeek = (FeedingRecordDaysBean) msg.obj;
                updateWeekList(feedingRecordDaysBeanWeek.getData());

                break;

            case 238://月
                FeedingRecordDaysBean feedingRecordDaysBeanMonth = (FeedingRecordDaysBean) msg.obj;
                updateMonthList(feedingRecordDaysBeanMonth.getData());

                break;

            default:
                break;
        }

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tvDay:
                updateTimeType(TIME_TYPE_DAY);
                break;
            case R.id.tvWeek:
                updateTimeType(TIME_TYPE_WEEK);
                break;
            case R.id.tvMonth:
                updateTimeType(TIME_TYPE_MONTH);
                break;
            default:
                break;
        }
    }


    /**
     * 更新时间类型(切换按日 周 月开关)
     *
     * @param timeType
     */
    private void updateTimeType(int timeType) {
        // Each branch marks the chosen button with the white-gray drawable and the other two with
        // gray-white, then reloads from today's range; an unknown value only sets timeType.
        this.timeType = timeType;
        switch (timeType) {
            case TIME_TYPE_DAY:
                tvDay.setBackgroundResource(R.drawable.nax_selector_white_gray_radius10);
                tvWeek.setBackgroundResource(R.drawable.nax_selector_gray_white_radius10);
                tvMonth.setBackgroundResource(R.drawable.nax_selector_gray_white_radius10);
                initDate();
                break;
            case TIME_TYPE_WEEK:
                tvDay.setBackgroundResource(R.drawable.nax_selector_gray_white_radius10);
                tvWeek.setBackgroundResource(R.drawable.nax_selector_white_gray_radius10);
                tvMonth.setBackgroundResource(R.drawable.nax_selector_gray_white_radius10);
                initDate();
                break;
            case TIME_TYPE_MONTH:
                tvDay.setBackgroundResource(R.drawable.nax_selector_gray_white_radius10);
                tvWeek.setBackgroundResource(R.drawable.nax_selector_gray_white_radius10);
                tvMonth.setBackgroundResource(R.drawable.nax_selector_white_gray_radius10);
                initDate();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化数据 根据 timeType 和 时间进行数据拉取 多个时间均是拿取当前日期
     */
    private void initDate() {

        // Each mode restarts at the range that holds today, found from the previous
        // feedingDateTempBean, so switching modes drops any paging done before.
        showLoading();

        switch (timeType) {
            case TIME_TYPE_DAY://天
                feedingDateTempBean = feedingCalculateDatesUtils.getCurrentDay(feedingDateTempBean);
                settingPresenter.feederfRecordSearch("", getVideoFileSearchBean());
                break;
            case TIME_TYPE_WEEK://周
                feedingDateTempBean = feedingCalculateDatesUtils.getCurrentWeekDates(feedingDateTempBean);
                //根据日期范围 获取数据
                settingPresenter.getPointNumByDays("", getReqFeedingWeekDays());
                break;
            case TIME_TYPE_MONTH://月
                feedingDateTempBean = feedingCalculateDatesUtils.getCurrentMonth(feedingDateTempBean);
                // The month request sends the device code and the date turned into a string, not
                // the request object itself.
                reqFeedingBean = getReqFeedingMonth();
                //根据日期范围 获取数据
                settingPresenter.getUploadNum("", reqFeedingBean.getDevicesCode(), reqFeedingBean.getDate() + "");
                break;
            default:
                break;
        }
        Log.i(FeedingRecordFragment.class.getSimpleName(), feedingDateTempBean.toString());
    }


    /**
     * 构建按天查询 要发送的 网络请求对象
     *
     * @return
     */
    private VideoFileSearchBean getVideoFileSearchBean() {
        // Built once and then reused; each call rewrites its start and end dates and the device
        // code in its condition, so an earlier request's object changes too.
        if (videoFileSearchBean == null) {
            videoFileSearchBean = new VideoFileSearchBean();
            VideoFileSearchBean.ConditionBean conditionBean = new VideoFileSearchBean.ConditionBean();
            videoFileSearchBean.setCondition(conditionBean);
        }
        videoFileSearchBean.setStartDate(feedingDateTempBean.getStartDate());
        videoFileSearchBean.setEndDate(feedingDateTempBean.getEndDate());
        VideoFileSearchBean.ConditionBean conditionBean = videoFileSearchBean.getCondition();
        conditionBean.setDevicesCode(deviceDataBean.getDevicesCode());
        videoFileSearchBean.setCondition(conditionBean);
        return videoFileSearchBean;
    }

    /**
     * 构建按周查询 要发送的 网络请求对象
     *
     * @return
     */
    private ReqFeedingBean getReqFeedingWeekDays() {

        // The date sent is the array of the week's days, so the server is asked for per-day totals
        // of exactly those days.
        if (reqFeedingBean == null) {
            reqFeedingBean = new ReqFeedingBean();
        }
        reqFeedingBean.setDevicesCode(deviceDataBean.getDevicesCode());
        reqFeedingBean.setDate(feedingDateTempBean.getWeekDays());
        return reqFeedingBean;
    }

    /**
     * 构建按月查询 要发送的 网络请求对象
     *
     * @return
     */
    private ReqFeedingBean getReqFeedingMonth() {
        if (reqFeedingBean == null) {
            reqFeedingBean = new ReqFeedingBean();
        }
        reqFeedingBean.setDevicesCode(deviceDataBean.getDevicesCode());
        // In month mode the same date field holds the year-month text from getYM instead of the
        // day list.
        reqFeedingBean.setDate(feedingDateTempBean.getYM());
        return reqFeedingBean;
    }


    /**
     * 获取下一个日期区间，并拉取数据 时间方向和数组方向一致 (0 - 6 = 一到天)
     */
    private void next() {
        // A candidate range is worked out first so that a null result leaves the current range and
        // timeType untouched; with timeType outside 0 to 2 it stays null and is rejected the same
        // way.
        FeedingDateBean feedingDateTempBean1 = null;
        if (timeType == TIME_TYPE_DAY) {
            feedingDateTempBean1 = feedingCalculateDatesUtils.getNextDay(feedingDateTempBean);
        }
        if (timeType == TIME_TYPE_WEEK) {
            feedingDateTempBean1 = feedingCalculateDatesUtils.getNextWeekDates(feedingDateTempBean);
        }
        if (timeType == TIME_TYPE_MONTH) {
            feedingDateTempBean1 = feedingCalculateDatesUtils.getNextMonth(feedingDateTempBean);
        }

        // On null the toast is shown and nothing else happens: no loading indicator, no request,
        // no state change.
        if (isCannotUpdateDate(feedingDateTempBean1)) return;
        showLoading();
        feedingDateTempBean = feedingDateTempBean1;
        if (timeType == TIME_TYPE_DAY) {
            settingPresenter.feederfRecordSearch("", getVideoFileSearchBean());
        }
        if (timeType == TIME_TYPE_WEEK) {
            //根据日期范围 获取数据
            settingPresenter.getPointNumByDays("", getReqFeedingWeekDays());
        }
        if (timeType == TIME_TYPE_MONTH) {
            reqFeedingBean = getReqFeedingMonth();
            //根据日期范围 获取数据
            settingPresenter.getUploadNum("", reqFeedingBean.getDevicesCode(), reqFeedingBean.getDate() + "");
        }
    }

    /**
     * 获取上一个日期区间，并拉取数据 时间方向和数组方向相反 (0 - 6 = 天到一)
     */

    private void previous() {
        FeedingDateBean feedingDateTempBean1 = null;
        if (timeType == TIME_TYPE_DAY) {
            feedingDateTempBean1 = feedingCalculateDatesUtils.getPreviousDay(feedingDateTempBean);
        }
        if (timeType == TIME_TYPE_WEEK) {
            feedingDateTempBean1 = feedingCalculateDatesUtils.getPreviousWeekDates(feedingDateTempBean);
        }
        if (timeType == TIME_TYPE_MONTH) {
            feedingDateTempBean1 = feedingCalculateDatesUtils.getPreviousMonth(feedingDateTempBean);
        }

        if (isCannotUpdateDate(feedingDateTempBean1)) return;
        showLoading();
        feedingDateTempBean = feedingDateTempBean1;
        if (timeType == TIME_TYPE_DAY) {
            settingPresenter.feederfRecordSearch("", getVideoFileSearchBean());
        }
        if (timeType == TIME_TYPE_WEEK) {
            //根据日期范围 获取数据
            settingPresenter.getPointNumByDays("", getReqFeedingWeekDays());
        }
        if (timeType == TIME_TYPE_MONTH) {
            reqFeedingBean = getReqFeedingMonth();
            //根据日期范围 获取数据
            settingPresenter.getUploadNum("", reqFeedingBean.getDevicesCode(), reqFeedingBean.getDate() + "");
        }
    }

    /**
     * 判断日期是否需要拉去下一个区间的数据  判断规则：连续第二次滑到末尾时才拉取
     */
    private int scrollRightEnableCount = 0;

    /**
     * Clearing the opposite counter means a start-edge stop between two end-edge stops resets the
     * sequence. It starts over from 0, so the first stop at the end returns false and the second
     * returns true.
     */
    private boolean canNext() {
        scrollLeftEnableCount = 0;
        return scrollRightEnableCount >= 1;
    }

    /**
     * 判断日期是否需要拉去前一个区间的数据  判断规则：连续第二次滑到开头时才拉取
     */
    private int scrollLeftEnableCount = 0;

    /**
     * The mirror of canNext: it clears the end-side counter, so only start-edge stops that follow
     * each other with no end-edge stop between them add up.
     */
    private boolean canPrevious() {
        scrollRightEnableCount = 0;
        return scrollLeftEnableCount >= 1;
    }

    /**
     * recyclerViewScrollEnd  标记结束滑动的位置是否需要更新日期
     */
    private void recyclerViewScrollEnd(View lastView, int lastVisibleItemPosition, int itemCount) {


        // The last item must be the final adapter position and its right edge must sit inside the
        // list width, meaning it is fully shown. For example, with 7 items, position 6 is visible
        // and its right edge is at or left of the width.
        if (lastView != null && lastVisibleItemPosition == (itemCount - 1) && lastView.getRight() <= recyclerView.getWidth()) {

            if (canNext()) {
                scrollRightEnableCount = 0;
                next();
            } else {
                scrollRightEnableCount++;
            }
        }
    }

    /**
     * recyclerViewScrollStart 标记开始滑动的位置是否需要更新日期
     */
    private void recyclerViewScrollStart(View firstView, int firstVisibleItemPosition) {
        // The first adapter item must be visible with its left edge at or right of 0, meaning it
        // is fully shown, before the counter moves.
        if (firstView != null && firstVisibleItemPosition == 0 && firstView.getLeft() >= 0) {

            if (canPrevious()) {
                scrollLeftEnableCount = 0;
                previous();
            } else {
                scrollLeftEnableCount++;
            }
        }
    }


    /**
     * 按天查询 更新列表
     *
     * @param listBeans
     */
    @SuppressLint("NotifyDataSetChanged")
    private void updateDayList(List<FeedingRecordDayBean.DataBean.ListBean> listBeans) {
        // Server records are summed into fixed slots built from the utility's times, so the chart
        // always has one bar per slot even for slots with no data.
        feedingRecordList.clear();

        List<FeedingRecordBean> addFeedingRecordBeans = new ArrayList<>();

        // Each slot starts with point and count at their bean defaults and is filled below only
        // where a record matches.
        for (String time : times) {
            FeedingRecordBean feedingRecordBean = new FeedingRecordBean();
            feedingRecordBean.setDays(time);
            addFeedingRecordBeans.add(feedingRecordBean);
        }

        for (int i = 0; i < listBeans.size(); i++) {
            String ymd = Utils.transformTimestampToDate(listBeans.get(i).getCreateTime(), 2);

            for (int j = 0; j < addFeedingRecordBeans.size(); j++) {
                String days = addFeedingRecordBeans.get(j).getDays();
                String[] splitTime1 = ymd.split(":");
                String[] splitTime2 = days.split(":");
                // Slots match on the text before the first ':' in both strings. If both were
                // "HH:mm", a record at "08:15" would add to the "08:00" slot.
                if (splitTime1[0].equals(splitTime2[0])) {
                    addFeedingRecordBeans.get(j).setPoint(addFeedingRecordBeans.get(j).getPoint() + listBeans.get(i).getPoint());
                    // The record count is set only on the slot that receives the first record, and
                    // it is set to the total number of records. Because updateHeader sums counts
                    // over all slots, the header then shows how many records the day had.
                    if (i == 0) {
                        addFeedingRecordBeans.get(j).setCount(listBeans.size());
                    }
                    addFeedingRecordBeans.get(j).setSelected(false);
                }
            }
        }

        // 250 is the least scale: with no data every total is 0, the max stays 250, and
        // addScaleChildView draws ticks 0 to 250 in steps of 50.
        int scale = 250;
        for (int i = 0; i < addFeedingRecordBeans.size(); i++) {
            int total = addFeedingRecordBeans.get(i).getPoint() * feedingGrams;
            scale = calculateGraphHeight(scale, total);
            addFeedingRecordBeans.get(i).setTotal(total);
        }
        //添加刻度
        addScaleChildView(scale);


        feedingRecordList.addAll(addFeedingRecordBeans);
        feedingBarGraphAdapter.notifyDataSetChanged();

        // Day view always opens at the first slot; the week view does the same, and the month view
        // works out its own position.
        recyclerView.scrollToPosition(0);
        updateHeader();
        // The list just changed under the scroll position, so the stored direction is cleared;
        // with 0 the next idle event tests the start edge, except for "ar".
        rvDX = 0;
    }

    /**
     * 按后台返回数据进行更新列表
     *
     * @param listBeans
     */
    @SuppressLint("NotifyDataSetChanged")
    private void updateWeekList(List<FeedingRecordDaysBean.DataBean> listBeans) {
        feedingRecordList.clear();

        List<FeedingRecordBean> addFeedingRecordBeans = new ArrayList<>();

        // Each week day is split on '-' and must have at least three parts; the label is the
        // second and third parts joined by '-' (month-day for year-month-day text).
        for (String weekDay : feedingDateTempBean.getWeekDays()) {
            FeedingRecordBean feedingRecordBean = new FeedingRecordBean();
            String[] ymd = weekDay.split("-");
            feedingRecordBean.setDays(ymd[1] + "-" + ymd[2]);
            addFeedingRecordBeans.add(feedingRecordBean);
        }


        int scale = 250;

        for (int i = 0; i < listBeans.size(); i++) {
            String ymd = listBeans.get(i).getDays();
            for (int j = 0; j < addFeedingRecordBeans.size(); j++) {
                String days = addFeedingRecordBeans.get(j).getDays();
                // A server day is matched when its text contains the slot label, so a full
                // year-month-day string still matches its month-day label. A later server entry
                // for the same label overwrites an earlier one rather than adding to it.
                if (ymd.contains(days)) {
                    addFeedingRecordBeans.get(j).setPoint(listBeans.get(i).getPoint());
                    addFeedingRecordBeans.get(j).setCount(listBeans.get(i).getCount());
                    int total = listBeans.get(i).getPoint() * feedingGrams;  //总分量

                    scale = calculateGraphHeight(scale, total);
                    addFeedingRecordBeans.get(j).setTotal(total);
                    addFeedingRecordBeans.get(j).setSelected(false);
                }
            }
        }
        //添加刻度
        addScaleChildView(scale);
        feedingRecordList.addAll(addFeedingRecordBeans);
        feedingBarGraphAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);

        updateHeader();
        rvDX = 0;
    }

    /**
     * 按后台返回数据进行更新列表
     *
     * @param listBeans
     */
    @SuppressLint("NotifyDataSetChanged")
    private void updateMonthList(List<FeedingRecordDaysBean.DataBean> listBeans) {
        feedingRecordList.clear();

        // getYM must give "year-month" with numeric parts, or parseInt throws; the month sets both
        // the slot count and the labels.
        String[] ym = feedingDateTempBean.getYM().split("-");
        int year = Integer.parseInt(ym[0]);
        int month = Integer.parseInt(ym[1]);
        int daysInMonth = feedingCalculateDatesUtils.getDaysInMonthManual(year, month);

        List<FeedingRecordBean> addFeedingRecordBeans = new ArrayList<>();

        for (int i = 0; i < daysInMonth; i++) {
            FeedingRecordBean feedingRecordBean = new FeedingRecordBean();
            // Month and day are padded to two digits so labels match the server's day text: month
            // 3 and day 7 give "03-07", and month 11 and day 12 give "11-12".
            feedingRecordBean.setDays((month >= 10 ? month : "0" + month) + "-" + ((i + 1) >= 10 ? (i + 1) : "0" + (i + 1)));
            addFeedingRecordBeans.add(feedingRecordBean);
        }


        int scale = 250; //刻度

        for (int i = 0; i < listBeans.size(); i++) {
            String ymd = listBeans.get(i).getDays();
            for (int j = 0; j < addFeedingRecordBeans.size(); j++) {
                if (ymd.contains(addFeedingRecordBeans.get(j).getDays())) {
                    addFeedingRecordBeans.get(j).setPoint(listBeans.get(i).getPoint());
                    addFeedingRecordBeans.get(j).setCount(listBeans.get(i).getCount());
                    int total = listBeans.get(i).getPoint() * feedingGrams;  //总分量
                    scale = calculateGraphHeight(scale, total);
                    addFeedingRecordBeans.get(j).setTotal(total);
                    addFeedingRecordBeans.get(j).setSelected(false);
                }
            }
        }
        //添加刻度
        addScaleChildView(scale);
        feedingRecordList.addAll(addFeedingRecordBeans);
        feedingBarGraphAdapter.notifyDataSetChanged();

        Map<String, String> currentYMD = feedingCalculateDatesUtils.getCurrentYMD();
        int position = 0;
        // Only when the shown month holds today does the list jump near today's bar. Day 1 to 5
        // stays at position 0, day 12 goes to position 11, and the result is capped at the last
        // index.
        if (currentYMD != null && currentYMD.containsKey("ymd") && currentYMD.containsKey("d")) {
            String ymd = currentYMD.get("ymd");
            if (ymd.contains(feedingDateTempBean.getYM())) {
                int day = Integer.parseInt(currentYMD.get("d"));
                position = day <= 5 ? 0 : day - 1;
                if (position >= feedingRecordList.size()) {
                    position = feedingRecordList.size() - 1;
                }
            }
        }

        recyclerView.scrollToPosition(position);
        updateHeader();
        rvDX = 0;
    }

    /**
     * 添加刻度
     */
    @SuppressLint({"RtlHardcoded", "SetTextI18n"})
    private void addScaleChildView(int max) {
        // Picks a tick step by size and rounds max up to a whole number of steps. That rounded
        // value becomes both the adapter's full-height value and the top label, so bars and labels
        // share one scale.
        int maxTemp = max;

        int scaleTemp = 0; //刻度

        // The tiers are under 1000 → 50, under 2000 → 100, under 5000 → 500, under 10000 → 1000,
        // and anything larger → 2000. For example, 12000 gives a step of 2000 and 6 ticks.
        if (maxTemp < 1000) {
            scaleTemp = 50;
        } else if (maxTemp >= 1000 && maxTemp < 2000) {
            scaleTemp = 100;
        } else if (maxTemp >= 2000 && maxTemp < 5000) {
            scaleTemp = 500;
        } else if (maxTemp >= 5000 && maxTemp < 10000) {
            scaleTemp = 1000;
        } else {
            scaleTemp = 2000;
        }


        maxTemp = maxTemp / scaleTemp;
        // Integer division truncates, so any remainder adds one more step. For example, 1230 gives
        // step 100 and 1230/100 = 12 with remainder 30, so 13 steps and a top value of 1300; 900
        // gives 18 steps and exactly 900.
        maxTemp = max % scaleTemp == 0 ? maxTemp : maxTemp + 1;

        // Before the layout callback has built the adapter, only the labels are drawn; initData
        // then sets the matching scale of 900 by hand.
        if (feedingBarGraphAdapter != null) {
            feedingBarGraphAdapter.setScale(maxTemp * scaleTemp);
        }


        llFeedingScale.removeAllViews();


        // Counts down from the top step to 0. The top value goes into tvFeedingScaleTop, and the
        // rest become maxTemp labels in llFeedingScale, from one step below the top down to 0.
        for (int i = maxTemp; i >= 0; i--) {
            TextView scaleTextView = new TextView(mActivity);
            LinearLayout.LayoutParams llpScale = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


            // The top value is not added to llFeedingScale, so that column holds only the labels
            // below it, down to 0.
            if (maxTemp == i) {
                //设置刻度
                tvFeedingScaleTop.setText(scaleTemp * i + "");

                tvFeedingScaleTop.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

            } else {
                // Zero height with weight 1 splits the column into equal bands, one per step. Each
                // label is pinned bottom-right so its value lines up with the lower edge of its
                // band.
                llpScale.width = ViewGroup.LayoutParams.MATCH_PARENT;
                llpScale.height = 0;
                llpScale.weight = 1;
                scaleTextView.setLayoutParams(llpScale);
                scaleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                scaleTextView.setTextColor(0xff666666);

                scaleTextView.setText(scaleTemp * i + "");
                scaleTextView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                llFeedingScale.addView(scaleTextView);
            }
        }


    }

    /**
     * 刷新头部 标题信息
     *
     */
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void updateHeader() {
        // Totals come from feedingRecordList as it now stands, so this must run after the list is
        // refilled. allTotal sums raw points, and feedingGrams is applied only when the text is
        // built.
        int allRecode = 0;//总次数
        int allTotal = 0; //总质量
        int allDays = 0; //多少天有数据
        for (int i = 0; i < feedingRecordList.size(); i++) {
            allRecode = allRecode + feedingRecordList.get(i).getCount();
            allTotal = allTotal + feedingRecordList.get(i).getPoint();
            // A slot counts as a day with data only when both its count and its point are
            // positive, and week and month averages divide by this number.
            if (feedingRecordList.get(i).getCount() > 0 && feedingRecordList.get(i).getPoint() > 0) {
                allDays = allDays + 1;
            }
        }
        switch (timeType) {
            case TIME_TYPE_DAY:
                tvFeedingDate.setText(Utils.transformTimestampToDate(feedingDateTempBean.getStartDate(), 1).replace("-", "/"));

                tvAverage.setText(allRecode + getString(R.string.NAX_text_499) + "/" + getString(R.string.record_day));
                if (allRecode > 0) {
                    // Day mode shows the day's raw sums, not averages; grams are shown only when
                    // the count is positive, otherwise 0.
                    tvSingle.setText(allTotal * feedingGrams + "g/" + getString(R.string.record_day));
                } else {
                    tvSingle.setText(0 + "g/" + getString(R.string.record_day));
                }
                break;
            case TIME_TYPE_WEEK:
                //显示
                String fdyD = feedingDateTempBean.getWeekDays()[0].replace("-", "/") + "-" + feedingDateTempBean.getWeekDays()[feedingDateTempBean.getWeekDays().length - 1].replace("-", "/");
                tvFeedingDate.setText(fdyD);

                if (allDays > 0) {
                    // Two days with counts 3 and 5, points 10 and 14, and feedingGrams 20 give an
                    // average of 4.0 times per day and (24 × 20) / 2 = 240.00 g per day. The
                    // allDays > 0 check keeps the division from ever dividing by zero.
                    double singleTotal1 = (1.0D * allTotal * feedingGrams) / (1.0D * allDays);//单次总质量
                    tvAverage.setText(String.format("%.1f", (1.0D * allRecode) / (1.0D * allDays)) + getString(R.string.NAX_text_499) + "/" + getString(R.string.record_day));
                    tvSingle.setText(String.format("%.2f", singleTotal1) + "g/" + getString(R.string.record_day));
                } else {
                    tvAverage.setText(0 + getString(R.string.NAX_text_499) + "/" + getString(R.string.record_day));
                    tvSingle.setText(0 + "g/" + getString(R.string.record_day));
                }

                break;
            case TIME_TYPE_MONTH:
                tvFeedingDate.setText(feedingDateTempBean.getYM().replace("-", "/"));

                if (allDays > 0) {
                    double singleTotal = (1.0D * allTotal * feedingGrams) / (1.0D * allDays);
                    tvAverage.setText(String.format("%.1f", (1.0D * allRecode) / (1.0D * allDays)) + getString(R.string.NAX_text_499) + "/" + getString(R.string.record_day));
                    tvSingle.setText(String.format("%.2f", singleTotal) + "g/" + getString(R.string.record_day));
                } else {
                    tvAverage.setText(0 + getString(R.string.NAX_text_499) + "/" + getString(R.string.record_day));
                    tvSingle.setText(0 + "g/" + getString(R.string.record_day));
                }

                break;
            default:
                break;
        }
    }

    /**
     * 计算图表高度刻度
     *
     * @param currentHeight
     * @param newHeight
     * @return
     */
    private int calculateGraphHeight(int currentHeight, int newHeight) {
        // Used as a running maximum over bar totals, starting from 250, so the result is the
        // largest total or 250, whichever is larger.
        return Math.max(newHeight, currentHeight);
    }

    /**
     * 判断是否为W8机型
     */
    private boolean isW8Dev(String devicesType) {
        String NRD_W8 = "W8";
        String NRD_W8C = "W8C";
        // Matching is case-insensitive because of toUpperCase, and it must be an exact match
        // against the two names.
        String devTypeUpCase = devicesType.toUpperCase();
        return devTypeUpCase.equals(NRD_W8) || devTypeUpCase.equals(NRD_W8C);
    }


    /**
     * 判断是否为W9机型
     */
    private boolean isW9Dev(String devicesType) {
        String NRD_W9 = "W9";
        String NRD_W9C = "W9C";
        String NRD_W10 = "W10";
        String NRD_W10C = "W10C";
        String devTypeUpCase = devicesType.toUpperCase();
        return devTypeUpCase.equals(NRD_W9)
                || devTypeUpCase.equals(NRD_W9C)
                || devTypeUpCase.equals(NRD_W10)
                || devTypeUpCase.equals(NRD_W10C);
    }

    /***
     * 日期 是否不更新（不更新原因是：日期已经是最早的日期了）
     * @param feedingDateBean
     * @return
     */
    private boolean isCannotUpdateDate(FeedingDateBean feedingDateBean) {
        // A null range from the date utility is read as a range the user may not move to: the
        // toast is shown and next or previous stop.
        if (feedingDateBean == null) {
            showToast(getString(R.string.NAX_text_758));
            return true;
        } else {
            return false;
        }
    }

}
