/*
 * The connection's life follows the service's. onCreate raises the running flag and registers the
 * send receiver. onStartCommand and onStartJob both hand off to start(), which connects off the
 * main thread. onDestroy undoes each of these steps.
 */
package com.beltelio.chat.rooster;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.beltelio.chat.bean.ChatBody;

/**
 * Keeps the XMPP connection: started as a job or with startService, it connects on a thread of its
 * own and sends each ChatBody that arrives in a "com.rooster.sendmessage" broadcast (extra CHAT).
 */
public class RoosterConnectionService extends JobService {

    private static final String TAG = "RoosterService";
    /**
     * Static, so it can be read without an instance. It tracks the span from onCreate to
     * onDestroy, not whether the connection is up.
     */
    public static boolean isXmppServiceisRunning;

    private final BroadcastReceiver sendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final ChatBody chatBody = (ChatBody) intent.getSerializableExtra("CHAT");
            // A thread per broadcast keeps the network send off the main thread, where onReceive
            // runs.
            new Thread(() -> XmppConnect.getInstance().sendMessage(chatBody)).start();
        }
    };

    public static XmppConnect.ConnectionState getState() {
        return XmppConnect.getState();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isXmppServiceisRunning = true;
        // Because the receiver is not exported, only broadcasts from this app reach it.
        registerReceiver(sendReceiver, new IntentFilter("com.rooster.sendmessage"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        start();
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        start();
        // Returning true tells the scheduler that the work goes on past this call, on the thread
        // that start() spawns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }

    private void start() {
        new Thread(() -> {
            try {
                XmppConnect connection = XmppConnect.getInstance();
                connection.initObject(getApplicationContext());
                // connect() is synchronized and returns at once when already signed in, so
                // repeated starts do not connect twice.
                connection.connect();
            } catch (Exception e) {
                Log.e(TAG, "not connected", e);
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(sendReceiver);
        XmppConnect.getInstance().disconnect();
        isXmppServiceisRunning = false;
        super.onDestroy();
    }
}
