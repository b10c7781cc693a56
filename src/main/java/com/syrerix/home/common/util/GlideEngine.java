/*
 * Wraps Glide image loading into an ImageView: rounded-corner loads from a URL or a resource id,
 * and a center-cropped avatar load. createGlideEngine hands out one lazily created instance
 * through double-checked locking. Each load method first returns early when the context is null or
 * is an Activity that is finishing, so no request starts for a closing screen. Each method then
 * builds RequestOptions with animation off and the memory cache left on, and loads with
 * DiskCacheStrategy.RESOURCE. The rounded-corner loads also set a 20-second timeout.
 */
package com.syrerix.home.common.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syrerix.home.R;
import com.syrerix.home.common.banner.GlideRoundedCornersTransform;

public class GlideEngine {

    private static GlideEngine instance = null;
    private GlideEngine(){}
    /**
     * The second null check inside the lock keeps two threads that both saw null from creating two
     * instances.
     */
    public static GlideEngine createGlideEngine(){
        if(null == instance){
            synchronized (GlideEngine.class){
                if (null == instance){
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    /**
     * 设置统一的请求配置
     */
    public void loadRoundImage(@NonNull Context context,
                               @NonNull String url,
                               int radius,
                               @NonNull ImageView imageView) {

        // The parameter is annotated NonNull, but a null context still just returns without
        // loading.
        if (context == null) {
            return;
        }
        // Activity 已结束时不再加载
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
        }
        // optionalTransform applies the rounded corners only to resource types Glide can transform
        // and skips other types instead of failing. The radius goes to
        // GlideRoundedCornersTransform with all four corners rounded.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions
                .error(R.mipmap.img)
                .skipMemoryCache(false)
                //skipMemoryCache （是否跳过内存缓存） 设置true 不缓存到内存 false 缓存内存(默认)
                //关闭动画
                .dontAnimate()
                .optionalTransform(new GlideRoundedCornersTransform(radius, GlideRoundedCornersTransform.CornerType.ALL));

        Glide.with(context)
                .load(url)
                .timeout(20 * 1000)
                .apply(requestOptions)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imageView);
    }

    /**
     * 设置用户头像
     */
    public void loadUserHeadImage(@NonNull Context context,
                                  @NonNull String url,
                                  @NonNull ImageView imageView,
                                  int img) {
        if (context == null) {
            return;
        }
        // Activity 已结束时不再加载
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
        }
        RequestOptions requestOptions = new RequestOptions();
        requestOptions
                .error(img)
                //关闭动画
                .dontAnimate()
                .skipMemoryCache(false);
        // centerCrop fills the view and crops any overflow. With a null placeholder the view is
        // cleared while loading, and img is shown if the load fails.
        Glide.with(context).load(url)
                .centerCrop()
                .placeholder(null)
                .apply(requestOptions)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imageView);

    }

    /**
     * 设置统一的请求配置
     */
    public void loadRoundImage(@NonNull Context context,
                               @NonNull int resId,
                               int radius,
                               @NonNull ImageView imageView) {

        if (context == null) {
            return;
        }
        // Activity 已结束时不再加载
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
        }
        RequestOptions requestOptions = new RequestOptions();
        // Overload for a drawable resource id. error(null) means a failed load shows no fallback
        // image.
        requestOptions
                .error(null)
                .skipMemoryCache(false)
                //skipMemoryCache （是否跳过内存缓存） 设置true 不缓存到内存 false 缓存内存(默认)
                //关闭动画
                .dontAnimate()
                .optionalTransform(new GlideRoundedCornersTransform(radius, GlideRoundedCornersTransform.CornerType.ALL));

        Glide.with(context)
                .load(resId)
                .timeout(20 * 1000)
                .apply(requestOptions)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imageView);
    }

    /**
     * Same as the first URL overload, but the caller chooses the error drawable.
     */
    public void loadRoundImage(@NonNull Context context,
                               @NonNull String url,
                               int radius,
                               @NonNull ImageView imageView,
                               int errorImg) {

        if (context == null) {
            return;
        }
        // Activity 已结束时不再加载
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
        }
        RequestOptions requestOptions = new RequestOptions();
        requestOptions
                .error(errorImg)
                .skipMemoryCache(false)
                //skipMemoryCache （是否跳过内存缓存） 设置true 不缓存到内存 false 缓存内存(默认)
                //关闭动画
                .dontAnimate()
                .optionalTransform(new GlideRoundedCornersTransform(radius, GlideRoundedCornersTransform.CornerType.ALL));

        Glide.with(context)
                .load(url)
                .timeout(20 * 1000)
                .apply(requestOptions)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imageView);
    }
}
