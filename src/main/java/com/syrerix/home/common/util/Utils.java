package com.syrerix.home.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.LocaleList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates, the system language and the clipboard.
 */
public class Utils {

    private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "HH:mm:ss"};

    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    /** Today as "yyyy-MM-dd", or now as "yyyy-MM-dd HH:mm:ss" with withTime. */
    public static String getCurrentDate(boolean withTime) {
        return transformTimestampToDate(getCurrentTimestamp(), withTime ? 0 : 1);
    }

    /** A time in ms as "yyyy-MM-dd". */
    public static String transformTimestampToDate(long timestamp) {
        return transformTimestampToDate(timestamp, 1);
    }

    /** A time in ms as 0: "yyyy-MM-dd HH:mm:ss", 1: "yyyy-MM-dd", 2: "HH:mm:ss". */
    public static String transformTimestampToDate(long timestamp, int format) {
        String pattern = format >= 0 && format < FORMATS.length ? FORMATS[format] : FORMATS[0];
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }

    /** "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm:ss.SSS" in ms; 0 if it does not parse. */
    public static long formatDatesToTimestamp(String date) {
        String pattern = date != null && date.indexOf('.') > 0 ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss";
        return parse(date, pattern);
    }

    /** "yyyy-MM-dd" (its midnight) in ms; 0 if it does not parse. */
    public static long formatDateToTimestamp(String date) {
        return parse(date, "yyyy-MM-dd");
    }

    private static long parse(String date, String pattern) {
        if (date == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Whole days from one time in ms to another. */
    public static long DayDff(long from, long to) {
        return (to - from) / (24 * 60 * 60 * 1000L);
    }

    /** The phone's language setting (not the app's own choice); the default locale if none. */
    private static Locale systemLocale() {
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        return locales.isEmpty() ? Locale.getDefault() : locales.get(0);
    }

    /** The system language, e.g. "en", "zh". */
    public static String getSysLanguage() {
        return systemLocale().getLanguage();
    }

    /** The system script, e.g. "Hans", "Hant", or "". */
    public static String getSysLanguageScript() {
        return systemLocale().getScript();
    }

    /** The system country, e.g. "US", "TW", or "". */
    public static String getSysCountry() {
        return systemLocale().getCountry();
    }

    /** Puts the text on the clipboard. */
    public static void copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
