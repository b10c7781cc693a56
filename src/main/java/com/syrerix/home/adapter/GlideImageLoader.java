/*
 * Fills a nine-grid cell with a thumbnail for a device media item and sets its caption from
 * getTimes. A ready bitmap takes priority. Otherwise type "1" loads the source as an image,
 * rotated 90 degrees when ConfigDevice.isPotDeviceName matches the source, and type "2" loads the
 * local file named by getBase64IMG. Any other type, or a video with an empty path, leaves the
 * image untouched.
 */
package com.syrerix.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.Rotate;
import com.syrerix.home.bean.DeviceMediaBean;
import com.syrerix.home.common.config.ConfigDevice;

import java.io.File;

public class GlideImageLoader implements AssNineGridView.ImageLoader {

    @Override
    public void onDisplayImage(Context context, AssNineGridViewWrapper imageView, DeviceMediaBean deviceMediaBean) {

        imageView.setMsg(deviceMediaBean.getTimes());

        if (deviceMediaBean.getBitmap() != null) {
            Glide.with(context).load(deviceMediaBean.getBitmap()).into(imageView);
        } else {
            if (deviceMediaBean.getType().equals("1")) {
                //如果是图片

                if (ConfigDevice.isPotDeviceName(deviceMediaBean.getSrc())) {
                    Glide.with(context).load(deviceMediaBean.getSrc()).transform(new Rotate(90)).into(imageView);
                } else {
                    Glide.with(context).load(deviceMediaBean.getSrc()).into(imageView);
                }
            } else if (deviceMediaBean.getType().equals("2")) {//如果是视频
                if (!TextUtils.isEmpty(deviceMediaBean.getBase64IMG())) {
                    Glide.with(context).load(new File(deviceMediaBean.getBase64IMG())).into(imageView);
                }
            }
        }
    }

    @Override
    public Bitmap getCacheImage(String url) {
        // No cache lookup is done; this always returns null.
        return null;
    }

}
