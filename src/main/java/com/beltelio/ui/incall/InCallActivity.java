/*
 * Binds SipService and, once the binder arrives, builds an InCallConference around it. On each
 * ACTION_CALL_CHANGED broadcast it redraws from a fresh copy of all calls. The card and the
 * options menu report the user's choices as action numbers to onTrigger, which turns each one into
 * a single ISipService call. The screen finishes when the service lists no calls, when the binding
 * is lost, or when the user leaves to add a call.
 */
package com.beltelio.ui.incall;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beltelio.R;
import com.beltelio.api.ISipService;
import com.beltelio.api.SipCallSession;
import com.beltelio.api.SipUri;
import com.beltelio.service.SipService;

/**
 * The in-call screen: it binds SipService, shows its calls in an InCallConference and carries out
 * what the view asks. Its menu offers what the card's menu offers: take and decline while a call
 * rings in, video (with "use_video" on) and ZRTP trust once it is answered.
 * It closes when no call is left.
 */
public class InCallActivity extends AppCompatActivity implements IOnCallActionTrigger {

    private static final String THIS_FILE = "InCallActivity";
    private static final String DTMF_KEYS = "123456789*0#";

    private ISipService service;
    private InCallConference conference;
    /**
     * The call shown on the card, for which the options menu is built; it stays null until a
     * refresh finds calls.
     */
    private SipCallSession current;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = (ISipService) binder;
            // The view is built only here because it needs the bound service.
            conference = new InCallConference(InCallActivity.this, null, service);
            conference.setOnTriggerListener(InCallActivity.this);
            ((ViewGroup) findViewById(R.id.in_call_container)).addView(conference);
            refresh();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            finish();
        }
    };

    private final BroadcastReceiver callChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast carries one call, but the whole list is fetched again, so removed calls
            // disappear too.
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_call_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Not exported, so only broadcasts from this app reach it, and SipService addresses its
        // broadcasts to its own package.
        registerReceiver(callChanged, new IntentFilter(SipService.ACTION_CALL_CHANGED), Context.RECEIVER_NOT_EXPORTED);
        bindService(new Intent(this, SipService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(callChanged);
        if (conference != null) {
            conference.terminate();
        }
        unbindService(connection);
        super.onDestroy();
    }

    /** Shows the calls as they are now, the newest one not ended on the card; closes when none is left. */
    private void refresh() {
        // Broadcasts that arrive before the binding is complete are ignored; the first refresh
        // comes from onServiceConnected.
        if (conference == null) {
            return;
        }
        SipCallSession[] calls;
        try {
            calls = service.getCalls();
        } catch (RemoteException e) {
            Log.e(THIS_FILE, "", e);
            return;
        }
        // SipService drops a call only a while after it ends, so an empty list means every call is
        // over.
        if (calls.length == 0) {
            finish();
            return;
        }
        // Starts with the last call, so that something shows when all calls have ended, then keeps
        // the last call that has not ended. For [ended A, live B, ended C] the card shows B.
        current = calls[calls.length - 1];
        for (SipCallSession call : calls) {
            if (!call.isAfterEnded()) {
                current = call;
            }
        }
        conference.callsInfo = calls;
        conference.setCallState(current);
        conference.updateUI();
        ((TextView) findViewById(R.id.call_status)).setText(SipUri.getDisplayedSimpleContact(current.getRemoteContact())
                + "  " + stateText(current));
        invalidateOptionsMenu();
    }

    private static String stateText(SipCallSession call) {
        // SipService sets 1 for outgoing, 2 for ringing in, 5 for answered and 6 for ended. States
        // 3 and 4 also read as calling, and any other value reads as ended.
        switch (call.getCallState()) {
            case 1:
            case 3:
            case 4:
                return "Calling…";
            case 2:
                return "Incoming call";
            case 5:
                return call.isLocalHeld() ? "On Hold" : "In call";
            default:
                return "Call Ended";
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.in_call_card_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // offers what the card's own menu offers for this call (InCallConference.updateQuickActions)
        for (int i = 0; i < menu.size(); i++) {
            // With no current call every item is hidden. Otherwise an item shows only if the
            // card's menu has a visible item with the same id, and it takes that item's title.
            MenuItem offered = current == null ? null : conference.btnMenuBuilder.findItem(menu.getItem(i).getItemId());
            menu.getItem(i).setVisible(offered != null && offered.isVisible());
            if (offered != null) {
                menu.getItem(i).setTitle(offered.getTitle());
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The card handles the item first; if it returns false, or there is no card yet, the
        // default handling runs.
        return conference != null && conference.onMenuItemSelected(null, item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onTrigger(int whichAction, final SipCallSession call) {
        if (call == null) {
            return;
        }
        try {
            switch (whichAction) {
                case 1:
                    service.hangup(call.getCallId(), 0);
                    break;
                case 2:
                    // 200, 486 and 603 are the SIP responses for accept, busy and decline, passed
                    // as the status.
                    service.answer(call.getCallId(), 200);
                    break;
                case 3:
                    service.hangup(call.getCallId(), 486);
                    break;
                case 4:
                    service.hangup(call.getCallId(), 603);
                    break;
                // Paired actions share a case and pass true for the lower number: 5 mutes, 9 turns
                // the speaker on, 20 starts video and 22 trusts the ZRTP peer.
                case 5:
                case 6:
                    service.setMicrophoneMute(whichAction == 5);
                    break;
                case 9:
                case 10:
                    service.setSpeakerphoneOn(whichAction == 9);
                    break;
                case 12:
                    // Toggles the hold: a locally held call is resumed by a re-invite, and any
                    // other call is put on hold.
                    if (call.isLocalHeld()) {
                        service.reinvite(call.getCallId(), true);
                    } else {
                        service.hold(call.getCallId());
                    }
                    break;
                case 14:
                    // the call waits on hold while the user places another from the home screen
                    if (call.isActive() && !call.isLocalHeld()) {
                        service.hold(call.getCallId());
                    }
                    // Finishing does not end the call; it stays in the service, and the next new
                    // call there opens this screen again.
                    finish();
                    break;
                case 19:
                    // split("") gives one string per key, so the tapped index also indexes
                    // DTMF_KEYS. Tapping index 10 sends '0' as its character code.
                    new AlertDialog.Builder(this).setItems(DTMF_KEYS.split(""), (dialog, which) -> {
                        try {
                            service.sendDtmf(call.getCallId(), DTMF_KEYS.charAt(which));
                        } catch (RemoteException e) {
                            Log.e(THIS_FILE, "", e);
                        }
                    }).show();
                    break;
                case 20:
                case 21:
                    service.updateVideo(call.getCallId(), whichAction == 20);
                    break;
                case 22:
                case 23:
                    service.zrtpSASVerified(call.getCallId(), whichAction == 22);
                    break;
            }
        } catch (RemoteException e) {
            // A failed service call is only logged, and the screen keeps its state until the next
            // broadcast.
            Log.e(THIS_FILE, "", e);
        }
    }

    @Override
    public void onDisplayVideo(boolean show) {
        // the card shows the video in its own container
    }
}
