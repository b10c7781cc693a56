/*
 * Draws a bar chart of usage records with one column per FeedingRecordBean. Each bar's height is
 * the record's total in seconds, converted to tenths of an hour and scaled against totalHeight.
 * Callers set the scale and the RecyclerView width; the width makes each column one seventh of it.
 * Tapping a column clears the selected flag on every record, selects the tapped one and redraws
 * the whole list. Only one bar is then dark and shows its value label.
 */
package com.syrerix.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.syrerix.home.R;
import com.syrerix.home.base.NaxBaseQuickAdapter;
import com.syrerix.home.bean.FeedingRecordBean;
import com.syrerix.home.common.config.Config;

import java.util.List;

public class TableLampUsageRecordAdapter extends NaxBaseQuickAdapter<FeedingRecordBean, QuickViewHolder> {
    private final Context context;
    private final List<FeedingRecordBean> list;
    /**
     * Pixel height that scale * 10 bar units fill.
     */
    private final int totalHeight;
    /**
     * Multiplier for the chart's range: scale * 10 units fill the full height, so the default of 2
     * fits 20 tenths of an hour, which is two hours.
     */
    private int scale = 2;
    /**
     * 0 means not yet known; setItemWidth then leaves the column layout untouched.
     */
    private int recyclerViewWidth = 0;

    public TableLampUsageRecordAdapter(@NonNull List<FeedingRecordBean> list, Context context, int totalHeight) {
        super(list);
        this.list = list;
        this.context = context;
        this.totalHeight = totalHeight;
    }

    private void setBarGraphParams(int total, boolean isSelect, TextView tvBarGraph) {
        // For example, totalHeight 400 and scale 2 give lineH 20, so a total of 15 units makes a
        // 300 px bar. Heights are truncated to whole pixels.
        float lineH = (float) totalHeight / (scale * 10);
        float barGraphH = lineH * total;
        ViewGroup.LayoutParams params = tvBarGraph.getLayoutParams();
        params.height = (int) (barGraphH);
        tvBarGraph.setLayoutParams(params);

        // This is the same LayoutParams object as above, cast so the bottom margin can be reached;
        // the cast needs the parent to supply margin params.
        ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) tvBarGraph.getLayoutParams();
        params2.bottomMargin = 0;
        tvBarGraph.setLayoutParams(params2);
        if (isSelect) {
            tvBarGraph.setBackgroundResource(R.drawable.nax_shape_dark_blue_3d5afe_radius5);
        } else {
            tvBarGraph.setBackgroundResource(R.drawable.nax_shape_light_blue_3d5afe4d_radius5);
        }
    }

    private void setItemWidth(LinearLayout llLayout) {
        if (recyclerViewWidth <= 0) {
            return;
        }
        // Seven columns share the width, each reduced by 5 px. For example, 1080 gives 154 - 5 =
        // 149.
        int itemWidth = recyclerViewWidth / 7 - 5;
        Log.i(Config.X_SMART_HOME_TAG, "recyclerViewWidth:" + recyclerViewWidth + " --- itemWidth:" + itemWidth);
        // New params replace the ones from the layout, and the height matches the parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        llLayout.setLayoutParams(params);
    }

    public void setRecyclerViewWidth(int recyclerViewWidth) {
        this.recyclerViewWidth = recyclerViewWidth;
    }

    /**
     * @param scale  图表的刻度倍数
     */
    public void setScale(int scale) {
        this.scale = scale;
    }

    @SuppressLint({"SetTextI18n", "RecyclerView"})
    @Override
    protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable FeedingRecordBean item) {
        LinearLayout llItemFeedingBarGraph = (LinearLayout) holder.getView(R.id.llItemFeedingBarGraph);
        TextView tvTime = (TextView) holder.getView(R.id.tvTime);
        View vLine = holder.getView(R.id.vLine);
        TextView tvWeightNum = (TextView) holder.getView(R.id.tvWeight);
        TextView tvBarGraph = (TextView) holder.getView(R.id.tvBarGraph);
        LinearLayout llGraphWrap = (LinearLayout) holder.getView(R.id.llGraphWrap);
        vLine.setVisibility(View.GONE);
        tvTime.setText(item.getDays());
        tvWeightNum.setText(item.getTotalStr());
        // INVISIBLE rather than GONE keeps the label's space, so bars line up whether or not they
        // are selected.
        tvWeightNum.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        setBarGraphParams(formatNumberToHour(item.getTotal()), item.isSelected(), tvBarGraph);

        llGraphWrap.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                for (int i = 0; i < list.size(); i++) {
                    FeedingRecordBean item = list.get(i);
                    item.setSelected(false);
                }

                // The position captured at bind time picks the record. notifyDataSetChanged
                // rebinds every row, so the previous selection loses its dark colour and its
                // label.
                list.get(position).setSelected(true);
                notifyDataSetChanged();
            }
        });

        // Applied on every bind, so columns bound after setRecyclerViewWidth pick up the width.
        setItemWidth(llItemFeedingBarGraph);
    }

    @NonNull
    @Override
    protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor's Context rather than the one passed in.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_feeding_bar_graph, parent, false);
        return new QuickViewHolder(view);
    }

    @SuppressLint("DefaultLocale")
    private int formatNumberToHour(int number) {
        // Converts seconds to hours, then returns tenths of an hour. 0 stays 0, 24 h or more caps
        // at 240, anything under a tenth returns 1 so a small total still shows, and the rest are
        // truncated. For example, 5400 s → 1.5 h → 15, 100 s → 1, and 90000 s → 240.
        float newNumber = number / 3600F;
        if (newNumber == 0) {
            return 0;
        } else if (newNumber >= 24) {
            return 240;
        } else if (newNumber * 10 < 1) {
            return 1;
        } else {
            return (int) (newNumber * 10);
        }
    }
}
