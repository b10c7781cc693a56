/*
 * A plain RecyclerView adapter listing help topics by menu name; each row reports taps to an
 * onItemListener along with its position. setNewData swaps the list by replacing the reference and
 * redrawing every row. getItemCount and binding always read the current reference.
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

public class HelpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CommonProblemBean.ProblemBean> list;

    private Context context;

    public HelpAdapter(List<CommonProblemBean.ProblemBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        // The cast holds because onCreateViewHolder only creates HelpViewHolder instances.
        final HelpViewHolder holder = (HelpViewHolder) h;
        CommonProblemBean.ProblemBean problemBean = list.get(position);
        holder.helpItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // position is the index at bind time; it matches the list only until the data
                    // changes and the rows are bound again.
                    itemListener.onClick(v, position);
                }
            }
        });
        holder.titleText.setText(problemBean.getMenuName());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HelpViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help, parent, false));
    }

    public static class HelpViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        LinearLayout helpItem;

        public HelpViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_help_title);
            helpItem = itemView.findViewById(R.id.help_item);
        }
    }

    /**
     * Null until setItemListener is called; taps are ignored while it is null.
     */
    private onItemListener itemListener;

    public interface onItemListener {
        void onClick(View view, int position);
    }

    public void setItemListener(onItemListener listener) {
        this.itemListener = listener;
    }


    public void setNewData(List<CommonProblemBean.ProblemBean> list) {
        this.list = list;
        // A full refresh without item animations, since no difference between the old and new
        // lists is computed.
        notifyDataSetChanged();
    }
}
