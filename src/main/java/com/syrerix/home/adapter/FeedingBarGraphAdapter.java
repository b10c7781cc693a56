/*
 * Draws a bar chart of feeding records, one bar per record. Each bar's height is its total divided
 * by the scale, times the maximum height. The caller gives that height at construction and must
 * call setScale, and optionally setRecyclerViewWidth, before bars are bound; a known width gives
 * each column a seventh of the view plus 5 px. Tapping a bar whose point is nonzero makes it the
 * only selected bar, which shows its weight label and darker background after a full redraw. The
 * adapter keeps the same list it passes to the base class, so selection changes made through it
 * are what binding reads.
 */
package com.syrerix.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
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

import java.util.List;
import java.util.Random;

public class FeedingBarGraphAdapter extends NaxBaseQuickAdapter<FeedingRecordBean, QuickViewHolder> {
    /**
     * 当下RecyclerView组件的宽度
     */
    private int recyclerViewWidth = 0;

    /**
     * 当下RecyclerView组件的最大高度
     */
    private final int totalHeight;

    /**
     * The divisor for bar height; setScale must give it a positive value before any bar is bound.
     */
    private int scale;

    /**
     * 上下文
     */
    private final Context content;

    /**
     * The same list handed to super, kept so the click handler can clear and set selection on
     * every record.
     */
    private final List<FeedingRecordBean> list;

    public FeedingBarGraphAdapter(@NonNull List<FeedingRecordBean> mData, Context content, int totalHeight) {
        super(mData);
        this.content = content;
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, content.getResources().getDisplayMetrics());
        this.totalHeight = totalHeight;
        this.list = mData;
    }

    /**
     * 随机获得一个小于刻度的数值
     */
    private int getNumber() {
        // Returns scale minus a random value from 1 to scale, so the result lies in 0..scale-1;
        // e.g. scale 10 with a draw of 3 gives 7. nextInt throws if scale is not positive.
        Random rand = new Random();
        int result = rand.nextInt(scale) + 1;
        return scale - result;
    }

    /**
     * 通过数值设定个柱状图的数据和外观效果
     *
     * @param dataIndex  数据队应的索引
     * @param barContent 读取个数值
     */
    private void setBarGraphParams(TextView barGraph, int barContent, int dataIndex, boolean isSelectedBar) {
        // Pixels per unit of total; e.g. totalHeight 300 and scale 600 give 0.5, so a total of 240
        // becomes a 120 px bar.
        float unitHeight = (float) totalHeight / scale;
        float density = content.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams layoutParams = barGraph.getLayoutParams();
        float __height = barContent * unitHeight;
        layoutParams.height = (int) __height;
        barGraph.setLayoutParams(layoutParams);
        // The cast needs the bar's layout params to be a MarginLayoutParams subclass, or it throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) barGraph.getLayoutParams();
        params.bottomMargin = 0;
        barGraph.setLayoutParams(params);
        if (isSelectedBar) {
            barGraph.setBackgroundResource(R.drawable.nax_shape_dark_blue_3d5afe_radius5);
        } else {
            barGraph.setBackgroundResource(R.drawable.nax_shape_light_blue_3d5afe4d_radius5);
        }
    }

    /**
     * 设定每个项目的寛度
     */
    private void setItemWidth(LinearLayout barGraphItem) {
        if (recyclerViewWidth <= 0) return;
        // Each column takes a seventh of the width plus 5 px, e.g. a 700 px wide view gives 105 px
        // columns.
        barGraphItem.setLayoutParams(new LinearLayout.LayoutParams(recyclerViewWidth / 7 + 5, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Totals over 200 give minus ten percent, truncated toward zero, e.g. 250 gives -25; totals of
     * 200 or less give 0.
     */
    private int compensate(int barContent) {
        if (barContent > 200) {
            return (int) (barContent * (-0.1));
        }
        return 0;
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void onBindViewHolder(@NonNull QuickViewHolder holder, @SuppressLint("RecyclerView") final int position, @Nullable FeedingRecordBean feedingRecordBean) {
        LinearLayout llItemFeedingBarGraph = (LinearLayout) holder.getView(R.id.llItemFeedingBarGraph);
        TextView tvWeight = (TextView) holder.getView(R.id.tvWeight);
        View vLine = holder.getView(R.id.vLine);
        vLine.setVisibility(View.GONE);
        LinearLayout llGraphWrap = (LinearLayout) holder.getView(R.id.llGraphWrap);
        TextView tvBarGraph = (TextView) holder.getView(R.id.tvBarGraph);
        TextView tvTime = (TextView) holder.getView(R.id.tvTime);

        tvTime.setText(feedingRecordBean.getDays());

        // 设置重量文字
        tvWeight.setText(feedingRecordBean.getTotal() + "g");
        // INVISIBLE rather than GONE keeps the label's space, so bars stay aligned whether or not
        // their weight is shown.
        if (feedingRecordBean.isSelected()) {
            tvWeight.setVisibility(View.VISIBLE);
        } else {
            tvWeight.setVisibility(View.INVISIBLE);
        }
        llGraphWrap.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                // The position is captured at bind time; a record whose point is 0 cannot be
                // selected, so the tap is ignored.
                if (list.get(position).getPoint() == 0) {
                    return;
                }
                // Selection is single: every record is cleared, then only the tapped one is set,
                // and the full redraw updates both the old and the new selected bar.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelected(false); //重置所有条目的选中状态
                }
                list.get(position).setSelected(true);//设置当前条目的选中状态
                notifyDataSetChanged();
            }
        });
        setBarGraphParams(tvBarGraph, feedingRecordBean.getTotal(), position,feedingRecordBean.isSelected());
        setItemWidth(llItemFeedingBarGraph);

    }

    /**
     * Each later bind uses this width to size its column.
     */
    public void setRecyclerViewWidth(int mWidth) {
        recyclerViewWidth = mWidth;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    @NonNull
    @Override
    protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(content).inflate(R.layout.item_feeding_bar_graph, parent, false);
        return new QuickViewHolder(view);
    }
}
