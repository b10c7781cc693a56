/*
 * Renders the records of one date group in one of two layouts: type 1 gives plain points rows, and
 * any other type gives exchange history rows. onCreateViewHolder picks the holder class from the
 * type field, not from viewType, so all rows of one instance share a layout. onBindViewHolder then
 * dispatches on the holder's class to fill the matching views. Titles and backgrounds come from
 * string and mipmap resources, chosen by comparing each record's notes or item id with fixed
 * values.
 */
package com.syrerix.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.bean.PointsListBean;

import java.util.List;

public class PointsRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PointsListBean.PointsListItemBean> list;

    /**
     * Fixed at construction: 1 selects RecordViewHolder rows and any other value selects
     * ExchangeHistoryHolder rows.
     */
    private int type;
    private  Context context;
    public PointsRecordAdapter(int type, List<PointsListBean.PointsListItemBean> list,Context context)
    {
        this.list=list;
        this.type=type;
        this.context=context;
    }
    public static class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView timeText;
        TextView pointsText;

        public RecordViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title_text);
            timeText = itemView.findViewById(R.id.time_text);
            pointsText = itemView.findViewById(R.id.points_text);
        }
    }

    public static class ExchangeHistoryHolder extends RecyclerView.ViewHolder{
        TextView exchangeTitleTV;
        public RelativeLayout tvProjectType;
        TextView exchangeTitleLeftTV;
        TextView exchangeDateTV;
        public ExchangeHistoryHolder(@NonNull View view) {
            super(view);
            exchangeTitleTV = view.findViewById(R.id.exchange_title_tv);
            tvProjectType = view.findViewById(R.id.exchange_bg_ll);
            exchangeTitleLeftTV = view.findViewById(R.id.exchange_title_left_tv);
            exchangeDateTV = view.findViewById(R.id.exchange_date_tv);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor directly, with no copy, so changes the caller
        // makes to that list show after the next notify.
        return list.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecordViewHolder) {
            RecordViewHolder recordViewHolder = (RecordViewHolder) holder;
            PointsListBean.PointsListItemBean record = list.get(position);
            // Only notes exactly equal to this literal get NAX_text_284 as the title; every other
            // note, including near matches, gets NAX_text_285.
            if (record.getNotes().equals("签到视频广告激励")){
                recordViewHolder.titleText.setText(context.getString(R.string.NAX_text_284));
            }else {
                recordViewHolder.titleText.setText(context.getString(R.string.NAX_text_285));
            }
            recordViewHolder.timeText.setText(record.getCreateTime());
            // Points are shown with a leading plus sign, so a value of 5 displays as "+5".
            recordViewHolder.pointsText.setText("+"+record.getPoints());
        }else if (holder instanceof ExchangeHistoryHolder) {
        ExchangeHistoryHolder exchangeHistoryHolder = (ExchangeHistoryHolder) holder;
        PointsListBean.PointsListItemBean dataBean = list.get(position);
        // The item id is tested against "2", "1" and "0002" in that order. An id matching none of
        // them leaves the background and both title views as they were last set on this holder.
        if (dataBean.getItemId().equals("2")){
            exchangeHistoryHolder.tvProjectType.setBackgroundResource(R.mipmap.points_1);
            // The title is NAX_text_81, two spaces, the digit 3, then the day string, and both
            // title views receive the same text.
            exchangeHistoryHolder.exchangeTitleTV.setText(context.getString(R.string.NAX_text_81)+"  3"+ context.getResources().getString(R.string.day));
            exchangeHistoryHolder.exchangeTitleLeftTV.setText(context.getString(R.string.NAX_text_81)+"  3"+ context.getResources().getString(R.string.day));
        }else if (dataBean.getItemId().equals("1")){
            exchangeHistoryHolder.tvProjectType.setBackgroundResource(R.mipmap.points_3);
            exchangeHistoryHolder.exchangeTitleTV.setText(context.getString(R.string.NAX_text_88)+"  "+ context.getResources().getString(R.string.NAX_text_89));
            exchangeHistoryHolder.exchangeTitleLeftTV.setText(context.getString(R.string.NAX_text_88)+"  "+ context.getResources().getString(R.string.NAX_text_89));
        }else if (dataBean.getItemId().equals("0002")){
            exchangeHistoryHolder.tvProjectType.setBackgroundResource(R.mipmap.points_2);
            exchangeHistoryHolder.exchangeTitleTV.setText(context.getString(R.string.NAX_text_86)+"  3"+ context.getResources().getString(R.string.day));
            exchangeHistoryHolder.exchangeTitleLeftTV.setText(context.getString(R.string.NAX_text_86)+"  3"+ context.getResources().getString(R.string.day));
        }
        // The date line is set for every item id, as NAX_text_60 followed by " : " and the
        // record's create time.
        exchangeHistoryHolder.exchangeDateTV.setText(context.getResources().getString(R.string.NAX_text_60)+ " : " + dataBean.getCreateTime());
    }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The viewType argument is not consulted; the adapter-wide type alone picks the layout.
        if (type == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.points_item_record, parent, false);
            return new RecordViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exchange_history_item, parent, false);
            return new ExchangeHistoryHolder(view);
        }
    }

}
