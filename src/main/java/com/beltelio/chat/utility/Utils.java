package com.beltelio.chat.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beltelio.chat.bean.ChatBody;

import org.jivesoftware.smack.packet.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * JID, time and connectivity helpers of the chat.
 */
public class Utils {

    /** The user part of a JID ("bob@xmpp.example/Beltelio" gives "bob"). */
    public static String getNumberFromJID(String jid) {
        if (jid == null) {
            return "";
        }
        int at = jid.indexOf('@');
        // Without '@' the whole JID minus its resource is returned; "bob/Beltelio" gives "bob".
        return at < 0 ? getBareJID(jid) : jid.substring(0, at);
    }

    /** A JID without its resource. */
    public static String getBareJID(String jid) {
        // null throws NullPointerException here, unlike in getNumberFromJID.
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    /** A user name or JID as the bare JID of a user on the app's domain. */
    public static String formatRosterJID(String user) {
        if (user == null) {
            return null;
        }
        // "bob" gives "bob" followed by SERVERATTHERSTE; a full JID just loses its resource.
        return user.contains("@") ? getBareJID(user) : user + PreferenceConstants.SERVERATTHERSTE;
    }

    /** A group id or JID as the bare JID of that group on the group-chat component. */
    public static String formatGroupJID(String group) {
        if (group == null) {
            return null;
        }
        // "42" gives "42@conference." followed by SERVER.
        return group.contains("@") ? getBareJID(group) : group + "@conference." + PreferenceConstants.SERVER;
    }

    public static String utf8UrlDecoding(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }

    public static String[] getArrayFromString(String text, String separator) {
        // The separator is quoted, so it is matched literally. "" gives no elements instead of one
        // empty one, and trailing empty fields are dropped.
        return text.isEmpty() ? new String[0] : text.split(java.util.regex.Pattern.quote(separator));
    }

    public static long getCurrentTimeInSec() {
        return System.currentTimeMillis() / 1000;
    }

    /** When (in seconds) a private message that lasts that many seconds from now evaporates. */
    public static long getDurationTimeForPrivateMessage(long seconds) {
        // 60 seconds at time 1,000,000 gives 1,000,060.
        return getCurrentTimeInSec() + seconds;
    }

    /** The time of day of a timestamp in milliseconds, as "hh:mm AM". */
    public static String getFormattedTime(long timeStamp) {
        // A 12-hour clock in the local time zone, with a new formatter on each call.
        return new SimpleDateFormat("hh:mm a", Locale.US).format(new Date(timeStamp));
    }

    /**
     * A message of a conversation (chatType 5000) or group (6000), as stored: its id is the
     * stanza id of m, its day and time are now.
     */
    public static ChatBody getChatBodyForChatType(String msg, String fromJid, String friendJid, String msgType,
                                                  String inOut, String status, Message m, String chatType, String ownerJid) {
        long now = System.currentTimeMillis();
        ChatBody chatBody = new ChatBody();
        chatBody.setOwnerJID(ownerJid);
        chatBody.setMsgFrom(fromJid);
        chatBody.setFriendJID(friendJid);
        chatBody.setMessageID(m.getStanzaId());
        chatBody.setMessage(msg);
        chatBody.setMessageType(msgType);
        chatBody.setInOutBound(inOut);
        chatBody.setStatus(status);
        chatBody.setProgress(PreferenceConstants.CHAT_PROGRESS);
        chatBody.setCategory(chatType);
        // Day and time are when this device stores the message, not when it was sent.
        chatBody.setDate(new SimpleDateFormat(DateFormatter.DAY_FORMAT, Locale.US).format(new Date(now)));
        chatBody.setTimeStamp(String.valueOf(now));
        chatBody.setPriority(PreferenceConstants.PRIORITY_NORMAL);
        return chatBody;
    }

    /** The name of the contact stored under that user name, or the name itself. */
    public static String contactExists(Context context, String name) {
        com.beltelio.Model.Contacts contact = new com.beltelio.database.DatabaseHandler(context).getContact(name);
        return contact == null ? name : contact.getUsername();
    }

    public static boolean checkInternetConn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when no network is active.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On recent Android versions getRunningServices lists only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
