/*
 * Checks DatabaseHandler on the Robolectric application: each test stores an outgoing text from
 * alice to bob through toBob, changes it through the handler, and reads it back through the same
 * handler's queries. One test puts apostrophes into a message id, a contact name and a group name
 * and expects each back unchanged; the other checks how an encrypted category is listed and that
 * closing a conversation empties it.
 */
package com.beltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.beltelio.chat.bean.ChatBody;
import com.beltelio.chat.bean.Group;
import com.beltelio.chat.bean.XEP;
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.database.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The local database's rules that chats, receipts and groups rest on: alice's messages with bob. */
@RunWith(AppTestRunner.class)
public class DatabaseHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHandler db = new DatabaseHandler(app);
    private final String alice = "alice@" + PreferenceConstants.SERVER;
    private final String bob = "bob@" + PreferenceConstants.SERVER;

    /**
     * Stores an OUT text from alice to bob with status sent and returns it; only the id and
     * category vary between calls, and the timestamp is the current clock.
     */
    private ChatBody toBob(String id, String category) {
        ChatBody chat = new ChatBody();
        chat.setOwnerJID(alice);
        chat.setFriendJID(bob);
        chat.setContactName("bob");
        chat.setMessageID(id);
        chat.setMessage("hi bob");
        chat.setMessageType(PreferenceConstants.TEXT);
        chat.setInOutBound("OUT");
        chat.setStatus("sent");
        chat.setCategory(category);
        chat.setDate("13/12/2026");
        chat.setTimeStamp(String.valueOf(System.currentTimeMillis()));
        db.addChatMessageToDB(chat);
        return chat;
    }

    @Test
    public void quotesInNamesAndReceiptIdsAreStoredAsGiven() {
        SharedPrefrence.getInstance(app).setValue("xmpp_jid", alice);
        // The apostrophe in the id must survive, or the receipt below would match no message.
        toBob("bob's-1", "5000");
        XEP receipt = new XEP();
        receipt.setFriendJID(bob);
        receipt.setMessageId("bob's-1");
        receipt.setStatus(PreferenceConstants.DELIVERED);
        db.updateXEPStatusInMsgTables(receipt);
        // the day's heading, then the message
        assertEquals(PreferenceConstants.DELIVERED, db.getChat(alice, bob, 10).get(1).getStatus());

        // The rename must reach the listing with an empty group indicator, whose first row is
        // bob's conversation.
        db.updateOpenConversationUpdateName(bob, "Bob O'Brien");
        assertEquals("Bob O'Brien", db.getChatByGroupInd(alice, "").get(0).getName());

        Group group = new Group();
        group.setGroup_jid("lunch@conference." + PreferenceConstants.SERVER);
        group.setGroup_name("Lunch");
        db.addGroup(group);
        group.setGroup_name("Bob's lunch");
        db.updateGroupdetails(group);
        assertEquals("Bob's lunch", db.getGroupName(group.getGroup_jid()));
    }

    @Test
    public void anEncryptedMessageIsListedAsSuchAndAConversationCanBeDeleted() {
        // a category read from a message or the database, not the constant itself
        toBob("1", new String(PreferenceConstants.ENCRYPTED));
        assertEquals("Encrypted Message", db.getChatByGroupInd(alice, "").get(0).getLastMessage());

        // Closing the conversation removes the message together with its day heading, leaving
        // nothing for getChat to return.
        db.deleteChatCloseConversation(alice, bob);
        assertTrue(db.getChat(alice, bob, 10).isEmpty());
    }
}
