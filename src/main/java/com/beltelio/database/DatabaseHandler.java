/*
 * Keeps the chat app's local state in one SQLite database. It holds one-to-one and group messages,
 * a per-conversation summary table, media file rows, delivery and read receipt rows, keys, groups,
 * members, broadcast lists, SMS, the call log and two separate contact tables. Message writers
 * also upsert the conversation summary through addIntoOpenCon, so the recent-chat list follows the
 * message tables. Message readers rebuild oldest-first lists with date header rows and delete
 * evaporating messages whose deadline has passed, keeping the static evaporation map in
 * PreferenceConstants and its copy in shared preferences in step. Receipt methods pair the receipt
 * table with XmppConnect sends, and status changes reach open screens through package-local
 * broadcasts.
 */
package com.beltelio.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.beltelio.Model.Contacts;
import com.beltelio.chat.bean.Callbean;
import com.beltelio.chat.bean.ChatBody;
import com.beltelio.chat.bean.Contact;
import com.beltelio.chat.bean.FriendPresence;
import com.beltelio.chat.bean.Group;
import com.beltelio.chat.bean.GroupMember;
import com.beltelio.chat.bean.KeyValue;
import com.beltelio.chat.bean.MediaBean;
import com.beltelio.chat.bean.MediaType;
import com.beltelio.chat.bean.RecentChat;
import com.beltelio.chat.bean.XEP;
import com.beltelio.chat.rooster.XmppConnect;
import com.beltelio.chat.utility.DateFormatter;
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.chat.utility.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

/**
 * Every instance opens the same database file, and the overridden getters serialise the first open
 * across instances. Several methods close the database when done, so the next getter call reopens
 * it; code that holds an SQLiteDatabase across a call to such a method must not reuse it
 * afterwards.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "Beltelio.db";

    // Table names
    private static final String TABLE_CONTACT = "contact";
    /**
     * The only table with an autoincrement id, which updateCall, updateCallIncomg and
     * deleteCallLog match on.
     */
    private static final String TABLE_CALL_LOG = "call_log";

    /**
     * The group jid column of this table is UNIQUE, so a second addGroup for the same jid is
     * rejected by SQLite and insert returns -1 without throwing.
     */
    private static final String TABLE_GROUP = "BeltelioCryptgroup";
    /**
     * Group messages use the GroupJID column where the one-to-one chat table uses FriendJID, and
     * they add a Msg_From column for the sender inside the group.
     */
    private static final String TABLE_GROUP_CHAT = "groupChat";
    private static final String TABLE_BROADCAST = "broadcastchat";
    /**
     * Media rows are linked to chat and group-chat rows only through MessageID; nothing enforces
     * that a matching message row exists.
     */
    private static final String TABLE_FILES = "filesInfo";
    /**
     * Receipt rows move through the statuses DELIVERED, MSG_DELIVERED_SUCCESS and read, which the
     * XEP methods below filter on.
     */
    private static final String TABLE_XEP = "XEP0184";

    /**
     * Meant to hold one summary row per FriendJID; the schema has no key, so that holds only
     * because addIntoOpenCon checks for an existing row before inserting.
     */
    private static final String TABLE_OPEN_CONVERSATION = "allOpenConversation";
    /**
     * One-to-one messages of every owner; most readers filter by both MyJID and FriendJID, while
     * several deletes filter by FriendJID or MessageID alone.
     */
    private static final String TABLE_CHAT = "chat";
    private static final String TABLE_SMS = "smstable";
    /**
     * Key rows per JID; getkey returns the values from the last matching row, so re-adding a JID
     * without deletekey leaves older rows behind.
     */
    private static final String TABLE_KEY = "keyy";
    /**
     * Member rows have no uniqueness constraint, so addMembers called twice for the same member
     * stores two rows.
     */
    private static final String TABLE_GROUP_MEMBER = "groupmembers";
    /**
     * Column name shared by the chat, group chat, files, receipt and SMS tables; it is the join
     * key between them.
     */
    private static final String MESSAGE_ID = "MessageID";

    // Contact Table Columns names
    private static final String ID = "id";

    /**
     * Column of the roster table (TABLE_CONTACT) that getPersonName, GetuserKey and the presence
     * updates match on.
     */
    private static final String JID = "JID";
    private static final String IMAGE = "Image";
    private static final String NAME = "Name";
    private static final String NUMBER = "Number";
    private static final String TYPE = "Type";
    /**
     * Holds the value from Contact.getUserPublicKey; only addContactToDB and addkeytoContact write
     * it.
     */
    private static final String KEY = "userkey";
    private static final String OWNER = "Owner";
    /**
     * Overwritten by updatePresence for one JID or by updateAllPresenceToOffline for every roster
     * row.
     */
    private static final String PRESENCE_MODE = "PresenceMode";


    /**
     * Filled through Utils.formatRosterJID in addChatToGroupTable and read back through
     * Utils.getNumberFromJID by the group readers.
     */
    private static final String MESSAGE_FROM = "Msg_From";
    //	TABLE_FILES
    private static final String MESSAGE_TYPE = "MessageType";
    /**
     * Stored as text and copied through untouched; no method here parses it.
     */
    private static final String PROGRESS = "Progress";
    private static final String FILE_URL = "Url";
    private static final String LOCAL_URI = "LocalUri";
    private static final String FILE_EXTENSION = "Extension";
    private static final String THUMB = "Thumb";
    /**
     * Compared against the literal strings IN and OUT throughout; any other value falls out of the
     * read, unread and evaporation checks.
     */
    private static final String IN_OUT_BOUND = "InOutBound";


    // Chat Table Columns names
    private static final String OWNER_JID = "MyJID";
    private static final String FRIEND_JID = "FriendJID";
    private static final String MESSAGE = "Message";
    /**
     * One column name reused by several tables; the values compared in this class include unread,
     * read, sent, sent_later, delivered and the file-transfer statuses from PreferenceConstants.
     */
    private static final String STATUS = "Status";
    /**
     * When it equals PreferenceConstants.ENCRYPTED, the summary previews replace the message text
     * with a fixed label.
     */
    private static final String CATEGORY = "Category";
    /**
     * Different from GROUPJID below: the group chat table uses GroupJID, while the group,
     * broadcast and member tables use groupjid.
     */
    private static final String GROUP_JID = "GroupJID";


    //		Time stamp
    private static final String TIME_STAMP = "TimeStamp";
    /**
     * Readers compare this text for equality to decide where a new date header starts, so two rows
     * fall under one header only when their stored strings match exactly.
     */
    private static final String DATE = "DateParam";
    private static final String PRIORITY = "Priority";
    /**
     * Holds a duration when written, and after the evaporation timer starts it holds the absolute
     * deadline in seconds that readers compare with Utils.getCurrentTimeInSec.
     */
    private static final String EVAP_DURATION = "EvapDuration";
    /**
     * A value of 0 means the message does not evaporate; -1 makes readers delete the message once
     * it qualifies, whatever its deadline.
     */
    private static final String EVAP_TIME = "EvapTime";


    // Smstable column
    private static final String SMS_ID = "sms_id";

    /**
     * getOfflineChats hands this value to setSenderKey and the next column to setReceiverKey.
     */
    private static final String KEYA = "userkeyA";
    private static final String KEYB = "userkeyB";

    // Call log column
    private static final String CALLID = "callid";


//		TABLE_GROUP
    private static final String GROUP_NAME = "groupname";
    /**
     * Column of the group, broadcast and member tables; compare GROUP_JID, which belongs to the
     * group chat table.
     */
    private static final String GROUPJID = "groupjid";
    /**
     * For groups, GetGroupList also passes this value to DateFormatter as the date part of the
     * displayed time.
     */
    private static final String GROUP_CREATE_DATA = "creation_date";
    private static final String GROUP_TIMESTAMP = "grouptime_stamp";
    private static final String ADMIN_JID = "admin_jid";
    private static final String GROUP_IMAGE = "group_image_url";
    /**
     * Returned by getGroupKey and attached as the sender key when getOfflineChats resends group
     * messages.
     */
    private static final String GROUPKEY = "group_dig";


//		TABLE_GROUP_MEMBER
    private static final String MEMBER_NAME = "membername";
    private static final String MEMBER_ID = "memberid";
    private static final String MEMBER_JID = "member_jid";
    private static final String MEMBER_IMG = "memberimage";
    /**
     * Copied as text to and from GroupMember.setIs_admin; its values are not checked here.
     */
    private static final String IS_ADMIN = "isadmin";


//	TABLE_MCOUNT
    private static final String TABLE_MCOUNT = "mcount_table";

    // Contacts table name
    private static final String TABLE_CONTACTS = "contacts_table";
    // Contacts table columns
    private static final String KEY_ID = "id";
    /**
     * In the missed-count table every row written by addMissed carries the fixed value 1 here.
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_MOBILE = "mobile";
    /**
     * Stored as text; getMissedtCnt parses it with Integer.parseInt.
     */
    private static final String KEY_MISSED = "mcount";
    /**
     * The contacts_table columns are read by position in getContact and GetContactList, so their
     * order in onCreate must match those indices.
     */
    private static final String KEY_isRequestSent = "isRequestSent";
    private static final String KEY_latitude = "latitude";
    private static final String KEY_longitude = "longitude";
    private static final String KEY_email = "email";
    private static final String KEY_country_code = "country_code";
    private static final String KEY_country_name = "country_name";
    private static final String KEY_username = "username";
    private static final String KEY_photo = "photo";
    private static final String KEY_selfie_language = "selfie_language";
    private static final String KEY_video = "video";
    private static final String KEY_gender = "gender";
    private static final String KEY_mother_language = "mother_language";
    private static final String KEY_other_language = "other_language";
    private static final String KEY_distance = "distance";
    private static final String KEY_dob = "dob";
    private static final String KEY_contact_me = "contact_me";
    private static final String KEY_is_blocked = "is_blocked";
    /**
     * Rows with 1 are saved contacts and rows with 0 belong to the match list; deleteAllContacts
     * and deleteAllMatchlist split the table on this value.
     */
    private static final String KEY_is_contact = "is_contact";

    /**
     * Process-wide cache from full JID to display name, shared by every instance; addContactToDB
     * fills it on insert and getPersonName fills and refreshes it, but deletes and
     * UpdateContactToDB do not clear it.
     */
    public static HashMap<String,String> recipient = new HashMap<String, String>();

    /**
     * Used as the log tag; it is empty, so these log lines carry no tag text.
     */
    private String THIS_FILE = "";
    /**
     * Used to send broadcasts, restricted to this package, and to format dates through
     * DateFormatter.
     */
    Context ctx;
    /**
     * Holds the evaporation list and a few flags that methods here read or write.
     */
    SharedPrefrence share;

    /**
     * Construction does not open the database; SQLiteOpenHelper opens or creates the file on the
     * first getter call.
     */
    public DatabaseHandler(Context context) {
        super(context,DATABASE_NAME, null, DATABASE_VERSION);
        ctx = context;
        share = SharedPrefrence.getInstance(context);
    }


    /**
     * Every screen and service makes its own DatabaseHandler; opening them one at a time keeps
     * two first opens from both creating the tables.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        // The lock is the class object, not the instance, because each caller builds its own
        // DatabaseHandler and an instance lock would not exclude the others.
        synchronized (DatabaseHandler.class) {
            return super.getWritableDatabase();
        }
    }

    /**
     * Shares the same class lock as the writable getter, so a read-open cannot run alongside a
     * first write-open that is still creating tables.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        synchronized (DatabaseHandler.class) {
            return super.getReadableDatabase();
        }
    }

    /**
     * Builds a directory under external storage from the root and sub-root names in
     * PreferenceConstants, creates the chain if it is missing, and returns it joined with
     * DATABASE_NAME; the path is returned whether or not mkdirs succeeded.
     */
    public static String makeDBFilePath()
    {
        String path = PreferenceConstants.rootDirectory;
        File dbDirectory= new File(Environment.getExternalStorageDirectory().getPath(),path+File.separator+PreferenceConstants.subRootDBDirectory);

        // exists is checked first because mkdirs returns false for a directory that is already
        // there.
        if (!dbDirectory.exists())
        {
            dbDirectory.mkdirs();
        }
        return dbDirectory.getPath()+File.separator+DATABASE_NAME;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Positions matter here: id is column 0, user_id 1, mobile 2, and so on up to is_contact
        // at 20, which are the indices getContact and GetContactList pass to cursor.getString.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "(" + KEY_ID
                + " INTEGER PRIMARY KEY," + KEY_USER_ID + " TEXT," + KEY_MOBILE + " TEXT,"
                + KEY_isRequestSent + " TEXT," + KEY_latitude + " TEXT,"
                + KEY_longitude + " TEXT," + KEY_email + " TEXT," + KEY_country_code + " TEXT," + KEY_country_name
                + " TEXT, " + KEY_username + " TEXT, " + KEY_photo + " TEXT, " + KEY_selfie_language
                + " TEXT, " + KEY_video + " TEXT, " + KEY_gender + " TEXT, "
                + KEY_mother_language + " TEXT, " + KEY_other_language + " TEXT, "
                + KEY_distance + " TEXT, " + KEY_dob + " TEXT, " + KEY_contact_me + " TEXT, " + KEY_is_blocked + " TEXT, "
                + KEY_is_contact + " TEXT )";
        db.execSQL(CREATE_CONTACTS_TABLE);

        // Three columns, so the mcount value sits at index 2, which getMissedtCnt reads.
        String CREATE_MCOUNT_TABLE = "CREATE TABLE " + TABLE_MCOUNT + "(" + KEY_ID
                + " INTEGER PRIMARY KEY," + KEY_USER_ID + " TEXT," + KEY_MISSED + " TEXT )";
        db.execSQL(CREATE_MCOUNT_TABLE);

        // MessageID carries no unique constraint, so the same id can be inserted twice;
        // isMessagePresentInDB lets callers check before inserting.
        String CREATE_CHAT_MAIN_TABLE = "CREATE TABLE "+TABLE_CHAT+"("+
                OWNER_JID+" TEXT,"+
                FRIEND_JID+" TEXT,"+
                MESSAGE_ID+" TEXT,"+
                MESSAGE+ " TEXT,"+
                MESSAGE_TYPE+" TEXT,"+
                IN_OUT_BOUND+" TEXT,"+
                PROGRESS+" TEXT,"+
                STATUS+" TEXT,"+
                CATEGORY+" TEXT,"+
                TIME_STAMP+" TEXT,"+
                DATE+" DATETIME,"+
                EVAP_DURATION+" TEXT,"+
                EVAP_TIME+" DATETIME,"+
                PRIORITY+" TEXT"+
                ")";
        db.execSQL(CREATE_CHAT_MAIN_TABLE);

        // Holds the recent-chat list: name, last message preview, category, date and timestamp per
        // conversation.
        String CREATE_CONVERSATION_TABLE = "CREATE TABLE " + TABLE_OPEN_CONVERSATION + "(" +
                OWNER_JID+" TEXT,"+
                FRIEND_JID+" TEXT,"+
                NAME+" TEXT,"+
                MESSAGE + " TEXT," +
                CATEGORY +" TEXT,"+
                DATE+" DATETIME,"+
                TIME_STAMP+" TEXT"
                + ")";
        db.execSQL(CREATE_CONVERSATION_TABLE);

        // Same layout as the chat table, with GroupJID in place of FriendJID and an extra Msg_From
        // column.
        String CREATE_CHAT_GROUP_TABLE = "CREATE TABLE "+TABLE_GROUP_CHAT+"("+
                OWNER_JID+" TEXT,"+
                GROUP_JID+" TEXT,"+
                MESSAGE_ID+" TEXT,"+
                MESSAGE+ " TEXT,"+
                MESSAGE_TYPE+" TEXT,"+
                MESSAGE_FROM+" TEXT,"+
                IN_OUT_BOUND+" TEXT,"+
                PROGRESS+" TEXT,"+
                STATUS+" TEXT,"+
                TIME_STAMP+" TEXT,"+
                DATE+" DATETIME,"+
                EVAP_DURATION+" TEXT,"+
                EVAP_TIME+" DATETIME,"+
                CATEGORY+" TEXT,"+
                PRIORITY+" TEXT"+

                ")";
        db.execSQL(CREATE_CHAT_GROUP_TABLE);

        // One row per media message: transfer progress, remote url, local path, extension,
        // thumbnail, status and direction.
        String CREATE_FILES_TABLE = "CREATE TABLE "+TABLE_FILES+"("+
                MESSAGE_ID+" TEXT,"+
                MESSAGE_TYPE+" TEXT,"+
                PROGRESS+" TEXT,"+
                FILE_URL+" TEXT,"+
                LOCAL_URI+" TEXT,"+
                FILE_EXTENSION+" TEXT,"+
                THUMB+" TEXT,"+
                STATUS+" TEXT,"+
                IN_OUT_BOUND+" TEXT"+
                ")";
        db.execSQL(CREATE_FILES_TABLE);

        // Number is part of the schema, but addkey writes only JID and the two key columns.
        String CREATE_TABLE_KEY = "CREATE TABLE "+TABLE_KEY+"("+
                JID+" TEXT,"+
                NUMBER+" TEXT,"+
                KEYA+" TEXT,"+
                KEYB+" TEXT"+
                ")";
        db.execSQL(CREATE_TABLE_KEY);

        // UNIQUE on groupjid makes SQLite reject a duplicate group jid; SQLiteDatabase.insert
        // reports that as -1 instead of throwing.
        String CREATE_TABLE_GROUP = "CREATE TABLE "+TABLE_GROUP+"("+
                GROUP_NAME+" TEXT ,"+
                GROUPJID+" TEXT UNIQUE,"+
                GROUP_CREATE_DATA+" TEXT,"+
                GROUP_TIMESTAMP+" TEXT,"+
                ADMIN_JID+" TEXT,"+
                GROUP_IMAGE+" TEXT,"+
                STATUS+" TEXT,"+
                GROUPKEY+" TEXT"+
                ")";
        db.execSQL(CREATE_TABLE_GROUP);

        // Same UNIQUE rule as the group table: one row per broadcast jid.
        String CREATE_TABLE_BROADCAST = "CREATE TABLE "+TABLE_BROADCAST+"("+
                GROUP_NAME+" TEXT ,"+
                GROUPJID+" TEXT UNIQUE,"+
                GROUP_CREATE_DATA+" TEXT,"+
                GROUP_TIMESTAMP+" TEXT,"+
                GROUP_IMAGE+" TEXT,"+
                STATUS+" TEXT"+
                ")";
        db.execSQL(CREATE_TABLE_BROADCAST);

        // No key, so repeated addMembers calls store duplicate member rows for the same group.
        String CREATE_TABLE_GROUP_MEMBERS = "CREATE TABLE "+TABLE_GROUP_MEMBER+"("+
                GROUPJID+" TEXT,"+
                MEMBER_NAME+" TEXT,"+
                MEMBER_ID+" TEXT,"+
                MEMBER_JID+" TEXT,"+
                MEMBER_IMG+" TEXT,"+
                IS_ADMIN+" TEXT"+
                ")";
        db.execSQL(CREATE_TABLE_GROUP_MEMBERS);

        // Receipt rows keyed by message id and bare friend JID, with a status that the receipt
        // methods move forward.
        String CREATE_TABLE_XEP = "CREATE TABLE "+TABLE_XEP+"("+
                MESSAGE_ID+" TEXT,"+
                FRIEND_JID+" TEXT, "+
                STATUS+" TEXT"+
                ")";
        db.execSQL(CREATE_TABLE_XEP);

        // SMS rows use the same owner, friend and evaporation columns as chat rows, but have no
        // type, progress or category columns.
        String CREATE_SMS_MAIN_TABLE = "CREATE TABLE "+TABLE_SMS+"("+
                OWNER_JID+" TEXT,"+
                FRIEND_JID+" TEXT,"+
                MESSAGE_ID+" TEXT,"+
                MESSAGE+ " TEXT,"+
                SMS_ID+" TEXT,"+
                IN_OUT_BOUND+" TEXT,"+
                STATUS+" TEXT,"+
                TIME_STAMP+" TEXT,"+
                DATE+" DATETIME,"+
                EVAP_DURATION+" TEXT,"+
                EVAP_TIME+" DATETIME"+
                ")";
        db.execSQL(CREATE_SMS_MAIN_TABLE);

        // The time and duration columns are named by string literals here and in the call-log
        // methods, not by constants.
        String CREATE_CALL_MAIN_TABLE =
                "CREATE TABLE "+TABLE_CALL_LOG+"("+
                        ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
                        CALLID+" TEXT,"+
                        NAME+" TEXT,"+
                        NUMBER+" TEXT,"+
                        TYPE+" INTEGER,"+
                        DATE+" DATETIME,"+
                        "time TEXT,"+
                        TIME_STAMP+" TEXT,"+
                        "duration TEXT"+
                        ")";

        db.execSQL(CREATE_CALL_MAIN_TABLE);

        // The roster table is created last; its Type column separates rows of type app from rows
        // of type all, as the delete methods show.
        db.execSQL("CREATE TABLE " + TABLE_CONTACT + "(" + JID + " TEXT," + IMAGE + " TEXT," + NAME + " TEXT,"
                + NUMBER + " TEXT," + TYPE + " TEXT," + KEY + " TEXT," + OWNER + " TEXT," + PRESENCE_MODE + " TEXT)");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT);
        // Every row in the dropped tables is lost on upgrade; nothing is migrated before onCreate
        // recreates the schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OPEN_CONVERSATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_CHAT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_KEY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SMS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALL_LOG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_XEP);

        // Create tables again
        onCreate(db);
    }
    /**
     * Inserts a roster row without checking for an existing one; CheckIsDataAlreadyInDBorNot lets
     * callers check first.
     */
    public void addContactToDB(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The cache is updated before the insert, so getPersonName sees this name even if the
        // insert fails.
        recipient.put(contact.getJID(), contact.getName());
        values.put(JID, contact.getJID());
        values.put(IMAGE, contact.getImage());
        values.put(NAME, contact.getName());
        values.put(NUMBER,contact.getNumber());
        values.put(TYPE,contact.getType());
        values.put(OWNER,contact.getOwner());
        values.put(KEY,contact.getUserPublicKey());
        values.put(PRESENCE_MODE,contact.getMode());

        // Inserting Row
        db.insert(TABLE_CONTACT, null, values);

    }

    /**
     * Updates every roster row with this JID but leaves the key and presence columns as they are.
     */
    public void UpdateContactToDB(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(IMAGE, contact.getImage());
        values.put(NAME, contact.getName());
        values.put(NUMBER,contact.getNumber());
        values.put(TYPE,contact.getType());
        values.put(OWNER,contact.getOwner());

        // updating row
        db.update(TABLE_CONTACT, values,  JID + " = '"+contact.getJID()+"'" , null);
    }

    // Adding new contact
    public void addContact(Contacts contact) {
        // Writes one profile row to contacts_table and then closes the database; the next getter
        // call reopens it.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USER_ID, contact.getId());
        values.put(KEY_MOBILE, contact.getMobile());
        values.put(KEY_isRequestSent, contact.getIsRequestSent());
        values.put(KEY_latitude, contact.getLatitude());
        values.put(KEY_longitude, contact.getLongitude());
        values.put(KEY_email, contact.getEmail());
        values.put(KEY_country_code, contact.getCountry_code());
        values.put(KEY_country_name, contact.getCountry_name());
        values.put(KEY_username, contact.getUsername());
        values.put(KEY_photo, contact.getPhoto());
        values.put(KEY_selfie_language, contact.getSelfie_language());
        values.put(KEY_video, contact.getVideo());
        values.put(KEY_gender, contact.getGender());
        values.put(KEY_mother_language, contact.getMother_language());
        values.put(KEY_other_language, contact.getOther_language());
        values.put(KEY_distance, contact.getDistance());
        values.put(KEY_dob, contact.getDob());
        values.put(KEY_contact_me, contact.getContact_me());
        values.put(KEY_is_blocked, contact.getIsBlocked());
        values.put(KEY_is_contact, contact.getIsContact());
        // Inserting Row
        try {
            // insert returns the new row id, or -1 when SQLite rejects the row.
            long val = db.insert(TABLE_CONTACTS, null, values);
            System.out.print(val);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close(); // Closing database connection
    }

    // Adding new missed count
    public void addMissed(String mess) {
        // Each call appends a new row instead of updating one, and getMissedtCnt reports the value
        // of the last row its query returns; deleteMcount resets the count.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USER_ID, "1");
        values.put(KEY_MISSED, mess);
        // Inserting Row
        try {
            long val = db.insert(TABLE_MCOUNT, null, values);
            System.out.print(val);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close(); // Closing database connection
    }

    // Returns 1 if the user is a saved contact, otherwise 0
    public int getContactCnt(String username) {
        // Returns 1 when at least one row has this username with is_contact 1, otherwise 0; for
        // example three matching rows still give 1.
        int cnt = 0;
        String countQuery = "SELECT * FROM " + TABLE_CONTACTS + " WHERE " + KEY_username + "='" + username + "' and " + KEY_is_contact + "='1' ORDER BY " + KEY_ID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.moveToFirst()) {
            // The loop only sets the flag; the ORDER BY has no effect on the result.
            do {
                cnt = 1;
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Closes the database after reading, so a handle obtained earlier by the caller is closed
        // too.
        db.close();
        return cnt;
    }

    // Getting Missed Count
    public int getMissedtCnt() {
        // Takes the value of the last row the query returns; for rows holding 3 and then 5 the
        // result is 5, and an empty table gives 0.
        int cnt = 0;
        String countQuery = "SELECT * FROM " + TABLE_MCOUNT;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Integer.parseInt throws NumberFormatException on non-numeric text, and nothing
                // here catches it.
                cnt = Integer.parseInt(cursor.getString(2));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return cnt;
    }

    /**
     * Returns null when no row has this username; with several matches the loop ends on the lowest
     * id because of the DESC order, so ids 7 and 3 yield the row with id 3.
     */
    public Contacts getContact(String username) {
        Contacts contact = null;
        String selectQuery = "SELECT * FROM " + TABLE_CONTACTS + " WHERE " + KEY_username + "=? ORDER BY " + KEY_ID + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        // The username is a bound parameter; String.valueOf turns a null into the text null, which
        // matches only a row that stores that literal text.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(username)});

        if (cursor.moveToFirst()) {
            do {
                contact = new Contacts();
                contact.setId(cursor.getString(1));
                contact.setMobile(cursor.getString(2));
                contact.setIsRequestSent(cursor.getString(3));
                contact.setLatitude(cursor.getString(4));
                contact.setLongitude(cursor.getString(5));
                contact.setEmail(cursor.getString(6));
                contact.setCountry_code(cursor.getString(7));
                contact.setCountry_name(cursor.getString(8));
                contact.setUsername(cursor.getString(9));
                contact.setPhoto(cursor.getString(10));
                contact.setSelfie_language(cursor.getString(11));
                contact.setVideo(cursor.getString(12));
                contact.setGender(cursor.getString(13));
                contact.setMother_language(cursor.getString(14));
                contact.setOther_language(cursor.getString(15));
                contact.setDistance(cursor.getString(16));
                contact.setDob(cursor.getString(17));
                contact.setContact_me(cursor.getString(18));
                contact.setIsBlocked(cursor.getString(19));
                contact.setIsContact(cursor.getString(20));


            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return contact;
    }

    /**
     * Removes only match-list rows (is_contact 0); saved contacts stay, and any failure is logged
     * and swallowed.
     */
    public void deleteAllMatchlist() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM " + TABLE_CONTACTS + " WHERE " + KEY_is_contact + "='0'";
            db.execSQL(deleteQuery);
            db.close();
        } catch (Exception d) {
            Log.e("Dsds", d.toString());
        }
    }

    /**
     * Removes only rows with is_contact 1; match-list rows and any row holding another value stay.
     */
    public void deleteAllContacts() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM " + TABLE_CONTACTS + " WHERE " + KEY_is_contact + "='1'";
            db.execSQL(deleteQuery);
            db.close();
        } catch (Exception d) {
            Log.e("Dsds", d.toString());
        }
    }

    // Add key to User
    public void addkeytoContact(String jid, String userkey) {
        // Sets the key on every roster row with this JID; when none matches, nothing changes and
        // no error is raised.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY, userkey);

        // update row
        db.update(TABLE_CONTACT, values, JID + " = '" + jid + "'", null);
    }

    /**
     * True when any roster row matches both the JID and the number; a row with the same JID but a
     * different number gives false.
     */
    public boolean CheckIsDataAlreadyInDBorNot(String jid, String number) {
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT * FROM " + TABLE_CONTACT + " WHERE " + JID + " = '" + jid + "' AND " + NUMBER + "='" + number + "'";
        Cursor cursor = db.rawQuery(Query, null);
        // The database is closed only on the false path; the true path closes just the cursor.
        if (cursor.getCount() <= 0) {
            cursor.close();
            db.close();
            return false;
        }
        cursor.close();
        return true;
    }


    /**
     * Empties the whole roster table but leaves the static recipient cache untouched.
     */
    public void deleteOldContent() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM " + TABLE_CONTACT;
        db.execSQL(deleteQuery);
    }

    public void deleteOldkey() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM " + TABLE_KEY;
        db.execSQL(deleteQuery);
    }

    /**
     * After this, getMissedtCnt returns 0 until addMissed runs again.
     */
    public void deleteMcount() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM " + TABLE_MCOUNT;
        db.execSQL(deleteQuery);
    }

    /**
     * Removes only roster rows of type all; deleteContent removes the type app rows.
     */
    public void deletephoneContent() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM " + TABLE_CONTACT + "  WHERE " + TYPE + "='all'";
        db.execSQL(deleteQuery);
    }

    /**
     * Resolves a JID to a display name. A cached name is returned directly unless it is the fixed
     * fallback name, which triggers a fresh lookup. Otherwise the roster row supplies the name,
     * then the number when the name is empty, then the fallback name. The result is cached, and
     * the database is closed on the lookup paths.
     */
    public String getPersonName(String jid) {
        String name = "";
        String number = "";
        // Adds the server suffix from PreferenceConstants when it is missing, so the cache and the
        // roster table are both keyed by the full JID.
        if (!jid.contains(PreferenceConstants.SERVERATTHERSTE)){
            jid = jid+PreferenceConstants.SERVERATTHERSTE;
        }
        if (DatabaseHandler.recipient.containsKey(jid)) {
            name = DatabaseHandler.recipient.get(jid);
            // A cached fallback name is dropped and looked up again, so a contact saved after the
            // first lookup replaces the fallback.
            if (name.equals("Beltelio User")) {
                DatabaseHandler.recipient.remove(jid);
                String selectQuery = "SELECT  * FROM " + TABLE_CONTACT + " WHERE " + JID + " ='" + jid + "'";
                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db.rawQuery(selectQuery, null);
                if (cursor != null) {
                    // When several roster rows share the JID, the last one the cursor returns
                    // supplies name and number.
                    if (cursor.moveToFirst()) {
                        do {
                            name = cursor.getString(cursor.getColumnIndex(NAME));
                            number = cursor.getString(cursor.getColumnIndex(NUMBER));
                        } while (cursor.moveToNext());
                    }
                    // When no row matches, name and number both stay empty, so the fallback name
                    // is chosen and then cached.
                    if (name == null || name.length() == 0) {
                        if (number.length() != 0) {
                            name = number;
                        } else {
                            name = "Beltelio User";
                        }
                    }
                }
                cursor.close();
                // Closes the database on this path too, which is why callers that need the
                // database afterwards reopen it.
                db.close();

                if (name.length() != 0) {
                    DatabaseHandler.recipient.put(jid, name);
                } else {
                    if (!name.equalsIgnoreCase("Beltelio User")) {
                        name = Utils.getNumberFromJID(jid);
                    }
                }
            }
        } else {
            // Cache miss: same resolution as the refresh path above, with the same order of name,
            // number and fallback.
            String selectQuery = "SELECT  * FROM " + TABLE_CONTACT + " WHERE " + JID + " ='" + jid + "'";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        name = cursor.getString(cursor.getColumnIndex(NAME));
                        number = cursor.getString(cursor.getColumnIndex(NUMBER));
                    } while (cursor.moveToNext());
                }
                if (name == null || name.length() == 0) {
                    if (number.length() != 0) {
                        name = number;
                    } else {
                        name = "Beltelio User";
                    }
                }
            }
            cursor.close();
            db.close();

            if (name.length() != 0) {
                DatabaseHandler.recipient.put(jid, name);
            } else {
                if (!name.equalsIgnoreCase("Beltelio User"))
                    name = Utils.getNumberFromJID(jid);
            }
        }
        if (name.equalsIgnoreCase("Beltelio User")) {
            share.getValue(SharedPrefrence.FETCH_USER_REQUEST).equals("false");
        }
        // The result is never null on the paths shown: it is a cached value, a table value, the
        // number, or the fallback.
        return name;
    }


    /*
     * Open Conversation Window
     */
    // Get Chat Count
    public String getUnreadCount(String MyJID, String FriendJID, String cate) {
        // The category picks the table: the chat value reads the one-to-one table by FriendJID,
        // and any other category, broadcast included, reads the group chat table by GroupJID. The
        // count comes back as text, so 3 unread rows give "3" and none give "0".
        String countQuery = " ";
        int count = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        if (cate.equals(PreferenceConstants.MESSAGE_TYPE_CHAT)) {
            countQuery = "SELECT  COUNT(*) FROM " + TABLE_CHAT + " WHERE " + OWNER_JID + " ='" + MyJID + "' AND " + FRIEND_JID + "='" + FriendJID + "' AND " + STATUS + "='unread'";
            Cursor cursor = db.rawQuery(countQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    count = cursor.getInt(0);
                } while (cursor.moveToNext());

            }
            cursor.close();
        } else {
            countQuery = "SELECT  COUNT(*) FROM " + TABLE_GROUP_CHAT + " WHERE " + OWNER_JID + " ='" + MyJID + "' AND " + GROUP_JID + "='" + FriendJID + "' AND " + STATUS + "='unread'";
            Cursor cursor = db.rawQuery(countQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    count = cursor.getInt(0);
                } while (cursor.moveToNext());

            }
            cursor.close();
        }
        return count + "";
    }

    // Get Total Unread Count
    public int getTotalUnread() {
        // Sums unread rows of both message tables over all owners and friends; a failure on the
        // group query is logged and the one-to-one count is still returned.
        int count = 0;
        String countQuery = "SELECT  COUNT(*) FROM " + TABLE_CHAT + " WHERE " + STATUS + " ='unread'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                count = cursor.getInt(0);
            } while (cursor.moveToNext());

        }
        cursor.close();

        try {
            String countQuery1 = "SELECT  COUNT(*) FROM " + TABLE_GROUP_CHAT + " WHERE " + STATUS + " ='unread'";
            Cursor cursor1 = db.rawQuery(countQuery1, null);
            if (cursor1 != null && cursor1.moveToFirst()) {
                do {
                    count += cursor1.getInt(0);
                } while (cursor1.moveToNext());

            }
            cursor1.close();

        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
        return count;
    }

    // Get Total Open Conversations To Show in Notification Bar
    public String getOpenConversation_ofUnread() {
        // Counts conversations, not messages: GROUP BY yields one row per conversation, so
        // getCount is the number of conversations with unread rows. For example, friend A with 4
        // unread and friend B with 1 give 2, and unread groups are added on top.
        int openConversations = 0;
        try {
            String countQuery = "SELECT  COUNT(*) FROM " + TABLE_CHAT + " WHERE " + STATUS + " ='unread' GROUP BY " + OWNER_JID + " ," + FRIEND_JID;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Each pass assigns the same getCount value, so the loop leaves the total
                    // unchanged.
                    openConversations = cursor.getCount();
                } while (cursor.moveToNext());

            }
            cursor.close();

            String countQueryGroup = "SELECT  COUNT(*) FROM " + TABLE_GROUP_CHAT + " WHERE " + STATUS + " ='unread' GROUP BY " + OWNER_JID + " ," + GROUP_JID;
            Cursor cursorGroup = db.rawQuery(countQueryGroup, null);
            if (cursorGroup != null && cursorGroup.moveToFirst()) {
                openConversations += cursorGroup.getCount();
            }
            cursorGroup.close();

        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
        // Returned as text; 0 when both queries fail or find nothing.
        return String.valueOf(openConversations);
    }

    // Get Open Conversations To Show in Notification Bar
    public ArrayList<ChatBody> getOpenConversationsForNotification() {
        // SELECT * with GROUP BY returns one row per conversation, and SQLite takes the
        // non-grouped columns from one of that conversation's unread rows, not necessarily the
        // newest.
        String query = "SELECT  * FROM " + TABLE_CHAT + " WHERE " + STATUS + " ='unread' GROUP BY " + OWNER_JID + " ," + FRIEND_JID;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<ChatBody> chatList = new ArrayList<ChatBody>();
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                try {
                    ChatBody chatBody = new ChatBody();
                    chatBody.setOwnerJID(cursor.getString(cursor.getColumnIndex(OWNER_JID)));
                    chatBody.setFriendJID(cursor.getString(cursor.getColumnIndex(FRIEND_JID)));
                    chatBody.setMessageID(cursor.getString(cursor.getColumnIndex(MESSAGE_ID)));
                    // One-to-one previews are prefixed with the display name from getPersonName;
                    // group previews below get no prefix.
                    chatBody.setMessage(getPersonName(chatBody.getFriendJID()) + " : " + cursor.getString(cursor.getColumnIndex(MESSAGE)));
                    chatBody.setMessageType(cursor.getString(cursor.getColumnIndex(MESSAGE_TYPE)));
                    chatBody.setInOutBound(cursor.getString(cursor.getColumnIndex(IN_OUT_BOUND)));
                    chatBody.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
                    chatBody.setTimeStamp(cursor.getString(cursor.getColumnIndex(TIME_STAMP)));
                    chatBody.setProgress(cursor.getString(cursor.getColumnIndex(PROGRESS)));
                    chatBody.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
                    chatBody.setCategory(cursor.getString(cursor.getColumnIndex(CATEGORY)));
                    chatList.add(chatBody);
                } catch (Exception e) {
                    Log.e(THIS_FILE, "", e);
                }
            } while (cursor.moveToNext());
        }
        // The group query reuses db, the handle opened before the loop.
        cursor.close();

        String queryGrp = "SELECT  * FROM " + TABLE_GROUP_CHAT + " WHERE " + STATUS + " ='unread' GROUP BY " + OWNER_JID + " ," + GROUP_JID;
        Cursor cursorGrp = db.rawQuery(queryGrp, null);
        if (cursorGrp != null && cursorGrp.getCount() > 0 && cursorGrp.moveToFirst()) {
            do {
                try {
                    ChatBody chatBody = new ChatBody();
                    chatBody.setOwnerJID(cursorGrp.getString(cursorGrp.getColumnIndex(OWNER_JID)));
                    // The group JID goes into the FriendJID field, so callers treat both kinds of
                    // entry the same way.
                    chatBody.setFriendJID(cursorGrp.getString(cursorGrp.getColumnIndex(GROUP_JID)));
                    chatBody.setMessageID(cursorGrp.getString(cursorGrp.getColumnIndex(MESSAGE_ID)));
                    chatBody.setMessage(cursorGrp.getString(cursorGrp.getColumnIndex(MESSAGE)));
                    chatBody.setMessageType(cursorGrp.getString(cursorGrp.getColumnIndex(MESSAGE_TYPE)));
                    chatBody.setMsgFrom(cursorGrp.getString(cursorGrp.getColumnIndex(MESSAGE_FROM)));
                    chatBody.setInOutBound(cursorGrp.getString(cursorGrp.getColumnIndex(IN_OUT_BOUND)));
                    chatBody.setDate(cursorGrp.getString(cursorGrp.getColumnIndex(DATE)));
                    chatBody.setTimeStamp(cursorGrp.getString(cursorGrp.getColumnIndex(TIME_STAMP)));
                    chatBody.setProgress(cursorGrp.getString(cursorGrp.getColumnIndex(PROGRESS)));
                    chatBody.setStatus(cursorGrp.getString(cursorGrp.getColumnIndex(STATUS)));
                    chatBody.setCategory(cursorGrp.getString(cursorGrp.getColumnIndex(CATEGORY)));

                    chatList.add(chatBody);
                } catch (Exception e) {
                    Log.e(THIS_FILE, "", e);
                }

            } while (cursorGrp.moveToNext());
        }
        cursorGrp.close();
        return chatList;
    }

    // Update Db when Chat Window Is Open
    public void updateUnreadCount(String MyJID, String FriendJID) {
        // Marks only inbound rows as read; outbound rows keep their sent, delivered or read
        // status.
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery = "UPDATE " + TABLE_CHAT + " SET " + STATUS + "='read' WHERE " + IN_OUT_BOUND + "='IN' AND  " + OWNER_JID + "='" + MyJID + "' AND " + FRIEND_JID + "='" + FriendJID + "'";

        db.execSQL(updateQuery);
    }

    /**
     * Same rule as updateUnreadCount, applied to the group chat table by GroupJID.
     */
    public void updateUnreadCountGroup(String MyJID, String GroupJID) {
        SQLiteDatabase db = this.getWritableDatabase();

        String updateQuery = "UPDATE " + TABLE_GROUP_CHAT + " SET " + STATUS + "='read' WHERE " + IN_OUT_BOUND + "='IN' AND  " + OWNER_JID + "='" + MyJID + "' AND " + GROUP_JID + "='" + GroupJID + "'";
        db.execSQL(updateQuery);
    }

    // Adding  chat messages
    public void addChatMessageToDB(ChatBody chatBody) {
        // Updates the conversation summary before writing the message, so a summary can exist even
        // when the later insert fails; any exception, including a null message type, is logged and
        // swallowed.
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(OWNER_JID, chatBody.getOwnerJID());
            values.put(FRIEND_JID, chatBody.getFriendJID());
            values.put(MESSAGE_ID, chatBody.getMessageID());
            values.put(MESSAGE, chatBody.getMessage());
            values.put(MESSAGE_TYPE, chatBody.getMessageType());
            values.put(IN_OUT_BOUND, chatBody.getInOutBound());
            values.put(DATE, chatBody.getDate());
            values.put(TIME_STAMP, chatBody.getTimeStamp());
            values.put(PROGRESS, chatBody.getProgress());
            values.put(STATUS, chatBody.getStatus());
            values.put(CATEGORY, chatBody.getCategory());
            values.put(EVAP_DURATION, chatBody.getEvapDuration());
            values.put(EVAP_TIME, chatBody.getEvapTime());
            values.put(PRIORITY, chatBody.getPriority());

            // addIntoOpenCon runs on the same handle, before the message row is written.
            addIntoOpenCon(chatBody, db);
            // edited message replaces the existing row
            if (chatBody.getMessageType().equals(PreferenceConstants.EDIT_SINGLE_USER_TEXT))
            {
                // Matches on MessageID alone and replaces every column, so the stored type becomes
                // the edit type; if no row has that id, the update changes nothing and the edit is
                // not stored.
                db.update(TABLE_CHAT, values, MESSAGE_ID + " = '" + chatBody.getMessageID() + "'", null);
            } else {
                db.insert(TABLE_CHAT, null, values);
            }


        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }

    /**
     * Lookups go by FriendJID only, not by owner, so one summary row serves a friend whichever
     * account wrote the message.
     */
    public void addIntoOpenCon(ChatBody chatBody, SQLiteDatabase db) {
        if (checkOpenConversation(chatBody.getFriendJID(), db)) {
            updateOpenCon(chatBody, db);
        } else {
            addEntryInOpenConversation(chatBody, db);
        }
    }

    /**
     * Binds all three values as parameters; the owner JID comes from the xmpp_jid preference, so
     * the row must belong to the account stored there.
     */
    public void updateOpenConversationUpdateName(String frndJID, String frndName) {
        String myJID = share.getValue("xmpp_jid");
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery = "UPDATE " + TABLE_OPEN_CONVERSATION + " SET " + NAME + "=? WHERE " + OWNER_JID + "=? AND " + FRIEND_JID + "=?";
        db.execSQL(updateQuery, new Object[]{frndName, myJID, frndJID});
    }
    /**
     * Reads the name from the summary table, not the group table; with several rows the last one
     * wins, and no row gives "".
     */
    public String getgroupnamebyid(String bid) {
        String groupname = "";
        String selectQuery = "SELECT  * FROM " + TABLE_OPEN_CONVERSATION + " WHERE " + FRIEND_JID + "='" + bid + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                groupname = cursor.getString(cursor.getColumnIndex(NAME));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return groupname;
    }
    /**
     * True when at least one summary row has this FriendJID.
     */
    public boolean checkOpenConversation(String friendJID, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_OPEN_CONVERSATION + " WHERE " + FRIEND_JID + " ='" + friendJID + "'", null);
        boolean found = cursor != null && cursor.moveToFirst();
        cursor.close();
        return found;
    }

    public void addEntryInOpenConversation(ChatBody chatBody, SQLiteDatabase db) {
        try {
            ContentValues values = new ContentValues();

            String name = chatBody.getContactName();
            String friendJID = chatBody.getFriendJID();

            String cate = "";
            String msg = chatBody.getMessage();
            if (name == null) {
                name = chatBody.getFriendJID();
            }
            if (PreferenceConstants.ENCRYPTED.equals(chatBody.getCategory())) {
                msg = "Encrypted Message";
                if (friendJID.contains("@broadcast")) {
                    cate = PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT;
                } else {
                    cate = PreferenceConstants.MESSAGE_TYPE_CHAT;
                }
            } else {
                cate = chatBody.getCategory();
            }
            values.put(NAME, name);
            values.put(OWNER_JID, chatBody.getOwnerJID());
            values.put(FRIEND_JID, friendJID);
            values.put(MESSAGE, msg);
            values.put(CATEGORY, cate);
            values.put(TIME_STAMP, chatBody.getTimeStamp());
            values.put(DATE, chatBody.getDate());
            // No row is added when an exception is thrown above; the catch only logs it.
            db.insert(TABLE_OPEN_CONVERSATION, null, values);

        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }

    /**
     * Refreshes the preview text, date and timestamp of an existing summary row. Encrypted
     * messages and the six media kinds (one-to-one, group and broadcast variants) get fixed
     * labels, so a VIDEO message shows Video; other types keep their text. Name and category stay
     * as the first insert set them.
     */
    public void updateOpenCon(ChatBody chatBody, SQLiteDatabase db) {
        try {
            String msgType = chatBody.getMessageType();
            String msg = chatBody.getMessage();

            ContentValues values = new ContentValues();

            // The encrypted check runs first, so an encrypted image shows the encrypted label, not
            // Image.
            if (PreferenceConstants.ENCRYPTED.equals(chatBody.getCategory()))
                msg = "Encrypted Message";
            else if (msgType.equals(PreferenceConstants.G_IMAGE) || msgType.equals(PreferenceConstants.IMAGE) || msgType.equals(PreferenceConstants.BROADCAST_IMAGE))
                msg = "Image";
            else if (msgType.equals(PreferenceConstants.G_VIDEO) || msgType.equals(PreferenceConstants.VIDEO) || msgType.equals(PreferenceConstants.BROADCAST_VIDEO))
                msg = "Video";
            else if (msgType.equals(PreferenceConstants.G_AUDIO) || msgType.equals(PreferenceConstants.AUDIO) || msgType.equals(PreferenceConstants.BROADCAST_AUDIO))
                msg = "Audio";
            else if (msgType.equals(PreferenceConstants.G_STICKER) || msgType.equals(PreferenceConstants.STICKER) || msgType.equals(PreferenceConstants.BROADCAST_STICKER))
                msg = "Sticker";
            else if (msgType.equals(PreferenceConstants.G_LOCATION) || msgType.equals(PreferenceConstants.LOCATION) || msgType.equals(PreferenceConstants.BROADCAST_LOCATION))
                msg = "Location";
            else if (msgType.equals(PreferenceConstants.G_DOCUMENT) || msgType.equals(PreferenceConstants.DOCUMENT) || msgType.equals(PreferenceConstants.BROADCAST_DOC))
                msg = "Doc";

            values.put(OWNER_JID, chatBody.getOwnerJID());
            values.put(FRIEND_JID, chatBody.getFriendJID());
            values.put(MESSAGE, msg);
            values.put(DATE, chatBody.getDate());
            values.put(TIME_STAMP, chatBody.getTimeStamp());

            // Matches by FriendJID alone, so every summary row for that friend, whatever the
            // owner, gets the same values.
            db.update(TABLE_OPEN_CONVERSATION, values, FRIEND_JID + " = '" + chatBody.getFriendJID() + "'", null);
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }

    }


    // getting the recent conversations list
    public ArrayList<RecentChat> getChatByGroup(String myJid, String frndName) {
        // Builds the recent-chat list from the summary table, newest first. Each row's display
        // name is resolved by category, its unread count comes from getUnreadCount, its preview is
        // URL-decoded and shortened for contact, location and sticker payloads, and its time is
        // formatted from the timestamp and date. The myJid argument is used only for the unread
        // counts.
        ArrayList<RecentChat> chatList = new ArrayList<RecentChat>();
        String selectQuery = "SELECT  * FROM " + TABLE_OPEN_CONVERSATION + "  GROUP BY " + OWNER_JID + " ," + FRIEND_JID + " ORDER BY " + TIME_STAMP + " DESC";
        Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                RecentChat user = new RecentChat();
                String frndJID = cursor.getString(cursor.getColumnIndex(FRIEND_JID));
                user.setFriendJID(frndJID);
                String name = cursor.getString(cursor.getColumnIndex(NAME));
                String cate = cursor.getString(cursor.getColumnIndex(CATEGORY));
                user.setCategory(cate);
                // Switching on a null String throws NullPointerException, so every summary row
                // needs a category.
                switch (cate) {
                    case PreferenceConstants.MESSAGE_TYPE_BROADCAST_CHAT:
                        name = getbroadcastamebyid(Utils.formatGroupJID(user.getFriendJID()));
                        if (name.equals("")) {
                            name = "Beltelio Broadcast";
                        }
                        // An empty broadcast name first becomes the fallback and then matches this
                        // check, so both a missing broadcast row and a stored fallback name
                        // resolve to the summary table's name.
                        if(name.equals("Beltelio Broadcast")){
                            name = getgroupnamebyid(frndJID);
                        }
                        break;

                    case PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT:
                        name = getGroupName(Utils.formatGroupJID(user.getFriendJID()));
                        if (name.equals("")) {
                            // Without a group-table name the part of the formatted JID before the
                            // first underscore is used, so a formatted JID of abc_123 shows abc.
                            name = Utils.formatGroupJID(user.getFriendJID()).split("_")[0];
                        }
                        break;
                    case "8001":
                        // This category uses the caller's frndName as the display name.
                        name = frndName;
                        break;
                    case PreferenceConstants.MESSAGE_TYPE_CHAT:
                        // The stored name is passed through Utils.getNumberFromJID and then used
                        // as the username for getContact, whose photo becomes the avatar url when
                        // a contact exists.
                        name = Utils.getNumberFromJID(name);
                        Contacts cont =  getContact(name);
                        if (cont != null) {
                            user.setUrl(cont.getPhoto());
                        }
                        break;
                    default:
                        break;

                }
                user.setName(name);
                String count = getUnreadCount(myJid, frndJID, cate);
                user.setChatCount(count);
                String lastmsg = cursor.getString(cursor.getColumnIndex(MESSAGE));
                try {
                    // A decode failure is swallowed and the raw text is kept; the prefix checks
                    // run on the decoded text and turn whole payloads into one-word previews.
                    lastmsg = Utils.utf8UrlDecoding(lastmsg);
                    if(lastmsg.contains("Contact"+PreferenceConstants.SEPERATOR)){
                        lastmsg = "Contact";
                    }
                    else if(lastmsg.contains("Location"+PreferenceConstants.SEPERATOR)){
                        lastmsg = "Location";
                    }
                    else if(lastmsg.contains("Sticker"+PreferenceConstants.SEPERATOR)){
                        lastmsg = "Sticker";
                    }
                } catch (Exception e) {
                }
                try{
                    String date = cursor.getString(cursor.getColumnIndex(DATE));
                    String time = cursor.getString(cursor.getColumnIndex(TIME_STAMP));
                    // A null or non-numeric timestamp makes Long.valueOf throw; that is swallowed,
                    // and the time stays unset.
                    user.setTime(DateFormatter.getRecentMessageTime(ctx,Long.valueOf(time),date));
                }catch(Exception e){
                }
                user.setLastMessage(lastmsg);
                chatList.add(user);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return chatList;
    }
    /**
     * Same row building as getChatByGroup, but only rows whose category equals the group-chat
     * value (ignoring case) reach the list; name, count and preview lookups still run for the rows
     * that are dropped.
     */
    public ArrayList<RecentChat> getChatByGroupGroups(String myJid, String frndName) {
        ArrayList<RecentChat> chatList = new ArrayList<RecentChat>();
        String selectQuery = "SELECT  * FROM " + TABLE_OPEN_CONVERSATION + "  GROUP BY " + OWNER_JID + " ," + FRIEND_JID + " ORDER BY " + TIME_STAMP + " DESC";
        Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                RecentChat user = new RecentChat();
                String frndJID = cursor.getString(cursor.getColumnIndex(FRIEND_JID));
                user.setFriendJID(frndJID);
                String name = cursor.getString(cursor.getColumnIndex(NAME));
                String cate = cursor.getString(cursor.getColumnIndex(CATEGORY));
                user.setCategory(cate);
                switch (cate) {
                    case PreferenceConstants.MESSAGE_TYPE_BROADCAST_CHAT:
                        name = getbroadcastamebyid(Utils.formatGroupJID(user.getFriendJID()));
                        if (name.equals("")) {
                            name = "Beltelio Broadcast";
                        }
                        if(name.equals("Beltelio Broadcast")){
                            name = getgroupnamebyid(frndJID);
                        }
                        break;

                    case PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT:
                        name = getGroupName(Utils.formatGroupJID(user.getFriendJID()));
                        if (name.equals("")) {
                            name = Utils.formatGroupJID(user.getFriendJID()).split("_")[0];
                        }
                        break;
                    case "8001":
                        name = frndName;
                        break;
                    case PreferenceConstants.MESSAGE_TYPE_CHAT:
                        name = Utils.getNumberFromJID(name);
                        Contacts cont =  getContact(name);
                        if (cont != null) {
                            user.setUrl(cont.getPhoto());
                        }
                        break;
                    default:
                        break;

                }
                user.setName(name);
                String count = getUnreadCount(myJid, frndJID, cate);
                user.setChatCount(count);
                String lastmsg = cursor.getString(cursor.getColumnIndex(MESSAGE));
                try {
                    lastmsg = Utils.utf8UrlDecoding(lastmsg);
                    if(lastmsg.contains("Contact"+PreferenceConstants.SEPERATOR)){
                        lastmsg = "Contact";
                    }
                    else if(lastmsg.contains("Location"+PreferenceConstants.SEPERATOR)){
                        lastmsg = "Location";
                    }
                    else if(lastmsg.contains("Sticker"+PreferenceConstants.SEPERATOR)){
                        lastmsg = "Sticker";
                    }
                } catch (Exception e) {
                }
                try{
                    String date = cursor.getString(cursor.getColumnIndex(DATE));
                    String time = cursor.getString(cursor.getColumnIndex(TIME_STAMP));
                    user.setTime(DateFormatter.getRecentMessageTime(ctx,Long.valueOf(time),date));
                }catch(Exception e){
                }
                user.setLastMessage(lastmsg);
                // Broadcast and one-to-one rows are dropped here even though they were fully built
                // above.
                if(cate.equalsIgnoreCase(PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT)){
                    chatList.add(user);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return chatList;
    }

    /**
     * Same row building as getChatByGroup, keeping every category except group chat, so broadcast
     * rows and rows of the literal case value also appear.
     */
    public ArrayList<RecentChat> getChatByGroupIndividual(String myJid, String frndName) {
        ArrayList<RecentChat> chatList = new ArrayList<RecentChat>();
        String selectQuery = "SELECT  * FROM " + TABLE_OPEN_CONVERSATION + "  GROUP BY " + OWNER_JID + " ," + FRIEND_JID + " ORDER BY " + TIME_STAMP + " DESC";
        Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                RecentChat user = new RecentChat();
                String frndJID = cursor.getString(cursor.getColumnIndex(FRIEND_JID));
                user.setFriendJID(frndJID);
                String name = cursor.getString(cursor.getColumnIndex(NAME));
                String cate = cursor.getString(cursor.getColumnIndex(CATEGORY));
                user.setCategory(cate);
                switch (cate) {
                    case PreferenceConstants.MESSAGE_TYPE_BROADCAST_CHAT:
                        name = getbroadcastamebyid(Utils.formatGroupJID(user.getFriendJID()));
                        if (name.equals("")) {
                            name = "Beltelio Broadcast";
                        }
                        if(name.equals("Beltelio Broadcast")){
                            name = getgroupnamebyid(frndJID);
                        }
                        break;

                    case PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT:
                        name = getGroupName(Utils.formatGroupJID(user.getFriendJID()));
                        if (name.equals("")) {
                            name = Utils.formatGroupJID(user.getFriendJID()).split("_")[0];
                        }
                        break;
                    case "8001":
                        name = frndName;
                        break;
                    case PreferenceConstants.MESSAGE_TYPE_CHAT:
                        name = Utils.getNumberFromJID(name);
                        Contacts cont =  getContact(name);
                        if (cont != null) {
                            user.setUrl(cont.getPhoto());
                        }
                        break;
                    default:
                        break;

                }
                user.setName(name);
                String count = getUnreadCount(myJid, frndJID, cate);
                user.setChatCount(count);
                String lastmsg = cursor.getString(cursor.getColumnIndex(MESSAGE));
                try {
                    lastmsg = Utils.utf8UrlDecoding(lastmsg);
                    if(lastmsg.contains("Contact"+PreferenceConstants.SEPERATOR)){
                        lastmsg = "Contact";
                    }
                    else if(lastmsg.contains("Location"+PreferenceConstants.SEPERATOR)){
                        lastmsg = "Location";
                    }
                    else if(lastmsg.contains("Sticker"+PreferenceConstants.SEPERATOR)){
                        lastmsg = "Sticker";
                    }
                } catch (Exception e) {
                }
                try{
                    String date = cursor.getString(cursor.getColumnIndex(DATE));
                    String time = cursor.getString(cursor.getColumnIndex(TIME_STAMP));
                    user.setTime(DateFormatter.getRecentMessageTime(ctx,Long.valueOf(time),date));
                }catch(Exception e){
                }
                user.setLastMessage(lastmsg);
                // The negated test keeps one-to-one, broadcast and any other category.
                if(!cate.equalsIgnoreCase(PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT)){
                    chatList.add(user);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return chatList;
    }

    /**
     * Same row building as getChatByGroup, keeping only rows whose category equals the one-to-one
     * chat value.
     */
    public ArrayList<RecentChat> getChatByGroupInd(String myJid, String frndName) {
        ArrayList<RecentChat> chatList = new ArrayList<RecentChat>();
        String selectQuery = "SELECT  * FROM " + TABLE_OPEN_CONVERSATION + "  GROUP BY " + OWNER_JID + " ," + FRIEND_JID + " ORDER BY " + TIME_STAMP + " DESC";
        Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                RecentChat user = new RecentChat();
                String frndJID = cursor.getString(cursor.getColumnIndex(FRIEND_JID));
                user.setFriendJID(frndJID);
                String name = cursor.getString(cursor.getColumnIndex(NAME));
                String cate = cursor.getString(cursor.getColumnIndex(CATEGORY));
                user.setCategory(cate);
                switch (cate) {
                    case PreferenceConstants.MESSAGE_TYPE_BROADCAST_CHAT:
                        name = getbroadcastamebyid(Utils.formatGroupJID(user.getFriendJID()));
                        if (name.equals("")) {
                            name = "Beltelio Broadcast";
                        }
                        if(name.equals("Beltelio Broadcast")){
                            name = getgroupnamebyid(frndJID);
                        }
                        break;

                    case PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT:
                        name = getGroupName(Utils.formatGroupJID(user.getFriendJID()));
                        if (name.equals("")) {
                            name = Utils.formatGroupJID(user.getFriendJID()).split("_")[0];
                        }
                        break;
                    case "8001":
                        name = frndName;
                        break;
                    case PreferenceConstants.MESSAGE_TYPE_CHAT:
                        name = Utils.getNumberFromJID(name);
                        Contacts cont =  getContact(name);
                        if (cont != null) {
                            user.setUrl(cont.getPhoto());
                        }
                        break;
                    default:
                        break;

                }
                user.setName(name);
                String count = getUnreadCount(myJid, frndJID, cate);
                user.setChatCount(count);
                String lastmsg = cursor.getString(cursor.getColumnIndex(MESSAGE));
                try {
                    lastmsg = Utils.utf8UrlDecoding(lastmsg);
                    if(lastmsg.contains("Contact"+PreferenceConstants.SEPERATOR)){
                        lastmsg = "Contact";
                    }
                    else if(lastmsg.contains("Location"+PreferenceConstants.SEPERATOR)){
                        lastmsg = "Location";
                    }
                    else if(lastmsg.contains("Sticker"+PreferenceConstants.SEPERATOR)){
                        lastmsg = "Sticker";
                    }
                } catch (Exception e) {
                }
                try{
                    String date = cursor.getString(cursor.getColumnIndex(DATE));
                    String time = cursor.getString(cursor.getColumnIndex(TIME_STAMP));
                    user.setTime(DateFormatter.getRecentMessageTime(ctx,Long.valueOf(time),date));
                }catch(Exception e){
                }
                user.setLastMessage(lastmsg);
                if(cate.equalsIgnoreCase(PreferenceConstants.MESSAGE_TYPE_CHAT)){
                    chatList.add(user);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return chatList;
    }
    /**
     * Same row building as getChatByGroup with the same group-chat-only filter as
     * getChatByGroupGroups.
     */
    public ArrayList<RecentChat> getChatByGroupGrp(String myJid, String frndName) {
        ArrayList<RecentChat> chatList = new ArrayList<RecentChat>();
        String selectQuery = "SELECT  * FROM " + TABLE_OPEN_CONVERSATION + "  GROUP BY " + OWNER_JID + " ," + FRIEND_JID + " ORDER BY " + TIME_STAMP + " DESC";
        Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                RecentChat user = new RecentChat();
                String frndJID = cursor.getString(cursor.getColumnIndex(FRIEND_JID));
                user.setFriendJID(frndJID);
                String name = cursor.getString(cursor.getColumnIndex(NAME));
                String cate = cursor.getString(cursor.getColumnIndex(CATEGORY));
                user.setCategory(cate);
                switch (cate) {
                    case PreferenceConstants.MESSAGE_TYPE_BROADCAST_CHAT:
                        name = getbroadcastamebyid(Utils.formatGroupJID(user.getFriendJID()));
                        if (name.equals("")) {
                            name = "Beltelio Broadcast";
                        }
                        if(name.equals("Beltelio Broadcast")){
                            name = getgroupnamebyid(frndJID);
                        }
                        break;

                    case PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT:
                        name = getGroupName(Utils.formatGroupJID(user.getFriendJID()));
                        if (name.equals("")) {
                            name = Utils.formatGroupJID(user.getFriendJID()).split("_")[0];
                        }
                        break;
                    case "8001":
                        name = frndName;
                        break;
                    case PreferenceConstants.MESSAGE_TYPE_CHAT:
                        name = Utils.getNumberFromJID(name);
                        Contacts cont =  getContact(name);
                        if (cont != null) {
                            user.setUrl(cont.getPhoto());
                        }
                        break;
                    default:
                        break;

                }
                user.setName(name);
                String count = getUnreadCount(myJid, frndJID, cate);
                user.setChatCount(count);
                String lastmsg = cursor.getString(cursor.getColumnIndex(MESSAGE));
                try {
                    lastmsg = Utils.utf8UrlDecoding(lastmsg);
                    if(lastmsg.contains("Contact"+PreferenceConstants.SEPERATOR)){
                        lastmsg = "Contact";
                    }
                    else if(lastmsg.contains("Location"+PreferenceConstants.SEPERATOR)){
                        lastmsg = "Location";
                    }
                    else if(lastmsg.contains("Sticker"+PreferenceConstants.SEPERATOR)){
                        lastmsg = "Sticker";
                    }
                } catch (Exception e) {
                }
                try{
                    String date = cursor.getString(cursor.getColumnIndex(DATE));
                    String time = cursor.getString(cursor.getColumnIndex(TIME_STAMP));
                    user.setTime(DateFormatter.getRecentMessageTime(ctx,Long.valueOf(time),date));
                }catch(Exception e){
                }
                user.setLastMessage(lastmsg);
                if(cate.equalsIgnoreCase(PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT)){
                    chatList.add(user);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return chatList;
    }

    /**
     * Loads the whole conversation with a friend, oldest first, inserting a
     * date header before each new day and dropping expired evaporating messages.
     */
    public ArrayList<ChatBody> getChat(String MyJID, String FriendJID, int count) {
        ArrayList<ChatBody> chatList = new ArrayList<ChatBody>();
        // The query sorts newest first and the loop below walks positions from last to first, so
        // the list comes out oldest first.
        String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " WHERE " + OWNER_JID + "='" + MyJID + "' AND  " + FRIEND_JID + "='" + FriendJID + "' ORDER BY " + TIME_STAMP + " DESC ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null) {
            String prevDate = "";
            for (int i = cursor.getCount() - 1; i >= 0; i--) {
                cursor.moveToPosition(i);
                ChatBody globalChat = new ChatBody();
                globalChat.setOwnerJID(cursor.getString(cursor.getColumnIndex(OWNER_JID)));
                String frndJID = cursor.getString(cursor.getColumnIndex(FRIEND_JID));
                globalChat.setFriendJID(frndJID);
                String msgId = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
                globalChat.setMessageID(msgId);
                globalChat.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                String msgType = cursor.getString(cursor.getColumnIndex(MESSAGE_TYPE));
                globalChat.setMessageType(msgType);
                String inOutBound = cursor.getString(cursor.getColumnIndex(IN_OUT_BOUND));
                globalChat.setInOutBound(inOutBound);
                globalChat.setProgress(cursor.getString(cursor.getColumnIndex(PROGRESS)));
                String status = cursor.getString(cursor.getColumnIndex(STATUS));
                globalChat.setStatus(status);
                globalChat.setCategory(cursor.getString(cursor.getColumnIndex(CATEGORY)));
                globalChat.setTimeStamp(cursor.getString(cursor.getColumnIndex(TIME_STAMP)));
                String currentDate = cursor.getString(cursor.getColumnIndex(DATE));
                globalChat.setDate(currentDate);
                // A header row is added before the first message of each new DATE string, so rows
                // dated d1, d1, d2 give [header d1, m1, m2, header d2, m3]. The header's id is the
                // raw date and its text is the formatted time; the header is added even when the
                // message after it is later dropped as expired.
                if(!prevDate.equals(currentDate)){
                    ChatBody sectionHeader = new ChatBody();
                    sectionHeader.setMessageType(PreferenceConstants.DATE_SECTION);
                    sectionHeader.setMessageID(currentDate);
                    sectionHeader.setMessage(currentDate);
                    // The timestamp goes through Long.valueOf, which throws on a null or
                    // non-numeric value, and nothing in this method catches it.
                    sectionHeader.setMessage(DateFormatter.getMessageTime(ctx,Long.valueOf(cursor.getString(cursor.getColumnIndex(TIME_STAMP))),currentDate));
                    chatList.add(sectionHeader);
                    prevDate = currentDate;
                }
                globalChat.setPriority(cursor.getInt(cursor.getColumnIndex(PRIORITY)));
                long evapDuration = cursor.getLong(cursor.getColumnIndex(EVAP_DURATION));
                globalChat.setEvapDuration(evapDuration);
                long evapTime = cursor.getLong(cursor.getColumnIndex(EVAP_TIME));
                globalChat.setEvapTime(evapTime);
                // An evaporation time of 0 marks an ordinary message, which is always kept.
                if (evapTime == 0) {
                    chatList.add(globalChat);
                } else {

                    // For inbound media the file table's status replaces the chat status, so a
                    // file must be downloaded before its timer can start.
                    if ((msgType.equals(PreferenceConstants.AUDIO) || msgType.equals(PreferenceConstants.IMAGE) || msgType.equals(PreferenceConstants.VIDEO)
                            || msgType.equals(PreferenceConstants.DOCUMENT)) && inOutBound.equals("IN")) {
                        status = getFileInfo(msgId).getStatus();
                    } else {
                        // An outbound message that has been delivered or read still counts as sent
                        // for the condition below.
                        if (status.equalsIgnoreCase("delivered") || status.equalsIgnoreCase("read")) {
                            if (inOutBound.equals("OUT")) {
                                status = "sent";
                            }
                        }
                    }
                    // The message counts as consumed when it is outbound and sent, inbound text,
                    // contact, sticker or location that has been read, or inbound media whose file
                    // is downloaded; only consumed messages can expire.
                    if (((inOutBound.equals("OUT")) && (status.equals("sent"))) ||
                            (((msgType.equals(PreferenceConstants.TEXT)) || (msgType.equals(PreferenceConstants.CONTACT)) || (msgType.equals(PreferenceConstants.STICKER)) || (msgType.equals(PreferenceConstants.LOCATION))) && ((inOutBound.equals("IN")) && (status.equals("read")))) ||
                            (((msgType.equals(PreferenceConstants.AUDIO)) || (msgType.equals(PreferenceConstants.IMAGE)) || (msgType.equals(PreferenceConstants.VIDEO)) || (msgType.equals(PreferenceConstants.DOCUMENT))) && (inOutBound.equals("IN")) && (status.equals(PreferenceConstants.fileDownloaded)))) {
                        // The first time a consumed message is seen, a nonzero duration is turned
                        // into a deadline, saved in the static map and in preferences, and written
                        // back to the column. The map is keyed by deadline with the id as value,
                        // so the lookup must use containsValue. On later loads the id is already
                        // present, and evapDuration is the stored deadline read above.
                        if (!PreferenceConstants.evoprate_msg_list.containsValue(msgId)) {
                            if (evapDuration != 0) {
                                evapDuration = Utils.getDurationTimeForPrivateMessage(evapTime);
                                PreferenceConstants.evoprate_msg_list.put(evapDuration, msgId);

                                share.setPrivateList(share.PRIVATE_MESSAGE_LIST, PreferenceConstants.evoprate_msg_list);
                                updateEvapDuration(frndJID, msgId, evapDuration);
                            }
                        }
                        // Kept only while the deadline is strictly later than now and the
                        // evaporation time is not -1; a deadline of 1000 survives at 999 and is
                        // deleted at 1000, and a zero duration is deleted as soon as the message
                        // qualifies.
                        if (evapDuration > Utils.getCurrentTimeInSec() && evapTime != -1) {
                            chatList.add(globalChat);
                        } else {
                            deleteEvoprateMsgInDB(globalChat);
                        }

                    } else {
                        // Messages not yet consumed are shown and their timer does not start.
                        chatList.add(globalChat);
                    }
                }
            }
        }
        cursor.close();
        return chatList;
    }
    /**
     * Prepends an older page to messageList. It first records where each existing date header
     * sits, then reads the newest noOfData rows and converts positions from noOfData-1 down to
     * from-1, skipping the from-1 newest rows already on screen. With noOfData 40 and from 21 it
     * reads positions 39 to 20, twenty messages, oldest first. The same header and evaporation
     * rules as getChat apply, and the result is the new rows followed by messageList.
     */
    public ArrayList<ChatBody> loadMoreUserChat(String MyJID, String FriendJID, int noOfData, int from,ArrayList<ChatBody> messageList) {
        ArrayList<ChatBody> chatList = new ArrayList<ChatBody>();
        HashMap<String,Integer> messageindex = new HashMap<String, Integer>();
        for (int i = 0;i<messageList.size();i++) {
            ChatBody message = messageList.get(i);
            if(message.getMessageType().equals(PreferenceConstants.DATE_SECTION)){
                // Header rows carry their raw date as the message id, so the map goes from date
                // text to index in messageList.
                messageindex.put(message.getMessageID(),i);
            }
        }

        String selectQuery = "SELECT * FROM " + TABLE_CHAT + " WHERE " + OWNER_JID + "='" + MyJID + "' AND  " + FRIEND_JID + "='" + FriendJID + "' ORDER BY " + TIME_STAMP + " DESC LIMIT " + noOfData;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            String prevDate = "";
            // from-1 is the lowest position read, so from counts from 1. If the query returns
            // fewer rows than from-1, the loop does not run and only messageList is returned; for
            // example, 15 rows with from 21 prepend nothing.
            for(int i = cursor.getCount()-1;i>=from-1;i--){
                cursor.moveToPosition(i);
                ChatBody globalChat = new ChatBody();
                globalChat.setOwnerJID(cursor.getString(cursor.getColumnIndex(OWNER_JID)));
                String frndJID = cursor.getString(cursor.getColumnIndex(FRIEND_JID));
                globalChat.setFriendJID(frndJID);
                String msgId = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
                globalChat.setMessageID(msgId);
                globalChat.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                String msgType = cursor.getString(cursor.getColumnIndex(MESSAGE_TYPE));
                globalChat.setMessageType(msgType);
                String inOutBound = cursor.getString(cursor.getColumnIndex(IN_OUT_BOUND));
                globalChat.setInOutBound(inOutBound);
                globalChat.setProgress(cursor.getString(cursor.getColumnIndex(PROGRESS)));
                String status = cursor.getString(cursor.getColumnIndex(STATUS));
                globalChat.setStatus(status);
                globalChat.setCategory(cursor.getString(cursor.getColumnIndex(CATEGORY)));
                globalChat.setTimeStamp(cursor.getString(cursor.getColumnIndex(TIME_STAMP)));
                String currentDate = cursor.getString(cursor.getColumnIndex(DATE));
                globalChat.setDate(currentDate);
                if(!prevDate.equals(currentDate)){
                    // drop the old header for this date from the already loaded list
                    if(messageindex.size()>0){
                        Iterator<Map.Entry<String, Integer>> it = messageindex.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, Integer> pair = it.next();
                            String date = pair.getKey();
                            int index = pair.getValue();
                            // When the new page starts a date that already has a header in
                            // messageList, that older header is removed, so each date keeps one
                            // header and it sits in the prepended part.
                            if(currentDate.equals(date)){
                                it.remove();
                                messageList.remove(index);
                                messageindex.remove(date);
                                // the headers after it move up one place
                                for (Map.Entry<String, Integer> later : messageindex.entrySet()) {
                                    // Indices of later headers drop by one to match the removal;
                                    // with headers at {d2: 0, d3: 5}, removing d2 moves d3 to 4.
                                    if (later.getValue() > index) later.setValue(later.getValue() - 1);
                                }
                            }
                        }
                    }
                    ChatBody sectionHeader = new ChatBody();
                    sectionHeader.setMessageType(PreferenceConstants.DATE_SECTION);
                    sectionHeader.setMessageID(currentDate);
                    sectionHeader.setMessage(currentDate);
                    sectionHeader.setMessage(DateFormatter.getMessageTime(ctx,Long.valueOf(cursor.getString(cursor.getColumnIndex(TIME_STAMP))),currentDate));
                    chatList.add(sectionHeader);
                    prevDate = currentDate;
                }
                globalChat.setPriority(cursor.getInt(cursor.getColumnIndex(PRIORITY)));
                long evapDuration = cursor.getLong(cursor.getColumnIndex(EVAP_DURATION));
                globalChat.setEvapDuration(evapDuration);
                long evapTime = cursor.getLong(cursor.getColumnIndex(EVAP_TIME));
                globalChat.setEvapTime(evapTime);
                if(evapTime==0){
                    chatList.add(globalChat);
                }
                else{


                    if ((msgType.equals(PreferenceConstants.AUDIO) || msgType.equals(PreferenceConstants.IMAGE) || msgType.equals(PreferenceConstants.VIDEO)
                            || msgType.equals(PreferenceConstants.DOCUMENT)) && inOutBound.equals("IN")) {
                        status = getFileInfo(msgId).getStatus();
                    } else {
                        if (status.equalsIgnoreCase("delivered") || status.equalsIgnoreCase("read")) {
                            if (inOutBound.equals("OUT")) {
                                status = "sent";
                            }
                        }
                    }
                    if (((inOutBound.equals("OUT")) && (status.equals("sent")))
                            || (((msgType.equals(PreferenceConstants.TEXT)) || (msgType.equals(PreferenceConstants.CONTACT)) || (msgType.equals(PreferenceConstants.STICKER)) || (msgType.equals(PreferenceConstants.LOCATION))) && ((inOutBound.equals("IN")) && (status.equals("read"))))
                            || (((msgType.equals(PreferenceConstants.AUDIO)) || (msgType.equals(PreferenceConstants.IMAGE)) || (msgType.equals(PreferenceConstants.VIDEO)) || (msgType.equals(PreferenceConstants.DOCUMENT))) && (inOutBound.equals("IN")) && (status.equals(PreferenceConstants.fileDownloaded)))) {
                        if (!PreferenceConstants.evoprate_msg_list.containsValue(msgId)) {
                            if (evapDuration != 0) {
                                evapDuration = Utils.getDurationTimeForPrivateMessage(evapTime);
                                PreferenceConstants.evoprate_msg_list.put(evapDuration, msgId);

                                share.setPrivateList(share.PRIVATE_MESSAGE_LIST, PreferenceConstants.evoprate_msg_list);
                                updateEvapDuration(frndJID, msgId, evapDuration);
                            }
                        }
                        if (evapDuration > Utils.getCurrentTimeInSec() && evapTime != -1) {
                            chatList.add(globalChat);
                        }
                        else{
                            deleteEvoprateMsgInDB(globalChat);
                        }

                    }
                    else {
                        chatList.add(globalChat);
                    }
                }
            }
        }
        cursor.close();
        // The caller's list is appended as it stands after any header removals, which also changed
        // that list in place.
        chatList.addAll(messageList);
        return chatList;
    }

    //Group Chat Table
    public void addChatToGroupTable(ChatBody chatBody) {
        // Same flow as addChatMessageToDB for group messages: the summary row is updated first,
        // then the message row is inserted, or replaced for the group edit type; the sender goes
        // through Utils.formatRosterJID.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(OWNER_JID, chatBody.getOwnerJID());
            values.put(GROUP_JID, chatBody.getFriendJID());
            values.put(MESSAGE_ID, chatBody.getMessageID());
            values.put(MESSAGE, chatBody.getMessage());
            values.put(MESSAGE_TYPE, chatBody.getMessageType());
            values.put(MESSAGE_FROM, Utils.formatRosterJID(chatBody.getMsgFrom()));
            values.put(IN_OUT_BOUND, chatBody.getInOutBound());
            values.put(DATE, chatBody.getDate());
            values.put(TIME_STAMP, chatBody.getTimeStamp());
            values.put(PROGRESS, chatBody.getProgress());
            values.put(STATUS, chatBody.getStatus());
            values.put(CATEGORY, chatBody.getCategory());
            values.put(EVAP_TIME, chatBody.getEvapTime());
            values.put(EVAP_DURATION, chatBody.getEvapDuration());
            values.put(PRIORITY, chatBody.getPriority());


            addIntoOpenCon(chatBody, db);
            // edited group message replaces the existing row
            if (chatBody.getMessageType().equals(PreferenceConstants.EDIT_GROUP_TEXT))
            {
                // Matches by MessageID alone, like the one-to-one edit; if no row matches, the
                // edit is not stored.
                db.update(TABLE_GROUP_CHAT, values, MESSAGE_ID + " = '" + chatBody.getMessageID() + "'", null);
            } else {
                db.insert(TABLE_GROUP_CHAT, null, values);
            }

        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }
    /**
     * Rewrites every column of the row with this MessageID and updates only the preview text of
     * the summary row. Unlike addChatToGroupTable, the sender is stored exactly as given, without
     * Utils.formatRosterJID.
     */
    public void UpdateChatToGroupTable(ChatBody chatBody) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(OWNER_JID, chatBody.getOwnerJID());
            values.put(GROUP_JID, chatBody.getFriendJID());
            values.put(MESSAGE_ID, chatBody.getMessageID());
            values.put(MESSAGE, chatBody.getMessage());
            values.put(MESSAGE_TYPE, chatBody.getMessageType());
            values.put(MESSAGE_FROM, chatBody.getMsgFrom());
            values.put(IN_OUT_BOUND, chatBody.getInOutBound());
            values.put(DATE, chatBody.getDate());
            values.put(TIME_STAMP, chatBody.getTimeStamp());
            values.put(PROGRESS, chatBody.getProgress());
            values.put(STATUS, chatBody.getStatus());
            values.put(CATEGORY, chatBody.getCategory());
            values.put(EVAP_DURATION, chatBody.getEvapDuration());
            values.put(EVAP_TIME, chatBody.getEvapTime());
            values.put(PRIORITY, chatBody.getPriority());

            updateIntoOpenCon(chatBody, db);
            db.update(TABLE_GROUP_CHAT, values, MESSAGE_ID + " = '" + chatBody.getMessageID() + "'", null);
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }

    //Group Chat Table
    public void addSectionHeaderToGroup(ChatBody chatBody) {
        // Inserts a group row with both evaporation fields set to 0, so readers treat it as an
        // ordinary message; the priority column is left empty and reads back as 0.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(OWNER_JID, chatBody.getOwnerJID());
            values.put(GROUP_JID, chatBody.getFriendJID());
            values.put(MESSAGE_ID, chatBody.getMessageID());
            values.put(MESSAGE, chatBody.getMessage());
            values.put(MESSAGE_TYPE, chatBody.getMessageType());
            values.put(MESSAGE_FROM, chatBody.getMsgFrom());
            values.put(IN_OUT_BOUND, chatBody.getInOutBound());
            values.put(DATE, chatBody.getDate());
            values.put(TIME_STAMP, chatBody.getTimeStamp());
            values.put(PROGRESS, chatBody.getProgress());
            values.put(STATUS, chatBody.getStatus());
            values.put(CATEGORY, chatBody.getCategory());
            values.put(EVAP_DURATION,0);
            values.put(EVAP_TIME, 0);
            addIntoOpenCon(chatBody, db);
            db.insert(TABLE_GROUP_CHAT, null, values);
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }

    /**
     * Writes the same row as addSectionHeaderToGroup: evaporation off, summary row updated, no
     * edit handling.
     */
    public void addAdminbroadcast(ChatBody chatBody) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(OWNER_JID, chatBody.getOwnerJID());
            values.put(GROUP_JID, chatBody.getFriendJID());
            values.put(MESSAGE_ID, chatBody.getMessageID());
            values.put(MESSAGE, chatBody.getMessage());
            values.put(MESSAGE_TYPE, chatBody.getMessageType());
            values.put(MESSAGE_FROM, chatBody.getMsgFrom());
            values.put(IN_OUT_BOUND, chatBody.getInOutBound());
            values.put(DATE, chatBody.getDate());
            values.put(TIME_STAMP, chatBody.getTimeStamp());
            values.put(PROGRESS, chatBody.getProgress());
            values.put(STATUS, chatBody.getStatus());
            values.put(CATEGORY, chatBody.getCategory());
            values.put(EVAP_DURATION,0);
            values.put(EVAP_TIME, 0);
            addIntoOpenCon(chatBody, db);
            db.insert(TABLE_GROUP_CHAT, null, values);
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }
    /**
     * Loads a group conversation oldest first, with date headers, like getChat. Two rules differ.
     * Inbound text-like messages count as consumed when read or unread, so their timers start as
     * soon as they are loaded. Outbound delivered or read rows are not treated as sent. checkList
     * drops later rows that repeat a message id, keeping the oldest copy.
     */
    public ArrayList<ChatBody> getGroupChat(String MyJID, String GroupJID, int count) {
        ArrayList<ChatBody> chatList = new ArrayList<ChatBody>();
        ArrayList<String> checkList = new ArrayList<String>();
        String selectQuery = "SELECT  * FROM " + TABLE_GROUP_CHAT + " WHERE " + OWNER_JID + "='" + MyJID + "' AND  " + GROUP_JID + "='" + GroupJID + "' ORDER BY " + TIME_STAMP + " DESC ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            String prevDate = "";
            for(int i = cursor.getCount()-1;i>=0;i--){
                cursor.moveToPosition(i);
                ChatBody globalChat = new ChatBody();
                String msgId = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
                globalChat.setMessageID(msgId);
                globalChat.setOwnerJID(cursor.getString(cursor.getColumnIndex(OWNER_JID)));
                String groupJID = cursor.getString(cursor.getColumnIndex(GROUP_JID));
                globalChat.setFriendJID(groupJID);
                globalChat.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                String msgType = cursor.getString(cursor.getColumnIndex(MESSAGE_TYPE));
                globalChat.setMessageType(msgType);
                // The stored sender JID is reduced to its number for display.
                globalChat.setMsgFrom(Utils.getNumberFromJID(cursor.getString(cursor.getColumnIndex(MESSAGE_FROM))));
                String inOutBound = cursor.getString(cursor.getColumnIndex(IN_OUT_BOUND));
                globalChat.setInOutBound(inOutBound);
                globalChat.setProgress(cursor.getString(cursor.getColumnIndex(PROGRESS)));
                String status = cursor.getString(cursor.getColumnIndex(STATUS));
                globalChat.setStatus(status);
                globalChat.setTimeStamp(cursor.getString(cursor.getColumnIndex(TIME_STAMP)));
                String currentDate = cursor.getString(cursor.getColumnIndex(DATE));
                globalChat.setDate(currentDate);
                if(!prevDate.equals(currentDate)){
                    ChatBody sectionHeader = new ChatBody();
                    sectionHeader.setMessageType(PreferenceConstants.DATE_SECTION);
                    sectionHeader.setMessageID(currentDate);
                    sectionHeader.setMessage(currentDate);
                    sectionHeader.setMessage(DateFormatter.getMessageTime(ctx,Long.valueOf(cursor.getString(cursor.getColumnIndex(TIME_STAMP))),currentDate));
                    chatList.add(sectionHeader);
                    prevDate = currentDate;
                }
                globalChat.setPriority(cursor.getInt(cursor.getColumnIndex(PRIORITY)));
                globalChat.setCategory(cursor.getString(cursor.getColumnIndex(CATEGORY)));
                long evapTime = cursor.getLong(cursor.getColumnIndex(EVAP_TIME));
                globalChat.setEvapTime(evapTime);
                long evapDuration = cursor.getLong(cursor.getColumnIndex(EVAP_DURATION));
                globalChat.setEvapDuration(evapDuration);
                if (evapTime == 0) {
                    if (!checkList.contains(msgId)) {
                        chatList.add(globalChat);
                    }
                } else {

                    if (msgType.equals(PreferenceConstants.G_AUDIO) || msgType.equals(PreferenceConstants.G_IMAGE)
                            || msgType.equals(PreferenceConstants.G_VIDEO)
                            || msgType.equals(PreferenceConstants.G_DOCUMENT)) {
                        if (inOutBound.equals("IN")) {
                            status = getFileInfo(msgId).getStatus();
                        }
                    }

                    if (((inOutBound.equals("OUT")) && (status.equals("sent")))
                            || (((msgType.equals(PreferenceConstants.G_TEXT)) || (msgType.equals(PreferenceConstants.G_CONTACT)) || (msgType.equals(PreferenceConstants.G_STICKER)) || (msgType.equals(PreferenceConstants.G_LOCATION))) && ((inOutBound.equals("IN")) && ((status.equals("read")) || (status.equals("unread")))))
                            || (((msgType.equals(PreferenceConstants.G_AUDIO)) || (msgType.equals(PreferenceConstants.G_IMAGE)) || (msgType.equals(PreferenceConstants.G_VIDEO)) || (msgType.equals(PreferenceConstants.G_DOCUMENT))) && (inOutBound.equals("IN")) && (status.equals(PreferenceConstants.fileDownloaded)))) {
                        if (!PreferenceConstants.evoprate_msg_list.containsValue(msgId)) {
                            if (evapDuration != 0) {
                                evapDuration = Utils.getDurationTimeForPrivateMessage(evapTime);
                                PreferenceConstants.evoprate_msg_list.put(evapDuration, msgId);

                                share.setPrivateList(share.PRIVATE_MESSAGE_LIST, PreferenceConstants.evoprate_msg_list);
                                updateEvapDurationForGroupEvap(groupJID, msgId, evapDuration);
                            }
                        }
                        if (evapDuration > Utils.getCurrentTimeInSec() && evapTime != -1) {
                            if (!checkList.contains(msgId)) {
                                chatList.add(globalChat);
                            }
                        } else {
                            deleteEvoprateMsgInDBForGroupEvap(globalChat);
                        }

                    } else {
                        if (!checkList.contains(msgId)) {
                            chatList.add(globalChat);
                        }
                    }
                }
                // Every id is recorded, including rows that were deleted as expired, so a later
                // duplicate of an expired id is skipped as well.
                checkList.add(msgId);
            }
        }
        cursor.close();
        return chatList;
    }

    /**
     * Group version of loadMoreUserChat, with the same page arithmetic and header merging, and the
     * group evaporation rules and duplicate-id skipping of getGroupChat.
     */
    public ArrayList<ChatBody> loadMoreGroupChat(String MyJID, String GroupJID, int noOfMsg, int from, ArrayList<ChatBody> messageList) {
        ArrayList<ChatBody> chatList = new ArrayList<ChatBody>();
        ArrayList<String> checkList = new ArrayList<String>();
        HashMap<String,Integer> messageindex = new HashMap<String, Integer>();
        for (int i = 0;i<messageList.size();i++) {
            ChatBody message = messageList.get(i);
            if(message.getMessageType().equals(PreferenceConstants.DATE_SECTION)){
                messageindex.put(message.getMessageID(),i);
            }
        }
        String selectQuery = "SELECT  * FROM " + TABLE_GROUP_CHAT + " WHERE " + OWNER_JID + "='" + MyJID + "' AND  " + GROUP_JID + "='" + GroupJID + "' ORDER BY " + TIME_STAMP + " DESC LIMIT " + noOfMsg;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            String prevDate = "";
            // With noOfMsg 40 and from 21 the loop reads positions 39 to 20, twenty older rows,
            // oldest first.
            for (int i = cursor.getCount() - 1; i >= from - 1; i--){
                cursor.moveToPosition(i);
                ChatBody globalChat = new ChatBody();
                String msgId = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
                globalChat.setMessageID(msgId);
                globalChat.setOwnerJID(cursor.getString(cursor.getColumnIndex(OWNER_JID)));
                String groupJID = cursor.getString(cursor.getColumnIndex(GROUP_JID));
                globalChat.setFriendJID(groupJID);
                globalChat.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                String msgType = cursor.getString(cursor.getColumnIndex(MESSAGE_TYPE));
                globalChat.setMessageType(msgType);
                globalChat.setMsgFrom(Utils.getNumberFromJID(cursor.getString(cursor.getColumnIndex(MESSAGE_FROM))));
                String inOutBound = cursor.getString(cursor.getColumnIndex(IN_OUT_BOUND));
                globalChat.setInOutBound(inOutBound);
                globalChat.setProgress(cursor.getString(cursor.getColumnIndex(PROGRESS)));
                String status = cursor.getString(cursor.getColumnIndex(STATUS));
                globalChat.setStatus(status);
                globalChat.setTimeStamp(cursor.getString(cursor.getColumnIndex(TIME_STAMP)));
                String currentDate = cursor.getString(cursor.getColumnIndex(DATE));
                globalChat.setDate(currentDate);
                if(!prevDate.equals(currentDate)){
                    // drop the old header for this date from the already loaded list
                    if(messageindex.size()>0){
                        Iterator<Map.Entry<String, Integer>> it = messageindex.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, Integer> pair = it.next();
                            String date = pair.getKey();
                            int index = pair.getValue();
                            if(currentDate.equals(date)){
                                it.remove();
                                messageList.remove(index);
                                messageindex.remove(date);
                                // the headers after it move up one place
                                for (Map.Entry<String, Integer> later : messageindex.entrySet()) {
                                    if (later.getValue() > index) later.setValue(later.getValue() - 1);
                                }
                            }
                        }
                    }
                    ChatBody sectionHeader = new ChatBody();
                    sectionHeader.setMessageType(PreferenceConstants.DATE_SECTION);
                    sectionHeader.setMessageID(currentDate);
                    sectionHeader.setMessage(currentDate);
                    sectionHeader.setMessage(DateFormatter.getMessageTime(ctx,Long.valueOf(cursor.getString(cursor.getColumnIndex(TIME_STAMP))),currentDate));
                    chatList.add(sectionHeader);
                    prevDate = currentDate;
                }
                globalChat.setPriority(cursor.getInt(cursor.getColumnIndex(PRIORITY)));
                globalChat.setCategory(cursor.getString(cursor.getColumnIndex(CATEGORY)));
                long evapTime = cursor.getLong(cursor.getColumnIndex(EVAP_TIME));
                globalChat.setEvapTime(evapTime);
                long evapDuration = cursor.getLong(cursor.getColumnIndex(EVAP_DURATION));
                globalChat.setEvapDuration(evapDuration);
                if(evapTime==0){
                    if (!checkList.contains(msgId)){
                        chatList.add(globalChat);
                    }
                }
                else{

                    if (msgType.equals(PreferenceConstants.G_AUDIO) || msgType.equals(PreferenceConstants.G_IMAGE) || msgType.equals(PreferenceConstants.G_VIDEO) || msgType.equals(PreferenceConstants.G_DOCUMENT)) {
                        if (inOutBound.equals("IN")){
                            status = getFileInfo(msgId).getStatus();
                        }
                    }
                    if (((inOutBound.equals("OUT")) && (status.equals("sent"))) || (((msgType.equals(PreferenceConstants.G_TEXT)) || (msgType.equals(PreferenceConstants.G_CONTACT)) || (msgType.equals(PreferenceConstants.G_STICKER)) || (msgType.equals(PreferenceConstants.G_LOCATION))) && ((inOutBound.equals("IN")) && ((status.equals("read")) || (status.equals("unread"))))) || (((msgType.equals(PreferenceConstants.G_AUDIO)) || (msgType.equals(PreferenceConstants.G_IMAGE)) || (msgType.equals(PreferenceConstants.G_VIDEO)) || (msgType.equals(PreferenceConstants.G_DOCUMENT))) && (inOutBound.equals("IN")) && (status.equals(PreferenceConstants.fileDownloaded)))) {
                        if (!PreferenceConstants.evoprate_msg_list.containsValue(msgId)) {
                            if (evapDuration != 0) {
                                evapDuration = Utils.getDurationTimeForPrivateMessage(evapTime);
                                PreferenceConstants.evoprate_msg_list.put(evapDuration, msgId);

                                share.setPrivateList(share.PRIVATE_MESSAGE_LIST, PreferenceConstants.evoprate_msg_list);
                                updateEvapDurationForGroupEvap(groupJID, msgId, evapDuration);
                            }
                        }
                        if (evapDuration > Utils.getCurrentTimeInSec() && evapTime != -1) {
                            if (!checkList.contains(msgId)) {
                                chatList.add(globalChat);
                            }
                        } else {
                            deleteEvoprateMsgInDBForGroupEvap(globalChat);
                        }
                    } else {
                        if (!checkList.contains(msgId)) {
                            chatList.add(globalChat);
                        }
                    }
                }
                checkList.add(msgId);
            }
        }
        cursor.close();
        // The new rows come first, followed by the caller's list after any duplicate headers have
        // been removed from it.
        chatList.addAll(messageList);
        return chatList;
    }

    /**
     * Returns the group rows whose category is the literal 1008, in the order SQLite returns them,
     * with no date headers and no duplicate check. Here an inbound text-like message counts as
     * consumed only once read, unlike getGroupChat.
     */
    public ArrayList<ChatBody> getEncryptedGroupChat(String MyJID, String GroupJID) {
        ArrayList<ChatBody> chatList = new ArrayList<ChatBody>();
        String selectQuery = "SELECT  * FROM " + TABLE_GROUP_CHAT + " WHERE " + OWNER_JID + "='" + MyJID + "' AND  " + GROUP_JID + "='" + GroupJID + "' AND  " + CATEGORY + "='1008'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                ChatBody globalChat = new ChatBody();
                globalChat.setOwnerJID(cursor.getString(cursor.getColumnIndex(OWNER_JID)));
                String groupJID = cursor.getString(cursor.getColumnIndex(GROUP_JID));
                globalChat.setFriendJID(groupJID);
                String msgId = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
                globalChat.setMessageID(msgId);
                globalChat.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                String msgType = cursor.getString(cursor.getColumnIndex(MESSAGE_TYPE));
                globalChat.setMessageType(msgType);
                globalChat.setMsgFrom(Utils.getNumberFromJID(cursor.getString(cursor.getColumnIndex(MESSAGE_FROM))));
                String inOutBound = cursor.getString(cursor.getColumnIndex(IN_OUT_BOUND));
                globalChat.setInOutBound(inOutBound);
                globalChat.setProgress(cursor.getString(cursor.getColumnIndex(PROGRESS)));
                String status = cursor.getString(cursor.getColumnIndex(STATUS));
                globalChat.setStatus(status);
                globalChat.setTimeStamp(cursor.getString(cursor.getColumnIndex(TIME_STAMP)));
                globalChat.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
                globalChat.setPriority(cursor.getInt(cursor.getColumnIndex(PRIORITY)));
                globalChat.setCategory(cursor.getString(cursor.getColumnIndex(CATEGORY)));
                long evapDuration = cursor.getLong(cursor.getColumnIndex(EVAP_DURATION));
                globalChat.setEvapDuration(evapDuration);
                long evapTime = cursor.getLong(cursor.getColumnIndex(EVAP_TIME));
                globalChat.setEvapTime(evapTime);
                if (evapTime == 0) {
                    chatList.add(globalChat);
                } else {
                    if (msgType.equals(PreferenceConstants.G_AUDIO) || msgType.equals(PreferenceConstants.G_IMAGE) || msgType.equals(PreferenceConstants.G_VIDEO) || msgType.equals(PreferenceConstants.G_DOCUMENT)) {
                        if (inOutBound.equals("IN")) {
                            status = getFileInfo(msgId).getStatus();
                        }
                    }

                    if (((inOutBound.equals("OUT")) && (status.equals("sent"))) || (((msgType.equals(PreferenceConstants.G_TEXT)) || (msgType.equals(PreferenceConstants.G_CONTACT)) || (msgType.equals(PreferenceConstants.G_STICKER)) || (msgType.equals(PreferenceConstants.G_LOCATION))) && ((inOutBound.equals("IN")) && (status.equals("read")))) || (((msgType.equals(PreferenceConstants.G_AUDIO)) || (msgType.equals(PreferenceConstants.G_IMAGE)) || (msgType.equals(PreferenceConstants.G_VIDEO)) || (msgType.equals(PreferenceConstants.G_DOCUMENT))) && (inOutBound.equals("IN")) && (status.equals(PreferenceConstants.fileDownloaded)))) {
                        if (!PreferenceConstants.evoprate_msg_list.containsValue(msgId)) {
                            if (evapDuration != 0) {
                                evapDuration = Utils.getDurationTimeForPrivateMessage(evapTime);
                                PreferenceConstants.evoprate_msg_list.put(evapDuration, msgId);

                                share.setPrivateList(share.PRIVATE_MESSAGE_LIST, PreferenceConstants.evoprate_msg_list);
                                updateEvapDurationForGroupEvap(groupJID, msgId, evapDuration);
                            }
                        }
                        if (evapDuration > Utils.getCurrentTimeInSec() && evapTime != -1) {
                            chatList.add(globalChat);
                        } else {
                            deleteEvoprateMsgInDBForGroupEvap(globalChat);
                        }
                    } else {
                        chatList.add(globalChat);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return chatList;
    }

    //Update Friend Presence mode
    public void updatePresence(FriendPresence friendPresence) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Changes only roster rows with this exact JID; an unknown JID changes nothing.
            String updatePresence = "UPDATE " + TABLE_CONTACT + " SET " + PRESENCE_MODE + "='" + friendPresence.getMode() + "'  WHERE " + JID + "='" + friendPresence.getFriendJID() + "'";
            db.execSQL(updatePresence);
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }

    }

    //Update ALL Friend Presence mode
    public void updateAllPresenceToOffline(FriendPresence friendPresence) {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            // Has no WHERE clause, so every roster row gets the mode carried by the argument.
            String updatePresence = "UPDATE " + TABLE_CONTACT + " SET " + PRESENCE_MODE + "='" + friendPresence.getMode() + "'";
            db.execSQL(updatePresence);
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }

    // Deleting Chat
    public void deleteChatCloseConversation(String MyJID, String YourJID) {
        // Removes only message rows, through bound parameters; the conversation summary row stays.
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM " + TABLE_CHAT + " WHERE " + OWNER_JID + "=? AND " + FRIEND_JID + "=?";
        db.execSQL(deleteQuery, new Object[]{MyJID, YourJID});
    }

    /**
     * Updates the preview text and timestamp of the summary rows for the message's FriendJID,
     * using the same media labels as updateOpenCon but without the encrypted check; DATE is left
     * unchanged, and any exception is swallowed without logging.
     */
    public void updateOpenConversationmsg(ChatBody msg) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            String msgType = msg.getMessageType();
            String msgTxt = msg.getMessage();

            if (msgType.equals(PreferenceConstants.G_IMAGE) || msgType.equals(PreferenceConstants.IMAGE) || msgType.equals(PreferenceConstants.BROADCAST_IMAGE))
                msgTxt = "Image";
            else if (msgType.equals(PreferenceConstants.G_VIDEO) || msgType.equals(PreferenceConstants.VIDEO) || msgType.equals(PreferenceConstants.BROADCAST_VIDEO))
                msgTxt = "Video";
            else if (msgType.equals(PreferenceConstants.G_AUDIO) || msgType.equals(PreferenceConstants.AUDIO) || msgType.equals(PreferenceConstants.BROADCAST_AUDIO))
                msgTxt = "Audio";
            else if (msgType.equals(PreferenceConstants.G_STICKER) || msgType.equals(PreferenceConstants.STICKER) || msgType.equals(PreferenceConstants.BROADCAST_STICKER))
                msgTxt = "Sticker";
            else if (msgType.equals(PreferenceConstants.G_LOCATION) || msgType.equals(PreferenceConstants.LOCATION) || msgType.equals(PreferenceConstants.BROADCAST_LOCATION))
                msgTxt = "Location";
            else if (msgType.equals(PreferenceConstants.G_DOCUMENT) || msgType.equals(PreferenceConstants.DOCUMENT) || msgType.equals(PreferenceConstants.BROADCAST_DOC))
                msgTxt = "Doc";
            values.put(MESSAGE, msgTxt);
            values.put(TIME_STAMP, msg.getTimeStamp());
            db.update(TABLE_OPEN_CONVERSATION, values, FRIEND_JID + "='" + msg.getFriendJID() + "'", null);
        } catch (Exception e) {
        }
    }

    /**
     * Despite the parameter name, the argument is a FriendJID: every summary row for it is
     * deleted, whatever the owner.
     */
    public void updateOpenConversationmsgdelete(String msg) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM " + TABLE_OPEN_CONVERSATION + " WHERE " + FRIEND_JID + "='" + msg + "'";
        db.execSQL(deleteQuery);
    }

    //DeleteChatRow
    public void deleteChatRow(String MyJID, String friendJID, String msgID) {
        // Only the message id is in the WHERE clause; the two JID arguments do not narrow the
        // delete.
        String deleteQuery = "DELETE FROM " + TABLE_CHAT + " WHERE " + MESSAGE_ID + "='" + msgID + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery);
    }

    public void deleteGroupChatRow(String msgID) {

        String deleteQuery = "DELETE FROM " + TABLE_GROUP_CHAT + " WHERE " + MESSAGE_ID + "='" + msgID + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery);
    }

    //Delete All Chat Rows of a Friend
    public void deleteAllChat(String FriendJID) {
        // Deletes this friend's rows for every owner; the summary row stays.
        String deleteQuery = "DELETE FROM " + TABLE_CHAT + " WHERE " + FRIEND_JID + "='" + FriendJID + "'";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(deleteQuery);
    }

    public void deleteAllGrpupChat(String FriendJID) {
        // Matches both the raw JID and its Utils.formatGroupJID form, so rows stored under either
        // form are removed.
        String deleteQuery = "DELETE FROM " + TABLE_GROUP_CHAT + " WHERE " + GROUP_JID + "='" + FriendJID + "' or "+GROUP_JID+"='"+ Utils.formatGroupJID(FriendJID)+"'";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery);
    }

    //Delete All Chat
    public void deleteAllChat(String MyJID, String FriendJID, String msgType) {

        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "";
        // Only the literal kinds singleUserChat and groupChat pick a message table.
        if (msgType.equals("singleUserChat")) {
            deleteQuery = "DELETE FROM " + TABLE_CHAT + " WHERE " + FRIEND_JID + "='" + FriendJID + "'";

        } else if (msgType.equals("groupChat")) {
            deleteQuery = "DELETE FROM " + TABLE_GROUP_CHAT + " WHERE " + GROUP_JID + "='" + FriendJID + "'";
           }
        db.execSQL(deleteQuery);
        // Unlike the message delete above, the summary delete is also limited to this owner.
        String deleteQuery1 = "DELETE FROM " + TABLE_OPEN_CONVERSATION + " WHERE " + FRIEND_JID + "='" + FriendJID + "' and "+OWNER_JID+"='"+MyJID+"'";
        db.execSQL(deleteQuery1);

    }

    // Get the Chat Count
    public int getchatCount(String MyJID, String FriendJID) {
        // Counts every row of the conversation, read or not; 0 when none.
        String countQuery = " ";
        int count = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        countQuery = "SELECT  COUNT(*) FROM " + TABLE_CHAT + " WHERE " + OWNER_JID + " ='" + MyJID + "' AND " + FRIEND_JID + "='" + FriendJID + "'";
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                count = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return count;
    }

    // Get the Chat Count Group
    public int getGroupChatCount(String MyJID, String FriendJID) {
        // Same count as getchatCount for the group chat table, matched by GroupJID.
        String countQuery = " ";
        int count = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        countQuery = "SELECT  COUNT(*) FROM " + TABLE_GROUP_CHAT + " WHERE " + OWNER_JID + " ='" + MyJID + "' AND " + GROUP_JID + "='" + FriendJID + "'";
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                count = cursor.getInt(0);
            } while (cursor.moveToNext());

        }
        cursor.close();
        return count;
    }

    /**
     * Stores media file information (progress, url, local uri, extension,
     * thumb, status) for a message.
     *
     * @param chatBody - this object contains all media specific information
     */
    public void addFilesToDB(ChatBody chatBody) {
        // Appends a file row on every call; getFileInfo reads back the last matching row, so a
        // second insert for the same id wins.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MESSAGE_ID, chatBody.getMessageID());
        values.put(MESSAGE_TYPE, chatBody.getMessageType());
        values.put(PROGRESS, chatBody.getProgress());
        values.put(FILE_URL, chatBody.getUrl());
        values.put(LOCAL_URI, chatBody.getLocalUri());
        values.put(FILE_EXTENSION, chatBody.getExtension());
        values.put(THUMB, chatBody.getThumb());
        values.put(STATUS, chatBody.getStatus());
        values.put(IN_OUT_BOUND, chatBody.getInOutBound());
        db.insert(TABLE_FILES, null, values);
    }

    /**
     * Never returns null: with no matching row the ChatBody comes back with its fields unset, so
     * callers reading getStatus can get null. With several rows, the last one's values stay.
     */
    public ChatBody getFileInfo(String messageID) {
        ChatBody media = new ChatBody();
        String selectQuery = "SELECT  * FROM " + TABLE_FILES + "  WHERE " + MESSAGE_ID + "='" + messageID + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                media.setMessageID(cursor.getString(cursor.getColumnIndex(MESSAGE_ID)));
                media.setMessageType(cursor.getString(cursor.getColumnIndex(MESSAGE_TYPE)));
                media.setProgress(cursor.getString(cursor.getColumnIndex(PROGRESS)));
                media.setUrl(cursor.getString(cursor.getColumnIndex(FILE_URL)));
                media.setLocalUri(cursor.getString(cursor.getColumnIndex(LOCAL_URI)));
                media.setExtension(cursor.getString(cursor.getColumnIndex(FILE_EXTENSION)));
                cursor.getString(cursor.getColumnIndex(FILE_EXTENSION));
                media.setThumb(cursor.getString(cursor.getColumnIndex(THUMB)));
                media.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
                media.setInOutBound(cursor.getString(cursor.getColumnIndex(IN_OUT_BOUND)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return media;
    }

    /**
     * Changes only the status columns through updateChatStatusOnMain; errors are logged and
     * swallowed.
     */
    public void updateFileInfo(ChatBody media) {
        try {
            updateChatStatusOnMain(media);
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }

    }

    /**
     * Writes progress, url, local path and status of the file row only; the chat row's status is
     * not changed and no broadcast is sent.
     */
    public void updateFileInfoFileUploaded(ChatBody media) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String updateQuery = "UPDATE " + TABLE_FILES + " SET "
                    + PROGRESS + "='" + media.getProgress() + "',"
                    + FILE_URL + "='" + media.getUrl() + "',"
                    + LOCAL_URI + "='" + media.getLocalUri() + "',"
                    + STATUS + "='" + media.getStatus() + "'"
                    + "  WHERE " + MESSAGE_ID + "='" + media.getMessageID() + "'";
            db.execSQL(updateQuery);
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }

    //getOfflineChats
    public ArrayList<ChatBody> getOfflineChats() {
        // Collects outbound rows waiting with status sent_later from both message tables so they
        // can be resent. One-to-one rows get the sender and receiver keys from the key table.
        // Group rows get the group key only when their category is group chat. The database is
        // closed after each query and reopened for the next.
        SQLiteDatabase db = this.getWritableDatabase();
        ChatBody chatBody;
        ArrayList<ChatBody> chatArrayList = new ArrayList<ChatBody>();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " WHERE " + IN_OUT_BOUND + "='OUT' AND  " + STATUS + "='sent_later'";
            cursor = db.rawQuery(selectQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    chatBody = new ChatBody();
                    chatBody.setOwnerJID(cursor.getString(cursor.getColumnIndex(OWNER_JID)));
                    String frndJID = cursor.getString(cursor.getColumnIndex(FRIEND_JID));
                    chatBody.setFriendJID(frndJID);
                    chatBody.setMessageID(cursor.getString(cursor.getColumnIndex(MESSAGE_ID)));
                    chatBody.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                    chatBody.setMessageType(cursor.getString(cursor.getColumnIndex(MESSAGE_TYPE)));
                    chatBody.setInOutBound(cursor.getString(cursor.getColumnIndex(IN_OUT_BOUND)));
                    chatBody.setProgress(cursor.getString(cursor.getColumnIndex(PROGRESS)));
                    chatBody.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
                    chatBody.setCategory(cursor.getString(cursor.getColumnIndex(CATEGORY)));
                    chatBody.setTimeStamp(cursor.getString(cursor.getColumnIndex(TIME_STAMP)));
                    chatBody.setDate(cursor.getString(cursor.getColumnIndex(DATE)));

                    // With no key row, getkey returns null and both keys stay unset.
                    KeyValue k = getkey(frndJID);
                    if (k != null) {
                        chatBody.setSenderKey(k.getKeyA());
                        chatBody.setReceiverKey(k.getKeyB());
                    }
                    chatArrayList.add(chatBody);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();

            // A fresh handle is needed because the first one was just closed.
            SQLiteDatabase db1 = this.getWritableDatabase();
            Cursor cursor1 = db1.rawQuery("SELECT  * FROM " + TABLE_GROUP_CHAT + " WHERE " + IN_OUT_BOUND + "='OUT' AND  " + STATUS + "='sent_later'", null);

            if (cursor1 != null && cursor1.moveToFirst()) {
                do {
                    try {
                        chatBody = new ChatBody();
                        chatBody.setOwnerJID(cursor1.getString(cursor1.getColumnIndex(OWNER_JID)));
                        String frndJID = cursor1.getString(cursor1.getColumnIndex(GROUP_JID));
                        chatBody.setFriendJID(frndJID);
                        chatBody.setMessageID(cursor1.getString(cursor1.getColumnIndex(MESSAGE_ID)));
                        chatBody.setMessage(cursor1.getString(cursor1.getColumnIndex(MESSAGE)));
                        chatBody.setMessageType(cursor1.getString(cursor1.getColumnIndex(MESSAGE_TYPE)));
                        chatBody.setMsgFrom(cursor1.getString(cursor1.getColumnIndex(MESSAGE_FROM)));
                        chatBody.setInOutBound(cursor1.getString(cursor1.getColumnIndex(IN_OUT_BOUND)));
                        chatBody.setProgress(cursor1.getString(cursor1.getColumnIndex(PROGRESS)));
                        chatBody.setStatus(cursor1.getString(cursor1.getColumnIndex(STATUS)));
                        chatBody.setTimeStamp(cursor1.getString(cursor1.getColumnIndex(TIME_STAMP)));
                        chatBody.setDate(cursor1.getString(cursor1.getColumnIndex(DATE)));

                        // A failed category read leaves it empty, and such rows go out without a
                        // group key.
                        String cate;
                        try {
                            cate = cursor1.getString(cursor1.getColumnIndex(CATEGORY));
                        } catch (Exception e) {
                            Log.e(THIS_FILE, "", e);
                            chatBody.setCategory("");
                            cate = "";
                        }
                        if (PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT.equals(cate)) {
                            chatBody.setSenderKey(getGroupKey(frndJID));
                        }
                        chatArrayList.add(chatBody);
                    } catch (Exception e) {
                        Log.e(THIS_FILE, "", e);
                    }
                } while (cursor1.moveToNext());
            }

            cursor1.close();
            db1.close();
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
        return chatArrayList;
    }

    /**
     * Writes the same status to the file, chat and group chat rows with this id. Each update is
     * guarded on its own, so a failure in one still lets the others run, and a table without that
     * id is simply unchanged. The database is then closed and a broadcast tells open screens about
     * the new status.
     */
    public void updateChatStatusOnMain(ChatBody media) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            media.getStatus();
            Log.e("datamsg", (media.getUrl() + "  "));
            try {
                String updateQuery = "UPDATE " + TABLE_FILES + " SET "
                        + STATUS + "='" + media.getStatus() + "'"
                        + "  WHERE " + MESSAGE_ID + "='" + media.getMessageID() + "'";
                db.execSQL(updateQuery);
            } catch (Exception e) {
            }
            try {
                String updateQuery1 = "UPDATE " + TABLE_CHAT + " SET "
                        + STATUS + "='" + media.getStatus() + "'"
                        + "  WHERE " + MESSAGE_ID + "='" + media.getMessageID() + "'";
                db.execSQL(updateQuery1);
            } catch (Exception e) {
            }
            try {
                String updateQuery2 = "UPDATE " + TABLE_GROUP_CHAT + " SET "
                        + STATUS + "='" + media.getStatus() + "'"
                        + "  WHERE " + MESSAGE_ID + "='" + media.getMessageID() + "'";
                db.execSQL(updateQuery2);
            } catch (Exception e) {
            }

            // Closing before the broadcast leaves no handle open while receivers react.
            db.close();
            changeChatFileTransferStatus(media);

        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }

    /**
     * Stores the new local path for the message's file and then broadcasts the message id with its
     * current status, so open screens refresh.
     */
    public void updatefileurl(ChatBody media) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            media.getStatus();

            try {
                String updateQuery = "UPDATE " + TABLE_FILES + " SET "
                        + LOCAL_URI + "='" + media.getLocalUri() + "'"
                        + "  WHERE " + MESSAGE_ID + "='" + media.getMessageID() + "'";
                db.execSQL(updateQuery);
            } catch (Exception e) {
            }

            try {
                String updateQuery2 = "UPDATE " + TABLE_GROUP_CHAT + " SET "
                        + LOCAL_URI + "='" + media.getLocalUri() + "'"
                        + "  WHERE " + MESSAGE_ID + "='" + media.getMessageID() + "'";
                db.execSQL(updateQuery2);
            } catch (Exception e) {
            }
            changeChatFileTransferStatus(media);
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }

    /**
     * setPackage limits delivery to receivers inside this app; the extras carry the message id and
     * the status taken from the argument.
     */
    public void changeChatFileTransferStatus(ChatBody media) {
        Intent broadCastIntent = new Intent("com.rooster.updatefile");
        broadCastIntent.setPackage(ctx.getPackageName());
        broadCastIntent.putExtra("com.rooster.messageid", media.getMessageID());
        broadCastIntent.putExtra("com.rooster.filestatus", media.getStatus());
        ctx.sendBroadcast(broadCastIntent);
    }

    /**
     * Looks in the chat table first and in the group table only when no row was found; any
     * exception leaves the result false.
     */
    public boolean isMessagePresentInDB(String messageID) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        String selectQuery;
        boolean isPresentInDB  = false;
       try {

           selectQuery = "SELECT  * FROM " + TABLE_CHAT + " " + " WHERE " + MESSAGE_ID + "='" + messageID + "'";
           cursor = db.rawQuery(selectQuery, null);
           if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
               isPresentInDB = true;
           }
           cursor.close();
          if(!isPresentInDB){
              selectQuery = "SELECT  * FROM " + TABLE_GROUP_CHAT + " " + " WHERE " + MESSAGE_ID + "='" + messageID + "'";
              cursor = db.rawQuery(selectQuery, null);
              if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                  isPresentInDB = true;
              }
              cursor.close();
          }
       }catch(Exception e){

       }

        return isPresentInDB;
    }

    //addkey
    public void addkey(String jid, String keya, String keyb) {
        // Appends a row even when the JID already has one; deletekey removes every row for that
        // JID.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(JID, jid);
            values.put(KEYA, keya);
            values.put(KEYB, keyb);
            db.insert(TABLE_KEY, null, values);
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }

    //Get Key
    public KeyValue getkey(String jid) {
        // Returns null when the JID has no row, otherwise the last matching row's two keys.
        String selectQuery = "SELECT  * FROM " + TABLE_KEY + "  WHERE " + JID + "='" + jid + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        KeyValue key = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                key = new KeyValue();
                key.setKeyA(cursor.getString(cursor.getColumnIndex(KEYA)));
                key.setKeyB(cursor.getString(cursor.getColumnIndex(KEYB)));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return key;
    }

    //Delete Key
    public void deletekey(String jid) {
        String deleteQuery = "DELETE FROM " + TABLE_KEY + " WHERE " + JID + "='" + jid + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery);
    }
    // Get User Key
    public String GetuserKey(String jid) {
        // Returns "" when no roster row has this JID, and the last matching row's key otherwise,
        // which can itself be null.
        String key = "";
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACT + "  WHERE " + JID + "='" + jid + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                key = cursor.getString(cursor.getColumnIndex(KEY));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return key;
    }
    // Get JID
    public String GetJid(String number) {
        // Matches the JID column against the argument and returns that same JID when a row exists,
        // or "" when none does.
        String name = "";
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACT + "  WHERE " + JID + "='" + number + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                name = cursor.getString(cursor.getColumnIndex(JID));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return name;
    }
    // getting all contacts list
    public ArrayList<Contacts> GetContactList(String tab) {
        // Lists saved contacts (is_contact 1), highest id first, reading columns by position with
        // the same indices as getContact; the tab argument does not affect the query.
        ArrayList<Contacts> contactList = new ArrayList<Contacts>();
        tab.equals("app");
        String selectQuery = "SELECT * FROM " + TABLE_CONTACTS + " WHERE " + KEY_is_contact + "='1' ORDER BY " + KEY_ID + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Contacts contact = new Contacts();
                contact.setId(cursor.getString(1));
                contact.setMobile(cursor.getString(2));
                contact.setIsRequestSent(cursor.getString(3));
                contact.setLatitude(cursor.getString(4));
                contact.setLongitude(cursor.getString(5));
                contact.setEmail(cursor.getString(6));
                contact.setCountry_code(cursor.getString(7));
                contact.setCountry_name(cursor.getString(8));
                contact.setUsername(cursor.getString(9));
                contact.setPhoto(cursor.getString(10));
                contact.setSelfie_language(cursor.getString(11));
                contact.setVideo(cursor.getString(12));
                contact.setGender(cursor.getString(13));
                contact.setMother_language(cursor.getString(14));
                contact.setOther_language(cursor.getString(15));
                contact.setDistance(cursor.getString(16));
                contact.setDob(cursor.getString(17));
                contact.setContact_me(cursor.getString(18));
                contact.setIsBlocked(cursor.getString(19));
                contact.setIsContact(cursor.getString(20));

                // Adding contact to list
                contactList.add(contact);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return contactList;
    }

    /**
     * Removes roster rows of type app; rows of type all stay.
     */
    public void deleteContent() {

        String deleteQuery = "DELETE FROM " + TABLE_CONTACT + "  WHERE " + TYPE + "='app'";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery);
    }

    //GetContact Detail by JId
    public ArrayList<Contact> GetContactSetail(String jid) {
        // Returns every roster row for the JID as a list, empty when none; duplicates stored by
        // repeated addContactToDB calls all appear.
        ArrayList<Contact> contact = new ArrayList<Contact>();
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACT + "  WHERE " + JID + "='" + jid + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Contact c = new Contact();
                c.setNumber(cursor.getString(cursor.getColumnIndex(NUMBER)));
                c.setJID(cursor.getString(cursor.getColumnIndex(JID)));
                c.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                c.setUserPublicKey(cursor.getString(cursor.getColumnIndex(KEY)));
                c.setImage(cursor.getString(cursor.getColumnIndex(IMAGE)));
                c.setMode(cursor.getString(cursor.getColumnIndex(PRESENCE_MODE)));

                contact.add(c);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contact;
    }
    // ADD GROUP TO TABLE
    public void addGroup(Group group) {
        // The status column receives the group jid, not a separate status; a duplicate jid is
        // rejected by the UNIQUE constraint and insert returns -1.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(GROUP_NAME, group.getGroup_name());
        values.put(GROUPJID, group.getGroup_jid());
        values.put(GROUP_CREATE_DATA, group.getCreation_date());
        values.put(GROUP_TIMESTAMP, group.getTime_stamp());
        values.put(ADMIN_JID, group.getAdmin_jid());
        values.put(GROUP_IMAGE, group.getGroup_image_url());
        values.put(GROUPKEY, group.getGroup_key());
        values.put(STATUS, group.getGroup_jid());

        // Inserting Row
        db.insert(TABLE_GROUP, null, values);
    }

    /**
     * Empties the group table only; members, group messages and summary rows stay.
     */
    public void deleteGroup() {
        String deleteQuery = "DELETE FROM " + TABLE_GROUP;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery);
    }

    /**
     * Binds every value as a parameter and matches both the raw JID and its formatted form; image
     * and status columns are left unchanged.
     */
    public void updateGroupdetails(Group group) {
        try {
            String deleteQuery = "UPDATE " + TABLE_GROUP + " SET " + GROUP_NAME + "=?," + GROUP_CREATE_DATA + "=?," + GROUP_TIMESTAMP + "=?," +
                    ADMIN_JID + "=?,"+GROUPKEY+"=? " + " WHERE " + GROUPJID + "=? or " + GROUPJID +"=?";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(deleteQuery, new Object[]{group.getGroup_name(), group.getCreation_date(), group.getTime_stamp(),
                    group.getAdmin_jid(), group.getGroup_key(), group.getGroup_jid(), Utils.formatGroupJID(group.getGroup_jid())});
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }

    /**
     * Matches the raw jid only; a group stored under the formatted form stays.
     */
    public void deleteGroupById(String g_id) {

        String deleteQuery = "DELETE FROM " + TABLE_GROUP + "  WHERE " + GROUPJID + "='" + g_id + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery);
    }
    //GetGroup Detail by JId
    public ArrayList<Group> GetGroupDetail(String jid) {
        // Matches the raw or the formatted JID, so a group stored under either form is found; the
        // list is empty when none matches.
        ArrayList<Group> group = new ArrayList<Group>();
        String selectQuery = "SELECT  * FROM " + TABLE_GROUP + "  WHERE " + GROUPJID + "='" + jid + "' or " + GROUPJID +"='"+ Utils.formatGroupJID(jid) + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Group grp = new Group();
                grp.setGroup_name(cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                grp.setGroup_jid(cursor.getString(cursor.getColumnIndex(GROUPJID)));
                grp.setCreation_date(cursor.getString(cursor.getColumnIndex(GROUP_CREATE_DATA)));
                grp.setTime_stamp(cursor.getString(cursor.getColumnIndex(GROUP_TIMESTAMP)));
                grp.setAdmin_jid(cursor.getString(cursor.getColumnIndex(ADMIN_JID)));
                grp.setGroup_image_url(cursor.getString(cursor.getColumnIndex(GROUP_IMAGE)));
                grp.setGroup_key(cursor.getString(cursor.getColumnIndex(GROUPKEY)));
                grp.setGroup_status(cursor.getString(cursor.getColumnIndex(STATUS)));

                group.add(grp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return group;
    }



    //GetGroup Detail by JId
    public Group GetGroupByGroupID(String jid) {
        // Exact match only; with no row it returns an empty Group whose name is null, which
        // GetGroupList relies on to skip groups missing from the group table.
        Group grp = new Group();
        String selectQuery = "SELECT  * FROM " + TABLE_GROUP + "  WHERE " + GROUPJID + "='" + jid + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                grp.setGroup_name(cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                grp.setGroup_jid(cursor.getString(cursor.getColumnIndex(GROUPJID)));
                grp.setCreation_date(cursor.getString(cursor.getColumnIndex(GROUP_CREATE_DATA)));
                grp.setTime_stamp(cursor.getString(cursor.getColumnIndex(GROUP_TIMESTAMP)));
                grp.setAdmin_jid(cursor.getString(cursor.getColumnIndex(ADMIN_JID)));
                grp.setGroup_image_url(cursor.getString(cursor.getColumnIndex(GROUP_IMAGE)));
                grp.setGroup_key(cursor.getString(cursor.getColumnIndex(GROUPKEY)));
                grp.setGroup_status(cursor.getString(cursor.getColumnIndex(STATUS)));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return grp;
    }


    /**
     * Builds, newest activity first, a map from group jid to Group for every group that has
     * messages. The LinkedHashMap keeps the query order. Each Group comes from the group table
     * with the preview and formatted time taken from a group message row. As with other
     * bare-column GROUP BY queries, that row is one of the group's rows chosen by SQLite.
     */
    public LinkedHashMap<String,Group> getGroupOpenConLst() {

        LinkedHashMap<String,Group> openConList = new LinkedHashMap<String,Group>();
        String selectQuery = "SELECT  * FROM " + TABLE_GROUP_CHAT + "  GROUP BY " + OWNER_JID + " ," + GROUP_JID + " ORDER BY " + TIME_STAMP + " DESC";
        Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String jid = cursor.getString(cursor.getColumnIndex(GROUP_JID));
                // Long.parseLong throws on a null or non-numeric timestamp, and nothing in this
                // method catches it, so one bad row fails the whole call.
                long timeStamp = Long.parseLong(cursor.getString(cursor.getColumnIndex(TIME_STAMP)));
                String msgtxt = cursor.getString(cursor.getColumnIndex(MESSAGE));
                String category = cursor.getString(cursor.getColumnIndex(CATEGORY));

                String msgtype = cursor.getString(cursor.getColumnIndex(MESSAGE_TYPE));

                // The encrypted label wins over the media labels, then the media and contact kinds
                // are mapped in order; other types keep the stored text.
                if (category.equals(PreferenceConstants.ENCRYPTED))
                    msgtxt = "Encrypted Message";
                else if (msgtype.equals(PreferenceConstants.G_IMAGE) || msgtype.equals(PreferenceConstants.IMAGE))
                    msgtxt = "Image";
                else if (msgtype.equals(PreferenceConstants.G_VIDEO) || msgtype.equals(PreferenceConstants.VIDEO))
                    msgtxt = "Video";
                else if (msgtype.equals(PreferenceConstants.G_AUDIO) || msgtype.equals(PreferenceConstants.AUDIO))
                    msgtxt = "Audio";
                else if (msgtype.equals(PreferenceConstants.G_STICKER) || msgtype.equals(PreferenceConstants.STICKER))
                    msgtxt = "Sticker";
                else if (msgtype.equals(PreferenceConstants.G_CONTACT) || msgtype.equals(PreferenceConstants.CONTACT))
                    msgtxt = "Contact";
                else if (msgtype.equals(PreferenceConstants.G_LOCATION) || msgtype.equals(PreferenceConstants.LOCATION))
                    msgtxt = "Location";
                else if (msgtype.equals(PreferenceConstants.G_DOCUMENT) || msgtype.equals(PreferenceConstants.DOCUMENT))
                    msgtxt = "Doc";
                Utils.getFormattedTime(timeStamp);
                // A group missing from the group table still gets an entry here, but with a null
                // name.
                Group group = GetGroupByGroupID(jid);

                try{
                    String date = cursor.getString(cursor.getColumnIndex(DATE));
                    group.setTime_stamp(DateFormatter.getRecentMessageTime(ctx,Long.valueOf(timeStamp),date));
                }catch(Exception e){
                }
                group.setLastMessage(msgtxt);
                openConList.put(jid, group);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return openConList;
    }

    /**
     * Returns groups with messages first, in recency order and only when the group table knows
     * their name, then the remaining groups alphabetically. For groups A, B and C, with C the most
     * recent chat and then A, the result is [C, A, B].
     */
    public ArrayList<Group> GetGroupList() {
        ArrayList<Group> groupList = new ArrayList<Group>();
        LinkedHashMap<String,Group> groupOpen = getGroupOpenConLst();
        if (groupOpen.size() > 0){
            for (Map.Entry<String,Group> entry : groupOpen.entrySet()){
                Group group = entry.getValue();

                try {
                    if (group.getGroup_name()!= null){
                        groupList.add(group);
                    }
                } catch (Exception e) {
                    Log.e(THIS_FILE, "", e);
                }
            }
        }
        String selectQuery = "SELECT  * FROM " + TABLE_GROUP + " ORDER BY " + GROUP_NAME + " ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {

                Group grp = new Group();
                String jid = cursor.getString(cursor.getColumnIndex(GROUPJID));
                // The group table's jid must equal the GroupJID used in the message table for a
                // group to be skipped here; a group stored under another form appears in both
                // parts.
                if (!groupOpen.containsKey(jid)) {
                    grp.setGroup_name(cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                    grp.setGroup_jid(jid);
                    grp.setCreation_date(cursor.getString(cursor.getColumnIndex(GROUP_CREATE_DATA)));
                    grp.setTime_stamp(cursor.getString(cursor.getColumnIndex(GROUP_TIMESTAMP)));
                    grp.setAdmin_jid(cursor.getString(cursor.getColumnIndex(ADMIN_JID)));
                    grp.setGroup_image_url(cursor.getString(cursor.getColumnIndex(GROUP_IMAGE)));
                    grp.setGroup_key(cursor.getString(cursor.getColumnIndex(GROUPKEY)));
                    grp.setGroup_status(cursor.getString(cursor.getColumnIndex(STATUS)));
                    String time = grp.getTime_stamp();
                    try {
                        String date = cursor.getString(cursor.getColumnIndex(GROUP_CREATE_DATA));
                        // The time is formatted from the group timestamp and creation date; on
                        // failure the raw timestamp text is kept.
                        time = DateFormatter.getRecentMessageTime(ctx, Long.valueOf(grp.getTime_stamp()), date);
                    } catch (Exception e) {
                    }
                    grp.setTime_stamp(time);

                    groupList.add(grp);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return groupList;
    }



    /**
     * Formats the JID before the lookup, so callers may pass either form; "" when no group
     * matches.
     */
    public String  getGroupKey(String GroupJid) {
        String groupKey = "";
        String selectQuery = "SELECT  * FROM " + TABLE_GROUP + "  WHERE " + GROUPJID + "='"+ Utils.formatGroupJID(GroupJid)+ "'"  ;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                groupKey = cursor.getString(cursor.getColumnIndex(GROUPKEY));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return groupKey;
    }

    /**
     * Does not format the JID; the recent-chat builders pass Utils.formatGroupJID output. Returns
     * "" when no group matches.
     */
    public String  getGroupName(String GroupJid) {
        String groupName = "";
        String selectQuery = "SELECT  * FROM " + TABLE_GROUP + "  WHERE " + GROUPJID + "='"+ GroupJid+ "'"  ;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                groupName = cursor.getString(cursor.getColumnIndex(GROUP_NAME));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return groupName;
    }

    /**
     * keyname is placed into the SQL as a column name, so it must be one of the group table's
     * columns; key is written as quoted text.
     */
    public void updateGroup(String GroupJID,String key,String keyname){
        String updateQuery = "UPDATE " + TABLE_GROUP + " SET " +
                keyname + "='" + key + "' WHERE " + GROUPJID + "='" + GroupJID + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(updateQuery);

    }

    /**
     * Appends a member row without checking for an existing one.
     */
    public void addMembers(GroupMember member) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MEMBER_NAME, member.getName());
        values.put(MEMBER_ID, member.getMember_id());
        values.put(MEMBER_JID, member.getMember_jid());
        values.put(MEMBER_IMG, member.getImage_url());
        values.put(IS_ADMIN, member.getIs_admin());
        values.put(GROUPJID, member.getGroupjid());

        db.insert(TABLE_GROUP_MEMBER, null, values);

    }

    /**
     * Matches the raw or the formatted group JID and returns the members in the order SQLite gives
     * them.
     */
    public ArrayList<GroupMember> Getmembers(String gid) {
        ArrayList<GroupMember> groupmember = new ArrayList<GroupMember>();
        String selectQuery = "SELECT  * FROM " + TABLE_GROUP_MEMBER + "  WHERE " + GROUPJID + "='" + gid + "' or " + GROUPJID +"='"+ Utils.formatGroupJID(gid) + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                GroupMember member = new GroupMember();
                member.setName(cursor.getString(cursor.getColumnIndex(MEMBER_NAME)));
                member.setMember_id(cursor.getString(cursor.getColumnIndex(MEMBER_ID)));
                member.setMember_jid(cursor.getString(cursor.getColumnIndex(MEMBER_JID)));
                member.setImage_url(cursor.getString(cursor.getColumnIndex(MEMBER_IMG)));
                member.setIs_admin(cursor.getString(cursor.getColumnIndex(IS_ADMIN)));
                groupmember.add(member);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return groupmember;
    }
    // Updating a column of the group members
    public void updateGroupMembers(String jid, String value, String column) {
        // The value is placed without quotes, so it must be a valid SQL literal: 1 works as is,
        // while text must carry its own quotes. The column must be one of the member table's
        // columns.
        String updateQuery = "UPDATE " + TABLE_GROUP_MEMBER + " SET " + column + "=" + value + "  WHERE " + GROUPJID + "='" + jid + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(updateQuery);

    }

    /**
     * Matches the raw group JID only, not its formatted form.
     */
    public void deletemember(String groupJid, String jid) {

        String deleteQuery = "DELETE FROM " + TABLE_GROUP_MEMBER + " WHERE " + GROUPJID + "='" + groupJid + "' AND " + MEMBER_JID + "='" + jid + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery);
    }

    /**
     * Like Getmembers, matches both JID forms so every member row of the group is removed.
     */
    public void deletememberbygroup(String gid) {

        String deleteQuery = "DELETE FROM " + TABLE_GROUP_MEMBER + " WHERE " + GROUPJID + "='" + gid + "' or " + GROUPJID +"='"+ Utils.formatGroupJID(gid) + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery);
    }

    /**
     * Deletes an expired one-to-one message on behalf of the readers.
     */
    private void deleteEvoprateMsgInDB(ChatBody chatBody) {
        deleteEvoprateMsg(chatBody.getMessageID());
    }

    /**
     * Deletes the chat row, then reads the file row, which is still there because only the chat
     * table was touched, and deletes the local file it points to. Finally it saves the evaporation
     * map to preferences. The file row itself stays in the files table.
     */
    public void deleteEvoprateMsg(String msgId) {

        deleteEntryFromDB(msgId);
        ChatBody media = getFileInfo(msgId);
        String locaUri = media.getLocalUri();
        if (locaUri != null) {
            deleteFileFromStorage(locaUri);
        }
        PreferenceConstants.evoprate_msg_list.remove(msgId);
        share.setPrivateList(share.PRIVATE_MESSAGE_LIST, PreferenceConstants.evoprate_msg_list);
    }


    /**
     * Removes one-to-one rows with this id from every conversation.
     */
    public void deleteEntryFromDB(String messageID) {

        String deleteQuery = "DELETE FROM " + TABLE_CHAT + " WHERE " + MESSAGE_ID + "='" + messageID + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery);
    }

    public void deletePrivateEntryFromDB(String messageID) {
        String deleteQuery = "DELETE FROM " + TABLE_CHAT + " WHERE " + MESSAGE_ID + "='" + messageID + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery);

    }

    /**
     * The result of delete is ignored, so a missing file or a failed delete raises no error.
     */
    private void deleteFileFromStorage(String locaUri) {
        try{
            File file = new File(locaUri);
            file.delete();
        }catch(Exception e){

        }


    }
    /**
     * Turns each stored duration for this friend into an absolute deadline by adding the current
     * time in seconds: 60 at time 1000 becomes 1060. A second call would add the time again, so it
     * must run once per timer start.
     */
    public void updateEvaporating(String frndJid) {
        String selectQuery = "SELECT * FROM " + TABLE_CHAT + " WHERE " + FRIEND_JID + "='" + frndJid + "'";
        Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);
        long duration;

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            // Read through getInt, so the duration must fit in an int.
            duration = cursor.getInt(cursor.getColumnIndex(EVAP_DURATION));
            updateEvapDuration(frndJid, cursor.getString(cursor.getColumnIndex(MESSAGE_ID)), duration + Utils.getCurrentTimeInSec());
        }
        cursor.close();

    }
    /**
     * Writes the value for the row matching both friend and message id; if the database cannot be
     * opened the failure is logged, and a failed update is swallowed.
     */
    public void updateEvapDuration(String frndJID, String msgID,long duration) {

        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
            return;
        }
        try{
            String updateQuery = "UPDATE " + TABLE_CHAT + " SET " + EVAP_DURATION + "='" + duration + "'"
                    + "  WHERE " + FRIEND_JID + "='" + frndJID + "'"
                    + " AND " + MESSAGE_ID + "='" + msgID + "'";
            db.execSQL(updateQuery);
        }catch(Exception e){

        }

    }

    /**
     * Group version of updateEvapDuration, matching by GroupJID and message id.
     */
    public void updateEvapDurationForGroupEvap(String frndJID, String msgID,long duration) {

        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
            return;
        }
        try{
            String updateQuery = "UPDATE " + TABLE_GROUP_CHAT + " SET " + EVAP_DURATION + "='" + duration + "'"
                    + "  WHERE " + GROUP_JID + "='" + frndJID + "'"
                    + " AND " + MESSAGE_ID + "='" + msgID + "'";
            db.execSQL(updateQuery);
        }catch(Exception e){

        }

    }

    private void deleteEvoprateMsgInDBForGroupEvap(ChatBody chatBody) {
        deleteEvoprateMsgForGroupEvap(chatBody.getMessageID());
    }

    /**
     * Group version of deleteEvoprateMsg: the group row and the local file are deleted, and the
     * file row stays.
     */
    public void deleteEvoprateMsgForGroupEvap(String msgId) {
        deleteEntryFromDBForGroupEvap(msgId);
        ChatBody media = getFileInfo(msgId);

        String locaUri = media.getLocalUri();
        if (locaUri != null) {
            deleteFileFromStorage(locaUri);
        }
        PreferenceConstants.evoprate_msg_list.remove(msgId);
        share.setPrivateList(share.PRIVATE_MESSAGE_LIST, PreferenceConstants.evoprate_msg_list);
    }


    public void deleteEntryFromDBForGroupEvap(String messageID) {

        String deleteQuery = "DELETE FROM " + TABLE_GROUP_CHAT + " WHERE " + MESSAGE_ID + "='" + messageID + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery);
    }


    /**
     * This method returns the number of app contacts in the database
     */

    public int getContactCount() {
        // Counts by loading the matching rows and taking the cursor's row count.
        String countQuery = "SELECT  * FROM " + TABLE_CONTACT + "  WHERE " + TYPE + "='app'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns one message with the same evaporation checks as getChat; if there is no row, or the
     * message has just been deleted as expired, an empty ChatBody comes back.
     */
    public ChatBody getChatByMessageID(String MyJID, String FriendJID, String MessageID) {
        SQLiteDatabase db = this.getWritableDatabase();
        ChatBody chatBody = new ChatBody();

        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_CHAT + " WHERE " + OWNER_JID + "='" + MyJID + "' AND  " + FRIEND_JID + "='" + FriendJID + "' AND  " + MESSAGE_ID + "='" + MessageID + "'", null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                chatBody.setOwnerJID(cursor.getString(cursor.getColumnIndex(OWNER_JID)));
                String frndJID = cursor.getString(cursor.getColumnIndex(FRIEND_JID));
                chatBody.setFriendJID(frndJID);
                String msgId = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
                chatBody.setMessageID(msgId);
                chatBody.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                String msgType = cursor.getString(cursor.getColumnIndex(MESSAGE_TYPE));
                chatBody.setMessageType(msgType);
                String inOutBound = cursor.getString(cursor.getColumnIndex(IN_OUT_BOUND));
                chatBody.setInOutBound(inOutBound);
                chatBody.setProgress(cursor.getString(cursor.getColumnIndex(PROGRESS)));
                String status = cursor.getString(cursor.getColumnIndex(STATUS));


                chatBody.setStatus(status);
                chatBody.setCategory(cursor.getString(cursor.getColumnIndex(CATEGORY)));
                chatBody.setTimeStamp(cursor.getString(cursor.getColumnIndex(TIME_STAMP)));
                chatBody.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
                chatBody.setPriority(cursor.getInt(cursor.getColumnIndex(PRIORITY)));
                long evapDuration = cursor.getLong(cursor.getColumnIndex(EVAP_DURATION));
                chatBody.setEvapDuration(evapDuration);
                long evapTime = cursor.getLong(cursor.getColumnIndex(EVAP_TIME));
                chatBody.setEvapTime(evapTime);
                // An ordinary message returns straight away, closing the cursor first.
                if (evapTime == 0) {
                    cursor.close();
                    return chatBody;
                } else {
                    if (msgType.equals(PreferenceConstants.AUDIO) || msgType.equals(PreferenceConstants.IMAGE) || msgType.equals(PreferenceConstants.VIDEO) || msgType.equals(PreferenceConstants.DOCUMENT)) {
                        if (inOutBound.equals("IN")) {
                            status = getFileInfo(msgId).getStatus();
                        }
                    }

                    // Same consumed rule as getChat, except that outbound delivered or read rows
                    // are not turned into sent first.
                    if (((inOutBound.equals("OUT")) && (status.equals("sent"))) || (((msgType.equals(PreferenceConstants.TEXT)) || (msgType.equals(PreferenceConstants.CONTACT)) || (msgType.equals(PreferenceConstants.STICKER)) || (msgType.equals(PreferenceConstants.LOCATION))) && ((inOutBound.equals("IN")) && (status.equals("read")))) || (((msgType.equals(PreferenceConstants.AUDIO)) || (msgType.equals(PreferenceConstants.IMAGE)) || (msgType.equals(PreferenceConstants.VIDEO)) || (msgType.equals(PreferenceConstants.DOCUMENT))) && (inOutBound.equals("IN")) && (status.equals(PreferenceConstants.fileDownloaded)))) {

                        if (!PreferenceConstants.evoprate_msg_list.containsValue(msgId)) {
                            if (evapDuration != 0) {
                                evapDuration = Utils.getDurationTimeForPrivateMessage(evapTime);
                                PreferenceConstants.evoprate_msg_list.put(evapDuration, msgId);

                                share.setPrivateList(share.PRIVATE_MESSAGE_LIST, PreferenceConstants.evoprate_msg_list);
                                updateEvapDuration(frndJID, msgId, evapDuration);
                            }
                        }
                        if (evapDuration > Utils.getCurrentTimeInSec() && evapTime != -1) {
                            cursor.close();
                            return chatBody;
                        } else {
                            // After the delete the loop continues; with no further row, the filled
                            // ChatBody of the deleted message is still returned.
                            deleteEvoprateMsgInDB(chatBody);
                        }
                    } else {
                        cursor.close();
                        return chatBody;
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return chatBody;
    }

    /**
     * Group version of getChatByMessageID; inbound text-like messages count as consumed only once
     * read.
     */
    public ChatBody getGroupChatByMessageID(String MyJID, String GroupJID, String MessageID) {
        ChatBody chatBody = new ChatBody();

        Cursor cursor = this.getWritableDatabase().rawQuery("SELECT  * FROM " + TABLE_GROUP_CHAT + " WHERE " + OWNER_JID + "='" + MyJID + "' AND  " + GROUP_JID + "='" + GroupJID + "' AND  " + MESSAGE_ID + "='" + MessageID + "'", null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                chatBody.setOwnerJID(cursor.getString(cursor.getColumnIndex(OWNER_JID)));
                String group = cursor.getString(cursor.getColumnIndex(GROUP_JID));
                chatBody.setFriendJID(group);
                String msgId = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
                chatBody.setMessageID(msgId);
                chatBody.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                String msgType = cursor.getString(cursor.getColumnIndex(MESSAGE_TYPE));
                chatBody.setMessageType(msgType);
                chatBody.setMsgFrom(Utils.getNumberFromJID(cursor.getString(cursor.getColumnIndex(MESSAGE_FROM))));
                String inOutBound = cursor.getString(cursor.getColumnIndex(IN_OUT_BOUND));
                chatBody.setInOutBound(inOutBound);
                chatBody.setProgress(cursor.getString(cursor.getColumnIndex(PROGRESS)));
                String status = cursor.getString(cursor.getColumnIndex(STATUS));
                chatBody.setStatus(status);
                chatBody.setTimeStamp(cursor.getString(cursor.getColumnIndex(TIME_STAMP)));
                chatBody.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
                chatBody.setPriority(cursor.getInt(cursor.getColumnIndex(PRIORITY)));
                chatBody.setCategory(cursor.getString(cursor.getColumnIndex(CATEGORY)));

                long evapDuration = cursor.getLong(cursor.getColumnIndex(EVAP_DURATION));
                chatBody.setEvapDuration(evapDuration);
                long evapTime = cursor.getLong(cursor.getColumnIndex(EVAP_TIME));
                chatBody.setEvapTime(evapTime);
                if (evapTime == 0) {
                    cursor.close();
                    return chatBody;
                } else {
                    if (msgType.equals(PreferenceConstants.G_AUDIO) || msgType.equals(PreferenceConstants.G_IMAGE) || msgType.equals(PreferenceConstants.G_VIDEO) || msgType.equals(PreferenceConstants.G_DOCUMENT)) {
                        if (inOutBound.equals("IN")) {
                            status = getFileInfo(msgId).getStatus();
                        }
                    }

                    if (((inOutBound.equals("OUT")) && (status.equals("sent"))) || (((msgType.equals(PreferenceConstants.G_TEXT)) || (msgType.equals(PreferenceConstants.G_CONTACT)) || (msgType.equals(PreferenceConstants.G_STICKER)) || (msgType.equals(PreferenceConstants.G_LOCATION))) && ((inOutBound.equals("IN")) && (status.equals("read")))) || (((msgType.equals(PreferenceConstants.G_AUDIO)) || (msgType.equals(PreferenceConstants.G_IMAGE)) || (msgType.equals(PreferenceConstants.G_VIDEO)) || (msgType.equals(PreferenceConstants.G_DOCUMENT))) && (inOutBound.equals("IN")) && (status.equals(PreferenceConstants.fileDownloaded)))) {

                        if (!PreferenceConstants.evoprate_msg_list.containsValue(msgId)) {
                            if (evapDuration != 0) {
                                evapDuration = Utils.getDurationTimeForPrivateMessage(evapTime);
                                PreferenceConstants.evoprate_msg_list.put(evapDuration, msgId);

                                share.setPrivateList(share.PRIVATE_MESSAGE_LIST, PreferenceConstants.evoprate_msg_list);
                                updateEvapDurationForGroupEvap(group, msgId, evapDuration);
                            }
                        }
                        if (evapDuration > Utils.getCurrentTimeInSec() && evapTime != -1) {
                            cursor.close();
                            return chatBody;
                        } else {
                            deleteEvoprateMsgInDBForGroupEvap(chatBody);
                        }
                    } else {
                        cursor.close();
                        return chatBody;
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return chatBody;
    }
    /**
     * Copies url, thumbnail and local path from the file row and picks the status to show. An
     * upload or download in progress with no network is marked failed in the database and the
     * status becomes failed. A finished transfer, or a missing file status, keeps the chat row's
     * status. Any other file status, such as failed, is shown as is.
     */
    public ChatBody appendImageContentByMessageID(Context ctx, ChatBody chatBody) {

        // Uses the Context argument, not the instance's ctx.
        boolean isNetworkAvailable = Utils.checkInternetConn(ctx);
        String status ;
        ChatBody media = getFileInfo(chatBody.getMessageID());
        chatBody.setUrl(media.getUrl());
        chatBody.setThumb(media.getThumb());
        chatBody.setLocalUri(media.getLocalUri());


        status = media.getStatus();
        if (status != null) {
            if ((status.equals(PreferenceConstants.fileUploding)) || (status.equals(PreferenceConstants.fileDownloading))) {
                if (!isNetworkAvailable) {
                    uploadingFailed(media);
                    status = PreferenceConstants.fileFail;
                }

            } else if ((status.equals(PreferenceConstants.fileUploded)) || (status.equals(PreferenceConstants.fileDownloaded))) {
                status = chatBody.getStatus();
            }
        } else {
            status = chatBody.getStatus();
        }
        chatBody.setStatus(status);
        return chatBody;
    }

    /**
     * Sets the failed status on the argument and writes it through updateFileInfo, which also
     * broadcasts the change.
     */
    public void uploadingFailed(ChatBody media) {
        media.setStatus(PreferenceConstants.fileFail);
        updateFileInfo(media);
    }

    //	Add Sent xep to DB
    public void addEntryForXEP(ChatBody chatBody) {
        // Stores a DELIVERED receipt row under the friend JID with the fixed resource suffix
        // removed, then sends the delivered receipt to the full JID. If the insert throws, nothing
        // is sent. A failed send is ignored, and the row stays DELIVERED so sendPendingXEP resends
        // it later.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(MESSAGE_ID, chatBody.getMessageID());
            values.put(FRIEND_JID, chatBody.getFriendJID().replace("/Beltelio", ""));
            values.put(STATUS, "DELIVERED");
            db.insert(TABLE_XEP, null, values);
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
            return;
        }
        try {
            XEP xep = new XEP();
            xep.setMessageId(chatBody.getMessageID());
            xep.setStatus("DELIVERED");
            xep.setFriendJID(chatBody.getFriendJID());
            xep.setSubject(PreferenceConstants.XEP_DELIVERED_RECEIPT);
            XmppConnect.getInstance().sendXEPReceipt(xep);
        } catch (Exception e) {

        }


    }

    /**
     * Deletes the receipt row only when its status is read; rows in any other status stay.
     */
    public void deleteXEPRow(String messageID) {

        try {
            String selectQuery = "DELETE FROM " + TABLE_XEP + "  WHERE " + MESSAGE_ID + "='" + messageID + "' AND " + STATUS + "='" + "read" + "'";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery);
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }

    //	Send read receipts for the delivered messages of a friend
    public void getXepByFriendJid(String friendJID) {

        // Sends a read receipt for each of this friend's receipt rows that are DELIVERED or
        // MSG_DELIVERED_SUCCESS; the rows' status is not changed.
        String selectQuery = "SELECT * FROM " + TABLE_XEP + " WHERE " + FRIEND_JID + "='" + friendJID + "' AND (" + STATUS + "='DELIVERED' OR " + STATUS + "='MSG_DELIVERED_SUCCESS')";
        Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            // The loop runs one pass past the last row; moveToPosition returns false there and
            // that pass is skipped.
            for (int i = 0; i <= cursor.getCount(); i++) {
                if (cursor.moveToPosition(i)) {
                    String messageID = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
                    try {
                        XEP xep = new XEP();
                        xep.setMessageId(messageID);
                        xep.setStatus("read");
                        xep.setFriendJID(friendJID);
                        xep.setSubject(PreferenceConstants.XEP_READ_RECEIPT);
                        XmppConnect.getInstance().sendXEPReceipt(xep);
                    } catch (Exception e) {
                        Log.e(THIS_FILE, "", e);
                    }
                }
            }
        }
        cursor.close();
    }

    //	send all xep which are having status read or delivered
    public void sendPendingXEP() {
        // Resends every stored receipt that is DELIVERED or read, choosing the receipt subject
        // from the status; MSG_DELIVERED_SUCCESS rows are left out.
        String selectQuery = "SELECT * FROM " + TABLE_XEP + " WHERE " + STATUS + "='DELIVERED' OR " + STATUS + "='read'";
        Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String messageID = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
                String friendJID = cursor.getString(cursor.getColumnIndex(FRIEND_JID));
                String status = cursor.getString(cursor.getColumnIndex(STATUS));
                try {
                    XEP xep = new XEP();
                    xep.setMessageId(messageID);
                    xep.setStatus(status);
                    xep.setFriendJID(friendJID);
                    if (status.equals("DELIVERED")) {
                        xep.setSubject(PreferenceConstants.XEP_DELIVERED_RECEIPT);
                    } else if (status.equals("read")) {
                        xep.setSubject(PreferenceConstants.XEP_READ_RECEIPT);
                    }
                    XmppConnect.getInstance().sendXEPReceipt(xep);
                } catch (Exception e) {
                    Log.e(THIS_FILE, "", e);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
    //	Update message status from a receipt
    public void updateXEPStatusInMsgTables(XEP xep) {
        // Sets the receipt's status on the one message it names. A read receipt also moves every
        // sent or delivered message of that friend to read, since reading a later message implies
        // the earlier ones. Open chat windows are then notified.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String updateQuery = "UPDATE " + TABLE_CHAT + " SET " + STATUS + "=? WHERE " + MESSAGE_ID + "=? AND " + FRIEND_JID + "=?";
            db.execSQL(updateQuery, new Object[]{xep.getStatus(), xep.getMessageId(), xep.getFriendJID()});
            if (xep.getStatus().equals("read")) {
                String updateQueryDel = "UPDATE " + TABLE_CHAT + " SET " + STATUS + "=? WHERE " + FRIEND_JID + "=? AND (" + STATUS + "='delivered'" + " OR " + STATUS + "='sent')";
                db.execSQL(updateQueryDel, new Object[]{xep.getStatus(), xep.getFriendJID()});
            }
            notifyChatWindows(xep);
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }

    /**
     * A receipt without a message id is broadcast with the id ALL, which tells receivers it
     * applies to every message.
     */
    public void notifyChatWindows(XEP xep) {
        Intent i = new Intent("com.rooster.updatexep");
        i.setPackage(ctx.getPackageName());
        if (xep.getMessageId() == null) {
            i.putExtra("com.rooster.messageid", "ALL");
        } else {
            i.putExtra("com.rooster.messageid", xep.getMessageId());
        }
        i.putExtra("com.rooster.statusxep", xep.getStatus());
        ctx.sendBroadcast(i);
    }

    //	Update sent_status
    public void updateStatus(Message msg) {
        // Once the stanza with this id has gone out, waiting rows in the chat, group chat and file
        // tables move from sent_later to sent, and a DELIVERED receipt row moves to
        // MSG_DELIVERED_SUCCESS. Rows in any other status are not touched.
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String updateQuery = "UPDATE " + TABLE_CHAT + " SET " + STATUS + "='sent' WHERE " + MESSAGE_ID + "='" + msg.getStanzaId() + "' AND " + STATUS + "='sent_later'";
            db.execSQL(updateQuery);
            String updateQuery1 = "UPDATE " + TABLE_GROUP_CHAT + " SET " + STATUS + "='sent' WHERE " + MESSAGE_ID + "='" + msg.getStanzaId() + "' AND " + STATUS + "='sent_later'";
            db.execSQL(updateQuery1);
            String updateQuery2 = "UPDATE " + TABLE_FILES + " SET " + STATUS + "='sent'"
                    + " WHERE " + MESSAGE_ID + "='" + msg.getStanzaId() + "' AND " + STATUS + "='sent_later'";
            db.execSQL(updateQuery2);
            String updateQuery3 = "UPDATE " + TABLE_XEP + " SET " + STATUS + "='MSG_DELIVERED_SUCCESS'"
                    + " WHERE " + MESSAGE_ID + "='" + msg.getStanzaId() + "' AND " + STATUS + "='DELIVERED'";
            db.execSQL(updateQuery3);

        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }


    //	Update xep status in DB single rows
    public void updateXEP(XEP xep) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Sets the status on every receipt row with this id, whatever friend it belongs to.
            String updateQuery = "UPDATE " + TABLE_XEP + " SET " + STATUS + "='" + xep.getStatus() + "' WHERE " + MESSAGE_ID + "='" + xep.getMessageId() + "'";
            db.execSQL(updateQuery);
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }

    //	Adding  sms messages
    public void addSMSMessageToDB(ChatBody chatBody) {

        // The message type is stored in the sms_id column; there is no type column in the SMS
        // table.
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(OWNER_JID, chatBody.getOwnerJID());
            values.put(FRIEND_JID, chatBody.getFriendJID());
            values.put(MESSAGE_ID, chatBody.getMessageID());
            values.put(MESSAGE, chatBody.getMessage());
            values.put(SMS_ID, chatBody.getMessageType());
            values.put(IN_OUT_BOUND, chatBody.getInOutBound());
            values.put(DATE, chatBody.getDate());
            values.put(TIME_STAMP, chatBody.getTimeStamp());
            values.put(STATUS, chatBody.getStatus());
            values.put(EVAP_DURATION, chatBody.getEvapDuration());
            values.put(EVAP_TIME, chatBody.getEvapTime());

            db.insert(TABLE_SMS, null, values);

        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }

    //	Get unread sms count
    public String getUnreadSMSCount(String MyJID, String friendJID) {
        // Returned as text, like getUnreadCount; "0" when nothing is unread.
        int count = 0;
        String countQuery = "SELECT  COUNT(*) FROM " + TABLE_SMS + " WHERE " + OWNER_JID + " ='" + MyJID + "' AND " + FRIEND_JID + "='" + friendJID + "' AND " + STATUS + "='unread'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                count = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return count + "";
    }

    /**
     * Only rows still waiting as sent_later change to sent.
     */
    public void updateSMSStatus(Message msg) {

        try {
            String updateQuery = "UPDATE " + TABLE_SMS + " SET " + STATUS + "='sent' WHERE " + MESSAGE_ID + "='" + msg.getStanzaId() + "' AND " + STATUS + "='sent_later'";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(updateQuery);

        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }

    //	Update unread count
    public void updateSMSUnreadCount(String MyJID, String FriendJID) {

        // Only inbound SMS become read.
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery = "UPDATE " + TABLE_SMS + " SET " + STATUS + "='read' WHERE " + IN_OUT_BOUND + "='IN' AND  " + OWNER_JID + "='" + MyJID + "' AND " + FRIEND_JID + "='" + FriendJID + "'";
        db.execSQL(updateQuery);
    }

    //	Open conversation for SMS
    public ArrayList<RecentChat> getOpnConForSMS() {
        // One entry per SMS conversation, newest first. The friend JID doubles as the display
        // name, the unread count comes from getUnreadSMSCount, and Long.parseLong throws on a bad
        // timestamp without being caught here.
        ArrayList<RecentChat> smsOpenCon = new ArrayList<RecentChat>();
        String selectQuery = "SELECT  * FROM " + TABLE_SMS + " GROUP BY " + OWNER_JID + " ," + FRIEND_JID + " ORDER BY " + TIME_STAMP + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                RecentChat model = new RecentChat();
                String myJID = cursor.getString(cursor.getColumnIndex(OWNER_JID));
                String friendJID = cursor.getString(cursor.getColumnIndex(FRIEND_JID));
                model.setName(friendJID);
                model.setFriendJID(friendJID);
                String count = getUnreadSMSCount(myJID, friendJID);
                model.setChatCount(count);
                model.setLastMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));

                model.setTime(Utils.getFormattedTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(TIME_STAMP)))));
                smsOpenCon.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return smsOpenCon;
    }

    //	All sms of frndjid
    public ArrayList<ChatBody> getSMS(String MyJID, String friendJID) {
        // Returns the conversation's SMS in the order SQLite gives them, without headers or
        // evaporation checks.
        ArrayList<ChatBody> smsList = new ArrayList<ChatBody>();

        String selectQuery = "SELECT  * FROM " + TABLE_SMS + " WHERE " + OWNER_JID + "='" + MyJID + "' AND  " + FRIEND_JID + "='" + friendJID + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                ChatBody globalChat = new ChatBody();
                globalChat.setFriendJID(cursor.getString(cursor.getColumnIndex(FRIEND_JID)));
                globalChat.setMessageID(cursor.getString(cursor.getColumnIndex(MESSAGE_ID)));
                globalChat.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                globalChat.setSMS_ID(cursor.getString(cursor.getColumnIndex(SMS_ID)));
                globalChat.setInOutBound(cursor.getString(cursor.getColumnIndex(IN_OUT_BOUND)));
                globalChat.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
                globalChat.setTimeStamp(cursor.getString(cursor.getColumnIndex(TIME_STAMP)));
                globalChat.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
                globalChat.setEvapDuration(cursor.getLong(cursor.getColumnIndex(EVAP_DURATION)));
                globalChat.setEvapTime(cursor.getLong(cursor.getColumnIndex(EVAP_TIME)));
                smsList.add(globalChat);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return smsList;
    }

    /**
     * Returns rows of the literal category 1008 with no date headers, ordering or evaporation
     * checks.
     */
    public ArrayList<ChatBody> getEncryptedChat(String MyJID, String FriendJID) {
        ArrayList<ChatBody> chatList = new ArrayList<ChatBody>();
        String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " WHERE " + OWNER_JID + "='" + MyJID + "' AND  " + FRIEND_JID + "='" + FriendJID + "' AND  " + CATEGORY + "='1008'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                ChatBody globalChat = new ChatBody();
                globalChat.setOwnerJID(cursor.getString(cursor.getColumnIndex(OWNER_JID)));
                globalChat.setFriendJID(cursor.getString(cursor.getColumnIndex(FRIEND_JID)));
                globalChat.setMessageID(cursor.getString(cursor.getColumnIndex(MESSAGE_ID)));
                globalChat.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                globalChat.setMessageType(cursor.getString(cursor.getColumnIndex(MESSAGE_TYPE)));
                globalChat.setInOutBound(cursor.getString(cursor.getColumnIndex(IN_OUT_BOUND)));
                globalChat.setProgress(cursor.getString(cursor.getColumnIndex(PROGRESS)));
                globalChat.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
                globalChat.setCategory(cursor.getString(cursor.getColumnIndex(CATEGORY)));
                globalChat.setTimeStamp(cursor.getString(cursor.getColumnIndex(TIME_STAMP)));
                globalChat.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
                globalChat.setPriority(cursor.getInt(cursor.getColumnIndex(PRIORITY)));
                chatList.add(globalChat);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return chatList;
    }

    //	Update message
    public void UpdateChatMessageToDB(ChatBody chatBody) {
        // Rewrites every column of the row with this id and refreshes only the summary preview
        // text.
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(OWNER_JID, chatBody.getOwnerJID());
            values.put(FRIEND_JID, chatBody.getFriendJID());
            values.put(MESSAGE_ID, chatBody.getMessageID());
            values.put(MESSAGE, chatBody.getMessage());
            values.put(MESSAGE_TYPE, chatBody.getMessageType());
            values.put(IN_OUT_BOUND, chatBody.getInOutBound());
            values.put(DATE, chatBody.getDate());
            values.put(TIME_STAMP, chatBody.getTimeStamp());
            values.put(PROGRESS, chatBody.getProgress());
            values.put(STATUS, chatBody.getStatus());
            values.put(CATEGORY, chatBody.getCategory());
            values.put(EVAP_DURATION, chatBody.getEvapDuration());
            values.put(EVAP_TIME, chatBody.getEvapTime());
            values.put(PRIORITY, chatBody.getPriority());

            updateIntoOpenCon(chatBody, db);
            db.update(TABLE_CHAT, values, MESSAGE_ID + " = '" + chatBody.getMessageID() + "'", null);


        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }

    }

    /**
     * Updates only the preview text, unlike updateOpenCon, which also writes date and timestamp,
     * so an update here does not move the conversation in the recency order.
     */
    public void updateIntoOpenCon(ChatBody chatBody, SQLiteDatabase db) {

        try {
            String msgType = chatBody.getMessageType();
            String msg = chatBody.getMessage();

            ContentValues values = new ContentValues();

            if (PreferenceConstants.ENCRYPTED.equals(chatBody.getCategory()))
                msg = "Encrypted Message";
            else if (msgType.equals(PreferenceConstants.G_IMAGE) || msgType.equals(PreferenceConstants.IMAGE) || msgType.equals(PreferenceConstants.BROADCAST_IMAGE))
                msg = "Image";
            else if (msgType.equals(PreferenceConstants.G_VIDEO) || msgType.equals(PreferenceConstants.VIDEO) || msgType.equals(PreferenceConstants.BROADCAST_VIDEO))
                msg = "Video";
            else if (msgType.equals(PreferenceConstants.G_AUDIO) || msgType.equals(PreferenceConstants.AUDIO) || msgType.equals(PreferenceConstants.BROADCAST_AUDIO))
                msg = "Audio";
            else if (msgType.equals(PreferenceConstants.G_STICKER) || msgType.equals(PreferenceConstants.STICKER) || msgType.equals(PreferenceConstants.BROADCAST_STICKER))
                msg = "Sticker";
            else if (msgType.equals(PreferenceConstants.G_LOCATION) || msgType.equals(PreferenceConstants.LOCATION) || msgType.equals(PreferenceConstants.BROADCAST_LOCATION))
                msg = "Location";
            else if (msgType.equals(PreferenceConstants.G_DOCUMENT) || msgType.equals(PreferenceConstants.DOCUMENT) || msgType.equals(PreferenceConstants.BROADCAST_DOC))
                msg = "Doc";

            values.put(MESSAGE, msg);
            db.update(TABLE_OPEN_CONVERSATION, values, FRIEND_JID + " = '" + chatBody.getFriendJID() + "'", null);
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }

    }
    //	Update all sent/delivered messages of a friend
    public void updateAllXEPStatusInMsgTables(XEP xep) {
        // Moves every sent or delivered message of the friend to the receipt's status and then
        // notifies open windows; inbound rows and rows in other statuses stay.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String updateQueryDel = "UPDATE " + TABLE_CHAT + " SET " + STATUS + "='" + xep.getStatus() + "' WHERE (" +
                    FRIEND_JID + "='" + xep.getFriendJID() + "') AND (" + STATUS + "='sent' OR " + STATUS + "='delivered')";
            db.execSQL(updateQueryDel);

            notifyChatWindows(xep);
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }

    //	Send a single "all read" receipt for a friend
    public void sendAllReadXEP(String frndJID) {

        // Sends one all-read receipt for the friend carrying the first stored message id; nothing
        // is sent when the friend has no receipt rows, and the rows are not changed.
        String selectQuery = "SELECT * FROM " + TABLE_XEP + " WHERE " + FRIEND_JID + "='" + frndJID + "'";
        Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);
        String messageID = "";
        boolean isSend = false;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    messageID = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
                    isSend = true;
                }
            } catch (Exception e) {
                Log.e(THIS_FILE, "", e);
            }
        }
        cursor.close();
        if (isSend) {
            XEP xep = new XEP();
            xep.setStatus("read");
            xep.setFriendJID(frndJID);
            xep.setMessageId(messageID);
            xep.setSubject(PreferenceConstants.XEP_ALL_READ_RECEIPT);
            XmppConnect.getInstance().sendXEPReceipt(xep);
        }
    }

    /**
     * Reduces the JID to its bare form first, matching how receipt rows are stored without a
     * resource.
     */
    public void deleteXEPRowForJID(String friendJid) {
        try {
            String jid = Utils.getBareJID(friendJid);
            String deleteQueryFri = "DELETE FROM " + TABLE_XEP + "  WHERE " + FRIEND_JID + "='" + jid + "'";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(deleteQueryFri);
        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }

    /**
     * Fills the path and file status only from rows whose local path is not null; with several
     * such rows the last one wins, and with none the bean comes back unchanged.
     */
    public MediaBean getMediaFileInfo(MediaBean media) {

        String selectQuery = "SELECT * FROM " + TABLE_FILES + " WHERE " + MESSAGE_ID + "='" + media.getMessageId() + "'";
        Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);
        String locaUri = null;

        if (cursor != null && cursor.moveToFirst()) {
            do {
                locaUri = cursor.getString(cursor.getColumnIndex(LOCAL_URI));
                if (locaUri != null) {
                    media.setFilePath(locaUri);
                    String fileStatus = cursor.getString(cursor.getColumnIndex(STATUS));
                    media.setFileStatus(fileStatus);
                }
            } while (cursor.moveToNext());

        }
        cursor.close();
        return media;
    }

    public ArrayList<MediaBean> getFriendMediaFiles(String frndJID, String mediaType) {
        ArrayList<MediaBean> mediaList = new ArrayList<MediaBean>();
        String selectQuery;
        if (frndJID.contains("@broadcast")) {
            selectQuery = "SELECT * FROM " + TABLE_GROUP_CHAT + " WHERE " + GROUP_JID + "='" + frndJID + "' AND " + MESSAGE_TYPE + "='" + mediaType + "' ORDER BY " + TIME_STAMP + " DESC";
        } else {
            selectQuery = "SELECT * FROM " + TABLE_CHAT + " WHERE " + FRIEND_JID + "='" + frndJID + "' AND " + MESSAGE_TYPE + "='" + mediaType + "' ORDER BY " + TIME_STAMP + " DESC";
        }
        Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);
        if (cursor != null) {
            for (int i = cursor.getCount() - 1; i >= 0; i--) {
                cursor.moveToPosition(i);
                MediaBean media = new MediaBean();
                media.setMessageId(cursor.getString(cursor.getColumnIndex(MESSAGE_ID)));
                media.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
                media = getMediaFileInfo(media);
                // Only photo and video kinds get a media type; other types keep the bean's
                // default.
                switch (mediaType) {
                    case PreferenceConstants.IMAGE:
                    case PreferenceConstants.G_IMAGE:
                    case PreferenceConstants.BROADCAST_IMAGE:
                        media.setmType(MediaType.PHOTO);
                        break;
                    case PreferenceConstants.VIDEO:
                    case PreferenceConstants.G_VIDEO:
                    case PreferenceConstants.BROADCAST_VIDEO:
                        media.setmType(MediaType.VIDEO);
                        break;
                    default:
                        break;

                }
                String filePath = media.getFilePath();
                if (filePath != null) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        mediaList.add(media);
                    }
                }
            }
        }
        cursor.close();
        return mediaList;
    }

    // Broadcast

    // Getting All broadcast
    public ArrayList<Group> GetBroadcastList() {
        // Returns every broadcast with name, jid and creation date; timestamp and status are not
        // read.
        ArrayList<Group> broadcastList = new ArrayList<Group>();
        String selectQuery = "SELECT  * FROM " + TABLE_BROADCAST;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {

                Group broadcast = new Group();
                broadcast.setGroup_name(cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                broadcast.setGroup_jid(cursor.getString(cursor.getColumnIndex(GROUPJID)));
                broadcast.setCreation_date(cursor.getString(cursor.getColumnIndex(GROUP_CREATE_DATA)));
                broadcastList.add(broadcast);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return broadcastList;
    }

    // Adding Broadcast
    public void addBroadcast(Group group) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(GROUP_NAME, group.getGroup_name());
        values.put(GROUPJID, group.getGroup_jid());
        values.put(GROUP_CREATE_DATA, group.getCreation_date());
        values.put(GROUP_TIMESTAMP, group.getTime_stamp());
        // The status column receives the jid, as addGroup does; a duplicate jid is rejected by the
        // UNIQUE constraint.
        values.put(STATUS, group.getGroup_jid());
        // Inserting Row
        db.insert(TABLE_BROADCAST, null, values);
    }

    /**
     * Empties the broadcast table; broadcast messages and summary rows stay.
     */
    public void deleteAllBroadcast() {
        String deleteQuery = "DELETE FROM " + TABLE_BROADCAST;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery);
    }

    public void deleteBroadcast(String g_id) {

        String deleteQuery = "DELETE FROM " + TABLE_BROADCAST + "  WHERE " + GROUPJID + "='" + g_id + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery);
    }

    /**
     * Renames the broadcast row with this jid; the summary table keeps its own stored name.
     */
    public void updateBroadcastName(Group grp) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(GROUP_NAME, grp.getGroup_name());
        // updating row
        db.update(TABLE_BROADCAST, values, GROUPJID + " = '" + grp.getGroup_jid() + "'", null);
    }

    //GetBroadcast Detail by JId
    public ArrayList<Group> GetBroadcastDetail(String jid) {
        // Returns name and creation date only, for rows with the exact jid.
        ArrayList<Group> group = new ArrayList<Group>();
        String selectQuery = "SELECT  * FROM " + TABLE_BROADCAST + "  WHERE " + GROUPJID + "='" + jid + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Group grp = new Group();
                grp.setGroup_name(cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                grp.setCreation_date(cursor.getString(cursor.getColumnIndex(GROUP_CREATE_DATA)));
                group.add(grp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return group;
    }

    /**
     * Returns "" when no broadcast has this jid; getChatByGroup then falls back to the summary
     * name.
     */
    public String getbroadcastamebyid(String bid) {
        String groupname = "";
        String selectQuery = "SELECT  * FROM " + TABLE_BROADCAST + "  WHERE " + GROUPJID + "='" + bid + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                groupname = cursor.getString(cursor.getColumnIndex(GROUP_NAME));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return groupname;
    }
    // Edit Chat Message in Chat Table
    public void editChatMessageToDB(ChatBody chatBody) {
        // Changes only the text of the matching row and closes the database; the summary preview
        // is not updated.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(MESSAGE, chatBody.getMessage());
            db.update(TABLE_CHAT, values, FRIEND_JID + "='" + chatBody.getFriendJID() + "' AND " + MESSAGE_ID + "='" + chatBody.getMessageID() + "'", null);
            db.close();

        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }

    // Edit Chat in Group Table
    public void editChatToGroupTable(ChatBody chatBody) {
        // Changes only the text of the matching group row; the database stays open and the summary
        // is not touched.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(MESSAGE, chatBody.getMessage());
            db.update(TABLE_GROUP_CHAT, values, GROUP_JID + "='" + chatBody.getFriendJID() + "' AND " + MESSAGE_ID + "='" + chatBody.getMessageID() + "'", null);

        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }
    }

    /**
     * Deletes in order; if one statement throws, the later ones are skipped and the error is
     * swallowed.
     */
    public void deleteAllConversation() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM " + TABLE_GROUP_CHAT);
            db.execSQL("DELETE FROM " + TABLE_CHAT);
            db.execSQL("DELETE FROM " + TABLE_OPEN_CONVERSATION);
        } catch (Exception e) {
        }
    }

    public void deleteAllopenConversation() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM " + TABLE_OPEN_CONVERSATION);

        } catch (Exception e) {
        }
    }

    //	Withdrawal
    public void withdrawalChat(String messageID, String message, String type) {
        // The type decides the table and becomes the row's new type. For any other type the table
        // name stays empty, the update throws inside the try, and neither the message nor the file
        // row changes.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(MESSAGE, message);
            values.put(MESSAGE_TYPE, type);


            String tableName = "";
            if (type.equalsIgnoreCase(PreferenceConstants.WITHDRAWAL_SINGLE_USER_TEXT)) {
                tableName = TABLE_CHAT;
            } else if (type.equalsIgnoreCase(PreferenceConstants.WITHDRAWAL_GROUP_TEXT)) {
                tableName = TABLE_GROUP_CHAT;
            }
            db.update(tableName, values, MESSAGE_ID + " = '" + messageID + "'", null);
            db.close();
            // The file row is removed through a freshly opened handle because the previous one was
            // closed just above.
            SQLiteDatabase dbFile = this.getWritableDatabase();
            dbFile.delete(TABLE_FILES, MESSAGE_ID + "='" + messageID + "'", null);

        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }

    }


    /**
     * Stores the receipt row already marked read, then sends a read receipt to the JID without its
     * resource suffix; a failed send is logged and the row stays read, so sendPendingXEP resends
     * it.
     */
    public void addEntryAndSendReadXEP(ChatBody chatBody) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(MESSAGE_ID, chatBody.getMessageID());
            String frndJID = chatBody.getFriendJID().replace("/Beltelio", "");
            values.put(FRIEND_JID, frndJID);
            values.put(STATUS, "read");
            db.insert(TABLE_XEP, null, values);
            String msgID = chatBody.getMessageID();
            try {

                XEP xep = new XEP();
                xep.setMessageId(msgID);
                xep.setStatus("read");
                xep.setFriendJID(frndJID);
                xep.setSubject(PreferenceConstants.XEP_READ_RECEIPT);
                XmppConnect.getInstance().sendXEPReceipt(xep);

            } catch (Exception e) {
                Log.e(THIS_FILE, "", e);
            }

        } catch (Exception e) {
            Log.e(THIS_FILE, "", e);
        }

    }

    //*******************Call Log****************

    public void addCallToDB(Callbean data) {
        // The number is the fallback name if getPersonName throws; the updatecall flag is set
        // before the lookup.
        String name = data.getNumber();
        try {
            share.setValue("updatecall", "1");
            name = getPersonName(name);
        }catch (Exception e){

        }
        // opened after getPersonName, which closes the database
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CALLID, data.getCallID());
        values.put(NAME, name);
        values.put(NUMBER, data.getNumber());
        values.put(TYPE, data.getType());
        values.put(DATE, data.getDate());
        values.put("time", data.getTime());
        values.put(TIME_STAMP, data.getTimestamp());
        values.put("duration", data.getDuration());
        // Inserting Row
        db.insert(TABLE_CALL_LOG, null, values);
    }

    // Updating Outgoing
    public void updateCall(Callbean data) {
        // Matches on KEY_ID, whose text is the same id column the call-log table declares through
        // ID.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("duration",data.getDuration());
        // updating row
        db.update(TABLE_CALL_LOG, values, KEY_ID + " = '"+data.getID()+"'", null);

    }
    // Updating Incoming
    public void updateCallIncomg(Callbean data){
        // Changes only the call type of the row with this id.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TYPE,data.getType());
        // updating row
        db.update(TABLE_CALL_LOG, values, KEY_ID + " = '"+data.getID()+"'", null);
    }
    /**
     * Returns 1 when no call matches; otherwise the last matching row's type.
     */
    public int getcallType(String id) {
        int type = 1;
        String countQuery = "SELECT * FROM " + TABLE_CALL_LOG + " WHERE "+CALLID+" = '" + id + "'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                type = cursor.getInt(cursor.getColumnIndex(TYPE));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return type;
    }
    /**
     * Empties the call log; the autoincrement counter keeps going, so new ids do not restart.
     */
    public void deleteAllcallLogs(){
        SQLiteDatabase db =this.getWritableDatabase();
        String selectQuery = "DELETE FROM  "+TABLE_CALL_LOG;
        db.execSQL(selectQuery);

    }
    // getting all call logs
    public ArrayList<Callbean> GetCallHistory() {
        // Newest calls first, by timestamp.
        ArrayList<Callbean> callList = new ArrayList<Callbean>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CALL_LOG+" ORDER BY " + TIME_STAMP + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if(cursor!=null && cursor.moveToFirst()){
            do {
                Callbean cLog = new Callbean();
                cLog.setID(cursor.getInt(cursor.getColumnIndex(ID)));
                cLog.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                cLog.setNumber(cursor.getString(cursor.getColumnIndex(NUMBER)));
                cLog.setCallID(cursor.getString(cursor.getColumnIndex(CALLID)));
                cLog.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
                cLog.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
                cLog.setTime(cursor.getString(cursor.getColumnIndex("time")));
                cLog.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                callList.add(cLog);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return callList;
    }

    // Get the Current Call Detail
    public ArrayList<Callbean> GetcurrentCallDetail() {

        // Reads only the first row of the newest-first query, so the list holds zero or one call.
        ArrayList<Callbean> callList = new ArrayList<Callbean>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CALL_LOG+" ORDER BY " + TIME_STAMP + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if(cursor!=null && cursor.moveToFirst()){

                Callbean cLog = new Callbean();
                cLog.setID(cursor.getInt(cursor.getColumnIndex(ID)));
                cLog.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                cLog.setNumber(cursor.getString(cursor.getColumnIndex(NUMBER)));
                cLog.setCallID(cursor.getString(cursor.getColumnIndex(CALLID)));
                cLog.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
                cLog.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
                cLog.setTime(cursor.getString(cursor.getColumnIndex("time")));
                cLog.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                callList.add(cLog);
        }
        cursor.close();
        return callList;
    }

    public void deleteCallLog(int item) {

        // The id is compared as quoted text; SQLite's type affinity still matches it against the
        // integer column.
        String deleteQuery = "DELETE FROM " + TABLE_CALL_LOG + "  WHERE " + ID + "='" + item + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery);
    }

}
