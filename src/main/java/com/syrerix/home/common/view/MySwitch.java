package com.syrerix.home.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.syrerix.home.R;

/**
 * On/off switch drawn as a track with a round thumb. A tap does not flip it: the click listener
 * decides, with toggle() or setChecked() (often only once the device or server has answered).
 */
public class MySwitch extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;

    public MySwitch(Context context) {
        this(context, null);
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.max((int) (48 * density), getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max((int) (28 * density), getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2f;
        track.set(0, 0, getWidth(), height);
        paint.setColor(ContextCompat.getColor(getContext(), checked ? R.color.views_accent : R.color.views_off));
        canvas.drawRoundRect(track, radius, radius, paint);
        // The thumb sits at the right end when checked, at the left end when not.
        float cx = checked ? getWidth() - radius : radius;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.views_thumb));
        canvas.drawCircle(cx, radius, radius * 0.8f, paint);
    }
}
