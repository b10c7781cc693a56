/*
 * Shows the list of update-note strings, with one item_version_update_content row per string.
 */
package com.syrerix.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.syrerix.home.R;
import com.syrerix.home.base.NaxBaseQuickAdapter;

import java.util.List;

/**
 * 更新内容的adapter
 */
public class VersionUpdateContentAdapter extends NaxBaseQuickAdapter<String, QuickViewHolder> {

    private final List<String> list;
    private final Context context;

    public VersionUpdateContentAdapter(@NonNull List<? extends String> list, Context context) {
        super(list);
        // String is final, so a List<? extends String> holds only String elements, and reading it
        // through List<String> returns the same objects. The field is not read in this class.
        this.list = (List<String>) list;
        this.context = context;
    }

    @Override
    protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable String item) {
        TextView tv_version_update_content = holder.getView(R.id.tv_version_update_content);
        // Each row shows its string as given, with no formatting.
        tv_version_update_content.setText(item);
    }

    @NonNull
    @Override
    protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        // Inflates with the Context the base adapter passes in, not the stored one.
        View mItemView = LayoutInflater.from(context).inflate(R.layout.item_version_update_content, parent, false);
        return new QuickViewHolder(mItemView);
    }

}
