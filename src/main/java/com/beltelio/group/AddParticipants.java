/*
 * Loads the contacts of the user stored under the "id" preference, drops those already in the
 * group, and shows the rest as a multiple-choice list. Each member's JID is reduced to a number
 * and matched against a contact's "username". The checked contacts' ids are posted to the group's
 * member-adding endpoint. After a successful add, or on back or up, the group's details screen is
 * started again and this one finishes.
 */
package com.beltelio.group;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beltelio.R;
import com.beltelio.chat.bean.GroupMember;
import com.beltelio.chat.utility.Utils;
import com.beltelio.utils.FormPost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The admin's contacts who are not members of the group (extras "group_id", "gmembers"): the chosen
 * ones are added through the backend, and the group's details open again.
 */
public class AddParticipants extends AppCompatActivity {

    /**
     * Contact ids in the order of the list's rows, so row i's check state selects
     * contactIds.get(i); it must grow only together with the adapter's names.
     */
    private final ArrayList<String> contactIds = new ArrayList<>();
    private String groupId;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_add_participants);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        groupId = getIntent().getStringExtra("group_id");
        final ArrayList<String> members = new ArrayList<>();
        for (GroupMember member : (ArrayList<GroupMember>) getIntent().getBundleExtra("gmembers").getSerializable("members")) {
            members.add(Utils.getNumberFromJID(member.getMember_jid()));
        }
        final ListView list = findViewById(R.id.contacts_list);
        final ArrayAdapter<String> names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        list.setAdapter(names);
        final String userId = PreferenceManager.getDefaultSharedPreferences(this).getString("id", "");
        new FormPost("https://backend.example/app/getContacts.php", (JSONObject reply) -> {
            String failure = FormPost.failure(reply);
            // On failure the loop runs over an empty array, so the list stays empty and the toast
            // below shows the failure text.
            JSONArray contacts = failure == null ? reply.optJSONArray("data") : new JSONArray();
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject contact = contacts.optJSONObject(i);
                // A kept contact adds its id and its name at the same index, which keeps the two
                // lists in step.
                if (!members.contains(contact.optString("username"))) {
                    contactIds.add(contact.optString("id"));
                    names.add(contact.optString("username"));
                }
            }
            if (names.isEmpty()) {
                Toast.makeText(this, failure != null ? failure : "All your contacts are in this group", Toast.LENGTH_LONG).show();
            }
        }).execute("user_id", userId);

        findViewById(R.id.add_participants).setOnClickListener(v -> {
            ArrayList<String> chosen = new ArrayList<>();
            // For ids 5, 8 and 9 with rows 0 and 2 checked, chosen becomes 5 and 9.
            for (int i = 0; i < contactIds.size(); i++) {
                if (list.isItemChecked(i)) {
                    chosen.add(contactIds.get(i));
                }
            }
            if (chosen.isEmpty()) {
                Toast.makeText(this, "Please choose the contacts to add", Toast.LENGTH_LONG).show();
                return;
            }
            final ProgressDialog dialog = ProgressDialog.show(this, "", " Please wait...", true);
            // The ids go as one comma-joined value, 5 and 9 as "5,9". The dialog closes whatever
            // the reply, and only a reply without failure leaves the screen.
            new FormPost("https://messenger.example/api/addMembers.php", (JSONObject reply) -> {
                dialog.dismiss();
                String failure = FormPost.failure(reply);
                Toast.makeText(this, failure != null ? failure : reply.optString("message"), Toast.LENGTH_LONG).show();
                if (failure == null) {
                    onBackPressed();
                }
            }).execute("group_id", Utils.getNumberFromJID(groupId), "members_id", TextUtils.join(",", chosen));
        });
    }

    /** Back goes to the group's details, which closed when this screen opened. */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, GroupDetail.class).putExtra("user_jid", groupId));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
