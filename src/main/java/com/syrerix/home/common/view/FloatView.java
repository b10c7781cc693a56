package com.syrerix.home.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.syrerix.home.R;

/**
 * Small round view floating over the whole screen (added to the activity's content root); the user
 * can drag it anywhere inside the root.
 */
public class FloatView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;

    public FloatView(Context context) {
        super(context);
        paint.setColor(ContextCompat.getColor(context, R.color.views_accent));
    }

    /**
     * Adds the view at the right edge of root, a third of the way down. Attaching again moves it
     * from its former parent.
     */
    public void attachToActivity(ViewGroup root) {
        detach();
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        root.addView(this, lp);
        post(() -> {
            setX(root.getWidth() - size);
            setY(root.getHeight() / 3f);
        });
    }

    public void detach() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                View parent = (View) getParent();
                if (parent != null) {
                    // Moves by the finger's travel, kept inside the parent.
                    setX(Math.max(0, Math.min(parent.getWidth() - getWidth(), getX() + event.getRawX() - lastX)));
                    setY(Math.max(0, Math.min(parent.getHeight() - getHeight(), getY() + event.getRawY() - lastY)));
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
