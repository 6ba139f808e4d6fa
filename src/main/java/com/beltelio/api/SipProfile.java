package com.beltelio.api;

import android.content.Context;

import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.chat.utility.Utils;

/**
 * The SIP account: the signed-in user's, the only one, with the id ACCOUNT_ID.
 */
public class SipProfile {

    public static final long ACCOUNT_ID = 1;

    public long id;
    public String display_name;

    /** The account with that id, or null; the projection names the fields the caller reads. */
    public static SipProfile getProfileFromDbId(Context context, long accountId, String[] projection) {
        // The user name is the number inside the stored "xmpp_jid" value. The account exists only
        // while that number is non-empty.
        String username = Utils.getNumberFromJID(SharedPrefrence.getInstance(context).getValue("xmpp_jid"));
        if (accountId != ACCOUNT_ID || username.isEmpty()) {
            return null;
        }
        SipProfile profile = new SipProfile();
        profile.id = accountId;
        profile.display_name = username;
        return profile;
    }
}
