// Stand-in for CalendarView (com.haibin.calendarview), written from this project's calls.
// A calendar of plain text cells: a row of weekday names, then the days of the shown month (or, in
// week mode, of the selected day's week). Today is the current day, and is selected at first. A
// tapped day is offered to the intercept listener first: a day it blocks shows grey and is reported
// through onCalendarInterceptClick; any other day becomes the selected one (filled) and is reported
// through onCalendarSelect. Days with a scheme get a dot in the scheme's colour. Paging to another
// month reports the new month, and the new year when it changes.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        /**
         * Never called in this stub, which has no selectable range; the library calls it when a
         * tapped day lies outside the range set with setRange.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private static final int SELECTED_COLOR = 0xFF2F6FD6;

    private final Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnCalendarInterceptListener interceptListener;
    private OnMonthChangeListener monthListener;
    private OnYearChangeListener yearListener;
    private Calendar selected;
    /** A day of the shown page: its month, or in week mode its week. */
    private Calendar anchor;
    private boolean weekOnly;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * The attribute set reaches only LinearLayout here, so the library's own XML attributes (week
     * start, colours, month and week view classes) are not read; this stub always starts weeks on
     * Sunday and uses fixed colours.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        selected = today();
        anchor = selected;
        refresh();
    }

    private static Calendar today() {
        return Calendar.of(java.util.Calendar.getInstance());
    }

    public int getCurYear() {
        return today().getYear();
    }

    public int getCurMonth() {
        return today().getMonth();
    }

    public int getCurDay() {
        return today().getDay();
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    /** Makes the day the selected one without reporting it. */
    public void setSelectStartCalendar(Calendar calendar) {
        if (calendar == null) return;
        selected = calendar;
        showPage(calendar);
    }

    /** The listener hears at once of the day selected now. */
    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
        if (listener != null) listener.onCalendarSelect(selected, false);
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
        refresh();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.clear();
        schemes.putAll(schemeDates);
        refresh();
    }

    public void clearSchemeDate() {
        schemes.clear();
        refresh();
    }

    public void scrollToCalendar(int year, int month, int day) {
        select(new Calendar(year, month, day), false);
    }

    /**
     * smoothScroll is ignored and the page is rebuilt at once, where the library animates the
     * scroll when it is true.
     */
    public void scrollToCurrent(boolean smoothScroll) {
        select(today(), false);
    }

    public void scrollToPre() {
        page(-1);
    }

    public void scrollToNext() {
        page(1);
    }

    void setWeekOnly(boolean weekOnly) {
        this.weekOnly = weekOnly;
        anchor = selected;
        refresh();
    }

    private void page(int direction) {
        java.util.Calendar c = anchor.toJava();
        if (weekOnly) {
            c.add(java.util.Calendar.DAY_OF_MONTH, 7 * direction);
        } else {
            c.set(java.util.Calendar.DAY_OF_MONTH, 1);
            c.add(java.util.Calendar.MONTH, direction);
        }
        showPage(Calendar.of(c));
    }

    private void select(Calendar day, boolean isClick) {
        if (interceptListener != null && interceptListener.onCalendarIntercept(day)) {
            interceptListener.onCalendarInterceptClick(day, isClick);
            return;
        }
        selected = day;
        showPage(day);
        if (selectListener != null) selectListener.onCalendarSelect(day, isClick);
    }

    private void showPage(Calendar day) {
        Calendar old = anchor;
        anchor = day;
        refresh();
        if (old.getYear() != day.getYear() || old.getMonth() != day.getMonth()) {
            if (monthListener != null) monthListener.onMonthChange(day.getYear(), day.getMonth());
            if (old.getYear() != day.getYear() && yearListener != null) yearListener.onYearChange(day.getYear());
        }
    }

    private void refresh() {
        removeAllViews();
        String[] names = new DateFormatSymbols().getShortWeekdays();
        LinearLayout header = row();
        for (int d = java.util.Calendar.SUNDAY; d <= java.util.Calendar.SATURDAY; d++) {
            header.addView(cell(names[d], Color.DKGRAY), cellParams());
        }
        addView(header);
        // Pages start on a Sunday: the anchor's week, or the week of its month's first day.
        java.util.Calendar c = anchor.toJava();
        int weeks = 1;
        if (!weekOnly) {
            c.set(java.util.Calendar.DAY_OF_MONTH, 1);
            int lead = c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
            weeks = (lead + c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + 6) / 7;
        }
        c.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
        for (int w = 0; w < weeks; w++) {
            LinearLayout week = row();
            for (int d = 0; d < 7; d++) {
                Calendar day = Calendar.of(c);
                boolean inPage = weekOnly || day.getMonth() == anchor.getMonth();
                week.addView(inPage ? dayCell(day) : cell("", Color.BLACK), cellParams());
                c.add(java.util.Calendar.DAY_OF_MONTH, 1);
            }
            addView(week);
        }
    }

    private TextView dayCell(Calendar day) {
        boolean blocked = interceptListener != null && interceptListener.onCalendarIntercept(day);
        TextView cell = cell(String.valueOf(day.getDay()), blocked ? Color.LTGRAY : Color.BLACK);
        if (day.equals(selected)) {
            GradientDrawable fill = new GradientDrawable();
            fill.setShape(GradientDrawable.OVAL);
            fill.setColor(SELECTED_COLOR);
            cell.setBackground(fill);
            cell.setTextColor(Color.WHITE);
            cell.setTypeface(Typeface.DEFAULT_BOLD);
        }
        Calendar scheme = schemes.get(day.toString());
        if (scheme != null) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(scheme.getSchemeColor());
            int size = dp(6);
            dot.setSize(size, size);
            cell.setCompoundDrawablesWithIntrinsicBounds(null, null, null, dot);
        }
        cell.setOnClickListener(v -> select(day, true));
        return cell;
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private TextView cell(String text, int color) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setTextColor(color);
        cell.setGravity(Gravity.CENTER);
        cell.setMinHeight(dp(40));
        return cell;
    }

    private LayoutParams cellParams() {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
