/*
 * Central set of shared constants: preference and JSON key names, server API call names, status
 * strings, call-type codes and a few fixed values. Every field is static, so callers read them
 * through the class without creating an instance. Several keys appear twice under lower-case and
 * upper-case names that hold the same text, for example username and USERNAME. Either name can be
 * used where the stored or sent key must match.
 */
package com.beltelio;

public class AppConstants {
    /**
     * Hex colour string in #RRGGBB form; it is kept as text, so it must be parsed before being
     * used as a colour value.
     */
    public static String BLUE = "#0082C6";

    /**
     * Yes and no flags are stored and compared as text, not booleans.
     */
    public static final String yes = "yes";
    public static final String no = "no";
    /**
     * Lower-case key names whose values equal their own names.
     */
    public static final String username = "username";
    public static final String email = "email";
    public static final String name = "name";
    public static final String password = "password";
    public static final String devicetoken = "devicetoken";
    public static final String devicetype = "devicetype";
    public static final String os = "os";
    public static final String que_id = "que_id";
    public static final String ans = "ans";
    public static final String contacts = "contacts";
    public static final String imei = "imei";
    public static final String ip = "ip";
    public static final String image = "image";
    public static final String is_image = "is_image";
    public static final String login_count = "login_count";
    public static final String row_id = "row_id";
    public static final String to = "to";
    public static final String from = "from";
    /**
     * Short tags that tell audio calls, audio conferences and video calls apart; comparisons must
     * use these exact strings.
     */
    public static final String AUDIO_CALL = "auc";
    public static final String AUDIO_CONFERENCE = "auconf";
    public static final String VIDEO_CALL = "vc";
    public static final String body = "body";
    public static final String mobile = "mobile";
    /**
     * Two-letter aliases whose values are the full source and destination extension and tenant key
     * names.
     */
    public static final String se = "Source_Extension";
    public static final String st = "Source_Tenant";
    public static final String de = "Destination_Extension";
    public static final String dt = "Destination_Tenant";
    public static final String about = "http://app-server.example/media/intro.mp4";

    /**
     * Names of server API calls, kept apart from the endpoint location.
     */
    public static final String CALL_API_LOGIN = "LoginV3";
    public static final String CALL_API_GET_USER_QUESTIONS = "GetUserQue";
    public static final String CALL_API_SUBMIT_QUESTIONS = "SubmitQuestions";
    public static final String CALL_API_CHANGE_PASSWORD = "ChangeUserPassword";
    public static final String CALL_API_SEND_PUSH = "SendPushNotification";
    public static final String CALL_API_FORGOT_BY_QUES = "ForgotPasswordByQue";
    public static final String CALL_API_SEND_IP = "SendIP";
    public static final String CALL_API_FORGOT_BY_EMAIL = "ForgotPasswordByEmail";
    public static final String CALL_API_LOGOUT= "Logout";
    public static final String CALL_API_UPDATE_QUESTION_BY_ID= "UpdateQueById";

    public static final String CALL_API_GET_USER_PERMISSIONS= "GetUserPermissions";
    public static final String CALL_API_UPDATE_USER_PROFILE= "UpdateUserProfile";
    public static final String CALL_API_GET_USER_PROFILE= "GetUserProfile";
    public static final String CALL_API_GET_ALL_PERMISSIONS= "GetAllPermissions";

    public static final String CALL_API_CONTACT_SYNCING= "ContactSync";

    /**
     * These carry the same values as que_id, row_id and ans, so either set of names produces the
     * same JSON keys.
     */
    public static final String JSON_QUESTION_ID = "que_id";
    public static final String JSON_RAW_ID = "row_id";
    public static final String JSON_ANSWER = "ans";

    public static final String CONTACT_ID = "contact_id";

    /**
     * Status codes are strings, so a response field must be compared with equals against "1" or
     * "2", not as a number.
     */
    public static final String STATUS_SUCCESS = "1";
    public static final String STATUS_BLOCK = "2";
    public static final String STATUS_ACTIVE = "Online";
    /**
     * The port is held as text and has to be parsed to get an integer port.
     */
    public static final String VOIP_PORT = "9090";
    public static final String TENANT = "tenant";
    public static final String DEVICE = "Android";
    /**
     * Begins with '@', so it is written as a suffix to follow an identifier rather than as a
     * standalone host.
     */
    public static final String VOIP_SERVER = "@openfire.app-server.example";
    public static final String CALL_HANDLER_BROADCAST = "Call_Handler_Broadcast";
    public static final String CONTACT_LIST = "contactList";
    public static final String SIP_ID = "sip_id";
    public static final String MESSAGE = "message";
    public static final String GCM_CALL = "gsmc";
    public static final String CONTACTS = "contacts";

    /**
     * Contains a space, so it is a display or store label rather than a JSON field name.
     */
    public static final String USER_DETAILS= "User Details";
    public static final String PASSWORD = "password";
    public static final String USERNAME= "username";
    public static final String EXPIRY_TIME= "exp_time";
    public static final String IS_ACTIVE= "is_active";
    public static final String EMAIL= "email";
    public static final String MOBILE= "mobile";
    public static final String NAME= "name";
    public static final String OFFLINE_MODE= "offline_mode";
    public static final String SESSION_TIME_OUT_TIMESTAMP= "timeStampOut";
    /**
     * 30*2*1000 evaluates to 60000, kept as a long.
     */
    public static final long API_TIME_OUT= 30*2*1000;
    public static final String USER_QUESTION= "User questions";

    /**
     * Integer codes 1, 2 and 3 separate incoming, outgoing and missed entries.
     */
    public static int INCOMING_TYPE= 1;
    public static int  OUTGOING_TYPE= 2;
    public static int  MISSED_TYPE= 3;

    public static final String DID_NUMBER= "did_no";
    public static final String AVATAR_URI= "image";

    public static final String PERMISSION_DETAIL= "Permissions";
    public static final String PERMISSION_NAME = "permission_name";
    public static final String PERMISSION_ID = "permission_id";

    public static final String QUESTION= "question";
    /**
     * The question id key here is "id", unlike JSON_QUESTION_ID, which is "que_id".
     */
    public static final String QUESTION_ID= "id";
    public static final String AC_PASSWPRD= "ac_password";
    public static final String AC_USERNAME= "ac_username";


}
