/*
 * Lists VideoInfo items as title rows. onBindViewHolder passes each item and the shared listener
 * to VideoViewHolder.bind, which shows the title and reports a tap anywhere on the row with that
 * item.
 */
package com.syrerix.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.bean.VideoInfo;

import java.util.List;

public class YetAdapter extends RecyclerView.Adapter<YetAdapter.VideoViewHolder> {
    private List<VideoInfo> videos;
    private YetAdapter.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(VideoInfo item);
    }

    public YetAdapter(List<VideoInfo> videos, YetAdapter.OnItemClickListener listener) {
        this.listener = listener;
        this.videos = videos;
    }

    @NonNull
    @Override
    public YetAdapter.VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new YetAdapter.VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull YetAdapter.VideoViewHolder holder, int position) {
        holder.bind(videos.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            // Looked up once when the holder is created and reused on every bind.
            textView = itemView.findViewById(R.id.tv_tittle);
        }

        public void bind(VideoInfo item, YetAdapter.OnItemClickListener listener) {
            textView.setText(item.getTitle());
            // Set again on every bind, so a recycled row reports the item it now shows and not one
            // bound earlier.
            itemView.setOnClickListener(v -> listener.onItemClick(item));
        }
    }
}
