/*
 * Displays points history grouped by date: each outer row shows a date and contains its own inner
 * RecyclerView, filled by a PointsRecordAdapter built from that group's record list. The value
 * given to setType is passed to every inner adapter created afterwards and decides which row
 * layout those inner lists use. The adapter keeps its own reference to the list it hands to the
 * base adapter and reads rows from it by position.
 */
package com.syrerix.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.base.NaxBaseQuickAdapter;
import com.syrerix.home.bean.PointsListBean;

import java.util.List;

public class PointsAdapter extends NaxBaseQuickAdapter<PointsListBean, PointsAdapter.DateViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private boolean isLoading = false;
    private boolean hasMoreData = true;
    private int type=1;

    private  Context context;
    private List<PointsListBean> list;

    public PointsAdapter(@NonNull List<PointsListBean> data,Context context)
    {
        super(data);
        this.context=context;
        list=data;
    }

    /**
     * Both setters store their flag and then ask for a full rebind of every row.
     */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        notifyDataSetChanged();
    }
    public void setLoading(boolean loading) {
        this.isLoading = loading;
        notifyDataSetChanged();
    }
    /**
     * No refresh is triggered here, so only rows bound after this call get inner adapters with the
     * new type; inner lists already on screen keep the old one.
     */
    public void setType(int type) {
        this.type = type;
    }



    public static class DateViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        RecyclerView recyclerView;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.date_text);
            recyclerView = itemView.findViewById(R.id.recycler_view_record);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.footer_text);
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull PointsAdapter.DateViewHolder holder, int position, @Nullable PointsListBean item) {
        // Positions at or past the size of the stored list are left unbound.
        if (position < list.size()) {
            holder.dateText.setText(list.get(position).getCreateDate());
            RecyclerView rView=holder.recyclerView;
            // A fresh inner adapter and layout manager are attached on every bind, so a recycled
            // row drops its previous group's records and shows only this group's.
            PointsRecordAdapter adapter=new PointsRecordAdapter(type,list.get(position).getList(),context);
            rView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
            rView.setAdapter(adapter);
        }
    }

    @Override
    protected DateViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
            // Every row, whatever its viewType, is inflated from points_item_date.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.points_item_date, parent, false);
            return new DateViewHolder(view);
    }

}
