/*
 * Screen that fetches the current user's blocked users from the server and shows them in a list.
 * onCreate reads the stored user id from default shared preferences, and hitapi posts it as
 * user_id through Volley. When the response's error field is the string "false", each entry of its
 * data array becomes a RequestModel, and showlistview binds the list through a new adapter. The
 * server message is toasted after every response that parses, whether or not it succeeded. Network
 * errors are only logged.
 */
package com.beltelio.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beltelio.Model.RequestModel;
import com.beltelio.R;
import com.beltelio.adapter.BlockeduserlistAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockedUserList extends AppCompatActivity {
    ListView listview;
    String[] blocked_userid;
    String[] blocked_username;
    String[] blocked_profilepicsurl;
    ArrayList<RequestModel> requests;
    String error, message;
    SharedPreferences appSharedPrefs;
    String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_user_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listview = findViewById(R.id.blockeduser_list_list_view);

        requests = new ArrayList<>();

        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(BlockedUserList.this);
        // Falls back to an empty string when no id is stored, so the request still goes out, with
        // an empty user_id.
        userid = appSharedPrefs.getString("id", "");

        hitapi();
    }

    public void showlistview() {
        registerForContextMenu(listview);
        BlockeduserlistAdapter listadapter = new BlockeduserlistAdapter(BlockedUserList.this, requests);
        listview.setAdapter(listadapter);
        listadapter.notifyDataSetChanged();

    }

    public void hitapi() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-server.example/api/getBlockedUsers.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // Cleared before parsing so that each response replaces the list
                            // contents instead of adding to them.
                            requests.clear();
                            error = jsonObject.optString("error");
                            message = jsonObject.optString("message");

                            // optString gives an empty string when error is missing, which is not
                            // "false"; the list then stays empty and only the message is shown.
                            if (error.equals("false")) {
                               Log.e("ghvghvhhghvgvhg",response);
                                // getJSONArray throws when data is absent, and the catch below
                                // then skips the toast as well.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                              blocked_userid = new String[jsonArray.length()];
                                blocked_username = new String[jsonArray.length()];
                                blocked_profilepicsurl = new String[jsonArray.length()];

                                // The three arrays and the model list are filled index for index.
                                // getString throws on any missing id, username or photo, which
                                // stops the loop before the list is shown.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    RequestModel blockedUser = new RequestModel();
                                    blocked_userid[i] = jsonArray.getJSONObject(i).getString("id");
                                    blocked_username[i] = jsonArray.getJSONObject(i).getString("username");
                                    blocked_profilepicsurl[i] = jsonArray.getJSONObject(i).getString("photo");
                                      blockedUser.setUser_id(blocked_userid[i]);
                                    blockedUser.setProfilepic(blocked_profilepicsurl[i]);
                                    blockedUser.setUsername(blocked_username[i]);
                                    requests.add(blockedUser);
                                }
                                // Binding runs only after the whole array has parsed.
                                showlistview();

                            }
                            Toast.makeText(BlockedUserList.this, message, Toast.LENGTH_LONG).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("token", String.valueOf(error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userid);
                return params;
            }
        };
        // A new request queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(BlockedUserList.this);
        requestQueue.add(stringRequest);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // handle arrow click here
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
