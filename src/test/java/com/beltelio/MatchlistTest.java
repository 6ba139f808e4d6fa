/*
 * Exercises the Matches tab of SipHome for alice, who signs in with a simulated GPS location,
 * against the seeded backend users. Rows are read through Lists: names come from each group view,
 * texts joins a row's non-empty TextViews with a bar, and rowOf expands every group and lays the
 * list out so that one user's child row exists. tap clicks an icon in a row, drains the main
 * looper and returns the next started intent, or null when nothing started. Other tests drive bob
 * as a separate XMPP client, feed replies straight into the fragment's parser, or count openings
 * for the sharing dialog and the ad.
 */
package com.beltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.beltelio.activity.ChatWindow;
import com.beltelio.activity.FakeCall;
import com.beltelio.activity.InfoActivity;
import com.beltelio.activity.MatchlistFragment;
import com.beltelio.activity.VideoActivity;
import com.beltelio.chat.Splash;
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.ui.SipHome;
import com.beltelio.ui.incall.InCallActivity;
import com.facebook.FacebookActivity;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Matches tab, against the backend's seeded users: alice signs in near bob, dave and erin. */
@RunWith(AppTestRunner.class)
public class MatchlistTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SipHome home;
    private ExpandableListView list;

    /**
     * The GPS provider is enabled before the location is simulated, and the location is stamped
     * with the current time rather than left at zero.
     */
    private void locate(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(here);
    }

    @Before
    public void aliceSignsInInDelhi() throws Exception {
        // The location is set before sign-in, so the list first loaded is ordered from these
        // coordinates.
        locate(28.6139, 77.2090);
        home = Device.signIn("alice", "alice123").get();
        list = home.findViewById(R.id.lvExp);
        // The list is filled asynchronously; its adapter is null or empty until the reply is
        // bound.
        Device.await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
    }

    private List<String> names() {
        return Lists.names(list);
    }

    private static String texts(View view) {
        return Lists.texts(view);
    }

    private View rowOf(String name) {
        return Lists.rowOf(list, name);
    }

    private Intent tap(String name, int id) {
        // rowOf expands and lays out the list again on every call, so the view clicked is current
        // even after earlier taps.
        rowOf(name).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void listIsNearestFirstWithEachUsersDetailsAndRefreshNeedsTheNetwork() throws Exception {
        // the seeded users; users who signed up since have no location and come last
        assertEquals(List.of("bob", "dave", "erin", "carol"), names().subList(0, 4));
        // The age is the number of whole years since the seeded birth date, so it rises by one on
        // each birthday; computing it here keeps the assertion valid on any day.
        int age = Period.between(LocalDate.of(1990, 7, 1), LocalDate.now()).getYears();
        assertEquals("bob Speaks English|Male|" + age + "|4|Message|Call|Video|Info|Click to Add to Contactlist",
                texts(rowOf("bob")));

        // Moving to the second location and refreshing reorders the list, with carol now nearest.
        locate(48.8566, 2.3522);
        home.findViewById(R.id.refreshtxtid).performClick();
        Device.await(() -> names().get(0).equals("carol"));
        assertTrue(texts(rowOf("carol")).contains("|X|"));

        // With every network off, the refresh is refused with a toast; idling runs the posted
        // toast before it is read.
        Device.setNetworks(app, false);
        home.findViewById(R.id.refreshtxtid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addSendsBobTheRequestAndTappingAgainWithdrawsIt() throws Exception {
        XMPPTCPConnection bob = Device.xmppClient("bob", "bob123");
        // Stanzas arrive on Smack's listener thread while the test thread reads them, so a
        // thread-safe list collects them.
        List<Message> bobGot = new CopyOnWriteArrayList<>();
        bob.addAsyncStanzaListener(stanza -> bobGot.add((Message) stanza), StanzaTypeFilter.MESSAGE);
        try {
            rowOf("bob").findViewById(R.id.list_item_addcontact).performClick();
            // The add request reaches bob as a message with subject 101 whose body is alice's full
            // JID.
            Device.await(() -> bobGot.stream().anyMatch(m -> "101".equals(m.getSubject())));
            assertEquals("alice@" + PreferenceConstants.SERVER,
                    bobGot.stream().filter(m -> "101".equals(m.getSubject())).findFirst().get().getBody());
            Device.await(() -> texts(rowOf("bob")).endsWith("Click to Remove Contact request"));

            rowOf("bob").findViewById(R.id.list_item_addcontact).performClick();
            Device.await(() -> "Contact Request removed Successfully".equals(ShadowToast.getTextOfLatestToast()));
            Device.await(() -> texts(rowOf("bob")).endsWith("Click to Add to Contactlist"));
        } finally {
            // bob's connection is closed even when an assertion fails, so it does not outlive the
            // test.
            bob.disconnect();
        }
    }

    @Test
    public void aWithdrawalTheServerRefusesClosesTheSpinner() throws Exception {
        rowOf("dave").findViewById(R.id.list_item_addcontact).performClick();
        Device.await(() -> texts(rowOf("dave")).endsWith("Click to Remove Contact request"));
        // dave declines meanwhile, so there is no request left to withdraw
        BackendCalls.post("removeContact.php", "5", "1");
        rowOf("dave").findViewById(R.id.list_item_addcontact).performClick();
        Device.await(() -> "No such contact or request".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal path must also dismiss the dialog the withdrawal opened, not only show the
        // toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachIconActsForTheUserOfItsOwnRow() {
        Intent info = tap("bob", R.id.list_item_info);
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("bob", info.getStringExtra("username"));
        assertEquals("Male", info.getStringExtra("gender"));
        // Each icon passes its own row's data: the message icon carries the full JID, and the
        // video icon carries the row's spoken language.
        assertEquals("bob@" + PreferenceConstants.SERVER, tap("bob", R.id.list_item_msg).getStringExtra("xmpp_jid"));
        assertEquals("Tamil", tap("erin", R.id.list_item_video).getStringExtra("slanguage"));

        // carol refuses calls, so no screen opens and only a toast appears.
        assertNull(tap("carol", R.id.list_item_call));
        assertEquals("User is not available for call", ShadowToast.getTextOfLatestToast());
        // dave's call opens FakeCall instead of a real call screen.
        Intent fake = tap("dave", R.id.list_item_call);
        assertEquals(FakeCall.class.getName(), fake.getComponent().getClassName());
        assertEquals("dave", fake.getStringExtra("name"));

        // carol's row, bound last, refuses calls, and dave has blocked alice: bob's call is a real one
        int toasts = ShadowToast.shownToastCount();
        assertEquals(InCallActivity.class.getName(), tap("bob", R.id.list_item_call).getComponent().getClassName());
        // An unchanged toast count shows that bob's call did not reuse a refusal from carol's or
        // dave's row.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void aReplyTheParseCannotTakeWholeIsNotShownAndAnImpossibleDobCountsAsTwenty() throws Exception {
        // The backend's own reply is fetched and altered, then fed to the fragment directly
        // through JSONparsedata, bypassing the network.
        MatchlistFragment matches = (MatchlistFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        JSONObject reply = new JSONObject(BackendCalls.form("getMatchlist.php", "user_id=1"));
        reply.getJSONArray("data").getJSONObject(0).put("dob", "31/02/1990");
        matches.JSONparsedata(reply.toString());
        // An impossible date yields age 20 for that user, and the private error field, read by
        // reflection, says false, so the reply was taken.
        assertEquals("20", matches.Sage.get(0));
        assertEquals("false", ReflectionHelpers.getField(matches, "error"));

        reply.getJSONArray("data").getJSONObject(1).remove("gender");
        matches.JSONparsedata(reply.toString());
        // With the gender key removed from one entry, error is left empty, because the whole parse
        // fails rather than skipping that user.
        assertEquals("", ReflectionHelpers.getField(matches, "error"));
    }

    /** The sharing dialog, while it shows. */
    private static Dialog sharing() {
        // Only a showing dialog that holds the Instagram button counts, so any other dialog, or a
        // dismissed sharing dialog, gives null.
        return ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.isShowing() && dialog.findViewById(R.id.btn_instagram) != null).findFirst().orElse(null);
    }

    @Test
    public void afterTheAppsFirstStartTheThirdAndTenthOpeningsOfferSharing() {
        // Splash is run first, and openings of Matches are then counted from this app start.
        Robolectric.buildActivity(Splash.class).setup();
        // the sign-in's was the first opening
        for (int opening = 2; opening <= 10; opening++) {
            // Switching to Contacts and back counts as one more opening of Matches.
            home.findViewById(R.id.tab_contacts).performClick();
            home.findViewById(R.id.tab_matches).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Of openings two to ten, only the third and the tenth show the dialog.
            assertEquals(opening == 3 || opening == 10, sharing() != null);
            if (opening == 3) {
                sharing().findViewById(R.id.btn_instagram).performClick();
                Intent share = shadowOf(home).getNextStartedActivity();
                assertEquals("com.instagram.android", share.getPackage());
                // The Instagram button shares a text ending in the app's store query and addresses
                // it to the Instagram package.
                assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.beltelio&hl=en_IN&gl=US"));
            } else if (opening == 10) {
                sharing().findViewById(R.id.btn_facebook).performClick();
                assertEquals(FacebookActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            }
            // Every opening ends with no sharing dialog showing; on the third and tenth, the
            // button tap has closed it.
            assertNull(sharing());
        }
    }

    @Test
    public void everyTotalclickthTapShowsTheAdBeforeTheScreen() {
        // The first totalclick-1 taps open their screen at once; with a totalclick of 5, for
        // example, taps one to four open ChatWindow and the fifth shows the ad.
        for (int i = 1; i < SipHome.totalclick; i++) {
            assertEquals(ChatWindow.class.getName(), tap("bob", R.id.list_item_msg).getComponent().getClassName());
        }
        // The totalclick-th tap, here on a different icon, opens nothing yet and shows the ad
        // dialog.
        assertNull(tap("bob", R.id.list_item_info));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // After two seconds of virtual time, the deferred InfoActivity for bob opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("bob", info.getStringExtra("username"));
        // The count starts over, so the next tap opens its screen at once.
        assertTrue(tap("bob", R.id.list_item_info) != null);
    }
}
