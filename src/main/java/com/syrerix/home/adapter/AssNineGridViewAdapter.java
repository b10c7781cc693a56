/*
 * Creates the image views for a nine-grid of device media items and holds the item list the grid
 * reads. generateImageView makes an AssNineGridViewWrapper tied to one bean and shows a
 * placeholder. For video items it also starts a GetVideoThumbnailTask with that view.
 */
package com.syrerix.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.syrerix.home.R;
import com.syrerix.home.bean.DeviceMediaBean;
import com.syrerix.home.presenter.GetVideoThumbnailTask;

import java.io.Serializable;
import java.util.List;

public class AssNineGridViewAdapter implements Serializable {
    protected Context context;
    private List<DeviceMediaBean> imageInfo;
    private int parentPosition;
    /**
     * Decoded lazily on the first video item and reused for later ones, so the placeholder bitmap
     * is decoded at most once per adapter.
     */
    private Bitmap defaultThumbnail;
    public AssNineGridViewAdapter(Context context, List<DeviceMediaBean> imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo;
        this.parentPosition = parentPosition;
    }

    public AssNineGridViewWrapper generateImageView(Context context, DeviceMediaBean deviceMediaBean) {
        AssNineGridViewWrapper imageView = new AssNineGridViewWrapper(context, null, deviceMediaBean);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.ic_default_color);
        // Type "2" marks a video; any other type keeps only the placeholder here.
        if (deviceMediaBean.getType().equals("2")) {
            Log.e("V720TAG","这个文件是视频文件 ");
            if(defaultThumbnail == null){
                defaultThumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_default_color);
            }
            GetVideoThumbnailTask task = new GetVideoThumbnailTask(deviceMediaBean, deviceMediaBean.getSrc(), imageView,defaultThumbnail);
            // Started after the placeholder is set; the view is returned without waiting for the
            // task.
            task.execute();
        }
        return imageView;
    }

    public List<DeviceMediaBean> getImageInfo() {
        return imageInfo;
    }

    public void setImageInfoList(List<DeviceMediaBean> imageInfo) {
        this.imageInfo = imageInfo;
    }

    /**
     * 图片点击事件，需要时由子类重写
     */
    public void onImageItemClick(Context context, AssNineGridView nineGridView, int index, List<DeviceMediaBean> imageInfo) {

    }


}
