/*
 * Application subclass that, when the process starts, resets the shared username and email to
 * empty strings and registers a receiver for connectivity changes. Static getters and setters keep
 * these user details for the life of the process. Country is not reset in onCreate, so it reads
 * null until setCountry is called.
 */
package com.beltelio.activity;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.beltelio.chat.Network.NetworkChangeReceiver;

public class ApplicationClass extends Application {
    private static String username, emailid,country;

    public void onCreate() {

        super.onCreate();

        username = "";
        emailid = "";
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static String getUsername() {
        return username;
    }

    public static void setUsername(String username) {
        ApplicationClass.username = username;
    }

    public static String getEmailid() {
        return emailid;
    }

    public static void setEmailid(String emailid) {
        ApplicationClass.emailid = emailid;
    }

    public static String getCountry() {
        return country;
    }

    public static void setCountry(String country) {
        ApplicationClass.country = country;
    }
}
