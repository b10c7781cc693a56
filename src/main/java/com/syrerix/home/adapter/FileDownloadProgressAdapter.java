/*
 * Renders one row per file transfer, with a progress bar and a status text chosen from the bean's
 * status and progress. Status 1 means the file is queued: a waiting overlay and icon are shown and
 * the bar is drawn empty. Any other status hides the overlay, shows the bar at the bean's
 * progress, and switches the label once progress reaches exactly 100.
 */
package com.syrerix.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.syrerix.home.R;
import com.syrerix.home.bean.FileDownloadProgressBean;

import java.util.List;

public class FileDownloadProgressAdapter extends BaseQuickAdapter<FileDownloadProgressBean.FileDownloadMsgBean, QuickViewHolder> {

    public FileDownloadProgressAdapter(@NonNull List<? extends FileDownloadProgressBean.FileDownloadMsgBean> data) {
        super(data);
    }

    @Override
    protected void onBindViewHolder(@NonNull QuickViewHolder quickViewHolder, int position, @Nullable FileDownloadProgressBean.FileDownloadMsgBean model) {
        RelativeLayout relativeLayout = quickViewHolder.getView(R.id.rl_fdp_wait_bg);
        ProgressBar progressBar = quickViewHolder.getView(R.id.progressBar);
        TextView tvProgress = quickViewHolder.getView(R.id.tv_download_hint);
        TextView tvSpeed = quickViewHolder.getView(R.id.tv_speed);
        //显示下载进度
        progressBar.setProgress(model.getProgress());
        ImageView ivWaitIc = quickViewHolder.getView(R.id.iv_fdp_wait_ic);
        if (model.getStatus() == 1) {
            //未下载完成等待下载
            relativeLayout.setVisibility(View.VISIBLE);
            ivWaitIc.setVisibility(View.VISIBLE);
            tvProgress.setText(R.string.waiting_for_download);

            // A queued row always shows an empty bar, e.g. status 1 with progress 40 still renders
            // 0.
            progressBar.setProgress(0);
        } else {
            //下载中
            relativeLayout.setVisibility(View.GONE);
            ivWaitIc.setVisibility(View.GONE);
            tvProgress.setText(R.string.video_file_download_in_progress);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(model.getProgress());
            // Exact match only, so a value above 100 keeps the in-progress label.
            if (model.getProgress() == 100) {
                tvProgress.setText(R.string.view_video_ap_28);
            }
        }
    }

    @NonNull
    @Override
    protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_file_download_progress, parent, false);
        return new QuickViewHolder(view);
    }
}
