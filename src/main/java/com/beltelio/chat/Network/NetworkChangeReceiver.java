/*
 * Reacts to connectivity broadcasts by starting or stopping the chat service to match the current
 * network. onReceive stores the Context in a static field and runs makeXmppConnection on a
 * background AsyncTask. When the user is logged in, Wi-Fi or mobile data leads to startService; no
 * connection leads to stopService, which marks every friend offline in the database. startService
 * also cancels a pending retry alarm. That alarm's receiver, MyBroadcastReceiverForAlarm, cancels
 * it again and reruns makeXmppConnection. All state is static, so the helpers depend on fields set
 * by earlier calls.
 */
package com.beltelio.chat.Network;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.beltelio.chat.bean.FriendPresence;
import com.beltelio.chat.rooster.RoosterConnectionService;
import com.beltelio.chat.rooster.XmppConnect;
import com.beltelio.chat.utility.DialogUtility;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.chat.utility.Utils;
import com.beltelio.database.DatabaseHandler;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Set by makeXmppConnection. startService, stopService and getOfflineFriendPresence read it,
     * so makeXmppConnection must run before them.
     */
    public static SharedPrefrence share;

    public static DatabaseHandler db;
    /**
     * resetAlarmManager restores initialTime and connectionTime to these starting values, 5 and 1.
     */
    public static int initialTime = 5;
    public static int connectionTime = 1;

    public static AlarmManager alarmManager;

    /**
     * The same request code is used by startAlarmManager and stopAlarmManager, so a cancel matches
     * the PendingIntent that was scheduled.
     */
    public static int alarmId = 4568944;

    /**
     * Only onReceive assigns this field. Every static helper, including the ones
     * MyBroadcastReceiverForAlarm reaches, uses it, so a network broadcast must have been received
     * in this process first.
     */
    public static Context context;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.e("rxdata","daaaaaa");
        NetworkChangeReceiver.context = context;
        // The work runs off the main thread because it opens the database and may connect to the
        // server.
        new ConnectionCheckTask(context).execute("");

    }

    private static class ConnectionCheckTask extends AsyncTask<String, Void, String> {

        Context ctx;

        ConnectionCheckTask(Context context) {
            ctx = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Exceptions are logged and swallowed. The returned string is not used.
                makeXmppConnection(ctx);
            } catch (Exception e) {
                Log.e("Network_xmpp_222", "" + e.toString());
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    public static void resetAlarmManager() {
        connectionTime = 1;
        initialTime = 5;
    }

    /**
     * Acts only when the preference xmpp_logged_in is the string "true". Wi-Fi and mobile both
     * start the service and no connection stops it. Any other status returns value does nothing.
     */
    public static void makeXmppConnection(Context context) {
        try {
            share = SharedPrefrence.getInstance(context);
            db = new DatabaseHandler(context);

            if (share.getValue("xmpp_logged_in").equals("true")) {
                if (NetworkUtil.getConnectivityStatus(context) == NetworkUtil.TYPE_WIFI) {
                    Log.d("asasaassasasas", "makeXmppConnection: " + "");
                    startService();
                } else if (NetworkUtil.getConnectivityStatus(context) == NetworkUtil.TYPE_MOBILE) {
                    startService();
                } else if (NetworkUtil.getConnectivityStatus(context) == NetworkUtil.TYPE_NOT_CONNECTED) {
                    stopService();
                }
            } else {
                Log.d("asasasasasas", "makeXmppConnection: " + "logout");
            }
        } catch (Exception e) {
            Log.e("Network_xmpp_66", "" + e.toString());
        }
    }

    /**
     * Resetting the counters and cancelling the retry alarm first means a successful start never
     * leaves an old retry pending.
     */
    public static void startService() {
        resetAlarmManager();
        stopAlarmManager(context);
        try {
            if (share.getValue("xmpp_logged_in").equals("true")) {
                // Result is not used; the service is started either way.
                share.getValue(SharedPrefrence.FETCH_USER_REQUEST).equals("false");
                if (!RoosterConnectionService.isXmppServiceisRunning) {
                    Log.e("servicework", "greter_oreo_start");
                    Intent intent = new Intent(context, RoosterConnectionService.class);
                    // The job path is taken from Lollipop (API 21) onward. Only older devices call
                    // startService directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Log.e("servicework", "greter_oreo");
                        JobScheduler jobScheduler =
                                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                        JobInfo myJobInfo = new JobInfo.Builder(11, new
                                ComponentName(context, RoosterConnectionService.class))
                                .setRequiredNetworkType(
                                        JobInfo.NETWORK_TYPE_ANY).build();

                        jobScheduler.schedule(myJobInfo);
                    } else {
                        Log.e("servicework", "lower_oreo");
                        context.startService(intent);
                    }
                } else {
                    // The service is already running, so only a dropped connection needs action.
                    // The reconnect runs on its own AsyncTask to keep network I/O off the calling
                    // thread.
                    if (RoosterConnectionService.getState() == XmppConnect.ConnectionState.DISCONNECTED) {
                        Log.e("servicework", "lower_oreo");
                        new ReconnectTask().execute("");
                    }
                }

            }
        }
        catch(Exception e){

        }

    }

    /**
     * Reconnects the running service's connection. It reads the static context, so onReceive must
     * already have set it.
     */
    private static class ReconnectTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                XmppConnect xmppConnect = XmppConnect.getInstance();
                xmppConnect.initObject(context.getApplicationContext());

                xmppConnect.connect();
            } catch (Exception e) {
                Log.e("Network_xmpp_189", "" + e.toString());
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Connects directly without touching the service. It needs both internet access and the
     * logged-in flag, and any failure is only logged.
     */
    public static void directConnectToXMPPIfServiceRunning() {
        try {
            SharedPrefrence share = SharedPrefrence.getInstance(context);

            if (Utils.checkInternetConn(context)) {
                if (share.getValue("xmpp_logged_in").equals("true")) {
                    XmppConnect xmppConnect = XmppConnect.getInstance();
                    xmppConnect.initObject(context.getApplicationContext());
                    xmppConnect.connect();
                }
            }
        } catch (Exception e) {
            DialogUtility.showLOG("<-- Something went wrong while connecting ,make sure the credentials are right and try again");
        }
    }


    /**
     * Every friend's presence is set offline in the database, and updatecontact is set to "true"
     * even when the service is not running. The service is stopped only if it is actually running.
     */
    public static void stopService() {
        try {
            if (share.getValue("xmpp_logged_in").equals("true")) {

                db.updateAllPresenceToOffline(getOfflineFriendPresence());
                share.setValue("updatecontact", "true");
                if (Utils.isMyServiceRunning(RoosterConnectionService.class,context)) {
                    final Intent intent = new Intent(context, RoosterConnectionService.class);
                    context.stopService(intent);
                }
            }
        }
        catch(Exception e){

        }
    }

    /**
     * Builds an offline presence carrying the user's own JID from the xmpp_jid preference.
     */
    public static FriendPresence getOfflineFriendPresence() {
        FriendPresence friendPresence = new FriendPresence();
        friendPresence.setFriendJID(share.getValue("xmpp_jid"));
        friendPresence.setType("offline");
        friendPresence.setMode("offline");

        return friendPresence;
    }

    /**
     * mInterval is in seconds. For example, 5 fires 5000 ms from now. The product is an int, so
     * values above about 2147483 seconds overflow.
     */
    public static void startAlarmManager(int mInterval) {
        Intent receiverIntent = new Intent(context, MyBroadcastReceiverForAlarm.class);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context.getApplicationContext(), alarmId, receiverIntent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (mInterval * 1000), pendingIntent);
    }

    /**
     * Building the PendingIntent with the same component and alarmId gives one that matches the
     * scheduled alarm, which AlarmManager.cancel then removes.
     */
    public static void stopAlarmManager(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, MyBroadcastReceiverForAlarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        alarmManager.cancel(sender);
    }

    /**
     * Handles the retry alarm: it cancels the alarm so it cannot fire twice, then repeats the
     * network check.
     */
    public static class MyBroadcastReceiverForAlarm extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.e("receiver_working", "yessssss");
            NetworkChangeReceiver.stopAlarmManager(context);
            try {
                NetworkChangeReceiver.makeXmppConnection(context);
            } catch (Exception e) {
                Log.e("Network_xmpp_301", "" + e.toString());
            }

        }
    }

    /**
     * Removes the notification posted under id 15232. Failures are only printed.
     */
    public static void cancelNotification() {

        try {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(
                            Context.NOTIFICATION_SERVICE);


            notificationManager.cancel(15232);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
