/*
 * Binds CallVoiceBean entries to item_call_voice rows, showing each entry's name, whether it is
 * selected and whether it is playing. The adapter only reads the item flags on each bind and never
 * changes them. Clicks on the row, the player icon or the name all go to one NaxViewClickListener,
 * along with the bound position.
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
import com.syrerix.home.bean.CallVoiceBean;
import com.syrerix.home.common.listener.NaxViewClickListener;

import java.util.List;

public class CallVoiceAdapter extends NaxBaseQuickAdapter<CallVoiceBean, QuickViewHolder> {
    private final Context context;

    private final List<CallVoiceBean> list;
    /**
     * Package-private and null until setNaxViewListener is called; while null, every click below
     * is ignored.
     */
    NaxViewClickListener listener;

    public CallVoiceAdapter(@NonNull List<CallVoiceBean> list,Context context) {
        super(list);
        this.context = context;
        this.list = list;
    }

    /**
     * Can be set after rows are bound, because each click handler reads this field when the click
     * happens, not when the row is bound.
     */
    public void setNaxViewListener(NaxViewClickListener listener){
        this.listener = listener;
    }

    @SuppressLint("RecyclerView")
    @Override
    protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable CallVoiceBean item) {
        ImageView ivCheckbox = (ImageView) holder.getView(R.id.ivCallVoiceCheckbox);
        ImageView ivPlayer = (ImageView) holder.getView(R.id.ivPlayer);
        TextView tvName = (TextView) holder.getView(R.id.tvCallVoiceName);


        RelativeLayout item_callNum_rl = (RelativeLayout) holder.getView(R.id.rlCallVoiceItem);

        // Both branches set the color and the visibility because holders are recycled; a row that
        // was selected before would otherwise keep the accent color or the checkbox. GONE also
        // frees the checkbox's space.
        if (item.isSelected()) {
            tvName.setTextColor(0xFF3D5AFE);
            ivCheckbox.setVisibility(View.VISIBLE);
        } else {
            tvName.setTextColor(context.getColor(R.color.font_dark_gray));
            ivCheckbox.setVisibility(View.GONE);
        }
        // The icon is chosen on every bind so that a recycled holder never keeps the playing icon
        // from an earlier item.
        if (item.isPlay()){
            ivPlayer.setImageResource(R.mipmap.audio_playying);
        }else {
            ivPlayer.setImageResource(R.mipmap.nax_play);
        }
        tvName.setText(item.getVoiceName());
        // All three handlers send the same position, captured at bind time, so the listener can
        // tell them apart only by the View it receives.
        item_callNum_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onClick(v,position);
                }
            }
        });
        ivPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onClick(v,position);
                }
            }
        });
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onClick(v,position);
                }
            }
        });
    }

    @NonNull
    @Override
    protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself; the parent is
        // passed only so the layout's root params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.item_call_voice, parent, false);
        return new QuickViewHolder(view);
    }
}
