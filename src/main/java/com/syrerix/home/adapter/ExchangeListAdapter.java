/*
 * Lists exchangeable items with their name, duration, remark, required points and a type badge. A
 * tapped exchange button is published on the default EventBus instead of going to a listener.
 * setDatas replaces the list and redraws. onCreateViewHolder inflates a row whose views ViewHolder
 * caches, and onBindViewHolder fills them for each position. The constructor's context is used to
 * load the gold-coin icon and to work out its pixel size.
 */
package com.syrerix.home.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.bean.ExchangeItemBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ExchangeListAdapter extends RecyclerView.Adapter<ExchangeListAdapter.ViewHolder> {

    /**
     * Needed at bind time to load the coin drawable and to read the display metrics for its size.
     */
    private Context context;

    private List<ExchangeItemBean> items;
    // 构造函数，传入上下文
    public ExchangeListAdapter(Context context) {

        this.context = context;
    }

    // 返回条目数量
    @Override
    public int getItemCount() {
        // A null list, before setDatas is first called, counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public void setDatas(List<ExchangeItemBean> items) {
        // Keeps the given reference and redraws every row, since no per-item change is reported.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExchangeItemBean currentItem = items.get(position);
        holder.tvProjectName.setText(currentItem.getProjectName());
        holder.tvProjectDuration.setText(currentItem.getProjectDuration());
        holder.tvProjectRemark.setText(currentItem.getProjectRemark());
        // The points are shown after an "x", so 50 required points reads "x50".
        holder.tvRequiredPoints.setText("x" + currentItem.getRequiredPoints());

        // 金币图标
        Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.gold);
        if (drawable != null) {
            // Converts 20 dp to pixels using the screen density, e.g. at density 3.0 this gives 60
            // px; the float result is truncated by the int cast.
            int size = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    20,
                    context.getResources().getDisplayMetrics()
            );
            // Bounds must be set first, because setCompoundDrawablesRelative draws the drawable at
            // the bounds it already has; "Relative" puts the icon at the start side, which is the
            // left in left-to-right layouts.
            drawable.setBounds(0, 0, size, size);
            holder.tvRequiredPoints.setCompoundDrawablesRelative(drawable, null, null, null);
        }

        // 积分类型
        if (1 ==  currentItem.getProjectType()) {
            holder.tvProjectType.setBackgroundResource(R.mipmap.points_1);
        } else if (2 ==  currentItem.getProjectType()) {
            holder.tvProjectType.setBackgroundResource(R.mipmap.points_2);
        } else if (3 ==  currentItem.getProjectType()) {
            holder.tvProjectType.setBackgroundResource(R.mipmap.points_3);
        }

        // 设置按钮点击事件的监听器
        holder.btnImmediateExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 处理按钮点击事件
                // 通过EventBus发送消息
                EventBus.getDefault().post(currentItem);
            }
        });
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载布局文件
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.welfare_exchange_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Looks up each row view once when the holder is created, so binding does not search the view
     * hierarchy again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvProjectName;
        public TextView tvProjectDuration;
        public TextView tvProjectRemark;
        public TextView tvRequiredPoints;
        /**
         * Holds the rl_project layout, whose background shows the project-type badge.
         */
        public RelativeLayout tvProjectType;
        public TextView btnImmediateExchange;

        public ViewHolder(View itemView) {
            super(itemView);
            // 布局中的控件
            tvProjectName = itemView.findViewById(R.id.tv_project_name);
            tvProjectDuration = itemView.findViewById(R.id.tv_project_duration);
            tvProjectRemark = itemView.findViewById(R.id.tv_project_remark);
            tvRequiredPoints = itemView.findViewById(R.id.tv_required_points);
            tvProjectType = itemView.findViewById(R.id.rl_project);
            btnImmediateExchange = itemView.findViewById(R.id.btn_immediate_exchange);
        }
    }
}
