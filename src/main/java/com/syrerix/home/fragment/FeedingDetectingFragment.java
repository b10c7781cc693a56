/*
 * Shows one device's doorbell alert messages for a single day chosen on a week-only calendar, and
 * lets the user open a message's detail screen. selectADay turns the chosen day into the shared
 * VideoFileSearchBean and the Config current-select fields, getAlertRecord sends that bean through
 * SettingPresenter, and onHttpSuccess routes each response by its method code into the list, the
 * read flags or the calendar marks. The calendar blocks days after today and days before a window
 * whose length comes from the device's service days. Loading starts in initData, or in
 * loadLazyData when the fragment is created with lazyFlag set.
 */
package com.syrerix.home.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter4.QuickAdapterHelper;
import com.chad.library.adapter4.loadState.LoadState;
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.syrerix.home.R;
import com.syrerix.home.activity.MessageDetailActivity;
import com.syrerix.home.adapter.CustomLoadMoreAdapter;
import com.syrerix.home.adapter.MessageAdapter;
import com.syrerix.home.bean.CloudVideoFileRecordBean;
import com.syrerix.home.bean.DevServiceDaysBean;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.MessageContentBean;
import com.syrerix.home.bean.MessageRecordBean;
import com.syrerix.home.bean.VideoFileSearchBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.holder.TempDataHolder;
import com.syrerix.home.common.util.AdpAdInfoUtil;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.Utils;
import com.syrerix.home.dialog.CloudAgreementDialog;
import com.syrerix.home.presenter.SettingPresenter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedingDetectingFragment extends BaseFragment implements CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener, CalendarView.OnCalendarInterceptListener {
    private SettingPresenter presenter;
    private TextView tvDate;
    /**
     * Empty until initView copies the device's code, and it is written into the search condition
     * only when selectADay first builds the bean.
     */
    private String devicesCode = "";
    private String token;
    private CalendarView calendarView;
    private MessageAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;//刷新
    private QuickAdapterHelper helper;

    private DeviceListBean.DeviceDataBean myDevice;
    /**
     * Holds the latest message response between onHttpSuccess and updateMessageList, which sets it
     * back to null after using it.
     */
    private MessageRecordBean messageRecord;
    //服务期
    private DevServiceDaysBean devServiceDaysBean;
    private FrameLayout adContent;
    private VideoFileSearchBean videoFileSearchBean;

    /**
     * Set in onCalendarIntercept just before getInterceptStartDate reads it, so the start of the
     * window is always measured back from today's midnight.
     */
    private long endTimestamp;

    /**
     * Used only as a flag: 0 until the first onCalendarSelect call, then 1, after which every
     * selection reloads the list.
     */
    private int windowFocusChangedCount = 0;
    /**
     * When true, the first requests are held back from initData until loadLazyData runs, and
     * loadLazyData clears it so they are sent once.
     */
    private boolean lazyFlag = false;

    /**
     * The "device" argument supplies devicesCode and the detail-screen extra, and "lazyFlag" picks
     * between loading in initData and in loadLazyData.
     */
    public static FeedingDetectingFragment newInstance(String type, boolean lazyFlag, DeviceListBean.DeviceDataBean mDevice) {
        FeedingDetectingFragment fragment = new FeedingDetectingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putSerializable("device", mDevice);
        bundle.putBoolean("lazyFlag", lazyFlag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_feeding_detecting;
    }


    @Override
    public void initListener() {
        // onResume later loads an ad into this container for the current device.
        adContent = (FrameLayout) findView(R.id.adContent);
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        tvDate = (TextView) findView(R.id.tv_date);
        CloudAgreementDialog dialog = new CloudAgreementDialog(mActivity, mActivity, 2);
        // On "confirm", asks the server to mark all of the day's alerts read; the 224 success
        // branch then sets the local read flags.
        dialog.setOnClickListener(action -> {
            if (action.equals("confirm")) {
                showLoading();
                presenter.alertRecordAllRead(token, videoFileSearchBean);
            }
        });
        /**************************************SwipeRefreshLayout**********************************************/

        //刷新
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        //刷新监听
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Pull-to-refresh reloads the currently selected day; the spinner is stopped in
            // updateMessageList or onHttpError.
            getAlertRecord();
        });
    }

    /**
     * The same list object is handed to the adapter and to Config.setMessages, so it is cleared
     * and refilled in place rather than replaced.
     */
    List<MessageRecordBean.RecordBean.RecordItemBean> messageList = new ArrayList<>();

    @SuppressLint("NotifyDataSetChanged")
    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new MessageAdapter(messageList, mActivity, "list");
        View inflate = View.inflate(mActivity, R.layout.layout_no_data, null);
        adapter.setEmptyView(inflate);
        CustomLoadMoreAdapter loadMoreAdapter = new CustomLoadMoreAdapter();
        // The helper's adapter, not the MessageAdapter itself, is set on the RecyclerView so the
        // trailing load-state row is shown.
        helper = new QuickAdapterHelper.Builder(adapter).setTrailingLoadStateAdapter(new TrailingLoadStateAdapter.OnTrailingListener() {
            @Override
            public void onFailRetry() {
            }

            @Override
            public boolean isAllowLoading() {
                onLoad();
                return TrailingLoadStateAdapter.OnTrailingListener.super.isAllowLoading();
            }

            @Override
            public void onLoad() {
            }
        }).setTrailingLoadStateAdapter(loadMoreAdapter).build();
        helper.setTrailingLoadState(LoadState.None.INSTANCE);
        recyclerView.setAdapter(helper.getAdapter());
        adapter.setOnItemClickListener((adpt, v, i) -> {
            // The size check guards against a click that arrives after getAlertRecord has cleared
            // the list.
            if (!messageList.isEmpty() && messageList.size() > i) {
                // Only unread items with a server id are reported; the local flag is set to "1"
                // straight away so the row redraws as read without waiting for a response.
                if ("0".equals(messageList.get(i).getIsRead()) && !TextUtils.isEmpty(messageList.get(i).getId())) {
                    presenter.readRecord(token, messageList.get(i).getId());
                    if (!isRead(messageList.get(i).getIsRead())) {
                        messageList.get(i).setIsRead("1");
                    }
                    adapter.notifyDataSetChanged();
                }
                // Messages without a thumbnail or image have no detail screen; the detail screen
                // receives the whole list through Config plus the clicked position, and returns
                // through onActivityResult with request code 0.
                if (isJumpDetails(messageList.get(i))) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, MessageDetailActivity.class);
                    Config.setMessages(messageList);
                    intent.putExtra("position", i);
                    intent.putExtra("date", tvDate.getText().toString());
                    intent.putExtra("devCode", devicesCode);
                    intent.putExtra("device", myDevice);
                    intent.putExtra("devType", messageList.get(i).getDevicesType());
                    startActivityForResult(intent, 0);
                }
                // Re-checks the calendar mark after the click may have changed a read flag.
                findMark();
            }
        });
    }


    /**
     * Marks the selected day, taken from the Config fields, while any message in the list still
     * has isRead "0", and clears all marks otherwise; an empty list clears them.
     */
    private void findMark() {
        boolean has = false;
        for (int i = 0; i < messageList.size(); i++) {
            if ("0".equals(messageList.get(i).getIsRead())) {
                has = true;
                break;
            }
        }
        addSchemeCalendar(has ? Config.currentSelectYear : 0, has ? Config.currentSelectMonth : 0, has ? Config.currentSelectDay : 0);
    }


    /**
     * True when the content JSON parses to a bean with a non-empty thumbnail URL or a non-empty
     * image array; content that fails to parse is logged and counts as false.
     */
    private boolean isJumpDetails(MessageRecordBean.RecordBean.RecordItemBean bean) {
        try {
            MessageContentBean messageContentBean = GsonUtil.get().fromJson(bean.getContent(), MessageContentBean.class);
            if (messageContentBean != null && !TextUtils.isEmpty(messageContentBean.getThumbnailFileUrl())) {
                return true;
            } else if (messageContentBean != null && messageContentBean.getImg() != null && messageContentBean.getImg().length > 0) {
                return true;
            }

        } catch (Exception e) {
            Log.w(Config.X_SMART_HOME_TAG, "Failed to parse message content", e);
        }
        return false;
    }

    /**
     * Null, empty and "0" count as unread; any other value counts as read.
     */
    private boolean isRead(String isRead) {
        return !TextUtils.isEmpty(isRead) && !"0".equals(isRead);
    }

    /**
     * Closes the refresh and loading indicators first, so they stop even when the response carries
     * no data and the list is left as it was.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void updateMessageList() {
        swipeRefreshLayout.setRefreshing(false);
        hideLoading();
        if (messageRecord != null && messageRecord.getData() != null) {
            messageList.clear();
            messageList.addAll(messageRecord.getData().getList());
        }
        // An empty day turns on the adapter's empty view; a non-empty one uses NotLoading(true),
        // so the trailing row shows the end state and no further page is requested.
        if (messageList.isEmpty()) {
            adapter.setStateViewEnable(true);
            helper.setTrailingLoadState(LoadState.None.INSTANCE);
        } else helper.setTrailingLoadState(new LoadState.NotLoading(true));
        adapter.notifyDataSetChanged();
        // Cleared so a later 220 response, which only stores the record, is not mistaken for one
        // that has already been shown.
        messageRecord = null;
    }


    /**
     * The first listener set is replaced by this fragment a few lines later; tvDate starts at
     * today's date, and only the week row is shown.
     */
    @SuppressLint("SetTextI18n")
    private void initCalendar() {
        CalendarLayout calendarLayout = (CalendarLayout) findView(R.id.calendarLayout);
        calendarView = (CalendarView) findView(R.id.calendarView);
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            public void onCalendarSelect(Calendar calendar, boolean isClick) {
            }
        });
        calendarView.setOnCalendarInterceptListener(this);
        calendarView.setOnCalendarSelectListener(this);
        calendarView.setOnYearChangeListener(this);
        calendarView.setOnMonthChangeListener(this);
        calendarView.setSelectStartCalendar(calendarView.getSelectedCalendar());
        tvDate.setText(calendarView.getCurYear() + "-" + calendarView.getCurMonth() + "-" + calendarView.getCurDay());
        calendarLayout.setModeOnlyWeekView();
    }

    @Override
    public void initData() {
        // The token is read from preferences under the key "tocket" and sent with every presenter
        // call.
        token = SharedPreUtil.getString("tocket", "");
        // Needs calendarView from initCalendar; it builds the search bean for today before any
        // request is made.
        selectADay(calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay());
        presenter = new SettingPresenter(this);
        // Sets -1 (Activity.RESULT_OK) on the host activity; onResume sets it again.
        mActivity.setResult(-1);
        if (!lazyFlag) {
            presenter.getDevService(token, devicesCode);
            getAlertRecord();
        }
    }

    @Override
    public void initView() {
        // With no "device" argument, devicesCode stays empty and the search runs with an empty
        // device code.
        myDevice = (DeviceListBean.DeviceDataBean) getArguments().getSerializable("device");
        lazyFlag = getArguments().getBoolean("lazyFlag", false);
        if (myDevice != null) {
            devicesCode = myDevice.getDevicesCode();
        }
        initViews();
        initRecyclerView();
        initCalendar();
    }

    /**
     * 某天
     */
    private void selectADay(int currentSelectYear, int currentSelectMonth, int currentSelectDay) {
        // The bean is built once and then reused, so later calls change only its dates; the page
        // size is large enough that one page holds the day.
        if (videoFileSearchBean == null) {
            videoFileSearchBean = new VideoFileSearchBean();
            videoFileSearchBean.setPageNum(1);
            videoFileSearchBean.setPageSize(5888);
            videoFileSearchBean.setCondition(new VideoFileSearchBean.ConditionBean());
            videoFileSearchBean.getCondition().setDevicesCode(devicesCode);
            videoFileSearchBean.getCondition().setAlertType("门铃通知");
            videoFileSearchBean.getCondition().setRecordType("alert");
        }
        // These static fields are what findMark and the 228 branch read later to know which day to
        // mark.
        Config.currentSelectYear = currentSelectYear;
        Config.currentSelectMonth = currentSelectMonth;
        Config.currentSelectDay = currentSelectDay;
        // Month and day are not zero-padded, so month 3 and day 5 give "-3-5"; the two strings
        // cover the whole day from midnight to the last millisecond.
        String date = currentSelectYear + "-" + currentSelectMonth + "-" + currentSelectDay + " 00:00:00";
        String dateLast = currentSelectYear + "-" + currentSelectMonth + "-" + currentSelectDay + " 23:59:59.999";
        videoFileSearchBean.setStartDate(Utils.formatDatesToTimestamp(date));
        videoFileSearchBean.setEndDate(Utils.formatDatesToTimestamp(dateLast));
    }

    @SuppressLint("NotifyDataSetChanged")
    private void getAlertRecord() {
        showLoading();
        // Clearing first means a new day never shows the previous day's rows while the request is
        // pending.
        if (!messageList.isEmpty()) {
            messageList.clear();
            helper.setTrailingLoadState(LoadState.None.INSTANCE);
            adapter.notifyDataSetChanged();
        }
        // The reply arrives in onHttpSuccess or onHttpError, both of which hide the loading view.
        presenter.apiUnifiedMessage(token, videoFileSearchBean);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK; after returning from the detail screen every item's selection flag is
        // reset and the list redrawn.
        if (requestCode == 0 && resultCode == -1) {
            if(messageList.isEmpty()){
                adapter.setStateViewEnable(true);
                helper.setTrailingLoadState(LoadState.None.INSTANCE);
            }
            for (int j = 0; j < messageList.size(); j++) {
                messageList.get(j).setSelect(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onHttpSuccess(int method, Message msg) {
        super.onHttpSuccess(method, msg);
        switch (method) {
            // The only branch that fills the list; updateMessageList also stops the refresh
            // spinner.
            case -220://未读消息
                messageRecord = (MessageRecordBean) msg.obj;
                updateMessageList();
                break;
            case 200://没使用
                hideLoading();
                swipeRefreshLayout.setRefreshing(false);
                CloudVideoFileRecordBean cloudVideoFileRecordBean = (CloudVideoFileRecordBean) msg.obj;
                break;
            // Stores the record without drawing it; the next updateMessageList call or a new -220
            // reply will use or replace it.
            case 220://未读消息
                messageRecord = (MessageRecordBean) msg.obj;
                break;
            // Both codes only set the local read flags and clear the calendar marks, and only when
            // the list has items.
            case 224://全部已读
            case 229://全部删除
                hideLoading();
                if (!messageList.isEmpty()) {
                    for (int i = 0; i < messageList.size(); i++) {
                        if (!isRead(messageList.get(i).getIsRead())) {
                            messageList.get(i).setIsRead("1");
                        }
                    }
                    adapter.notifyDataSetChanged();
                    addSchemeCalendar(0, 0, 0);
                }
                break;
            case 227://获取服务期
                // getInterceptStartDate reads this bean, so from here on the selectable window
                // follows the service length instead of the default.
                devServiceDaysBean = (DevServiceDaysBean) msg.obj;
                calendarView.scrollToCurrent(true);
                break;
            // A successful reply with a non-empty list marks the selected day; a failed code or an
            // empty list clears all marks.
            case 228:
                MessageRecordBean msgrecord = (MessageRecordBean) msg.obj;
                if (msgrecord != null && msgrecord.getCode() == 200) {
                    if (msgrecord.getData() != null && !msgrecord.getData().getList().isEmpty()) {
                        addSchemeCalendar(Config.currentSelectYear, Config.currentSelectMonth, Config.currentSelectDay);
                    } else {
                        addSchemeCalendar(0, 0, 0);
                    }
                } else {
                    addSchemeCalendar(0, 0, 0);
                }
                break;
        }
    }
    /**
     * A year of 0 means clear every mark; otherwise a single-entry map for the given day is passed
     * to the calendar.
     */
    private void addSchemeCalendar(int currentSelectYear, int currentSelectMonth, int currentSelectDay) {
        if (currentSelectYear == 0) {
            calendarView.clearSchemeDate();
        } else {
            Map<String, Calendar> map = new HashMap<>();
            // The key is the day's Calendar string, which is how this calendar library looks up
            // scheme entries, and the value carries the colour and the "MY" scheme text.
            map.put(getSchemeCalendar(currentSelectYear, currentSelectMonth, currentSelectDay, 0xFF40db24).toString(), getSchemeCalendar(currentSelectYear, currentSelectMonth, currentSelectDay, 0xFF40db25));
            calendarView.setSchemeDate(map);
        }
    }

    @Override
    public void onHttpError(int method, String code, Object msg) {
        swipeRefreshLayout.setRefreshing(false);
        super.onHttpError(method, code, msg);
        hideLoading();
        // Codes 228 and 229 get no toast; for the rest, the error code text is shown when it is
        // not empty.
        if (method == -220 || method == 200 || method == 220 || method == 224 || method == 227) {
            if (!TextUtils.isEmpty(code)) showToast(code);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the cached messages, the adapter's resources and its click listener, and the ad
        // built in onResume.
        TempDataHolder.getInstance().clearMessages();
        if (adapter != null) {
            adapter.destroyRes();
            adapter.setOnItemClickListener(null);
        }
        if (helper != null) {
            helper = null;
        }
        AdpAdInfoUtil.Build().Destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the ad each time the fragment resumes.
        AdpAdInfoUtil.Build().initNativeExpressAD(mActivity, devicesCode, adContent, null);
        mActivity.setResult(-1);
    }

    @Override
    public void onClick(View v, int pos) {

    }

    @Override
    public boolean onCalendarIntercept(Calendar calendar) {
        int day = calendar.getDay();
        int month = calendar.getMonth();
        int year = calendar.getYear();
        long today = formatDate(year, month, day);
        // Must run before getInterceptStartDate, which measures back from endTimestamp.
        endTimestamp = getInterceptEndDate();
        // Returning true blocks the day; with 7 service days the window is today and the 6 days
        // before it, and any later day is blocked.
        return today < getInterceptStartDate() || today > endTimestamp;
    }

    @Override
    public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {

    }

    /**
     * Parses midnight of the given day with the shared Config formatter; if parsing fails it logs
     * and falls back to the current time.
     */
    private long formatDate(int year, int month, int day) {
        try {
            Date date = Config.DATE_FORMATTER.get().parse(year + "-" + month + "-" + day + " 00:00:00");
            return date.getTime();
        } catch (ParseException e) {
            Log.e(Config.X_SMART_HOME_TAG, "Date parse error: " + year + "-" + month + "-" + day, e);
            return System.currentTimeMillis();
        }
    }

    private long getInterceptEndDate() {
        return formatDate(calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay());
    }

    private long getInterceptStartDate() {
        try {
            // With 7 service days, i is 6, so the start is endTimestamp minus 6 × 86,400,000 ms
            // and today counts as the first day.
            if (devServiceDaysBean != null && devServiceDaysBean.getData() > 0) {
                int i = devServiceDaysBean.getData() - 1;
                return endTimestamp - ((long) i * 24 * 3600 * 1000);
            } else {
                // With no service data, or a count of 0 or less, the window is today plus the two
                // days before it.
                return endTimestamp - (2 * 24 * 3600 * 1000);
            }
        } catch (Exception e) {
            // On any exception the window shrinks to today alone.
            return endTimestamp;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        tvDate.setText(calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay());
        selectADay(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        // The first selection only updates the date and search bean, leaving the first request to
        // initData or loadLazyData; every later selection clears the list and fetches again.
        if (windowFocusChangedCount > 0) {
            getAlertRecord();
        } else {
            windowFocusChangedCount = 1;
        }
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onYearChange(int year) {
        Log.e(Config.X_SMART_HOME_TAG + "onYearChange", " 年份变化 " + year);
    }

    @Override
    public void onMonthChange(int year, int month) {
        Log.e(Config.X_SMART_HOME_TAG + "onMonthChange", " -- " + year + "  --  " + month);
    }

    /**
     * Both colour arguments passed in by addSchemeCalendar end up here; the colour set on the day
     * overrides the calendar's default mark colour.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme("MY");
        return calendar;
    }

    /**
     * Does nothing unless lazyFlag is still set; token and devicesCode must already be set by
     * initView and initData, and a presenter is created here if initData has not made one.
     */
    public void loadLazyData() {
        if (lazyFlag) {
            lazyFlag = false;
            if (presenter == null) {
                presenter = new SettingPresenter(this);
            }

            presenter.getDevService(token, devicesCode);
            getAlertRecord();
        }
    }
}
