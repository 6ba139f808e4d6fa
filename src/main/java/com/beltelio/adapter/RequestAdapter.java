package com.beltelio.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.beltelio.Model.RequestModel;
import com.beltelio.R;
import com.beltelio.activity.ContactListRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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

public class RequestAdapter extends BaseAdapter {
    /**
     * Only the most recent dialog is kept here, so a second click before the first request
     * finishes overwrites the reference and leaves the earlier dialog shown.
     */
    ProgressDialog dialog;
    private LayoutInflater inflater;
    private List<RequestModel> list;
    private ContactListRequest activity;
    String error, message = "";
    /**
     * Shared by every row and set by the last accept or decline click. The background task reads
     * it when it runs, so two quick clicks on different actions can send both requests to the same
     * endpoint.
     */
    Boolean AccpetAPI;
    SharedPreferences appSharedPrefs;
    String userid;
    int ps = 0;

    public RequestAdapter(ContactListRequest activity, List<RequestModel> list) {
        this.activity = activity;
        this.list = list;

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

        userid = appSharedPrefs.getString("id", "");
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int location) {
        // Returns the position, not the RequestModel, so callers must index the list themselves.
        return location;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled through the tag holder, so every value a row shows has to be set again
        // below for each position.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.contactrequest_listview, null);
            holder.accept = convertView.findViewById(R.id.accept);
            holder.decline = convertView.findViewById(R.id.decline);
            holder.username = convertView.findViewById(R.id.username);
            holder.profilepic = convertView.findViewById(R.id.prfile_pic);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.username.setText(list.get(position).getUsername());
        Glide
                .with(activity)
                .load(list.get(position).getProfilepic())
                .dontAnimate()
                .placeholder(R.drawable.profileimage2)
                .error(R.drawable.profileimage2)

                .into(holder.profilepic);

        // The listener captures position when the row is bound. If the list changes before a
        // click, the friend ID is taken from whatever item is now at that index.
        holder.accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AccpetAPI = true;
                dialog = ProgressDialog.show(activity, "",
                        " Please wait...", true);
                sendPostRequest(userid, list.get(position).getUser_id());
            }
        });

        holder.decline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AccpetAPI = false;
                dialog = ProgressDialog.show(activity, "",
                        " Please wait...", true);

                sendPostRequest(userid, list.get(position).getUser_id());
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView accept, decline;
        TextView username;
        ImageView profilepic;
    }


    @SuppressWarnings("deprecation")
    private void sendPostRequest(String userId, String friendId) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            // accept or decline, as tapped: AccpetAPI changes with the next tap
            final boolean accept = AccpetAPI;

            @Override
            protected String doInBackground(String... params) {

                // params[0] is the current user's ID and params[1] is the friend's ID.
                String userId = params[0];
                String friendId = params[1];

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = null;
                // Accept and decline share one task and differ only in the endpoint chosen here.
                if (accept)
                    httpPost = new HttpPost("https://server.example/api/acceptRequest.php");
                else
                    httpPost = new HttpPost("https://server.example/api/removeContact.php");

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("user_id", userId));
                nameValuePairs.add(new BasicNameValuePair("friend_id", friendId));

                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                } catch (UnsupportedEncodingException e) {
                    System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + e);
                    e.printStackTrace();
                    return null;
                }

                try {
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String bufferedStrChunk = "";
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        stringBuilder.append(bufferedStrChunk);
                    }
                    String responsestring = stringBuilder.toString();
                    Log.v("contactlistreqresponse", responsestring);
                    JSONparsedata(responsestring);
                    // Returns the server's "error" field as text, or "" when the reply does not
                    // parse.
                    return error;

                } catch (ClientProtocolException cpe) {
                    System.out.println("First Exception caz of HttpResponese :" + cpe);
                    cpe.printStackTrace();
                } catch (IOException ioe) {
                    System.out.println("Second Exception caz of HttpResponse :" + ioe);
                    ioe.printStackTrace();
                }

                // No reply: onProgressUpdate tells the user and cancels the task.
                publishProgress();
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // dismiss runs on the UI thread before the result is checked, so the dialog closes
                // whatever the outcome.
                dialog.dismiss();
                // The server reports success as error "false". The request list is then reloaded
                // through the activity for both accept and decline.
                if ("false".equals(result)) {
                    if (accept) {
                        Toast.makeText(activity, "Request Accepted",
                                Toast.LENGTH_LONG).show();
                        activity.sendPostRequest(userid);
                    } else {
                        Toast.makeText(activity, "Request Declined",
                                Toast.LENGTH_LONG).show();
                        activity.sendPostRequest(userid);
                    }
                }
                // When error is "true", the server's own message is shown.
                if ("true".equals(result)) {
                    Toast.makeText(activity, message,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                dialog.cancel();
                Toast.makeText(activity, "Connection Lost or Server not responding. Try Later.",
                        Toast.LENGTH_LONG).show();
                this.cancel(true);
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(userId, friendId);
    }

    // Reads "error" and "message" from the server's JSON response
    public void JSONparsedata(String JSONdata) {
        try {
            JSONObject jsonobject = new JSONObject(JSONdata);
            // optString yields an empty string for absent keys. If parsing fails, error is "".
            error = jsonobject.optString("error");
            message = jsonobject.optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
            error = "";
        }
    }
}
