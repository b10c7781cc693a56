/*
 * Presents a bottom-anchored month calendar in which only dates from a list of yyyyMMdd strings
 * can be picked, and reports the picked date to an OnDateSelectedListener. The constructor does
 * all the setup: it inflates the layout, styles the window, registers this object for the
 * CalendarView's intercept, select, month and year callbacks, gives every listed date a scheme
 * mark, and optionally scrolls to a preselected date. onCalendarIntercept blocks the unlisted
 * dates, onCalendarSelect records the current pick, and the confirm button reports that pick. The
 * month and year callbacks and the two arrow buttons keep the year/month header in step with the
 * view.
 */
package com.syrerix.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.syrerix.home.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarDialog extends Dialog implements CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener, CalendarView.OnCalendarInterceptListener {
    private TextView cancel;
    private TextView confirm;

    private CalendarLayout calendarLayout;
    private CalendarView mCalendarView;
    private ImageView leftIV;
    private ImageView rightIV;
    private TextView tyearAndmonth;
    /**
     * Optional; when it is null, confirm only dismisses and reports nothing.
     */
    private OnDateSelectedListener mListener;
    /**
     * The last date passed to onCalendarSelect; confirm reads its year, month and day.
     */
    private Calendar calendarSelected;
    /**
     * The allowed dates, each as a yyyyMMdd string; used both for the scheme marks and by
     * onCalendarIntercept.
     */
    private List<String> selectablelist;
    private String selectData;

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mListener = listener;


    }

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    /**
     * Both selectablelist entries and selectData are cut at fixed offsets 0-4, 4-6 and 6-8, so a
     * string shorter than eight characters throws StringIndexOutOfBoundsException and non-digits
     * throw NumberFormatException.
     */
    public CalendarDialog(@NonNull Context context, List<String> selectablelist,String selectData) {
        super(context);
        setContentView(R.layout.dialog_calendar);
        calendarLayout = findViewById(R.id.calendarLayout);
        mCalendarView = findViewById(R.id.calendarView);
        cancel = findViewById(R.id.tv_cancel);
        confirm = findViewById(R.id.tv_confirm);
        leftIV = findViewById(R.id.iv_left);
        rightIV = findViewById(R.id.iv_right);
        tyearAndmonth = findViewById(R.id.tv_year_month);
        this.selectablelist = selectablelist;
        this.selectData = selectData;


        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM; // 显示在底部

        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.NullAnimationDialog);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mCalendarView.setOnCalendarInterceptListener(this);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnMonthChangeListener(this);

        if (selectablelist != null && !selectablelist.isEmpty()) {
            Map<String, Calendar> map = new HashMap<>();
            for (String str : selectablelist) {
                int year = Integer.parseInt(str.substring(0, 4));
                int month = Integer.parseInt(str.substring(4, 6));
                int day = Integer.parseInt(str.substring(6, 8));
                // Each listed date gets a scheme entry with the same color and a single-space
                // label.
                map.put(getSchemeCalendar(year, month, day,
                        0xFF40db25, " ").toString(), getSchemeCalendar(year, month, day,
                        0xFF40db25, " "
                ));
                // This runs on every pass with the growing map, so the final call carries every
                // listed date.
                mCalendarView.setSchemeDate(map);
            }
        }

        calendarLayout.setModeOnlyMonthView();
        // Scrolls to the preselected date, parsed with the same fixed offsets as the list entries.
        if(selectData!=null&&!selectData.isEmpty())
            mCalendarView.scrollToCalendar(Integer.parseInt(selectData.substring(0, 4)), Integer.parseInt(selectData.substring(4, 6)), Integer.parseInt(selectData.substring(6, 8)));

        // The header starts from the preselected month, or getCurYear/getCurMonth when none is
        // given; onMonthChange and onYearChange keep it updated afterwards.
        if(selectData!=null&&!selectData.isEmpty())
            initYearMonth(Integer.parseInt(selectData.substring(0, 4)), Integer.parseInt(selectData.substring(4, 6)));
        else
            initYearMonth(mCalendarView.getCurYear(), mCalendarView.getCurMonth());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // Reports the date last recorded by onCalendarSelect and then closes the
                    // dialog.
                    mListener.onDateSelected(calendarSelected.getYear(), calendarSelected.getMonth(), calendarSelected.getDay());
                    dismiss();
                }
                dismiss();
            }
        });
        leftIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrows page the calendar back or forward by one step.
                mCalendarView.scrollToPre();
            }
        });
        rightIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCalendarView.scrollToNext();
            }
        });

    }

    /**
     * 添加一个label
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Log.e("getSchemeCalendar", "getSchemeCalendar: " + year + "  " + month + "  " + day);
        // Builds a standalone Calendar for one day that carries the scheme color and label; it is
        // used only to mark dates in setSchemeDate.
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);//可以设置标记物
        return calendar;
    }

    //显示年月
    private void initYearMonth(int year, int month) {
        // Pads single-digit months, so month 3 of year Y shows "Y / 03" and month 11 shows "Y /
        // 11".
        if (month < 10) {
            tyearAndmonth.setText(year + " / " + "0" + month);
        } else {
            tyearAndmonth.setText(year + " / " + month);

        }
    }

    @Override
    public boolean onCalendarIntercept(Calendar calendar) {
        // Rebuilds the yyyyMMdd form with month and day padded to two digits, so month 3 and day 7
        // become "03" and "07"; the year is not padded, so only four-digit years can equal a list
        // entry.
        String cDay = calendar.getDay() < 10 ? "0" + calendar.getDay() : "" + calendar.getDay();

        String cMonth = calendar.getMonth() < 10 ? "0" + calendar.getMonth() : "" + calendar.getMonth();


        String result = calendar.getYear() + cMonth + cDay;

        // Returning false lets a listed date be selected; with a null or empty list the method
        // returns true for every date, so no date can be picked.
        if (selectablelist != null && !selectablelist.isEmpty()) {
            for (String item : selectablelist) {
                if (result.equals(item)) {
                    return false;
                }
            }
        }


        return true;
    }

    @Override
    public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // isClick is not checked, so any select callback replaces the stored pick.
        this.calendarSelected = calendar;

    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }

    @Override
    public void onMonthChange(int year, int month) {
        Log.e("onMonthChange", " -- " + year + "  --  " + month);
        // Keeps the header on the month now in view.
        initYearMonth(year, month);
    }

    @Override
    public void onYearChange(int year) {
        Log.e("onYearChange", " 年份变化 " + year);
        // Pairs the new year with the CalendarView's getCurMonth rather than with the month in
        // view.
        initYearMonth(year, mCalendarView.getCurMonth());
    }


}
