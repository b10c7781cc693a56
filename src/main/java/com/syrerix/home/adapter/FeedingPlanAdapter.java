/*
 * Shows feeding plans. Each row has a time, a text with the portion and the repeat days, an on/off
 * switch and, in optional mode, a pair of choose-on/choose-off images. Row state lives in the plan
 * beans: a switch tap writes sta, a row tap in optional mode flips selected, and each change
 * triggers a full redraw that rebinds the views from those fields. Switch taps, row taps outside
 * optional mode and long presses are forwarded to listeners set after construction.
 */
package com.syrerix.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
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
import com.syrerix.home.bean.WebSocketBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.listener.NaxViewClickListener;
import com.syrerix.home.common.listener.NaxViewLongClickListener;
import com.syrerix.home.common.view.MySwitch;

import java.util.List;

public class FeedingPlanAdapter extends NaxBaseQuickAdapter<WebSocketBean.PlanFeedBean.PlantableBean, QuickViewHolder> {

    private final Context context;
    private NaxViewClickListener naxClickListener;
    private NaxViewLongClickListener naxLongClickListener;

    public FeedingPlanAdapter(@NonNull List<WebSocketBean.PlanFeedBean.PlantableBean> mData, Context context) {
        super(mData);
        this.context = context;
    }

    /**
     * Splits the string into one-character strings, so "1010000" becomes seven entries
     * "1","0","1","0","0","0","0"; j always equals i, and an empty string gives an empty array.
     */
    private String[] dateStringToArray(String results) {
        String[] str = new String[results.length()];
        for (int i = 0, j = 0; i < results.length(); j = j + 1, i++) {
            str[j] = results.substring(i, i + 1);
        }
        return str;
    }

    /**
     * When the flag at index i is "1", appends that day's label to total; indexes 0 to 6 each map
     * to one string resource. Every label except index 6 is followed by a space. For example,
     * "1100000" adds NAX_text_393 then NAX_text_387. A "1" at an index above 6 adds nothing.
     */
    private String formatWeeks(String total, String[] dates, int i) {
        String week = total;
        if (dates[i].equals("1")) {
            switch (i) {
                case 0:
                    week = week + context.getString(R.string.NAX_text_393) + " ";
                    break;
                case 1:
                    week = week + context.getString(R.string.NAX_text_387) + " ";
                    break;
                case 2:
                    week = week + context.getString(R.string.NAX_text_388) + " ";
                    break;
                case 3:
                    week = week + context.getString(R.string.NAX_text_389) + " ";
                    break;
                case 4:
                    week = week + context.getString(R.string.NAX_text_390) + " ";
                    break;
                case 5:
                    week = week + context.getString(R.string.NAX_text_391) + " ";
                    break;
                case 6:
                    week = week + context.getString(R.string.NAX_text_392);
                    break;
            }
        }
        return week;
    }

    public void setNaxClickListener(NaxViewClickListener naxClickListener) {
        this.naxClickListener = naxClickListener;
    }

    public void setNaxLongClickListener(NaxViewLongClickListener naxClickLisener) {
        this.naxLongClickListener = naxClickLisener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onBindViewHolder(@NonNull QuickViewHolder holder, @SuppressLint("RecyclerView") final int position, @Nullable WebSocketBean.PlanFeedBean.PlantableBean plantableBean) {
        RelativeLayout rlCheckBox = (RelativeLayout) holder.getView(R.id.rlCheckBox);
        ImageView ivChooseOff = (ImageView) holder.getView(R.id.ivChooseOff);
        ImageView ivChooseOn = (ImageView) holder.getView(R.id.ivChooseOn);
        TextView tvPlanTime = (TextView) holder.getView(R.id.tvPlanTime);
        TextView tvPlanLooper = (TextView) holder.getView(R.id.tvPlanLooper);
        MySwitch mySwitch = (MySwitch) holder.getView(R.id.mySwitch);
        RelativeLayout rlItemFeedingPlan = (RelativeLayout) holder.getView(R.id.rlItemFeedingPlan);

        mySwitch.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                // The switch is toggled here by hand and then read back, so sta follows the
                // switch's new state: checked gives 1, unchecked gives 0.
                mySwitch.toggle();
                plantableBean.setSta(mySwitch.isChecked() ? 1 : 0);
                // naxClickListener is only called when set. Switch clicks pass the
                // position as a String, while row clicks pass it as an int.
                if (naxClickListener != null) {
                    naxClickListener.onClick(v, position + "");
                }
                // The redraw rebinds every row, which sets the switch from sta again.
                notifyDataSetChanged();
            }
        });
        rlItemFeedingPlan.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                // In optional mode a row tap only flips selection locally and never reaches the
                // click listener.
                if (plantableBean.isOptional()) {
                    plantableBean.setSelected(!plantableBean.isSelected());
                    notifyDataSetChanged();
                } else if (naxClickListener != null) {
                    naxClickListener.onClick(v, position);
                }

            }
        });
        rlItemFeedingPlan.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.i(Config.X_SMART_HOME_TAG, "rlItemFeedingPlan.setOnLongClickListener");
                if (naxLongClickListener != null) {
                    naxLongClickListener.onLongClick(v, null);
                }
                // Returning false leaves the long press unconsumed, so the row's click handler
                // also runs when the press is released.
                return false;
            }
        });

        // Optional mode shows the choose images in place of the switch; INVISIBLE keeps the
        // switch's space so the row layout does not shift.
        if (plantableBean.isOptional()) {
            rlCheckBox.setVisibility(View.VISIBLE);
            mySwitch.setVisibility(View.INVISIBLE);
        } else {
            rlCheckBox.setVisibility(View.GONE);
            mySwitch.setVisibility(View.VISIBLE);
        }
        if (plantableBean.isSelected()) {
            ivChooseOn.setVisibility(View.VISIBLE);
            ivChooseOff.setVisibility(View.GONE);
        } else {
            ivChooseOn.setVisibility(View.GONE);
            ivChooseOff.setVisibility(View.VISIBLE);
        }
        // Any sta other than 1 shows the switch as off.
        if (plantableBean.getSta() == 1) {
            mySwitch.setChecked(true);
        } else {
            mySwitch.setChecked(false);
        }
        //投食时间
        tvPlanTime.setText(plantableBean.getRealTime().substring(0, 2) + ":" + plantableBean.getRealTime().substring(2, 4));
        //投食分量
        StringBuilder feddingLoopString = new StringBuilder(plantableBean.getMeasure() + context.getString(R.string.NAX_text_386) + ";");
        //周期
        String[] dates;
        // A null date is treated as an empty string, so it takes the no-repeat branch below.
        if (plantableBean.getRealDate() != null) {
            dates = dateStringToArray(plantableBean.getRealDate());
        } else {
            dates = dateStringToArray("");
        }
        // The length check comes first, so a null realDate never reaches equals. All seven days
        // set ("1111111") uses a single label; any other mix lists each set day.
        if (dates.length == 0) {
            feddingLoopString.append(context.getString(R.string.NAX_text_385));
        } else if (plantableBean.getRealDate().equals("1111111")) {
            feddingLoopString.append(context.getString(R.string.NAX_text_384));
        } else {
            String week = "";
            for (int i = 0; i < dates.length; i++) {
                // Each pass may append one day label, building the string in index order from 0 to
                // the last character.
                week = formatWeeks(week, dates, i);
            }
            feddingLoopString.append(week);
        }
        //拼接时间
        tvPlanLooper.setText(feddingLoopString.toString());
    }

    @NonNull
    @Override
    protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_feeding_plan, parent, false);
        return new QuickViewHolder(view);
    }
}
