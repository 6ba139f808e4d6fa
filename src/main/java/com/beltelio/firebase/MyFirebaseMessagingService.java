package com.beltelio.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltelio.chat.Network.XmppConnetionAsyn;

/**
 * Holds the alarm receiver that reconnects XMPP. Push messages themselves are not part of this
 * build: the XMPP connection carries the chat.
 */
public class MyFirebaseMessagingService {

    /** An alarm that checks the network again and starts or stops the XMPP service. */
    public static class MyBroadcastReceiverForAlarms extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new XmppConnetionAsyn for every alarm, so the receiver keeps no state from one
            // check to the next.
            new XmppConnetionAsyn(context).execute();
        }
    }
}
