package com.beltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.beltelio.activity.ChatWindow;
import com.beltelio.activity.ContactlistFragment;
import com.beltelio.activity.InfoActivity;
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.ui.SipHome;
import com.beltelio.webrtc.ConnectActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Set;

/** The Contacts tab, against the backend's seeded contacts: alice's are bob and carol. */
@RunWith(AppTestRunner.class)
public class ContactsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SipHome home;
    private ExpandableListView list;

    @Before
    public void aliceOpensHerContacts() throws Exception {
        home = Device.signIn("alice", "alice123").get();
        home.findViewById(R.id.tab_contacts).performClick();
        // Idling runs the fragment transaction the tab click queued.
        shadowOf(Looper.getMainLooper()).idle();
        list = home.findViewById(R.id.contactlistExp);
        Device.await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
    }

    /**
     * Taps one icon on a named row and returns the activity that tap started, or null when none
     * was.
     */
    private Intent tap(String name, int id) {
        Lists.rowOf(list, name).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void listsTheAcceptedContactsAndRefreshNeedsTheNetwork() {
        // Compared as sets, so the row order does not matter.
        assertEquals(Set.of("bob", "carol"), Set.copyOf(Lists.names(list)));
        // The first 20 characters hold carol's language and gender, e.g. "Speaks French|Female".
        assertEquals("Speaks French|Female", Lists.texts(Lists.rowOf(list, "carol")).substring(0, 20));

        // With no network, refresh stops at a toast.
        Device.setNetworks(app, false);
        home.findViewById(R.id.refreshtxtidC).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachIconActsForTheContactOfItsOwnRow() {
        // The message icon passes the contact's JID, built from the name and the XMPP server.
        assertEquals("bob@" + PreferenceConstants.SERVER, tap("bob", R.id.list_item_msg).getStringExtra("xmpp_jid"));
        Intent info = tap("bob", R.id.list_item_info);
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("Male", info.getStringExtra("gender"));
        assertEquals("French", tap("carol", R.id.list_item_video).getStringExtra("slanguage"));

        // No activity starts for a contact who refuses calls; a toast says so.
        assertNull(tap("carol", R.id.list_item_call));
        assertEquals("user is not available for call", ShadowToast.getTextOfLatestToast());
        // carol's row, bound last, refuses calls; bob's call goes through
        Intent call = tap("bob", R.id.list_item_call);
        assertEquals(ConnectActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("bob", call.getStringExtra("user_name"));
        assertEquals(ChatWindow.class.getName(), tap("carol", R.id.list_item_msg).getComponent().getClassName());
    }

    @Test
    public void removeEndsTheContactAndBlocksTheUser() throws Exception {
        try {
            // On an accepted contact this icon removes the contact.
            Lists.rowOf(list, "bob").findViewById(R.id.list_item_addcontact).performClick();
            Device.await(() -> Lists.names(list).equals(List.of("carol")));
            assertEquals("User is in your blocked member list at button Change", ShadowToast.getTextOfLatestToast());

            // Kept to tell, by identity, when the refresh has bound a new adapter.
            Object shown = list.getExpandableListAdapter();
            home.findViewById(R.id.refreshtxtidC).performClick();
            Device.await(() -> list.getExpandableListAdapter() != shown);
            assertEquals(List.of("carol"), Lists.names(list));
        } finally {
            // bob is alice's contact again, as seeded
            BackendCalls.post("addContact.php", "2", "1");
            // alice accepts bob's request, and then unblocks him.
            BackendCalls.post("acceptRequest.php", "1", "2");
            BackendCalls.post("unblockUser.php", "1", "2");
        }
    }

    @Test
    public void aRemovalTheServerRefusesClosesTheSpinner() throws Exception {
        // bob has ended the contact meanwhile
        BackendCalls.post("removeContact.php", "2", "1");
        try {
            // The server refuses the removal, as bob already ended the contact.
            Lists.rowOf(list, "bob").findViewById(R.id.list_item_addcontact).performClick();
            Device.await(() -> "No such contact or request".equals(ShadowToast.getTextOfLatestToast()));
            // The progress dialog is closed even though the removal failed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // bob asks and alice accepts, putting the contact back.
            BackendCalls.post("addContact.php", "2", "1");
            BackendCalls.post("acceptRequest.php", "1", "2");
        }
    }

    @Test
    public void aReplyTheParseCannotTakeWholeIsNotShownAndAnImpossibleDobCountsAsTwenty() throws Exception {
        ContactlistFragment contacts = (ContactlistFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A real reply for alice, edited below before being parsed.
        JSONObject reply = new JSONObject(BackendCalls.form("getContacts.php", "user_id=1"));
        // An impossible date of birth; the parser records age "20" for it.
        reply.getJSONArray("data").getJSONObject(0).put("dob", "31/02/1990");
        contacts.JSONparsedata1(reply.toString());
        // CSage is private, so it is read by reflection.
        assertEquals("20", ReflectionHelpers.<List<String>>getField(contacts, "CSage").get(0));

        // Dropping one field from the second contact; the fragment's error field still reads empty
        // after the parse.
        reply.getJSONArray("data").getJSONObject(1).remove("gender");
        contacts.JSONparsedata1(reply.toString());
        assertEquals("", ReflectionHelpers.getField(contacts, "error"));
    }
}
