package com.beltelio.chat.rooster;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltelio.chat.bean.ChatBody;
import com.beltelio.chat.bean.Group;
import com.beltelio.chat.bean.GroupNotify;
import com.beltelio.chat.bean.XEP;
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.chat.utility.Utils;
import com.beltelio.database.DatabaseHandler;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import java.io.IOException;
import java.net.InetAddress;

/**
 * The XMPP connection of the signed-in user (the stored "xmpp_jid" and "xmpp_password"). A
 * message's subject carries the app's message type, its body the text and its stanza id the
 * message id; receipts (20001 delivered, 20002 read, 20003 all read) carry the message id as body.
 * A group notice (3002 member removed, 3003 renamed) goes to the group's room with the group's name
 * and the member as body; 3004, a member gone, comes as a chat message from GroupDetail.
 */
public class XmppConnect {

    public enum ConnectionState {
        CONNECTED, AUTHENTICATED, CONNECTING, DISCONNECTING, DISCONNECTED
    }

    private static final String TAG = "XmppConnect";
    public static final String RESOURCE = "Beltelio";

    /**
     * Read by getState and by every send. Each connect replaces it, and nothing here clears it.
     */
    public static XMPPTCPConnection mConnection;
    private static XmppConnect instance;
    /**
     * True only while connect() builds, connects and signs in; getState reports CONNECTING then.
     */
    private static boolean connecting;
    private Context context;

    /**
     * synchronized, so two threads never make two instances.
     */
    public static synchronized XmppConnect getInstance() {
        if (instance == null) {
            instance = new XmppConnect();
        }
        return instance;
    }

    /**
     * Must be called before connect or any send, since all of them use the context.
     */
    public void initObject(Context context) {
        // The application context, so an Activity passed in is not retained.
        this.context = context.getApplicationContext();
    }

    /** Connects and signs in, unless already signed in; then sends what waited for the connection. */
    public synchronized void connect() throws IOException, XMPPException, SmackException {
        // A connection that is up but not signed in, or dropped, is replaced by a new one.
        if (mConnection != null && mConnection.isAuthenticated()) {
            return;
        }
        SharedPrefrence share = SharedPrefrence.getInstance(context);
        // Set before the blocking calls so getState shows CONNECTING meanwhile. The finally clears
        // it even when they throw.
        connecting = true;
        try {
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(Utils.getNumberFromJID(share.getValue("xmpp_jid")), share.getValue("xmpp_password"))
                    .setXmppDomain(PreferenceConstants.SERVER)
                    .setHostAddress(InetAddress.getByName(PreferenceConstants.XMPP_HOST))
                    .setPort(PreferenceConstants.XMPP_PORT)
                    .setResource(RESOURCE)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .build();
            XMPPTCPConnection connection = new XMPPTCPConnection(config);
            // in order, one at a time: each message updates its conversation's row
            connection.addSyncStanzaListener(stanza -> received((Message) stanza), StanzaTypeFilter.MESSAGE);
            // Published before connecting. If connect or login throws, it stays as a connection
            // that is not signed in, and the next connect replaces it.
            mConnection = connection;
            connection.connect().login();
        } catch (InterruptedException e) {
            // Callers see an interruption as an IOException.
            throw new IOException(e);
        } finally {
            connecting = false;
        }
        // Each use takes a DatabaseHandler of its own: some of its methods close their database.
        DatabaseHandler db = new DatabaseHandler(context);
        // Only after login: send throws when not signed in, so these stored messages would fail
        // again before it.
        for (ChatBody chatBody : db.getOfflineChats()) {
            sendMessage(chatBody);
        }
        db.sendPendingXEP();
        // Rejoins every stored group's room. A failed join is logged and the loop goes on.
        for (Group group : new DatabaseHandler(context).GetGroupList()) {
            joinGroup(group.getGroup_jid());
        }
    }

    /**
     * mConnection is kept. Once disconnected it is no longer signed in, so the next connect
     * replaces it.
     */
    public void disconnect() {
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

    /** The state of the connection now. */
    public static ConnectionState getState() {
        // Checked first: during connect, mConnection may already be set but not yet connected.
        if (connecting) {
            return ConnectionState.CONNECTING;
        }
        if (mConnection == null || !mConnection.isConnected()) {
            return ConnectionState.DISCONNECTED;
        }
        // CONNECTED means up but not signed in.
        return mConnection.isAuthenticated() ? ConnectionState.AUTHENTICATED : ConnectionState.CONNECTED;
    }

    /** Sends a chat message; once it is out, its stored state goes from sent_later to sent. */
    public void sendMessage(ChatBody chatBody) {
        // On failure the error is only logged, and the stored message keeps its state.
        try {
            // The friend may be a bare user name; it becomes a bare JID on the app's domain.
            Message message = send(Utils.formatRosterJID(chatBody.getFriendJID()), chatBody.getMessageID(),
                    chatBody.getMessageType(), chatBody.getMessage());
            DatabaseHandler db = new DatabaseHandler(context);
            db.updateStatus(message);
            XEP sent = new XEP();
            sent.setMessageId(chatBody.getMessageID());
            sent.setStatus(PreferenceConstants.SENT);
            // Tells the open chat windows that the message is now SENT.
            db.notifyChatWindows(sent);
        } catch (Exception e) {
            Log.e(TAG, "not sent, kept for later: " + chatBody.getMessageID(), e);
        }
    }

    /** Joins the group's chat room under the user's name, unless joined; its history is stored already. */
    public MultiUserChat joinGroup(String groupJid) {
        try {
            MultiUserChat room = MultiUserChatManager.getInstanceFor(mConnection).getMultiUserChat(JidCreate.entityBareFrom(groupJid));
            if (!room.isJoined()) {
                // The nick is the user part of the own JID. received() compares a room message's
                // resource with it to drop echoes of own messages.
                String nick = Utils.getNumberFromJID(SharedPrefrence.getInstance(context).getValue("xmpp_jid"));
                // the first to join makes the room, open to the others at once
                MultiUserChat.MucCreateConfigFormHandle created = room.createOrJoin(
                        room.getEnterConfigurationBuilder(Resourcepart.from(nick)).requestNoHistory().build());
                // created is null when the room already existed.
                if (created != null) {
                    created.makeInstant();
                }
            }
            return room;
        } catch (Exception e) {
            Log.e(TAG, "not in group " + groupJid, e);
            // null on any failure.
            return null;
        }
    }

    /** Sends a group message, stored already, to the group's room. */
    public void sendGroupMessage(ChatBody chatBody) {
        // If the join fails, room is null and the send below fails into the catch, where it is
        // only logged.
        MultiUserChat room = joinGroup(chatBody.getFriendJID());
        try {
            Message message = room.createMessage();
            // The stanza id is the stored message id; receivers store the message under the same
            // id.
            message.setStanzaId(chatBody.getMessageID());
            message.setSubject(chatBody.getMessageType());
            message.setBody(chatBody.getMessage());
            room.sendMessage(message);
        } catch (Exception e) {
            Log.e(TAG, "group message not sent: " + chatBody.getMessageID(), e);
        }
    }

    /** Sends a group notice to the group's room. */
    public void sendGroupNotify(GroupNotify groupNotify) {
        final ChatBody chatBody = new ChatBody();
        chatBody.setFriendJID(groupNotify.getGroupJID());
        chatBody.setMessageID(groupNotify.getGroupPacketID());
        chatBody.setMessageType(groupNotify.getGroupSubject());
        // received() splits this body back with noticeFields into the name (field 0) and the
        // member (field 1).
        chatBody.setMessage(groupNotify.getGroupName() + PreferenceConstants.SEPERATOR + groupNotify.getMembersJID());
        // Joining and sending are network work, so they run off the calling thread.
        new Thread(() -> sendGroupMessage(chatBody)).start();
    }

    /** Sends a receipt, then marks it sent in the receipt table; unsent, it stays there for later. */
    public void sendXEPReceipt(XEP xep) {
        try {
            // Receipts go to the bare JID. An all-read receipt has no message id and is sent with
            // an empty body.
            Message message = send(Utils.getBareJID(xep.getFriendJID()), xep.getMessageId(), xep.getSubject(),
                    xep.getMessageId() == null ? "" : xep.getMessageId());
            DatabaseHandler db = new DatabaseHandler(context);
            if (PreferenceConstants.XEP_DELIVERED_RECEIPT.equals(xep.getSubject())) {
                db.updateStatus(message);
            } else {
                db.deleteXEPRow(xep.getMessageId());
            }
        } catch (Exception e) {
            Log.e(TAG, "receipt not sent, kept for later: " + xep.getMessageId(), e);
        }
    }

    /** Sends a chat stanza (to a bare JID, with that id, subject and body) and gives it back. */
    private Message send(String to, String id, String subject, String body) throws Exception {
        // Refuses rather than queues: callers count on this throw to leave their stored row
        // unsent.
        if (mConnection == null || !mConnection.isAuthenticated()) {
            throw new SmackException.NotConnectedException();
        }
        Message message = new Message(JidCreate.entityBareFrom(to), Message.Type.chat);
        message.setStanzaId(id);
        message.setSubject(subject);
        message.setBody(body);
        mConnection.sendStanza(message);
        return message;
    }

    /** Applies a receipt to the stored messages, or stores a new message, acknowledges and announces it. */
    private void received(Message message) {
        String subject = message.getSubject();
        // Every app message carries its type as subject; a message without one is ignored.
        if (subject == null || message.getFrom() == null) {
            return;
        }
        String from = message.getFrom().asBareJid().toString();
        DatabaseHandler db = new DatabaseHandler(context);
        // The own bare JID: stored as owner, and used to spot own echoes and one's own removal.
        String own = Utils.getBareJID(SharedPrefrence.getInstance(context).getValue("xmpp_jid"));
        if (message.getType() == Message.Type.groupchat) {
            // a group message, unless it is the room's subject or the echo of an own one
            String sender = message.getFrom().getResourceOrEmpty().toString();
            if (message.getBody() != null && !sender.equals(Utils.getNumberFromJID(own))) {
                // Here from is the room's bare JID, and the notice body holds the name, then the
                // member.
                if (subject.equals(PreferenceConstants.GN_DELETE_FROM_GROUP) || subject.equals(PreferenceConstants.GN_UPDATE_GROUP)) {
                    String[] notice = noticeFields(message);
                    applyGroupNotice(db, from, sender, subject, notice[0], notice[1], message, own);
                    return;
                }
                ChatBody chatBody = Utils.getChatBodyForChatType(message.getBody(), Utils.formatRosterJID(sender), from,
                        subject, PreferenceConstants.IN_BOUND, PreferenceConstants.UNREAD, message,
                        PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT, own);
                chatBody.setContactName(db.getGroupName(from));
                db.addChatToGroupTable(chatBody);
                announce(chatBody);
            }
            return;
        }
        if (subject.equals(PreferenceConstants.XEP_DELIVERED_RECEIPT) || subject.equals(PreferenceConstants.XEP_READ_RECEIPT)
                || subject.equals(PreferenceConstants.XEP_ALL_READ_RECEIPT)) {
            XEP xep = new XEP();
            xep.setFriendJID(from);
            xep.setSubject(subject);
            // The body of an all-read receipt is not used; a null id marks it as covering all.
            xep.setMessageId(subject.equals(PreferenceConstants.XEP_ALL_READ_RECEIPT) ? null : message.getBody());
            // Both read kinds map to READ.
            xep.setStatus(subject.equals(PreferenceConstants.XEP_DELIVERED_RECEIPT) ? PreferenceConstants.DELIVERED : PreferenceConstants.READ);
            db.updateXEPStatusInMsgTables(xep);
            return;
        }
        if (subject.equals("101")) {
            // a contact request: counted for the Settings badge, not a chat message
            SharedPrefrence share = SharedPrefrence.getInstance(context);
            String count = share.getValue("contact_request");
            // A count never set reads as "" and starts from 0.
            share.setValue("contact_request", String.valueOf((count.isEmpty() ? 0 : Integer.parseInt(count)) + 1));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.beltelio.contact.requestf"));
            return;
        }
        if (subject.equals(PreferenceConstants.GN_REMOVE_NOTIFY)) {
            // group number, group name, the member who is gone, the sender
            String[] notice = noticeFields(message);
            // In this body the group number comes first, so the group JID is built from it; the
            // sender's user part is "by".
            applyGroupNotice(db, Utils.formatGroupJID(notice[0]), Utils.getNumberFromJID(from), subject, notice[1], notice[2], message, own);
            return;
        }
        // In a one-to-one chat, both the sender and the conversation are from.
        ChatBody chatBody = Utils.getChatBodyForChatType(message.getBody(), from, from, subject,
                PreferenceConstants.IN_BOUND, PreferenceConstants.UNREAD, message, PreferenceConstants.MESSAGE_TYPE_CHAT, own);
        chatBody.setContactName(Utils.getNumberFromJID(from));
        db.addChatMessageToDB(chatBody);
        db.addEntryForXEP(chatBody);
        announce(chatBody);
    }

    /** The fields of a group notice's body, joined by PreferenceConstants.SEPERATOR. */
    private static String[] noticeFields(Message message) {
        // The separator is quoted, so it matches as text, not as a regex. Limit -1 keeps trailing
        // empty fields, so field positions stay fixed. A body without the separator gives a single
        // field.
        return message.getBody().split(java.util.regex.Pattern.quote(PreferenceConstants.SEPERATOR), -1);
    }

    /**
     * Applies a group notice from a member ("by") to the stored group: its new name (3003), or a
     * member removed (3002) or gone (3004), this user's own removal making the group inactive; then
     * says so in the group's conversation and tells the open group screens.
     */
    private void applyGroupNotice(DatabaseHandler db, String group, String by, String subject, String name, String member,
                                  Message message, String own) {
        // member may be a full JID or a bare number; both reduce to the number.
        String number = Utils.getNumberFromJID(member);
        String text;
        if (subject.equals(PreferenceConstants.GN_UPDATE_GROUP)) {
            // Every stored row of the group gets the new name.
            for (Group stored : db.GetGroupDetail(group)) {
                stored.setGroup_name(name);
                db.updateGroupdetails(stored);
            }
            db.updateOpenConversationUpdateName(group, name);
            text = "Group name changed to \"" + name + "\" by " + by;
        } else if (number.equals(Utils.getNumberFromJID(own))) {
            // On one's own removal the group is kept, but marked INACTIVE; its member list is left
            // as is.
            db.updateGroup(group, "INACTIVE", "Status");
            // the removed member hears it from the room and in a message of its own: one says so
            text = subject.equals(PreferenceConstants.GN_REMOVE_NOTIFY) ? by + " removed you" : null;
        } else {
            // Members are stored under the group's number, not its JID.
            db.deletemember(Utils.getNumberFromJID(group), number);
            // For 3004 the member left of their own accord; for 3002 "by" removed them.
            text = subject.equals(PreferenceConstants.GN_REMOVE_NOTIFY) ? number + " left" : by + " removed " + number;
        }
        if (text != null) {
            // Stored as READ and added as a section header, so it is not counted as unread.
            ChatBody header = Utils.getChatBodyForChatType(text, Utils.formatRosterJID(by), group, subject,
                    PreferenceConstants.IN_BOUND, PreferenceConstants.READ, message, PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT, own);
            header.setContactName(db.getGroupName(group));
            db.addSectionHeaderToGroup(header);
            announce(header);
        }
        // Sent for every notice, even when no text was stored.
        context.sendBroadcast(new Intent("com.group.update").setPackage(context.getPackageName()));
    }

    /** Tells the app's screens of a new message. */
    private void announce(ChatBody chatBody) {
        Intent intent = new Intent("com.rooster.newmessage");
        // The package limits the broadcast to this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("CHAT", chatBody);
        context.sendBroadcast(intent);
    }
}
