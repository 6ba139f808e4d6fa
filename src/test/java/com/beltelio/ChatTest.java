package com.beltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltelio.activity.ChatWindow;
import com.beltelio.chat.bean.ChatBody;
import com.beltelio.chat.rooster.RoosterConnectionService;
import com.beltelio.chat.rooster.XmppConnect;
import com.beltelio.chat.utility.PreferenceConstants;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Chat through the XMPP server stand-in: the app signed in as alice, bob on a plain XMPP client. */
@RunWith(AppTestRunner.class)
public class ChatTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private XMPPTCPConnection bob;
    /**
     * The listener adds on Smack's thread while the test thread streams the list, so a
     * copy-on-write list is used.
     */
    private final List<Message> bobGot = new CopyOnWriteArrayList<>();

    @Before
    public void aliceAtHomeAndBobOnline() throws Exception {
        Device.signIn("alice", "alice123");
        // The app's connection is shared through the static mConnection; tests wait until it is
        // authenticated.
        Device.await(() -> XmppConnect.mConnection != null && XmppConnect.mConnection.isAuthenticated());

        bob = Device.xmppClient("bob", "bob123");
        // The MESSAGE filter makes the cast to Message hold for every stanza the listener gets.
        bob.addAsyncStanzaListener(stanza -> bobGot.add((Message) stanza), StanzaTypeFilter.MESSAGE);
    }

    @After
    public void signOff() {
        // bob's client is closed after each test; the runner closes the app's own connection.
        bob.disconnect();
    }

    /** Waits for bob to get a message of that type (with that body, unless null). */
    private Message bobGets(String subject, String body) throws InterruptedException {
        Device.await(() -> bobGot.stream().anyMatch(m -> subject.equals(m.getSubject()) && (body == null || body.equals(m.getBody()))));
        // The list only grows, so the match await found is still there for this filter to return.
        return bobGot.stream().filter(m -> subject.equals(m.getSubject()) && (body == null || body.equals(m.getBody()))).findFirst().get();
    }

    private void bobSends(String subject, String body, String id) throws Exception {
        Message message = new Message(JidCreate.entityBareFrom("alice@xmpp.example"), Message.Type.chat);
        message.setSubject(subject);
        message.setBody(body);
        // With a null id, the stanza keeps the id Smack gives it.
        if (id != null) {
            message.setStanzaId(id);
        }
        bob.sendStanza(message);
    }

    private ChatWindow openChatWithBob() {
        // The window is told the peer's JID and display name through its extras.
        return Robolectric.buildActivity(ChatWindow.class, new Intent(context, ChatWindow.class)
                .putExtra("xmpp_jid", "bob@xmpp.example").putExtra("user_name", "bob")).setup().get();
    }

    private static String shown(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChatBody row = (ChatBody) list.getAdapter().getItem(i);
            TextView state = list.getAdapter().getView(i, null, list).findViewById(R.id.message_state);
            // One line per row, the state bracketed only when shown, e.g. "hello bob [sent]".
            rows.append(row.getMessage()).append(state.getText().length() > 0 ? " [" + state.getText() + "]" : "").append('\n');
        }
        return rows.toString();
    }

    @Test
    public void messagesGoBothWaysWithDeliveredAndReadStates() throws Exception {
        ChatWindow window = openChatWithBob();
        ListView list = window.findViewById(R.id.chat_list);
        ((EditText) window.findViewById(R.id.chat_EditText)).setText("hello bob");
        window.findViewById(R.id.send_Button).performClick();

        Message hello = bobGets(PreferenceConstants.TEXT, "hello bob");
        assertEquals("hello bob", hello.getBody());
        Device.await(() -> shown(list).contains("hello bob [sent]"));
        // A receipt's body is the stanza id of the message it acknowledges.
        bobSends(PreferenceConstants.XEP_DELIVERED_RECEIPT, hello.getStanzaId(), null);
        Device.await(() -> shown(list).contains("hello bob [delivered]"));
        bobSends(PreferenceConstants.XEP_READ_RECEIPT, hello.getStanzaId(), null);
        Device.await(() -> shown(list).contains("hello bob [read]"));

        // A unique id lets the receipts bob waits for match only this message.
        String id = "bob-" + System.nanoTime();
        bobSends(PreferenceConstants.TEXT, "hi alice", id);
        // The trailing newline checks that bob's incoming row shows no state.
        Device.await(() -> shown(list).contains("hi alice\n"));
        // Opening the chat makes the app return both a delivered and a read receipt carrying bob's
        // id.
        bobGets(PreferenceConstants.XEP_DELIVERED_RECEIPT, id);
        bobGets(PreferenceConstants.XEP_READ_RECEIPT, id);
    }

    @Test
    public void theMinuteAlarmReconnectsADroppedConnectionAndSendsWhatWaited() throws Exception {
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // The test starts only once the app has scheduled its alarm.
        Device.await(() -> shadowOf(alarms).getScheduledAlarms().size() > 0);
        // instantShutdown drops the connection without a clean close, as a lost network would.
        XmppConnect.mConnection.instantShutdown();
        Device.await(() -> RoosterConnectionService.getState() == XmppConnect.ConnectionState.DISCONNECTED);

        ChatWindow window = openChatWithBob();
        ListView list = window.findViewById(R.id.chat_list);
        // A unique text keeps earlier runs' messages from matching.
        String text = "sent offline " + System.nanoTime();
        ((EditText) window.findViewById(R.id.chat_EditText)).setText(text);
        window.findViewById(R.id.send_Button).performClick();
        // A message sent while disconnected is kept and shown as waiting.
        Device.await(() -> shown(list).contains(text + " [waiting]"));

        // Moving the clock 61 seconds fires the minute alarm, which reconnects and sends what
        // waited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Device.await(() -> XmppConnect.mConnection.isAuthenticated());
        bobGets(PreferenceConstants.TEXT, text);
        Device.await(() -> shown(list).contains(text + " [sent]"));
        // The alarm is scheduled again after it fires.
        assertTrue(shadowOf(alarms).getScheduledAlarms().size() > 0);
    }
}
