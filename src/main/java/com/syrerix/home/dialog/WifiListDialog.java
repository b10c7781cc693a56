/*
 * Shows a full-width, bottom-anchored list of Wi-Fi networks grouped into sections. onCreate
 * inflates the layout, finds the RecyclerView and passes the scan results given to the constructor
 * to initData. initData rebuilds the shared section list on every call: it sorts the visible scan
 * results by frequency, adds the networks saved under the "wifi_list" preference, and hands the
 * sections to a new WifiAdapter. The refresh button only posts an event on the default EventBus
 * and does not rescan by itself.
 */
package com.syrerix.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.adapter.WifiAdapter;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.WifiInfoBean;
import com.syrerix.home.bean.WifiListBean;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class WifiListDialog extends Dialog implements View.OnClickListener {

    // 上下文
    Context mContext;

    // 显示列表
    RecyclerView recyclerView;

    // 适配器
    private WifiAdapter adapter;

    // 数据源
    private List<WifiListBean> list = new ArrayList<>();

    /**
     * Filled only by the two-argument constructor. With the one-argument constructor it stays
     * empty, so onCreate shows just the saved-network section and the 2.4G section, which is added
     * even when empty.
     */
    private List<ScanResult> resultList = new ArrayList<>();


    public WifiListDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.mContext = context;
    }

    public WifiListDialog(@NonNull Context context, List<ScanResult> data) {
        super(context, R.style.ActionSheetDialogStyle);
        this.mContext = context;
        this.resultList = data;
    }



    /**
     * Must run after onCreate has assigned recyclerView, or the adapter setup at the end throws a
     * NullPointerException. A null list returns early and leaves the previously shown sections
     * untouched.
     */
    public void initData( List<ScanResult> list) {
        if (list == null) {
            return;
        }

        // Clearing first keeps repeated calls from appending a second copy of every section to the
        // list the adapter shows.
        if(!this.list.isEmpty()){
            this.list.clear();
        }

        List<WifiInfoBean> childList5G = new ArrayList<>();
        List<WifiInfoBean> childList24G = new ArrayList<>();
        List<WifiInfoBean> childList3 = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {

            ScanResult scanResult = list.get(i);

            // 如果SSID的值为空或则为以NAX_开头或则以Nax_开头的SSID值，那么不显示以及存储
            if (!StringUtil.isEmpty(scanResult.SSID) && !scanResult.SSID.startsWith("NAX_") && !scanResult.SSID.startsWith("Nax_")) {

                // 频率低于4000MHz视为2.4G
                if(scanResult.frequency < 4000){
                    // A result below 4000 MHz, such as 2437 MHz, lands in the 2.4G section with
                    // type "3" and third argument 1.
                    childList24G.add(new WifiInfoBean("3", scanResult.SSID, 1, ""));
                } else{
                    // A result at or above 4000 MHz, such as 5180 MHz, lands in the third section
                    // with type "5" and third argument 2.
                    childList3.add(new WifiInfoBean("5", scanResult.SSID, 2, ""));
                }


            }

        }

        // 获取之前保存的Wifi列表
        try {
            // The saved value is a JSON array of objects. Each key becomes an entry name, and its
            // value becomes the fourth argument. For example, [{"home":"abc"}] yields one entry
            // named home carrying "abc".
            String dataStr= SharedPreUtil.getString("wifi_list","");
            if(!TextUtils.isEmpty(dataStr)){
                JSONArray array=new JSONArray(dataStr);
                for(int i=0;i<array.length();i++){
                    // Each element must be a JSONObject and each value a String. Otherwise a
                    // ClassCastException reaches the catch below, which keeps the entries already
                    // parsed and drops the rest.
                    JSONObject obj= (JSONObject) array.get(i);
                    Iterator it = obj.keys();
                    while (it.hasNext()){
                        String key = (String) it.next();
                        Object value = obj.get(key);
                        childList5G.add(new WifiInfoBean("1", key, 1, (String) value));
                    }
                }
            }
        } catch (Exception e){
        }

        // The sections end up in this order: saved networks if any, then the 2.4G section, then
        // the third section if any. Only the third is built with false as its flag.
        WifiListBean wifiListBean5G = new WifiListBean(mContext.getString(R.string.NAX_text_32), childList5G, true);
        WifiListBean wifiListBean24G = new WifiListBean(mContext.getString(R.string.wifi_24g), childList24G, true);
        WifiListBean wifiListBean3 = new WifiListBean(mContext.getString(R.string.NAX_text_80), childList3, false);

        if(!childList5G.isEmpty()) {
            this.list.add(wifiListBean5G);
        }

        this.list.add(wifiListBean24G);

        if(!childList3.isEmpty()){
            this.list.add(wifiListBean3);
        }


        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // A new adapter is created on each call, wrapping the same list object that was just
        // rebuilt.
        adapter = new WifiAdapter(this.list, mContext);
        recyclerView.setAdapter(adapter);

        // Setting the listener again on each call replaces the earlier one, so one click posts one
        // event.
        findViewById(R.id.refresh).setOnClickListener(v -> {
            EventBus.getDefault().post(new AnyEventType<>("event_wifi_get_change", 0, ""));
        });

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
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window spans the screen width and is
        // as tall as its content.
        dialogWindow.setLayout(-1, -2);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Runs after recyclerView is found, which initData depends on.
        initData(resultList);
    }

}
