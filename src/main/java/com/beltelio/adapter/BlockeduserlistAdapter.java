/*
 * Backs a list view with the blocked users it is given, one row each, and lets each row unblock
 * its user. getView fills a row and wires its Unblock button to unblock. unblock posts the
 * signed-in user's id and the friend's id with Volley. Only a reply whose "error" is "false"
 * removes that user from the list and refreshes the view. The list is the caller's own reference,
 * so the caller sees removals too.
 */
package com.beltelio.adapter;

import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beltelio.Model.RequestModel;
import com.beltelio.R;
import com.beltelio.activity.BlockedUserList;
import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rows of the blocked users: name, photo, and "Unblock", which the backend carries out. */
public class BlockeduserlistAdapter extends BaseAdapter {

    private final BlockedUserList activity;
    private final List<RequestModel> list;

    public BlockeduserlistAdapter(BlockedUserList activity, List<RequestModel> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids shift after a removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view in the row, the click listener included, is set again
        // for the current position.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.blockeduser_listview, parent, false);
        }
        final RequestModel user = list.get(position);
        ((TextView) convertView.findViewById(R.id.username)).setText(user.getUsername());
        Glide.with(activity).load(user.getProfilepic()).dontAnimate().placeholder(R.drawable.profileimage2)
                .error(R.drawable.profileimage2).into((ImageView) convertView.findViewById(R.id.prfile_pic));
        // The listener captures this row's user, not its position, so a removal elsewhere cannot
        // make it unblock the wrong entry.
        convertView.findViewById(R.id.unblock).setOnClickListener(v -> unblock(user));
        return convertView;
    }

    private void unblock(final RequestModel user) {
        final String userid = PreferenceManager.getDefaultSharedPreferences(activity).getString("id", "");
        Volley.newRequestQueue(activity).add(new StringRequest(Request.Method.POST,
                "https://app-server.example/api/unblockUser.php", response -> {
            try {
                JSONObject reply = new JSONObject(response);
                // The backend's message is shown whatever the outcome. Only an "error" of "false"
                // removes the row, and a reply that is not JSON is only logged.
                Toast.makeText(activity, reply.optString("message"), Toast.LENGTH_LONG).show();
                if ("false".equals(reply.optString("error"))) {
                    list.remove(user);
                    notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> Toast.makeText(activity, "Check your internet connection", Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley builds these parameters when it sends the request; userid was read from
                // the "id" pref when the button was tapped.
                params.put("user_id", userid);
                params.put("friend_id", user.getUser_id());
                return params;
            }
        });
    }
}
