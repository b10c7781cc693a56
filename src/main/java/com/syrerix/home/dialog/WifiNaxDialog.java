/*
 * Reuses the Wi-Fi list layout to show a single section of nearby networks whose SSID starts with
 * "Nax_". onCreate sets up the bottom window and RecyclerView, then calls initData with the scan
 * results given to the constructor. initData filters those results, builds the section list and
 * adapter, hides the refresh button and replaces the title text.
 */
package com.syrerix.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.adapter.WifiAdapter;
import com.syrerix.home.bean.WifiInfoBean;
import com.syrerix.home.bean.WifiListBean;
import com.syrerix.home.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiNaxDialog extends Dialog implements View.OnClickListener {

    Context mContext;

    RecyclerView recyclerView;

    // 适配器
    private WifiAdapter adapter;

    private List<WifiListBean> list = new ArrayList<>();

    /**
     * Filled only by the two-argument constructor. With the one-argument constructor it stays
     * empty and the list shows nothing.
     */
    private List<ScanResult> resultList = new ArrayList<>();

    public WifiNaxDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.mContext = context;
    }

    public WifiNaxDialog(@NonNull Context context, List<ScanResult> data) {
        super(context, R.style.ActionSheetDialogStyle);
        this.mContext = context;
        this.resultList = data;
    }



    /**
     * Like the general list, this needs recyclerView from onCreate. A null argument returns early,
     * and each other call clears the sections before rebuilding them.
     */
    public void initData( List<ScanResult> list) {
        if (list == null) {
            return;
        }

        if(!this.list.isEmpty()){
            this.list.clear();
        }

        List<WifiInfoBean> childList5G = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {

            ScanResult scanResult = list.get(i);

            // 只显示以Nax_开头的非空SSID
            if (!StringUtil.isEmpty(scanResult.SSID) && scanResult.SSID.startsWith("Nax_")) {
                // The prefix test is case-sensitive: "Nax_cam" is kept, while "NAX_cam" and
                // "nax_cam" are skipped. Frequency is ignored here.
                childList5G.add(new WifiInfoBean("1", scanResult.SSID, 1, ""));
            }

        }

        // If no SSID matches, no section is added, and the adapter receives an empty list.
        WifiListBean wifiListBean5G = new WifiListBean(mContext.getString(R.string.addDevice_blueDevice_connectingApDeviceNearby), childList5G, true);
        if(!childList5G.isEmpty()) {
            this.list.add(wifiListBean5G);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new WifiAdapter(this.list, mContext);
        recyclerView.setAdapter(adapter);

        // Hiding the refresh button means this dialog never posts a refresh event. Because the
        // layout is shared, the title has to be overwritten here.
        findViewById(R.id.refresh).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.wifi_title)).setText(mContext.getString(R.string.nax_Steam_wifi_list));

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wifi_list);
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setLayout(-1, -2);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        initData(resultList);
    }


}
