/*
 * Binds an expandable contact list in which each group row shows a contact's name and photo, and
 * each child row shows that contact's details with call, video, chat, info and remove actions.
 * getGroupView and getChildView fill recycled row views from the groups list. The child row's
 * click listeners either start other screens or, for removal, run a chain of two server calls.
 * Removal goes from the addcontact click to sendPostRequest (a background POST parsed by
 * JSONparsedata into the error and message fields), then to onPostExecute and hitblockuserapi.
 * hitblockuserapi reads the userid and matchlistuserid fields set earlier in that chain and
 * finally closes the shared progress dialog. The constructor casts the context to SipHome, so it
 * must be that activity.
 */
package com.beltelio.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.beltelio.R;
import com.beltelio.ui.SipHome;
import com.beltelio.webrtc.ConnectActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * The same object as _context, cast in the constructor; the chat action starts its activity
     * from it.
     */
    SipHome shome;
    SharedPreferences appSharedPrefs;
    /**
     * One progress dialog for the whole adapter: a remove click opens it, and onPostExecute or the
     * hitblockuserapi callbacks dismiss it.
     */
    ProgressDialog dialog;
    /**
     * matchlistuserid is written by the removal task and read by hitblockuserapi as friend_id;
     * message and error are filled by JSONparsedata.
     */
    String message, matchlistuserid, isBlocked;
    /**
     * userid is the signed-in id, read from preferences on a remove click and sent again by
     * hitblockuserapi; error holds the last server "error" string.
     */
    String userid, touser, error;
    String ageval, genderval, distanceval, picurl, country, motherlang, otherlang, isaddAPI;
    TextView addcontact;
    String scontactme;
    ContactlistFragment frag;
    ListClickCallback listClickCallback;
    private Context _context;
    /**
     * Each group holds its own list of child rows; every count and position lookup below indexes
     * into this list, which is kept by reference.
     */
    private ArrayList<ContactlistGroupClass> groups;

    /**
     * The list is stored by reference, not copied. The cast throws ClassCastException unless the
     * context is a SipHome.
     */
    public ContactExpandableListAdapter(Context context, ArrayList<ContactlistGroupClass> groups, ContactlistFragment frag, ListClickCallback listClickCallback) {
        this._context = context;
        this.groups = groups;
        this.shome = (SipHome) context;
        this.frag = frag;
        this.listClickCallback = listClickCallback;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two-level lookup: the group index picks a ContactlistGroupClass and the child index
        // picks from its items.
        return this.groups.get(groupPosition).getItems().get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ContactlistChildClass child = (ContactlistChildClass) getChild(groupPosition,
                childPosition);

        // A new row is inflated only when the list has no recycled view; otherwise an old row is
        // rebound, so every view below must be set again for this child.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_contact_layout, null);
        }
        // Stores the last bound row's button in the field; the rest of this method uses the local
        // declared further down, which hides the field.
        addcontact = convertView.findViewById(R.id.list_item_addcontact);

        TextView txtListChild = convertView
                .findViewById(R.id.list_item_langs);
        txtListChild.setText("Speaks " + child.getMotherlang().toString());

        ImageView ivInfo = convertView.findViewById(R.id.list_item_info);

        ImageView ivCall = convertView.findViewById(R.id.list_item_call);
        ImageView listitem_video = convertView.findViewById(R.id.list_item_video);
        ivCall.setEnabled(true);

        TextView tvgender = convertView.findViewById(R.id.list_item_gender);
        tvgender.setText(child.getGender().toString());

        TextView tvage = convertView.findViewById(R.id.list_item_age);
        tvage.setText(child.getAge().toString());

        TextView tvdis = convertView.findViewById(R.id.list_item_dis);
        // A distance of "0" is shown as "X"; for example "0" gives X while "12" gives 12.
        if (child.getDis().toString().equalsIgnoreCase("0")) {
            tvdis.setText("X");
        } else {
            tvdis.setText(child.getDis().toString());
        }

        TextView addcontact = convertView.findViewById(R.id.list_item_addcontact);
        addcontact.setText("Click to Remove Contact");
        // Each row's listener captures its own child, so the tap opens VideoActivity with that
        // row's video url and language.
        listitem_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, VideoActivity.class);
                intent.putExtra("videourl", child.getVideoUrl().toString());
                intent.putExtra("slanguage", child.getSlanguage().toString());
                _context.startActivity(intent);
            }
        });
        // An adapter field shared by all rows; the call listener reads the tapped row's child.
        scontactme = child.getScontactme().toString();

        if (scontactme != null) {
            if (scontactme.equalsIgnoreCase("T")) {
                ivCall.setImageBitmap(BitmapFactory.decodeResource(_context.getResources(), R.drawable.ex_call));
            } else {
                ivCall.setImageBitmap(BitmapFactory.decodeResource(_context.getResources(), R.drawable.ex_call));
            }
        } else {
            ivCall.setImageBitmap(BitmapFactory.decodeResource(_context.getResources(), R.drawable.ex_call));
        }

        ivCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.e("calling_number", " -->  " + child.getUsername());
               // The callback gets the same fixed arguments on every call tap, before availability
               // is checked.
               listClickCallback.onListItemClick("1", "d");

                // A scontactme of "T" (any case) blocks the call with a toast; any other value
                // starts ConnectActivity with the own id from preferences and the contact's
                // username.
                if (child.getScontactme().equalsIgnoreCase("T")) {
                    Toast.makeText(_context, "user is not available for call", Toast.LENGTH_LONG).show();
                } else {
                    // Looks the child up again from the positions captured at bind time rather
                    // than using the captured child.
                    ContactlistChildClass child = (ContactlistChildClass) getChild(groupPosition,
                            childPosition);
                    touser = child.getUsername().toString();
                    Log.e("asasasas", child.getContactlistuserid() + "SFSDSDs");
                    Intent connectIntent = new Intent(_context, ConnectActivity.class);
                    appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
                    connectIntent.putExtra("user_id", appSharedPrefs.getString("id", ""));
                    connectIntent.putExtra("user_name", touser);
                    _context.startActivity(connectIntent);
                 }
            }
        });

        ImageView ivmsg = convertView.findViewById(R.id.list_item_msg);
        ivmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactlistChildClass child = (ContactlistChildClass) getChild(groupPosition,
                        childPosition);
                touser = child.getUsername().toString();
                Intent chatIntent = new Intent(shome, ChatWindow.class);
                // The chat JID is the username plus a constant server suffix; the bare username is
                // also passed as mobile and user_name.
                chatIntent.putExtra("xmpp_jid", touser + com.beltelio.chat.utility.PreferenceConstants.SERVERATTHERSTE);
                chatIntent.putExtra("mobile", touser);
                chatIntent.putExtra("user_name", touser);
                chatIntent.putExtra("fromnotification", "false");
                shome.startActivity(chatIntent);
            }
        });


        // The fields below are shared across rows and are overwritten on every bind; the info
        // screen reads the clicked child instead.
        addcontact.setText("Remove from Contactlist");
        ageval = child.getAge().toString();
        genderval = child.getGender().toString();
        distanceval = child.getDis().toString();
        picurl = child.getImageUrl().toString();
        isBlocked = child.getIsBlocked().toString();
        country = child.getCountry().toString();
        motherlang = child.getMotherlang().toString();
        otherlang = child.getOtherlangs().toString();
        touser = child.getUsername().toString();

        ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactlistChildClass child = (ContactlistChildClass) getChild(groupPosition,
                        childPosition);
                touser = child.getUsername().toString();
                // Records in preferences that the info screen came from the contact list; commit
                // writes it synchronously before InfoActivity starts.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(_context);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("infoactivitycheck", "contactlist");
                editor.commit();
                Intent in = new Intent(_context, InfoActivity.class);
                Bundle b = new Bundle();
                b.putString("age", child.getAge());
                b.putString("gender", child.getGender());
                b.putString("distance", child.getDis());
                // The server's blocked flag "1" becomes "true"; any other value, such as "0",
                // becomes "false".
                if (child.getIsBlocked().equalsIgnoreCase("1")) {
                    b.putString("isBlocked", "true");
                } else {
                    b.putString("isBlocked", "false");
                }
                b.putString("motherlang", child.getMotherlang());
                b.putString("matchlistuserid", child.getContactlistuserid());
                b.putString("otherlang", child.getOtherlangs());
                b.putString("picurl", child.getImageUrl());
                b.putString("country", child.getCountry());
                b.putString("username", touser);
                b.putString("video_url", child.getVideoUrl().toString());
                b.putString("slang", child.getSlanguage().toString());
                in.putExtras(b);
                _context.startActivity(in);
            }
        });

        addcontact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens before the removal request and stays open until onPostExecute
                // or hitblockuserapi closes it.
                dialog = ProgressDialog.show(_context, "", " Please wait...", true);
                appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
                // Kept in a field because hitblockuserapi sends it again after a successful
                // removal.
                userid = appSharedPrefs.getString("id", "");
                sendPostRequest(userid, child.getContactlistuserid());
            }
        });
        return convertView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        return this.groups.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ContactlistGroupClass group = (ContactlistGroupClass) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        ImageView imageViewArrow = convertView.findViewById(R.id.ivGroupIndicator);
        // The arrow's selected state follows isExpanded, so a selector drawable can switch between
        // the open and closed states.
        imageViewArrow.setSelected(isExpanded);
        ImageView profilePic = convertView.findViewById(R.id.profile_pic);

        Typeface tf = Typeface.createFromAsset(_context.getAssets(), "fonts/gillsans.ttf");
        // Glide loads the group's image url, showing the default profile image while loading and
        // when loading fails.
        Glide.with(_context).load(group.getImageurl()).dontAnimate().placeholder(R.drawable.profileimage2).error(R.drawable.profileimage2).into(profilePic);
        TextView tvgroup = convertView.findViewById(R.id.lblListHeader);
        tvgroup.setText(group.getName());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Posts the user and friend ids to the removal service on a background thread. The returned
     * "error" string then decides, on the main thread, whether the block call follows.
     */
    private void sendPostRequest(String userId, String friendId) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://backend.example/service/removeContact.php");
                String userid = params[0];
                String matchlistuserid = params[1];
                // Copies the friend id to the adapter field from the background thread;
                // hitblockuserapi reads it later as friend_id.
                ContactExpandableListAdapter.this.matchlistuserid = matchlistuserid;
                BasicNameValuePair userIdPair = new BasicNameValuePair("user_id", userid);
                BasicNameValuePair friendIdPair = new BasicNameValuePair("friend_id", matchlistuserid);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(userIdPair);
                nameValuePairs.add(friendIdPair);
                try {
                    // Form-encodes the two pairs as the POST body.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    try {

                        HttpResponse response = httpClient.execute(httpPost);
                        HttpEntity httpEntity = response.getEntity();
                        InputStream is = httpEntity.getContent();
                        InputStreamReader inputStreamReader = new InputStreamReader(is);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder builder = new StringBuilder();
                        String line;
                        // Joins the reply lines without separators, which is enough for a JSON
                        // body.
                        while ((line = bufferedReader.readLine()) != null) {
                            builder.append(line);

                        }

                        String jsonResult = builder.toString();
                        Log.v("contactlistreqresponse", jsonResult);
                        JSONparsedata(jsonResult);
                        // The server's "error" string is returned, so "false" means success. If
                        // the body was not valid JSON, it is "".
                        return error;

                    } catch (ClientProtocolException e) {
                        System.out.println("First Exception caz of HttpResponese :" + e);
                        e.printStackTrace();

                    } catch (IOException e) {
                        System.out.println("Second Exception caz of HttpResponse :" + e);
                        e.printStackTrace();

                    }

                } catch (UnsupportedEncodingException e) {
                    System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + e);
                    e.printStackTrace();
                }
                // A network or encoding failure gives null; onPostExecute then closes the dialog.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // After a removal the dialog stays open on purpose. It is dismissed in the callbacks
                // of hitblockuserapi.
                if ("false".equals(result)) {
                    // Overwrites the server's message, so the reply text is not shown after a
                    // removal.
                    message = "Contatact removed Successfully";
                    hitblockuserapi();
                } else {
                    dialog.dismiss();
                }
                // When the server returns an error, the message is shown.
                if ("true".equals(result)) {
                    Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onProgressUpdate(Void... values) {

                dialog.cancel();
                Toast.makeText(_context, "Connection Lost or Server not responding. Try Later.", Toast.LENGTH_LONG).show();
                cancel(true);
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(userId, friendId);
    }

    /**
     * Sent after a successful removal, this posts the same user_id and friend_id to the block
     * service through Volley. The response callbacks run on the main thread, and the dialog is
     * dismissed in the success, JSON-error and network-error paths.
     */
    public void hitblockuserapi() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/service/blockUser.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            error = jsonObject.optString("error");
                            // Only an "error" of "false" shows the toast and calls the fragment's
                            // refresh; other values just close the dialog.
                            if (error.equals("false")) {
                                Toast.makeText(_context, "User is in your blocked member list at button Change", Toast.LENGTH_LONG).show();
                                frag.refresh();
                            }
                            dialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("token", String.valueOf(error.getMessage()));
                        dialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userid);
                params.put("friend_id", matchlistuserid);
                return params;
            }
        };
        // A new request queue is created on each call.
        RequestQueue queue = Volley.newRequestQueue(_context);
        queue.add(postRequest);
    }

    /**
     * Copies "error" and "message" from the reply. Keys that are missing become empty strings.
     * Invalid JSON leaves error empty and message unchanged.
     */
    public void JSONparsedata(String jsonResult) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            error = jsonObject.optString("error");
            message = jsonObject.optString("message");

        } catch (JSONException e) {
            e.printStackTrace();
            error = "";
        }
    }
    /**
     * Shows a dialog from the call notification layout whose OK text closes it; it uses a local
     * dialog, separate from the progress dialog field.
     */
    public void showCallingAlert() {
        final Dialog dialog = new Dialog(_context);
        dialog.setContentView(R.layout.call_notification_layout);
        final TextView tvok = dialog.findViewById(R.id.tv_ok);
        dialog.show();
        tvok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
