/*
 * Shows one device's doorbell alert messages for a single day picked on a week-only calendar, and
 * lets the user mark them read and open the ones that have media. A day choice fills a shared
 * search bean in selectADay, getAlertRecord sends it through SettingPresenter, and the replies
 * come back in onHttpSuccess keyed by msgWhat, where -220 refills messageList through
 * updateMessageList. The first window focus starts the first query. The service-days reply (227)
 * bounds which days can be picked, and a green calendar mark flags the selected day while any of
 * its messages is unread. The picked date is kept in Config statics that findMark and the 228
 * reply read later.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import com.gyf.immersionbar.ImmersionBar;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.syrerix.home.R;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click, calendar-select, year, month and intercept listener, so the callbacks
 * below act on the fields of this one instance.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener, CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener, CalendarView.OnCalendarInterceptListener {
    /**
     * Last message reply waiting to be shown; updateMessageList copies it into messageList and
     * then sets it back to null.
     */
    private MessageRecordBean messageRecord;
    /**
     * The same list object is handed to MessageAdapter and to Config.setMessages, so it is always
     * cleared and refilled in place rather than replaced.
     */
    List<MessageRecordBean.RecordBean.RecordItemBean> messageList = new ArrayList<>();
    private MessageAdapter adapter;
    private TextView tvTitle;
    private DeviceListBean.DeviceDataBean myDevice;
    /**
     * Stays empty unless the intent extra, the payload JSON or the stored notification code
     * supplies a value in initView.
     */
    private String devicesCode = "";
    private String token;
    private CloudVideoFileRecordBean videoFileRecord;
    private SettingPresenter presenter;
    private CalendarView mCalendarView;
    private TextView tvDate;
    private FrameLayout adContent;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Wraps the adapter with the trailing load-state footer; its state is set to None when the
     * list is empty and NotLoading(true) when rows are shown.
     */
    private QuickAdapterHelper helper;

    /**
     * 设置日历上的标记，year 为 0 时清除所有标记
     */
    private void addSchemeCalendar(int year, int month, int day) {

        // A fresh one-entry map is built on each call, so at most one day carries the mark at a
        // time.
        Map<String, Calendar> map = new HashMap<>();
        if (year == 0) {
            mCalendarView.clearSchemeDate();
        } else {
            // The key is the Calendar's own string form, and the value is a second Calendar built
            // with the same year, month, day, color and text.
            map.put(getSchemeCalendar(year, month, day, 0xff40db25, "MY").toString(),
                    getSchemeCalendar(year, month, day, 0xff40db25, "MY"));

            mCalendarView.setSchemeDate(map);
        }
    }

    /**
     * Marks the selected day if at least one loaded message has isRead "0"; otherwise it clears
     * all marks, so the mark follows the state of the current list.
     */
    private void findMark() {
        boolean isMark = false;
        for (int i = 0; i < messageList.size(); i++) {
            if (messageList.get(i).getIsRead().equals("0")) {
                isMark = true;
                break;
            }
        }

        if (isMark) {
            addSchemeCalendar(Config.currentSelectYear, Config.currentSelectMonth, Config.currentSelectDay);
        } else {
            addSchemeCalendar(0, 0, 0);
        }
    }

    /**
     * 格式化指定日期为00:00:00的时间戳
     *
     * @param year  年
     * @param month 月
     * @param day   日
     * @return 格式化后的时间戳（毫秒）
     */
    private long formatDate(int year, int month, int day) {
        // Uses the shared formatter from Config, so the pattern used to parse the string below is
        // defined there.
        SimpleDateFormat formatter = (SimpleDateFormat) Config.DATE_FORMATTER.get();

        // Month and day are not zero-padded; for example month 3 and day 5 give "-3-5" followed by
        // " 00:00:00".
        String dateStr = year + "-" + month + "-" + day + " 00:00:00";
        try {
            Date start = formatter.parse(dateStr);
            if (start != null) {
                return start.getTime();
            }
        } catch (java.text.ParseException ignore) {
            // 如果解析失败，返回0作为错误指示
        }
        // A return of 0 lies before any allowed start date, so onCalendarIntercept blocks a day
        // whose string failed to parse.
        return 0;
    }


    @SuppressLint("NotifyDataSetChanged")
    private void getAlertRecord() {
        // The loading indicator is hidden again by updateMessageList or onHttpError.
        showLoading();
        // The list is emptied and the footer reset before the request, so the day picked before
        // does not stay shown while the new one is asked for.
        if (!messageList.isEmpty()) {
            messageList.clear();
            helper.setTrailingLoadState(LoadState.None.INSTANCE);
            adapter.notifyDataSetChanged();
        }
        // Sends the search bean last filled by selectADay; the reply arrives in onHttpSuccess.
        presenter.apiUnifiedMessage(token, videoFileSearchBean);
    }


    /**
     * 获取最早可以查询的日期 第一天的00:00:00 秒
     */
    private long getInterceptStartDate() {
        // Reads endTimestamp, so it gives a correct result only after onCalendarIntercept has set
        // that field for the current day.
        try {
            if (devServiceDaysBean != null && devServiceDaysBean.getData() > 0) {
                int index = devServiceDaysBean.getData() - 1;
                // The first allowed day is (days - 1) days before today. For example, 7 service
                // days give index 6, so today and the six days before it can be picked.
                return endTimestamp - (index * 24L * 3600 * 1000);
            } else {
                // Without a service-days reply, or when it reports 0 or fewer days, the range is
                // today and the two days before it. 2*24*3600*1000 is 172,800,000, which still
                // fits in an int.
                return endTimestamp - (2 * 24 * 3600 * 1000);
            }
        } catch (Exception e) {
            // If anything fails, the range shrinks to today alone.
            return endTimestamp;
        }
    }

    /**
     * Midnight of the calendar's current day, refreshed on each intercept check and used as both
     * the upper bound and the base of the lower bound.
     */
    private long endTimestamp;

    /**
     * 获取当前可以查询的最晚日期
     */
    private long getInterceptEndDate() {
        // The current day is formatted to 00:00:00 just like the candidate days, so today compares
        // equal and is allowed.
        return formatDate(mCalendarView.getCurYear(), mCalendarView.getCurMonth(), mCalendarView.getCurDay());
    }


    /**
     * 创建日历
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        // Only the fields set here are filled; the scheme color and text control how the library
        // draws the mark.
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        return calendar;
    }


    /**
     * Created once in selectADay and then reused, and only its dates change per day. The
     * mark-all-read request sends this same bean, so it acts on the day currently selected.
     */
    private VideoFileSearchBean videoFileSearchBean;
    private CloudAgreementDialog allReadDialog;

    @SuppressLint("SetTextI18n")
    private void initCalendar() {

        CalendarLayout calendarLayout = findViewById(R.id.calendarLayout);
        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        mCalendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {

            }
        });
        //禁用日期
        mCalendarView.setOnCalendarInterceptListener(this);
        // From here on, day selection goes through this activity's onCalendarSelect, and blocked
        // days come from onCalendarIntercept.
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnMonthChangeListener(this);

        // Uses the calendar's currently selected day as the start of its selection, and the date
        // label starts on today.
        mCalendarView.setSelectStartCalendar(mCalendarView.getSelectedCalendar());
        tvDate.setText(mCalendarView.getCurYear() + "-" + mCalendarView.getCurMonth() + "-" + mCalendarView.getCurDay());

        // Locks the layout to one week row, so the user moves between weeks, not a full month
        // grid.
        calendarLayout.setModeOnlyWeekView();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // The adapter shares messageList, so each clear or addAll on that list must be followed by
        // a notify call.
        adapter = new MessageAdapter(messageList, mContext, "list");
        View emptyView = View.inflate(mContext, R.layout.layout_no_data, null);
        adapter.setEmptyView(emptyView);

        CustomLoadMoreAdapter loadMoreAdapter = new CustomLoadMoreAdapter();
        QuickAdapterHelper.Builder builder1 = new QuickAdapterHelper.Builder(adapter);
        // isAllowLoading calls the listener's own onLoad, which only logs, and then returns the
        // default answer, so no further pages are fetched. A single request with a large page size
        // returns the whole day.
        helper = builder1.setTrailingLoadStateAdapter(new TrailingLoadStateAdapter.OnTrailingListener() {
            @Override
            public boolean isAllowLoading() {
                Log.i("MessageActivity", "isAllowLoading ... ");
                // This is the listener's onLoad, not a pager call.
                onLoad();
                return TrailingLoadStateAdapter.OnTrailingListener.super.isAllowLoading();
            }

            @Override
            public void onFailRetry() {
                Log.i("MessageActivity", "onFailRetry ... ");
            }

            @Override
            public void onLoad() {
                Log.i("MessageActivity", "onLoad ... ");
            }
        }).setTrailingLoadStateAdapter(loadMoreAdapter).build();   // 包装 QuickAdapterHelper
        // Starts with no footer until the first reply decides between the empty view and the end
        // marker.
        helper.setTrailingLoadState(LoadState.None.INSTANCE);
        recyclerView.setAdapter(helper.getAdapter());
        // The bounds check guards against a click that arrives after the list was cleared for a
        // new day.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (messageList == null || messageList.isEmpty() || position < 0 || position >= messageList.size()) {
                return; // 数据为空或索引越界时直接返回
            }

            // Marks the message read locally at once instead of waiting for the readRecord reply,
            // so the row updates right away even if that request fails.
            if (messageList.get(position).getIsRead().equals("0") && !TextUtils.isEmpty(messageList.get(position).getId())) {
                presenter.readRecord(token, messageList.get(position).getId());
                if (TextUtils.isEmpty(messageList.get(position).getIsRead()) || messageList.get(position).getIsRead().equals("0")) {
                    messageList.get(position).setIsRead("1");
                }
                adapter.notifyDataSetChanged();
            }
            // Only messages whose content JSON has a thumbnail URL or a non-empty image array open
            // the details screen; the rest just get marked read.
            if (isJumpDetails(messageList.get(position))) {
                // 点击后跳转，
                Intent intent = new Intent();
                intent.setClass(mContext, MessageDetailActivity.class);
                // Details receive the whole day's list through Config plus the tapped index, so
                // they can page through every message of that day.
                Config.setMessages(messageList);
                intent.putExtra("position", position);
                intent.putExtra("date", tvDate.getText().toString());
                intent.putExtra("devCode", devicesCode);
                intent.putExtra("device", myDevice);
                intent.putExtra("devType", messageList.get(position).getDevicesType());
                // Request code 0 is what onActivityResult checks for.
                startActivityForResult(intent, 0);
            }

            // Runs after the row has been marked read, so reading the last unread message of the
            // day removes the calendar mark.
            findMark();
        });
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.index_Message);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.iv_bar_right).setOnClickListener(this);
        tvDate = findViewById(R.id.tv_date);
        // The dialog confirms marking every message read. Confirming sends alertRecordAllRead with
        // the current search bean, and its reply is handled under 224 or 229.
        allReadDialog = new CloudAgreementDialog(this, this, 2);
        allReadDialog.setOnClickListener(type -> {
            if (type.equals("confirm")) {
                showLoading();
                presenter.alertRecordAllRead(token, videoFileSearchBean);
            }
        });
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull to refresh reloads the selected day; the spinner stops in updateMessageList or
        // onHttpError.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            getAlertRecord();
        });
    }

    /**
     * Any parse error or missing content yields false, so a bad message can still be marked read
     * but never opens the details screen.
     */
    private boolean isJumpDetails(MessageRecordBean.RecordBean.RecordItemBean item) {
        try {
            MessageContentBean bean = GsonUtil.get().fromJson(item.getContent(), MessageContentBean.class);
            if (bean != null && !TextUtils.isEmpty(bean.getThumbnailFileUrl())) {
                return true;
            }
            if (bean != null && bean.getImg() != null && bean.getImg().length > 0) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Only the first call builds the bean: page 1, size 5888, this device's code, alert type and
     * record type "alert". devicesCode must already be set, because later calls do not update it.
     */
    private void selectADay(int year, int month, int day) {
        if (videoFileSearchBean == null) {
            videoFileSearchBean = new VideoFileSearchBean();
            videoFileSearchBean.setPageNum(1);
            videoFileSearchBean.setPageSize(5888);
            videoFileSearchBean.setCondition(new VideoFileSearchBean.ConditionBean());
            videoFileSearchBean.getCondition().setDevicesCode(devicesCode);
            videoFileSearchBean.getCondition().setAlertType("门铃通知");
            videoFileSearchBean.getCondition().setRecordType("alert");
        }
        // These statics are read later by findMark and by the 228 reply to know which day to mark.
        Config.currentSelectYear = year;
        Config.currentSelectMonth = month;
        Config.currentSelectDay = day;

        // The range covers the whole day, from 00:00:00 to 23:59:59.999. Utils turns both ends
        // into timestamps.
        String startTimeStr = year + "-" + month + "-" + day + " 00:00:00";
        String endTimeStr = year + "-" + month + "-" + day + " 23:59:59.999";
        videoFileSearchBean.setStartDate(Utils.formatDatesToTimestamp(startTimeStr));
        videoFileSearchBean.setEndDate(Utils.formatDatesToTimestamp(endTimeStr));

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passes the device as a Serializable extra and sets action "click", which initView treats as
     * a normal opening, so the stored notification fallback is skipped.
     */
    public static void start(Activity activity, DeviceListBean.DeviceDataBean device) {
        Intent intent = new Intent(activity, MessageActivity.class);
        intent.putExtra("device", device);
        intent.putExtra("action", "click");
        activity.startActivityForResult(intent, -101);
    }

    public void setGreyBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.soft_purple)
                .statusBarDarkFont(true)
                .init();
    }

    /**
     * RESULT_OK is set before the check, so the caller gets the result in either branch.
     */
    public void close() {
        setResult(RESULT_OK, new Intent());

        // If a MainActivity is still alive, this screen only finishes and returns to it. Otherwise
        // MainActivity is started first, so the user does not leave the app when opened from a
        // notification.
        List<Activity> aliveActivities = getAliveActivities();
        if (!aliveActivities.isEmpty()) {
            for (Activity activity : aliveActivities) {
                if (activity instanceof MainActivity) {
                    this.finish();
                    return;
                }
            }
        }
        startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_message;
    }

    @Override
    public void initData() {
        // Reads the saved token under the key "tocket"; each presenter call below passes it on.
        token = SharedPreUtil.getString("tocket", "");
        // Needs mCalendarView and devicesCode, so it must run after initCalendar and the intent
        // parsing in initView. It prepares today's query without sending it.
        selectADay(mCalendarView.getCurYear(), mCalendarView.getCurMonth(), mCalendarView.getCurDay());
        presenter = new SettingPresenter(this);
        presenter.getDevService(token, devicesCode);
        // The service-days request answers as 227, which sets the selectable range and scrolls the
        // calendar to today.
        setResult(RESULT_OK);
    }

    @Override
    public void initListener() {
        adContent = findView(R.id.adContent);
    }

    @Override
    public void initView() {
        initViews();
        buildDialog();
        // The device is resolved in three tries: the "device" extra, then a JSON "payload" extra
        // when there is no code or no action, then the stored notification type and code when
        // there is still no action.
        Intent intent = getIntent();
        myDevice = (DeviceListBean.DeviceDataBean) intent.getSerializableExtra("device");
        String action = intent.getStringExtra("action");
        String dType = SharedPreUtil.getString("notification_dev_type", "");
        String dCode = SharedPreUtil.getString("notification_dev_code", "");
        if (myDevice != null) {
            devicesCode = myDevice.getDevicesCode();
        }
        // A malformed payload is swallowed and leaves myDevice and devicesCode as they were.
        try {
            //获取 devCode ， null 则使用第三方推送打开app
            if (TextUtils.isEmpty(devicesCode) || TextUtils.isEmpty(action)) {
                String stringExtra = intent.getStringExtra("payload");
                if (!TextUtils.isEmpty(stringExtra)) {
                    myDevice = GsonUtil.get().fromJson(stringExtra, DeviceListBean.DeviceDataBean.class);
                }
                if (myDevice != null) {
                    devicesCode = myDevice.getDevicesCode();
                    action = "click";
                }
            }
        } catch (Exception e) {
        }
        // The title falls back to the stored device type, but a device name set below replaces it.
        if (TextUtils.isEmpty(action) && !TextUtils.isEmpty(dType)) {
            if (myDevice == null) {
                myDevice = new DeviceListBean.DeviceDataBean();
            }
            myDevice.setDevicesType(dType);
            myDevice.setDevicesCode(dCode);
            devicesCode = dCode;
            tvTitle.setText(dType);
        }

        if (myDevice != null) {
            if (myDevice.getDevicesName() != null) {
                tvTitle.setText(myDevice.getDevicesName());
            }
        }
        setGreyBar();
        initRecyclerView();
        initCalendar();
    }


    /**
     * 选中日期后更新显示的日期，并在窗口获得过焦点后查询当天的消息
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onCalendarSelect(Calendar calendar, boolean isClick) {

        tvDate.setText(calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay());
        selectADay(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        // Before the first window focus, selecting a day only updates the label and search bean.
        // The first query is sent from onWindowFocusChanged, so the startup selection does not
        // cause a second request.
        if (windowFocusChangedCount > 0) {
            getAlertRecord();
        }

    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public boolean onCalendarIntercept(Calendar calendar) {
        int day = calendar.getDay();       //当前日历日子
        int month = calendar.getMonth();   //当前日历月份
        long dateLong = formatDate(calendar.getYear(), month, day);
        // Must be set before getInterceptStartDate runs, because the start bound is computed from
        // this value.
        endTimestamp = getInterceptEndDate();    //当前日历时间戳
        if (dateLong < getInterceptStartDate() || dateLong > endTimestamp) {
            return true;
        }
        return false;
    }

    @Override
    public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {

    }

    @Override
    public void onYearChange(int year) {
        Log.e("onYearChange", " 年份变化 " + year);
    }

    @Override
    public void onMonthChange(int year, int month) {
        Log.e("onMonthChange", " -- " + year + "  --  " + month);
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from details (request 0) clears every row's selection flag and shows the
        // empty view if the list is empty.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (messageList.isEmpty()) {
                adapter.setStateViewEnable(true);
                helper.setTrailingLoadState(LoadState.None.INSTANCE);
            }
            for (int i = 0; i < messageList.size(); i++) {
                messageList.get(i).setSelect(false);
            }
            adapter.notifyDataSetChanged();
        }
        // Result code 1 from details closes this screen as well.
        if (requestCode == 0 && resultCode == 1) {
            finish();
        }
    }

    /**
     * Called when the view's click has occurred.
     */
    @Override
    public void onClick(View v, int id) {
        // Checks v.getId() and ignores the id parameter.
        if (v.getId() == R.id.ll_back) {
            close();
        }
        if (v.getId() == R.id.iv_bar_right) {
            allReadDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared message data, the item click listener and the adapter's resources
        // when the screen is destroyed.
        TempDataHolder.getInstance().clearMessages();
        if (adapter != null) {
            adapter.setOnItemClickListener(null);
            adapter.destroyRes();
        }
        if (helper != null) {
            helper = null;
        }

        AdpAdInfoUtil.Build().Destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The native ad is loaded into adContent on each resume, for the current device code.
        AdpAdInfoUtil.Build().initNativeExpressAD(this, devicesCode, adContent, null);
        setResult(RESULT_OK);
    }

    @Override
    public void onHttpError(int errorCode, String errorMsg, Object message) {
        swipeRefreshLayout.setRefreshing(false);
        super.onHttpError(errorCode, errorMsg, message);
        hideLoading();
        // Only these request codes show the server message as a toast; other errors get only the
        // base class handling.
        if (errorCode == 200 || errorCode == 220
                || errorCode == 224 || errorCode == 227
        ) {
            if (!TextUtils.isEmpty(errorMsg)) {
                showToast(errorMsg);
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void updateMessageList() {
        swipeRefreshLayout.setRefreshing(false);
        hideLoading();
        if (messageRecord != null && messageRecord.getData() != null) {
            // Each reply replaces the list: a second request for the day (the 227 reply scrolls the
            // calendar to today again) may still be out, and the day is shown once.
            messageList.clear();
            messageList.addAll(messageRecord.getData().getList());
        }
        // An empty reply, or no pending reply at all, shows the adapter's empty view with no
        // footer.
        if (messageList.isEmpty()) {
            adapter.setStateViewEnable(true);
            helper.setTrailingLoadState(LoadState.None.INSTANCE);
        } else {
            // NotLoading(true) tells the footer that the end of the list was reached, which
            // matches the single-page query.
            helper.setTrailingLoadState(new LoadState.NotLoading(true));
        }
        adapter.notifyDataSetChanged();

        // Cleared so that a later 220 reply does not show up here by mistake.
        messageRecord = null;
    }

    //日历可选区间
    private DevServiceDaysBean devServiceDaysBean;
    /**
     * Counts only up to 1; it gates the first query and later calendar selections.
     */
    private int windowFocusChangedCount = 0;

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onHttpSuccess(int msgWhat, Message msg) {
        super.onHttpSuccess(msgWhat, msg);
        switch (msgWhat) {
            case -220:
                // Only -220 refreshes the screen; 220 stores the record without showing it.
                messageRecord = (MessageRecordBean) msg.obj;
                updateMessageList();
                break;
            case 220:
                messageRecord = (MessageRecordBean) msg.obj;
                break;
            case 200:
                hideLoading();
                swipeRefreshLayout.setRefreshing(false);
                videoFileRecord = (CloudVideoFileRecordBean) msg.obj;
                break;
            // A mark-all-read reply sets every empty or "0" isRead to "1" in place and removes the
            // calendar mark, without asking the server again.
            case 224:
            case 229:
                hideLoading();
                if (messageList != null) {
                    for (int i = 0; i < messageList.size(); i++) {
                        if (TextUtils.isEmpty(messageList.get(i).getIsRead()) || messageList.get(i).getIsRead().equals("0")) {
                            messageList.get(i).setIsRead("1");
                        }
                    }
                    adapter.notifyDataSetChanged();
                    addSchemeCalendar(0, 0, 0);
                }
                break;
            // Marks the selected day only if the reply's code is 200 and its list is not empty;
            // any other reply clears the mark.
            case 228:
                MessageRecordBean record = (MessageRecordBean) msg.obj;
                if (record != null && record.getCode() == 200 && record.getData() != null && !record.getData().getList().isEmpty()) {
                    addSchemeCalendar(Config.currentSelectYear, Config.currentSelectMonth, Config.currentSelectDay);
                } else {
                    addSchemeCalendar(0, 0, 0);
                }
                break;
            // Stores the service days before scrolling, so the intercept checks that follow
            // already use the new range.
            case 227:
                devServiceDaysBean = (DevServiceDaysBean) msg.obj;
                mCalendarView.scrollToCurrent(true);
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus after launch loads the day picked in initData; later focus changes do
        // nothing.
        if (windowFocusChangedCount == 0) {
            windowFocusChangedCount++;

            getAlertRecord();
        }
    }
}
