package com.beltelio.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.beltelio.R;
import com.beltelio.activity.ChangeFragment;
import com.beltelio.activity.ContactlistFragment;
import com.beltelio.activity.MatchlistFragment;
import com.beltelio.activity.MyHistoryFragment;
import com.beltelio.api.ISipService;
import com.beltelio.api.SipCallSession;
import com.beltelio.chat.bean.RecentChat;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.database.DatabaseHandler;
import com.beltelio.chat.Network.AlarmReceiver;
import com.beltelio.chat.Network.XmppConnetionAsyn;
import com.beltelio.service.SipService;

/**
 * The home screen: a tab bar over a fragment container, with the refresh controls of the list tabs.
 */
public class SipHome extends AppCompatActivity {

	public static int count;
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor editor;
	/** The number of list taps between two interstitial ads. */
	public static int totalclick;

	private ISipService sipService;
	private final ServiceConnection sipConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			sipService = (ISipService) binder;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			sipService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		count = prefs.getInt("count", 0);
		// The ad interval comes from resources, not from preferences.
		totalclick = getResources().getInteger(R.integer.ad_click_interval);
		setContentView(R.layout.sip_home);
		addTab(R.id.tab_matches, MatchlistFragment.newInstance(), R.id.refreshtxtid);
		addTab(R.id.tab_contacts, ContactlistFragment.newInstance(), R.id.refreshtxtidC);
		addTab(R.id.tab_history, new MyHistoryFragment(), 0);
		addTab(R.id.tab_settings, ChangeFragment.newInstance(), 0);
		// Runs the listener addTab just set, so the first tab's fragment and refresh control show
		// at start; the tabs must be added before this.
		findViewById(R.id.tab_matches).performClick();
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Asked on each creation while location is not granted.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
		}
		// The XMPP connection starts now, and the alarm checks it every minute from here on.
		new XmppConnetionAsyn(this).execute();
		sendBroadcast(new Intent(this, AlarmReceiver.class));
		// sipService stays null until onServiceConnected, and placeVoipCall only shows a toast
		// until then.
		bindService(new Intent(this, SipService.class), sipConnection, BIND_AUTO_CREATE);
	}

	/** A tab shows its fragment, and with it its refresh control (0 for none). */
	private void addTab(int tabId, final Fragment fragment, final int refreshId) {
		findViewById(tabId).setOnClickListener(tab -> {
			ViewGroup tabs = findViewById(R.id.tabs);
			for (int i = 0; i < tabs.getChildCount(); i++) {
				// Only the tapped tab is marked selected.
				tabs.getChildAt(i).setSelected(tabs.getChildAt(i) == tab);
			}
			// Shows the refresh control of the chosen tab; 0 hides both.
			for (int refresh : new int[]{R.id.refreshtxtid, R.id.refreshtxtidC}) {
				findViewById(refresh).setVisibility(refresh == refreshId ? View.VISIBLE : View.GONE);
			}
			// The same fragment instance is shown again on every tap of its tab.
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
		});
	}

	/** Shows on the History tab how many messages, of chats and groups, are unread. */
	public void refreshHistoryTab(boolean isRecent) {
		String own = SharedPrefrence.getInstance(this).getValue("xmpp_jid");
		DatabaseHandler db = new DatabaseHandler(this);
		int unread = 0;
		for (RecentChat chat : db.getChatByGroupIndividual(own, "")) {
			// getChatCount is a string; a count that is not a number throws NumberFormatException.
			unread += Integer.parseInt(chat.getChatCount());
		}
		for (RecentChat chat : db.getChatByGroupGroups(own, "")) {
			unread += Integer.parseInt(chat.getChatCount());
		}
		((TextView) findViewById(R.id.tab_history)).setText(unread > 0 ? "History (" + unread + ")" : "History");
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService in onCreate.
		unbindService(sipConnection);
		super.onDestroy();
	}

	/** Ends the SIP side of the session, at logout: the user's calls end. */
	public void disconnect() {
		try {
			if (sipService != null) {
				// Loops over a snapshot, so ending calls does not change the array. Ended calls
				// still listed get a hangup that end() ignores.
				for (SipCallSession call : sipService.getCalls()) {
					sipService.hangup(call.getCallId(), 0);
				}
			}
		} catch (RemoteException e) {
			Log.e("SipHome", "", e);
		}
	}

	/** Places a VoIP call to the user; the in-call screen opens with it. */
	public void placeVoipCall(String username) {
		try {
			// Before the binding connects there is no service, and the user is asked to try again.
			if (sipService == null) {
				Toast.makeText(this, "Calls are not ready yet, please try again", Toast.LENGTH_LONG).show();
			} else {
				sipService.makeCall(username);
			}
		} catch (RemoteException e) {
			Log.e("SipHome", "", e);
		}
	}
}
