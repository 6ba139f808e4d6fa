package com.beltelio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;

import com.beltelio.api.ISipService;
import com.beltelio.api.SipCallSession;
import com.beltelio.api.SipProfile;
import com.beltelio.api.SipUri;
import com.beltelio.chat.bean.Callbean;
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.database.DatabaseHandler;
import com.beltelio.ui.incall.InCallActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SIP service: keeps the signed-in user's calls, bound through ISipService, opens the in-call
 * screen for each new call and writes each ended call into the call log. Every change goes out as
 * the broadcast ACTION_CALL_CHANGED (extra "call"). The SIP signalling and media engine is not part
 * of this source: what it would report of the other party (answering, hanging up, calling in)
 * comes to onRemoteAnswer, onRemoteHangup and onIncomingCall, and it takes DTMF, video and ZRTP
 * without sound or picture; mute and speaker go to the device's audio.
 */
public class SipService extends Service {

    public static final String ACTION_CALL_CHANGED = "com.beltelio.service.CALL_CHANGED";
    private static final String THIS_FILE = "SipService";
    /** How long an ended call stays listed, for the in-call screen to show it ended. */
    private static final long ENDED_SHOWN_MS = 2000;

    private final List<SipCallSession> calls = new ArrayList<>();
    private final Map<Integer, Long> startedAt = new HashMap<>();
    /**
     * On the main looper, so the delayed removal in end() runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Ids start at 1 and only grow, so an id is never reused while the service lives.
     */
    private int nextCallId = 1;

    private final class SipBinder extends Binder implements ISipService {

        public SipCallSession[] getCalls() {
            synchronized (calls) {
                // Copies are taken under the lock, so the caller gets one consistent snapshot of
                // the list.
                SipCallSession[] copies = new SipCallSession[calls.size()];
                for (int i = 0; i < copies.length; i++) {
                    copies[i] = new SipCallSession(calls.get(i));
                }
                return copies;
            }
        }

        public int makeCall(String username) {
            return newCall(username, false);
        }

        public int answer(int callId, int status) {
            SipCallSession call = find(callId);
            // Only an incoming call that is still ringing is answered. An unknown id or a second
            // answer does nothing. The status is not used, and the result is always 0.
            if (call != null && call.isIncoming() && call.isBeforeConfirmed()) {
                confirm(call);
            }
            return 0;
        }

        public int hangup(int callId, int status) {
            // end() ignores an unknown id or a call that has already ended.
            end(find(callId));
            return 0;
        }

        public int hold(int callId) {
            // mediaStatus is 0 after the end, 1 after answering and 2 on hold. Hold moves 1 to 2
            // and leaves any other call as it is.
            return setMedia(callId, 1, 2);
        }

        public int reinvite(int callId, boolean unhold) {
            // Without unhold nothing changes.
            return unhold ? setMedia(callId, 2, 1) : 0;
        }

        public void setMicrophoneMute(boolean on) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(on);
        }

        public void setSpeakerphoneOn(boolean on) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
        }

        public int sendDtmf(int callId, int keyCode) {
            // keyCode is the key's character, e.g. '#' logs "DTMF #".
            Log.d(THIS_FILE, "DTMF " + (char) keyCode + " on call " + callId);
            return 0;
        }

        public int updateVideo(int callId, boolean start) {
            SipCallSession call = find(callId);
            if (call != null && call.isActive()) {
                call.video = start;
                changed(call);
            }
            return 0;
        }

        public void zrtpSASVerified(int callId, boolean verified) {
            SipCallSession call = find(callId);
            if (call != null) {
                call.zrtpSASVerified = verified;
                changed(call);
            }
        }
    }

    private final SipBinder binder = new SipBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The window the engine would draw a call's video into (null: none); the stand-in draws nothing. */
    public static void setVideoWindow(int callId, SurfaceView window, boolean local) {
        Log.d(THIS_FILE, "video window of call " + callId + (window == null ? " removed" : " set"));
    }

    /** The engine's report: the other party of an outgoing call answered. */
    public void onRemoteAnswer(String username) {
        SipCallSession call = live(username);
        if (call != null && !call.isIncoming() && call.isBeforeConfirmed()) {
            confirm(call);
        }
    }

    /** The engine's report: the other party hung up, or gave up calling. */
    public void onRemoteHangup(String username) {
        end(live(username));
    }

    /** The engine's report: a user calls this phone. */
    public void onIncomingCall(String username) {
        newCall(username, true);
    }

    private int newCall(String username, boolean incoming) {
        SipCallSession call = new SipCallSession();
        synchronized (calls) {
            call.callId = nextCallId++;
            // callState is 1 calling out and 2 ringing in; confirm() sets 5 and end() sets 6.
            call.callState = incoming ? 2 : 1;
            // e.g. "<sip:" + username + SERVERATTHERSTE + ">"; live() and end() parse the user
            // name back out of it.
            call.remoteContact = "<sip:" + username + PreferenceConstants.SERVERATTHERSTE + ">";
            call.incoming = incoming;
            call.accId = SipProfile.ACCOUNT_ID;
            // confirm() resets connectStart, so a duration counts from answering.
            call.connectStart = SystemClock.elapsedRealtime();
            calls.add(call);
            // Wall-clock start, kept for the log's date and time; elapsedRealtime only measures
            // durations.
            startedAt.put(call.callId, System.currentTimeMillis());
        }
        changed(call);
        // A Service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        startActivity(new Intent(this, InCallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return call.callId;
    }

    private SipCallSession find(int callId) {
        synchronized (calls) {
            for (SipCallSession call : calls) {
                if (call.callId == callId) {
                    return call;
                }
            }
        }
        return null;
    }

    /** The call with that user that has not ended. */
    private SipCallSession live(String username) {
        synchronized (calls) {
            for (SipCallSession call : calls) {
                // Calls that ended but are still listed for ENDED_SHOWN_MS are skipped, so a
                // report reaches the live call with that user.
                if (!call.isAfterEnded() && SipUri.parseSipContact(call.remoteContact).userName.equals(username)) {
                    return call;
                }
            }
        }
        return null;
    }

    private int setMedia(int callId, int from, int to) {
        SipCallSession call = find(callId);
        if (call != null && call.isActive() && call.mediaStatus == from) {
            call.mediaStatus = to;
            changed(call);
        }
        return 0;
    }

    private void confirm(SipCallSession call) {
        // Answering restarts connectStart, so ringing time is not counted in the duration.
        call.callState = 5;
        call.mediaStatus = 1;
        call.connectStart = SystemClock.elapsedRealtime();
        changed(call);
    }

    /** Ends the call, logs it (an incoming call never answered as missed) and drops it a little later. */
    private void end(final SipCallSession call) {
        if (call == null || call.isAfterEnded()) {
            return;
        }
        boolean answered = call.isActive();
        // e.g. answered 125 000 ms ago: 125 s, logged as "02:05". An unanswered call logs "00:00".
        long seconds = answered ? (SystemClock.elapsedRealtime() - call.connectStart) / 1000 : 0;
        call.callState = 6;
        call.mediaStatus = 0;
        long started = startedAt.remove(call.callId);
        Callbean log = new Callbean();
        log.setCallID(String.valueOf(call.callId));
        log.setNumber(SipUri.parseSipContact(call.remoteContact).userName);
        // Outgoing is always OUTGOING_TYPE. An incoming call is INCOMING_TYPE if answered, else
        // MISSED_TYPE.
        log.setType(!call.incoming ? PreferenceConstants.OUTGOING_TYPE
                : answered ? PreferenceConstants.INCOMING_TYPE : PreferenceConstants.MISSED_TYPE);
        // Date and time are those of the call's start in the device's time zone; Locale.US keeps
        // the digits ASCII in any language.
        log.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(started)));
        log.setTime(new SimpleDateFormat("HH:mm", Locale.US).format(new Date(started)));
        log.setTimestamp(String.valueOf(started));
        // Minutes go past 59: 3725 s gives "62:05".
        log.setDuration(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        new DatabaseHandler(this).addCallToDB(log);
        changed(call);
        // The second broadcast makes screens read the calls again; InCallActivity closes once none
        // is left.
        handler.postDelayed(() -> {
            synchronized (calls) {
                calls.remove(call);
            }
            changed(call);
        }, ENDED_SHOWN_MS);
    }

    private void changed(SipCallSession call) {
        // setPackage keeps the broadcast inside this app, and the extra is a copy of the call.
        sendBroadcast(new Intent(ACTION_CALL_CHANGED).setPackage(getPackageName()).putExtra("call", new SipCallSession(call)));
    }
}
