/*
 * Renders shared devices in one of two modes chosen by pageType. Mode 1 is a tappable tile with
 * the device name and a type icon. Any other value gives a swipeable row with the device type,
 * share time and an option button, laid out inside a HorizontalScrollView whose left content can
 * be sized to widthPixels. In the swipeable mode, a touch listener compares where a gesture starts
 * and ends to snap the row open or closed, and each item's open flag sets the starting scroll when
 * it is bound. Both modes report taps to the same listener with the bound position.
 */
package com.syrerix.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.common.listener.NaxViewClickListener;
import com.syrerix.home.common.util.DeviceImageUtils;
import com.syrerix.home.common.util.Utils;

import java.util.List;

public class SharingDevicesAdapter extends NaxBaseQuickAdapter<DeviceListBean.DeviceDataBean, QuickViewHolder> {

    private final Context context;
    private final List<DeviceListBean.DeviceDataBean> list;
    private final NaxViewClickListener listener;
    /**
     * Set once in the constructor and tested in both onCreateViewHolder and onBindViewHolder, so
     * the inflated layout and the binding branch always match.
     */
    private int pageType;

    /**
     * These are adapter fields, not per-row state: every row's touch handler writes them, holding
     * a gesture's down and up x between its events.
     */
    private float downX;
    private float upX;
    /**
     * Zero by default, leaving the content width from the layout. It is only read during binding,
     * so only rows bound after the setter call use a new value.
     */
    private int widthPixels;


    public SharingDevicesAdapter(@NonNull List<DeviceListBean.DeviceDataBean> data, Context context, NaxViewClickListener l, int pageType)
    {
        super(data);
        this.context = context;
        this.listener = l;
        this.list = data;
        this.pageType = pageType;
    }

    public void setWidthPixels(int widthPixels){
        this.widthPixels = widthPixels;
    }

    @SuppressLint({"RecyclerView","SetTextI18n","ClickableViewAccessibility","UseCompatLoadingForDrawables"})
    @Override
    protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable DeviceListBean.DeviceDataBean item) {
        if (pageType ==1){
            ((TextView)holder.getView(R.id.tvDeviceName)).setText(item.getDevicesName());
            ImageView imageView = holder.getView(R.id.ivDevice);
            LinearLayout llSharingDevicesItem = holder.getView(R.id.llSharingDevicesItem);
            // The icon resource comes from the lowercased device type with -1 as the second
            // argument and is loaded through Glide from the drawable.
            Glide.with(context).load(context.getDrawable(DeviceImageUtils.getImgByType(item.getDevicesType().toLowerCase(),-1))).into(imageView);


            llSharingDevicesItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){
                        listener.onClick(v,position);
                    }
                }
            });
        }else {
            ImageView ivCamera = holder.getView(R.id.ivDevice);
            // Here the lookup uses 0 as the second argument and the resource is set directly. The
            // content line below parses createTime as a long, formats it with mode 1, then appends
            // a space and NAX_text_460.
            ivCamera.setImageResource(DeviceImageUtils.getImgByType(item.getDevicesType().toLowerCase(),0));
            ((TextView)holder.getView(R.id.tvSharingTitle)).setText(item.getDevicesType());


            ((TextView)holder.getView(R.id.tvSharingContent)).setText(Utils.transformTimestampToDate(Long.parseLong(item.getCreateTime()),1) + " " + context.getString(R.string.NAX_text_460));
            TextView tvOption = holder.getView(R.id.tvOption);
            tvOption.setText( context.getString(R.string.NAX_text_461));
            tvOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){
                        listener.onClick(v,position);
                    }
                }
            });
            LinearLayout llContentLeft = holder.getView(R.id.llContentLeft);
            // New params replace the existing ones, keeping only the width with wrap-content
            // height; when widthPixels is 0 or less, the layout's own params stay.
            if (widthPixels>0){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = widthPixels;
                llContentLeft.setLayoutParams(params);
            }

            HorizontalScrollView horizontalScrollView = holder.getView(R.id.horizontalScrollView);

            // Open items start at scroll x 1000 and closed ones at 0. This runs on every bind
            // because a recycled holder keeps the scroll position of the row it showed before.
            if (item.isOpen()){
                horizontalScrollView.setScrollX(1000);
            }else {
                horizontalScrollView.setScrollX(0);
            }
            horizontalScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener(){

                private int lastScrollX = 0;


                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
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
                            // If a gesture goes down at x 300 and up at 250, the difference of 50
                            // exceeds 20 and the row snaps to 1000. From 250 to 300 it is -50, so
                            // the row snaps to 0. Moves of 20 pixels or less either way leave the
                            // scroll where the finger left it, and upX drops any fraction through
                            // the int cast.
                            if (downX - upX > 20) {
                                horizontalScrollView.setScrollX(1000);
                            }
                            if (downX - upX < -20) {
                                horizontalScrollView.setScrollX(0);
                            }

                            break;
                    }
                    // Returning false lets HorizontalScrollView handle the same events as usual,
                    // so ordinary dragging still works and the snap is applied at release.
                    return false;
                }
            });
        }
    }

    @NonNull
    @Override
    protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        // Uses the same pageType test as binding: 1 inflates the tile layout, and anything else
        // inflates the swipeable list row.
        if (pageType ==1){
            return new QuickViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sharing_devices,parent,false));
        }else {
            return new QuickViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sharing_list,parent,false));
        }
    }
}
