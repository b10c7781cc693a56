/*
 * Draws a ripple: a repeating two-second ValueAnimator moves fraction from 0 to 1, each update
 * redraws, and onDraw paints three rings sized and faded by that fraction. running gates drawing,
 * and stopping makes the repeat listener end the animation at the next wave boundary.
 */
package com.syrerix.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Ripple: three rings spread from the centre to the edge, fading as they grow, one wave every two
 * seconds after start(). stop() lets the running wave finish; stopImmediately() clears at once.
 */
public class CircleSpreadView extends View {
    private static final int RINGS = 3;
    private static final int COLOR = 0xFF3D5AFE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float fraction;
    private boolean running;
    private boolean stopping;

    public CircleSpreadView(Context context) {
        this(context, null);
    }

    public CircleSpreadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(COLOR);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                // Repeat fires as a wave completes, so a pending stop ends the animation at a
                // boundary, not mid-wave.
                if (stopping) {
                    stopImmediately();
                }
            }
        });
    }

    public void start() {
        stopping = false;
        running = true;
        // If it is already animating, the current wave continues and only a pending stop is
        // cancelled.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    /**
     * Ends at the end of the running wave.
     */
    public void stop() {
        if (running) {
            stopping = true;
        }
    }

    public void stopImmediately() {
        running = false;
        stopping = false;
        animator.cancel();
        // Redraws with running false, which clears the rings at once.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the endless animator keeps invalidating a detached view.
        stopImmediately();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float max = Math.min(cx, cy);
        for (int i = 0; i < RINGS; i++) {
            // Ring i trails the first by i thirds of a wave.
            float f = (fraction + (float) i / RINGS) % 1f;
            // At f = 0, alpha is 160 and radius is 0; at f = 0.75, alpha is 40 and radius is 0.75
            // of max, which is half the shorter side. With fraction 0.8, ring 1 sits at (0.8 +
            // 1/3) % 1 ≈ 0.13.
            paint.setAlpha((int) (160 * (1 - f)));
            canvas.drawCircle(cx, cy, max * f, paint);
        }
    }
}
