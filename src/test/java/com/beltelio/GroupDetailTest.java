/*
 * Drives the group details screen for the room Lunch end to end. Before each test, alice signs in
 * through Device, opens Lunch from the History tab's group list into its chat window, and opens
 * GroupDetail from the window's title, while bob and carol sit on plain XMPP connections whose
 * incoming messages are recorded. Tests act on the screen and check up to three places: the rows
 * and texts shown, alice's local database or preferences, and the backend's group lists read
 * through BackendCalls. restoreLunch puts the backend's name and members back after each test,
 * because several tests rename the group or drop members.
 */
package com.beltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltelio.activity.ChatWindow;
import com.beltelio.activity.InfoActivity;
import com.beltelio.chat.rooster.XmppConnect;
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.database.DatabaseHandler;
import com.beltelio.group.AddParticipants;
import com.beltelio.group.GroupChatWindow;
import com.beltelio.group.GroupDetail;
import com.beltelio.ui.SipHome;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Group "Lunch": alice, its admin, opens its details from its conversation; bob and carol on plain XMPP clients. */
@RunWith(AppTestRunner.class)
public class GroupDetailTest {

    private static final String LUNCH = "lunch@conference." + PreferenceConstants.SERVER;
    private static final String SEP = PreferenceConstants.SEPERATOR;
    private final Application app = RuntimeEnvironment.getApplication();
    private XMPPTCPConnection bob, carol;
    private MultiUserChat bobInRoom;
    /**
     * Smack's listener threads add to these lists while the test thread reads them in
     * Device.await, so they are copy-on-write lists that can be read while being added to.
     */
    private final List<Message> bobGot = new CopyOnWriteArrayList<>(), carolGot = new CopyOnWriteArrayList<>();
    private ActivityController<GroupDetail> detailScreen;
    private GroupDetail detail;
    private ListView members;

    @Before
    public void aliceOpensLunchFromItsConversation() throws Exception {
        SipHome home = Device.signIn("alice", "alice123").get();
        // signIn leaves the device online and the home screen set up, but the XMPP login finishes
        // in the background, so later steps wait for an authenticated connection.
        Device.await(() -> XmppConnect.mConnection != null && XmppConnect.mConnection.isAuthenticated());
        bob = Device.xmppClient("bob", "bob123");
        carol = Device.xmppClient("carol", "carol123");
        // Every message stanza either user receives, direct or from the room, is recorded here;
        // got() searches these lists.
        bob.addAsyncStanzaListener(stanza -> bobGot.add((Message) stanza), StanzaTypeFilter.MESSAGE);
        carol.addAsyncStanzaListener(stanza -> carolGot.add((Message) stanza), StanzaTypeFilter.MESSAGE);

        home.findViewById(R.id.tab_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.groupL).performClick();
        ListView groups = home.findViewById(R.id.listview);
        // The group list loads asynchronously; exactly one group, Lunch, must be there before row
        // 0 is tapped.
        Device.await(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
        groups.performItemClick(null, 0, 0);
        GroupChatWindow window = Robolectric.buildActivity(GroupChatWindow.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The window joins the room in the background; bob joins only after alice is in.
        Device.await(() -> MultiUserChatManager.getInstanceFor(XmppConnect.mConnection).getJoinedRooms().size() == 1);
        bobInRoom = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(JidCreate.entityBareFrom(LUNCH));
        // No history is requested, so earlier room messages are not replayed into bobGot and
        // cannot satisfy a later got() check.
        bobInRoom.join(bobInRoom.getEnterConfigurationBuilder(Resourcepart.from("bob")).requestNoHistory().build());
        // Tapping the title in the chat window opens GroupDetail; the intent must carry the room
        // JID under user_jid.
        window.findViewById(R.id.chat_name).performClick();
        Intent open = shadowOf(window).getNextStartedActivity();
        assertEquals(LUNCH, open.getStringExtra("user_jid"));
        detailScreen = Robolectric.buildActivity(GroupDetail.class, open).setup();
        detail = detailScreen.get();
        members = detail.findViewById(R.id.participantsList);
        // Three members, alice included, must be loaded before any test runs.
        Device.await(() -> members.getAdapter() != null && members.getAdapter().getCount() == 3);
    }

    @After
    public void restoreLunch() throws Exception {
        bob.disconnect();
        carol.disconnect();
        // Undoes on the backend what tests change: the name goes back to Lunch and members 1 to 3
        // are added again. The tests read user_id 1 after alice exits and user_id 3 after carol is
        // removed.
        BackendCalls.form("updateGroupName.php", "group_id=lunch&name=Lunch");
        for (String id : new String[]{"1", "2", "3"}) {
            BackendCalls.form("addMembers.php", "group_id=lunch&members_id=" + id);
        }
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * Each member row as Lists.texts renders its groupName view, plus |Admin when the row's admin
     * badge is visible, in adapter order, for example bob, carol, You|Admin.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            View row = members.getAdapter().getView(i, null, members);
            rows.add(Lists.texts(row.findViewById(R.id.groupName))
                    + (row.findViewById(R.id.groupAdmin).getVisibility() == View.VISIBLE ? "|Admin" : ""));
        }
        return rows;
    }

    /**
     * The name must equal the text rows() produces for that row, so alice's row would be named
     * You|Admin.
     */
    private void tapMember(String name) {
        int position = rows().indexOf(name);
        members.performItemClick(members.getAdapter().getView(position, null, members), position, 0);
    }

    /**
     * Presses the positive button of the newest dialog, then idles the main looper so the work
     * posted by that press runs before the next assertion.
     */
    private void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True once some recorded message has exactly this subject and a body containing bodyPart; a
     * message without a body never matches.
     */
    private boolean got(List<Message> messages, String subject, String bodyPart) {
        return messages.stream().anyMatch(m -> subject.equals(m.getSubject()) && m.getBody() != null && m.getBody().contains(bodyPart));
    }

    @Test
    public void showsTheGroupItsCreatorAndMembersWithTheAdminMarked() {
        assertEquals("Lunch", text(R.id.groupName));
        // alice sees herself as You, both here and in her member row.
        assertEquals("Created by : You", text(R.id.tv_group_creation_detail));
        assertEquals("Created At : 2026-12-01 12:00:00", text(R.id.tv_group_creation_time));
        assertEquals("3 Participants", text(R.id.tv_participant));
        assertEquals(List.of("bob", "carol", "You|Admin"), rows());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.addpartview).getVisibility());
    }

    @Test
    public void renameIsStoredAndSentToTheRoom() throws Exception {
        // the clear button drops an edit and puts the name back
        detail.findViewById(R.id.edit_profile).performClick();
        ((EditText) detail.findViewById(R.id.groupName)).setText("Brunch");
        detail.findViewById(R.id.clearFiled).performClick();
        assertEquals("Lunch", text(R.id.groupName));
        assertEquals(View.GONE, detail.findViewById(R.id.done).getVisibility());

        // A second edit, submitted with done, must reach bob in the room as a message with subject
        // 3003 whose body carries the new name. The name must also be stored locally and appear in
        // the backend's list for user_id 2.
        detail.findViewById(R.id.edit_profile).performClick();
        ((EditText) detail.findViewById(R.id.groupName)).setText("Team lunch");
        detail.findViewById(R.id.done).performClick();
        Device.await(() -> got(bobGot, "3003", "Team lunch"));
        assertEquals("Team lunch", new DatabaseHandler(app).getGroupName(LUNCH));
        assertTrue(BackendCalls.form("getGroupList.php", "user_id=2").contains("\"name\":\"Team lunch\""));
    }

    @Test
    public void removingCarolDropsHerAndTellsHerAndTheRoom() throws Exception {
        // Tapping a member row opens a list dialog of actions; choosing item 1 removes carol.
        tapMember("carol");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Device.await(() -> members.getAdapter().getCount() == 2);
        assertEquals(List.of("bob", "You|Admin"), rows());
        assertEquals("2 Participants", text(R.id.tv_participant));
        // Both users are told: bob gets a 3002 message with carol after a separator, and carol
        // gets a 3004 message with her name between separators.
        Device.await(() -> got(bobGot, "3002", SEP + "carol") && got(carolGot, "3004", SEP + "carol" + SEP));
        assertFalse(BackendCalls.form("getGroupList.php", "user_id=3").contains("lunch"));
    }

    @Test
    public void noticesFromTheGroupRenameItAndDropWhoLeft() throws Exception {
        // A room message from bob with subject 3003 and a body of name, separator, null is enough
        // to change the title shown.
        Message renamed = bobInRoom.createMessage();
        renamed.setSubject("3003");
        renamed.setBody("Brunch" + SEP + "null");
        bobInRoom.sendMessage(renamed);
        Device.await(() -> text(R.id.groupName).equals("Brunch"));

        // A direct chat message to alice with subject 3004 and five separator-joined fields, bob's
        // JID in the third and fourth, takes bob off the member list and leaves carol and alice.
        Message left = new Message(JidCreate.entityBareFrom("alice@" + PreferenceConstants.SERVER), Message.Type.chat);
        left.setSubject("3004");
        left.setBody("lunch" + SEP + "Brunch" + SEP + "bob@" + PreferenceConstants.SERVER + SEP + "bob@" + PreferenceConstants.SERVER + SEP + "30001");
        bob.sendStanza(left);
        Device.await(() -> members.getAdapter().getCount() == 2);
        assertEquals(List.of("carol", "You|Admin"), rows());
    }

    @Test
    public void exitTellsTheOthersMarksTheGroupInactiveAndGoesHome() throws Exception {
        // Exit asks for confirmation first; after confirming, the screen starts SipHome and
        // finishes itself.
        detail.findViewById(R.id.exit_group).performClick();
        confirm();
        Device.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(SipHome.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
        // The group is kept locally with status INACTIVE instead of being deleted. Both other
        // members receive a 3004 message naming alice, and the backend's list for user_id 1 no
        // longer has lunch.
        assertEquals("INACTIVE", new DatabaseHandler(app).GetGroupDetail(LUNCH).get(0).getGroup_status());
        Device.await(() -> got(bobGot, "3004", SEP + "alice@") && got(carolGot, "3004", SEP + "alice@"));
        assertFalse(BackendCalls.form("getGroupList.php", "user_id=1").contains("lunch"));
    }

    @Test
    public void muteTogglesAndClearingAsksFirst() throws Exception {
        // Each tap adds the room JID to the mute list in preferences or removes it, and shows a
        // toast; the second tap removes it again.
        detail.findViewById(R.id.muteOption).performClick();
        assertTrue(SharedPrefrence.getInstance(app).getMuteList(SharedPrefrence.MUTE_UNMUTE).contains(LUNCH));
        assertEquals("Group muted", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.muteOption).performClick();
        assertFalse(SharedPrefrence.getInstance(app).getMuteList(SharedPrefrence.MUTE_UNMUTE).contains(LUNCH));

        // Both clear options are checked the same way. A fresh room message from bob is awaited in
        // the local table, the tap alone leaves it there, and only the confirmation empties the
        // table.
        for (int option : new int[]{R.id.clear_chat, R.id.clearConversationOption}) {
            Message hello = bobInRoom.createMessage();
            hello.setSubject(PreferenceConstants.TEXT);
            hello.setBody("who is in?");
            bobInRoom.sendMessage(hello);
            Device.await(() -> !new DatabaseHandler(app).getGroupChat("alice@" + PreferenceConstants.SERVER, LUNCH, 0).isEmpty());
            detail.findViewById(option).performClick();
            assertFalse(new DatabaseHandler(app).getGroupChat("alice@" + PreferenceConstants.SERVER, LUNCH, 0).isEmpty());
            confirm();
            assertTrue(new DatabaseHandler(app).getGroupChat("alice@" + PreferenceConstants.SERVER, LUNCH, 0).isEmpty());
        }
        // After both clears, the room is gone from the open group conversations.
        assertFalse(new DatabaseHandler(app).getGroupOpenConLst().containsKey(LUNCH));
    }

    @Test
    public void aMembersRowOpensAChatOrTheirInfo() {
        // Item 0 of a member's dialog starts ChatWindow with the member's full JID; item 2 starts
        // InfoActivity with the bare username.
        tapMember("bob");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatWindow.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob@" + PreferenceConstants.SERVER, chat.getStringExtra("xmpp_jid"));
        tapMember("bob");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent info = shadowOf(detail).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("bob", info.getStringExtra("username"));
    }

    @Test
    public void anAddedContactBecomesAMember() throws Exception {
        // carol is dropped on the backend alone, so the open screen does not know yet; pausing and
        // resuming the activity is what brings the list down to two.
        BackendCalls.form("removeMember.php", "group_id=lunch&member_id=3");
        detailScreen.pause().resume();
        Device.await(() -> members.getAdapter().getCount() == 2);
        // The add screen here lists carol alone. Checking her and pressing add leads back to the
        // group by its JID and puts lunch into the backend's list for user_id 3.
        detail.findViewById(R.id.addpartview).performClick();
        Intent add = shadowOf(detail).getNextStartedActivity();
        AddParticipants adding = Robolectric.buildActivity(AddParticipants.class, add).setup().get();
        ListView contacts = adding.findViewById(R.id.contacts_list);
        Device.await(() -> contacts.getCount() == 1);
        assertEquals("carol", contacts.getItemAtPosition(0));
        contacts.setItemChecked(0, true);
        adding.findViewById(R.id.add_participants).performClick();
        Device.await(() -> shadowOf(adding).peekNextStartedActivity() != null);
        assertEquals(LUNCH, shadowOf(adding).getNextStartedActivity().getStringExtra("user_jid"));
        assertTrue(BackendCalls.form("getGroupList.php", "user_id=3").contains("lunch"));
    }
}
