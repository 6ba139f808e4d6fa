/*
 * Settings-style fragment that lists a fixed set of menu labels through ChangeFragmentAdapter. The
 * list is rebuilt when the view is created, on each resume, and whenever a local broadcast with
 * action com.beltelio.contact.requestf arrives. The receiver is registered in onResume and
 * unregistered in onPause, so these broadcasts refresh the list only while the fragment is
 * resumed.
 */
package com.beltelio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltelio.R;
import com.beltelio.adapter.ChangeFragmentAdapter;

import java.util.ArrayList;

public class ChangeFragment extends Fragment {
    /**
     * Labels appear in this order, and one entry is an explanatory sentence rather than an action.
     */
    String[] Listviewfunctions = {"Edit Your Profile", "Edit Your Preferences", "Contactlist Request",
            "Invite User to Contact Safe", "Report Abuse a User", "Do Not Disturb Service", "When do not disturb is enabled you disappear out of other users matchlist and are only able to be contacted out of private Contactlist",
            "Blocked User List", "About", "HELP", "Logout"};
    ArrayList<String> arraylist = new ArrayList<>();
    ArrayAdapter<String> adapter;
ListView listview;
String badgetext;
    public ChangeFragment() {
        // Required empty public constructor
    }
    public static ChangeFragment newInstance() {
        ChangeFragment fragment = new ChangeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
       listview = view.findViewById(R.id.list_view);
// listview has to be assigned before showlistview runs, because showlistview dereferences it.
showlistview();
    }

    private BroadcastReceiver requestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


showlistview();
        }
    };
    @Override
    public void onPause() {
        super.onPause();

        // Any exception here is printed and swallowed, so pausing carries on.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(requestReceiver);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();

showlistview();

        try {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(requestReceiver,
                    new IntentFilter("com.beltelio.contact.requestf"));
        }catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds a new adapter on every call, so each refresh rebinds the whole list along with the
     * current badgetext.
     */
    public void showlistview() {


        registerForContextMenu(listview);
        ChangeFragmentAdapter listadapter = new ChangeFragmentAdapter(getActivity(), Listviewfunctions,badgetext);
        listview.setAdapter(listadapter);
        listadapter.notifyDataSetChanged();

    }

}
