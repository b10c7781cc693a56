/*
 * Shows downloadable files grouped by hour. Each DateFileDownloadBean becomes a row with an
 * hour-range label and a nested three-column grid backed by a new FileDownloadAdapter. The file
 * click listener and the row position are passed into each nested adapter when it is created. The
 * listener must therefore be set before rows bind, or earlier rows will not see it.
 */
package com.syrerix.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter4.BaseQuickAdapter;
import com.syrerix.home.R;
import com.syrerix.home.bean.DateFileDownloadBean;

import java.util.List;

public class DateFileDownloadAdapter extends BaseQuickAdapter<DateFileDownloadBean, DateFileDownloadAdapter.VH> {
    private Context context;
    private List<DateFileDownloadBean> list;
    /**
     * Overwritten on every bind, so it holds only the most recently created nested adapter.
     */
    private FileDownloadAdapter adapter;
    private FileDownloadAdapter.OnFdClickListener fdClickListener;

    public void setOnFdClickListener(FileDownloadAdapter.OnFdClickListener clickListener){
        this.fdClickListener=clickListener;
    }

    public DateFileDownloadAdapter(@NonNull List<? extends DateFileDownloadBean> list, Context context) {
        super(list);
        this.context = context;
        this.list = (List<DateFileDownloadBean>) list;
    }

    @Override
    protected void onBindViewHolder(@NonNull VH holder, int position, @Nullable DateFileDownloadBean item) {
        // Groups with a null file list get an empty grid and time label.
        if (item.getFileList() != null) {
            // A fresh GridLayoutManager is created on every bind. Item prefetch is turned off for
            // this nested grid.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 3);
            layoutManager.setItemPrefetchEnabled(false);
            holder.recyclerView.setLayoutManager(layoutManager);

            // The row position is passed so that the nested adapter's clicks can identify which
            // hour group they belong to.
            adapter = new FileDownloadAdapter(item.getFileList(), context,fdClickListener,holder.getPosition());
            holder.recyclerView.setAdapter(adapter);

            // The two characters before the last two of the time string are taken as the hour. A
            // time ending in "1400" yields "14", giving the label "14:00 - 14:59".
            String substring = item.getTime().substring(item.getTime().length() - 4, item.getTime().length() - 2);
            holder.tv_file_time.setText(String.format("%s:00 - %s:59", substring, substring));
        } else {
            // Clearing the adapter and the label stops a recycled holder from showing the previous
            // group's files.
            holder.recyclerView.setAdapter(null);
            holder.tv_file_time.setText("");
        }
    }

    @NonNull
    @Override
    protected VH onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_date_file_download, parent, false);
        return new VH(view);
    }

    public class VH extends RecyclerView.ViewHolder {
        TextView tv_file_date, tv_file_time;
        public RecyclerView recyclerView;

        public VH(@NonNull View itemView) {
            super(itemView);
            tv_file_date = itemView.findViewById(R.id.tv_file_date);
            tv_file_time = itemView.findViewById(R.id.tv_file_time);
            recyclerView = itemView.findViewById(R.id.recyclerView);
        }
    }
}
