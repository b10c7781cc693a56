/*
 * Shows a list of device records in a RecyclerView, one row per record, and reports a tapped row
 * to a caller-supplied listener. The adapter holds the list and the listener. onCreateViewHolder
 * inflates a row and its holder looks up the row's views once. onBindViewHolder then passes the
 * record at each position to the holder's bind, which fills the title, ID, state text, type image
 * and selection mark. setData swaps in a whole new list and redraws every row.
 */
package com.syrerix.home.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.common.config.ConfigDevice;
import com.syrerix.home.common.util.DeviceImageUtils;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.VideoViewHolder> {

    private OnItemClickListener listener;
    private List<DeviceListBean.DeviceDataBean> deviceDataBeans;

    public DeviceListAdapter(List<DeviceListBean.DeviceDataBean> deviceDataBeans, OnItemClickListener listener) {
        this.listener = listener;
        this.deviceDataBeans = deviceDataBeans;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing on
        // size().
        return deviceDataBeans != null ? deviceDataBeans.size() : 0;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<DeviceListBean.DeviceDataBean> data) {
        // Only the reference is replaced; notifyDataSetChanged then rebinds every visible row,
        // since no per-item difference is worked out.
        this.deviceDataBeans = data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        var videoItem = deviceDataBeans.get(position);
        holder.bind(videoItem, listener);
    }

    @Override
    @NonNull
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_device_list, parent, false);
        return new VideoViewHolder(itemView);
    }


    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_device_tittle;
        private TextView tv_device_id;
        private TextView tv_device_state;

        private ImageView iv_device_img;
        private ImageView iv_device_select;

        public VideoViewHolder(View itemView) {
            super(itemView);
            tv_device_tittle = itemView.findViewById(R.id.tv_device_tittle);
            tv_device_id = itemView.findViewById(R.id.tv_device_id);
            tv_device_state = itemView.findViewById(R.id.tv_device_state);
            iv_device_img = itemView.findViewById(R.id.iv_device_img);
            iv_device_select = itemView.findViewById(R.id.iv_device_select);
        }

        public void bind(DeviceListBean.DeviceDataBean item, OnItemClickListener listener) {

            // The shown title comes from ConfigDevice, built from the name, the type and the row's
            // context, rather than being the raw device name.
            var tittle = ConfigDevice.internationalXSmartName(item.getDevicesName(), item.getDevicesType(),itemView.getContext());
            tv_device_tittle.setText(tittle);
            tv_device_id.setText(String.format("ID:%s", item.getDevicesCode()));

            iv_device_select.setSelected(item.isSelect());
            // The type is lower-cased before the image lookup, so getDevicesType must not return
            // null here or toLowerCase throws.
            iv_device_img.setImageResource(DeviceImageUtils.getImgByType(item.getDevicesType().toLowerCase(), 1));
            // A null state title becomes an empty string, so a recycled row never keeps the
            // previous record's state text.
            tv_device_state.setText(item.getDevicesTitle() == null ? "" : item.getDevicesTitle());
            // The listener is set again on every bind, so a tap always reports the record now
            // shown in this row; the listener is called without a null check, so it must be
            // non-null.
            itemView.setOnClickListener(v -> {
                listener.onItemClick(item);
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(DeviceListBean.DeviceDataBean video);
    }
}
