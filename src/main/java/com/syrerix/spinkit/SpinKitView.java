/*
 * Draws a clockwise ring of eight dots whose opacity fades behind a moving head dot, driven by a
 * ValueAnimator that runs only while the view is attached and shown.
 */
package com.syrerix.spinkit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading spinner: a ring of eight dots, the brightest going round once a second while the view
 * is shown.
 */
public class SpinKitView extends View {
    private static final int DOTS = 8;
    private static final int COLOR = 0xFF3D5AFE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Counts 0..8 each second, linearly and forever; the update listener folds the final 8 back to
     * 0, so head stays in 0..7.
     */
    private final ValueAnimator animator = ValueAnimator.ofInt(0, DOTS);
    private int head;

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(COLOR);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            head = (int) a.getAnimatedValue() % DOTS;
            invalidate();
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 40 dp square by default, e.g. 80 px at density 2, and resolveSize gives way
        // to exact or at-most sizes from the parent.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(Math.max(size, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(size, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The dot radius is a fifth of the half-size and the ring is inset by one dot radius, so
        // the dots reach the edge without clipping: 80 px gives dots of 8 and a ring of 32.
        float dot = Math.min(cx, cy) / 5f;
        float ring = Math.min(cx, cy) - dot;
        for (int i = 0; i < DOTS; i++) {
            // The head dot is opaque; each one behind it is fainter.
            int behind = (head - i + DOTS) % DOTS;
            // Alpha falls by 255/8 per step: behind 0 gives 255 and behind 7 gives 255 - 223 = 32,
            // so no dot goes fully clear.
            paint.setAlpha(255 - behind * 255 / DOTS);
            // Dot 0 sits at the top and higher indices go clockwise, since x adds the sine and y
            // subtracts the cosine.
            double angle = 2 * Math.PI * i / DOTS;
            canvas.drawCircle(cx + (float) (ring * Math.sin(angle)), cy - (float) (ring * Math.cos(angle)), dot, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    /** Runs the animation only while the view is attached and shown. */
    private void updateAnimation() {
        if (animator == null) {
            // onVisibilityChanged can come from View's constructor, before the field is set.
            return;
        }
        // isShown also checks the ancestors, so hiding a parent stops the animator too; start is
        // skipped when the animator already runs, so the cycle is not restarted.
        if (isAttachedToWindow() && isShown()) {
            if (!animator.isStarted()) {
                animator.start();
            }
        } else {
            animator.cancel();
        }
    }
}
