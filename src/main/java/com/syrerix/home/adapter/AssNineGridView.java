package com.syrerix.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.syrerix.home.bean.DeviceMediaBean;
import com.syrerix.home.common.listener.AssNiceGridViewListener;

import java.util.List;

/**
 * Grid of square pictures, three to a row, one cell per media of the adapter. The cells come from
 * the adapter and are filled by the image loader that all grids share. A tap on a cell goes to the
 * adapter's onImageItemClick and to the listener, with the cell's index and the grid's parent
 * position; a cell in selection mode takes its taps itself.
 */
public class AssNineGridView extends ViewGroup {
    private static final int COLUMNS = 3;
    private static ImageLoader imageLoader;

    private final int gap;
    private AssNiceGridViewListener assNiceGridViewListener;
    private int parentPosition;

    public interface ImageLoader {
        void onDisplayImage(Context context, AssNineGridViewWrapper imageView, DeviceMediaBean deviceMediaBean);

        /**
         * A bitmap already held for the url, or null.
         */
        Bitmap getCacheImage(String url);
    }

    public AssNineGridView(Context context) {
        this(context, null);
    }

    public AssNineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public void setAssNiceGridViewListener(AssNiceGridViewListener listener) {
        assNiceGridViewListener = listener;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    public void setAdapter(final AssNineGridViewAdapter adapter) {
        removeAllViews();
        final List<DeviceMediaBean> imageInfo = adapter.getImageInfo();
        for (int i = 0; imageInfo != null && i < imageInfo.size(); i++) {
            final int index = i;
            final DeviceMediaBean bean = imageInfo.get(i);
            AssNineGridViewWrapper cell = adapter.generateImageView(getContext(), bean);
            cell.setOnClickListener(v -> {
                adapter.onImageItemClick(getContext(), this, index, imageInfo);
                if (assNiceGridViewListener != null) {
                    assNiceGridViewListener.onItemClick(bean, index, parentPosition);
                }
            });
            addView(cell);
            if (imageLoader != null) {
                Bitmap cached = imageLoader.getCacheImage(bean.getSrc());
                if (cached != null) {
                    cell.setImageBitmap(cached);
                } else {
                    imageLoader.onDisplayImage(getContext(), cell, bean);
                }
            }
        }
        requestLayout();
    }

    /** Side of one square cell for the given width. */
    private int cellSize(int width) {
        return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - gap * (COLUMNS - 1)) / COLUMNS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Cell 4 of a grid is row 1, column 1.
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + gap);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + gap);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
