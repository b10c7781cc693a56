/*
 * Shows a list of devices to pick from, each row with its name and id behind label strings. Each
 * row also has a tip whose text and colour depend on a device type that is fixed for the whole
 * adapter. A separator line under each row is hidden on the last row only.
 */
package com.syrerix.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.base.NaxBaseQuickAdapter;
import com.syrerix.home.bean.DeviceListBean;

import java.util.List;

public class SelectDeviceAdapter extends NaxBaseQuickAdapter<DeviceListBean.DeviceDataBean, SelectDeviceAdapter.VH> {

    private final Context context;

    private final String deviceType;

    private final List<DeviceListBean.DeviceDataBean> list;

    /**
     * The wildcard-typed list is cast to a concrete element type so it can be kept in the list
     * field; a cast makes no copy, so this is the same object given to the base adapter.
     */
    public SelectDeviceAdapter(@NonNull List<? extends DeviceListBean.DeviceDataBean> data,Context context,String deviceType)
    {
        super(data);
        this.context=context;
        this.list= (List<DeviceListBean.DeviceDataBean>) data;
        this.deviceType=deviceType;
    }
    @Override
    protected void onBindViewHolder(@NonNull VH holder, int position, @Nullable DeviceListBean.DeviceDataBean item) {
        // deviceType is trimmed first, so " 1 " matches "1". "0002" or "1" gives NAX_text_48 in
        // opaque red (0xFFFF0000), and anything else gives NAX_text_47 in green (0xFF10CA00). The
        // result is the same for every row.
        if (deviceType.trim().equals("0002") || deviceType.trim().equals("1")){
            holder.tv_tips.setText(R.string.NAX_text_48);
            holder.tv_tips.setTextColor(0xFFFF0000);
        }else{
            holder.tv_tips.setText(R.string.NAX_text_47);
            holder.tv_tips.setTextColor(0xFF10CA00);
        }
        String deviceNameText = context.getResources().getString(R.string.NAX_text_45) + item.getDevicesName();
        holder.tv_device_name.setText(deviceNameText);
        String deviceIDText = context.getResources().getString(R.string.NAX_text_46) + item.getId();
        holder.tv_device_id.setText(deviceIDText);
        // With three devices, positions 0 and 1 show the line and position 2 hides it. VISIBLE is
        // set explicitly because a recycled holder may arrive with the line hidden.
        holder.split_line.setVisibility(position == this.list.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @NonNull
    @Override
    protected VH onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        // Inflates with the context passed in rather than the parent's, attaching nothing yet.
        View view= LayoutInflater.from(context).inflate(R.layout.item_select_device,parent,false);
        return new VH(view);
    }
    class VH extends RecyclerView.ViewHolder {
        TextView tv_device_name;
        TextView tv_device_id;
        TextView tv_tips;
        View split_line;
        public VH(@NonNull View itemView) {
            super(itemView);
            tv_device_name=itemView.findViewById(R.id.tv_device_name);
            tv_device_id=itemView.findViewById(R.id.tv_device_id);
            tv_tips=itemView.findViewById(R.id.tv_tips);
            split_line=itemView.findViewById(R.id.split_line);
        }
    }



}
