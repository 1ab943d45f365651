package com.selbevia.android.utils;

import android.content.Context;

import com.selbevia.android.R;
import com.selbevia.android.helper.CommonHelper;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class DateUtils {

    /**
     * The day of the given time in milliseconds as yyyy-MM-dd.
     */
    public static String getDateFromLong3(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /**
     * The day of the given date as yyyy-MM-dd.
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * The localized day of the week of a yyyy-MM-dd date; "" when the text is no such date.
     */
    public static String getWeek(Context context, String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            return "";
        }
        String[] days = context.getResources().getStringArray(R.array.days_of_week);
        return days[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }

    /**
     * Minutes since midnight of an "HH:mm" time: "08:30" gives 510.
     */
    public static int convertTimeStrToMinute(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** Date and time as "yyyy-MM-dd HH:mm:ss", which date4j reads back. */
    public static String formatDateWithTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /**
     * The day as "MM-DD" in English, otherwise as "MM月DD日".
     */
    public static String shortDate(DateTime date, Context context) {
        return CommonHelper.isEnlishLanuage(context) ? date.format("MM-DD") : date.format("MM月DD日");
    }

    /**
     * Today as a date4j day.
     */
    public static DateTime getCurrentDate() {
        return new DateTime(formatDate(new Date()));
    }

    /**
     * A run time in minutes as "5h30m".
     */
    public static String convertDuration(int minutes) {
        return String.format(Locale.US, "%dh%02dm", minutes / 60, minutes % 60);
    }

    /**
     * Minutes from the "HH:mm" time start on to end, across midnight if end is earlier.
     */
    public static int getMinuteBetweenTimes(String start, String end) {
        return (convertTimeStrToMinute(end) - convertTimeStrToMinute(start) + 24 * 60) % (24 * 60);
    }

    /**
     * The given time in milliseconds as yyyy-MM-dd HH:mm:ss.
     */
    public static String getDateFromLong2(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * A time as getDateFromLong2 writes it, or null when the text is no such time.
     */
    public static Date dateFromString(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The given time in milliseconds as yyyy-MM-dd HH:mm in English, yyyy年MM月dd日 HH:mm otherwise.
     */
    public static String getDateFromLong5(long millis, Context context) {
        return new SimpleDateFormat(CommonHelper.isEnlishLanuage(context) ? "yyyy-MM-dd HH:mm" : "yyyy年MM月dd日 HH:mm",
                Locale.US).format(new Date(millis));
    }

    /**
     * The present time as getDateFromLong2 writes it.
     */
    public static String getProcessTime() {
        return getDateFromLong2(System.currentTimeMillis());
    }

    /**
     * A yyyy-MM-dd HH:mm time, or null when the text is no such time.
     */
    public static Date dateFromString4(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * True when bookingTime less advanceMillis is still ahead of now.
     */
    public static boolean isPassBookingTime(Date bookingTime, long advanceMillis) {
        return bookingTime != null && bookingTime.getTime() - advanceMillis > System.currentTimeMillis();
    }
}
