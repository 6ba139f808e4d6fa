package com.beltelio.chat.utility;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * How the chat screens show a message's day and time. Messages store their day as
 * {@link #DAY_FORMAT} and their time as milliseconds.
 */
public class DateFormatter {

    public static final String DAY_FORMAT = "yyyy-MM-dd";
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static String day(long time) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. It uses the
        // local time zone, so days turn at local midnight.
        return new SimpleDateFormat(DAY_FORMAT, Locale.US).format(new Date(time));
    }

    /** The heading of a day in a conversation: "Today", "Yesterday" or the day. */
    public static String getMessageTime(Context context, long timeStamp, String date) {
        // date must be in DAY_FORMAT to match.
        long now = System.currentTimeMillis();
        if (day(now).equals(date)) {
            return "Today";
        }
        return day(now - DAY).equals(date) ? "Yesterday" : date;
    }

    /** The time of a conversation's last message: its time of day today, else as its day heading. */
    public static String getRecentMessageTime(Context context, long timeStamp, String date) {
        // For today this gives the time of day, like "09:05 PM".
        return day(System.currentTimeMillis()).equals(date) ? Utils.getFormattedTime(timeStamp) : getMessageTime(context, timeStamp, date);
    }
}
