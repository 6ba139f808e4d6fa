/*
 * Shows the pending contact requests for the signed-in user. onCreate reads the user id from
 * preferences and calls sendPostRequest, whose background task posts it to the server.
 * JSONparsedata turns the reply into RequestModel entries in the requests list. onPostExecute then
 * closes the progress dialog and stores the request count in app preferences. When the reply's
 * "error" is "false" or "true", it builds the list through showlistview, where tapping a row opens
 * InfoActivity for that user.
 */
package com.beltelio.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beltelio.Model.RequestModel;
import com.beltelio.R;
import com.beltelio.adapter.RequestAdapter;
import com.beltelio.chat.utility.SharedPrefrence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListRequest extends AppCompatActivity {

    /**
     * error and message are written by JSONparsedata on the background thread and read afterwards
     * in onPostExecute.
     */
    String userid, message, error, error1;
    SharedPreferences appSharedPrefs;
    ProgressDialog dialog, dialog1;
    ArrayList<String> arraylist = new ArrayList<String>();
    ListView listview;
    String[] contact_id, contact_username, contact_profilepicsurl;
    Bitmap[] contact_profilepics;
    ArrayAdapter<String> adapter;
    HashMap<String, String> hm;
    int len;
    /**
     * Shared state: the background parse clears and refills it, while the adapter and click
     * handler read it on the main thread.
     */
    ArrayList<RequestModel> requests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list_request);
        requests = new ArrayList<>();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        userid = appSharedPrefs.getString("id", "");
        sendPostRequest(userid);
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                // The toast runs only when the intent has extras and its "message" extra is
                // non-empty.
                if (!getIntent().getStringExtra("message").equalsIgnoreCase("")) {
                    Toast.makeText(this, "" + getIntent().getStringExtra("message"), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    public void showlistview() {
        listview = findViewById(R.id.list_view2);
        registerForContextMenu(listview);
        // The adapter variable hides the field of the same name, so that field is never set here.
        RequestAdapter adapter = new RequestAdapter(this, requests);
        listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
                // The row position indexes requests directly, so the list must not change between
                // binding and the click.
                Intent in = new Intent(ContactListRequest.this, InfoActivity.class);
                in.putExtra("username", requests.get(pos).getUsername());
                startActivity(in);
            }
        });
    }

    public void sendPostRequest(String userId) {
        // Opened on the main thread before the task starts; onPostExecute or onProgressUpdate
        // closes it.
        dialog = ProgressDialog.show(this, "", " Please wait...", true);

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://backend.example/service/getContactRequest.php");
                String userid = params[0];
                BasicNameValuePair uid = new BasicNameValuePair("user_id", userid);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(uid);
                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    try {

                        HttpResponse response = httpClient.execute(httpPost);
                        HttpEntity httpEntity = response.getEntity();
                        InputStream is = httpEntity.getContent();
                        InputStreamReader inputStreamReader = new InputStreamReader(is);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder builder = new StringBuilder();
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {

                            builder.append(line);
                        }

                        String jsonResult = builder.toString();
                        Log.v("contactlistreqresponse", jsonResult);
                        JSONparsedata(jsonResult);
                        // If the reply was not JSON, error keeps its earlier value, which is null
                        // on the first run.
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
                // No reply: onProgressUpdate tells the user and cancels the task.
                publishProgress();
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                dialog.dismiss();
                SharedPrefrence prefs=SharedPrefrence.getInstance(getApplicationContext());
                // Stores the number of parsed requests as a string on each completed run; for
                // example, a reply with three entries stores "3".
                prefs.setValue("contact_request", ""+requests.size());
                // Both "false" and "true" show the list; on "true" JSONparsedata has cleared
                // requests and added nothing, so the list is empty.
                if ("false".equals(result)) {
                    Toast.makeText(getApplicationContext(), "Updated Successfully", Toast.LENGTH_LONG).show();
                    showlistview();
                }
                if ("true".equals(result)) {
                    showlistview();
                }

            }

            @Override
            protected void onProgressUpdate(Void... values) {

                // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so a
                // failed connection does not store a count.
                dialog.cancel();
                Toast.makeText(getApplicationContext(), "Connection Lost or Server not responding. Try Later.", Toast.LENGTH_LONG).show();
                cancel(true);
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(userId);
    }

    public void JSONparsedata(String jsonResult) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            // The list is cleared only after the reply parses as JSON; unparseable text keeps the
            // previous entries.
            requests.clear();
            error = jsonObject.optString("error");
            message = jsonObject.optString("message");
            if (error.equals("false")) {
                // A missing "data" array or entry field throws JSONException, caught below, which
                // keeps the entries added so far. For a two-entry array, the three arrays get
                // length 2 and two models are added.
                JSONArray jArray = jsonObject.getJSONArray("data");
                contact_id = new String[jArray.length()];
                contact_username = new String[jArray.length()];
                contact_profilepicsurl = new String[jArray.length()];
                for (int i = 0; i < jArray.length(); i++) {
                    RequestModel requestModel = new RequestModel();
                    contact_id[i] = jArray.getJSONObject(i).getString("id");
                    contact_username[i] = jArray.getJSONObject(i).getString("username");
                    contact_profilepicsurl[i] = jArray.getJSONObject(i).getString("photo");
                    requestModel.setUser_id(contact_id[i]);
                    requestModel.setProfilepic(contact_profilepicsurl[i]);
                    requestModel.setUsername(contact_username[i]);
                    requests.add(requestModel);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()) {
            // The toolbar's up button acts like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
