/*
 * Lists the user's devices for sharing and opens SharingManageActivity for the tapped one.
 * initData builds the adapter over deviceList, wraps it with QuickAdapterHelper and a trailing
 * load state, and requests the list through canRefresh; swipe-to-refresh calls the same method.
 * onHttpSuccess for type 101 refills the list, localises each device name through ConfigDevice,
 * and shows either the empty view or an end-of-list footer. initData uses recyclerView and
 * swipeRefreshLayout, so initView must have assigned them first.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter4.QuickAdapterHelper;
import com.chad.library.adapter4.loadState.LoadState;
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter;
import com.syrerix.home.R;
import com.syrerix.home.adapter.CustomLoadMoreAdapter;
import com.syrerix.home.adapter.SharingDevicesAdapter;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.common.config.ConfigDevice;
import com.syrerix.home.common.listener.NaxViewClickListener;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.ToastUtil;
import com.syrerix.home.presenter.DevicePresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享设备
 */
public class SharingDevicesActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayout llBack;
    private QuickAdapterHelper helper;
    private SharingDevicesAdapter sharingDevicesAdapter;
    /**
     * Final list shared with the adapter: replies clear and refill it in place, never replace it,
     * and then notifyDataSetChanged redraws.
     */
    private final List<DeviceListBean.DeviceDataBean> deviceList = new ArrayList<>();
    /**
     * Registered in initListener; its result callback is empty, so coming back from
     * SharingManageActivity does not reload the list.
     */
    private ActivityResultLauncher launcher;
    private DevicePresenter devicePresenter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Shows the spinner itself and requests the list with the stored token and an empty second
     * argument; both onHttpSuccess and onHttpError stop the spinner.
     */
    private void canRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        devicePresenter.getDevicesListByType(SharedPreUtil.getString("tocket", ""), "");
    }

    @Override
    public void initData() {
        sharingDevicesAdapter = new SharingDevicesAdapter(deviceList, mContext, new NaxViewClickListener() {
            @Override
            public void onClick(View v, Object obj) {
                switch (v.getId()) {
                    case R.id.llSharingDevicesItem: {//设备item
                        if (canStartLauncher("SharingManageActivity")) {
                            // 处理点击事件
                            Intent intent = new Intent(mContext, SharingManageActivity.class);
                            // obj is the tapped item's position as an Integer, used to pick the
                            // device passed in the "device" extra.
                            intent.putExtra("device", (Serializable) deviceList.get((Integer) obj));
                            launcher.launch(intent);
                        }
                        break;
                    }
                }
            }
        }, 1);
        // Empty-state view, switched on in onHttpSuccess when the reply has no devices.
        View stateView = View.inflate(mContext, R.layout.layout_no_data, null);
        sharingDevicesAdapter.setStateView(stateView);
        helper = new QuickAdapterHelper.Builder(sharingDevicesAdapter)
                .setTrailingLoadStateAdapter(new TrailingLoadStateAdapter.OnTrailingListener() {
                    @Override
                    public void onLoad() {
                    }

                    @Override
                    public void onFailRetry() {

                    }
                })
                //加载更多
                .setTrailingLoadStateAdapter(new CustomLoadMoreAdapter())
                .build();
        // Starts with no trailing footer until the first reply sets one.
        helper.setTrailingLoadState(LoadState.None.INSTANCE);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(helper.getAdapter());
        devicePresenter = new DevicePresenter(SharingDevicesActivity.this);
        canRefresh();
    }

    @Override
    public void initListener() {
        llBack.setOnClickListener(this);
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                    }
                });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                canRefresh();
            }
        });
    }

    @Override
    public void initView() {
        setColorBar(R.color.white);
        recyclerView = findViewById(R.id.recyclerView);
        llBack = findViewById(R.id.ll_back);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.NAX_text_335));
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
    }


    @Override
    public void onClick(View view, int position) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sharingDevicesAdapter != null) {
            sharingDevicesAdapter = null;
        }
    }


    @Override
    public void onHttpError(int type, String msg, Object obj) {
        super.onHttpError(type, msg, obj);
        hideLoading();
        // On error only the spinner stops; the current list stays as it was.
        swipeRefreshLayout.setRefreshing(false);
    }


    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onHttpSuccess(int type, Message msg) {
        super.onHttpSuccess(type, msg);
        hideLoading();
        swipeRefreshLayout.setRefreshing(false);
        if (type == 101) {
            DeviceListBean deviceListBean = (DeviceListBean) msg.obj;
            // A null bean or any code other than 200 shows a toast and leaves the list unchanged.
            if (deviceListBean != null && deviceListBean.getCode() == 200) {
                if (!deviceList.isEmpty()) {
                    deviceList.clear();
                }
                // Names are rewritten on the reply objects before they are added, so the adapter
                // only ever sees localised names.
                for (DeviceListBean.DeviceDataBean deviceDataBean : deviceListBean.getData()) {
                    deviceDataBean.setDevicesName(ConfigDevice.internationalXSmartName(deviceDataBean.getDevicesName(), deviceDataBean.getDevicesType(), mContext));
                }
                deviceList.addAll(deviceListBean.getData());
                // Either the empty view shows with no footer, or the footer marks the end, since
                // the whole list comes in a single request with no further pages.
                if (deviceList.isEmpty()) {
                    helper.setTrailingLoadState(LoadState.None.INSTANCE);//不显示加载更多
                    sharingDevicesAdapter.setStateViewEnable(true);//显示无数据
                } else {
                    helper.setTrailingLoadState(new LoadState.NotLoading(true));//已无更多数据
                }
                sharingDevicesAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.show(mContext, getString(R.string.NAX_text_155));
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.ll_back) {
            finish();
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_sharing_devices;
    }
}
