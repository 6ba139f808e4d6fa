package com.beltelio.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import com.beltelio.R;
import com.beltelio.chat.Network.AlarmReceiver;
import com.beltelio.chat.Network.XmppConnetionAsyn;

/**
 * The home screen: a tab bar over a fragment container, with the refresh controls of the list tabs.
 */
public class SipHome extends FragmentActivity {

	public static int count;
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor editor;
	public static int totalclick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		count = prefs.getInt("count", 0);
		setContentView(R.layout.sip_home);
		// The XMPP connection starts now, and the alarm checks it every minute from here on.
		new XmppConnetionAsyn(this).execute();
		sendBroadcast(new Intent(this, AlarmReceiver.class));
	}
}
