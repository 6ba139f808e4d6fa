/*
 * Parses one server JSON response string and writes what it carries into the local database and
 * shared preferences. A constructor parses the string once into jObj and copies the top-level
 * message, status and tag fields, plus result or mobile depending on the constructor. The instance
 * methods each read one kind of payload from jObj: the group list, one group's detail, roster
 * users, a newly created group or broadcast, or the broadcast list. They turn these into Group,
 * GroupMember and Contact records stored through DatabaseHandler. Group keys arrive in group_dig
 * and are RSA-decrypted before they are stored.
 */
package com.beltelio.chat.parser;

import android.content.Context;
import android.util.Log;

import com.beltelio.chat.bean.ChatBody;
import com.beltelio.chat.bean.Contact;
import com.beltelio.chat.bean.Group;
import com.beltelio.chat.bean.GroupMember;
import com.beltelio.chat.bean.ProfileVCard;
import com.beltelio.chat.encryption.RSA;
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.chat.utility.Utils;
import com.beltelio.database.DatabaseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    public Context context;
    /**
     * Parsed response; set to null when the constructor cannot parse the string, after which the
     * static helpers return empty values instead of throwing.
     */
    public JSONObject jObj;
    public SharedPrefrence share;
    public DatabaseHandler db;
    public String jsonObjResponse;
    public String classname = "JsonParser";
    /**
     * Header fields start as empty strings, so they read "" rather than null when a key is absent
     * or parsing fails.
     */
    public String STATUS = "", MESSAGE = "", RESULT = "", TAG = "", MOBILE = "";

    /**
     * True only when the two-argument constructor reads a status equal to PASS_STATUS; it stays
     * false on unparseable input and is never set by the one-argument constructor.
     */
    public boolean VERIFY;

    /**
     * Sets share and db, which the group, roster and broadcast list methods rely on through share.
     */
    public JSONParser(Context context, String jsonObjResponse) {
        this.context = context;
        this.jsonObjResponse = jsonObjResponse;
        share = SharedPrefrence.getInstance(context);
        db = new DatabaseHandler(context);
        try {
            jObj = new JSONObject(jsonObjResponse);
            MESSAGE = getJsonString(jObj, "message");
            STATUS = getJsonString(jObj, "status");
            TAG = getJsonString(jObj, "tag");
            RESULT = getJsonString(jObj, "result");
            // VERIFY is decided once here from the status string, so later reassignment of STATUS
            // does not change it.
            if (STATUS.equals(PreferenceConstants.PASS_STATUS))
                VERIFY = true;
            else
                VERIFY = false;

        } catch (JSONException e) {
            jObj = null;
        }
    }

    /**
     * Leaves context, share and db null, so methods that write preferences through share need the
     * other constructor; it reads mobile instead of result.
     */
    public JSONParser(String jsonObjResponse) {
        this.jsonObjResponse = jsonObjResponse;
        try {
            jObj = new JSONObject(jsonObjResponse);
            MESSAGE = getJsonString(jObj, "message");
            STATUS = getJsonString(jObj, "status");
            TAG = getJsonString(jObj, "tag");
            MOBILE = getJsonString(jObj, "mobile");
        } catch (JSONException e) {
            jObj = null;
            Log.e(classname, "", e);
        }
    }

    /**
     * Returns the named child object, or a new empty JSONObject when the key is missing, holds a
     * non-object, or object is null, so callers never receive null.
     */
    public static JSONObject getJsonObject(JSONObject object, String name) {
        try {
            return object.getJSONObject(name);
        } catch (Exception e) {
            Log.e("", "", e);
            return new JSONObject();
        }
    }

    /**
     * optString yields "" for a missing key, and a null object raises an exception that is caught
     * here, so the result is never null.
     */
    public static String getJsonString(JSONObject object, String name) {
        try {
            return object.optString(name);
        } catch (Exception e) {
            Log.e("", "", e);
            return "";
        }
    }

    public static JSONArray getJsonArray(JSONObject object, String name) {
        try {
            JSONArray array = object.optJSONArray(name);
            // optJSONArray returns null for a missing key or a non-array value; this swaps it for
            // an empty array so callers can loop without a null check.
            return array != null ? array : new JSONArray();
        } catch (Exception e) {
            Log.e("", "", e);
            return new JSONArray();
        }
    }

    /**
     * Replaces the stored groups with the groups array, storing each one as ACTIVE with its
     * decrypted key. Old rows are deleted only when the array has at least one entry, so an empty
     * or missing array keeps them. The sync flag is cleared only after every entry is added; a
     * failure partway leaves it unchanged.
     */
    public void getGroupLst(Context context) {
        try {
            DatabaseHandler db = new DatabaseHandler(context);
            JSONArray gr_array = getJsonArray(jObj, "groups");
            if (gr_array.length() > 0)
               db.deleteGroup();
            for (int i = 0; i < gr_array.length(); i++) {
                JSONObject objects = gr_array.getJSONObject(i);
                String group_jid = getJsonString(objects, "group_jid");
                String group_name = Utils.utf8UrlDecoding(getJsonString(objects, "group_name"));
                String image_url = getJsonString(objects, "url");
                String create_date = getJsonString(objects, "creation_date");
                String time_stamp = getJsonString(objects, "time_stamp");
                String admin_jid = getJsonString(objects, "group_admin_jid");
                String group_dig = getJsonString(objects, "group_dig");
                // group_dig holds the encrypted group key; it is decrypted with a private key
                // rebuilt from RSA.serverPriaveKey.
                String group_key = RSA.decryption(group_dig, RSA.stringToPrivatekey(RSA.serverPriaveKey));

                Group group = new Group();
                group.setGroup_name(group_name);
                // Stored under the formatted JID, the same form getGroupDetail and createGroup use
                // for lookups.
                group.setGroup_jid(Utils.formatGroupJID(group_jid));
                group.setAdmin_jid(admin_jid);
                group.setGroup_image_url(image_url);
                group.setGroup_key(group_key);
                group.setTime_stamp(time_stamp);
                group.setCreation_date(create_date);
                group.setGroup_status("ACTIVE");
                db.addGroup(group);
            }
            share.setValue(SharedPrefrence.GROUP_SYNCING_REQUEST, "false");
        } catch (Exception e) {
            Log.e("", "", e);
        }
    }

    public String getUrlFromResponse(){
        return getJsonString(jObj, "url");
    }

    /**
     * Stores one group and its members from the top-level response. Members are replaced only when
     * group_members is non-empty, and each member's name comes from the local contact lookup
     * getPersonName. The group row is updated when GetGroupDetail finds one for the formatted JID,
     * otherwise it is inserted as ACTIVE.
     */
    public void getGroupDetail(Context context) {
        try {
            DatabaseHandler db = new DatabaseHandler(context);
            String group_name = Utils.utf8UrlDecoding(getJsonString(jObj, "group_name"));
            String group_jid = getJsonString(jObj, "group_jid");
            String group_cradate = getJsonString(jObj, "creation_date");
            String group_timestmp = getJsonString(jObj, "time_stamp");
            String group_admin_jid = getJsonString(jObj, "admin_jid");
            String group_img = getJsonString(jObj, "group_image_url");
            String group_dig = getJsonString(jObj, "group_dig");
            String group_key = RSA.decryption(group_dig, RSA.stringToPrivatekey(RSA.serverPriaveKey));
            JSONArray gr_memberarray = getJsonArray(jObj, "group_members");
            ArrayList<GroupMember> groupmemberlist = new ArrayList<GroupMember>();
            if (gr_memberarray.length() > 0)
                db.deletememberbygroup(Utils.formatGroupJID(group_jid));
            for (int i = 0; i < gr_memberarray.length(); i++) {
                JSONObject objects = gr_memberarray.getJSONObject(i);
                String member_jid = getJsonString(objects, "member_jid");
                String is_admin = getJsonString(objects, "is_admin");
                String img_url = getJsonString(objects, "image_url");
                // Any JID containing admin@ is skipped and never stored as a member.
                if(member_jid.contains("admin@")){
                    continue;
                }
                GroupMember member = new GroupMember();
                member.setIs_admin(is_admin);
                member.setName(db.getPersonName(member_jid));
                member.setImage_url(img_url);
                member.setMember_jid(member_jid);
                member.setGroupjid(Utils.formatGroupJID(group_jid));
                db.addMembers(member);
                groupmemberlist.add(member);
            }
            Group group = new Group();
            group.setGroup_name(group_name);
            group.setGroup_jid(Utils.formatGroupJID(group_jid));
            group.setCreation_date(group_cradate);
            group.setTime_stamp(group_timestmp);
            group.setAdmin_jid(group_admin_jid);
            group.setGroup_image_url(group_img);
            group.setGroup_key(group_key);
            // Looks up by the formatted JID so the update and insert paths agree with the key used
            // in addGroup.
            ArrayList<Group> group_arr=db.GetGroupDetail(Utils.formatGroupJID(group_jid));
            if(group_arr.size()>0){
                db.updateGroupdetails(group);
            }
            else {
                group.setGroup_status("ACTIVE");
                db.addGroup(group);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Merges the users array into the cached contact map and rewrites the contact table from it.
     * The first-run and fetch flags change only when status equals PASS_STATUS.
     */
    public void getRosterContact(Context context) {
        String ownJid = share.getValue("xmpp_jid");
        try {
            DatabaseHandler db = new DatabaseHandler(context);
            MESSAGE = getJsonString(jObj, "message");
            STATUS = getJsonString(jObj, "status");
            TAG = getJsonString(jObj, "tag");
            if(STATUS.equals(PreferenceConstants.PASS_STATUS)) {
                share.setValue(SharedPrefrence.FIRST_TIME, "false");
                share.setValue(SharedPrefrence.FETCH_USER_REQUEST, "true");
            }
            JSONArray user_array = getJsonArray(jObj, "users");
            Contact person = null;
            ArrayList<Contact> contact_list = new ArrayList<Contact>();
            HashMap<String, ProfileVCard> vCardList = new HashMap<String, ProfileVCard>();
            HashMap<String, Contact> m = new HashMap<String, Contact>();
            HashMap<String, Contact> mappingObjectList = share.getMappingObjectList(SharedPrefrence.MAPPING_OBJ);
            for (int i = 0; i < user_array.length(); i++) {
                JSONObject objects = user_array.getJSONObject(i);
                String phn = getJsonString(objects, "mobile");
                // The XMPP JID is built by appending the SERVERATTHERSTE suffix to user_id.
                String xmppjid = getJsonString(objects, "user_id") + PreferenceConstants.SERVERATTHERSTE;
                String name = Utils.utf8UrlDecoding(getJsonString(objects, "name"));
                try {
                    // contacts are keyed by the last 7 digits of the phone number
                    String key = phn.substring(phn.length() - 7, phn.length());
                    if (mappingObjectList.containsKey(key)) {
                        // A matched cached contact is upgraded in place to an app user with the
                        // server JID, keeping its cached name and number.
                        person = mappingObjectList.get(key);
                        person.setType("app");
                        person.setJID(xmppjid);
                        person.setCountryCode("91");
                        person.setUserPublicKey("");
                        person.setMode("offline");
                        mappingObjectList.put(key, person);
                    } else {
                        person = new Contact(name, phn, xmppjid, "", "app", ownJid);
                        person.setCountryCode("91");
                        person.setUserPublicKey("");
                        person.setMode("offline");
                        mappingObjectList.put(key, person);
                    }
                    contact_list.add(person);

                    // A placeholder vCard with empty image and URL is kept only for the first
                    // occurrence of each JID.
                    if (!vCardList.containsKey(xmppjid)) {
                        ProfileVCard profilevCard = new ProfileVCard();
                        profilevCard.setProfileImage("");
                        profilevCard.setProfileUrl("");
                        vCardList.put(xmppjid, profilevCard);
                    }


                } catch (Exception e) {
                    Log.e("", "", e);
                }
            }
            share.setVCardList("vCardList", vCardList);
            // Built from the whole mapping, not just the server's users, so cached contacts
            // without an app account are written back as well.
            ArrayList<Contact> FinalList = new ArrayList<Contact>(mappingObjectList.values());
            // Phone contacts are cleared before writing; each contact is then updated or inserted
            // depending on whether its JID and number are already present.
            db.deletephoneContent();
            for (int k = 0; k < FinalList.size(); k++) {
                if (db.CheckIsDataAlreadyInDBorNot(FinalList.get(k).getJID(), FinalList.get(k).getNumber()))
                    db.UpdateContactToDB(FinalList.get(k));
                else {
                    db.addContactToDB(FinalList.get(k));
                }
            }
            share.setContactList(SharedPrefrence.CONTACT_LIST, FinalList);
            share.setValue("updatecontact", "true");
        } catch (Exception e) {
        }
    }

    /**
     * Stores the newly created group, attaches the given members to it, and writes two read
     * group-chat entries: one for the creation and one listing the added members. Returns null if
     * the group cannot be built. Once the group is assigned, a later failure still returns it,
     * with members or entries possibly only partly written.
     */
    public Group createGroup(ArrayList<GroupMember> grouparray, Context context) {
        Group group = null;
        try {
            String group_name = Utils.utf8UrlDecoding(getJsonString(jObj, "group_name"));
            String jid = getJsonString(jObj, "group_jid");
            String group_cradate = getJsonString(jObj, "creation_date");
            String group_timestmp = getJsonString(jObj, "time_stamp");
            String group_admin_jid = getJsonString(jObj, "admin_jid");
            String group_img = getJsonString(jObj, "group_image_url");
            String group_dig = getJsonString(jObj, "group_dig");
            String group_key = RSA.decryption(group_dig, RSA.stringToPrivatekey(RSA.serverPriaveKey));
            // The raw group_dig is kept alongside the decrypted key, as the encrypted copy.
            String key = getJsonString(jObj, "group_dig");

            group = new Group();
            group.setGroup_name(group_name);
            String group_jid = Utils.formatGroupJID(jid);
            group.setGroup_jid(group_jid);
            group.setCreation_date(group_cradate);
            group.setTime_stamp(group_timestmp);
            group.setAdmin_jid(group_admin_jid);
            group.setGroup_image_url(group_img);
            group.setGroup_key_encrypted(key);
            group.setGroup_key(group_key);
            group.setGroup_status("ACTIVE");
            DatabaseHandler db = new DatabaseHandler(context);
            db.addGroup(group);

            // The chat entries use the admin JID with the server suffix, while the Group keeps
            // admin_jid as received.
            String adminjid = group_admin_jid + PreferenceConstants.SERVERATTHERSTE;
            Message msg = new Message();
            // The stanza id is taken from the current time in milliseconds.
            msg.setStanzaId(String.valueOf(System.currentTimeMillis()));
            ChatBody chatBody =Utils.getChatBodyForChatType("Group created by you", adminjid,
                    group_jid, PreferenceConstants.GN_CREATE_GROUP, "IN", "read", msg, PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT, adminjid);
            chatBody.setContactName(group_name);
            db.addSectionHeaderToGroup(chatBody);

            String memberNames = "";
            for (int i = 0; i < grouparray.size(); i++) {
                GroupMember member = grouparray.get(i);
                member.setGroupjid(group_jid);
                db.addMembers(member);
                // With members Ann and Bob this builds "Ann, Bob, ", giving the entry "Ann, Bob,
                // added in group by you".
                memberNames = memberNames + member.getName() + ", ";
            }

            String groupCreateMessage = memberNames + " added in group by you";
            Message addedMsg = new Message();
            addedMsg.setStanzaId(String.valueOf(System.currentTimeMillis()));
            ChatBody addedChatBody =Utils.getChatBodyForChatType(groupCreateMessage, adminjid,
                    group_jid, PreferenceConstants.GN_CREATE_GROUP, "IN", "read", addedMsg, PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT, adminjid);
            addedChatBody.setContactName(group_name);
            db.addSectionHeaderToGroup(addedChatBody);
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return group;
    }

    /**
     * Builds a broadcast from the response JID and the given members, which are stored before the
     * group. The name joins member names with spaces, so Ann and Bob give "Ann Bob" after
     * trimming. A failure while adding members returns null, even though earlier members are
     * already stored.
     */
    public Group createBroadcastGroup(ArrayList<GroupMember> grouparray, Context context) {
        Group group = null;
        try {

            // The broadcast JID is brodcast_jid with "@broadcast." and SERVER appended.
            String jid = getJsonString(jObj, "brodcast_jid") + "@broadcast." + PreferenceConstants.SERVER;
            String group_cradate = getJsonString(jObj, "creation_date");
            String group_timestmp = getJsonString(jObj, "time_stamp");
            String group_admin_jid = getJsonString(jObj, "admin_jid");
            DatabaseHandler db = new DatabaseHandler(context);
            String group_name = "";
            for (int i = 0; i < grouparray.size(); i++) {
                GroupMember gr = grouparray.get(i);
                gr.setGroupjid(jid);
                group_name = group_name + " " + gr.getName();
                db.addMembers(gr);
            }
            group = new Group();
            group.setGroup_name(group_name.trim());
            group.setGroup_jid(jid);
            group.setCreation_date(group_cradate);
            group.setTime_stamp(group_timestmp);
            group.setAdmin_jid(group_admin_jid);
            group.setGroup_status("ACTIVE");
            db.addBroadcast(group);
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return group;
    }

    /**
     * Replaces stored broadcasts with the brodcast array; existing ones are deleted only when the
     * array is non-empty. Each entry's comma-separated member ids become JIDs. Admin JIDs and the
     * user's own JID are skipped, and every other member is stored as a non-admin with the locally
     * known name.
     */
    public void getBroadcastLst(Context context) {
        try {
            DatabaseHandler db = new DatabaseHandler(context);
            JSONArray gr_array = getJsonArray(jObj, "brodcast");
            if (gr_array.length() > 0)
                db.deleteAllBroadcast();
            for (int i = 0; i < gr_array.length(); i++) {
                JSONObject objects = gr_array.getJSONObject(i);
                String group_jid = getJsonString(objects, "brodcast_jid") + "@broadcast." + PreferenceConstants.SERVER;
                String time_stamp = getJsonString(objects, "time_stamp");
                String create_date = getJsonString(objects, "creation_date");
                String members = getJsonString(objects, "members");
                String[] memberArray = Utils.getArrayFromString(members, PreferenceConstants.COMMA_SEPARATOR);
                String grouppName = "";
                for (int j = 0; j < memberArray.length; j++) {
                    String memberJid = memberArray[j] + PreferenceConstants.SERVERATTHERSTE;
                    if(memberJid.contains("admin@")){
                        continue;
                    }
                    if(memberJid.equals(share.getValue("xmpp_jid"))){
                        continue;
                    }
                    GroupMember member = new GroupMember();
                    member.setMember_jid(memberJid);
                    member.setIs_admin("N");
                    member.setImage_url("");
                    String name = db.getPersonName(memberJid);
                    member.setName(name);
                    member.setGroupjid(group_jid);
                    // Names are appended with a leading space and not trimmed, so members Ann and
                    // Bob give " Ann Bob".
                    grouppName = grouppName + " " + name;
                    db.addMembers(member);
                }
                Group group = new Group();
                group.setGroup_name(grouppName);
                group.setGroup_jid(group_jid);
                group.setTime_stamp(time_stamp);
                group.setCreation_date(create_date);
                group.setGroup_status("ACTIVE");
                db.addBroadcast(group);
            }
        } catch (Exception e) {
            Log.e("", "", e);
        }
    }
}
