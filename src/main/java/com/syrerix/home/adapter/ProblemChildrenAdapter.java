/*
 * Lists the child entries of one common-problem group, showing each entry's menu name in an
 * item_help row. A tap on the row is passed to the listener registered with setItemListener,
 * together with the position the row was bound at. setNewData swaps in a different list and
 * rebinds all rows, and getItemCount reads from whichever list is current.
 */
package com.syrerix.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.bean.CommonProblemBean;

import java.util.List;

public class ProblemChildrenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private  Context context;
    private List<CommonProblemBean.ProblemBean.ChildrenBean> list;
    public static class HelpViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        LinearLayout helpItem;

        public HelpViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_help_title);
            helpItem = itemView.findViewById(R.id.help_item);
        }
    }

    public ProblemChildrenAdapter(List<CommonProblemBean.ProblemBean.ChildrenBean> list,Context context)
    {
        this.list=list;
        this.context=context;
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only HelpViewHolder instances.
        HelpViewHolder handle=(HelpViewHolder) holder;
        CommonProblemBean.ProblemBean.ChildrenBean item=list.get(position);
        // The click listener is reattached on every bind and captures that bind's position; the
        // SuppressLint on this method silences the lint warning about using that parameter inside
        // it. itemListener is read when the click happens, so a listener set after binding still
        // gets clicks.
        handle.helpItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onClick(v,position);
                }
            }
        });
        handle.titleText.setText(item.getMenuName());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help, parent, false);
        return new HelpViewHolder(view);
    }

    /**
     * Stays null until setItemListener is called, and taps are ignored while it is null.
     */
    private onItemListener itemListener;
    public interface onItemListener {
        void onClick(View view, int pos);
    }
    public void setItemListener(onItemListener listener) {
        itemListener = listener;
    }

    /**
     * Replaces the list reference rather than copying its contents, then rebinds every row.
     */
    public void setNewData(List<CommonProblemBean.ProblemBean.ChildrenBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

}
