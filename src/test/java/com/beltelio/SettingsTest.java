/*
 * Exercises the Settings tab of SipHome for alice, reaching each of its eleven rows by position in
 * the adapter; the rows include profile, preferences, contact requests, invite, report, Do Not
 * Disturb, blocked users, about, help and logout. tapRow builds a row's view, clicks it and
 * returns the intent it started. open checks that intent's target and builds that activity from
 * it, so the test can drive the new screen itself. Several tests change shared backend state such
 * as requests and blocks, and the request test restores it afterwards.
 */
package com.beltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.beltelio.activity.BlockedUserList;
import com.beltelio.activity.ContactListRequest;
import com.beltelio.activity.HelpActivity;
import com.beltelio.activity.Login;
import com.beltelio.activity.PreferencesActivity;
import com.beltelio.activity.ProfileActivity;
import com.beltelio.activity.ReportAbuse;
import com.beltelio.activity.VideoActivity;
import com.beltelio.chat.rooster.XmppConnect;
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.ui.SipHome;
import com.beltelio.utils.PreferencesProviderWrapper;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The Settings tab: alice signed in, against the backend's seeded requests and blocks. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SipHome home;
    private ListView list;

    @Before
    public void aliceOpensSettings() throws Exception {
        home = Device.signIn("alice", "alice123").get();
        home.findViewById(R.id.tab_settings).performClick();
        // Idling runs the tab switch, so the settings list view exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list = home.findViewById(R.id.list_view);
    }

    /** Taps a row of the settings list and gives the screen it opens, or null. */
    private Intent tapRow(int row) {
        // The adapter builds a fresh row view, which is clicked directly, so only a listener on
        // the row view itself fires, not the ListView's item click.
        list.getAdapter().getView(row, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The target is asserted first, so a wrong intent fails here instead of building the wrong
        // activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void elevenRowsAndAContactRequestRaisesTheBadgeWhileTheyShow() throws Exception {
        assertEquals(11, list.getAdapter().getCount());
        // alice's own XMPP connection must be authenticated before bob sends, or the message could
        // arrive before she is online.
        Device.await(() -> XmppConnect.mConnection != null && XmppConnect.mConnection.isAuthenticated());
        XMPPTCPConnection bob = Device.xmppClient("bob", "bob123");
        try {
            Message request = new Message(JidCreate.entityBareFrom("alice@" + PreferenceConstants.SERVER), Message.Type.chat);
            // Subject 101 with bob's JID as the body matches the contact request the Matches test
            // sees bob receive.
            request.setSubject("101");
            request.setBody("bob@" + PreferenceConstants.SERVER);
            bob.sendStanza(request);
            // The badge is read from a freshly built row view on each poll, so it reflects the
            // current count.
            Device.await(() -> "1".equals(((TextView) list.getAdapter().getView(2, null, list)
                    .findViewById(R.id.change_listview_badgetxt)).getText().toString()));
        } finally {
            bob.disconnect();
        }
    }

    @Test
    public void profileAndPreferencesOpenAndAPreferenceStays() {
        open(ProfileActivity.class, tapRow(0));
        assertEquals("Change", PreferenceManager.getDefaultSharedPreferences(app).getString("edityourprofile", ""));
        PreferencesActivity preferences = open(PreferencesActivity.class, tapRow(1));
        ((Switch) preferences.findViewById(R.id.use_video)).performClick();
        // The switch writes straight to the preferences store, and a freshly opened
        // PreferencesActivity reads the value back as checked.
        assertTrue(new PreferencesProviderWrapper(app).getPreferenceBooleanValue("use_video"));
        assertTrue(((Switch) open(PreferencesActivity.class, tapRow(1)).findViewById(R.id.use_video)).isChecked());
    }

    @Test
    public void acceptingErinsRequestMakesHerAContact() throws Exception {
        ContactListRequest requests = open(ContactListRequest.class, tapRow(2));
        ListView rows = requests.findViewById(R.id.list_view2);
        // Only erin's seeded request is pending, so the test waits for exactly one row.
        Device.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        try {
            rows.getAdapter().getView(0, null, rows).findViewById(R.id.accept).performClick();
            Device.await(() -> rows.getAdapter().getCount() == 0);
            // Accepting empties the list and resets the stored request count to 0.
            assertEquals("0", SharedPrefrence.getInstance(app).getValue("contact_request"));
            home.findViewById(R.id.tab_contacts).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            android.widget.ExpandableListView contacts = home.findViewById(R.id.contactlistExp);
            // The contacts tab loads its list asynchronously, so the check waits for erin to
            // appear.
            Device.await(() -> contacts.getExpandableListAdapter() != null && Lists.names(contacts).contains("erin"));
        } finally {
            // erin's request is pending again, as seeded
            BackendCalls.post("removeContact.php", "1", "4");
            BackendCalls.post("addContact.php", "4", "1");
        }
    }

    @Test
    public void inviteSharesAndAReportNeedsAReason() throws Exception {
        Intent chooser = tapRow(3);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped inside the chooser as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("video calling"));

        ReportAbuse report = open(ReportAbuse.class, tapRow(4));
        ((EditText) report.findViewById(R.id.report_user)).setText("bob");
        // With a user but no reason, the report is refused with a toast and the screen stays open.
        report.findViewById(R.id.report_send).performClick();
        assertEquals("Please enter the user and the reason", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.report_reason)).setText("spam");
        report.findViewById(R.id.report_send).performClick();
        // Once both fields are filled, the send completes asynchronously and finishes the screen.
        Device.await(report::isFinishing);
        assertEquals("Thank you, the report is sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doNotDisturbIsSentAndKeptAndFlipsBackOffline() throws Exception {
        // The same switch view is kept and clicked three times, so its checked state carries over
        // from one click to the next.
        Switch dnd = list.getAdapter().getView(5, null, list).findViewById(R.id.change_list_switch);
        dnd.performClick();
        Device.await(() -> "Do Not Disturb is on".equals(ShadowToast.getTextOfLatestToast()));
        // A row view built afresh after the first click is checked, so the state was kept and not
        // merely shown on the clicked widget.
        assertTrue(((Switch) list.getAdapter().getView(5, null, list).findViewById(R.id.change_list_switch)).isChecked());
        dnd.performClick();
        Device.await(() -> "Do Not Disturb is off".equals(ShadowToast.getTextOfLatestToast()));

        Device.setNetworks(app, false);
        // The switch was off after the second click; offline, the third click is reverted, so the
        // switch ends unchecked and a toast appears.
        dnd.performClick();
        assertFalse(dnd.isChecked());
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBlockedUserIsUnblockedFromTheList() throws Exception {
        // Blocking through the backend first gives the blocked list exactly one row.
        BackendCalls.post("blockUser.php", "1", "5");
        BlockedUserList blocked = open(BlockedUserList.class, tapRow(7));
        ListView rows = blocked.findViewById(R.id.blockeduser_list_list_view);
        Device.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.unblock).performClick();
        Device.await(() -> rows.getAdapter().getCount() == 0);
        assertEquals("User unblocked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutHelpAndLogoutToLogin() throws Exception {
        // The about row passes a video address to VideoActivity.
        assertEquals("http://backend.example/media/video.mp4", open(VideoActivity.class, tapRow(8)).getIntent().getStringExtra("videourl"));
        open(HelpActivity.class, tapRow(9));

        // The logout row asks for confirmation, and only the positive button, clicked next,
        // proceeds.
        tapRow(10);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Login login = open(Login.class, shadowOf(home).getNextStartedActivity());
        assertTrue(home.isFinishing());
        // Logging out writes false to xmpp_logged_in and clears the stored user id, so the new
        // Login shows its form instead of forwarding.
        assertEquals("false", SharedPrefrence.getInstance(app).getValue("xmpp_logged_in"));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("id", ""));
        assertTrue(login.findViewById(R.id.login_Button).isShown());
    }

    @Test
    public void everyTotalclickthTapOnAnAccountRowShowsTheAdFirst() {
        for (int i = 1; i < SipHome.totalclick; i++) {
            // With i starting at 1, the taps alternate rows 1, 0, 1 and so on, so totalclick-1
            // account taps open the profile and preferences screens at once.
            tapRow(i % 2);
        }
        // The next account tap, on the blocked users row, opens nothing yet: the ad comes first
        // and the screen follows two seconds later.
        assertEquals(null, tapRow(7));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BlockedUserList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // with no network no ad loads, and the screen opens at once
        for (int i = 1; i < SipHome.totalclick; i++) {
            tapRow(i % 2);
        }
        // Networks are turned off just before the totalclick-th tap of this second round.
        Device.setNetworks(app, false);
        assertEquals(BlockedUserList.class.getName(), tapRow(7).getComponent().getClassName());
    }
}
