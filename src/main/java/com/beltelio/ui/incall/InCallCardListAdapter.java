/*
 * Shows each session of a conference call as one card in a list, reading straight from the
 * caller's list of call sessions so that row count and order follow that list. Each getView call
 * inflates a fresh card and fills in the contact name and the hold state. It then wires the card's
 * hold and end controls back to InCallConference, which also drives the card's elapsed-time
 * display.
 */
package com.beltelio.ui.incall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltelio.R;
import com.beltelio.api.SipCallSession;
import com.beltelio.api.SipUri;
import com.beltelio.chat.utility.Utils;

import java.util.ArrayList;

public class InCallCardListAdapter extends BaseAdapter {

    private final InCallConference inCallConference;
    /**
     * The caller's list is kept by reference, not copied, so later changes to it show up here only
     * once the list view asks the adapter again.
     */
    private final ArrayList<SipCallSession> callLog;
    private LayoutInflater inflater;
    private Context context;

    public InCallCardListAdapter(InCallConference inCallConference, ArrayList<SipCallSession> callLog) {
        this.inCallConference = inCallConference;
        this.callLog = callLog;
        this.context = inCallConference.getContext();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return callLog.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The session at this position is read again each time it is needed rather than being kept
        // in a local variable.
        callLog.get(position);

        View card = inflater.inflate(R.layout.ui_conference_calling_user, null);

        TextView username = card.findViewById(R.id.username);
        TextView callStatusText = card.findViewById(R.id.callStatusText);
        final LinearLayout controllerView = card.findViewById(R.id.controller_view);
        LinearLayout viewHoldCall = card.findViewById(R.id.viewHoldCall);
        LinearLayout viewEndCall = card.findViewById(R.id.viewEndCall);
        final ImageView holdButton = card.findViewById(R.id.holdButton);

        // Both click listeners look up the session at click time through the captured position, so
        // they act on whatever session sits at that index when the user taps.
        viewHoldCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hold button view is passed along so InCallConference can change its icon
                // when it toggles hold.
                inCallConference.holdUnholdUser(callLog.get(position), holdButton);
            }
        });

        viewEndCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inCallConference.unholdAndEndCall(callLog.get(position));
            }
        });

        // Media status 2 marks a held call
        if (callLog.get(position).isActive() && callLog.get(position).getMediaStatus() == 2) {
            callStatusText.setText("On Hold");
            holdButton.setImageResource(R.drawable.ic_hold_call_clicked);
        } else {
            holdButton.setImageResource(R.drawable.ic_hold_call_normal);
        }

        // A null contact leaves the username text as the layout's default.
        String remoteContact = callLog.get(position).getRemoteContact();
        if (remoteContact != null) {
            remoteContact = Utils.formatRosterJID(SipUri.getDisplayedSimpleContact(remoteContact));
            username.setText(remoteContact);
        }

        // This runs after the hold label is set, so anything it writes to the status text comes
        // last in this bind.
        inCallConference.updateElapsedTimer(callLog.get(position), controllerView, callStatusText);

        return card;
    }


}
