/*
 * Shows one device's feeding plan list and keeps it in step with the device through MQTT commands
 * sent by DevicePresenter. The first window-focus callback, a pull-to-refresh, a successful return
 * from the create screen and every save acknowledgement call getFeedingPlan, which sends command
 * 255. The device's code-255 reply reaches EventBus, and getRealTime rebuilds the shared
 * plantableBeans list in local time. Saving sends the whole list with command 252 through setPlan,
 * and the code-252 reply triggers a fresh fetch. editStatus switches the screen between normal
 * mode and delete mode, and updateEditStatus reapplies it after every reload.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter4.QuickAdapterHelper;
import com.chad.library.adapter4.loadState.LoadState;
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter;
import com.syrerix.home.R;
import com.syrerix.home.adapter.CustomLoadMoreAdapter;
import com.syrerix.home.adapter.FeedingPlanAdapter;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.WebSocketBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.listener.NaxViewClickListener;
import com.syrerix.home.common.listener.NaxViewLongClickListener;
import com.syrerix.home.common.util.FeedingPlanUtils;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.MQTTTools;
import com.syrerix.home.presenter.DevicePresenter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FeedingPlanActivity extends BaseActivity {

    /**
     * Holds one of the two constants below; updateEditStatus switches on it, and any other value
     * would change no flags or buttons.
     */
    private String editStatus = "NONE";
    private final String EDIT_STATUS_NONE = "NONE";
    private final String EDIT_STATUS_DELETE = "DELETE";

    /**
     * This list object is given to the adapter, refilled in place by getRealTime, and sent whole
     * by setPlan, so the screen and the saved plan both read it.
     */
    private final List<WebSocketBean.PlanFeedBean.PlantableBean> plantableBeans = new ArrayList<>();      // 喂食计划列表
    private DevicePresenter devicePresenter;
    private TextView tvBarRight;
    private FeedingPlanAdapter feedingPlanAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;      // 下拉刷新控件
    private Button btnAddFeedingPlan;
    private Button btnDeleteFeedingPlan;
    private RecyclerView recyclerView;
    private QuickAdapterHelper helper;
    private DeviceListBean.DeviceDataBean deviceBean;
    private ActivityResultLauncher launcher;        // 接收FeedingPlanCreateActivity回调
    /**
     * Counts consecutive failures of request 114 so that a failure is retried at most three times;
     * a success resets it.
     */
    private int requestFailCount = 0;
    private FeedingPlanUtils feedingPlanUtils;
    /**
     * Set when the create screen returns RESULT_OK, so the next success of request 114 skips the
     * progress dialog once and clears the flag.
     */
    private boolean isForResult = false;
    /**
     * Starts at 0, so only the first focus callback, gained or lost, fetches the plan.
     */
    private int windowFocusChangedCount = 0;

    /**
     * EventBus
     *
     * @param type a class that sends the event
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "NotifyDataSetChanged"})
    @Override
    public void EventBus(AnyEventType type) {
        super.EventBus(type);
        if (type.getObj() == null) {
            return;
        }
        // Only events that carry an object reach here; other commands fall through with nothing
        // done.
        switch (type.getCmd()) {
            case "event_mqttUpdateDevInfo": {
                WebSocketBean webSocketBean = (WebSocketBean) type.getObj();
                // 不是当前设备，不处理
                if (!webSocketBean.getDevicesCode().equals(deviceBean.getDevicesCode())) {
                    return;
                }
                dismissProgressDialog();
                // 获取喂食计划
                int code = webSocketBean.getCode();
                // A code-255 reply that has a plan and a non-null plantable is converted and
                // shown; a reply without plantable leaves the current list unchanged.
                if (code == 255 && webSocketBean.getPlanFeed() != null && deviceBean.getDevicesCode().equals(webSocketBean.getDevicesCode())) {
                    if (webSocketBean.getPlanFeed().getPlantable() != null) {
                        getRealTime(webSocketBean.getPlanFeed());
                    }
                }

                // 设置喂食计划
                if (code == 252) {
                    getFeedingPlan();
                }
                break;
            }

            case "event_loading_timeout": {
                dismissProgressDialog();
                // Every loading timeout closes the dialog, but only msg_id 15000 also shows the
                // sync-failure dialog.
                if (type.msg_id == 15000) { // timeout
                    showTipsMqttSyncFailDialog("");
                }
                break;
            }
        }
    }

    @Override
    public void initData() {
        buildDialog();
        feedingPlanUtils = new FeedingPlanUtils();
        // 喂食计划适配器
        feedingPlanAdapter = new FeedingPlanAdapter(plantableBeans, mContext);
        // A String payload saves the whole current list through setPlan; any other payload is cast
        // to an int and opens the editor at that index.
        feedingPlanAdapter.setNaxClickListener(new NaxViewClickListener() {
            @Override
            public void onClick(View view, Object data) {
                if (data instanceof String) {
                    setPlan(plantableBeans);
                } else {
                    startFeedingPlanCreateActivity((int) data);
                }
            }
        });

        // A long press only enters delete mode and never leaves it; leaving happens through the
        // bar button or after a delete.
        feedingPlanAdapter.setNaxLongClickListener(new NaxViewLongClickListener() {
            @Override
            public void onLongClick(View view, Object data) {
                Log.i(Config.X_SMART_HOME_TAG, "rlItemFeedingPlan.setOnLongClickListener1123");
                if (!editStatus.equals(EDIT_STATUS_DELETE)) {
                    updateEditStatus(EDIT_STATUS_DELETE);
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        View view = View.inflate(this, R.layout.layout_no_data, null);
        feedingPlanAdapter.setStateView(view);

        CustomLoadMoreAdapter loadMoreAdapter = new CustomLoadMoreAdapter();
        helper = new QuickAdapterHelper.Builder(feedingPlanAdapter).setTrailingLoadStateAdapter(new TrailingLoadStateAdapter.OnTrailingListener() {
            @Override
            public void onLoad() {
            }

            @Override
            public void onFailRetry() {
            }
        }).setTrailingLoadStateAdapter(loadMoreAdapter).build();

        // No trailing state at first; getRealTime sets NotLoading(true) once entries exist and
        // resets it to None when the list is empty.
        helper.setTrailingLoadState(LoadState.None.INSTANCE);
        recyclerView.setAdapter(helper.getAdapter());
    }

    @Override
    public void initListener() {
        tvBarRight.setOnClickListener(this);
        btnAddFeedingPlan.setOnClickListener(this);
        btnDeleteFeedingPlan.setOnClickListener(this);
        // 接收FeedingPlanCreateActivity回调
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                isForResult = true;
                getFeedingPlan();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });

        // Pull-to-refresh sends a new command 255; the spinner is stopped in the HTTP callbacks.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFeedingPlan();
            }
        });
    }

    @Override
    public void initView() {
        setColorBar(R.color.white);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.NAX_text_380));
        TextView tvTopHint = findViewById(R.id.tvTopHint);
        recyclerView = findViewById(R.id.recyclerView);
        btnAddFeedingPlan = findViewById(R.id.btnAddFeedingPlan);
        btnDeleteFeedingPlan = findViewById(R.id.btnDeleteFeedingPlan);
        tvBarRight = findViewById(R.id.tv_bar_right);
        tvBarRight.setVisibility(View.VISIBLE);
        swipeRefreshLayout = findView(R.id.swipeRefreshLayout);
        findViewById(R.id.ll_back).setOnClickListener(this);
        // Every command and every event filter reads this device code, so the launching intent
        // must supply the device under "device".
        deviceBean = (DeviceListBean.DeviceDataBean) getIntent().getSerializableExtra("device");
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_feeding_plan;
    }

    @Override
    public void onClick(View view, int id) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (feedingPlanAdapter != null) {
            feedingPlanAdapter.setNaxClickListener(null);
            feedingPlanAdapter.setNaxLongClickListener(null);
        }
    }

    /**
     * net error callback
     *
     * @param methodID request id
     * @param error    HTTP error message
     */
    @Override
    public void onHttpError(int methodID, String error, Object status) {
        super.onHttpError(methodID, error, status);
        // Any failure stops the loading indicator and the spinner and clears isForResult, so a
        // later success shows the progress dialog again.
        hideLoading();
        swipeRefreshLayout.setRefreshing(false);
        isForResult = false;
        if (!TextUtils.isEmpty(error)) {
            showToast(error);
        }

        // Only request 114 is retried. Failures 1 to 3 raise the count to 3 and retry each time;
        // the fourth failure resets the count to 0 without a retry.
        if (methodID == 114) {
            if (requestFailCount < 3) {
                requestFailCount++;
                getFeedingPlan();
            } else {
                requestFailCount = 0;
            }
        }
    }

    /**
     * HTTP request to return success
     *
     * @param methodID request id
     * @param message  request result
     */
    @Override
    public void onHttpSuccess(int methodID, Message message) {
        super.onHttpSuccess(methodID, message);
        hideLoading();
        switch (methodID) {
            case 114:
                // The progress dialog stays up until the device's MQTT reply, or a loading
                // timeout, dismisses it in EventBus.
                if (!isForResult) {
                    if (!isProgressDialogShowing()) {
                        showProgressDialog(getString(R.string.view_video_ap_45));
                    }
                } else {
                    isForResult = false;
                }
                swipeRefreshLayout.setRefreshing(false);
                requestFailCount = 0;
                break;
        }
    }

    /**
     * 获取喂食计划
     */
    private void getFeedingPlan() {
        // The spinner is turned on before sending, and onHttpSuccess or onHttpError turns it off.
        swipeRefreshLayout.setRefreshing(true);
        if (devicePresenter == null) {
            devicePresenter = new DevicePresenter(this);
        }
        MQTTTools.sendCommand255(devicePresenter, deviceBean.getDevicesCode());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // windowFocusChangedCount goes from 0 to 1 on the first call, and every later call skips
        // the fetch.
        if (windowFocusChangedCount <= 0) {
            windowFocusChangedCount++;
            getFeedingPlan();
        }
    }

    /**
     * 将服务器返回的时间和时区转换为当前时间和时区
     */
    @SuppressLint("NotifyDataSetChanged")
    private void getRealTime(WebSocketBean.PlanFeedBean planFeed) {
        // The offset is added to whole hours only; minutes are kept as the device sent them.
        int timeZone = feedingPlanUtils.getTimeZone();

        List<WebSocketBean.PlanFeedBean.PlantableBean> beans = new ArrayList<>();
        // When plantable is present, beans is that same list, so one-time entries are appended to
        // the event's own list and not to a copy.
        if (planFeed.getPlantable() != null) {
            beans = planFeed.getPlantable();
        }

        // One-time entries are turned into plantable entries so that both kinds are shifted,
        // sorted and shown together.
        if (planFeed.getOnce() != null) {
            for (WebSocketBean.PlanFeedBean.OnceBean onceBean : planFeed.getOnce()) {
                WebSocketBean.PlanFeedBean.PlantableBean plantableBean = new WebSocketBean.PlanFeedBean.PlantableBean();
                plantableBean.setTime(onceBean.getTime());
                plantableBean.setDate(onceBean.getDate());
                plantableBean.setMeasure(onceBean.getMeasure());
                plantableBean.setSta(onceBean.getSta());
                beans.add(plantableBean);
            }
        }

        for (WebSocketBean.PlanFeedBean.PlantableBean plantableBean : beans) {
            // Expects time as a four-character HHMM string, such as "0715"; a shorter value makes
            // substring throw.
            String hourStr = plantableBean.getTime().substring(0, 2);
            String minStr = plantableBean.getTime().substring(2);
            // A date counts as weekly only if it contains a '1' character; an empty or null date,
            // or one without '1', keeps realDate equal to date when the hour wraps.
            boolean weekly = TextUtils.isEmpty(plantableBean.getDate()) ? false : plantableBean.getDate().contains("1");
            int hour = Integer.parseInt(hourStr) + timeZone;
            plantableBean.setRealDate(plantableBean.getDate());
            // Example: time "2230" with offset +3 gives hour 25, which becomes 1 and realTime
            // "0130", and a weekly date moves to the next days through nextWeeks. Time "0115" with
            // offset -2 gives -1, which becomes 23 and realTime "2315", and previousWeeks shifts
            // the date back.
            if (hour > 23) {
                if (weekly) {
                    plantableBean.setRealDate(feedingPlanUtils.nextWeeks(plantableBean.getDate()));
                }
                hour = hour - 24;
            } else if (hour < 0) {
                if (weekly) {
                    plantableBean.setRealDate(feedingPlanUtils.previousWeeks(plantableBean.getDate()));
                }
                hour = hour + 24;
            }

            // Hours below 10 get a leading zero, so 7 and "30" become "0730"; this keeps every
            // realTime four characters long for the string sort below.
            plantableBean.setRealTime((hour >= 10 ? hour : "0" + hour) + minStr);
        }

        // The list is cleared and refilled instead of replaced, so the adapter keeps the same list
        // object.
        if (!plantableBeans.isEmpty()) {
            plantableBeans.clear();
        }
        plantableBeans.addAll(beans);

        // 为空，显示例外布局
        if (beans.isEmpty()) {
            helper.setTrailingLoadState(LoadState.None.INSTANCE);
            feedingPlanAdapter.setStateViewEnable(true);
        } else {
            helper.setTrailingLoadState(new LoadState.NotLoading(true));
            feedingPlanAdapter.setStateViewEnable(false);
        }

        //按时间升序排序
        plantableBeans.sort(new Comparator<WebSocketBean.PlanFeedBean.PlantableBean>() {
            @Override
            public int compare(WebSocketBean.PlanFeedBean.PlantableBean o1, WebSocketBean.PlanFeedBean.PlantableBean o2) {
                return o1.getRealTime().compareTo(o2.getRealTime());
            }
        });

        // Reapplies the current mode so the new entries get the right optional and selected flags,
        // and the adapter is notified once after sorting.
        updateEditStatus(editStatus);
    }

    /**
     * 设置喂食计划
     */
    private void setPlan(List<WebSocketBean.PlanFeedBean.PlantableBean> plantableBeans) {
        showLoading();
        // If formatPlanData returns null, an empty JSON object is still sent with command 252.
        JSONObject planFeed = feedingPlanUtils.formatPlanData(plantableBeans);
        if (planFeed == null) {
            planFeed = new JSONObject();
        }
        if (devicePresenter == null) {
            devicePresenter = new DevicePresenter(this);
        }
        MQTTTools.sendCommand252(devicePresenter, deviceBean.getDevicesCode(), planFeed);
    }

    /**
     * 进入喂食创建页面
     */
    private void startFeedingPlanCreateActivity(int index) {
        // Passes the target index, -1 for a new entry, the device, and each current entry
        // serialized to a JSON string.
        if (canStartLauncher("FeedingPlanCreateActivity")) {
            Intent intent = new Intent(mContext, FeedingPlanCreateActivity.class);
            intent.putExtra("index", index);
            ArrayList<String> list = new ArrayList<>();
            for (WebSocketBean.PlanFeedBean.PlantableBean planTimerBean : plantableBeans) {
                list.add(GsonUtil.get().toJson(planTimerBean));
            }
            intent.putExtra("device", deviceBean);
            intent.putStringArrayListExtra("data", list);
            launcher.launch(intent);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;

            case R.id.btnAddFeedingPlan:
                // New entries can be added only while fewer than 25 are listed; at 25 a toast is
                // shown instead.
                if (plantableBeans.size() < 25) {
                    startFeedingPlanCreateActivity(-1);
                } else {
                    showToast(getString(R.string.NAX_text_719));
                }
                break;

            case R.id.btnDeleteFeedingPlan:
                deleteFeedingPlan();
                break;

            case R.id.tv_bar_right:
                // The bar button toggles between the two modes; updateEditStatus updates its label
                // to match.
                String status = editStatus.equals(EDIT_STATUS_NONE) ? EDIT_STATUS_DELETE : EDIT_STATUS_NONE;
                updateEditStatus(status);
                break;
        }
    }

    /**
     * 更新编辑状态
     */
    @SuppressLint("NotifyDataSetChanged")
    private void updateEditStatus(String status) {
        this.editStatus = status;
        switch (editStatus) {
            case EDIT_STATUS_NONE:
                tvBarRight.setText(getString(R.string.NAX_text_22));
                btnAddFeedingPlan.setVisibility(View.VISIBLE);
                btnDeleteFeedingPlan.setVisibility(View.GONE);
                // Leaving delete mode hides the selectors and clears every selection, so nothing
                // stays marked for deletion.
                for (int i = 0; i < plantableBeans.size(); i++) {
                    plantableBeans.get(i).setOptional(false);
                    plantableBeans.get(i).setSelected(false);
                }
                break;

            case EDIT_STATUS_DELETE:
                tvBarRight.setText(getString(R.string.common_cancel));
                btnAddFeedingPlan.setVisibility(View.GONE);
                btnDeleteFeedingPlan.setVisibility(View.VISIBLE);
                // Entering delete mode makes every entry selectable but starts with none selected.
                for (int i = 0; i < plantableBeans.size(); i++) {
                    plantableBeans.get(i).setOptional(true);
                    plantableBeans.get(i).setSelected(false);
                }
                break;
        }
        feedingPlanAdapter.notifyDataSetChanged();
    }

    /**
     * 删除喂食计划
     */
    @SuppressLint("NotifyDataSetChanged")
    private void deleteFeedingPlan() {
        int count = 0;
        // Removal goes through the iterator so that the list can change safely while it is being
        // walked.
        Iterator<WebSocketBean.PlanFeedBean.PlantableBean> iterator = plantableBeans.iterator();
        while (iterator.hasNext()) {
            WebSocketBean.PlanFeedBean.PlantableBean planFeedBean = iterator.next();
            if (planFeedBean.isSelected()) {
                iterator.remove();
                count++;
            }
        }

        // The shortened list is sent only if something was removed; the local list already lacks
        // those entries before the device confirms, and the code-252 reply re-fetches it.
        if (count > 0) {
            setPlan(plantableBeans);
        }
        // The delete button is visible only in delete mode, so this toggle normally returns to
        // normal mode, whether or not anything was removed.
        String status = editStatus.equals(EDIT_STATUS_NONE) ? EDIT_STATUS_DELETE : EDIT_STATUS_NONE;
        updateEditStatus(status);
    }

}
