/*
 * Pages through photos in a RecyclerView, loading each item's first string into a PhotoView as a
 * URL or a local file, with optional pinch zoom and a swipe-to-dismiss gesture. The swipe moves
 * the host activity's window through the WindowManager.LayoutParams passed to setActivity and
 * fades it as the finger travels. On release it either reports a dismissal through the listener
 * from setChildViewListener or animates the window back. Drag state lives in adapter fields shared
 * by every page, so setActivity, and setChildViewListener for long swipes, must be called before
 * the user drags.
 */
package com.syrerix.home.adapter;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.Rotate;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.syrerix.home.R;
import com.syrerix.home.common.config.ConfigDevice;
import com.syrerix.home.common.listener.NaxViewClickListener;

import java.io.File;
import java.util.List;

public class PhotoPagerAdapter extends RecyclerView.Adapter<PhotoPagerAdapter.ImageViewHolder> {
    private final Context context;
    /**
     * Each entry is an array, but only index 0, the image path or URL, is read.
     */
    private final List<String[]> items;
    private WindowManager.LayoutParams layoutParams;
    /**
     * isDragging, initialY and deltaY track the one gesture in progress and are shared by all
     * pages; initialY at -9999 marks a gesture that is no longer a single-finger drag.
     */
    private boolean isDragging = false;
    private float initialY = 0;
    private Activity activity;
    private NaxViewClickListener listener;
    private float deltaY;
    private boolean isZoomable = true;//支持手势缩放(默认true)
    private boolean isDrag = true;//支持下滑(默认true)
    /**
     * Set through setDeviceType; a pot device type rotates and shrinks every bound photo view.
     */
    private String deviceType = "";


    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private final PhotoView photoView;

        public ImageViewHolder(@NonNull View view) {
            super(view);
            photoView = view.findViewById(R.id.photoview);
        }

    }

    public PhotoPagerAdapter(Context context, List<String[]> items) {
        this.items = items;
        this.context = context;
    }

    public PhotoPagerAdapter(Context context, List<String[]> items, boolean isZoomable, boolean isDrag) {
        this.items = items;
        this.context = context;
        this.isZoomable = isZoomable;
        this.isDrag = isDrag;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero pages.
        if (items == null || items.isEmpty()) {
            return 0;
        } else {
            return items.size();
        }
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_pager, parent, false);
        return new ImageViewHolder(view);
    }

    public void setActivity(Activity activity, WindowManager.LayoutParams layoutParams) {
        this.activity = activity;
        this.layoutParams = layoutParams;
    }

    public void setChildViewListener(NaxViewClickListener listener) {
        this.listener = listener;
    }

    public void setDeviceType(String type) {
        this.deviceType = type;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        String path = items.get(position)[0];
        // Any path containing "http" loads as a URL; other paths load as local files, and the
        // bitmap is rotated 90 degrees when the file name matches a pot device.
        if (path.contains("http")) {
            Glide.with(context).load(path).into(holder.photoView);
        } else {
            if (ConfigDevice.isPotDeviceName(path)) {
                Glide.with(context).load(new File(path)).transform(new Rotate(90)).into(holder.photoView);
            } else {
                Glide.with(context).load(new File(path)).into(holder.photoView);
            }
        }

        // This rotation and scale apply to the view itself, on top of any bitmap rotation above.
        if (!TextUtils.isEmpty(deviceType) && ConfigDevice.isPotDevice(deviceType)) {
            holder.photoView.setRotation(90);
            holder.photoView.setScaleX(0.75f);
            holder.photoView.setScaleY(0.75f);
        }

        holder.photoView.setZoomable(this.isZoomable);
        // With drag off, no custom touch listener is installed and PhotoView handles touches
        // alone.
        if (this.isDrag) {
            setupDragDistribute(holder.photoView);
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void setupDragDistribute(PhotoView photoView) {

        // Kept so that events not consumed in onTouch can still reach PhotoView's zoom and pan
        // handling.
        final PhotoViewAttacher attacher = photoView.getAttacher();
        photoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float currentScale = photoView.getScale();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialY = event.getRawY();
                        isDragging = false;
                        // 继续按移动处理
                    case MotionEvent.ACTION_MOVE:
                        // Dragging applies only to one finger on an unzoomed image; otherwise
                        // initialY becomes -9999 and the rest of the gesture passes through until
                        // the next down.
                        if (event.getPointerCount() == 1 && currentScale <= 1.0f && initialY != -9999) { // 仅处理单指拖动
                            deltaY = event.getRawY() - initialY;
                            // Movement must exceed the system touch slop before a drag starts, so
                            // small jitters stay taps.
                            if (Math.abs(deltaY) > ViewConfiguration.get(activity).getScaledTouchSlop()) {
                                isDragging = true;
                            }

                            if (isDragging) {
                                layoutParams.y = (int) deltaY;
                                // The window follows the finger and fades with distance: deltaY
                                // 300 gives alpha 0.7, and 1000 or more gives 0.
                                layoutParams.alpha = 1.0f - Math.min(1.0f, Math.abs(deltaY) / 1000);
                                activity.getWindow().setAttributes(layoutParams);
                                photoView.setY(deltaY); // 图片随手指移动
                                return true; // 事件已处理
                            }
                        } else {
                            initialY = -9999;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A release more than 200 pixels from the start counts as a dismiss: the
                        // listener gets onClick with 0 and then 1, so it must be set.
                        if (isDragging && event.getPointerCount() == 1 && initialY != -9999) {
                            deltaY = event.getRawY() - initialY;
                            if (Math.abs(deltaY) > 200) {
                                listener.onClick(photoView, 0);
                                listener.onClick(photoView, 1);
                            } else {
                                restoreWindow(photoView);
                            }
                            return true;
                        } else {
                            // A release without a drag still runs restoreWindow on an unzoomed
                            // image, putting the window and photo back at 0.
                            if (currentScale <= 1.0f) {
                                restoreWindow(photoView);
                            }
                        }
                        break;
                }
                // Events not consumed above go to the attacher so that zoom, pan and taps keep
                // working.
                return attacher.onTouch(v, event);
            }

        });
    }

    /**
     * Animates layoutParams.y from its current value back to 0 over 200 ms, resetting alpha to 1
     * on every frame, while the photo jumps back to 0 at once.
     */
    private void restoreWindow(PhotoView photoView) {
        // 恢复窗口到原位
        ValueAnimator animator = ValueAnimator.ofInt(layoutParams.y, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                layoutParams.y = (int) animation.getAnimatedValue();
                layoutParams.alpha = 1.0f;
                activity.getWindow().setAttributes(layoutParams);
            }
        });
        animator.setDuration(200);
        animator.start();
        photoView.setY(0);
    }
}
