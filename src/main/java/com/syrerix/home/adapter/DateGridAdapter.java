/*
 * Lists date sections, each with a date label and an AssNineGridView of that date's media. The
 * constructor registers a GlideImageLoader through a static call on AssNineGridView. Each bind
 * creates a new AssNineGridViewAdapter for the row's media and passes the shared click listener
 * and the row index to the grid.
 */
package com.syrerix.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.bean.DateGridItemBean;
import com.syrerix.home.common.listener.AssNiceGridViewListener;

import java.util.List;

public class DateGridAdapter extends RecyclerView.Adapter<DateGridAdapter.DateGridViewHolder> {

    private Context context;

    private List<DateGridItemBean> items;
    /**
     * A single listener is shared by every grid. Each bind passes in its current value, so rows
     * bound before it is set keep the old one until they are bound again.
     */
    public AssNiceGridViewListener assNiceGridViewListener;

    public DateGridAdapter(Context context, List<DateGridItemBean> items) {
        this.context = context;
        this.items = items;
        AssNineGridView.setImageLoader(new GlideImageLoader());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the list reference rather than copying it, then refreshes every row.
     */
    public void notifyDataSetChanged(List<DateGridItemBean> items){
        this.items=items;
        notifyDataSetChanged();
    }

    public void setAssNiceGridViewListener(AssNiceGridViewListener assNiceGridViewListener){
        this.assNiceGridViewListener=assNiceGridViewListener;
    }

    @Override
    public void onBindViewHolder(DateGridViewHolder holder, int position) {
        //设置日期 和九宫格详情
        DateGridItemBean item = items.get(position);

        // A new nine-grid adapter is built on every bind from the item's media list.
        AssNineGridViewAdapter adapter=new AssNineGridViewAdapter(context,item.getDeviceMedia());
        holder.tvDate.setText(item.getDate());
        holder.nineGridView.setAdapter(adapter);
        holder.nineGridView.setAssNiceGridViewListener(assNiceGridViewListener);
        // setParentPosition gives the grid the index of its date row.
        holder.nineGridView.setParentPosition(position);
    }

    @Override
    public DateGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context from the constructor, with the parent passed only for layout
        // params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_date_grid, parent, false);
        return new DateGridViewHolder(view);
    }

    public static class DateGridViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate;
        public AssNineGridView nineGridView;

        public DateGridViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            nineGridView = (AssNineGridView) itemView.findViewById(R.id.angv);
        }
    }
}
