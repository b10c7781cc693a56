/*
 * Computes the day, week and month ranges that a feeding-history view pages through. Each method
 * changes a FeedingDateBean in place and returns it, or returns null when the step would pass a
 * limit. Two fields carry state between calls: getCurrentDay sets timestampOfTheDay and
 * getCurrentMonth sets currentYM. The next-day, next-week and next-month methods compare against
 * those fields, so the current-* methods must run first. The previous-* methods stop at
 * firstTimestamp or at January 1970.
 */
package com.syrerix.home.common.util;

import android.util.Log;

import com.syrerix.home.bean.FeedingDateBean;
import com.syrerix.home.common.config.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class FeedingCalculateDatesUtils {

    /**
     * Upper bound for paging forward. It starts as the time of construction and becomes 23:59:59
     * of today once getCurrentDay runs.
     */
    private long timestampOfTheDay = Utils.getCurrentTimestamp();

    /**
     * Stays empty until getCurrentMonth runs; before then getNextMonth never finds a match and
     * never returns null.
     */
    private String currentYM = "";

    /**
     * Lower bound for paging backward by day and by week.
     */
    private final long firstTimestamp = Utils.formatDatesToTimestamp("1970-01-01 00:00:01");

    public FeedingDateBean getCurrentDay(FeedingDateBean dateBean) {
        String feedingDay = Utils.getCurrentDate(false);
        long startDate = Utils.formatDatesToTimestamp(feedingDay + " 00:00:00");
        long endDate = Utils.formatDatesToTimestamp(feedingDay + " 23:59:59");
        dateBean.setFeedingDay(feedingDay);
        dateBean.setStartDate(startDate);
        dateBean.setEndDate(endDate);
        timestampOfTheDay = endDate;
        return dateBean;
    }

    public FeedingDateBean getCurrentMonth(FeedingDateBean dateBean) {
        String ym = Utils.transformTimestampToDate(Utils.getCurrentTimestamp(), 1);
        // Drops the last three characters of the formatted date, leaving the year-month text that
        // getNextMonth and getPreviousMonth split on "-".
        currentYM = ym.substring(0, ym.length() - 3);
        dateBean.setYM(currentYM);
        return dateBean;
    }

    public FeedingDateBean getCurrentWeekDates(FeedingDateBean dateBean) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);

        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        // In Calendar, SUNDAY is 1 and MONDAY is 2, so this step moves back to Monday: on a
        // Wednesday (4) it adds -2. On a Sunday it adds +1, which reaches the next Monday, so the
        // step below subtracts 7 to get the Monday of the week that is ending.
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.MONDAY - currentDay);
        if (currentDay == Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -7);
        }

        String[] specificDays = new String[7];
        for (int i = 0; i < 7; i++) {
            String data = Config.DATE_FORMATTER_YMD.get().format(calendar.getTime());
            specificDays[i] = data;
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Log.i(Config.X_SMART_HOME_TAG, currentDay + ",---,2");
        Log.i(Config.X_SMART_HOME_TAG, Arrays.toString(specificDays));
        dateBean.setWeekDays(specificDays);
        // After the loop the calendar has moved seven days past that Monday, so it points to the
        // day after the last entry in weekDays.
        dateBean.setCurrentWeek(calendar);
        return dateBean;
    }

    public Map<String, String> getCurrentYMD() {
        Map<String, String> map = new HashMap<>();
        String format = Utils.getCurrentDate(false);
        // If the date has fewer than three "-" parts, the exception is swallowed and the map keeps
        // only the entries put so far.
        try {
            map.put("ymd", format);
            String[] strings = format.split("-");
            map.put("y", strings[0]);
            map.put("m", strings[1]);
            map.put("d", strings[2]);
        } catch (Exception ignored) {
        }
        Log.i("X_S", map.toString());
        return map;
    }

    public int getDaysInMonthManual(int year, int month) {
        // Leap years are those divisible by 4, except century years, which must be divisible by
        // 400: 2024 and 2000 give 29, and 1900 gives 28.
        if (month == 2) {
            // 处理闰年
            return (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) ? 29 : 28;
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            return 30;
        }
        return 31;
    }


    public FeedingDateBean getNextDay(FeedingDateBean dateBean) {
        long startTimestamp = dateBean.getStartDate();
        long endTimestamp = dateBean.getEndDate();
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, which fits in an int.
        startTimestamp += 24 * 60 * 60 * 1000;
        endTimestamp += 24 * 60 * 60 * 1000;
        // Returns null and leaves the bean unchanged when the shifted day would end after
        // timestampOfTheDay, so paging stops at today.
        if (endTimestamp > timestampOfTheDay) {
            return null;
        }
        dateBean.setFeedingDay(Utils.transformTimestampToDate(startTimestamp, 1));
        dateBean.setStartDate(startTimestamp);
        dateBean.setEndDate(endTimestamp);
        return dateBean;
    }


    public FeedingDateBean getNextMonth(FeedingDateBean dateBean) {
        String ym = dateBean.getYM();
        if (ym.equals(currentYM)) {
            return null;
        }
        String[] split = ym.split("-");
        int year = Integer.parseInt(split[0]);
        // December rolls over to the next year: "2023-12" becomes "2024-01". Months below 10 are
        // padded back to two digits.
        int month = Integer.parseInt(split[1]) + 1;
        if (month > 12) {
            year++;
            month = 1;
        }
        String months = month + "";
        if (month < 10) {
            months = "0" + month;
        }
        ym = year + "-" + months;
        dateBean.setYM(ym);
        return dateBean;
    }

    public FeedingDateBean getNextWeekDates(FeedingDateBean dateBean) {
        String[] weeks = dateBean.getWeekDays();
        String s = weeks[weeks.length - 1];
        long stmp = Utils.formatDateToTimestamp(s);
        // Returns null when the last day of the current week is already past timestampOfTheDay.
        if (stmp > timestampOfTheDay) {
            return null;
        }
        s = dateBean.getWeekDays()[6];
        String[] specificDays = new String[7];
        // Each pass parses the previous string and adds one day, so the new week starts on the day
        // after weekDays[6].
        for (int i = 0; i < 7; i++) {
            long timestamp = Utils.formatDateToTimestamp(s);
            timestamp += 24 * 60 * 60 * 1000;
            s = Utils.transformTimestampToDate(timestamp, 1);
            specificDays[i] = s;
        }
        dateBean.setWeekDays(specificDays);
        return dateBean;
    }


    public FeedingDateBean getPreviousDay(FeedingDateBean dateBean) {
        long startTimestamp = dateBean.getStartDate();
        long endTimestamp = dateBean.getEndDate();
        startTimestamp -= 24 * 60 * 60 * 1000;
        endTimestamp -= 24 * 60 * 60 * 1000;
        // Only the new start is checked against firstTimestamp. A null result leaves the bean
        // unchanged.
        if (startTimestamp < firstTimestamp) {
            return null;
        }
        dateBean.setFeedingDay(Utils.transformTimestampToDate(startTimestamp, 1));
        dateBean.setStartDate(startTimestamp);
        dateBean.setEndDate(endTimestamp);
        return dateBean;
    }

    public FeedingDateBean getPreviousMonth(FeedingDateBean dateBean) {
        String ym = dateBean.getYM();
        // Paging back stops at January 1970; otherwise "2024-01" becomes "2023-12".
        if (ym.contains("1970-01")) {
            return null;
        }
        String[] split = ym.split("-");
        int year = Integer.parseInt(split[0]);
        int month = Integer.parseInt(split[1]) - 1;
        if (month < 1) {
            year--;
            month = 12;
        }
        String months = month + "";
        if (month < 10) {
            months = "0" + month;
        }
        ym = year + "-" + months;
        dateBean.setYM(ym);
        return dateBean;
    }

    public FeedingDateBean getPreviousWeekDates(FeedingDateBean dateBean) {
        String s = dateBean.getWeekDays()[0];
        long stmp = Utils.formatDateToTimestamp(s);
        if (stmp < firstTimestamp) {
            return null;
        }
        s = dateBean.getWeekDays()[0];
        String[] specificDays = new String[7];
        // Fills the array from index 6 down to 0, so the new week ends the day before weekDays[0]
        // and starts seven days before it.
        for (int i = 7; i > 0; i--) {
            long timestamp = Utils.formatDateToTimestamp(s);
            timestamp -= 24 * 60 * 60 * 1000;
            s = Utils.transformTimestampToDate(timestamp, 1);
            specificDays[i - 1] = s;
        }
        dateBean.setWeekDays(specificDays);
        return dateBean;
    }


    /**
     * Returns 24 hourly labels, "00:00" through "23:00", in a new array on each call.
     */
    public String[] getTimes() {
        return new String[]{
                "00:00",
                "01:00",
                "02:00",
                "03:00",
                "04:00",
                "05:00",
                "06:00",
                "07:00",
                "08:00",
                "09:00",
                "10:00",
                "11:00",
                "12:00",
                "13:00",
                "14:00",
                "15:00",
                "16:00",
                "17:00",
                "18:00",
                "19:00",
                "20:00",
                "21:00",
                "22:00",
                "23:00",
        };
    }


}
