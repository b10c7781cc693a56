/*
 * Shows one item_cloud_footer row for each entry of the given list and ignores what the entries
 * contain. Clicks on the row's llView container go to a listener that is fixed at construction,
 * along with the row's position.
 */
package com.syrerix.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.syrerix.home.R;
import com.syrerix.home.base.NaxBaseQuickAdapter;
import com.syrerix.home.common.listener.NaxViewClickListener;

import java.util.List;

public class CloudFooterAdapter extends NaxBaseQuickAdapter<Object, QuickViewHolder> {
    private final Context context;

    /**
     * Final and given only through the constructor; if it is null, clicks do nothing.
     */
    private final NaxViewClickListener listener;
    public CloudFooterAdapter(@NonNull List<?> list, Context context,NaxViewClickListener listener) {
        super(list);
        this.context =context;
        this.listener=listener;
    }


    @SuppressLint("RecyclerView")
    @Override
    protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable Object item) {
        LinearLayout llView=(LinearLayout)holder.getView(R.id.llView);
        // Only the position is passed on; the bound item is not used anywhere in this method.
        llView.setOnClickListener(new View.OnClickListener() {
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_cloud_footer, parent, false);
        return new QuickViewHolder(view);
    }
}
