/*
 * Lists the network names of one WiFi group and reports taps through the default EventBus. A tap
 * posts an AnyEventType tagged "event_wifi_check" that carries the tapped WifiInfoBean, and any
 * subscriber to that event handles it. Entries whose wifiType is 2 are greyed out and cannot be
 * tapped.
 */
package com.syrerix.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.WifiInfoBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WifiNamesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<WifiInfoBean> wifiInfoBeanList;
    private Context context;

    public WifiNamesAdapter(List<WifiInfoBean> wifiInfoBeans, Context context) {
        wifiInfoBeanList=wifiInfoBeans;
        this.context=context;
    }

    public static class WifoInfoHolder extends RecyclerView.ViewHolder {
        TextView wifi;
        RelativeLayout rl_wifi;

        public WifoInfoHolder(View itemView) {
            super(itemView);
            wifi = itemView.findViewById(R.id.wifi);
            rl_wifi=itemView.findViewById(R.id.rl_wifi);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tem_wifi_names, parent, false);
        return new WifoInfoHolder(view);
    }

    @Override
    public int getItemCount() {
        return wifiInfoBeanList.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WifoInfoHolder info_holder = (WifoInfoHolder) holder;
        WifiInfoBean bean=wifiInfoBeanList.get(position);
        info_holder.wifi.setText(bean.getWifiName());
        // The listener is cleared for type 2 because holders are reused. Without the null, a row
        // that last showed a tappable network would go on posting that network.
        if (bean.getWifiType()==2){
            info_holder.wifi.setTextColor(context.getResources().getColor(R.color.gray_light));
            info_holder.rl_wifi.setOnClickListener(null);
        }else {
            info_holder.wifi.setTextColor(context.getResources().getColor(R.color.CharcoalGray));
            info_holder.rl_wifi.setOnClickListener(v -> {
                // The lambda captures this bean, so the event carries the record bound to this
                // row.
                EventBus.getDefault().post(new AnyEventType<>("event_wifi_check", 0, bean));
            });
        }


    }

}
