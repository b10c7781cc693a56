/*
 * Lists devices as a paged carousel of up to six per page, highlights the device the caller passed
 * in, and returns the user's choice to the caller as an activity result before finishing. Loading
 * starts in initData and again on each pull-to-refresh: getDeviceList asks for the device list and
 * for a count of recent unread alerts, and onHttpSuccess routes each reply by its request code.
 * Once a non-empty list arrives, one alert query per device is sent, and alert replies with codes
 * 228 and 220 rewrite the matching device's title and rebuild the carousel. myDeviceDataBeanList
 * is the state these callbacks share, while the notification, option and close buttons each finish
 * the screen in their own way.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.MessageRecordBean;
import com.syrerix.home.bean.VideoFileSearchBean;
import com.syrerix.home.common.banner.BannerViewPager;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.ToastUtil;
import com.syrerix.home.common.util.UIUtils;
import com.syrerix.home.common.util.Utils;
import com.syrerix.home.presenter.DevicePresenter;
import com.syrerix.home.presenter.SettingPresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceAllActivity extends BaseActivity implements View.OnClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView menu_notification, menu_option, iv_device_all_shut;

    /**
     * Device passed in as JSON under "data"; its devicesCode decides which carousel entry is
     * marked selected.
     */
    private DeviceListBean.DeviceDataBean deviceDataBean;

    private BannerViewPager deviceListVP;

    private DevicePresenter presenter;

    private String token;

    private SettingPresenter settingPresenter;

    /**
     * Initial selected state of the notification icon, read from the "isAlert" extra.
     */
    private boolean isAlert;

    /**
     * Latest device list from a successful 101 reply. Alert replies edit titles in place on these
     * objects and rebuild the carousel from it, so it stays null until the first list arrives.
     */
    private List<DeviceListBean.DeviceDataBean> myDeviceDataBeanList;


    @Override
    public void initData() {
        // The "data" extra holds the JSON form of one DeviceDataBean.
        String data = getIntent().getStringExtra("data");
        deviceDataBean = GsonUtil.get().fromJson(data, DeviceListBean.DeviceDataBean.class);
        token = SharedPreUtil.getString("tocket", "");
        isAlert = getIntent().getBooleanExtra("isAlert", false);
        // Initial state only; the -228 reply later sets it again from whether unread alerts were
        // found.
        menu_notification.setSelected(isAlert);

        // The spinner is shown by hand because the first load is not started by a swipe; both
        // onHttpSuccess and onHttpError clear it.
        swipeRefreshLayout.setRefreshing(true);
        getDeviceList();

    }

    @Override
    public void initListener() {
        swipeRefreshLayout.setOnRefreshListener(() -> getDeviceList());
    }

    @Override
    public void initView() {

        // Enter transition slides the window in from the top over 500 ms.
        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.TOP);
        slide.setDuration(500);
        getWindow().setEnterTransition(slide);

        swipeRefreshLayout = findView(R.id.swipeRefreshLayout);
        menu_notification = findView(R.id.menu_notification);
        menu_option = findView(R.id.menu_option);
        iv_device_all_shut = findView(R.id.iv_device_all_shut);
        deviceListVP = findView(R.id.deviceListVP);

        menu_notification.setOnClickListener(this);
        menu_option.setOnClickListener(this);
        iv_device_all_shut.setOnClickListener(this);

        setBlackBar();
    }


    /**
     * Every button finishes the activity. Close sets no result code, while notification and option
     * return 116 and 117 with empty intents so the caller can tell them apart.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view, int type) {
        switch (view.getId()) {
            case R.id.iv_device_all_shut:
                finish();
                break;
            case R.id.menu_notification:
                Intent notification = new Intent();
                setResult(116, notification);
                finish();
                break;
            case R.id.menu_option:
                Intent option = new Intent();
                setResult(117, option);
                finish();
                break;
        }
    }


    @SuppressLint("MissingPermission")
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onHttpError(int what, String response, Object e) {
        super.onHttpError(what, response, e);
        // The spinner is cleared for any failed request, but only request 101 shows a toast.
        swipeRefreshLayout.setRefreshing(false);
        if (what == 101) {
            ToastUtil.show(this, getString(R.string.NAX_text_155));
        }
    }

    @Override
    public void onHttpSuccess(int what, Message message) {
        super.onHttpSuccess(what, message);
        // Any reply, including alert queries, stops the refresh spinner.
        swipeRefreshLayout.setRefreshing(false);

        if (what == 101) {
            DeviceListBean deviceListBean = (DeviceListBean) message.obj;
            // A null body or a code other than 200 is treated as a failed list load.
            if (deviceListBean != null && deviceListBean.getCode() == 200) {
                myDeviceDataBeanList = deviceListBean.getData();
                // The carousel is drawn from the plain list first; titles are filled in later as
                // per-device alert replies arrive.
                initBanner(deviceListBean.getData());
                if (deviceListBean.getData() != null && !deviceListBean.getData().isEmpty()) {
                    getMessage(deviceListBean.getData());
                }

            } else {
                ToastUtil.show(this, getString(R.string.NAX_text_155));
            }
        } else if (what == 228) {
            // Only the first record is checked. It must have the same alert type string the
            // queries use and a title containing one of four phrases; then every device with the
            // same devicesCode gets a title of formatted time, three spaces and the translated
            // phrase.
            MessageRecordBean response = (MessageRecordBean) message.obj;
            if (response != null && response.getCode() == 200) {
                if (response.getData() != null && !response.getData().getList().isEmpty()) {
                    MessageRecordBean.RecordBean.RecordItemBean bean = response.getData().getList().get(0);
                    if (bean.getAlertType().equals("\u95e8\u94c3\u901a\u77e5") &&
                            (bean.getTitle().contains("\u6709\u4eba\u5728\u95e8\u524d\u6309\u94c3") || bean.getTitle().contains("\u6709\u4eba\u5728\u95e8\u524d\u9017\u7559") || bean.getTitle().contains("\u6709\u4eba\u547c\u53eb") || bean.getTitle().contains("\u6709\u52a8\u9759"))) {
                        if (myDeviceDataBeanList != null && !myDeviceDataBeanList.isEmpty()) {
                            for (DeviceListBean.DeviceDataBean data : myDeviceDataBeanList) {
                                if (data.getDevicesCode().equals(bean.getDevicesCode())) {
                                    data.setDevicesTitle(Utils.transformTimestampToDate(bean.getCreateTime(), 2) + "   " + getTitleTransformationLanguage(bean.getTitle()));
                                }
                            }
                            initBanner(myDeviceDataBeanList);
                        }

                    }
                }
            }
        }
        // Reply to the unread search from getDeviceList: the icon is selected for a 200 reply with
        // a non-empty list; any other reply, including null, clears it.
        if (what == -228) {
            MessageRecordBean messageRecordBean = (MessageRecordBean) message.obj;
            menu_notification.setSelected(messageRecordBean != null && messageRecordBean.getCode() == 200 && messageRecordBean.getData() != null && !messageRecordBean.getData().getList().isEmpty());
        }
        // Passes the first record to addMessage, which applies it without the type and title
        // filter used for 228.
        if (what == 220) {
            MessageRecordBean messageRecordBean = (MessageRecordBean) message.obj;
            if (messageRecordBean != null && messageRecordBean.getData() != null) {
                if (messageRecordBean.getData().getList() != null && !messageRecordBean.getData().getList().isEmpty()) {
                    addMessage(messageRecordBean.getData().getList().get(0));
                }
            }
        }


    }

    /**
     * Rebuilds the carousel from scratch on each call; when data is null or empty it does nothing
     * and the previous pages stay on screen.
     */
    private void initBanner(List<DeviceListBean.DeviceDataBean> data) {
        List<List<DeviceListBean.DeviceDataBean>> bannerDataList = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            for (DeviceListBean.DeviceDataBean objectBean : data) {
                // Marks a device selected when its code matches deviceDataBean, so the highlight
                // follows the device the caller opened with.
                objectBean.setSelect(objectBean.getDevicesCode().equals(deviceDataBean.getDevicesCode()));
            }

            // split the devices into pages of six
            if (data.size() <= 6) {
                // Six or fewer devices form a single page that is the list itself.
                bannerDataList.add(data);
            } else {
                // Ceiling division: 14 devices give 14 / 6 = 2 plus 1 for the remainder, so 3
                // pages covering [0,6), [6,12) and [12,14).
                int pageCount = data.size() / 6 + (data.size() % 6 == 0 ? 0 : 1);
                for (int i = 0; i < pageCount; i++) {
                    int index = i * 6;
                    int limit = index + 6;
                    if (limit > data.size()) {
                        limit = data.size();
                    }
                    // Each page is a subList view backed by data, not a copy.
                    bannerDataList.add(data.subList(index, limit));
                }
            }

            // Existing child views are cleared before the new pages are built.
            deviceListVP.removeAllViews();
            deviceListVP.initBanner(bannerDataList, false)
                    .addRoundCorners(0)
                    .addPoint(UIUtils.dip2px(this, 2))
                    .addPageMargin(0, 0)
                    .addStartTimer(15000000).finishConfig()
                    .addBannerListener(new BannerViewPager.OnClickBannerListener() {
                        // Tapping a device returns it as JSON under "deviceBean" with result code
                        // 115 and closes the activity.
                        @Override
                        public void onBannerClick(DeviceListBean.DeviceDataBean objectBean, int position) {
                            Log.e("---------", objectBean.getDevicesName());
                            Intent intent = new Intent();
                            intent.putExtra("deviceBean", GsonUtil.get().toJson(objectBean));
                            setResult(115, intent);
                            finish();
                        }
                    });

            // The timer set up by addStartTimer is stopped straight after configuration.
            deviceListVP.stopTimer();
        }

    }

    /**
     * Writes one alert into the title of every device with the same devicesCode and redraws; it
     * returns early before the device list has loaded.
     */
    private void addMessage(MessageRecordBean.RecordBean.RecordItemBean recordItemBean) {
        if (myDeviceDataBeanList == null || myDeviceDataBeanList.isEmpty()) {
            return;
        }
        for (DeviceListBean.DeviceDataBean data : myDeviceDataBeanList) {
            if (data.getDevicesCode().equals(recordItemBean.getDevicesCode())) {
                data.setDevicesTitle(Utils.transformTimestampToDate(recordItemBean.getCreateTime(), 2) + "   " + getTitleTransformationLanguage(recordItemBean.getTitle()));
            }
        }
        initBanner(myDeviceDataBeanList);
    }

    /**
     * Maps an alert title to a localized string by substring match in the order tested, so the
     * first phrase found wins. An empty title, or one matching none of the five phrases, gives an
     * empty string, leaving only the time in the device title.
     */
    private String getTitleTransformationLanguage(String title) {
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        if (title.contains("\u6709\u4eba\u5728\u95e8\u524d\u6309\u94c3")) {
            return getString(R.string.NAX_text_504);
        }
        if (title.contains("\u6709\u4eba\u5728\u95e8\u524d\u9017\u7559")) {
            return getString(R.string.NAX_text_505);
        }
        if (title.contains("\u68c0\u6d4b\u5230\u8bbe\u5907\u53d1\u751f\u8131\u843d")) {
            return getString(R.string.NAX_text_506);
        }
        if (title.contains("\u6709\u52a8\u9759")) {
            return getString(R.string.NAX_text_507);
        }
        if (title.contains("\u6709\u4eba\u547c\u53eb")) {
            return getString(R.string.NAX_text_509);
        }
        return "";
    }


    /**
     * Consumes the menu key so it has no effect here; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_MENU)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets fade animations for the transition that follows pausing, such as closing after a
     * selection.
     */
    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.fade_out, R.anim.fade_activity_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_device_all;
    }


    /**
     * Events without a payload are ignored, and the only listed command, event_wifi_scan, takes no
     * action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void EventBus(AnyEventType anyEventType) {

        if (anyEventType.getObj() == null) {
            return;
        }
        String event = anyEventType.getCmd();
        switch (event) {
            case "event_wifi_scan":
                break;
        }
    }


    /**
     * Sends two requests with the stored token: the device list and an unread alert search tagged
     * -228.
     */
    private void getDeviceList() {
        if (presenter == null) {
            presenter = new DevicePresenter(this);
        }
        presenter.getDevicesListByType(token, "");
        VideoFileSearchBean alertSearchBean = new VideoFileSearchBean();
        // The window starts at midnight of the current date minus three days (24*60*60*1000*3 =
        // 259,200,000 ms, within int range) and ends now.
        long timeStamp = Utils.formatDatesToTimestamp(Utils.getCurrentDate(false) + " 00:00:00");
        alertSearchBean.setPageNum(1);
        // A page size of 3 is enough because the -228 handler only checks whether the list is
        // empty.
        alertSearchBean.setPageSize(3);
        alertSearchBean.setStartDate(timeStamp - 24 * 60 * 60 * 1000 * 3);
        alertSearchBean.setEndDate(System.currentTimeMillis());
        VideoFileSearchBean.ConditionBean conditionBean = new VideoFileSearchBean.ConditionBean();
        // Only unread alert records of the fixed alert type are counted.
        conditionBean.setIsRead("0");
        conditionBean.setRecordType("alert");
        conditionBean.setAlertType("\u95e8\u94c3\u901a\u77e5");
        alertSearchBean.setCondition(conditionBean);
        presenter.alertRecordSearchUnRead(token, alertSearchBean, -228);
    }


    /**
     * Creates settingPresenter before the loop; getMessage(String) uses it without a null check,
     * so it needs this overload to have run at least once.
     */
    public void getMessage(List<DeviceListBean.DeviceDataBean> devices) {
        if (settingPresenter == null) {
            settingPresenter = new SettingPresenter(this);
        }
        for (DeviceListBean.DeviceDataBean deviceDataBean : devices) {
            getMessage(deviceDataBean.getDevicesCode());
        }
    }


    /**
     * Requests one record (page 1, size 1) of the fixed alert type for one device over three days
     * ending now. Unlike getDeviceList, the window is measured from the current time rather than
     * midnight, and Config.getToken() is used instead of the token field.
     */
    public void getMessage(String devicesCode) {
        VideoFileSearchBean alertSearchBean = new VideoFileSearchBean();
        alertSearchBean.setPageNum(1);
        alertSearchBean.setPageSize(1);
        alertSearchBean.setCondition(new VideoFileSearchBean.ConditionBean());
        alertSearchBean.getCondition().setAlertType("\u95e8\u94c3\u901a\u77e5");
        alertSearchBean.getCondition().setRecordType("alert");
        alertSearchBean.getCondition().setDevicesCode(devicesCode);
        long currentTimestamp = Utils.getCurrentTimestamp();
        alertSearchBean.setStartDate(currentTimestamp - 24 * 60 * 60 * 1000 * 3);
        alertSearchBean.setEndDate(currentTimestamp);
        settingPresenter.alertRecordSearchUnRead(Config.getToken(), alertSearchBean);
    }

}
