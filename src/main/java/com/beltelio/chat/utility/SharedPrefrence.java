/*
 * Each instance wraps the same private file, opened through the application context. Every setter
 * turns its data into one JSON or plain string and writes it through setValue, and the readers
 * parse it back. A reader gives an empty collection when its key is unset. On malformed text it
 * logs the error and returns what it had parsed before the error.
 */
package com.beltelio.chat.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltelio.chat.bean.Contact;
import com.beltelio.chat.bean.ProfileVCard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's own key-value store (one SharedPreferences file). Values are strings; lists and maps
 * are kept as JSON text. A key that was never set reads as "".
 */
public class SharedPrefrence {

    /**
     * These are key names for the store. FALSE instead holds a value, the text form of a boolean,
     * since everything is kept as a String.
     */
    public static final String FALSE = "false";
    public static final String evapEnabled = "evapEnabled";
    public static final String mMintute = "mMintute";
    public static final String mSec = "mSec";
    public static final String GROUP_SYNCING_REQUEST = "GROUP_SYNCING_REQUEST";
    public static final String SYNCING_REQUEST = "SYNCING_REQUEST";
    public static final String FETCH_USER_REQUEST = "FETCH_USER_REQUEST";
    public static final String ORG_NAME = "ORG_NAME";
    public static final String PRIVATE_MESSAGE_LIST = "PRIVATE_MESSAGE_LIST";
    public static final String MUTE_UNMUTE = "MUTE_UNMUTE";
    public static final String FIRST_TIME = "FIRST_TIME";
    public static final String MAPPING_OBJ = "MAPPING_OBJ";
    public static final String CONTACT_LIST = "CONTACT_LIST";

    private final SharedPreferences prefs;

    private SharedPrefrence(Context context) {
        // Using the application context keeps an instance from holding on to a screen's context.
        prefs = context.getApplicationContext().getSharedPreferences("beltelio", Context.MODE_PRIVATE);
    }

    /** Every instance reads and writes the same preferences file of the application. */
    public static SharedPrefrence getInstance(Context context) {
        return new SharedPrefrence(context);
    }

    public void setValue(String key, String value) {
        // commit() writes to disk before it returns, so this blocks the calling thread; its
        // success flag is ignored.
        prefs.edit().putString(key, value).commit();
    }

    public String getValue(String key) {
        // An unset key and a stored empty string both read as "", so callers test isEmpty() before
        // parsing.
        return prefs.getString(key, "");
    }

    public ArrayList<String> getList(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // With "[]" as the default, an unset key gives an empty list without an exception.
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public ArrayList<String> getMuteList(String key) {
        return getList(key);
    }

    public void setMuteList(String key, ArrayList<String> list) {
        // Replaces the whole stored list and keeps the ArrayList's order.
        setValue(key, new JSONArray(list).toString());
    }

    public void setPrivateList(String key, ConcurrentHashMap<Long, String> list) {
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<Long, String> entry : list.entrySet()) {
                // Long keys become decimal strings, so 42 turns into "42"; reading them back needs
                // Long.parseLong.
                object.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setValue(key, object.toString());
    }

    /** The phone's contacts by the last seven digits of their number. */
    public HashMap<String, Contact> getMappingObjectList(String key) {
        HashMap<String, Contact> contacts = new HashMap<>();
        try {
            // Expects a JSON object holding one nested object per key; the "{}" default gives an
            // empty map when the key is unset.
            JSONObject object = new JSONObject(prefs.getString(key, "{}"));
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String number = keys.next();
                // Throws if a value is not an object, and the map then keeps only the contacts
                // read before it.
                JSONObject fields = object.getJSONObject(number);
                // optString gives "" for a field that is missing.
                Contact contact = new Contact(fields.optString("name"), fields.optString("number"), fields.optString("jid"),
                        fields.optString("image"), fields.optString("type"), fields.optString("owner"));
                contact.setCountryCode(fields.optString("countryCode"));
                contact.setUserPublicKey(fields.optString("userPublicKey"));
                contact.setMode(fields.optString("mode"));
                contacts.put(number, contact);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contacts;
    }

    public void setContactList(String key, ArrayList<Contact> list) {
        JSONArray array = new JSONArray();
        try {
            for (Contact contact : list) {
                // org.json drops a key whose value is put as null, so a contact with no image, for
                // example, is stored without that field, and optString later reads it as "".
                array.put(new JSONObject().put("name", contact.getName()).put("number", contact.getNumber())
                        .put("jid", contact.getJID()).put("image", contact.getImage()).put("type", contact.getType())
                        .put("owner", contact.getOwner()).put("countryCode", contact.getCountryCode())
                        .put("userPublicKey", contact.getUserPublicKey()).put("mode", contact.getMode()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The array replaces whatever was stored under key.
        setValue(key, array.toString());
    }

    /** Profile pictures by JID. */
    public void setVCardList(String key, HashMap<String, ProfileVCard> list) {
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<String, ProfileVCard> entry : list.entrySet()) {
                // Each JID maps to a nested object holding the picture and its URL; null values
                // drop out here too, as in setContactList.
                object.put(entry.getKey(), new JSONObject().put("profileImage", entry.getValue().getProfileImage())
                        .put("profileUrl", entry.getValue().getProfileUrl()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setValue(key, object.toString());
    }
}
