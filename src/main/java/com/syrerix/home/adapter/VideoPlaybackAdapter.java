/*
 * Lists recorded playback files as tappable time labels. Each DevicePlaybackBean's file name is
 * sliced into a date-and-time string, and a tap hands the raw file name to the
 * OnItemClickListener. The highlight follows each bean's isCheck flag, which this adapter reads
 * but never changes. To move the highlight, the caller changes the flags and notifies the adapter.
 */
package com.syrerix.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.bean.DevicePlaybackBean;

import java.util.List;

public class VideoPlaybackAdapter extends RecyclerView.Adapter<VideoPlaybackAdapter.GridViewHolder> {
    private final List<DevicePlaybackBean> data;
    private OnItemClickListener listener;
    private Context context;

    public VideoPlaybackAdapter(List<DevicePlaybackBean> data, OnItemClickListener listener,Context context) {
        this.data = data;
        this.listener = listener;
        this.context=context;
    }

    @NonNull
    @Override
    public VideoPlaybackAdapter.GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_playback, parent, false);
        return new VideoPlaybackAdapter.GridViewHolder(view);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull VideoPlaybackAdapter.GridViewHolder holder, int position) {
        String item = data.get(position).getFileName();
        // The first 12 characters are read as fixed-width fields. Characters 0-3, 4-5 and 6-7 are
        // joined by slashes, then a line break, then 8-9 and 10-11 joined by a colon; for example,
        // abcdefghijkl becomes abcd/ef/gh and ij:kl. A name shorter than 12 characters throws
        // StringIndexOutOfBoundsException.
        String time=item.substring(0, 4) + "/" + item.substring(4, 6) + "/" + item.substring(6, 8) + "\n" + item.substring(8, 10) + ":" + item.substring(10, 12);
        holder.timeTV.setText(time);
        // The listener is on the TextView, so only taps on the label are reported, and they pass
        // the full file name rather than the formatted text.
        holder.timeTV.setOnClickListener(v -> listener.onItemClick(data.get(position).getFileName()));
        if (data.get(position).isCheck()){
            holder.timeTV.setTextColor(context.getColor(R.color.SkyBlue));
            holder.timeTV.setBackground(context.getDrawable(R.drawable.background_gradient_blue));
        }else {
            holder.timeTV.setTextColor(context.getColor(R.color.white));
            holder.timeTV.setBackground(context.getDrawable(R.drawable.background_gradient));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once when the holder is created and reused on every bind.
         */
        TextView timeTV;

        public GridViewHolder(View itemView) {
            super(itemView);
            timeTV = itemView.findViewById(R.id.tv_day);
        }
    }
}
