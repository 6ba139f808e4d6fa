package com.beltelio.models;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.beltelio.api.SipUri;

/**
 * The phone's contact that has a call's SIP address, if any.
 */
public class CallerInfo {

    public boolean contactExists;
    public Uri contactContentUri;

    /** Looks the address up in the phone's contacts (a query: not on the main thread). */
    public static CallerInfo getCallerInfoFromSipUri(Context context, String sipUri) {
        // With no matching contact, or a failed query, contactExists stays false and
        // contactContentUri stays null.
        CallerInfo info = new CallerInfo();
        SipUri.ParsedSipContactInfos address = SipUri.parseSipContact(sipUri);
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID},
                ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS + "=?",
                new String[]{ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE, address.userName + "@" + address.domain}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                info.contactExists = true;
                // When several contacts share the address, only the first row is used.
                info.contactContentUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
            }
        } catch (RuntimeException noContacts) {
            // without access to the contacts the caller is shown by address
        }
        return info;
    }
}
