package com.beltelio.ui.incall;

import com.beltelio.api.SipCallSession;

/**
 * What the in-call view asks of its host. The actions: 1 end, 2 take, 3 don't take, 4 decline,
 * 5/6 mute on/off, 9/10 speaker on/off, 12 hold or unhold, 14 add a call, 19 dialpad,
 * 20/21 start/stop video, 22/23 trust/revoke the ZRTP peer.
 */
public interface IOnCallActionTrigger {

    /**
     * The numbers are those listed above; InCallActivity ignores a null call.
     */
    void onTrigger(int whichAction, SipCallSession call);

    void onDisplayVideo(boolean show);
}
