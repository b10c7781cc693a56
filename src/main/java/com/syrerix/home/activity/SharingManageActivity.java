/*
 * Shows the sharing options for one device, which arrives as the "device" extra. The options are:
 * manage existing shares, share by WeChat, share to another account, and share to storage.
 * initView reads the device and shows the footer only to the device's manager; it also shows the
 * WeChat row only in the "china" package build. Three of the rows open sub-screens through one
 * result launcher registered in initListener, so that launcher must exist before any click. The
 * WeChat row instead asks DevicePresenter for a share code; the success callback then turns that
 * code into a link and hands it to WxUtil.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.CommonBean;
import com.syrerix.home.bean.DeviceBean;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.common.util.DeviceImageUtils;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.presenter.DevicePresenter;
import com.syrerix.home.wxapi.WxUtil;

public class SharingManageActivity extends BaseActivity {

    private LinearLayout llBack;
    private LinearLayout llSharingManage;
    private LinearLayout llSharingToWechat;
    private View vLine1;
    private LinearLayout llSharingToAccount;
    private LinearLayout llSharingToStorage;

    /**
     * Read once in initView; the click handlers and shareToWechat then use its id, name and type
     * without checking it again.
     */
    private DeviceListBean.DeviceDataBean deviceDataBean;
    private DevicePresenter devicePresenter;
    /**
     * Registered in initListener and shared by every row that opens a sub-screen; its callback is
     * empty, so results from those screens are ignored.
     */
    private ActivityResultLauncher launcher;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_sharing_manage;
    }

    @Override
    public void initView() {
        setColorBar(R.color.white);

        TextView tvSharingManage = findViewById(R.id.tvSharingManage);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.NAX_text_336));
        llSharingManage = findViewById(R.id.llSharingManage);
        llSharingToWechat = findViewById(R.id.llSharingToWechat);
        vLine1 = findViewById(R.id.vLine1);
        llSharingToAccount = findViewById(R.id.llSharingToAccount);
        llSharingToStorage = findViewById(R.id.llSharingToStorage);
        View llSharingManageFooter = findViewById(R.id.llSharingManageFooter);
        llBack = findViewById(R.id.ll_back);


        //获取deviceBean
        deviceDataBean = (DeviceListBean.DeviceDataBean) getIntent().getSerializableExtra("device");

        // The footer is hidden only when a device is present and its manager id differs from the
        // stored user id; with no stored user the default is "", so any non-empty manager id hides
        // it.
        String userId = SharedPreUtil.getString("userid", "");
        if (deviceDataBean != null && !deviceDataBean.getDevicesManageId().equals(userId)) {
            llSharingManageFooter.setVisibility(View.GONE);
        }

        //如果是国行才显示微信分享
        String packageType = getString(R.string.current_package_type);
        // The package type is a string resource, so it is fixed per build; any value other than
        // "china" hides both the WeChat row and its divider vLine1.
        if (!TextUtils.isEmpty(packageType) && TextUtils.equals(packageType, "china")) {
            llSharingToWechat.setVisibility(View.VISIBLE);
            vLine1.setVisibility(View.VISIBLE);
        } else {
            llSharingToWechat.setVisibility(View.GONE);
            vLine1.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        buildDialog();
        devicePresenter = new DevicePresenter(this);
    }

    @Override
    public void initListener() {
        llBack.setOnClickListener(this);
        llSharingManage.setOnClickListener(this);
        llSharingToWechat.setOnClickListener(this);
        llSharingToAccount.setOnClickListener(this);
        llSharingToStorage.setOnClickListener(this);

        //添加StartActivityForResult()回调方法
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {

            }
        });
    }

    @Override
    public void onClick(View v, int position) {
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // BaseActivity's own click handling runs first, before the row-specific branch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.llSharingManage:
                //分享管理
                if (canStartLauncher("SharingListActivity")) {
                    Intent intent = new Intent(mContext, SharingListActivity.class);
                    intent.putExtra("device", deviceDataBean);
                    launcher.launch(intent);
                }
                break;
            case R.id.llSharingToWechat:
                if (canStartLauncher("SharingWX")) {
                    // The loading indicator stays up until onHttpSuccess or onHttpError hides it.
                    showLoading();
                    devicePresenter.getShareCode("", deviceDataBean.getId(), "1");
                }
                break;
            case R.id.llSharingToAccount:
                if (canStartLauncher("SharingListActivity")) {
                    Intent intent = new Intent(mContext, SharingToAccountActivity.class);
                    intent.putExtra("device", deviceDataBean);
                    launcher.launch(intent);
                }
                break;
            case R.id.llSharingToStorage:
                if (canStartLauncher("SharingListActivity")) {
                    Intent intent2 = new Intent(mContext, ShareDeviceActivity.class);
                    // The storage share screen expects a DeviceBean under "deviceBean", so one is
                    // built here with only the id and name copied from the list bean.
                    DeviceBean deviceBean2 = new DeviceBean();
                    deviceBean2.setDeviceId(deviceDataBean.getId());
                    deviceBean2.setDeviceName(deviceDataBean.getDevicesName());
                    intent2.putExtra("deviceBean", deviceBean2);
                    launcher.launch(intent2);
                }
                break;
        }
    }

    @Override
    public void onHttpSuccess(int messageWhat, Message msg) {
        super.onHttpSuccess(messageWhat, msg);
        // Loading is hidden for every successful reply before the switch, although only message
        // 150 is acted on.
        hideLoading();
        switch (messageWhat) {
            case 150:
                CommonBean commonBean = (CommonBean) msg.obj;
                // The 150 reply carries a CommonBean whose data is used as the share code;
                // concatenating it with "" turns it into a String, so null data becomes the text
                // "null".
                shareToWechat("" + commonBean.getData());
                break;
        }
    }

    @Override
    public void onHttpError(int messageWhat, String errorCode, Object errorMsg) {
        super.onHttpError(messageWhat, errorCode, errorMsg);
        hideLoading();
        // errorMsg is not used here; the toast appears only when the error text is non-empty.
        if (!TextUtils.isEmpty(errorCode)) {
            showToast(errorCode);
        }
    }

    private void shareToWechat(String code) {
        // The link carries the code, the stored user name and the device type as query parameters.
        // Only the name goes through Uri.encode, so a name like "A B" becomes "A%20B" and cannot
        // break the query.
        String url = "https://share.example/homeShare" + "?code=" + code + "&name=" + Uri.encode(SharedPreUtil.getString("userName", "")) + "&deviceType=" + deviceDataBean.getDevicesType();
        // The thumbnail is chosen by the lower-cased device type with variant 0; if decodeResource
        // returns null, a toast is shown and nothing is shared.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), DeviceImageUtils.getImgByType(deviceDataBean.getDevicesType().toLowerCase(), 0));
        if (bitmap == null) {
            showToast("share failure");
            return;
        }

        WxUtil.shareToWechatSession(getString(R.string.NAX_text_475), getString(R.string.NAX_text_476), url, bitmap);
    }


    @Override
    public void EventBus(AnyEventType anyEventType) {
        super.EventBus(anyEventType);
        // The event object is fetched but its value is discarded.
        anyEventType.getObj();
    }
}
