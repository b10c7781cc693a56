/*
 * Lists the people a device has been shared with, one swipeable row each. Each row shows the
 * recipient's name and avatar, the share time followed by a suffix string, and an option button. A
 * tap on that button reaches the listener with the row's position. The row sits in a
 * HorizontalScrollView that starts from the item's open flag and snaps open or closed based on the
 * horizontal distance between touch down and touch up. A positive widthPixels fixes the width of
 * the content area beside the option.
 */
package com.syrerix.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.syrerix.home.R;
import com.syrerix.home.base.NaxBaseQuickAdapter;
import com.syrerix.home.bean.ShareListByCodeBean;
import com.syrerix.home.common.listener.NaxViewClickListener;
import com.syrerix.home.common.util.Utils;

import java.util.List;

public class SharingListAdapter extends NaxBaseQuickAdapter<ShareListByCodeBean.ShareDataBean, QuickViewHolder> {

    private final Context context;
    private final List<ShareListByCodeBean.ShareDataBean> list;
    private final NaxViewClickListener listener;
    private final String sharingType;

    /**
     * Shared by all rows: each row's touch handler stores its gesture's down and up x here between
     * events.
     */
    private float downX;
    private float upX;
    private int widthPixels;


    public SharingListAdapter(@NonNull List<ShareListByCodeBean.ShareDataBean> data, Context context, String type,NaxViewClickListener l)
    {
        super(data);
        this.context = context;
        this.sharingType = type;
        this.listener = l;
        this.list = data;
    }

    public void setWidthPixels(int widthPixels){
        this.widthPixels = widthPixels;
    }

    @SuppressLint({"RecyclerView","SetTextI18n","ClickableViewAccessibility"})
    @Override
    protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable ShareListByCodeBean.ShareDataBean item) {
        ImageView imageView = holder.getView(R.id.ivDevice);
        TextView tvOption = holder.getView(R.id.tvOption);
        // The label is set on every bind, so every row shows NAX_text_462 on its option button.
        tvOption.setText( context.getString(R.string.NAX_text_462));

        // The listener is reattached on each bind and captures the position from that bind.
        tvOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onClick(v,position);
                }
            }
        });

        TextView tvTitle = holder.getView(R.id.tvSharingTitle);

        TextView tvContent = holder.getView(R.id.tvSharingContent);
            tvTitle.setText(item.getAcceptUserName());
            // createTime is handed to the formatter directly with mode 1, then a space and
            // NAX_text_460 are appended.
            tvContent.setText(Utils.transformTimestampToDate(item.getCreateTime(),1) + " " + context.getString(R.string.NAX_text_460));
            // The avatar is only loaded when a portrait value is present, circle-cropped, with
            // head_picture shown if the load fails. When it is null, the image view is left as the
            // recycled holder had it.
            if (item.getAcceptPortrait()!=null){
                Glide.with(context).load(item.getAcceptPortrait()).circleCrop().error(R.mipmap.head_picture).into(imageView);

            }


        LinearLayout llContentLeft = holder.getView(R.id.llContentLeft);
        // New params replace the layout's own, keeping only the width with wrap-content height; a
        // width of 0 or less keeps the layout's params.
        if (widthPixels>0){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = widthPixels;
            llContentLeft.setLayoutParams(params);
        }

        HorizontalScrollView horizontalScrollView = holder.getView(R.id.horizontalScrollView);

        // Restored on every bind because recycled holders keep the previous row's scroll: open
        // items start at x 1000 and closed items at 0.
        if (item.isOpen()){
            horizontalScrollView.setScrollX(1000);
        }else {
            horizontalScrollView.setScrollX(0);
        }
        horizontalScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener(){

            private int lastScrollX = 0;


            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Logs each new horizontal offset under the tag onScrollChange.
                Log.i("onScrollChange",scrollX+"");
                lastScrollX = scrollX;


            }
        });

        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // 监听滑动的方向，进行滑收缩效果
                        upX = (int)event.getX();
                        // For example, down at x 300 and up at 250 gives 50, above 20, so the row
                        // snaps to 1000. From 250 to 300 it gives -50, so the row snaps to 0.
                        // Gestures within 20 pixels leave the scroll as the finger left it.
                        if (downX - upX > 20) {
                            horizontalScrollView.setScrollX(1000);
                        }
                        if (downX - upX < -20) {
                            horizontalScrollView.setScrollX(0);
                        }

                        break;
                }
                // Returning false leaves normal scroll handling to HorizontalScrollView; the snap
                // is only added at release.
                return false;
            }
        });
    }

    @NonNull
    @Override
    protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {

        // Every viewType gets the same item_sharing_list row.
        return new QuickViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sharing_list,parent,false));
    }
}
