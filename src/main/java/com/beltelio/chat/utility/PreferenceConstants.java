/*
 * Holds the app-wide string and int codes that the chat code compares by value, plus a few mutable
 * static fields that any component in the process can read or overwrite. The numeric codes follow
 * a family pattern: one-to-one chat codes sit in the 1xxx range, group codes in 2xxx, group
 * notifications in 3xxx and broadcast codes in 8xxx, with matching last digits across families.
 * Final fields are compile-time constants; the non-final ones are process-wide state with no
 * locking except the concurrent map. There are no methods, so no call order is needed beyond
 * initialising the class, which also computes BROWN.
 */
package com.beltelio.chat.utility;

import android.net.Uri;

import com.beltelio.R;

import java.util.concurrent.ConcurrentHashMap;

public class PreferenceConstants {

    /**
     * The edit and withdrawal codes follow the same split as the media types. The one-to-one form
     * starts with 1 and the group form with 2, so 1051 pairs with 2051 and 1081 with 2081.
     */
    public static final String EDIT_SINGLE_USER_TEXT = "1051";
    public static final String WITHDRAWAL_SINGLE_USER_TEXT = "1081";
    public static final String EDIT_GROUP_TEXT = "2051";
    public static final String WITHDRAWAL_GROUP_TEXT = "2081";

    /**
     * The broadcast codes 8000 to 8002 stand apart from the content codes 8100 to 8107. Each
     * content code shares its last digit with the one-to-one media code. For example,
     * BROADCAST_IMAGE 8101 matches IMAGE 1001 and BROADCAST_CONTACT 8107 matches CONTACT 1007.
     */
    public static final String BROADCAST_NEW_MEMBER = "8000";
    public static final String BROADCAST_ADMIN = "8001";
    public static final String BROADCAST_USERGROUP = "8002";
    public static final String BROADCAST_TEXT = "8100";
    public static final String BROADCAST_IMAGE = "8101";
    public static final String BROADCAST_VIDEO = "8102";
    public static final String BROADCAST_AUDIO = "8103";
    public static final String BROADCAST_LOCATION = "8104";
    public static final String BROADCAST_DOC = "8105";
    public static final String BROADCAST_STICKER = "8106";
    public static final String BROADCAST_CONTACT = "8107";
    /**
     * These conversation-type codes are strings, so callers must compare them with equals.
     * MESSAGE_TYPE_EXIT_GROUP is only two characters long and does not fit the four-digit pattern
     * of the others.
     */
    public static final String MESSAGE_TYPE_CHAT = "5000";
    public static final String MESSAGE_TYPE_GROUP_CHAT = "6000";
    public static final String MESSAGE_TYPE_SMS_CHAT = "7000";
    public static final String MESSAGE_TYPE_BROADCAST_CHAT = "8888";
    public static final String MESSAGE_TYPE_EXIT_GROUP = "51";
    public static final String CHAT_PROGRESS = "normal";
    /**
     * This is a plain int cap; the comparisons against it happen in the callers.
     */
    public static final int GROUP_MEMBERS_LIMIT = 50;
    public static final int videoSizeLimit = 100;
    /**
     * MSG_READ and MSG_DELIVERED are upper case, while READ and DELIVERED further down are lower
     * case. String equality is case-sensitive, so "READ" never equals "read" and the two sets
     * cannot stand in for each other.
     */
    public static final String MSG_READ = "READ";
    public static final String MSG_DELIVERED = "DELIVERED";
    public static final String MSG_DELIVERED_SUCCESS = "MSG_DELIVERED_SUCCESS";
    public static final String SYNC_COMPELLED = "com.sync.completed";
    public static final String VCARD_LOADED = "com.Chat.sync.vcard";
    /**
     * These lower-case per-message status values are distinct strings from the upper-case receipt
     * values above.
     */
    public static final String SENT = "sent";
    public static final String SENT_LATER = "sent_later";
    public static final String DELIVERED = "delivered";
    public static final String UNREAD = "unread";
    public static final String READ = "read";
    public static final String GROUP_CHAT = "groupChat";
    public static final String SINGLE_USER_CHAT = "singleUserChat";

    /* Chat Media Type ID's*/
    public static final String TEXT = "1000";
    /**
     * The receipt codes have five digits, so they can never collide with the four-digit media
     * codes.
     */
    public static final String XEP_DELIVERED_RECEIPT = "20001";
    public static final String XEP_READ_RECEIPT = "20002";
    public static final String XEP_ALL_READ_RECEIPT = "20003";
    public static final String PN_PROFILE_UPDATE = "4000";
    /**
     * Each G_ code is the group twin of the code without the prefix and equals it plus 1000. For
     * example, IMAGE 1001 becomes G_IMAGE 2001 and DOCUMENT 1005 becomes G_DOCUMENT 2005.
     * ENCRYPTED 1008 has no G_ counterpart here.
     */
    public static final String IMAGE = "1001";
    public static final String VIDEO = "1002";
    public static final String G_TEXT = "2000";
    public static final String AUDIO = "1003";
    public static final String G_IMAGE = "2001";
    public static final String G_VIDEO = "2002";
    public static final String G_AUDIO = "2003";
    public static final String LOCATION = "1004";
    public static final String G_LOCATION = "2004";
    public static final String DOCUMENT = "1005";
    public static final String G_DOCUMENT = "2005";
    public static final String STICKER = "1006";
    public static final String G_STICKER = "2006";
    public static final String CONTACT = "1007";
    public static final String G_CONTACT = "2007";
    public static final String ENCRYPTED = "1008";
    public static final String SERVER = "xmpp.example";
    /**
     * The value is built by concatenation at compile time, giving "@" followed by SERVER.
     * Appending it to a bare user name yields a full address on that server. VOIPSERVERATTHERSTE
     * currently holds the same value.
     */
    public static final String SERVERATTHERSTE = "@"+SERVER;
    public static final String VOIPSERVERATTHERSTE = "@"+SERVER;
    public static final String ALL_CONTACT = "all";
    public static final String APP_CONTACT = "app";

    /**
     * The extensions are lower case with no leading dot. A caller matching a file name such as
     * "REPORT.PDF" has to lowercase it and strip the dot first.
     */
    public static final String TXT_FILE_EXTENSION = "txt";
    public static final String PDF_FILE_EXTENSION = "pdf";
    public static final String DOC_FILE_EXTENSION = "doc";
    public static final String DOCX_FILE_EXTENSION = "docx";
    /**
     * "msword" is the subtype of the MIME type application/msword, not a file suffix, unlike its
     * neighbours.
     */
    public static final String SHARE_DOCX_FILE_EXTENSION = "msword";
    public static final String PPT_FILE_EXTENSION = "ppt";
    public static final String PPTX_FILE_EXTENSION = "pptx";
    public static final String XLS_FILE_EXTENSION = "xls";
    public static final String XLSX_FILE_EXTENSION = "xlsx";
    /**
     * This is an absolute HTTPS endpoint address that file uploads are posted to.
     */
    public static final String API_UPLOAD_FILE = "https://upload.example/chat/uploadFile.php";
    /**
     * The group notification codes are scattered through the class but form the run 3000 to 3004:
     * create 3000, add 3001, delete 3002, update 3003 and remove notify 3004.
     */
    public static final String GN_CREATE_GROUP = "3000";

    public static final String GN_UPDATE_GROUP = "3003";
    public static final String DATE_SECTION = "45000";
    /**
     * This is not final and holds the decimal text of a resource ID, not a colour value. A caller
     * has to parse it back to an int and resolve it through Resources to get the actual colour.
     */
    public static String BROWN = String.valueOf(R.color.header_background);

    public static final String GN_DELETE_FROM_GROUP = "3002";
    /**
     * The priorities increase with urgency, so a numeric comparison such as PRIORITY_HIGH >
     * PRIORITY_NORMAL orders them correctly.
     */
    public static final int PRIORITY_NORMAL = 30001;
    public static final int PRIORITY_MEDIUM = 30002;
    public static final int PRIORITY_HIGH = 30003;
    public static final String REQUEST_STATUS = "1";
    /**
     * "200" is stored as text, so comparing it with an int status code needs a conversion first.
     */
    public static final String PASS_STATUS = "200";
    public static final String GN_ADD_TO_GROUP = "3001";
    /**
     * Each of these keys has a value equal to its own field name.
     */
    public static final String user_jid = "user_jid";
    public static final String group_id = "group_id";
    public static final String group_image = "group_image";
    public static final String group_name = "group_name";
    public static final String GN_REMOVE_NOTIFY = "3004";
    public static final String XMPP_HOST = "xmpp.example";
    /**
     * 5222 is the standard XMPP client-to-server port.
     */
    public static final int XMPP_PORT = 5222;
    public static final String IN_BOUND = "IN";
    public static final String OUT_BOUND = "OUT";
    public static final String VOIP_SERVER = "xmpp.example";
    public static final String CALL_ALL = "Call_All";
    public static final String CALL_MISSED = "Call_MISSED";
    public static final String VIDEO_CALL_REQUEST = "4500";
    /**
     * The request text ends in ":-", which lets a caller check for this prefix with startsWith.
     */
    public static final String VIDEO_CALL_REQUEST_KEY = "Video Call Request:-";
    public static final String VIDEO_CALL_HANG = "4501";
    public static final String CONTACTREQ = "101";
    /**
     * This flag defaults to false. Because it is static, a value set in one screen stays visible
     * everywhere until some caller resets it.
     */
    public static boolean isfromgroupdetail;
    public static String GroupJidWithoutIp = "group_jid_without_ip";
    /**
     * This map is shared across threads. ConcurrentHashMap rejects null keys and null values with
     * a NullPointerException.
     */
    public static ConcurrentHashMap<Long, String> evoprate_msg_list = new ConcurrentHashMap<Long, String>();
    public static boolean Memberlist;
    /**
     * The separator is several characters long so it is unlikely to appear in the data it joins.
     * It contains no regex metacharacters, so it can be passed to String.split as is.
     */
    public static String SEPERATOR = "##:<A>O<B>:##";
    public static String COMMA_SEPARATOR = ",";
    /**
     * These values are the same numbers as the CallLog.Calls constants of the same names in the
     * Android provider.
     */
    public static int INCOMING_TYPE = 1;
    public static int OUTGOING_TYPE = 2;
    public static int MISSED_TYPE = 3;
    public static int tab = 0;
    /**
     * These are mutable ints with distinct values, so each can identify its own request without
     * clashing with the others.
     */
    public static int createGroup = 9004;
    public static int addParticipants = 9007;
    public static int addMoreParticipants = 9008;
    public static String RESTRICT_NOTIFICATION = "";
    /**
     * The flags are stored as strings. Boolean.parseBoolean turns WORKING into true and
     * NOT_WORKING into false.
     */
    public static String WORKING = "true";
    public static String NOT_WORKING = "false";
    public static int choicemod = 0;
    public static boolean ishomeinbg = false;
    /**
     * These are single path segments with no slashes, so callers must insert the separator when
     * joining them.
     */
    public static String subRootDBDirectory = "Databases";
    public static String subRootMediaDirectory = "Media";
    public static String rootDirectory = "beltelio";
    public static String dirVideo = "ChatVideo";
    public static String dirImages = "ChatImages";
    public static String dirAudio = "ChatAudio";
    public static String dirfile = "ChatFile";
    public static String dirSent = "Sent";
    /**
     * These are transfer states for one media file. A file moves from uploading to uploaded or
     * from downloading to downloaded, with fail as the alternative end state.
     */
    public static String fileUploding = "uploading";
    public static String fileUploded = "uploaded";
    public static String fileDownloading = "downloading";
    public static String fileDownloaded = "downloaded";
    public static String fileFail = "fail";
    public static final int IC_ATTACHMENT=1111;

    /**
     * This defaults to false and, being static, is shared by the whole process.
     */
    public static boolean isChatProtected=false;

    public static String broadcastkey="~Xa^)90Lt2@#Aq]16C9zu#oAa4NpF9HjSV~P^L3KVYe!=qafo|HF5!7aMzVqG5GNqt(4zGb2%%!tSV~P^L3KVYe!]fO^Ji8vmj|PQ1lYV3BuIRUf5%(NT4T_SV~P^L3KVYe!BA}wkX;`pbxZs{d-`nR+bJ#O[N%U*GZQSV~P^L3KVYe!!3[`02/k^mc#(=Qvej87h=~5:M[Gs:WtSV~P^L3KVYe!N|OsbF4J;o3)ZM9y[&HqkwW-VLEWw/NTSV~P^L3KVYe!ht^u=Pxg.b9J3nU)Rg%+A=o|kSk#(JDpSV~P^L3KVYe!/j`+rAgSz#OiM3vRCIlW[J2Zd~#[t-!%SV~P^L3KVYe!D^qfSQ~E4DsKAvXVk*+:J0!v0dv|CSO(SV~P^L3KVYe!g:[Zc@@J)`GX/3LgJ5AW~_7q-apz5CqVSV~P^L3KVYe!Suc:+OXLnx7DtXuO}Hx--od/n2Q#;Lp@SV~P^L3KVYe!JUGaj.#lfe`0M|-oh;%4mZVY3T1FPa3QSV~P^L3KVYe!=AF-])N^ha.-Av(_wpXrNr09H8d`t.!;SV~P^L3KVYe!@12s8.bjq!%]0SO~(7S)s)6#pzkc|Lr4SV~P^L3KVYe!nux)jmyf1+]h7/01E#(w@A!bPM;]:)7:SV~P^L3KVYe!=j-P2Kd7.9LP9Apu`l#T:6Z9fOiIM}1ySV~P^L3KVYe!d+sy8.doy3diTK0bi{!HT6nrMi0STI=0SV~P^L3KVYe!zk49sK!s2i0M{h!KVx[]GUA37#Q/[g/sSV~P^L3KVYe!V2=ZrW3m16-#+1zB0(VICxpTQ(RS=mnqSV~P^L3KVYe!JYUFNgb~{d0X)sO=|bhDqBva)eV0~:zdSV~P^L3KVYe!(UeXPu6dNajCjZVgy{^COZdQO*D]uke.SV~P^L3KVYe!O]kjubDZH9U][WUI[sEp)a_Jq)k-&*^KSV~P^L3KVYe!h*(3.7_SEH6X}/HlImwZJdA&#BxPP%noSV~P^L3KVYe!c3fQ)TgPcg31_4m[WH6ZJs1;!aKgH@qBSV~P^L3KVYe!2K6Jb;9`GT.j7|w0/rJB6G{tzYfd~n:kSV~P^L3KVYe!6NojD^EdOH#a[)v+Vs-UM}hlf[IA=K3cSV~P^L3KVYe!xc^{G|i5(UU#j4n[*8D~_M*|i.jV`HU+SV~P^L3KVYe!TP-cPiBEMcTlTYXA]ch:3]W&MiIiayUcSV~P^L3KVYe!KYrA:NMp~iWk=@n2a)niAS5#85f6pA5&SV~P^L3KVYe!oIrI19mddg_v|lm.De:0B1;akpW)E*bRSV~P^L3KVYe!jLHE)hm~VmsE_4]MubXJ;6;VU3};d]={SV~P^L3KVYe!a{PX|CaDq##npmW{Bj7f!fJL)NG6]t.+SV~P^L3KVYe!!YS[qLwn#5uUFFr%f%2MyY9kL*3%p.q{SV~P^L3KVYe!*r8H7xwjC]TdPuAP*bPimykkY2k6t)}`SV~P^L3KVYe!u+V[bkqdU^UdQF3Hqj3Kw&%HIN@MESckSV~P^L3KVYe!2`]l_i]xYNE#5(caN^i-0.%e{PrdNhtuSV~P^L3KVYe!/8WJcu1G8J}1RFMWY1DmZygb6gBj%E4wSV~P^L3KVYe!qbc58`**)&3WTme#~b2BISV~)L3KVYe6SV~P^L3KVYe!XGasJPwz*wYYgpnmtRUcDP+=6/q-@pHtSV~P^L3KVYe!SCj(w!4zz8s-nqvkF*8xkZorW2lILX*HSV~P^L3KVYe!!0(SLv^0}T&sW@x-/j3iSKY/;P@s^*Z1SV~P^L3KVYe!J%hMZUql)UGz_o%z}.)[QkmH++lV9]rWSV~P^L3KVYe!p{r/8[58B`4:%(I[[13zR1-`G6o+X!/eSV~P^L3KVYe!Cl4sEHj8rH|A7Mc-(an7LMQu-1SioB.~SV~P^L3KVYe!}4yR(S*[OZbux/Vb9_|7q&d@yW24DE-qSV~P^L3KVYe!M2CHff^xM![F`wcK=01s#(Om:LNFJXCfSV~P^L3KVYe!A!%9au~m)bSg{LJu&J!Z]q-3A6I1DHZ|SV~P^L3KVYe!/in;3*qExnaH6Q*3Wh%68q6Xx1E%NdRwSV~P^L3KVYe!!lFkW3C.nZY0fv3;0/o9]tvj@A{qjVnzSV~P^L3KVYe!VZS-&v=/q|;~w12!O765|#^6il)zrr1fSV~P^L3KVYe!L173qH~+9qT@RfxOSrNzUnE7u^ve:k8-SV~P^L3KVYe!T9eY1:6kaLC[(AoHjDa}igW4%/HnE(}3SV~P^L3KVYe!v!O9UN]N2b7A)E6Fu]cF)4nrRQTROnL6SV~P^L3KVYe!]c5NUP80kU6OO*:2_jViiW(}X]^p|Tx_SV~P^L3KVYe!LlJMvGcL9E/ah]X`Di[P|u_RELDmHQ5ISV~P^L3KVYe!C7ei=/AvyhqE[VAGLJ[@E:zRRT{J2jbySV~P^L3KVYe!H94|OF3]7H[tekd}45zGCn-SX`HG`-@HSV~P^L3KVYe!Jr)ELjS__d]n`%N=ZD%5%EnUMOo=&P-|SV~P^L3KVYe!=tE^c%jiIj@l|vlBrchRzO}6X#v!U_4wSV~P^L3KVYe!f|!:]uwHdq4MCU+%NMriU9vTw7AknGNfSV~P^L3KVYe!y~5]9SOqzEP0(xi1BGhiva[.@x!nCz&tSV~P^L3KVYe!mpg1ikx{dW+M!91[-#IzWLpF/oII2=j*SV~P^L3KVYe!Z&L)t-Sh8FDm@x8:vW[]CXO&A]42BytuSV~P^L3KVYe!vPZyNa[-|{+vrMFgAW:HpL%K2_Nj@6DSSV~P^L3KVYe!bnYQUR-wstK0^3ezTv8:1-HL4I|k&x=FSV~P^L3KVYe!/m@f4XQ#[kp:ymY4WIezD(6Nn`hd5rl0SV~P^L3KVYe!&K){d8@m^=nZt#IBIww)Pt87:nu7%/2~SV~P^L3KVYe!S^wFm.Jb2[~(7S##(2)i.#YcRXCW#SViSV~P^L3KVYe!q19kqx~z`jmJ_L.#(^Rr2RTFrSL/u_%0SV~P^L3KVYe!U_MGYp_njOo9PHy%0Rv3:rj5anadJ(b3SV~P^L3KVYe!XsuxbyBssasPkqRoJ]F%:#G:vFkE`%IfSV~P^L3KVYe!UonnY=eltim:T^uEKQs5sYDkkT^KGts9SV~P^L3KVYe!Odg8HB).4do9Mp(}I4VuloyYKB9[%FSzSV~P^L3KVYe!W*}(pGNgjDvQkPC;8_W;i5W=:0V4A{~6SV~P^L3KVYe!h5Nu.avoAr8/j`}0CF-4#CivRaTK3k%mSV~P^L3KVYe!s/I5QNB_Nt50=noYR7jBr0.h`W3c_El~SV~P^L3KVYe!+@=[T7)Rd].^HG*%843;l/sWwBaMYC=]SV~P^L3KVYe!fUpkmK@uMgc(yPIy;HzTKC([D@n)h)y-SV~P^L3KVYe!GCSJTFT!u9_ryt(XXD;f#wGXblzI`-3KSV~P^L3KVYe!p3wS5aoiahFGHOSz^!~875/UW1!ryUZASV~P^L3KVYe!tNC1j:NCL_9xz%zN;~|s`+(|CZR[X^UGSV~P^L3KVYe!0nxr-J-3T7x32elW9%b!~Lvxk:TU~43[SV~P^L3KVYe!(OzOWVnhKt}E_pH0m`n=BSut};UzNQ#RSV~P^L3KVYe!8(}@x~D{uG&kta!V35];4CI;^XMI3#jsSV~P^L3KVYe!{i+.l1_:|Y~(M|P#ZVy_;Cm.r]SB:{cXSV~P^L3KVYe!gSfnk&*9.VyVj:A9EX#Y#2oiOGk!^^IOSV~P^L3KVYe!xAgy9LK~Z}6veFw*9fsXV%`mwWE_V_E|SV~P^L3KVYe!5!s{0bp+Eqz6^18;HVUwaIuLueP|lJzVSV~P^L3KVYe!9bpFsD*Y{@H[*bSpQ8&DLiz~BY0hK)0:SV~P^L3KVYe!@4x.NZ`B0m{H6z~:Ag#Ziv~tK}QyQ[]OSV~P^L3KVYe!O8P~&@M;DoM4ujLk.4}U|zQ}JRZ=}]jfSV~P^L3KVYe!8Drz+B5Y82|)eWxe(GdIr1Uv21F&=;EzSV~P^L3KVYe!QEOm-:l;[]+@t]xW|}TJI0nhEO{:0;l~SV~P^L3KVYe!9mc]IcD5_JZCwG7Mn2/QV5SE{+5bB8A:SV~P^L3KVYe!m1dA}NrMRP;HB@ZWZ&_];B=vkTvOaG0[SV~P^L3KVYe!&i{_7wcu[b`c[98kQ;]3xtcLXdA&4-b!SV~P^L3KVYe!H&rW]gyO2dht[@{1kY=HXiokse6@PlA&SV~P^L3KVYe!DgCe2Zg(pM!*DR88GquXs-vS2tV#AY]FSV~P^L3KVYe!yBjK0^BF{@7{rkr/8B1WqVLFBQ}G4|j1SV~P^L3KVYe!FV11A`A&}+:iN4BNg_J[3XlGJSg!gK-&";

    public static String BROADCASTKEYSEPRATOR="SV~P^L3KVYe!";

    /**
     * This stays null until some caller assigns it, so every reader must check for null.
     */
    public static Uri uri=null;
    public static String TYPE="screen_type";
}
