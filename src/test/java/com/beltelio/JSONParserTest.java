/*
 * Feeds hand-built server replies to JSONParser one after another and reads back what lands in the
 * app's database and shared preferences. The group key arrives as a group_dig value taken from the
 * backend's own getGroupList reply, so the parser must decrypt it to produce the asserted key. The
 * steps of the first test share one database, so later replies overwrite earlier rows. For
 * example, the group name is first decoded from the list reply and then replaced by the detail
 * reply.
 */
package com.beltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.beltelio.chat.bean.GroupMember;
import com.beltelio.chat.parser.JSONParser;
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.database.DatabaseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** What the server's group, contact and broadcast replies store, group keys decrypted. */
@RunWith(AppTestRunner.class)
public class JSONParserTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Short names such as bob or alice are joined to this suffix to form the full JIDs the parser
     * stores.
     */
    private final String at = "@" + PreferenceConstants.SERVER;

    private JSONParser parser(String json) {
        return new JSONParser(app, json);
    }

    @Test
    public void repliesAreStoredWithTheGroupKeyDecrypted() throws Exception {
        // the backend encrypts Lunch's key (groups.tsv) with the public half of the app's key pair
        String dig = new JSONObject(BackendCalls.form("getGroupList.php", "user_id=1")).getJSONArray("data")
                .getJSONObject(0).getString("group_dig");
        DatabaseHandler db = new DatabaseHandler(app);
        // A bare group_jid such as lunch is stored under this conference address, which every
        // lookup below uses as its key.
        String lunch = "lunch@conference." + PreferenceConstants.SERVER;

        parser("{\"groups\":[{\"group_jid\":\"lunch\",\"group_name\":\"Team%20lunch\",\"group_admin_jid\":\"alice" + at
                + "\",\"group_dig\":\"" + dig + "\"}]}").getGroupLst(app);
        assertEquals("7d1f0c9a5e3b4286", db.getGroupKey(lunch));
        // The list reply's name is URL-decoded, so %20 reads back as a space.
        assertEquals("Team lunch", db.getGroupName(lunch));

        parser("{\"group_jid\":\"lunch\",\"group_name\":\"Lunch\",\"admin_jid\":\"alice" + at + "\",\"group_dig\":\"" + dig
                + "\",\"group_members\":[{\"member_jid\":\"bob" + at + "\",\"is_admin\":\"F\"},{\"member_jid\":\"admin" + at + "\"}]}")
                .getGroupDetail(app);
        assertEquals("Lunch", db.getGroupName(lunch));
        // Of the two members listed in the detail reply, only bob's row is stored; the entry for
        // admin is not kept.
        assertEquals(1, db.Getmembers(lunch).size());
        assertEquals("bob" + at, db.Getmembers(lunch).get(0).getMember_jid());

        parser("{\"status\":\"200\",\"users\":[{\"mobile\":\"15550002\",\"user_id\":\"bob\",\"name\":\"Bob\"}]}").getRosterContact(app);
        // A roster reply with status 200 clears the first-time flag, adds user_id plus the server
        // suffix to the stored contact list, and saves the JID with its mobile number.
        assertEquals("false", SharedPrefrence.getInstance(app).getValue(SharedPrefrence.FIRST_TIME));
        assertTrue(SharedPrefrence.getInstance(app).getValue(SharedPrefrence.CONTACT_LIST).contains("bob" + at));
        assertTrue(db.CheckIsDataAlreadyInDBorNot("bob" + at, "15550002"));

        GroupMember carol = new GroupMember();
        carol.setName("carol");
        carol.setMember_jid("carol" + at);
        ArrayList<GroupMember> members = new ArrayList<>();
        members.add(carol);
        String team = "team@conference." + PreferenceConstants.SERVER;
        // createGroup returns the group with its key decrypted even though admin_jid here is bare.
        // It also writes carol as a member and adds a chat line naming her.
        assertEquals("7d1f0c9a5e3b4286", parser("{\"group_jid\":\"team\",\"group_name\":\"Team\",\"admin_jid\":\"alice\",\"group_dig\":\""
                + dig + "\"}").createGroup(members, app).getGroup_key());
        assertEquals("carol" + at, db.Getmembers(team).get(0).getMember_jid());
        assertTrue(db.getGroupChat("alice" + at, team, 0).stream().anyMatch(m -> m.getMessage().equals("carol,  added in group by you")));

        parser("{\"brodcast_jid\":\"b1\",\"admin_jid\":\"alice\"}").createBroadcastGroup(members, app);
        assertEquals("carol", db.GetBroadcastList().get(0).getGroup_name());
        parser("{\"brodcast\":[{\"brodcast_jid\":\"b2\",\"members\":\"bob,carol\"}]}").getBroadcastLst(app);
        // The list reply replaces the broadcast b1 created above, and its comma-separated members
        // string yields two member rows.
        assertEquals(1, db.GetBroadcastList().size());
        assertEquals("b2@broadcast." + PreferenceConstants.SERVER, db.GetBroadcastList().get(0).getGroup_jid());
        assertEquals(2, db.Getmembers("b2@broadcast." + PreferenceConstants.SERVER).size());
    }

    @Test
    public void aReplyWithoutGroupsStillEndsTheGroupSync() {
        SharedPrefrence share = SharedPrefrence.getInstance(app);
        share.setValue(SharedPrefrence.GROUP_SYNCING_REQUEST, "true");
        // The reply has no groups array at all, yet the flag set to true just above must still be
        // reset.
        parser("{\"error\":\"false\"}").getGroupLst(app);
        assertEquals("false", share.getValue(SharedPrefrence.GROUP_SYNCING_REQUEST));
    }
}
