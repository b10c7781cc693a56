/*
 * Shows a device reached over its own Wi-Fi access point, described by a JSON string in the "data"
 * extra, and lets the user start a session or leave. initData parses the id, name, model, battery
 * and optional pixel size into a DeviceListBean entry, fills four text views and shows a stored
 * cover snapshot or a default image. bt_start serialises that entry with Gson and opens
 * UdpDeviceActivity in apMode, and bt_end finishes with result 112. The screen also finishes with
 * 112 when a Wi-Fi update reports an SSID without "Nax_" while it is in the foreground. On destroy
 * it disconnects from a connected "Nax_" network.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.syrerix.home.R;
import com.syrerix.home.bean.AlbumBean;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.db.MyDbHelper;
import com.syrerix.home.common.sdk.NaxWiFiUtil;
import com.syrerix.home.common.util.GlideEngine;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ApDeviceActivity extends BaseActivity {
    private ImageView nax_ap;
    private ImageView bt_start;
    private TextView bt_end;
    private TextView tv_device_ap_3;
    private TextView tv_device_ap_6;
    private TextView tv_device_ap_9;
    private TextView tv_device_ap_12;
    private String devId = "";
    private String devName = "";
    private String devModel = "";
    private String battery = "";
    private DeviceListBean.DeviceDataBean deviceDataBean;
    private NaxWiFiUtil naxWiFiUtil;
    /**
     * True between onResume and onPause; only then does a Wi-Fi change close the screen, so a
     * change made while UdpDeviceActivity is on top is ignored.
     */
    private boolean isMain = true;
    /**
     * Registered in initListener and launched from bt_start.
     */
    private ActivityResultLauncher launcher;

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBus(AnyEventType eventType) {
        if (eventType.getObj() == null) {
            return;
        }
        switch (eventType.getCmd()) {
            case "event_wifi_update":
                String key = Config.getConnectWifiSsid(getActivity());
                // A null SSID, or one that still contains "Nax_", keeps the screen open.
                if (key != null && !key.contains("Nax_")) {
                    if (isMain) {
                        Intent mIntent = new Intent();
                        setResult(112, mIntent);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void initData() {
        String jsonText = getIntent().getStringExtra("data");
        try {
            // getString throws JSONException on a missing key, which ends parsing; fields set
            // before that keep their values and later ones stay at their defaults.
            JSONObject jsonObject = new JSONObject(jsonText);
            devId = jsonObject.getString("devId");
            devName = jsonObject.getString("devName");
            devModel = jsonObject.getString("devModel");
            battery = jsonObject.getString("battery");
            LogUtil.i("TAG", "------------" + devId + devName + devModel + battery);
            naxWiFiUtil = new NaxWiFiUtil();
            deviceDataBean = new DeviceListBean.DeviceDataBean();
            deviceDataBean.setDevicesName(devName);
            deviceDataBean.setBattery(Integer.parseInt(battery));
            deviceDataBean.setId(devId);
            deviceDataBean.setDevicesCode(devId);
            deviceDataBean.setDevicesType(devModel);
            // The pixel size is copied only when camPixelX is non-empty, and camPixelY is read
            // only in that case.
            if (!jsonObject.getString("camPixelX").isEmpty()) {
                String camPixelX = jsonObject.getString("camPixelX");
                deviceDataBean.setCamPixelX(Integer.parseInt(camPixelX));
                String camPixelY = jsonObject.getString("camPixelY");
                deviceDataBean.setCamPixelY(Integer.parseInt(camPixelY));
            }
        } catch (JSONException e) {
        }
        // The views are filled even if parsing stopped early, in which case they show the ""
        // defaults.
        tv_device_ap_3.setText(devId);
        tv_device_ap_6.setText(devModel);
        tv_device_ap_9.setText(battery);
        tv_device_ap_12.setText(devName);
        // The cover is looked up by devId with the value 5; the stored cover path is decoded as
        // Base64 image data into a bitmap.
        AlbumBean albumBean = MyDbHelper.getAlbumPath(devId, 5);
        if (albumBean != null && albumBean.getCoverPath() != null) {
            byte[] snapshot64 = Base64.decode(albumBean.getCoverPath(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(snapshot64, 0, snapshot64.length);
            nax_ap.setImageBitmap(bitmap);
        } else {
            // Without a stored cover, the bundled image is loaded through Glide with a corner
            // value of 0.
            GlideEngine.createGlideEngine().loadRoundImage(mContext, R.mipmap.img, 0,  nax_ap);
        }

    }

    @Override
    public void initListener() {
        setColorBar(R.color.white);
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                result.getResultCode();
            }
        });
    }

    @Override
    public void initView() {
        nax_ap = findView(R.id.nax_ap);
        bt_start = findView(R.id.bt_start);
        bt_end = findView(R.id.bt_end);
        tv_device_ap_3 = findView(R.id.tv_device_ap_3);
        tv_device_ap_6 = findView(R.id.tv_device_ap_6);
        tv_device_ap_9 = findView(R.id.tv_device_ap_9);
        tv_device_ap_12 = findView(R.id.tv_device_ap_12);
        bt_start.setOnClickListener(this);
        bt_end.setOnClickListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v, int type) {
        switch (v.getId()) {
            case R.id.bt_start:
                Intent intent = new Intent(getActivity(), UdpDeviceActivity.class);
                // The bean is passed as Gson JSON under "data", together with apMode true.
                intent.putExtra("data", GsonUtil.get().toJson(deviceDataBean));
                intent.putExtra("apMode", true);
                launcher.launch(intent);
                break;
            case R.id.bt_end:
                Intent mIntent = new Intent();
                // Uses result 112, the same code sent when a Wi-Fi update closes the screen.
                setResult(112, mIntent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // naxWiFiUtil is set only once parsing reaches its creation, so a failed parse skips the
        // disconnect. Otherwise the currently connected SSID is disconnected on destroy when it is
        // a "Nax_" network.
        if (naxWiFiUtil != null) {
            String key = Config.getConnectWifiSsid(getActivity());
            if (key != null && key.contains("Nax_")) {
                naxWiFiUtil.disconnectWifi(this, key);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isMain = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isMain = true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_ap_device;
    }
}
