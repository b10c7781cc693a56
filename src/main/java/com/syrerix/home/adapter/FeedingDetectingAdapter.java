/*
 * Lists string items in the message row layout. Binding colours each row's content and time text
 * red, using the constructor's context. Row views are inflated from the context passed to
 * onCreateViewHolder.
 */
package com.syrerix.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.syrerix.home.R;
import com.syrerix.home.base.NaxBaseQuickAdapter;

import java.util.List;

public class FeedingDetectingAdapter extends NaxBaseQuickAdapter<String, QuickViewHolder> {

   /**
    * Held so that binding can resolve the red colour resource.
    */
   private final Context context;

    public FeedingDetectingAdapter(@NonNull List<? extends String> mData, Context context) {
        super(mData);
        this.context = context;

    }

    @Override
    protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable String s) {
        ImageView iv_prompt_icon = holder.getView(R.id.iv_prompt_icon);
        TextView tv_msg_content = holder.getView(R.id.tv_msg_content);
        TextView tv_msg_time = holder.getView(R.id.tv_msg_time);
        // Context.getColor resolves the colour resource to an ARGB int, using the context's theme.
        tv_msg_content.setTextColor(context.getColor(R.color.red));
        tv_msg_time.setTextColor(context.getColor(R.color.red));
    }

    @NonNull
    @Override
    protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        return new QuickViewHolder(view);
    }
}
