/*
 * Keeps the chat connection alive once a minute. Each broadcast first checks for internet access.
 * If the chat service is not running, it is started: through JobScheduler on Android O and later,
 * or with startService before that. If the service is running but the connection state is
 * DISCONNECTED, it reconnects directly. It then re-arms a one-shot alarm aimed at this same
 * receiver, so the receiver keeps rescheduling itself.
 */
package com.beltelio.chat.Network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.beltelio.chat.rooster.RoosterConnectionService;
import com.beltelio.chat.rooster.XmppConnect;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.chat.utility.Utils;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    Context context;
    public SharedPrefrence share;

    @Override
    public void onReceive(Context c, Intent intent) {
        // The Context and preferences are stored in fields because checkxmppconnetion and setAlarm
        // read them instead of taking parameters.
        context = c;
        share = SharedPrefrence.getInstance(context);
        Log.e("AsasasasaSAS", "AlrmRec_Start");
        System.out.println("<<--AlarmReceiver-" + "");


        checkxmppconnetion();

    }
    private  void checkxmppconnetion(){
        Log.e("alarmRx","datataa");
        try {
            // The whole step, including setAlarm, happens only when there is internet access. With
            // no connection this receiver does not re-arm itself, and the chain stops until
            // something else broadcasts to it.
            if (Utils.checkInternetConn(context)) {


                if (!RoosterConnectionService.isXmppServiceisRunning) {
                    Intent intent = new Intent(context, RoosterConnectionService.class);
                    // The service is stopped before it is rescheduled, so a stopped or
                    // half-started instance is replaced rather than reused.
                    context.stopService(intent);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                        // The job id is 11 here and in the other network helpers, so scheduling
                        // replaces any pending job with that id instead of queueing a second one.
                        JobInfo myJobInfo = new JobInfo.Builder(11, new ComponentName(context, RoosterConnectionService.class))
                                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                                .build();

                        jobScheduler.schedule(myJobInfo);


                    } else {
                        context.startService(intent);

                    }

                }
                // The static running flag is read again. Only this test's else branch handles the
                // case where the service is running but the connection has dropped.
                if (!RoosterConnectionService.isXmppServiceisRunning) {
                    Intent intent = new Intent(context, RoosterConnectionService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                        JobInfo myJobInfo = new JobInfo.Builder(11, new ComponentName(context, RoosterConnectionService.class))
                                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                                .build();

                        jobScheduler.schedule(myJobInfo);


                    } else {
                        context.startService(intent);

                    }
                } else {

                    if (RoosterConnectionService.getState() == XmppConnect.ConnectionState.DISCONNECTED) {
                        try {
                            // initObject is given the application Context before connect, so the
                            // connection does not hold on to the receiver's short-lived Context.
                            XmppConnect xmppConnect = XmppConnect.getInstance();
                            xmppConnect.initObject(context.getApplicationContext());
                            xmppConnect.connect();
                        } catch (Exception e) {
                            Log.e("alram_receiver_xmpp", "" + e.toString());
                        }

                    }
                }
                // The alarm is re-armed after the connection work, so the next check runs about a
                // minute after this one.
                setAlarm();
            }
        }
        catch(Exception e){

        }
    }

    // Schedules this receiver to run again in one minute.
    public void  setAlarm(){
        try {
            Calendar cal = Calendar.getInstance();
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // FLAG_ONE_SHOT makes the PendingIntent usable once, so each run schedules a fresh
            // one. Request code 4568912 keeps it apart from the other alarms in the app.
            PendingIntent pintent = PendingIntent.getBroadcast(context, 4568912, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            // The alarm time is the current wall-clock time plus 60000 ms. RTC_WAKEUP wakes the
            // device when it fires.
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + 60000, pintent);
        }
        catch(Exception e){

        }

    }
}
