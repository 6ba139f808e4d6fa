package com.beltelio.chat.utility;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * How the chat screens show a message's day and time. Messages store their day as
 * {@link #DAY_FORMAT} and their time as milliseconds.
 */
public class DateFormatter {

    public static final String DAY_FORMAT = "yyyy-MM-dd";

    /** The heading of a day in a conversation: "Today", "Yesterday" or the day. */
    public static String getMessageTime(Context context, long timeStamp, String date) {
        if (DateUtils.isToday(timeStamp)) {
            return "Today";
        }
        if (DateUtils.isToday(timeStamp + DateUtils.DAY_IN_MILLIS)) {
            return "Yesterday";
        }
        return date;
    }

    /** The time of a conversation's last message: its time of day today, else as its day heading. */
    public static String getRecentMessageTime(Context context, long timeStamp, String date) {
        return DateUtils.isToday(timeStamp) ? Utils.getFormattedTime(timeStamp) : getMessageTime(context, timeStamp, date);
    }
}
