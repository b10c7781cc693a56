/*
 * Binds feeding plan cycle options into list rows, showing each option's name and a tick icon only
 * for options whose select flag is set. The adapter never changes selection itself. A row tap is
 * handed to the listener registered with setOnNaxViewClickListener, together with the row
 * position. Any change to the select flags has to come from that caller, followed by a refresh.
 */
package com.syrerix.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.syrerix.home.R;
import com.syrerix.home.base.NaxBaseQuickAdapter;
import com.syrerix.home.bean.FeedingPlanCycleBean;
import com.syrerix.home.common.listener.NaxViewClickListener;

import java.util.List;

public class FeedingPlanCycleAdapter extends NaxBaseQuickAdapter<FeedingPlanCycleBean, QuickViewHolder> {

    private final List<FeedingPlanCycleBean> list;
    /**
     * Optional; while it is null, tapping a row does nothing.
     */
    private NaxViewClickListener listener;

    private final Context context;

    public FeedingPlanCycleAdapter(@NonNull List<FeedingPlanCycleBean> data, Context context) {
        super(data);
        this.list = data;
        this.context = context;
    }

    public void setOnNaxViewClickListener(NaxViewClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("RecyclerView")
    @Override
    protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable FeedingPlanCycleBean model) {
        RelativeLayout llItem = holder.getView(R.id.llFeedingPlanCycleItem);
        TextView tvName = holder.getView(R.id.tvCycleName);
        ImageView ivSelected = holder.getView(R.id.ivCycleSelected);
        tvName.setText(model.getName());
        // GONE rather than INVISIBLE, so an unselected row gives up the icon's space.
        ivSelected.setVisibility(model.isSelect() ? View.VISIBLE : View.GONE);
        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is the value captured when this row was last bound, so it is the
                    // row index as of that bind.
                    listener.onClick(v, position);
                }
            }
        });
    }

    @NonNull
    @Override
    protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        return new QuickViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feeding_plan_cycle, parent, false));
    }
}
