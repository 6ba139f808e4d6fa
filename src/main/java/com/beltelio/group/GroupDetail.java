package com.beltelio.group;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.beltelio.AppConstants;
import com.beltelio.R;
import com.beltelio.activity.ChatWindow;
import com.beltelio.activity.InfoActivity;
import com.beltelio.chat.bean.ChatBody;
import com.beltelio.chat.bean.Contact;
import com.beltelio.chat.bean.Group;
import com.beltelio.chat.bean.GroupMember;
import com.beltelio.chat.bean.GroupNotify;
import com.beltelio.chat.parser.JSONParser;
import com.beltelio.chat.rooster.XmppConnect;
import com.beltelio.chat.utility.Chatutility;
import com.beltelio.chat.utility.DialogUtility;
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.chat.utility.Utils;
import com.beltelio.database.DatabaseHandler;
import com.beltelio.ui.SipHome;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Also acts as the click listener for alphabet section views through onClick, which scrolls the
 * participant list using mapIndex.
 */
public class GroupDetail extends AppCompatActivity implements View.OnClickListener {

    /**
     * Row that opens AddParticipants; it is shown only while the user is the group admin and is
     * hidden during name editing.
     */
    LinearLayout addParticipant;

    /**
     * Copies of the current group's values taken by groupDetail; group_jid is also set by
     * JSONparsedata on the background thread, and the clear_chat handler deletes by it.
     */
    String group_name, group_jid, creation_date, time_stamp, admin_jid, group_image_url;
    LinearLayout ll_profile;
    ImageView muteToggle;
    private RelativeLayout clear_chat;
    RelativeLayout muteOption, clearConversationOption, mediaOption;
    DatabaseHandler db;
    private RelativeLayout exit_group;
    private ImageView edit_profile, done, clearFiled;
    TextView tv_group_name_limit, tv_group_creation_detail, tv_group_creation_time, participantsCount, tv_change_group_image;
    private EditText et_groupName;
    LinearLayout layout_done;
    SharedPrefrence share;
    /**
     * Maps an upper-case first letter to the first list position whose name starts with it; built
     * by getIndexList and read by onClick.
     */
    Map<String, Integer> mapIndex;
    /**
     * One progress dialog shared by the rename, remove and refresh flows; each task's
     * onPostExecute cancels or dismisses whichever dialog was stored here last.
     */
    ProgressDialog dialog;
    private String Tag = "GroupDetail";
    ListView participantsList;
    int viewHeight = 150;
    private Bitmap scaledbitmap = null;
    /**
     * Members of the group, sorted by name. List rows index into it directly, so it must stay in
     * the same order as the adapter's copy, which is why every change here is followed by a new
     * adapter.
     */
    ArrayList<GroupMember> groupMember = new ArrayList<GroupMember>();
    /**
     * Space-joined jids collected by getView as rows are drawn; the contains test is a substring
     * check, so a jid that occurs inside one already stored is not added again.
     */
    String members = "";
    /**
     * Upper bound used only for the "n/limit" count text in deleteMemberResponse.
     */
    int participantLimit = 50;
    String groupId;
    /**
     * Group row last read from the database; it stays null when no row exists, and
     * notifyGroupUsers, notifyUsersforLeft and notifyUsersforRemove then send nothing.
     */
    Group groupInfo = null;
    /**
     * Own XMPP jid read from the shared preference "xmpp_jid"; compared with member jids to find
     * the own row and to tell the exit case from a removal.
     */
    String ownjid;
    /**
     * Receiver created in onResume and unregistered in onPause, so each resume is paired with one
     * registration.
     */
    private BroadcastReceiver updateGroup;
    /**
     * Removal state set by a list click or the exit dialog before deleteFromGroup and read again
     * in removeMember's onPostExecute; deletePosition must still point at the same entry of
     * groupMember when the server replies.
     */
    int deletePosition = 0;
    String deleteMemberJid = "";
    /**
     * Shared notification object; callers set its subject and member fields before
     * notifyGroupUsers or notifyUsersforRemove fills the rest and sends it, so each send carries
     * any field the previous send left unless it is overwritten.
     */
    GroupNotify groupNotify;
    String deleteMemberName = "";
    String deleteMemberID = "";
    /**
     * String flag sent as "broadcast" by deleteMemberPrameters, which resets it to "false" after
     * each use.
     */
    String sendBroadcast = "false";
    String filename;

    /**
     * Written by JSONparsedataM or JSONparsedata inside doInBackground and read in the same task's
     * result handling; error holds the server's "error" value as text, so "false" means success
     * and "true" means a failure whose text is in message.
     */
    String error, message;
    /**
     * Ids of muted groups, loaded from and saved back to the MUTE_UNMUTE preference list; the
     * current group counts as muted when its raw groupId is in the list.
     */
    ArrayList<String> muteUnmuteList = new ArrayList<String>();
    groupAdapter groupAdapter;

    /**
     * Binds views, loads the stored group and wires every click handler; the server refresh
     * happens later in onResume, so the first screen shows only what the database already holds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom status bar colour is applied only from Lollipop on; older versions keep the
        // theme's colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Chatutility.changeStatusBarCustomColor(GroupDetail.this, getResources().getString(R.string.title_bar_color));
        }
        setContentView(R.layout.ui_group_detail);

        db = new DatabaseHandler(this);
        share = SharedPrefrence.getInstance(this);

        Toolbar toolBar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        // The toolbar title is hidden and the up arrow shown; presses on the arrow are handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        groupNotify = new GroupNotify();
        addParticipant = this.findViewById(R.id.addpartview);
        participantsCount = this.findViewById(R.id.tv_participant);
        exit_group = this.findViewById(R.id.exit_group);
        clear_chat = this.findViewById(R.id.clear_chat);

        edit_profile = this.findViewById(R.id.edit_profile);
        done = this.findViewById(R.id.done);
        clearFiled = this.findViewById(R.id.clearFiled);
        et_groupName = this.findViewById(R.id.groupName);
        tv_group_name_limit = this.findViewById(R.id.tv_group_name_limit);
        tv_group_creation_detail = this.findViewById(R.id.tv_group_creation_detail);
        tv_group_creation_time = this.findViewById(R.id.tv_group_creation_time);
        tv_change_group_image = this.findViewById(R.id.tv_change_group_image);

        participantsList = this.findViewById(R.id.participantsList);

        // The intent must carry extras with "user_jid"; without extras getExtras returns null and
        // the activity fails here.
        groupId = getIntent().getExtras().getString("user_jid");

        ownjid = share.getValue("xmpp_jid");

        // The lookup uses the formatted group jid; an empty result leaves groupInfo null and the
        // fields blank until a refresh or an update broadcast fills them.
        ArrayList<Group> groups = db.GetGroupDetail(Utils.formatGroupJID(groupId));
        // Any exception from this block, including one from groupDetail, is swallowed without a
        // log entry, so a partly bound screen is kept.
        try {
            if (groups.size() != 0) {
                Group group = groups.get(0);
                groupInfo = group;
                groupDetail(group);
                // isYouAreGroupAdmin was just set by groupDetail, so this check must come after
                // that call.
                if (isYouAreGroupAdmin) {
                    addParticipant.setVisibility(View.VISIBLE);
                } else {
                    addParticipant.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }

        // Enters name editing: the add row and edit icon hide, the done icon shows, and the field
        // becomes editable with the cursor at the end of its text.
        edit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addParticipant.setVisibility(View.GONE);
                edit_profile.setVisibility(View.GONE);
                done.setVisibility(View.VISIBLE);
                tv_group_name_limit.setVisibility(View.GONE);
                et_groupName.setEnabled(true);
                et_groupName.setSelection(et_groupName.getText().length());
                clearFiled.setVisibility(View.GONE);
            }
        });
        // Saves the edited name. An exactly empty field is rejected, but a name of only spaces
        // passes; the progress dialog shown here is closed by UpdatenameAsyncTask's onPostExecute.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!et_groupName.getText().toString().equalsIgnoreCase("")) {
                    if (Utils.checkInternetConn(GroupDetail.this)) {
                        dialog = ProgressDialog.show(GroupDetail.this, "", " Please wait...", true);
                        try {
                            // Order matters: UpdatenameAsyncTask reads args[0] as the name and
                            // args[1] as the group id.
                            String[] params = new String[]{et_groupName.getText().toString(),
                                    Utils.getNumberFromJID(groupId)};
                            updateName(params);
                        } catch (Exception e) {
                            Log.e(Tag, "", e);
                        }
                    } else {
                        Toast.makeText(GroupDetail.this, getString(R.string.checknet), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(GroupDetail.this, "Please enter group name to continue", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Leaving needs a connection because the exit goes through the server via removeMember.
        exit_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.checkInternetConn(GroupDetail.this)) {
                    Showdialogtoexitfromgroup();
                } else {
                    Toast.makeText(GroupDetail.this, getString(R.string.checknet), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Asks before deleting the stored group chat; only the YES button calls
        // deleteAllGrpupChat.
        clear_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogbuilder = new AlertDialog.Builder(GroupDetail.this);
                // set title
                alertDialogbuilder.setTitle("Group Chat");
                // set dialog message
                alertDialogbuilder.setMessage("Are you sure you want to clear chat?")
                        .setPositiveButton("YES",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // group_jid is the value last set by groupDetail or
                                        // JSONparsedata; before either has run it is null.
                                        db.deleteAllGrpupChat(group_jid);
                                    }
                                });
                alertDialogbuilder.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = alertDialogbuilder.create();
                alertDialog.show();
            }
        });
        addParticipant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addMember();
            }
        });
        // Cancels editing. groupDetail shows only the part of the name before the first
        // underscore, but this puts back group_name unchanged, so the text can differ from what
        // was shown before editing.
        clearFiled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_groupName.setText(group_name);
                if (isYouAreGroupAdmin) {
                    addParticipant.setVisibility(View.VISIBLE);
                } else {
                    addParticipant.setVisibility(View.GONE);
                }
                edit_profile.setVisibility(View.VISIBLE);
                done.setVisibility(View.GONE);
                tv_group_name_limit.setVisibility(View.GONE);
                tv_change_group_image.setVisibility(View.GONE);
                clearFiled.setVisibility(View.GONE);
                et_groupName.setEnabled(false);
            }
        });

        // Shows per-member options. An admin who taps a member that is neither the own row nor the
        // admin row gets participantOptions, which can remove; tapping the own or the admin row
        // does nothing. A non-admin always gets participantOptionsM, with message and info only.
        participantsList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long id) {
                        if (isYouAreGroupAdmin) {
                            // The removal state is stored before any dialog opens, because the
                            // remove option later calls deleteFromGroup, which reads these fields.
                            deletePosition = position;
                            deleteMemberJid = groupMember.get(position).getMember_jid();
                            deleteMemberName = groupMember.get(position).getName();
                            deleteMemberID = groupMember.get(position).getMember_id();

                            TextView memberName = itemView.findViewById(R.id.groupName);
                            String memName = memberName.getText().toString();
                            // "You" is the label getView gives the own row, and the "admin" tag is
                            // set by getView on the admin's row.
                            if (!memName.equals("You")) {
                                if (!memberName.getTag().equals("admin")) {
                                    if (!deleteMemberJid.equals(ownjid)) {
                                        participantOptions("admin", "", deleteMemberJid,
                                                memName, groupMember.get(position));
                                    }
                                } else {
                                    if (!deleteMemberJid.equals(ownjid)) {

                                    }
                                }
                            }
                        } else {

                            TextView memberName = itemView.findViewById(R.id.groupName);
                            String memName = memberName.getText().toString();
                            participantOptionsM("member", "", deleteMemberJid,
                                    memName, groupMember.get(position));
                        }
                    }
                });


        muteToggle        = this.findViewById(R.id.muteToggle);
        muteOption        = this.findViewById(R.id.muteOption);
        mediaOption       = this.findViewById(R.id.mediaOption);
        clearConversationOption     = this.findViewById(R.id.clearConversationOption);


        // The mute list must be loaded before setMuteToggleView reads it.
        muteUnmuteList = share.getMuteList(SharedPrefrence.MUTE_UNMUTE);
        setMuteToggleView();

        muteOption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                muteOperation();
            }
        });

        // The media row is always hidden here and gets no click handler.
        mediaOption.setVisibility(View.GONE);

        clearConversationOption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearConversationOperation();
            }
        });


    }

    /**
     * The toolbar's up arrow behaves like the back button; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Description : Updating group name if have.
     * @param params
     */
    private void updateName(String[] params) {
        // Local task for renaming; doInBackground posts the new name as a multipart form and
        // returns the parsed error text, or "" when the request or the parsing throws.
        class UpdatenameAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... args) {

                String name = args[0];
                String group_id = args[1];

                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(
                            "https://messenger.example/api/updateGroupName.php");
                    MultipartEntityBuilder builder = MultipartEntityBuilder
                            .create();
                    // BROWSER_COMPATIBLE multipart mode carries the two plain text fields group_id
                    // and name.
                    builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                    builder.addTextBody("group_id", group_id);
                    builder.addTextBody("name", name);
                    httppost.setEntity(builder.build());
                    org.apache.http.HttpResponse response = httpclient
                            .execute(httppost);
                    InputStream inputStream = response.getEntity().getContent();
                    InputStreamReader inputStreamReader = new InputStreamReader(
                            inputStream);
                    BufferedReader bufferedReader = new BufferedReader(
                            inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String text;

                    // readLine drops line breaks, so a multi-line reply is joined into one string;
                    // JSON parsing is not affected.
                    while ((text = bufferedReader.readLine()) != null) {
                        stringBuilder.append(text);
                    }
                    String responseString = stringBuilder.toString();
                    JSONparsedataM(responseString);
                    Log.v("response", responseString);
                    // error is a shared field set by JSONparsedataM; if the body is not valid JSON
                    // it is "".
                    Log.v("result", error);
                    // Returning the shared field hands the parsed flag to onPostExecute on the UI
                    // thread.
                    return error;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Both calls close the progress dialog opened by the done click; they run before
                // the result check, so the dialog also closes when the request failed.
                dialog.cancel();
                dialog.hide();
                // Editing ends whatever the result; for an empty result neither branch below runs,
                // so no message is shown and the disabled field keeps the new text.
                done.setVisibility(View.GONE);
                edit_profile.setVisibility(View.VISIBLE);
                et_groupName.setEnabled(false);
                // "false" is the server's error flag, so this branch means the rename succeeded.
                if (result.equals("false")) {
                    if (isYouAreGroupAdmin) {
                        addParticipant.setVisibility(View.VISIBLE);
                    } else {
                        addParticipant.setVisibility(View.GONE);
                    }
                    // groupInfo must hold the new name before updateGroupObj writes it to the
                    // database and before notifyGroupUsers copies it into the notification;
                    // groupInfo must be non-null here.
                    groupInfo.setGroup_name(et_groupName.getText().toString());
                    updateGroupObj(groupId);
                    // The updater and subject are set first because notifyGroupUsers fills only
                    // the group fields.
                    groupNotify.setGroupUpdateBy(ownjid);
                    groupNotify.setGroupSubject(PreferenceConstants.GN_UPDATE_GROUP);
                    try {
                        notifyGroupUsers();
                    } catch (XmppStringprepException e) {
                        e.printStackTrace();
                    }
                    String msg = "Group name changed to \""
                            + groupInfo.getGroup_name() + "\" by you";

                    // The notice's stanza id is the current time in milliseconds.
                    Message m = new Message();
                    m.setStanzaId(String.valueOf(System.currentTimeMillis()));
                    String formattedGroupJid = Utils.formatGroupJID(groupId);
                    // Stores a local notice in the group chat, marked incoming and read, that
                    // names the new group name.
                    ChatBody created_chat = Utils.getChatBodyForChatType(msg,
                            ownjid, formattedGroupJid,
                            PreferenceConstants.GN_UPDATE_GROUP, "IN", "read", m, PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT, ownjid);
                    created_chat.setContactName(et_groupName.getText().toString());
                    db.addSectionHeaderToGroup(created_chat);


                } else if (result.equals("true")) {

                    // On a reported failure the server's message is shown and nothing is stored.
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                }
            }

            /**
             * Description : calling when Connection time out or sever not running then we ll fire toaste saying
             * No response reveived from server.
             */
            @Override
            protected void onProgressUpdate(Void... values) {

                dialog.cancel();

                Toast.makeText(
                        getApplicationContext(),
                        "Connection Lost or Server not responding. Try Later.",
                        Toast.LENGTH_LONG).show();
                this.cancel(true);
            }

        }

        // params must have the name at index 0 and the group id at index 1.
        new UpdatenameAsyncTask().execute(params);

    }

    /**
     * Description : REmove selected member from group.
     * @param params
     */
    private void removeMember(String[] params) {
        // Local task for removing a member or leaving; doInBackground posts member id, group id
        // and member name and returns the parsed error text, or "" on any exception.
        class removeMemberAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... args) {

                // Index order follows the array built in deleteFromGroup: member id, group id,
                // member name.
                String member_id = args[0];
                String group_id = args[1];
                String member_name = args[2];

                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(
                            "https://messenger.example/api/removeMember.php");
                    MultipartEntityBuilder builder = MultipartEntityBuilder
                            .create();
                    builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                    builder.addTextBody("group_id", group_id);
                    builder.addTextBody("member_id", member_id);
                    builder.addTextBody("member_name", member_name);
                    httppost.setEntity(builder.build());
                    org.apache.http.HttpResponse response = httpclient
                            .execute(httppost);
                    InputStream inputStream = response.getEntity().getContent();
                    InputStreamReader inputStreamReader = new InputStreamReader(
                            inputStream);
                    BufferedReader bufferedReader = new BufferedReader(
                            inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String text;

                    while ((text = bufferedReader.readLine()) != null) {
                        stringBuilder.append(text);
                    }
                    String responseString = stringBuilder.toString();
                    JSONparsedataM(responseString);
                    Log.v("response", responseString);
                    Log.v("result", error);
                    return error;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Closes the dialog opened by deleteFromGroup before the result is checked.
                dialog.cancel();
                dialog.hide();
                if (result.equals("false")) {
                    // The own jid in deleteMemberJid marks the exit flow set up by
                    // Showdialogtoexitfromgroup; any other jid means an admin is removing someone.
                    if (!deleteMemberJid.equals(ownjid)) {
                        // The database row is chosen by the position stored at click time, so
                        // groupMember must not have been reordered since the click.
                        db.deletemember(
                                Utils.getNumberFromJID(groupId),
                                groupMember.get(deletePosition).getMember_jid());
                        String participantName = groupMember.get(deletePosition).getName();
                        // After removal the count text, the stored group row and the sorted list
                        // are refreshed; a new adapter is needed because the old one holds its own
                        // copy of the list.
                        groupMember.remove(deletePosition);
                        participantsCount.setText(groupMember.size() + " Participants");
                        updateGroupObj(groupId);
                        sortmContactslist();
                        groupAdapter = new groupAdapter(groupMember);
                        participantsList.setAdapter(groupAdapter);
                        // notifyGroupUsers must run before notifyUsersforRemove, because the
                        // latter overwrites the shared subject with GN_REMOVE_NOTIFY.
                        groupNotify.setMembersJID(deleteMemberJid);
                        groupNotify.setGroupSubject(PreferenceConstants.GN_DELETE_FROM_GROUP);
                        try {
                            notifyGroupUsers();
                        } catch (XmppStringprepException e) {
                            e.printStackTrace();
                        }
                        // The removed member is both the recipient of the direct message and the
                        // member named inside it.
                        notifyUsersforRemove(deleteMemberJid,
                                deleteMemberJid);

                        String msg = "You removed " + participantName;
                        Message m = new Message();
                        m.setStanzaId(String.valueOf(System.currentTimeMillis()));
                        String formattedGroupJid = Utils
                                .formatGroupJID(groupId);
                        ChatBody created_chat = Utils.getChatBodyForChatType(
                                msg,
                                ownjid,
                                formattedGroupJid,
                                PreferenceConstants.GN_DELETE_FROM_GROUP,
                                "IN", "read", m, PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT, ownjid);
                        created_chat.setContactName(et_groupName.getText().toString());
                        db.addSectionHeaderToGroup(created_chat);
                    } else {

                        // Exit flow: each other member gets a direct removal message that names
                        // the leaving user.
                        for (int i = 0; i < groupMember.size(); i++) {
                            String jid = groupMember.get(i).getMember_jid();
                            // Compared by user name, so a stored jid with or without a domain or
                            // resource still matches and the leaving user is not messaged.
                            if (!Utils.getNumberFromJID(jid).equals(Utils.getNumberFromJID(deleteMemberJid))) {
                                notifyUsersforRemove(
                                        Utils.formatRosterJID(jid),
                                        deleteMemberJid);
                            }
                        }
                        // The localized exit notice is stored in the group chat before the group
                        // is marked inactive.
                        String msg = getString(R.string.msg_exit_group);

                        Message m = new Message();
                        m.setStanzaId(String.valueOf(System.currentTimeMillis()));
                        String formattedGroupJid = Utils.formatGroupJID(groupId);
                        ChatBody created_chat = Utils.getChatBodyForChatType(
                                msg, ownjid, formattedGroupJid,
                                PreferenceConstants.GN_DELETE_FROM_GROUP, "IN",
                                "read", m, PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT, ownjid);
                        String groupName = et_groupName.getText().toString();
                        created_chat.setContactName(groupName);
                        db.addSectionHeaderToGroup(created_chat);

                        // The open conversation keeps the displayed group name after the user
                        // leaves.
                        db.updateOpenConversationUpdateName(formattedGroupJid, groupName);

                        // The group row is kept, but its Status column is set to "INACTIVE" rather
                        // than the row being deleted.
                        db.updateGroup(Utils.formatGroupJID(formattedGroupJid),
                                "INACTIVE", "Status");
                        // finish runs before SipHome is started with CLEAR_TOP, so this detail
                        // screen closes and the user lands on the home screen.
                        finish();
                        Intent homeIntent = new Intent(GroupDetail.this, SipHome.class);
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(homeIntent);
                    }
                } else if (result.equals("true")) {

                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                }
            }

            /**
             * Description : calling when Connection time out or sever not running then we ll fire toaste saying
             * No response reveived from server.
             */
            @Override
            protected void onProgressUpdate(Void... values) {

                dialog.cancel();
                Toast.makeText(
                        getApplicationContext(),
                        "Connection Lost or Server not responding. Try Later.",
                        Toast.LENGTH_LONG).show();
                this.cancel(true);
            }

        }

        new removeMemberAsyncTask().execute(params);

    }

    /**
     * Description : Updating groupdetails again to get latest values.
     * @param params
     */
    private void updateinfo(String[] params) {
        // Local task that refreshes the group from the server; doInBackground hands the reply to
        // JSONparsedata, which rewrites the stored group and member rows before the UI reads them.
        class UpdateinfoAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... args) {

                String group_id = args[0];

                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(
                            "https://messenger.example/api/getGroupDetailNew.php");
                    MultipartEntityBuilder builder = MultipartEntityBuilder
                            .create();
                    builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                    builder.addTextBody("group_id", group_id);
                    httppost.setEntity(builder.build());
                    org.apache.http.HttpResponse response = httpclient
                            .execute(httppost);
                    InputStream inputStream = response.getEntity().getContent();
                    InputStreamReader inputStreamReader = new InputStreamReader(
                            inputStream);
                    BufferedReader bufferedReader = new BufferedReader(
                            inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String text;

                    while ((text = bufferedReader.readLine()) != null) {
                        stringBuilder.append(text);
                    }
                    String responseString = stringBuilder.toString();
                    JSONparsedata(responseString);
                    Log.v("response", responseString);
                    Log.v("result", error);
                    return error;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Closes the dialog opened by getGroupDetail.
                dialog.dismiss();
                // On success the screen is rebuilt from the database rows that JSONparsedata just
                // wrote; exceptions during rebinding are swallowed.
                if (result.equals("false")) {

                    ArrayList<Group> groups = db.GetGroupDetail(Utils.formatGroupJID(groupId));
                    try {
                        if (groups.size() != 0) {
                            Group group = groups.get(0);
                            groupInfo = group;
                            groupDetail(groupInfo);
                            if (isYouAreGroupAdmin) {
                                addParticipant.setVisibility(View.VISIBLE);
                            } else {
                                addParticipant.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {

                    }

                } else if (result.equals("true")) {

                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                }
            }

            /**
             * Description : calling when Connection time out or sever not running then we ll fire toaste saying
             * No response reveived from server.
             */
            @Override
            protected void onProgressUpdate(Void... values) {

                dialog.cancel();
                Toast.makeText(
                        getApplicationContext(),
                        "Connection Lost or Server not responding. Try Later.",
                        Toast.LENGTH_LONG).show();
                this.cancel(true);
            }

        }

        new UpdateinfoAsyncTask().execute(params);

    }

    /**
     * Parses a plain status reply. optString turns a boolean into text, so
     * {"error":false,"message":"ok"} gives error "false" and message "ok", and a missing key gives
     * "". If the body is not JSON, error becomes "" and message keeps its previous value.
     */
    public void JSONparsedataM(String responseString) {
        try {
            JSONObject jsonobj = new JSONObject(responseString);
            // OBJECTIFY OUR JSON CONTENT
            error = jsonobj.optString("error");
            message = jsonobj.optString("message");

        } catch (JSONException e) {
            e.printStackTrace();
            error = "";
        }
    }

    /**
     * Parses a full group reply and rewrites the local copy: the group row is updated or inserted,
     * then every member row of the group is deleted and re-added from the members array. On a JSON
     * failure error keeps its earlier value, and members added before the failure stay stored.
     */
    public void JSONparsedata(String responseString) {
        try {
            JSONObject jsonobj = new JSONObject(responseString);
            // OBJECTIFY OUR JSON CONTENT
            error = jsonobj.optString("error");
            message = jsonobj.optString("message");

            // optString returns a nested object as its JSON text, which is parsed again here; a
            // missing "data" gives "" and throws, ending the parse before any database change.
            JSONObject datajsonobj = new JSONObject(jsonobj.optString("data"));

            Group groupDetail = new Group();

            groupDetail.setGroup_name(datajsonobj.optString("name"));
            // group_jid is set here on the background thread; the UI thread reads it later in the
            // clear_chat handler.
            group_jid = Utils.formatGroupJID(datajsonobj.optString("id"));

            groupDetail.setGroup_jid(group_jid);
            groupDetail.setCreation_date(datajsonobj.optString("creation_date"));
            // Time stamp, image URL and both key fields are set to empty strings in this object
            // before it is written.
            groupDetail.setTime_stamp("");
            groupDetail.setAdmin_jid(Utils.formatRosterJID(datajsonobj.optString("creator_name")));
            groupDetail.setGroup_image_url("");
            groupDetail.setGroup_key_encrypted("");
            groupDetail.setGroup_key("");
            // A separate handler on the application context makes the database writes from the
            // background thread.
            DatabaseHandler db1 = new DatabaseHandler(getApplicationContext());
            ArrayList<Group> group = db1
                    .GetGroupDetail(Utils
                            .formatGroupJID(groupId));
            // An existing row is updated in place; a new row is inserted with status "ACTIVE".
            if (group.size() > 0) {
                db1.updateGroupdetails(groupDetail);
            } else {
                groupDetail.setGroup_status("ACTIVE");
                db1.addGroup(groupDetail);
            }
            // All members are deleted first so the stored list matches the server list exactly,
            // with no leftovers from former members.
            db1.deletememberbygroup(Utils.getNumberFromJID(groupId));

            JSONArray membersArray = new JSONArray(datajsonobj.optString("members"));
            // Every member field comes from the members array.
            for (int i = 0; i < membersArray.length(); i++) {
                JSONObject membersobj = membersArray.getJSONObject(i);
                GroupMember participant = new GroupMember();
                // getString throws when a key is missing, which stops the loop; members already
                // added remain stored.
                participant.setImage_url(membersobj.getString("photo"));
                participant.setMember_jid(membersobj.getString("username"));
                participant.setContact_me(membersobj.getString("contact_me"));
                participant.setDob(membersobj.getString("dob"));
                participant.setIsDND(membersobj.getString("isDND"));
                participant.setOther_language(membersobj.getString("other_language"));
                participant.setMother_language(membersobj.getString("mother_language"));
                participant.setGender(membersobj.getString("gender"));
                participant.setVideo(membersobj.getString("video"));
                participant.setSelfie_language(membersobj.getString("selfie_language"));
                participant.setCountry_name(membersobj.getString("country_name"));
                participant.setCountry_code(membersobj.getString("country_code"));
                participant.setEmail(membersobj.getString("email"));
                participant.setIsBlocked(membersobj.getString("isBlocked"));
                // The own entry, matched by user name, is stored with the name "You", and the
                // item click handler checks for that name.
                if(Utils.getNumberFromJID(ownjid).equals(membersobj.getString("username"))){
                    participant.setName("You");
                }else{
                    participant.setName(membersobj.getString("username"));
                }
                participant.setMember_id(membersobj.getString("id"));
                // getBoolean accepts true/false values and the strings "true"/"false"; the flag is
                // stored as "T" or "F".
                boolean isAdmin = membersobj.getBoolean("isAdmin");
                if(isAdmin){
                    participant.setIs_admin("T");
                    }else{
                    participant.setIs_admin("F");
                }
                // Members are keyed by the getNumberFromJID form of the group id, the same form
                // deletememberbygroup used above.
                participant.setGroupjid(Utils.getNumberFromJID(groupId));
                db1.addMembers(participant);
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the on toggle when the current group id is in the mute list.
     */
    private void setMuteToggleView() {
        if (muteUnmuteList.contains(groupId)) {
            muteToggle.setImageResource(R.drawable.toggle_true);
        } else {
            muteToggle.setImageResource(R.drawable.toggle_false);
        }
    }


    /**
     * Flips the current group's membership in the mute list, updates the toggle image and saves
     * the whole list back, so the state survives restarts.
     */
    private void muteOperation() {
        if (muteUnmuteList.contains(groupId)) {
            muteUnmuteList.remove(groupId);
            Toast.makeText(this, getString(R.string.conversationmute), Toast.LENGTH_SHORT).show();
            muteToggle.setImageResource(R.drawable.toggle_false);
        } else {
            muteUnmuteList.add(groupId);
            Toast.makeText(this, getString(R.string.conversationunmute), Toast.LENGTH_SHORT).show();
            muteToggle.setImageResource(R.drawable.toggle_true);
        }
        share.setMuteList(SharedPrefrence.MUTE_UNMUTE, muteUnmuteList);
    }

    /**
     * Asks before deleting this chat's stored messages through deleteAllChat with the raw groupId
     * and type "groupChat", unlike the clear_chat handler, which deletes by group_jid.
     */
    public void clearConversationOperation() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("Alert");
        builder.setMessage("Are you really want to clear conversation of this chat?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                db.deleteAllChat(ownjid, groupId, "groupChat");
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Writes groupInfo to the database and renames the open conversation to the current edit text;
     * groupInfo must be non-null.
     */
    public void updateGroupObj(String groupId) {
        db.updateGroupdetails(groupInfo);
        String formattedGroupJid = groupInfo.getGroup_jid();
        db.updateOpenConversationUpdateName(formattedGroupJid, et_groupName.getText().toString());

    }

    /**
     * Description : Displaying information to remove user from group.
     */
    public void Showdialogtoexitfromgroup() {
        // Routes leaving through the same removal request an admin uses, with the own user as the
        // member.
        AlertDialog.Builder builder = new AlertDialog.Builder(GroupDetail.this, R.style.MyDialogTheme);
        builder.setTitle("Alert");
        builder.setMessage("Are you sure you want to exit from this group?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Setting deleteMemberJid to ownjid is what sends removeMember's result to the
                // exit branch; that branch does not use deletePosition.
                deleteMemberJid = ownjid;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The own member id comes from the default preferences key "id"; when it is absent
                // "" is sent.
                deleteMemberID = prefs.getString("id", "");
                deleteMemberName = Utils.getNumberFromJID(ownjid);
                deleteFromGroup();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * Options for a non-admin: index 0 opens a chat with the member and index 1 opens their
     * profile.
     */
    protected void participantOptionsM(String isAdmin, String permission,
                                       String jid, String name, final GroupMember groupMember) {
        CharSequence[] participantOptions = new CharSequence[] {
                getString(R.string.sendmessage),
                getString(R.string.viewinfo) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setItems(participantOptions,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        if (which == 1) {
                            // commit writes the preference synchronously, so InfoActivity can read
                            // "infoactivitycheck" as soon as it starts.
                            SharedPreferences pref = PreferenceManager
                                    .getDefaultSharedPreferences(GroupDetail.this);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("infoactivitycheck", "contactlist");
                            editor.commit();
                            Intent i = new Intent(GroupDetail.this,
                                    InfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("age", "");
                            bundle.putString("gender", groupMember.getGender());
                            bundle.putString("distance", "" + "0");
                            bundle.putString("motherlang", groupMember.getMother_language());
                            bundle.putString("otherlang",groupMember.getOther_language());
                            bundle.putString("matchlistuserid", groupMember.getId());
                            bundle.putString("picurl", groupMember.getImage_url());
                            bundle.putString("country", groupMember.getCountry_name());
                            bundle.putString("username", groupMember.getName());
                            bundle.putString("video_url", groupMember.getVideo());
                            bundle.putString("slang", groupMember.getSelfie_language());
                            i.putExtras(bundle);
                            startActivity(i);
                        } else if (which == 0) {

                            // The chat target's jid is the getNumberFromJID form plus
                            // SERVERATTHERSTE; the bare form also goes in as mobile and user name.
                            String member_jid = groupMember.getMember_jid();

                            String pjid = Utils
                                    .getNumberFromJID(member_jid);
                            Intent i = new Intent(GroupDetail.this,
                                    ChatWindow.class);
                            i.putExtra("xmpp_jid", pjid
                                    + PreferenceConstants.SERVERATTHERSTE);
                            i.putExtra("mobile", pjid);
                            i.putExtra("user_name", pjid);
                            i.putExtra("fromnotification", "false");
                            startActivity(i);

                        }
                    }
                });
        builder.create().show();
    }

    /**
     * @desc shows the admin's options for a participant
     * @param isAdmin
     * @param permission
     * @param jid
     * @param name
     */
    protected void participantOptions(String isAdmin, String permission,
                                      String jid, String name, final GroupMember groupMember) {
        // Admin options: index 0 opens a chat, index 1 removes the member and index 2 opens their
        // profile; the checks on which must stay in step with the order of this array.
        CharSequence[] participantOptions = new CharSequence[] {
                getString(R.string.sendmessage),
                getString(R.string.removeformgroup),
                getString(R.string.viewinfo) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setItems(participantOptions,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        if (which == 1) {
                            // Uses the removal state stored by the list click that opened this
                            // dialog.
                            deleteFromGroup();
                        } else if (which == 2) {
                            SharedPreferences pref = PreferenceManager
                                    .getDefaultSharedPreferences(GroupDetail.this);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("infoactivitycheck", "contactlist");
                            editor.commit();
                            Intent i = new Intent(GroupDetail.this,
                                    InfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("age", "");
                            bundle.putString("gender", groupMember.getGender());
                            bundle.putString("distance", "" + "0");
                            bundle.putString("motherlang", groupMember.getMother_language());
                            bundle.putString("otherlang",groupMember.getOther_language());
                            bundle.putString("matchlistuserid", groupMember.getId());
                            bundle.putString("picurl", groupMember.getImage_url());
                            bundle.putString("country", groupMember.getCountry_name());
                            bundle.putString("username", groupMember.getName());
                            bundle.putString("video_url", groupMember.getVideo());
                            bundle.putString("slang", groupMember.getSelfie_language());
                            i.putExtras(bundle);
                            startActivity(i);
                        } else if (which == 0) {

                            String member_jid = groupMember.getMember_jid();

                            String pjid = Utils
                                    .getNumberFromJID(member_jid);
                            Intent i = new Intent(GroupDetail.this,
                                    ChatWindow.class);
                            i.putExtra("xmpp_jid", pjid
                                    + PreferenceConstants.SERVERATTHERSTE);
                            i.putExtra("mobile", pjid);
                            i.putExtra("user_name", pjid);
                            i.putExtra("fromnotification", "false");
                            startActivity(i);
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Description : Fire request to delete particular member from group.
     */
    public void deleteFromGroup() {
                // The array order member id, group id, member name is the order removeMember
                // reads; the dialog shown here is closed in that task's onPostExecute.
                if (Utils.checkInternetConn(GroupDetail.this)) {
                    dialog = ProgressDialog.show(GroupDetail.this, "", " Please wait...", true);
                    try {
                        String[] params = new String[]{
                                deleteMemberID,
                                Utils.getNumberFromJID(groupId),
                                deleteMemberName
                        };
                        removeMember(params);
                    } catch (Exception e) {
                        Log.e(Tag, "", e);
                    }
                } else {
                    Toast.makeText(GroupDetail.this, getString(R.string.checknet), Toast.LENGTH_LONG).show();
                }
    }

    /**
     * Requires a connection and a name with non-space text, then shows the utility progress dialog
     * and runs updateGrpData, whose onPostExecute closes it.
     */
    protected void updateGroup(String group_name) {
        if (!Utils.checkInternetConn(GroupDetail.this)) {
            Toast.makeText(GroupDetail.this,
                    getString(R.string.checknet),
                    Toast.LENGTH_LONG).show();
        } else {
            if (et_groupName.getText().toString().trim().length() > 0) {

                DialogUtility.showProgressDialog(GroupDetail.this, false,
                        getString(R.string.please_wait));

                new updateGrpData().execute(group_name);

            } else {
                Toast.makeText(GroupDetail.this,
                        getString(R.string.editgroupvalidation),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * @desc handles the response of a group update
     * @param response
     */
    public void GetGroupUpdatedResponse(String response) throws XmppStringprepException {

        // The utility dialog is closed first, so it also closes when the reply is not a success.
        DialogUtility.pauseProgressDialog();
        JSONParser parser = new JSONParser(GroupDetail.this, response);

        // On success the edit UI is reset, the new name and image URL go into groupInfo and the
        // database, members are notified, a notice is stored and the screen closes.
        if (parser.STATUS.equals(AppConstants.STATUS_SUCCESS)) {
            String group_image_url = JSONParser.getJsonString(parser.jObj,
                    "group_image_url");
            if (isYouAreGroupAdmin) {
                addParticipant.setVisibility(View.VISIBLE);
            } else {
                addParticipant.setVisibility(View.GONE);
            }
            edit_profile.setVisibility(View.VISIBLE);
            done.setVisibility(View.GONE);
            tv_group_name_limit.setVisibility(View.GONE);
            tv_change_group_image.setVisibility(View.GONE);
            et_groupName.setEnabled(false);
            groupInfo.setGroup_name(et_groupName.getText().toString());
            groupInfo.setGroup_image_url(group_image_url);
            updateGroupObj(groupId);
            groupNotify.setGroupUpdateBy(ownjid);
            groupNotify.setGroupSubject(PreferenceConstants.GN_UPDATE_GROUP);
            // Exceptions from sending propagate to the caller, unlike in the task handlers, which
            // catch them.
            notifyGroupUsers();
            String msg = "Subject changed to \""
                    + groupInfo.getGroup_name() + "\" by you";

            Message m = new Message();
            m.setStanzaId(String.valueOf(System.currentTimeMillis()));
            String formattedGroupJid = Utils.formatGroupJID(groupId);
            ChatBody created_chat = Utils.getChatBodyForChatType(msg, ownjid, formattedGroupJid, PreferenceConstants.GN_UPDATE_GROUP, "IN", "read", m, PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT, ownjid);
            created_chat.setContactName(et_groupName.getText().toString());
            db.addSectionHeaderToGroup(created_chat);
            finish();
        }

    }

    /**
     * @desc update group name changes to xmpp connection
     */
    public void notifyGroupUsers() throws XmppStringprepException {
        // set noitfy object
        if (groupInfo != null) {
            // Copies admin, image URL, group jid and name from groupInfo into the shared
            // notification; callers set the subject and the other fields beforehand.
            groupNotify.setGroupAdmin(groupInfo.getAdmin_jid());
            groupNotify.setGroupImageUrl(groupInfo.getGroup_image_url());
            groupNotify.setGroupJID(groupInfo.getGroup_jid());
            groupNotify.setGroupName(groupInfo.getGroup_name());
            Message m = new Message();
            groupNotify.setGroupPacketID(m.getStanzaId());
            // This notification goes through the XmppConnect singleton, not through the broadcast
            // that notifyUsersforRemove uses.
            XmppConnect.getInstance().sendGroupNotify(groupNotify);

        }

    }

    /**
     * Sends one direct removal notice to jid, with jid also as the member named in it; the notice
     * is handed to the app's "com.rooster.sendmessage" broadcast rather than sent here.
     */
    public void notifyUsersforLeft(String jid) {
        // set noitfy object
        if (groupInfo != null) {
            groupNotify.setGroupAdmin(groupInfo.getAdmin_jid());
            groupNotify.setGroupJID(groupInfo.getGroup_jid());

            groupNotify.setMembersJID(jid);
            groupNotify.setGroupName(groupInfo
                    .getGroup_name());
            groupNotify
                    .setGroupSubject(PreferenceConstants.GN_REMOVE_NOTIFY);
            Message m = new Message();
            groupNotify.setGroupPacketID(m.getStanzaId());

            Message chatMessage = new Message();

            ChatBody chatBody = new ChatBody();
            chatBody.setFriendJID(jid);
            chatBody.setMessageType(PreferenceConstants.GN_REMOVE_NOTIFY);
            chatBody.setMessageID(chatMessage.getStanzaId());
            chatBody.setMessage(createGroupNotifyMsg(groupNotify));

            Intent chatIntent = new Intent("com.rooster.sendmessage");
            chatIntent.putExtra("CHAT", chatBody);
            sendBroadcast(chatIntent);

        }
    }

    /**
     * Like notifyUsersforLeft, but the recipient and the member named in the notice are separate,
     * so the exit flow can tell each remaining member who left; the shared groupNotify subject is
     * left as GN_REMOVE_NOTIFY.
     */
    public void notifyUsersforRemove(String jid, String message) {
        // set noitfy object
        if (groupInfo != null) {
            groupNotify.setGroupAdmin(groupInfo.getAdmin_jid());
            groupNotify.setGroupJID(groupInfo.getGroup_jid());
            groupNotify.setMembersJID(message);
            groupNotify.setGroupName(groupInfo
                    .getGroup_name());
            groupNotify
                    .setGroupSubject(PreferenceConstants.GN_REMOVE_NOTIFY);
            Message m = new Message();
            groupNotify.setGroupPacketID(m.getStanzaId());

            Message chatMessage = new Message();

            ChatBody chatBody = new ChatBody();
            chatBody.setFriendJID(jid);
            chatBody.setMessageType(PreferenceConstants.GN_REMOVE_NOTIFY);
            chatBody.setMessageID(chatMessage.getStanzaId());
            chatBody.setMessage(createGroupNotifyMsg(groupNotify));

            // The ChatBody travels in the intent extra "CHAT", and a receiver registered for this
            // action does the sending.
            Intent chatIntent = new Intent("com.rooster.sendmessage");
            chatIntent.putExtra("CHAT", chatBody);
            sendBroadcast(chatIntent);

        }
    }

    /**
     * @desc builds the separator-joined group notify message
     * @param groupNotify2
     * @return
     */
    public String createGroupNotifyMsg(GroupNotify groupNotify2) {

        // Joins five fields with SEPERATOR in a fixed order: the group id in getNumberFromJID
        // form, the group name, the member jid, the own jid from preferences and the literal
        // "30001" last. For fields G, N, M and O the result is G, N, M, O and "30001", each
        // separated by SEPERATOR, and receivers depend on this order.
        String notifyMsg = Utils
                .getNumberFromJID(groupNotify2.getGroupJID())
                + PreferenceConstants.SEPERATOR
                + groupNotify2.getGroupName()
                + PreferenceConstants.SEPERATOR
                + groupNotify2.getMembersJID()
                + PreferenceConstants.SEPERATOR + share.getValue("xmpp_jid") + PreferenceConstants.SEPERATOR
                + "30001";
        return notifyMsg;
    }

    /**
     * Opens AddParticipants in add-more mode with the current member list in a bundle under
     * "gmembers", then closes this screen.
     */
    public void addMember() {
        Intent i = new Intent(GroupDetail.this,
                AddParticipants.class);
        i.putExtra(PreferenceConstants.TYPE,
                PreferenceConstants.addMoreParticipants);
        // The name sent is the part of the group id's getNumberFromJID form before the first
        // underscore; with no underscore the whole value is sent.
        i.putExtra("group_name", Utils
                .getNumberFromJID(groupId).split("_")[0]);
        i.putExtra("group_id", groupId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("members",
                groupMember);
        i.putExtra("gmembers", bundle);
        startActivity(i);
        finish();

    }

    /**
     * Handles a removal reply whose status is compared with STATUS_SUCCESS; other statuses only
     * close the dialog. It mirrors removeMember's result handling, but deletes by the formatted
     * group jid and shows the count as "n/limit".
     */
    public void deleteMemberResponse(String msg, String error)
            throws XmppStringprepException {
        DialogUtility.pauseProgressDialog();
        if (error.equals(AppConstants.STATUS_SUCCESS)) {
            if (!deleteMemberJid.equals(ownjid)) {
                db.deletemember(
                        Utils.formatGroupJID(groupId),
                        groupMember.get(deletePosition).getMember_jid());
                String participantName = groupMember.get(deletePosition).getName();
                groupMember.remove(deletePosition);
                // The count text changes only while within the limit: with 12 members left it
                // shows "12/50", while 51 leaves the old text.
                if (participantLimit >= groupMember.size()) {
                    participantsCount.setText(groupMember.size() + "/"
                            + participantLimit);
                }
                updateGroupObj(groupId);
                sortmContactslist();
                groupAdapter = new groupAdapter(groupMember);
                participantsList.setAdapter(groupAdapter);
                groupNotify.setMembersJID(deleteMemberJid);
                groupNotify.setGroupSubject(PreferenceConstants.GN_DELETE_FROM_GROUP);
                notifyGroupUsers();
                String noticeText = participantName
                        + " deleted from group by you";
                Message m = new Message();
                m.setStanzaId(String.valueOf(System.currentTimeMillis()));
                String formattedGroupJid = Utils.formatGroupJID(groupId);
                ChatBody created_chat = Utils.getChatBodyForChatType(noticeText,
                        ownjid, formattedGroupJid,
                        PreferenceConstants.GN_DELETE_FROM_GROUP,
                        "IN", "read", m, PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT, ownjid);
                created_chat.setContactName(et_groupName.getText().toString());
                db.addSectionHeaderToGroup(created_chat);
            } else {
                String noticeText = getString(R.string.msg_exit_group);

                Message m = new Message();
                m.setStanzaId(String.valueOf(System.currentTimeMillis()));
                String formattedGroupJid = Utils.formatGroupJID(groupId);
                ChatBody created_chat = Utils.getChatBodyForChatType(noticeText, ownjid, formattedGroupJid, PreferenceConstants.GN_DELETE_FROM_GROUP, "IN", "read", m, PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT, ownjid);
                String groupName = et_groupName.getText().toString();
                created_chat.setContactName(groupName);
                db.addSectionHeaderToGroup(created_chat);

                db.updateOpenConversationUpdateName(formattedGroupJid, groupName);

                db.updateGroup(Utils.formatGroupJID(formattedGroupJid), "INACTIVE", "Status");
                finish();
                Intent homeIntent = new Intent(GroupDetail.this, SipHome.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
            }
        }

    }

    /**
     * Deletes the stored group row by its formatted jid.
     */
    public void removeGroup(String gid) {
        db.deleteGroupById(Utils.formatGroupJID(gid));
    }

    /**
     * Does nothing in the background; onPostExecute only closes the utility progress dialog that
     * updateGroup opened.
     */
    public class updateGrpData extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            DialogUtility.pauseProgressDialog();

            super.onPostExecute(result);

        }

    }

    /**
     * Builds form fields from the parts before "@" of the group id and the given jid, so
     * "abc@host" becomes "abc"; the broadcast flag is sent once and then reset to "false".
     */
    private List<NameValuePair> deleteMemberPrameters(String jid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("group_id", groupId.split("@")[0]));
        params.add(new BasicNameValuePair("members_id", jid.split("@")[0]));
        params.add(new BasicNameValuePair("admin_jid", admin_jid));
        params.add(new BasicNameValuePair("broadcast", sendBroadcast));
        sendBroadcast = "false";
        return params;
    }

    /**
     * Description : return params for the group detail request.
     *
     * @return
     */
    private List<NameValuePair> getGroupDetailPrameters() {
        // The group id is cut at its first "@", so only the part before it is sent.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("group_id", groupId.split("@")[0]));
        return params;
    }

    /**
     * Skips one refresh when isfromgroupdetail is set and clears the flag, so the next resume
     * refreshes again; the receiver is registered on each resume and removed in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (PreferenceConstants.isfromgroupdetail) {
            PreferenceConstants.isfromgroupdetail = false;
        } else {
            getGroupDetail();
        }

        // Register to receive group update events
        updateGroup = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A "com.group.update" broadcast reloads from the database; a stored row must
                // exist, since get(0) throws on an empty list.
                ArrayList<Group> groups = db.GetGroupDetail(Utils
                        .formatGroupJID(groupId));
                groupInfo = groups.get(0);
                groupDetail(groupInfo);
            }
        };

        IntentFilter filter = new IntentFilter("com.group.update");
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
        registerReceiver(updateGroup, filter, Context.RECEIVER_NOT_EXPORTED);

    }

    /**
     * @desc fetches the group details from the server
     */
    public void getGroupDetail() {
        // Skipped entirely when the static Memberlist flag is set; otherwise it needs a
        // connection, and the dialog shown here is dismissed by UpdateinfoAsyncTask's
        // onPostExecute.
        if (!PreferenceConstants.Memberlist) {
            if (Utils.checkInternetConn(GroupDetail.this)) {
                try {
                    dialog = ProgressDialog.show(this, "", " Please wait...", true);

                    updateinfo(new String[]{Utils.getNumberFromJID(groupId)});
                } catch (Exception e) {
                    Log.e(Tag, "", e);
                }
            } else {
                Toast.makeText(GroupDetail.this, getString(R.string.checknet), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Closes the utility dialog and rebinds from the stored row; get(0) requires that row to
     * exist.
     */
    public void updateView() {
        DialogUtility.pauseProgressDialog();
        ArrayList<Group> groups = db.GetGroupDetail(Utils
                .formatGroupJID(groupId));
        Group group = groups.get(0);
        groupInfo = group;
        groupDetail(group);
    }

    /**
     * Shows the reply as a toast and closes the utility dialog.
     */
    public void receiveResponse(String response) {
        DialogUtility.showToast(GroupDetail.this, response);
        DialogUtility.pauseProgressDialog();
    }

    /**
     * Description : update views with details.
     *
     * @param group
     */
    public void groupDetail(Group group) {
        // Copies the group's values into fields, loads its members by the getNumberFromJID form of
        // the group jid, decides admin status and rebinds the name, creator text, list and count;
        // a null group changes nothing.
        if (group != null) {
            group_name = group.getGroup_name();
            group_jid = group.getGroup_jid();
            creation_date = group.getCreation_date();
            time_stamp = group.getTime_stamp();
            admin_jid = group.getAdmin_jid();
            group_image_url = group.getGroup_image_url();
            tv_group_creation_time.setText("Created At : " + creation_date);

            // Members are replaced from the database, so list changes that were never stored are
            // lost here.
            groupMember = db.Getmembers(Utils.getNumberFromJID(group_jid));
            sortmContactslist();

            // Admin is decided by the user name of the admin jid.
            if (Utils.getNumberFromJID(ownjid).equals(Utils.getNumberFromJID(admin_jid))) {
                tv_group_creation_detail.setText("Created by : " + "You");
                // This flag drives the add row's visibility and which options a list click offers.
                isYouAreGroupAdmin = true;
            } else {
                String text = "Created by : "
                        + Utils.getNumberFromJID(admin_jid);
                tv_group_creation_detail.setText(text);
                isYouAreGroupAdmin = false;
            }
            try {
                // Only the part before the first underscore of the name is shown; a stored name
                // "Trip_42" shows "Trip".
                et_groupName
                        .setText(Utils.getNumberFromJID(group_name).split("_")[0]);
                sortmContactslist();

                // The adapter copies groupMember after sorting, so row positions match the list
                // indexes the item click handler uses.
                groupAdapter = new groupAdapter(groupMember);
                participantsList.setAdapter(groupAdapter);
                participantsCount.setText(groupMember.size()
                        + " Participants");
            } catch (Exception e) {
                Log.e(Tag, "", e);
            }
        }

    }

    /**
     * Builds mapIndex from the first letters of contact names: for "anna", "Ben" and "bob" it
     * holds A→0 and B→1, since only the first position per letter is kept and LinkedHashMap keeps
     * letters in first-seen order. An empty name throws.
     */
    private void getIndexList(ArrayList<Contact> contactsList) {
        mapIndex = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < contactsList.size(); i++) {
            String contact = contactsList.get(i).getName();
            String index = contact.substring(0, 1).toUpperCase();

            if (mapIndex.get(index) == null) {
                mapIndex.put(index, i);
            }
        }

    }

    /**
     * False until groupDetail finds that the admin jid matches the own jid.
     */
    private boolean isYouAreGroupAdmin = false;

    /**
     * Scrolls to the first position for the clicked section letter; v must be a TextView whose
     * text is a key of mapIndex, otherwise unboxing the missing value throws.
     */
    @Override
    public void onClick(View v) {
        TextView section = (TextView) v;
        participantsList
                .setSelection(mapIndex.get(section.getText().toString()));
    }

    /**
     * Holds a row's views so getView looks them up only when a row is first inflated.
     */
    static class ViewHolder {
        private TextView groupName;
        private TextView groupAdmin;
        ImageView iv_group_participant;
    }

    /**
     * Unregisters the receiver registered in onResume; each pause must follow a resume that
     * registered it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(updateGroup);
    }

    /**
     * Sorts groupMember in place by name, ignoring case, so the own entry named "You" sorts under
     * Y; a comparator exception is logged rather than thrown.
     */
    public void sortmContactslist() {
        try {

            Collections.sort(groupMember, new Comparator<GroupMember>() {
                public int compare(GroupMember c1, GroupMember c2) {
                    return c1.getName().compareToIgnoreCase(c2.getName());
                }
            });

        } catch (Exception ex) {
            Log.e(Tag, "", ex);
        }
    }

    /**
     * List adapter over its own copy of the member list; getItem and getItemId return no data, so
     * clicks look up members in groupMember by position.
     */
    class groupAdapter extends BaseAdapter {

        ArrayList<GroupMember> templist;

        /**
         * Because of this copy, later changes to groupMember show only after a new adapter is set.
         */
        public groupAdapter(ArrayList<GroupMember> groupMembers) {
            templist = new ArrayList<>();
            templist.addAll(groupMembers);
        }

        @Override
        public int getCount() {
            return templist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses rows through ViewHolder, then labels the own row "You", loads the photo with a
         * placeholder and an error image, marks the admin row and records the jid in members.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.ui_participant_list_items, null);

                holder = new ViewHolder();
                holder.groupName = convertView.findViewById(R.id.groupName);
                holder.groupAdmin = convertView.findViewById(R.id.groupAdmin);
                holder.iv_group_participant = convertView.findViewById(R.id.iv_group_participant);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final GroupMember entry = templist.get(position);
            String jid = entry.getMember_jid();
            // Rows are labelled "You" by exact jid match, while the stored name uses a user name
            // match, so both checks must agree for the own row to show as "You".
            if (!jid.equals(ownjid)) {
                holder.groupName.setText(entry.getName());
            } else {
                holder.groupName.setText("You");
            }

            // dontAnimate turns off Glide's transition on recycled rows; the same placeholder
            // image appears while loading and when loading fails.
            Glide.with(GroupDetail.this)
                    .load(entry.getImage_url())
                    .dontAnimate()
                    .placeholder(R.drawable.profileimage2)
                    .error(R.drawable.profileimage2)
                    .into(holder.iv_group_participant);


            // The admin row is matched by the getNumberFromJID form; its "admin" tag is what the
            // item click checks, so a recycled row must have its tag reset, as the else branch
            // does.
            if (Utils.getNumberFromJID(admin_jid).equals(Utils.getNumberFromJID(jid))) {
                holder.groupAdmin.setVisibility(View.VISIBLE);
                holder.groupName.setTag("admin");
            } else {
                holder.groupAdmin.setVisibility(View.GONE);
                holder.groupName.setTag("");
            }
            // storing the all participants jid's in a String
            if (!members.contains(jid)) {
                members = members + " " + jid;
            }
            return convertView;
        }

    }
}
