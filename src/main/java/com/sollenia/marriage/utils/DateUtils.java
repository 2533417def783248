package com.sollenia.marriage.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration texts. Times given as "seconds" are unix seconds.
 */
public class DateUtils {

    /**
     * @return e.g. "20240131_093005", for file names
     */
    public static String formatCompactDate(long seconds) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * @return the server's day format, "yyyy-MM-dd"
     */
    public static String formatDate(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * Reads a "yyyy-MM-dd" day; an unreadable text gives the current time.
     */
    public static Date parseDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /**
     * @return a play position in milliseconds as "mm:ss", or "h:mm:ss" from one hour on
     */
    public static String formatDuration(int ms) {
        int seconds = ms / 1000;
        if (seconds >= 3600) {
            return formatDurationHms(seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * @return a count-down in seconds as "HH:mm:ss"
     */
    public static String formatDurationHms(int seconds) {
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    public static boolean isSameDay(long ms1, long ms2) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(ms1);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(ms2);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(long ms) {
        return isSameDay(ms, System.currentTimeMillis());
    }
}
