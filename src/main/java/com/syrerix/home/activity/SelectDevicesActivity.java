/*
 * Lets the user pick one of their devices to apply an exchange item to. The item arrives as a
 * serializable intent extra, and the device list is fetched through DevicePresenter on the first
 * window focus change, then shown in a SelectDeviceAdapter. Tapping a device opens a confirm
 * dialog. Confirming calls PointsPresenter.usePoint with the stored token, item id and device id,
 * and a code-254 success returns result 101 and closes.
 */
package com.syrerix.home.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter4.BaseQuickAdapter;
import com.syrerix.home.R;
import com.syrerix.home.adapter.SelectDeviceAdapter;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.ExchangeItemBean;
import com.syrerix.home.bean.SelectDeviceBean;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.dialog.SelectDeviceTipsDialog;
import com.syrerix.home.presenter.DevicePresenter;
import com.syrerix.home.presenter.PointsPresenter;

import java.util.ArrayList;
import java.util.List;

public class SelectDevicesActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;

    private List<SelectDeviceBean> list = new ArrayList<>();
    private TextView tvTitle;
    private ExchangeItemBean exchangeItemBean;
    /**
     * Replaced by the list from the code-101 response; the confirm handler reads the chosen device
     * from it by position.
     */
    private List<DeviceListBean.DeviceDataBean> devices = new ArrayList<>();
    private SelectDeviceAdapter adapter;
    private String tocket;
    private SelectDeviceTipsDialog dialog;

    private PointsPresenter pointsPresenter;

    private DevicePresenter presenter;

    /**
     * Index of the last tapped row, saved before the confirm dialog opens.
     */
    private int devicePosition = 0;

    /**
     * Makes the device list load only on the first focus change, not each time focus returns, for
     * example after a dialog closes.
     */
    private int windowFocusChangedCount = 0;

    private void initRecyclerView(){
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Needs exchangeItemBean, so initViews must run first, as initView does.
        adapter = new SelectDeviceAdapter(devices, getBaseContext(), exchangeItemBean.getId());

        //设置空布局视图
        View emptyView = View.inflate(mContext, R.layout.layout_no_data, null);
        adapter.setEmptyView(emptyView);

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener<DeviceListBean.DeviceDataBean>() {
            @Override
            public void onClick(@NonNull BaseQuickAdapter<DeviceListBean.DeviceDataBean, ?> adapter, @NonNull View view, int position) {
                // Items with id "0002" or "1", after trimming, get a toast instead of the confirm
                // dialog.
                if(exchangeItemBean.getId().trim().equals("0002") || exchangeItemBean.getId().trim().equals("1")){
                    showToast(getResources().getString(R.string.NAX_text_48));
                }else{
                    devicePosition = position;
                    dialog.show();
                    dialog.setData(exchangeItemBean, adapter.getItem(position));
                }

            }
        });
    }

    private void initViews(){
        // Read once here and reused for both the list request and usePoint.
        tocket = SharedPreUtil.getString("tocket","");

        //设置对话框点击事件监听
        dialog  = new SelectDeviceTipsDialog(this);
        dialog.setOnClickDialogListener((v, flag) -> {
            if (flag.trim().equals("confirm")) {
                showLoading();
                // Uses the index saved on tap to take the device id from devices.
                pointsPresenter.usePoint(tocket, exchangeItemBean.getId(), devices.get(devicePosition).getId());
            }
        });

        findViewById(R.id.ll_back).setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.NAX_text_65));

        Intent intent = getIntent();
        exchangeItemBean = (ExchangeItemBean) intent.getSerializableExtra("ExchangeItemBean");
        Log.i("exchangeItemBean", exchangeItemBean.toString());
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        pointsPresenter = new PointsPresenter(this);
        buildDialog();
    }


    @Override
    public void initView() {
        setWhiteBar();
        initViews();
        initRecyclerView();
    }

    @Override
    public void onClick(View view, int pos) {

    }

    @Override
    public void onHttpError(int msgTask, String msg, Object objTag) {
        super.onHttpError(msgTask, msg, objTag);
        hideLoading();
        // Only errors from tasks 101 and 254 are shown, and only when the message is not empty.
        if(msgTask == 101 || msgTask == 254){
            if (!msg.isEmpty()) {
                showToast(msg);
            }
        }

    }

    @Override
    public void onHttpSuccess(int msgTask, Message msg) {
        super.onHttpSuccess(msgTask, msg);
        hideLoading();
        if(msgTask == 101){
            // The response list replaces devices and is appended to the adapter; an empty list
            // switches on the empty view set in initRecyclerView.
            devices = ((DeviceListBean)msg.obj).getData();
            adapter.addAll(devices);
            if(devices.isEmpty()){
                adapter.setStateViewEnable(true);
            }
        }else if(msgTask == 254){
            // Result 101 tells the opener the item was used.
            setResult(101, new Intent());
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Marks the first call before loading, so later focus changes skip the request.
        if(windowFocusChangedCount == 0){
            windowFocusChangedCount++;

            showLoading();
            if(presenter == null){
                presenter = new DevicePresenter(this);
            }
            presenter.getDevicesListByType(tocket, "");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.ll_back){
            finish();
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_select_devices;
    }
}
