/*
 * RecyclerView adapter base that wraps two BaseQuickAdapter hooks so their exceptions are logged
 * instead of crashing the app.
 */
package com.syrerix.home.base;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter4.BaseQuickAdapter;
import com.syrerix.home.common.config.Config;

import java.util.List;

public abstract class NaxBaseQuickAdapter<T, VH extends RecyclerView.ViewHolder> extends BaseQuickAdapter<T, VH>{
    public NaxBaseQuickAdapter(@NonNull List<? extends T> data) {
        super(data);
    }

    @Override
    protected void bindViewClickListener(@NonNull VH viewHolder, int viewType) {
        // An IllegalStateException is logged as a warning and any other exception at info level.
        // In either case the holder's click listeners may be left incompletely bound.
        try {
            super.bindViewClickListener(viewHolder, viewType);
        } catch (IllegalStateException e) {
            // Adapter may be detached during clicks
            Log.w(Config.X_SMART_HOME_TAG, "Adapter detached or invalid state: " + e.getMessage());
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG, "NaxBaseQuickAdapter error: " + e.getMessage());
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        try {
            // Holders with no adapter position skip the base attach handling entirely, so that
            // logic runs only for bound items.
            if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                super.onViewAttachedToWindow(holder);
            }
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG, "NaxBaseQuickAdapter error:" + e.getMessage());
        }
    }
}
