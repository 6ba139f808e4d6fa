package com.beltelio.api;

import android.os.RemoteException;

/**
 * What the app asks of the SIP service (SipService, bound): its calls, placing, answering and
 * ending them, hold, and the media controls of a call.
 */
public interface ISipService {

    /**
     * Every call the service holds; their callId values are the ids the other methods take.
     */
    SipCallSession[] getCalls() throws RemoteException;

    /** Calls a user of the app; the call's id. */
    int makeCall(String username) throws RemoteException;

    int answer(int callId, int status) throws RemoteException;

    int hangup(int callId, int status) throws RemoteException;

    int hold(int callId) throws RemoteException;

    /** Sends the call's media again; unhold takes it off hold. */
    int reinvite(int callId, boolean unhold) throws RemoteException;

    /**
     * Acts on the device audio, not on one call, so it takes no callId.
     */
    void setMicrophoneMute(boolean on) throws RemoteException;

    void setSpeakerphoneOn(boolean on) throws RemoteException;

    int sendDtmf(int callId, int keyCode) throws RemoteException;

    /** Starts or stops the call's video. */
    int updateVideo(int callId, boolean start) throws RemoteException;

    /**
     * Records whether the user confirmed the ZRTP short authentication string of this call.
     */
    void zrtpSASVerified(int callId, boolean verified) throws RemoteException;
}
