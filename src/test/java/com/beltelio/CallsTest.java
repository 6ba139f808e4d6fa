/*
 * Drives alice's voice calls end to end: she signs in, places or receives calls from the home
 * screen or the call log, and each test catches the in-call screen the SIP service starts and
 * reads its status text, icons, menu and the service's call list. The other party's answer,
 * hang-up or incoming call is injected through Device.sip(). Each test waits on the main looper
 * after every step, and ends by letting the ended-call time pass so the screen finishes.
 */
package com.beltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.beltelio.api.ISipService;
import com.beltelio.api.SipCallSession;
import com.beltelio.ui.SipHome;
import com.beltelio.ui.incall.InCallActivity;
import com.beltelio.utils.PreferencesProviderWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/** Voice calls of alice; the other parties answer, hang up and call in through the SIP service, as its engine would report. */
@RunWith(AppTestRunner.class)
public class CallsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SipHome home;

    @Before
    public void aliceAtHome() throws Exception {
        // signIn's result yields the home screen once alice is signed in.
        home = Device.signIn("alice", "alice123").get();
        ExpandableListView matches = home.findViewById(R.id.lvExp);
        // The match list must have at least one group before a test looks up bob's row in it.
        Device.await(() -> matches.getExpandableListAdapter() != null && matches.getExpandableListAdapter().getGroupCount() > 0);
    }

    /** The in-call screen the SIP service opened, once it shows the calls. */
    private InCallActivity inCall() throws Exception {
        // getNextStartedActivity consumes the start it returns, so a later inCall() call sees the
        // next screen the service opens, not this one.
        Device.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the screen through create, start and resume with the service's own intent.
        ActivityController<InCallActivity> screen = Robolectric.buildActivity(InCallActivity.class, intent).setup();
        // Exactly one child in the container means the call views are bound and the status can be
        // read.
        Device.await(() -> ((ViewGroup) screen.get().findViewById(R.id.in_call_container)).getChildCount() == 1);
        return screen.get();
    }

    private static String status(InCallActivity screen) {
        // The status reads as the party's name, two spaces, then the call state, e.g. "bob  In
        // call".
        return ((TextView) screen.findViewById(R.id.call_status)).getText().toString();
    }

    private static int icon(View screen, int id) {
        // Gives the drawable resource the icon was made from, so it can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private SipCallSession[] calls() {
        try {
            // Binding the service directly gives its AIDL interface; the RemoteException is
            // rethrown unchecked so calls() can be used inside await lambdas.
            return ((ISipService) Device.sip().onBind(null)).getCalls();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the ended calls' time on screen pass. */
    private void endedCallsGo(InCallActivity screen) throws Exception {
        // Moves the main looper clock 3 seconds ahead, past the time an ended call stays shown,
        // then waits for the screen to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Device.await(screen::isFinishing);
    }

    @Test
    public void aCallToAMatchRingsRunsAndShowsEndedWhenTheRemoteHangsUp() throws Exception {
        // Tapping the call icon on bob's row in the match list places the call.
        Lists.rowOf(home.findViewById(R.id.lvExp), "bob").findViewById(R.id.list_item_call).performClick();
        InCallActivity screen = inCall();
        assertEquals("bob  Calling…", status(screen));
        // Reports bob answering, as the SIP engine would.
        Device.sip().onRemoteAnswer("bob");
        Device.await(() -> status(screen).equals("bob  In call"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.elapsedTime).getVisibility());
        // "use_video" is off
        assertFalse(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.videoCallButton).isVisible());
        Device.sip().onRemoteHangup("bob");
        Device.await(() -> status(screen).equals("bob  Call Ended"));
        endedCallsGo(screen);
    }

    @Test
    public void withUseVideoOnAnAnsweredCallOffersVideoOnceAndItsRenderViewShows() throws Exception {
        // The option is set in the same preferences file before the call is placed, so the call
        // screen reads it on start.
        new PreferencesProviderWrapper(app).setPreferenceBooleanValue("use_video", true);
        home.placeVoipCall("bob");
        InCallActivity screen = inCall();
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        // Video is not offered while the call is still ringing.
        assertFalse(menu.findItem(R.id.videoCallButton).isVisible());
        Device.sip().onRemoteAnswer("bob");
        Device.await(() -> menu.findItem(R.id.videoCallButton).isVisible());
        shadowOf(screen).clickMenuItem(R.id.videoCallButton);
        // The item hides again after one use, so video is offered only once per call.
        Device.await(() -> !menu.findItem(R.id.videoCallButton).isVisible());
        assertTrue(calls()[0].mediaHasVideo());
        // The render view is placed first in the call card.
        assertTrue(((ViewGroup) screen.findViewById(R.id.call_card_container)).getChildAt(0) instanceof SurfaceView);
    }

    @Test
    public void muteAndSpeakerToggleWithTheirIconsAndEndHangsUp() throws Exception {
        home.placeVoipCall("bob");
        InCallActivity screen = inCall();
        Device.sip().onRemoteAnswer("bob");
        Device.await(() -> status(screen).equals("bob  In call"));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Icons are looked up from the decor view, the window's full view tree.
        View shown = screen.getWindow().getDecorView();
        screen.findViewById(R.id.viewMute).performClick();
        assertTrue(audio.isMicrophoneMute());
        assertEquals(R.drawable.btn_call_mute, icon(shown, R.id.Mute));
        screen.findViewById(R.id.viewSpeaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.speaker_icon_on, icon(shown, R.id.Speaker));
        // A second tap on each control turns it back off.
        screen.findViewById(R.id.viewMute).performClick();
        screen.findViewById(R.id.viewSpeaker).performClick();
        assertFalse(audio.isMicrophoneMute() || audio.isSpeakerphoneOn());
        assertEquals(R.drawable.calling_icon_unselect, icon(shown, R.id.Mute));

        // Ending locally also goes through the "Call Ended" state before the screen closes.
        screen.findViewById(R.id.endButton).performClick();
        Device.await(() -> status(screen).equals("bob  Call Ended"));
        endedCallsGo(screen);
    }

    @Test
    public void anAddedCallHoldsTheFirstMergeUnholdsAndEachRowHoldsOrEndsItsCall() throws Exception {
        home.placeVoipCall("bob");
        InCallActivity first = inCall();
        Device.sip().onRemoteAnswer("bob");
        Device.await(() -> status(first).equals("bob  In call"));
        // Adding a call closes this screen and leaves bob's call with media status 2, the value
        // the later hold tap also waits for.
        first.findViewById(R.id.viewAddCall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
        assertEquals(2, calls()[0].getMediaStatus());

        // The second call opens a new in-call screen that lists both calls.
        home.placeVoipCall("erin");
        InCallActivity screen = inCall();
        Device.sip().onRemoteAnswer("erin");
        Device.await(() -> status(screen).equals("erin  In call"));
        ListView conference = screen.findViewById(R.id.conference_call);
        assertEquals(View.VISIBLE, conference.getVisibility());
        View bobRow = conference.getAdapter().getView(0, null, conference);
        // The row shows the party's full XMPP address, not the bare name.
        assertEquals("bob@xmpp.example", ((TextView) bobRow.findViewById(R.id.username)).getText().toString());
        // bob's row shows the pressed hold icon while his call is held.
        assertEquals(R.drawable.ic_hold_call_clicked, icon(bobRow, R.id.holdButton));
        assertTrue(Lists.texts(conference.getAdapter().getView(1, null, conference)).startsWith("erin@xmpp.example"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.viewMergeCall).getVisibility());

        screen.findViewById(R.id.viewMergeCall).performClick();
        // After the merge every call reports media status 1.
        Device.await(() -> Arrays.stream(calls()).allMatch(call -> call.getMediaStatus() == 1));
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh row view is built for each tap, bound to call 0's current state.
        conference.getAdapter().getView(0, null, conference).findViewById(R.id.viewHoldCall).performClick();
        Device.await(() -> calls()[0].getMediaStatus() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        conference.getAdapter().getView(0, null, conference).findViewById(R.id.viewEndCall).performClick();
        // Two seconds let the ended call's row time pass before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Ending one row's call leaves the other call running.
        Device.await(() -> calls()[0].isAfterEnded() && !calls()[1].isAfterEnded());
        // The end button then ends the remaining call.
        screen.findViewById(R.id.endButton).performClick();
        Device.await(() -> calls()[1].isAfterEnded());
        endedCallsGo(screen);
    }

    @Test
    public void anIncomingCallIsTakenOrDeclinedAndTheLogCallsBack() throws Exception {
        // carol calls in; the service opens the in-call screen itself.
        Device.sip().onIncomingCall("carol");
        InCallActivity taken = inCall();
        assertEquals("carol  Incoming call", status(taken));
        // The call controls stay hidden while the call rings.
        assertEquals(View.INVISIBLE, taken.findViewById(R.id.componentView).getVisibility());
        Menu menu = ((Toolbar) taken.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.takeCallButton).isVisible() && menu.findItem(R.id.declineCallButton).isVisible());
        shadowOf(taken).clickMenuItem(R.id.takeCallButton);
        Device.await(() -> status(taken).equals("carol  In call"));
        Device.sip().onRemoteHangup("carol");
        endedCallsGo(taken);

        // A second incoming call from carol is declined from the menu.
        Device.sip().onIncomingCall("carol");
        InCallActivity declined = inCall();
        shadowOf(declined).clickMenuItem(R.id.declineCallButton);
        endedCallsGo(declined);

        // The call log is reached through the history tab and then its calls view.
        home.findViewById(R.id.tab_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.callsL).performClick();
        ListView log = home.findViewById(R.id.listview);
        // The newest call is listed first: the declined call shows as Missed, above the taken call
        // shown as Incoming; row texts are joined with "|".
        assertTrue(Lists.texts(log.getAdapter().getView(0, null, log)).startsWith("carol|Missed|"));
        assertTrue(Lists.texts(log.getAdapter().getView(1, null, log)).startsWith("carol|Incoming|"));
        // Tapping a log row calls that party back.
        log.getAdapter().getView(0, null, log).performClick();
        assertEquals("carol  Calling…", status(inCall()));
    }
}
