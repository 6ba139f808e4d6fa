/*
 * Covers the three lists of the home screen's History tab (chats, groups and calls) for alice,
 * signed in through Device, with bob on a plain XMPP connection opened before each test and closed
 * after it. Data reaches the lists either over XMPP from bob or by writing straight into the local
 * DatabaseHandler. Each test reads rows back as the pipe-joined texts that Lists.texts gives for
 * an adapter view.
 */
package com.beltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltelio.activity.ChatWindow;
import com.beltelio.chat.bean.Callbean;
import com.beltelio.chat.rooster.XmppConnect;
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.chat.utility.Utils;
import com.beltelio.database.DatabaseHandler;
import com.beltelio.group.GroupChatWindow;
import com.beltelio.ui.SipHome;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The History tab: alice signed in, bob on a plain XMPP client. */
@RunWith(AppTestRunner.class)
public class HistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SipHome> homeScreen;
    private SipHome home;
    private XMPPTCPConnection bob;
    private ListView list;

    @Before
    public void aliceOpensHistory() throws Exception {
        homeScreen = Device.signIn("alice", "alice123");
        home = homeScreen.get();
        Device.await(() -> XmppConnect.mConnection != null && XmppConnect.mConnection.isAuthenticated());
        // the Matches tab has stored the users the log names
        Device.await(() -> ((ExpandableListView) home.findViewById(R.id.lvExp)).getExpandableListAdapter() != null);
        home.findViewById(R.id.tab_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same ListView serves all three lists; the groupL and callsL buttons switch what its
        // adapter shows.
        list = home.findViewById(R.id.listview);
        bob = Device.xmppClient("bob", "bob123");
    }

    @After
    public void signOff() {
        bob.disconnect();
    }

    /**
     * A view that is not visible reads as an empty string, so a hidden unread badge compares equal
     * to "".
     */
    private String text(int id) {
        TextView view = home.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * Renders the row anew with no view to reuse, so it shows the adapter's data at the moment of
     * the call.
     */
    private String row(int position) {
        return Lists.texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void chatsShowUnreadUntilOpenedAndADeletedChatIsGone() throws Exception {
        // Two texts from bob: the row shows the later one with the count 2 at its end, and the tab
        // title carries the same count.
        for (String body : new String[]{"are you there?", "lunch at one"}) {
            Message message = new Message(JidCreate.entityBareFrom("alice@" + PreferenceConstants.SERVER), Message.Type.chat);
            message.setSubject(PreferenceConstants.TEXT);
            message.setBody(body);
            bob.sendStanza(message);
        }
        Device.await(() -> text(R.id.chatsCount).equals("2"));
        assertEquals("History (2)", text(R.id.tab_history));
        assertTrue(row(0), row(0).startsWith("bob|lunch at one|"));
        assertTrue(row(0), row(0).endsWith("|2"));

        // The home screen is paused, the chat window is set up and paused, and then the home
        // screen is resumed; after this sequence the unread badge is empty while the row stays.
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatWindow.class.getName(), chat.getComponent().getClassName());
        homeScreen.pause();
        Robolectric.buildActivity(ChatWindow.class, chat).setup().pause();
        homeScreen.resume();
        assertEquals("", text(R.id.chatsCount));
        assertTrue(row(0), row(0).startsWith("bob|lunch at one|"));

        // A long press opens an action dialog whose item 0 leads to a confirmation. Once that is
        // confirmed and the looper idled, the list is empty and the no-chats text shows.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.nochats), text(R.id.textView));
    }

    @Test
    public void lunchListsInGroupsAndItsMembersChatThroughTheRoom() throws Exception {
        home.findViewById(R.id.groupL).performClick();
        Device.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(row(0), row(0).startsWith("Lunch"));
        // a row drawn while Lunch had nothing unread, drawn again after a message came
        View drawn = list.getAdapter().getView(0, null, list);
        assertEquals(View.INVISIBLE, drawn.findViewById(R.id.chatCount1).getVisibility());
        String alice = "alice@" + PreferenceConstants.SERVER, lunch = "lunch@conference." + PreferenceConstants.SERVER;
        // An unread inbound text for Lunch is written straight into the group table without
        // telling the adapter. The badge must still appear when the old row view is passed back
        // for reuse, so it has to follow the stored data each time the row is bound.
        new DatabaseHandler(app).addChatToGroupTable(Utils.getChatBodyForChatType("soup?", "bob@" + PreferenceConstants.SERVER,
                lunch, PreferenceConstants.TEXT, PreferenceConstants.IN_BOUND, PreferenceConstants.UNREAD, new Message(),
                PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT, alice));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, drawn, list).findViewById(R.id.chatCount1).getVisibility());

        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        // Tapping Lunch opens GroupChatWindow with the room JID under xmpp_jid; bob joins only
        // after alice's window has joined, and asks for no history.
        assertEquals("lunch@conference." + PreferenceConstants.SERVER, open.getStringExtra("xmpp_jid"));
        GroupChatWindow window = Robolectric.buildActivity(GroupChatWindow.class, open).setup().get();
        ListView messages = window.findViewById(R.id.chat_list);
        Device.await(() -> MultiUserChatManager.getInstanceFor(XmppConnect.mConnection).getJoinedRooms().size() == 1);

        MultiUserChat room = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(JidCreate.entityBareFrom(open.getStringExtra("xmpp_jid")));
        List<Message> bobGot = new CopyOnWriteArrayList<>();
        // The listener is attached before joining, so no room message to bob is missed. bob's own
        // text must show in alice's window as "bob: who is in?".
        room.addMessageListener(bobGot::add);
        room.join(room.getEnterConfigurationBuilder(Resourcepart.from("bob")).requestNoHistory().build());
        Message hello = room.createMessage();
        hello.setSubject(PreferenceConstants.TEXT);
        hello.setBody("who is in?");
        room.sendMessage(hello);
        Device.await(() -> Lists.texts(messages).contains("bob: who is in?"));

        ((EditText) window.findViewById(R.id.chat_EditText)).setText("me, at one");
        // alice's reply must reach bob from the room under the resource alice, her nickname there.
        window.findViewById(R.id.send_Button).performClick();
        Device.await(() -> bobGot.stream().anyMatch(m -> "me, at one".equals(m.getBody())
                && "alice".equals(m.getFrom().getResourceOrEmpty().toString())));
    }

    @Test
    public void callsListNewestFirstWithTheMissedMarked() throws Exception {
        // Clears the call log first, so only these two rows are listed.
        new DatabaseHandler(app).deleteAllcallLogs();
        int type = PreferenceConstants.MISSED_TYPE;
        // carol is stored first, as a missed call; bob is stored second, as an outgoing call with
        // the later time and timestamp. Because bob shows first, the list must be newest first,
        // not in insertion order.
        for (String name : new String[]{"carol", "bob"}) {
            Callbean call = new Callbean();
            call.setName(name);
            call.setNumber(name);
            call.setType(type);
            call.setDate("2026-12-13");
            call.setTime(name.equals("bob") ? "10:05" : "10:00");
            call.setDuration("00:42");
            call.setTimestamp(name.equals("bob") ? "2000" : "1000");
            new DatabaseHandler(app).addCallToDB(call);
            type = PreferenceConstants.OUTGOING_TYPE;
        }
        home.findViewById(R.id.callsL).performClick();
        // Each row gives the name, the type label, then the date and time, with the duration after
        // two spaces.
        assertEquals("bob|Outgoing|2026-12-13 10:05  00:42", row(0));
        assertEquals("carol|Missed|2026-12-13 10:00  00:42", row(1));
    }
}
