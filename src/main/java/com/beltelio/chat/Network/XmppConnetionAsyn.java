/*
 * Performs the same network-driven start and stop of the chat service as the connectivity
 * receiver, but as a one-off AsyncTask. The constructor stores the Context and preferences in
 * static fields. doInBackground waits two seconds and then calls makeXmppConnection. That call
 * picks startService on Wi-Fi or mobile data and stopService when there is no connection. Both of
 * those check the logged-in flag before acting.
 */
package com.beltelio.chat.Network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.beltelio.chat.bean.FriendPresence;
import com.beltelio.chat.rooster.RoosterConnectionService;
import com.beltelio.chat.rooster.XmppConnect;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.chat.utility.Utils;
import com.beltelio.database.DatabaseHandler;
import com.beltelio.firebase.MyFirebaseMessagingService;

/**
 * Each instance shares the static fields with every other instance, so the last constructed
 * instance's Context is the one used.
 */
public class XmppConnetionAsyn extends AsyncTask<String, String, String> {


    private String THIS_FILE = "XmppConnetionAsyn";

    public static SharedPrefrence share;
    public static DatabaseHandler db;
    public static int initialTime = 5;
    public static int connectionTime = 1;

    public static AlarmManager alarmManager;

    public static int alarmId = 4568944;
    public static Context context;


    /**
     * Must run before doInBackground, because the static helpers read the context and share fields
     * set here.
     */
    public XmppConnetionAsyn(Context context) {
        Log.e("xmpppconn", "asasasasas");
        XmppConnetionAsyn.context = context;
        share = SharedPrefrence.getInstance(context);


    }




    @Override
    protected String doInBackground(String... urls) {

        try {
            // Waits 2000 ms before checking the network. If interrupted, it restores the interrupt
            // flag and continues at once.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();

        }
        makeXmppConnection(context);


        return "";
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }


    /**
     * Unlike the receiver's version, this one does not check the login flag here. startService and
     * stopService check it themselves. Exceptions from either are swallowed.
     */
    public static void makeXmppConnection(Context context) {
        try {
            share = SharedPrefrence.getInstance(context);
            db = new DatabaseHandler(context);

            if (NetworkUtil.getConnectivityStatus(context) == NetworkUtil.TYPE_WIFI) {
                startService();
            } else if (NetworkUtil.getConnectivityStatus(context) == NetworkUtil.TYPE_MOBILE) {
                startService();
            } else if (NetworkUtil.getConnectivityStatus(context) == NetworkUtil.TYPE_NOT_CONNECTED) {
                stopService();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Only the reconnect step has its own try, so an exception elsewhere propagates to
     * makeXmppConnection, which swallows it.
     */
    public static void startService() {

        if (share.getValue("xmpp_logged_in").equals("true")) {

            if (!RoosterConnectionService.isXmppServiceisRunning) {
                final Intent intent = new Intent(context, RoosterConnectionService.class);

                // The job path is used only from Android O onward. Earlier versions start the
                // service directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    JobScheduler jobScheduler =
                            (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    JobInfo myJobInfo = new JobInfo.Builder(11, new
                            ComponentName(context, RoosterConnectionService.class))
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();

                    jobScheduler.schedule(myJobInfo);
                } else {
                    context.startService(intent);
                }
            } else {
                if (RoosterConnectionService.getState() == XmppConnect.ConnectionState.DISCONNECTED) {
                    try {
                        final XmppConnect xmppConnect = XmppConnect.getInstance();
                        xmppConnect.initObject(context.getApplicationContext());

                        xmppConnect.connect();
                    } catch (Exception e) {
                        Log.e("XmppCoinnAsync_136", "" + e.toString());
                    }

                }
            }
        }
    }

    public static void stopService() {
        try {
            if (share.getValue("xmpp_logged_in").equals("true")) {

                // The offline presence written here has no JID set.
                db.updateAllPresenceToOffline(getOfflineFriendPresence());
                share.setValue("updatecontact", "true");
                if (Utils.isMyServiceRunning(RoosterConnectionService.class, context)) {
                    final Intent intent = new Intent(context, RoosterConnectionService.class);
                    context.stopService(intent);
                }
            }
        } catch (Exception e) {

        }
    }

    public static FriendPresence getOfflineFriendPresence() {
        FriendPresence friendPresence = new FriendPresence();
        friendPresence.setType("offline");
        friendPresence.setMode("offline");

        return friendPresence;
    }

    /**
     * Restores the counters to their starting values, 5 and 1.
     */
    public static void resetAlarmManager() {
        connectionTime = 1;
        initialTime = 5;
    }

    /**
     * Cancels the alarm aimed at MyFirebaseMessagingService.MyBroadcastReceiverForAlarms under
     * request code 4568944, which matches how that alarm must have been created.
     */
    public static void stopAlarmManager(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, MyFirebaseMessagingService.MyBroadcastReceiverForAlarms.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pIntent);
    }


}
