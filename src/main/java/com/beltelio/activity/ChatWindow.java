/*
 * Shows one conversation between the signed-in user and a friend from the local database, and
 * sends new text messages. onCreate resolves both JIDs and builds an adapter that places each row
 * by direction. onResume registers a receiver for new-message and update broadcasts and then
 * reloads; onPause removes the receiver, so live updates arrive only while the window is in front.
 * A sent message is stored as waiting, broadcast for delivery, and shown by the reload that
 * follows.
 */
package com.beltelio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beltelio.R;
import com.beltelio.chat.bean.ChatBody;
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.chat.utility.Utils;
import com.beltelio.database.DatabaseHandler;

import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;

/**
 * The conversation with one contact (extra "xmpp_jid"; "user_name" is the title): the stored
 * messages, each own message with its state, and a field to send a text. Incoming messages are
 * marked read, and the sender is told so, while the window shows them.
 */
public class ChatWindow extends AppCompatActivity {

	/**
	 * Both JIDs are set in onCreate, before the receiver, load or sending can use them in queries
	 * and new messages.
	 */
	protected String myJid, friendJid;
	protected DatabaseHandler db;
	protected EditText messageText;
	protected ArrayAdapter<ChatBody> adapter;

	/**
	 * Reloads for a broadcast that carries no chat, or for a message with this friend, so traffic
	 * from other conversations does not redraw this list.
	 */
	private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ChatBody chatBody = (ChatBody) intent.getSerializableExtra("CHAT");
			if (chatBody == null || friendJid.equals(chatBody.getFriendJID())) {
				load();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_window);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		friendJid = Utils.formatRosterJID(getIntent().getStringExtra("xmpp_jid"));
		// Without a "user_name" extra, the title falls back to the number taken from the friend's
		// JID.
		String name = getIntent().getStringExtra("user_name");
		((TextView) findViewById(R.id.chat_name)).setText(name != null ? name : Utils.getNumberFromJID(friendJid));
		// The own JID comes from the "xmpp_jid" value that Login saves.
		myJid = Utils.getBareJID(SharedPrefrence.getInstance(this).getValue("xmpp_jid"));
		db = new DatabaseHandler(this);
		messageText = findViewById(R.id.chat_EditText);
		adapter = new ArrayAdapter<ChatBody>(this, R.layout.chat_row, R.id.message_text) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				ChatBody chatBody = getItem(position);
				// Rows whose message type is "45000" are centred. Otherwise outgoing rows align to
				// the end and incoming rows to the start.
				boolean header = "45000".equals(chatBody.getMessageType());
				boolean out = PreferenceConstants.OUT_BOUND.equals(chatBody.getInOutBound());
				((LinearLayout) row).setGravity(header ? android.view.Gravity.CENTER
						: out ? android.view.Gravity.END : android.view.Gravity.START);
				((TextView) row.findViewById(R.id.message_text)).setText(chatBody.getMessage());
				TextView state = row.findViewById(R.id.message_state);
				// Incoming rows clear the label and hide it with GONE, because recycled row views
				// would otherwise keep the last outgoing state.
				state.setText(out ? stateOf(chatBody.getStatus()) : "");
				state.setVisibility(out ? View.VISIBLE : View.GONE);
				return row;
			}
		};
		((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
	}

	/** How an own message's state shows: waiting (not yet out), sent, delivered or read. */
	static String stateOf(String status) {
		// Only SENT_LATER is renamed, to "waiting". Any other status, null included, is shown
		// exactly as stored.
		return PreferenceConstants.SENT_LATER.equals(status) ? "waiting" : status;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so each unregister has a matching register;
		// unregistering a receiver that is not registered throws.
		IntentFilter filter = new IntentFilter("com.rooster.newmessage");
		filter.addAction("com.rooster.updatexep");
		// Not exported, so only broadcasts from inside the app reach it.
		registerReceiver(chatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		// Reloading on every resume picks up messages that arrived while paused, when no receiver
		// was registered.
		load();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(chatReceiver);
		super.onPause();
	}

	/** Shows the conversation and marks what came in as read, telling the sender. */
	protected void load() {
		final ArrayList<ChatBody> messages = db.getChat(myJid, friendJid, 0);
		// Clearing before adding replaces the whole list, so repeated loads do not duplicate rows.
		adapter.clear();
		adapter.addAll(messages);
		// The receipt loop runs on its own thread, keeping the per-message work off the UI thread.
		// It only reads the same list that was handed to the adapter.
		new Thread(() -> {
			for (ChatBody chatBody : messages) {
				if (PreferenceConstants.IN_BOUND.equals(chatBody.getInOutBound())
						&& PreferenceConstants.UNREAD.equals(chatBody.getStatus())) {
					db.addEntryAndSendReadXEP(chatBody);
				}
			}
		}).start();
		// The unread count is updated right away on this thread, without waiting for the receipt
		// thread to finish.
		db.updateUnreadCount(myJid, friendJid);
	}

	public void sendBtnClick(View view) {
		String text = messageText.getText().toString().trim();
		// Blank or whitespace-only input sends nothing and leaves the field as it was.
		if (text.isEmpty()) {
			return;
		}
		// A new message starts with status SENT_LATER, which stateOf shows as "waiting".
		ChatBody chatBody = Utils.getChatBodyForChatType(text, myJid, friendJid, PreferenceConstants.TEXT,
				PreferenceConstants.OUT_BOUND, PreferenceConstants.SENT_LATER, new Message(),
				PreferenceConstants.MESSAGE_TYPE_CHAT, myJid);
		chatBody.setContactName(getIntent().getStringExtra("user_name"));
		// The message is stored before it is broadcast, so the reload below shows it even before
		// delivery.
		db.addChatMessageToDB(chatBody);
		messageText.setText("");
		Intent chatIntent = new Intent("com.rooster.sendmessage");
		// Setting the package keeps the send request inside this app.
		chatIntent.setPackage(getPackageName());
		chatIntent.putExtra("CHAT", chatBody);
		sendBroadcast(chatIntent);
		load();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow acts like the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
