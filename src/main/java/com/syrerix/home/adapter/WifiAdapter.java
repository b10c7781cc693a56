/*
 * Shows WiFi networks in titled groups. Each WifiListBean becomes a row holding its title and an
 * inner RecyclerView, which lists that group's networks through WifiNamesAdapter. Taps on networks
 * are handled by the inner adapter.
 */
package com.syrerix.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.bean.WifiListBean;

import java.util.List;

public class WifiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<WifiListBean> list;
    private Context context;

    public WifiAdapter(List<WifiListBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public static class WiFiTitleHolder extends RecyclerView.ViewHolder {
        TextView wifiTitle;
        RecyclerView recyclerView;

        public WiFiTitleHolder(View itemView) {
            super(itemView);
            wifiTitle = itemView.findViewById(R.id.wifi_title);
            recyclerView = itemView.findViewById(R.id.recycler_view_record);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only WiFiTitleHolder rows.
        WiFiTitleHolder wifi_holder = (WiFiTitleHolder) holder;
        wifi_holder.wifiTitle.setText(list.get(position).getTitle());
        RecyclerView recyclerView = wifi_holder.recyclerView;
        // Each bind builds a new inner adapter and a vertical LinearLayoutManager. These replace
        // whatever a recycled row showed for an earlier group.
        WifiNamesAdapter nameAdapter = new WifiNamesAdapter(list.get(position).getWifiInfo(), context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(holder.itemView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(nameAdapter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_title, parent, false);
        return new WiFiTitleHolder(view);
    }
}
