package com.beltelio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;
import com.beltelio.activity.Login;
import com.beltelio.chat.Network.NetworkUtil;
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.service.SipService;
import com.beltelio.ui.SipHome;

import android.widget.EditText;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests and the phone need of the device beyond Robolectric's defaults. */
public class Device {

    /**
     * Connects the wifi and mobile networks under the type names a device gives them (Robolectric
     * leaves the names empty, and the app checks them).
     */
    public static void connectNetworks(Context context) {
        setNetworks(context, true);
    }

    /** Both networks up, or both down. */
    public static void setNetworks(Context context, boolean up) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            // The name is set on the info itself, so the app's getTypeName reads "WIFI" or
            // "MOBILE" instead of an empty name.
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(manager).setNetworkInfo(type, info);
            // Each pass makes its info the active one, so wifi, set last, ends up active whether
            // it is up or down.
            shadowOf(manager).setActiveNetworkInfo(info);
        }
    }

    /**
     * One running instance per service class, keyed by class name, for the context held in
     * servicesOf.
     */
    private static final Map<String, Service> services = new HashMap<>();
    private static Context servicesOf;

    /**
     * Does what the system would do between two looks at the screen: fires the alarms that are
     * due (as the clock passes), runs scheduled jobs while a network is up, and starts and stops
     * the services the app asked for.
     */
    public static void runSystem(Context context) {
        ShadowAlarmManager.setAutoSchedule(true);
        // A new application means a new test, so the old instances are dropped without onDestroy
        // because they belong to the old context.
        if (servicesOf != context) {
            services.clear();
            servicesOf = context;
        }
        // sip() creates the service and puts it in the map, so the binder is registered only once
        // per context.
        if (!services.containsKey(SipService.class.getName())) {
            // the app's bound service: whoever binds it gets the running service's binder
            shadowOf((Application) context).setComponentNameAndServiceForBindService(
                    new ComponentName(context, SipService.class), sip().onBind(null));
        }
        // Stops are handled before jobs and starts, so a service stopped and started in the same
        // pass comes back as a new instance. A stop for a service never created here is ignored.
        for (Intent intent; (intent = shadowOf((Application) context).getNextStoppedService()) != null; ) {
            Service stopped = services.remove(intent.getComponent().getClassName());
            if (stopped != null) {
                stopped.onDestroy();
            }
        }
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        for (JobInfo job : jobs.getAllPendingJobs()) {
            // Jobs that need no network always run, and the others run only while connected.
            // Cancelling first keeps a job from running twice, and a job that schedules itself
            // again runs on the next pass.
            if (job.getNetworkType() == JobInfo.NETWORK_TYPE_NONE || NetworkUtil.getConnectivityStatus(context) != NetworkUtil.TYPE_NOT_CONNECTED) {
                jobs.cancel(job.getId());
                ((JobService) service(job.getService().getClassName())).onStartJob(null);
            }
        }
        for (Intent intent; (intent = shadowOf((Application) context).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null) {
                // Every start is delivered with flags 0 and start id 1.
                service(intent.getComponent().getClassName()).onStartCommand(intent, 0, 1);
            } else {
                // An implicit intent names no class to build, so it is reported and skipped.
                System.err.println("no service here answers " + intent);
            }
        }
    }

    /** The running SIP service, to which the remote party of a call reports (as its engine would). */
    public static SipService sip() {
        return (SipService) service(SipService.class.getName());
    }

    /** Ends the running services, as when the app's process ends. */
    public static void stopServices() {
        services.values().forEach(Service::onDestroy);
        services.clear();
    }

    private static Service service(String name) {
        // The service is built and created on first use only, so onCreate runs once per instance.
        return services.computeIfAbsent(name, n -> {
            try {
                return Robolectric.buildService(Class.forName(n).asSubclass(Service.class)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Idles the main looper until the condition holds, while background tasks and the system run. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s in the failure message. A condition that already holds
        // returns without idling.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            runSystem(RuntimeEnvironment.getApplication());
        }
        // The condition is checked once more, so one reached in the last round still passes.
        assertTrue("condition not reached in 10 s", condition.getAsBoolean());
    }

    /**
     * Signs the user in on Login, as the user would, on a device online that allows the app its
     * location, and opens the home screen it leads to.
     */
    public static ActivityController<SipHome> signIn(String username, String password) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        connectNetworks(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username_EditText)).setText(username);
        ((EditText) login.findViewById(R.id.password_EditText)).setText(password);
        login.findViewById(R.id.login_Button).performClick();
        // Sign-in ends when Login starts another activity, and that intent then opens SipHome.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(SipHome.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    /** Another user, online on a plain XMPP client. */
    public static XMPPTCPConnection xmppClient(String username, String password) throws Exception {
        // The client reaches XMPP_HOST by address while the XMPP domain is set apart, and it
        // connects with security mode disabled.
        XMPPTCPConnection client = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(username, password).setXmppDomain(PreferenceConstants.SERVER)
                .setHostAddress(InetAddress.getByName(PreferenceConstants.XMPP_HOST)).setPort(PreferenceConstants.XMPP_PORT)
                .setResource("Beltelio").setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        client.connect().login();
        return client;
    }
}
