package com.beltelio.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltelio.activity.ChatWindow;
import com.beltelio.chat.bean.ChatBody;
import com.beltelio.chat.rooster.XmppConnect;
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.chat.utility.Utils;

import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;

/**
 * The conversation of a group (extra "xmpp_jid", the group's JID), over the group's chat room:
 * the stored group messages, each incoming one with its sender, and a field to send a text. Its
 * title, the group's name, opens the group's details.
 */
public class GroupChatWindow extends ChatWindow {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		friendJid = Utils.formatGroupJID(getIntent().getStringExtra("xmpp_jid"));
		// the title opens the group's details
		findViewById(com.beltelio.R.id.chat_name).setOnClickListener(v -> startActivity(
				new Intent(this, GroupDetail.class).putExtra("user_jid", friendJid)));
		// Joining the room is network work, so it runs off the main thread.
		new Thread(() -> XmppConnect.getInstance().joinGroup(friendJid)).start();
	}

	@Override
	protected void load() {
		((TextView) findViewById(com.beltelio.R.id.chat_name)).setText(db.getGroupName(friendJid));
		ArrayList<ChatBody> messages = db.getGroupChat(myJid, friendJid, 0);
		for (ChatBody chatBody : messages) {
			if (PreferenceConstants.IN_BOUND.equals(chatBody.getInOutBound())) {
				// Incoming group messages get their sender as a prefix, e.g. "sender: hi";
				// outgoing ones show the text alone.
				chatBody.setMessage(chatBody.getMsgFrom() + ": " + chatBody.getMessage());
			}
		}
		adapter.clear();
		adapter.addAll(messages);
		// Opening the conversation marks its group messages read.
		db.updateUnreadCountGroup(myJid, friendJid);
	}

	@Override
	public void sendBtnClick(View view) {
		String text = messageText.getText().toString().trim();
		if (text.isEmpty()) {
			return;
		}
		final ChatBody chatBody = Utils.getChatBodyForChatType(text, myJid, friendJid, PreferenceConstants.TEXT,
				PreferenceConstants.OUT_BOUND, PreferenceConstants.SENT, new Message(),
				PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT, myJid);
		chatBody.setContactName(db.getGroupName(friendJid));
		// Stored before sending, so load() shows the message even while the send is still running
		// or after it fails.
		db.addChatToGroupTable(chatBody);
		messageText.setText("");
		// Network work, off the main thread.
		new Thread(() -> XmppConnect.getInstance().sendGroupMessage(chatBody)).start();
		load();
	}
}
