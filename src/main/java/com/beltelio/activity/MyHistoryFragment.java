/*
 * Shows the user's history in one ListView shared by three tabs (chats, calls and groups), each
 * with a count badge. Chats are read from the local database into the static lstAll. Calls are
 * read from DBAdapter into CallTab.allCallslist, with contact details added. Groups are fetched
 * from a server by UpdateinfoAsyncTask, saved by JSONparsedata and reread into groupList. The
 * isRecent and isGroup flags record the chosen tab for onResume to restore. A receiver held from
 * onResume to onPause refreshes badges and chats on new-message broadcasts. Item handlers index by
 * position into whichever list backs the current adapter.
 */
package com.beltelio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.beltelio.Model.Contacts;
import com.beltelio.R;
import com.beltelio.adapter.RecentAdapter;
import com.beltelio.chat.adapter.CallDetailAdapter;
import com.beltelio.chat.bean.CallLogs;
import com.beltelio.chat.bean.Group;
import com.beltelio.chat.bean.RecentChat;
import com.beltelio.chat.fragments.CallTab;
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.chat.utility.Utils;
import com.beltelio.database.DatabaseHandler;
import com.beltelio.db.DBAdapter;
import com.beltelio.group.GroupChatWindow;
import com.beltelio.ui.SipHome;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds both the screen state and the data for all three tabs. Each time a tab is chosen, the
 * listview's adapter and item listeners are replaced, so the tab selected last decides what a tap
 * on a row does.
 */
public class MyHistoryFragment extends Fragment {
    RelativeLayout chatL, callsL, groupL;
    DatabaseHandler dbcon;
    ListView listview;
    private ListView listview1;
    TextView callCount, chatCount, groupCount;
    private TextView textView;
    Typeface typeface;
    DBAdapter db;
    private String orgname, ownjid;
    private SharedPrefrence share;
    TextView chatT, callsT, groupT;
    private ActionMode mActionModeCall;
    AlertDialog alert;
    /**
     * Static, so every instance of this fragment shares it. loadAllLChats replaces it and
     * showAllOnListview hands the same object to the adapter, which keeps the chat item handlers'
     * positions in step with the rows shown.
     */
    public static ArrayList<RecentChat> lstAll = new ArrayList<>();
    RecentAdapter adapterall;
    CallDetailAdapter adaptercallLogs;
    SelectContactAdapter adaptergroup;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Picks the loader in loadAllLstContent: "Call_All" runs loadList and "Call_MISSED" runs
     * loadMissedList; any other value loads nothing.
     */
    private String tabType = "Call_All";
    boolean isoptioncreated = false;
    /**
     * Only filled by onPostExecute after a group fetch whose error field is "false"; the group
     * item handlers read it by row position.
     */
    ArrayList<Group> groupList = new ArrayList<>();
    ProgressDialog dialog;
    /**
     * Set by JSONparsedata from the response's error and message fields, then read by
     * UpdateinfoAsyncTask to decide what to show.
     */
    String error, message;
    private String dialnumber = "";
    /**
     * Tab state: isRecent means chats, isGroup means groups, and both false means calls. The
     * receiver and onResume reload chats only while isRecent is true.
     */
    public boolean isRecent = true, isGroup = false;

    public MyHistoryFragment() {
    }

    /**
     * The framework recreates fragments through the no-argument constructor, so a value passed
     * here is lost after recreation and tabType falls back to "Call_All".
     */
    public MyHistoryFragment(String tabType) {
        this.tabType = tabType;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws when the receiver is not registered, for example if onResume
        // never ran; the empty catch absorbs that.
        try {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.ui_call_tab, container, false);
        setHasOptionsMenu(false);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gillsans.ttf");
        listview = v.findViewById(R.id.listview);
        listview1 = v.findViewById(R.id.listview1);
        textView = v.findViewById(R.id.textView);
        chatL = v.findViewById(R.id.chatL);
        chatT = v.findViewById(R.id.chatT);
        callsL = v.findViewById(R.id.callsL);
        callsT = v.findViewById(R.id.callsT);


        groupL = v.findViewById(R.id.groupL);
        groupT = v.findViewById(R.id.groupT);


        // The own JID and organisation name are read once here. Every chat query, badge count and
        // conversation delete below uses them, so they must be set before the badges are filled.
        dbcon = new DatabaseHandler(getActivity());
        db = new DBAdapter(getActivity());
        share = SharedPrefrence.getInstance(getActivity());
        ownjid = share.getValue("xmpp_jid");
        orgname = share.getValue(SharedPrefrence.ORG_NAME);
        groupCount = v.findViewById(R.id.groupsCount);
        callCount = v.findViewById(R.id.callsCount);
        chatCount = v.findViewById(R.id.chatsCount);
        textView.setVisibility(View.GONE);
        // Badges are filled straight from the database before any tab is selected, so they do not
        // depend on which tab ends up shown.
        updateChatCount();
        updateGChatCount();

        // The tab listeners are attached only further down, so performClick inside this call finds
        // no chat handler yet. The chat list and its item listeners still come from the rest of
        // callChatLClick.
        callChatLClick();

        chatL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("databasechat", "Yes you are correct");
                dbcon.deleteMcount();
                // Marks chats as the current tab so the receiver and onResume reload chats. The
                // colour swaps below show chats as chosen and the other two headers as plain.
                isRecent = true;
                isGroup = false;
                chatL.setBackgroundColor(getResources().getColor(R.color.button_background_color));
                chatT.setTextColor(getResources().getColor(R.color.white));
                callsL.setBackgroundColor(getResources().getColor(R.color.white));
                callsT.setTextColor(getResources().getColor(R.color.button_background_color));
                groupL.setBackgroundColor(getResources().getColor(R.color.white));
                groupT.setTextColor(getResources().getColor(R.color.button_background_color));
                // List and empty text are both hidden first; showAllOnListview then reveals
                // exactly one of them, depending on whether any chats came back.
                listview.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                loadAllLChats();
                // A long-press offers Delete Chat or Cancel. The option dialog is kept in the
                // field alert so the Cancel item's handler can close it.
                listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0,
                                                   View arg1, final int position, long arg3) {
                        CharSequence[] items = { "Delete Chat", "Cancel" };

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Select any option");
                        builder.setItems(items, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index into items: 1 is Cancel, and 0 is Delete
                                // Chat, which opens a second dialog asking for confirmation before
                                // anything is removed.
                                if (which == 1) {
                                    alert.cancel();
                                } else {
                                    AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                                    builder2.setTitle(getString(R.string.alert));
                                    builder2.setMessage(getString(R.string.clear_conversation));
                                    builder2.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Chat rows delete a single-user conversation and
                                            // group-chat rows a group conversation with the row's
                                            // friend JID. A row of any other category deletes
                                            // nothing, but the list is still reloaded.
                                            RecentChat recent = lstAll.get(position);
                                            if (recent.getCategory().equalsIgnoreCase(PreferenceConstants.MESSAGE_TYPE_CHAT)) {
                                                dbcon.deleteAllChat(ownjid, recent.getFriendJID(), "singleUserChat");
                                            } else if (recent.getCategory().equalsIgnoreCase(PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT)) {
                                                dbcon.deleteAllChat(ownjid, recent.getFriendJID(), "groupChat");
                                            }
                                            loadAllLChats();
                                            dialog.cancel();
                                        }
                                    });
                                    builder2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                                    builder2.show();
                                }

                            }
                        });

                        // The dialog is stored before it is shown so the Cancel branch above can
                        // reach it through alert.
                        alert = builder.create();
                        alert.show();
                        return true;
                    }
                });

                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                        // Rows of the chat category open ChatWindow. The row's name serves as both
                        // mobile number and user name, and the JID is that name plus the server
                        // suffix. Any other category opens GroupChatWindow with the row's friend
                        // JID.
                        RecentChat recent = lstAll.get(position);
                        if (recent.getCategory().equalsIgnoreCase(PreferenceConstants.MESSAGE_TYPE_CHAT)) {
                            String frndJid = recent.getName();
                            Intent intent;
                            intent = new Intent(getActivity(), ChatWindow.class);
                            intent.putExtra("xmpp_jid", frndJid + PreferenceConstants.SERVERATTHERSTE);
                            intent.putExtra("mobile", frndJid);
                            intent.putExtra("user_name", frndJid);
                            intent.putExtra("fromnotification", "false");
                            getActivity().startActivity(intent);

                        } else {
                            Intent intent;
                            intent = new Intent(getActivity(), GroupChatWindow.class);
                            intent.putExtra("xmpp_jid", recent.getFriendJID());
                            intent.putExtra("fromnotification", "false");
                            startActivity(intent);

                        }

                    }
                });


            }
        });


        callsL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags false marks the calls tab, so a new-message broadcast then updates
                // the badges but leaves this list alone.
                isRecent = false;
                isGroup = false;
                chatL.setBackgroundColor(getResources().getColor(R.color.white));
                chatT.setTextColor(getResources().getColor(R.color.button_background_color));
                callsL.setBackgroundColor(getResources().getColor(R.color.button_background_color));
                callsT.setTextColor(getResources().getColor(R.color.white));
                groupL.setBackgroundColor(getResources().getColor(R.color.white));
                groupT.setTextColor(getResources().getColor(R.color.button_background_color));
                // Which calls are loaded is decided by tabType, which is fixed when the fragment
                // is constructed.
                loadAllLstContent();
            }
        });

        groupL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.v("response", "GroupClicked");
                dbcon.deleteMcount();
                isRecent = false;
                isGroup = true;
                chatL.setBackgroundColor(getResources().getColor(R.color.white));
                chatT.setTextColor(getResources().getColor(R.color.button_background_color));
                callsL.setBackgroundColor(getResources().getColor(R.color.white));
                callsT.setTextColor(getResources().getColor(R.color.button_background_color));
                groupL.setBackgroundColor(getResources().getColor(R.color.button_background_color));
                groupT.setTextColor(getResources().getColor(R.color.white));


                listview.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                loadAllLGroups();
                // loadAllLGroups only starts the fetch, so this text is set before any result
                // arrives. showGroupsOnListview shows it again when the list comes back empty.
                textView.setText(getString(R.string.nogroups));

                // Returning false leaves the long-press unconsumed. It also replaces the chat
                // tab's delete dialog on this list.
                listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0,
                                                   View arg1, final int position, long arg3) {

                        return false;
                    }
                });

                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                        // groupList is the list given to the adapter in onPostExecute, and the
                        // adapter's filter edits that same list, so the tapped position matches
                        // the row shown.
                        Intent intent = new Intent(
                                getActivity(),
                                GroupChatWindow.class);
                        intent.putExtra(
                                "xmpp_jid",
                                groupList.get(position).getGroup_jid());
                        intent.putExtra("fromnotification", "false");
                        startActivity(intent);

                    }
                });


            }
        });


        // All three tab listeners are attached by now, so performClick inside callChatLClick runs
        // the chat tab handler, marking chats as chosen and colouring its header.
        callChatLClick();
        return v;
    }


    /**
     * Selects the chat tab. performClick fires the chat header's listener when one is attached.
     * The chat list is then loaded and the chat item listeners are set directly, so the list works
     * even before that listener exists.
     */
    public void callChatLClick() {
        chatL.performClick();

        loadAllLChats();


        // Same delete flow as the chat tab's long-press: an option dialog, then a confirmation
        // before deleting by the row's category.
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0,
                                           View arg1, final int position, long arg3) {
                CharSequence[] items = { "Delete Chat", "Cancel" };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Select any option");
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 1) {
                            alert.cancel();
                        } else {
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                            builder2.setTitle(getString(R.string.alert));
                            builder2.setMessage(getString(R.string.clear_conversation));
                            builder2.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    RecentChat recent = lstAll.get(position);
                                    if (recent.getCategory().equalsIgnoreCase(PreferenceConstants.MESSAGE_TYPE_CHAT)) {
                                        dbcon.deleteAllChat(ownjid, recent.getFriendJID(), "singleUserChat");
                                    } else if (recent.getCategory().equalsIgnoreCase(PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT)) {
                                        dbcon.deleteAllChat(ownjid, recent.getFriendJID(), "groupChat");
                                    }
                                    loadAllLChats();
                                    dialog.cancel();
                                }
                            });
                            builder2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            builder2.show();
                        }

                    }
                });

                alert = builder.create();
                alert.show();
                return true;
            }
        });

        // Same routing as the chat tab: chat rows go to ChatWindow with the name-based JID, and
        // every other row goes to GroupChatWindow.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                RecentChat recent = lstAll.get(position);
                if (recent.getCategory().equalsIgnoreCase(PreferenceConstants.MESSAGE_TYPE_CHAT)) {
                    String frndJid = recent.getName();
                    Intent intent;
                    intent = new Intent(getActivity(), ChatWindow.class);
                    intent.putExtra("xmpp_jid", frndJid + PreferenceConstants.SERVERATTHERSTE);
                    intent.putExtra("mobile", frndJid);
                    intent.putExtra("user_name", frndJid);
                    intent.putExtra("fromnotification", "false");
                    getActivity().startActivity(intent);

                } else {
                    Intent intent;
                    intent = new Intent(getActivity(), GroupChatWindow.class);
                    intent.putExtra("xmpp_jid", recent.getFriendJID());
                    intent.putExtra("fromnotification", "false");
                    startActivity(intent);

                }

            }
        });
    }

    /**
     * Shows the group list, or the no-groups text when the list is empty. In the empty case the
     * listview's visibility is left unchanged.
     */
    public void showGroupsOnListview(ArrayList<Group> grouplist) {
        if (grouplist.size() == 0) {
            textView.setText(getString(R.string.nogroups));
            textView.setVisibility(View.VISIBLE);
            if (adapterall != null) {
                adapterall.notifyDataSetChanged();
            }
        } else {
            textView.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            // A new adapter is built on each call. It keeps grouplist itself as the list it shows
            // and a copy as the source its filter rebuilds from.
            adaptergroup = new SelectContactAdapter(grouplist);
            listview.setAdapter(adaptergroup);
        }
    }

    public void showAllOnListview(ArrayList<RecentChat> chatlist) {
        // When empty, the nochats text replaces the list entirely. Otherwise a new RecentAdapter
        // in "ALL" mode is built on chatlist, which is lstAll when called from loadAllLChats.
        if (chatlist.size() == 0) {
            textView.setText(getString(R.string.nochats));
            textView.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
            if (adapterall != null) {
                adapterall.notifyDataSetChanged();
            }
        } else {
            textView.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            adapterall = new RecentAdapter(getActivity(), chatlist, "ALL");
            listview.setAdapter(adapterall);
        }
    }

    public void loadAllLChats() {
        try {
            // If the query throws, lstAll keeps its previous contents and the list on screen is
            // left as it was.
            lstAll = dbcon.getChatByGroupInd(ownjid, orgname);

            showAllOnListview(lstAll);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the group fetch and returns at once. The progress dialog stays up until
     * UpdateinfoAsyncTask closes it in onPostExecute or onProgressUpdate.
     */
    public void loadAllLGroups() {
        try {
            dialog = ProgressDialog.show(getActivity(), "", " Please wait...", true);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The user id comes from the default shared preferences under "id"; when it is absent,
            // an empty id is sent.
            String user_id = preferences.getString("id", "");
            new UpdateinfoAsyncTask().execute(user_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the task's background thread. error and message are stored before the data array is
     * read, so a response without data still hands its error field to the task. Each group is then
     * written to the local database: updated when a group with that JID exists, otherwise inserted
     * with status ACTIVE.
     */
    public void JSONparsedata(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            error = jsonObject.optString("error");
            message = jsonObject.optString("message");

            // getJSONArray throws when data is missing or is not an array; the catch below then
            // ends parsing with no group stored.
            JSONArray groupArray = jsonObject.getJSONArray("data");
            // A missing key in any group makes getString throw, which stops the loop at that
            // group; groups handled before it are already saved.
            for (int i = 0; i < groupArray.length(); i++) {
                JSONObject groupObject = groupArray.getJSONObject(i);
                String groupJid = Utils.formatGroupJID(groupObject.getString("jid"));
                String group_name = groupObject.getString("name");
                String creator_name = groupObject.getString("creator_name");
                groupObject.getString("creator_id");
                String creation_date = groupObject.getString("creation_date");

                // Fields the response does not carry are set to empty strings, and the admin JID
                // is built from the creator's name.
                Group group = new Group();
                group.setGroup_jid(groupJid);
                group.setGroup_name(group_name);
                group.setCreation_date(creation_date);
                group.setTime_stamp("");
                group.setAdmin_jid(Utils.formatRosterJID(creator_name));
                group.setGroup_image_url("");
                group.setGroup_key_encrypted("");
                group.setGroup_key("");

                DatabaseHandler db = new DatabaseHandler(getActivity());

                // The lookup by JID decides between update and insert, so fetching the same group
                // again does not insert it a second time.
                ArrayList<Group> localGroups = db.GetGroupDetail(Utils.formatGroupJID(groupJid));
                if (localGroups.size() > 0) {
                    db.updateGroupdetails(group);
                } else {
                    group.setGroup_status("ACTIVE");
                    db.addGroup(group);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is built on each resume and paired with the unregister in onPause, so one
        // is registered while the fragment is resumed.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The filter below admits only the new-message action, so the action is never null
                // here and matches that case.
                switch (action) {

                    case "com.rooster.newmessage":
                        updateChatCount();
                        updateGChatCount();
                        // Chats are reloaded only while their tab is chosen. The host activity,
                        // which must be a SipHome for the cast to work, is told to refresh its
                        // history tab in either case.
                        if (isRecent) {
                            loadAllLChats();
                        }

                        ((SipHome) getActivity()).refreshHistoryTab(isRecent);
                        break;
                }
            }
        };
        IntentFilter intentfilter = new IntentFilter("com.rooster.newmessage");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        getActivity().registerReceiver(mBroadcastReceiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
        db = new DBAdapter(getActivity());
        textView.setVisibility(View.GONE);
        share = SharedPrefrence.getInstance(getActivity());
        // Badges are refreshed on every resume, whatever tab is chosen.
        updateChatCount();
        updateGChatCount();
        // Restores the tab recorded by the flags. The calls tab, with both flags false, is not
        // restored; it falls through to the last branch, which switches to chats.
        if (isRecent) {
            loadAllLChats();

            ((SipHome) getActivity()).refreshHistoryTab(isRecent);
        } else if (isGroup) {
            Log.v("response", "GroupResume");
            chatL.setBackgroundColor(getResources().getColor(R.color.white));
            chatT.setTextColor(getResources().getColor(R.color.button_background_color));
            callsL.setBackgroundColor(getResources().getColor(R.color.white));
            callsT.setTextColor(getResources().getColor(R.color.button_background_color));
            groupL.setBackgroundColor(getResources().getColor(R.color.button_background_color));
            groupT.setTextColor(getResources().getColor(R.color.white));


            listview.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            // Repeats the group tab's click work directly, colours and listeners included, without
            // firing the header listener; isGroup is already true here.
            loadAllLGroups();
            textView.setText(getString(R.string.nogroups));

            listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0,
                                               View arg1, final int position, long arg3) {

                    return false;
                }
            });

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                    Intent intent = new Intent(getActivity(), GroupChatWindow.class);
                    intent.putExtra("xmpp_jid", groupList.get(position).getGroup_jid());
                    intent.putExtra("fromnotification", "false");
                    startActivity(intent);

                }
            });


        } else {
            // Coming back to the calls tab switches to chats: the flags and colours are reset, and
            // callChatLClick reloads the chat list and its handlers.
            isRecent = true;
            isGroup = false;
            chatL.setBackgroundColor(getResources().getColor(R.color.button_background_color));
            chatT.setTextColor(getResources().getColor(R.color.white));
            callsL.setBackgroundColor(getResources().getColor(R.color.white));
            callsT.setTextColor(getResources().getColor(R.color.button_background_color));
            groupL.setBackgroundColor(getResources().getColor(R.color.white));
            groupT.setTextColor(getResources().getColor(R.color.button_background_color));
            listview.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            loadAllLChats();
            callChatLClick();
        }
    }


    /**
     * Rebuilds the call-log store and preference handle from the current activity, then reselects
     * the chat tab.
     */
    public void refresh() {
        db = new DBAdapter(getActivity());
        share = SharedPrefrence.getInstance(getActivity());
        callChatLClick();

    }


    /**
     * An exception from either loader is printed, and the screen is left as it was.
     */
    public void loadAllLstContent() {
        try {
            switch (tabType) {
                case "Call_All":
                    loadList();
                    break;

                case "Call_MISSED":
                    loadMissedList();
                    break;

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads CallTab.allCallslist as already loaded and does not query the database itself. Entries
     * whose call type equals the missed type are added to CallTab.missedCallList, which is shown
     * with a "MISSED" adapter. If that list is empty, the no-missed-calls text is shown instead.
     */
    public void loadMissedList() {
        try {

            for (int i = 0; i < CallTab.allCallslist.size(); i++) {
                if (CallTab.allCallslist.get(i).getCallType() == PreferenceConstants.MISSED_TYPE)
                    CallTab.missedCallList.add(CallTab.allCallslist.get(i));
            }
            if (CallTab.missedCallList.size() == 0) {
                textView.setText(getString(R.string.nomisscall));
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
                adaptercallLogs = new CallDetailAdapter(this, CallTab.missedCallList, "MISSED");
                listview.setAdapter(adaptercallLogs);
                adaptercallLogs.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reloads all call logs into CallTab.allCallslist and adds each log's contact details. It then
     * updates the missed-call badge from the database, shows the list, and resets the two call
     * preference values to "0".
     */
    public void loadList() {
        try {
            if (CallTab.allCallslist.size() == 0) {
                CallTab.allCallslist = db.getAllLogs();
            } else {
                // clear empties the old list object before the field is replaced, so anything
                // still holding that object sees it empty rather than holding old logs.
                CallTab.allCallslist.clear();
                CallTab.allCallslist = db.getAllLogs();
            }
            for (int i = 0; i < CallTab.allCallslist.size(); i++) {
                // the log's name is a display name; the contact is stored under the user name,
                // which the log keeps as its number
                String contactName = CallTab.allCallslist.get(i).getNumber();
                // Each log is enriched with the photo, contact-me and blocked state of the contact
                // found under that name. The lookup must return a contact, because a null result
                // throws here and is caught below, ending the loop early.
                Contacts contact = dbcon.getContact(contactName);
                CallTab.allCallslist.get(i).setUrl(contact.getPhoto());
                CallTab.allCallslist.get(i).setContactme(contact.getContact_me());
                CallTab.allCallslist.get(i).setIsBlocked(contact.getIsBlocked());
            }

            // The missed-call badge uses the same size steps as the chat badges: one digit gives 9
            // by 9 at text size 13, two digits 17 by 17 at 12, and three or more 26 by 26 at 12.
            // For example, 5 missed calls give "5" in the smallest badge.
            int missedCallCount = dbcon.getMissedtCnt();
            share.setValue("updatecall", "0");
            if (missedCallCount > 0) {
                String count = "" + missedCallCount;
                if (count.length() == 1) {
                    callCount.setHeight(9);
                    callCount.setWidth(9);
                    callCount.setTextSize(13);
                } else if (count.length() == 2) {
                    callCount.setHeight(17);
                    callCount.setWidth(17);
                    callCount.setTextSize(12);
                } else {
                    callCount.setHeight(26);
                    callCount.setWidth(26);
                    callCount.setTextSize(12);
                }

                callCount.setText(count);
                callCount.setVisibility(View.VISIBLE);
            } else {
                callCount.setVisibility(View.INVISIBLE);
            }

            // showContactOnListview gets the shared list itself, so deleteRows and the clear
            // dialog index and empty the same object the adapter shows.
            showContactOnListview(CallTab.allCallslist);
            share.setValue("missed_Call", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the unread counts of all group conversations for the own JID and organisation. Each
     * count string goes through Integer.parseInt, so a non-numeric count throws out of this
     * method. With counts "2" and "10" the sum is 12, shown as a two-digit badge of 17 by 17.
     */
    public void updateGChatCount() {
        ArrayList<RecentChat> lstGGroups = dbcon.getChatByGroupGroups(ownjid, orgname);
        int count = 0;
        for (int i = 0; i < lstGGroups.size(); i++) {
            String msgCount = lstGGroups.get(i).getChatCount();
            count += Integer.parseInt(msgCount);
        }

        // A sum of zero hides the badge with INVISIBLE, which keeps its space in the layout.
        if (count > 0) {
            String temp = "" + count;
            if (temp.length() == 1) {
                groupCount.setHeight(9);
                groupCount.setWidth(9);
                groupCount.setTextSize(13);
            } else if (temp.length() == 2) {
                groupCount.setHeight(17);
                groupCount.setWidth(17);
                groupCount.setTextSize(12);
            } else {
                groupCount.setHeight(26);
                groupCount.setWidth(26);
                groupCount.setTextSize(12);
            }
            groupCount.setText(temp);
            groupCount.setVisibility(View.VISIBLE);
        } else {
            groupCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Works like updateGChatCount but over single-user conversations, filling the chat badge. For
     * example, counts "0", "3" and "4" sum to 7, a one-digit badge of 9 by 9 at text size 13.
     */
    public void updateChatCount() {
        ArrayList<RecentChat> lstGChats = dbcon.getChatByGroupIndividual(ownjid, orgname);
        int count = 0;
        for (int i = 0; i < lstGChats.size(); i++) {
            String msgCount = lstGChats.get(i).getChatCount();
            count += Integer.parseInt(msgCount);
        }

        if (count > 0) {
            String temp = "" + count;
            if (temp.length() == 1) {
                chatCount.setHeight(9);
                chatCount.setWidth(9);
                chatCount.setTextSize(13);
            } else if (temp.length() == 2) {
                chatCount.setHeight(17);
                chatCount.setWidth(17);
                chatCount.setTextSize(12);
            } else {
                chatCount.setHeight(26);
                chatCount.setWidth(26);
                chatCount.setTextSize(12);
            }

            chatCount.setText(temp);

            chatCount.setVisibility(View.VISIBLE);
        } else {
            chatCount.setVisibility(View.INVISIBLE);
        }
    }

    /** Shows the call logs, or the no-call-logs text. */
    public void showContactOnListview(ArrayList<CallLogs> calltempList) {
        if (calltempList.size() == 0) {
            textView.setText(getString(R.string.nocalllogs));
            textView.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            // A new adapter replaces the old one on each call; onListItemSelect, deleteRows and
            // onDestroyOptionsMenu all work through adaptercallLogs, the one set last.
            adaptercallLogs = new CallDetailAdapter(this, calltempList, "ALL");
            listview.setAdapter(adaptercallLogs);
            adaptercallLogs.notifyDataSetChanged();
        }
    }


    /**
     * Hands the number to the host activity to place a VoIP call; the host must be a SipHome or
     * the cast fails.
     */
    public void placeCall(String numberToCall) {
        ((SipHome) getActivity()).placeVoipCall(numberToCall);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the clearcall item is handled here; every other item goes to the default handling.
        switch (item.getItemId()) {
            case R.id.clearcall:

                Showdialogclearcall();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Asks for confirmation before removing all call logs; Cancel only closes the dialog.
     */
    public void Showdialogclearcall() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.alert));
        builder.setMessage(getString(R.string.clearcalllog));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // On Yes the options menu is invalidated, every log is deleted from the database
                // and the shared list is emptied. The adapter is notified after the clear so it
                // drops the rows. showContactOnListview then sees an empty list and shows the
                // no-call-logs text.
                refreshview();
                db.deleteAllLogs();
                dialog.cancel();
                CallTab.allCallslist.clear();
                if (adaptercallLogs != null) {
                    adaptercallLogs.notifyDataSetChanged();
                }
                showContactOnListview(CallTab.allCallslist);


            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    public void refreshview() {
        ActivityCompat.invalidateOptionsMenu(getActivity());
    }

    /**
     * Toggles the row's selection. When nothing is left selected, the action mode is finished and
     * dropped. Otherwise the title shows the selected count and PreferenceConstants.choicemod
     * becomes 1 for more than one row, 0 for one. For example, 3 selected give title "3" and
     * choicemod 1, and invalidate then refreshes the mode's menu.
     */
    private void onListItemSelect(int position) {
        adaptercallLogs.toggleSelection(position);

        boolean hasCheckedItems = adaptercallLogs.getSelectedCount() > 0;


        if (!hasCheckedItems && mActionModeCall != null)
        // there no selected items, finish the actionMode
        {
            mActionModeCall.finish();
            mActionModeCall = null;

        }

        if (mActionModeCall != null) {
            mActionModeCall.setTitle(String.valueOf(adaptercallLogs
                    .getSelectedCount()));
            int count = adaptercallLogs.getSelectedCount();
            PreferenceConstants.choicemod = 0;
            if (count > 1) {
                PreferenceConstants.choicemod = 1;
            }
            mActionModeCall.invalidate();
        }
    }

    /**
     * While an action mode is open, a tap toggles the row's selection; with none open, a tap does
     * nothing. A long-press always toggles and is consumed.
     */
    private void implementListViewClickListeners() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {

                if (mActionModeCall != null) {
                    onListItemSelect(position);
                }
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0,
                                           View arg1, int position, long arg3) {

                onListItemSelect(position);

                return true;
            }
        });
    }

    /**
     * Drops the reference without calling finish, leaving the mode itself as it is.
     */
    public void setNullToActionMode() {
        mActionModeCall = null;

    }

    /**
     * Removes each selected call log from both the shared list and the database, then closes the
     * action mode.
     */
    public void deleteRows() {
        try {


            SparseBooleanArray selected = adaptercallLogs
                    .getSelectedIds();//Get selected ids on delete click


            // SparseBooleanArray keeps its keys in ascending order, so walking from the last index
            // removes the highest positions first. Removing a lower one first would shift the rows
            // above it, and the later keys would point at the wrong logs. For example, with rows 1
            // and 4 selected, row 4 goes before row 1.
            for (int i = (selected.size() - 1); i >= 0; i--) {
                if (selected.valueAt(i)) {
                    // The account id is read before remove so the database row can still be
                    // deleted once the log has left the list.
                    int accID = CallTab.allCallslist.get(selected.keyAt(i)).getAccId();
                    CallTab.allCallslist.remove(selected.keyAt(i));
                    db.deleteCallLog(accID);
                }
            }

            adaptercallLogs.notifyDataSetChanged();//notify adapter
            Toast.makeText(getActivity(),
                    selected.size() + " item deleted.", Toast.LENGTH_SHORT)
                    .show();//Show Toast
            mActionModeCall.finish();//Finish action mode
            mActionModeCall = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ViewRow() {
        SparseBooleanArray selected = adaptercallLogs
                .getSelectedIds();
        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {
                Utils.formatRosterJID(CallTab.allCallslist.get(selected.keyAt(i)).getNumber());

            }
        }
    }


    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        // When the options menu is torn down, an open action mode is finished and the adapter is
        // told to redraw its rows.
        if (mActionModeCall != null) {
            mActionModeCall.finish();
            mActionModeCall = null;
            adaptercallLogs.notifyDataSetChanged();
        }
    }

    /**
     * Caches a group row's child views in the row's tag, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView groupName;
        TextView lastStatus;
        LinearLayout ll_profile;
        TextView chatCount;
        TextView time;
        ImageView mute;
    }

    /**
     * Lists groups for the groups tab. templist is the list passed in, shown and filtered in
     * place. mAllList is a copy taken at construction, from which the filter rebuilds.
     */
    class SelectContactAdapter extends BaseAdapter {
        ArrayList<Group> mAllList = new ArrayList<Group>();
        ArrayList<Group> templist = new ArrayList<Group>();
        private ViewHolder viewHolder;

        public SelectContactAdapter(ArrayList<Group> tempList) {
            super();
            this.templist = tempList;
            mAllList.addAll(tempList);
        }

        @Override
        public int getCount() {
            return templist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {

            // A recycled row reuses the holder stored in its tag; only a fresh row is inflated and
            // has its views looked up.
            if (convertView == null) {
                LayoutInflater li = getActivity().getLayoutInflater();
                convertView = li.inflate(R.layout.group_message_srceen, null);
                viewHolder = new ViewHolder();
                viewHolder.lastStatus = convertView
                        .findViewById(R.id.lastStatus);
                viewHolder.time = convertView
                        .findViewById(R.id.time);
                viewHolder.groupName = convertView
                        .findViewById(R.id.tv_contactname);
                viewHolder.chatCount = convertView
                        .findViewById(R.id.chatCount1);
                viewHolder.mute = convertView.findViewById(R.id.mute);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Group group = templist.get(position);
            // The last message and its time are set together: a null last message blanks both, so
            // a recycled row never keeps another group's text.
            if (group.getLastMessage() != null) {
                viewHolder.lastStatus.setText(group.getLastMessage());
                String time = group.getTime_stamp();
                viewHolder.time.setText(time);
            } else {
                viewHolder.lastStatus.setText("");
                viewHolder.time.setText("");
            }
            // The mute icon is hidden on every row of this list.
            viewHolder.mute.setVisibility(View.GONE);
            viewHolder.groupName.setText(group.getGroup_name());
            viewHolder.groupName.setTag(group.getGroup_jid());

            // The group's unread count arrives as a string. getCount decides its visibility, and
            // its length picks the badge size; for example, "12" gives 17 by 17 at text size 12.
            String ccount = dbcon.getUnreadCount(ownjid, group.getGroup_jid(), PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT);
            if (getCount(ccount).equals("VISIBLE")) {
                if (ccount.length() == 1) {
                    viewHolder.chatCount.setHeight(9);
                    viewHolder.chatCount.setWidth(9);
                    viewHolder.chatCount.setTextSize(13);
                } else if (ccount.length() == 2) {
                    viewHolder.chatCount.setHeight(17);
                    viewHolder.chatCount.setWidth(17);
                    viewHolder.chatCount.setTextSize(12);
                } else {
                    viewHolder.chatCount.setHeight(26);
                    viewHolder.chatCount.setWidth(26);
                    viewHolder.chatCount.setTextSize(12);
                }
                viewHolder.chatCount.setText(ccount);
                viewHolder.chatCount.setVisibility(View.VISIBLE);
            } else {
                viewHolder.chatCount.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Returns "VISIBLE" only for a string that parses to a number above zero. "0", a negative
         * number, null or non-numeric text give "INVISIBLE", since the parse failure is caught.
         */
        public String getCount(String count) {
            try {
                int cnt = Integer.parseInt(count);
                if (cnt > 0) {
                    return "VISIBLE";
                }
            } catch (Exception e) {
            }
            return "INVISIBLE";
        }

        /**
         * Rebuilds templist from mAllList. An empty query restores every group; otherwise a group
         * stays when its lower-cased name contains the lower-cased query, so "team" keeps "Sales
         * Team". Because templist is the caller's list, filtering also changes that list.
         */
        public void getFilter(String charText) {
            templist.clear();
            String lowerText = charText.toLowerCase(Locale.getDefault());
            if (charText.length() == 0) {
                templist.addAll(mAllList);
            } else {
                for (Group temp : mAllList) {
                    if (temp.getGroup_name().toLowerCase().contains(lowerText)) {
                        templist.add(temp);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Sends the user id as a multipart POST and stores the returned groups locally. It returns the
     * response's error field; on any exception onProgressUpdate tells the user instead.
     * onPostExecute reloads the list from the database only on "false", shows the server message
     * only on "true", and otherwise just closes the dialog.
     */
    class UpdateinfoAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String strUrl = "https://messenger.example/app/getGroupList.php";
            // params[0] is the user id passed in by loadAllLGroups, sent as the user_id form
            // field.
            String Id = params[0];
            String TAG = "getGroups";
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(strUrl);
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.addTextBody("user_id", Id);
                Log.e(TAG, "aaa" + Id);

                post.setEntity(builder.build());
                // The request runs on the background thread. The whole body is read line by line
                // and joined without line breaks before parsing.
                HttpResponse response = client.execute(post);
                HttpEntity entity = response.getEntity();
                InputStream instream = entity.getContent();
                InputStreamReader isr = new InputStreamReader(instream);
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder theStringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    theStringBuilder.append(line);
                }
                String result = theStringBuilder.toString();
                // JSONparsedata saves the groups and sets error and message, which are then logged
                // and returned here.
                JSONparsedata(result);
                Log.v("response", result);
                Log.v("result", error);
                return error;

            } catch (Exception e) {
                e.printStackTrace();
                // onProgressUpdate tells the user and cancels the task
                publishProgress();
                // The empty string matches neither "false" nor "true", so it would lead to no
                // reload and no toast.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The screen was left meanwhile: its dialog and list are gone.
            if (!isAdded()) {
                return;
            }
            dialog.dismiss();

            // Only "false" reloads the list, and the groups are read back from the local database
            // that JSONparsedata has just updated, not from the response.
            if (result.equals("false")) {

                groupList = dbcon.GetGroupList();
                showGroupsOnListview(groupList);

            } else if (result.equals("true")) {
                // On "true" the server's message, saved by JSONparsedata, is shown and nothing is
                // reloaded.
                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Progress and result are both posted to the main thread in order, so this cancel
            // lands before the result is handed over. The failed run therefore ends in onCancelled
            // rather than onPostExecute.
            cancel(true);
            if (!isAdded()) {
                return;
            }
            dialog.cancel();
            Toast.makeText(getActivity().getApplicationContext(), "Connection Lost or Server not responding. Try Later.", Toast.LENGTH_LONG).show();
        }

    }
}
