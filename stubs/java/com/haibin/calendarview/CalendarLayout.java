// Stand-in for CalendarView (com.haibin.calendarview), written from this project's calls.
// The frame around a CalendarView: it chooses whether the calendar shows its whole month or only
// the week of the selected day.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {
    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setModeOnlyMonthView() {
        setWeekMode(this, false);
    }

    public void setModeOnlyWeekView() {
        setWeekMode(this, true);
    }

    private static void setWeekMode(ViewGroup group, boolean weekOnly) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CalendarView) {
                ((CalendarView) child).setWeekOnly(weekOnly);
            } else if (child instanceof ViewGroup) {
                setWeekMode((ViewGroup) child, weekOnly);
            }
        }
    }
}
