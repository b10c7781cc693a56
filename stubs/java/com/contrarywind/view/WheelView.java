// Stand-in for the WheelView of Android-PickerView (com.contrarywind), written from this project's calls.
// A vertical wheel: five rows (sharing the wheel's height, if it has one) show the adapter's items
// around the selected one, which sits in the middle row in bold. Tapping a row or dragging the wheel up or down moves the selection; a
// non-cyclic wheel stops at its first and last item, a cyclic one goes round.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.contrarywind.adapter.WheelAdapter;

public class WheelView extends LinearLayout {
    private static final int ROWS = 5;
    private static final float TEXT_SP = 18f;

    private final TextView[] rows = new TextView[ROWS];
    private final int touchSlop;
    private WheelAdapter<?> adapter;
    private int current;
    private boolean cyclic = true;
    private float lineSpacingMultiplier = 1.6f;
    private float downY;
    private float lastY;
    private float dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        for (int i = 0; i < ROWS; i++) {
            TextView row = new TextView(context);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SP);
            row.setTextColor(i == ROWS / 2 ? Color.BLACK : Color.GRAY);
            if (i == ROWS / 2) row.setTypeface(Typeface.DEFAULT_BOLD);
            final int offset = i - ROWS / 2;
            row.setOnClickListener(v -> move(offset));
            rows[i] = row;
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight()));
        }
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        setCurrentItem(current);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        refresh();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        requestLayout();
    }

    public int getCurrentItem() {
        return current;
    }

    /** An index outside the items is brought back to the nearest one. */
    public void setCurrentItem(int index) {
        int count = count();
        current = count == 0 ? 0 : Math.max(0, Math.min(count - 1, index));
        refresh();
    }

    private void move(int steps) {
        int count = count();
        if (count == 0 || steps == 0) return;
        int target = current + steps;
        current = cyclic ? Math.floorMod(target, count) : Math.max(0, Math.min(count - 1, target));
        refresh();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** A wheel given a height shares it among its rows; else each row takes the line spacing. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(heightMeasureSpec) / ROWS;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = mode == MeasureSpec.EXACTLY ? size : mode == MeasureSpec.AT_MOST ? Math.min(size, rowHeight()) : rowHeight();
        for (TextView row : rows) {
            row.getLayoutParams().height = height;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int shownRowHeight() {
        int height = rows[0].getHeight();
        return height > 0 ? height : rowHeight();
    }

    private int rowHeight() {
        float textPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SP, getResources().getDisplayMetrics());
        return (int) (textPx * (1 + lineSpacingMultiplier));
    }

    private void refresh() {
        int count = count();
        for (int i = 0; i < ROWS; i++) {
            int index = current + i - ROWS / 2;
            if (count > 0 && cyclic) index = Math.floorMod(index, count);
            rows[i].setText(index >= 0 && index < count ? String.valueOf(adapter.getItem(index)) : "");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = lastY = ev.getY();
            dragged = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > touchSlop) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragged = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up by one row's height brings the next item to the middle.
                dragged += lastY - ev.getY();
                lastY = ev.getY();
                int steps = (int) (dragged / shownRowHeight());
                if (steps != 0) {
                    dragged -= steps * shownRowHeight();
                    move(steps);
                }
                return true;
            default:
                return true;
        }
    }
}
