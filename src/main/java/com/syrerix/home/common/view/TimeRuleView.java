package com.syrerix.home.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.syrerix.home.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Ruler of one day (0 to 86399 seconds) that scrolls under a fixed middle line: the time under the
 * line is the current time. Dragging moves it (onTimeChanged while the finger moves,
 * onTimeReleased when it lifts, both as "HH:mm"); the recorded parts are drawn as bars. zoomIn and
 * zoomOut step between tick units of 1, 5, 10, 30 and 60 minutes; a step past either end only
 * tells the OnScaleLimitListener.
 */
public class TimeRuleView extends View {
    private static final int MAX_TIME = 24 * 3600 - 1;
    /** Seconds per tick at each scale, finest first. */
    private static final int[] UNIT_SECONDS = {60, 300, 600, 1800, 3600};
    /** Every sixth tick is long and labelled. */
    private static final int LABEL_TICKS = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float tickGap;
    private List<TimePart> timePartList = new ArrayList<>();
    private int scaleIndex = 2;
    private float currentTime;
    private float lastX;
    private OnTimeChangedListener onTimeChangedListener;
    private OnScaleLimitListener onScaleLimitListener;

    public TimeRuleView(Context context) {
        this(context, null);
    }

    public TimeRuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        tickGap = 10 * density;
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTimePartList(List<TimePart> timePartList) {
        this.timePartList = timePartList == null ? new ArrayList<>() : timePartList;
        invalidate();
    }

    /**
     * Moves the ruler so that the given second of the day is under the middle line.
     */
    public void setCurrentTime(int seconds) {
        currentTime = Math.max(0, Math.min(MAX_TIME, seconds));
        invalidate();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        onTimeChangedListener = listener;
    }

    public void setOnScaleLimitListener(OnScaleLimitListener listener) {
        onScaleLimitListener = listener;
    }

    /**
     * One step finer; at the finest scale it tells onReachMinScale instead.
     */
    public void zoomIn() {
        if (scaleIndex == 0) {
            if (onScaleLimitListener != null) {
                onScaleLimitListener.onReachMinScale();
            }
            return;
        }
        scaleIndex--;
        invalidate();
    }

    /**
     * One step coarser; at the coarsest scale it tells onReachMaxScale instead.
     */
    public void zoomOut() {
        if (scaleIndex == UNIT_SECONDS.length - 1) {
            if (onScaleLimitListener != null) {
                onScaleLimitListener.onReachMaxScale();
            }
            return;
        }
        scaleIndex++;
        invalidate();
    }

    /** Pixels per second at the current scale. */
    private float pixelsPerSecond() {
        return tickGap / UNIT_SECONDS[scaleIndex];
    }

    /** "HH:mm" of a second of the day: 52200 gives "14:30". */
    private static String format(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 3600, seconds % 3600 / 60);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging to the left brings later times under the line.
                float time = currentTime - (event.getX() - lastX) / pixelsPerSecond();
                currentTime = Math.max(0, Math.min(MAX_TIME, time));
                lastX = event.getX();
                invalidate();
                if (onTimeChangedListener != null) {
                    onTimeChangedListener.onTimeChanged(format((int) currentTime));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onTimeChangedListener != null) {
                    onTimeChangedListener.onTimeReleased(format((int) currentTime));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (60 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float height = getHeight();
        float pps = pixelsPerSecond();
        // The second shown at the left edge, and the x of any second t: centerX + (t - current) * pps.
        float leftTime = currentTime - centerX / pps;

        paint.setColor(ContextCompat.getColor(getContext(), R.color.views_part));
        for (TimePart part : timePartList) {
            float left = centerX + (part.startTime - currentTime) * pps;
            float right = centerX + (part.endTime - currentTime) * pps;
            canvas.drawRect(left, 0, Math.max(right, left + 2), height / 2f, paint);
        }

        paint.setColor(ContextCompat.getColor(getContext(), R.color.views_tick));
        int unit = UNIT_SECONDS[scaleIndex];
        int first = Math.max(0, (int) Math.ceil(leftTime / unit) * unit);
        float rightTime = currentTime + (getWidth() - centerX) / pps;
        for (int t = first; t <= Math.min(rightTime, MAX_TIME + 1); t += unit) {
            float x = centerX + (t - currentTime) * pps;
            boolean labelled = (t / unit) % LABEL_TICKS == 0;
            canvas.drawLine(x, 0, x, height * (labelled ? 0.35f : 0.2f), paint);
            if (labelled) {
                canvas.drawText(format(t), x, height * 0.75f, paint);
            }
        }

        paint.setColor(ContextCompat.getColor(getContext(), R.color.views_indicator));
        canvas.drawRect(centerX - 1, 0, centerX + 1, height, paint);
    }

    /**
     * A recorded span, in seconds of the day.
     */
    public static class TimePart {
        public int startTime;
        public int endTime;
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(String currentTime);

        void onTimeReleased(String currentTime);
    }

    public interface OnScaleLimitListener {
        void onReachMaxScale();

        void onReachMinScale();
    }
}
