/*
 * Adapts a list of CallLogs to rows. getView fills in the number, a direction label, the date,
 * time and duration, and the selection highlight, and binds a tap to the fragment's placeCall.
 * Selection is kept apart in a SparseBooleanArray keyed by row position; toggleSelection changes
 * it and the two getters read it.
 */
package com.beltelio.chat.adapter;

import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltelio.R;
import com.beltelio.activity.MyHistoryFragment;
import com.beltelio.chat.bean.CallLogs;
import com.beltelio.chat.utility.PreferenceConstants;

import java.util.ArrayList;

/** The rows of a call log ("ALL" or "MISSED"): who, when, how long, which way; a tap calls back. */
public class CallDetailAdapter extends BaseAdapter {

    private final MyHistoryFragment frag;
    private final ArrayList<CallLogs> list;
    /**
     * Holds positions in list, not calls, and stores only true entries, so its size equals the
     * number of selected rows.
     */
    private final SparseBooleanArray selected = new SparseBooleanArray();

    public CallDetailAdapter(MyHistoryFragment frag, ArrayList<CallLogs> list, String type) {
        this.frag = frag;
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
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row and inflates call_log_row only when none is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_log_row, parent, false);
        }
        final CallLogs call = list.get(position);
        // Missed is tested first. Any type that is neither missed nor incoming is labelled
        // "Outgoing".
        boolean missed = call.getCallType() == PreferenceConstants.MISSED_TYPE;
        TextView name = convertView.findViewById(R.id.call_name);
        name.setText(call.getNumber());
        name.setTextColor(missed ? Color.RED : Color.BLACK);
        ((TextView) convertView.findViewById(R.id.call_type)).setText(missed ? "Missed"
                : call.getCallType() == PreferenceConstants.INCOMING_TYPE ? "Incoming" : "Outgoing");
        ((TextView) convertView.findViewById(R.id.call_when)).setText(call.getDate() + " " + call.getTime() + "  " + call.getDuration());
        // Resetting to transparent is needed because a recycled row would otherwise keep the
        // previous row's highlight.
        convertView.setBackgroundColor(selected.get(position) ? 0xFFBBE9EF : Color.TRANSPARENT);
        // The listener is set again on every bind, so a recycled row calls back this row's number
        // and not the old one.
        convertView.setOnClickListener(v -> frag.placeCall(call.getNumber()));
        return convertView;
    }

    public void toggleSelection(int position) {
        // Deleting, rather than storing false, keeps getSelectedCount equal to the number of
        // highlighted rows.
        if (selected.get(position)) {
            selected.delete(position);
        } else {
            selected.put(position, true);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * Returns the adapter's own array, so changes made by the caller alter the highlight on the
     * next redraw.
     */
    public SparseBooleanArray getSelectedIds() {
        return selected;
    }
}
