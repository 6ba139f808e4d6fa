/*
 * Holds one call's state as public fields that cross the process boundary through Parcel.
 * writeToParcel writes the nine fields in a fixed order, and the private Parcel constructor,
 * reached through CREATOR, reads them back in that same order. The copy constructor takes a
 * field-by-field snapshot. The state predicates read the callState and mediaStatus codes, while
 * the recording, ZRTP and media-security queries return constants whatever the fields hold.
 */
package com.beltelio.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One call as the SIP service keeps it. Call states: 0 none, 1 calling, 2 incoming, 3 early,
 * 4 connecting, 5 confirmed (talking), 6 disconnected. Media status: 0 none, 1 active, 2 held here,
 * 3 held by the other side, 4 error.
 */
public class SipCallSession implements Parcelable {

    public static final int TRANSPORT_SECURE_TO_SERVER = 1;
    public static final int TRANSPORT_SECURE_FULL = 2;

    public int callId;
    public int callState;
    public int mediaStatus;
    public String remoteContact;
    public long connectStart;
    public boolean incoming;
    /**
     * Starts at -1, which differs from SipProfile.ACCOUNT_ID (1), so a session whose account was
     * never set does not match the app's account.
     */
    public long accId = -1L;
    public boolean video;
    public boolean zrtpSASVerified;

    public SipCallSession() {
    }

    /**
     * Copies each of the nine fields. remoteContact shares the same String reference, which is
     * enough because String is immutable.
     */
    public SipCallSession(SipCallSession call) {
        callId = call.callId;
        callState = call.callState;
        mediaStatus = call.mediaStatus;
        remoteContact = call.remoteContact;
        connectStart = call.connectStart;
        incoming = call.incoming;
        accId = call.accId;
        video = call.video;
        zrtpSASVerified = call.zrtpSASVerified;
    }

    /**
     * Must read in exactly the order writeToParcel writes; adding or reordering a field in only
     * one of the two shifts every later read. Booleans arrive as ints, and any value other than 1
     * reads as false.
     */
    private SipCallSession(Parcel in) {
        callId = in.readInt();
        callState = in.readInt();
        mediaStatus = in.readInt();
        remoteContact = in.readString();
        connectStart = in.readLong();
        incoming = in.readInt() == 1;
        accId = in.readLong();
        video = in.readInt() == 1;
        zrtpSASVerified = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(callId);
        out.writeInt(callState);
        out.writeInt(mediaStatus);
        out.writeString(remoteContact);
        out.writeLong(connectStart);
        // Booleans are written as 1 or 0 so the == 1 checks in the Parcel constructor restore
        // them.
        out.writeInt(incoming ? 1 : 0);
        out.writeLong(accId);
        out.writeInt(video ? 1 : 0);
        out.writeInt(zrtpSASVerified ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable needs this to rebuild instances, and newArray lets a Parcel rebuild arrays such
     * as the SipCallSession[] returned by getCalls.
     */
    public static final Creator<SipCallSession> CREATOR = new Creator<SipCallSession>() {
        public SipCallSession createFromParcel(Parcel in) {
            return new SipCallSession(in);
        }

        public SipCallSession[] newArray(int size) {
            return new SipCallSession[size];
        }
    };

    public int getCallId() {
        return callId;
    }

    public int getCallState() {
        return callState;
    }

    public int getMediaStatus() {
        return mediaStatus;
    }

    /** The other party, as "<sip:user@domain>". */
    public String getRemoteContact() {
        return remoteContact;
    }

    /** When the call was answered (until then, when it began), on the SystemClock.elapsedRealtime clock. */
    public long getConnectStart() {
        return connectStart;
    }

    public long getAccId() {
        return accId;
    }

    public boolean isIncoming() {
        return incoming;
    }

    /** Talking, or on hold. */
    public boolean isActive() {
        return callState == 5;
    }

    /**
     * True for states 1 to 4 (calling, incoming, early, connecting) and false for 0, 5 and 6. For
     * example, a ringing incoming call with state 2 returns true.
     */
    public boolean isBeforeConfirmed() {
        return callState >= 1 && callState <= 4;
    }

    /**
     * Only state 6 counts, so a call that never started (state 0) is neither before confirmed nor
     * ended.
     */
    public boolean isAfterEnded() {
        return callState == 6;
    }

    public boolean isLocalHeld() {
        return mediaStatus == 2;
    }

    public boolean isRemoteHeld() {
        return mediaStatus == 3;
    }

    public boolean mediaHasVideo() {
        return video;
    }

    /** The stand-in media engine neither records nor secures the media. */
    public boolean canRecord() {
        return false;
    }

    public boolean isRecording() {
        return false;
    }

    public boolean getHasZrtp() {
        return false;
    }

    public boolean isZrtpSASVerified() {
        return zrtpSASVerified;
    }

    /**
     * Always 0, which matches neither TRANSPORT_SECURE_TO_SERVER (1) nor TRANSPORT_SECURE_FULL
     * (2).
     */
    public int getTransportSecureLevel() {
        return 0;
    }

    public boolean isMediaSecure() {
        return false;
    }

    public String getMediaSecureInfo() {
        return "";
    }
}
