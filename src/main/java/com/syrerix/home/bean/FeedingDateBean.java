/*
 * Holds one feeding date range as start and end longs, a feedingDay string, a yyMM string, a
 * weekDays string array and a Calendar for the current week.
 */
package com.syrerix.home.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;

public class FeedingDateBean implements Serializable {
	/**
	 * Numeric fields start at 0 and weekDays at a zero-length array, so toString and loops over
	 * getWeekDays work before any setter runs.
	 */
	private long  startDate=0;
	private long endDate=0;
	private String feedingDay="";
	private String yyMM="";
	private String[] weekDays=new String[0];
	/**
	 * The only field with no initial value, so getCurrentWeek returns null until set. toString
	 * leaves it out.
	 */
	private Calendar currentWeek;

	public void setCurrentWeek(Calendar currentWeek) {
		this.currentWeek = currentWeek;
	}

	public Calendar getCurrentWeek() {
		return currentWeek;
	}

	public  void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setFeedingDay(String feedingDay) {
		this.feedingDay = feedingDay;
	}

	public String getFeedingDay() {
		return feedingDay;
	}

	public void setYM(String yyMM) {
		this.yyMM = yyMM;
	}

	public String getYM() {
		return yyMM;
	}

	/**
	 * Stores the array reference as given, so later changes the caller makes to the array show
	 * through getWeekDays. Passing null replaces the zero-length default.
	 */
	public void setWeekDays(String[] weekDays) {
		this.weekDays = weekDays;
	}

	public String[] getWeekDays() {
		return weekDays;
	}

	public FeedingDateBean() {
	}

	@Override
	public String toString() {
		return "FeedingDateBean{" +
				"startDate=" + startDate +
				", endDate=" + endDate +
				", feedingDay='" + feedingDay + '\'' +
				", yyMM='" + yyMM + '\'' +
				", weekDays=" + Arrays.toString(weekDays) +
				'}';
	}
}
