package com.beltelio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.beltelio.R;
import com.beltelio.chat.bean.RecentChat;
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.chat.utility.Utils;
import com.beltelio.database.DatabaseHandler;
import com.beltelio.utils.Log;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RecentAdapter extends BaseAdapter {
    Context context;
    private ArrayList<RecentChat> arrayLst;
    private LayoutInflater inflater = null;
    private SparseBooleanArray mSelectedItemsIds;
    Typeface typeface;
    DatabaseHandler db;
    ArrayList<String> protectedlist = new ArrayList<String>();
    String Type;

    public RecentAdapter(Context context,
                         ArrayList<RecentChat> arrayLst, String type) {
        this.arrayLst = arrayLst;
        db = new DatabaseHandler(context);
        this.context = context;
        Type = type;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The protected-user list is read once at construction and is not refreshed afterwards.
        protectedlist = SharedPrefrence.getInstance(context.getApplicationContext()).getList("protected_users");
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/gillsans.ttf");
        mSelectedItemsIds = new SparseBooleanArray();

    }

    @Override
    public int getCount() {
        Log.e("AsasasasaS", " sdsds   " + arrayLst.size());
        return arrayLst.size();
    }

    @Override
    public Object getItem(int arg0) {
        return arrayLst.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.e("asasasasas", "dataa");
        Holder holder = new Holder();
        RecentChat recentChat = arrayLst.get(position);

        // Type is fixed for the adapter's lifetime. Only "ALL" and "SMS" inflate a view, so any
        // other value leaves convertView as the recycled view or null, and the chatCount lookup
        // below then works on that view.
        switch (Type) {
            case "ALL":
                // A new view is inflated on every call and the recycled convertView is ignored, so
                // every field of the holder is looked up afresh for each row.
                convertView = inflater.inflate(R.layout.message_srceen, parent, false);
                holder.contactNameAll = convertView
                        .findViewById(R.id.tv_contactname);

                holder.contactNameAll.setText(recentChat.getName());

                holder.lastStatus = convertView.findViewById(R.id.lastStatus);
                holder.lastStatus.setText(recentChat.getLastMessage());

                holder.ll = convertView.findViewById(R.id.ll);
                holder.time = convertView.findViewById(R.id.time);
                String time = recentChat.getTime();
                holder.time.setText(time);
                holder.mute = convertView.findViewById(R.id.mute);
                holder.mute.setVisibility(View.GONE);
                holder.iv_profile = convertView.findViewById(R.id.iv_profile);
                // Category codes select the group or broadcast icon
                switch (recentChat.getCategory()) {
                    case "8001":
                        holder.iv_profile.setBackgroundResource(R.drawable.ic_broadcast_icon);
                        break;
                    case PreferenceConstants.MESSAGE_TYPE_BROADCAST_CHAT:
                        holder.iv_profile.setBackgroundResource(R.drawable.ic_broadcast_icon);
                        break;
                    case PreferenceConstants.MESSAGE_TYPE_GROUP_CHAT:
                        holder.iv_profile.setBackgroundResource(R.drawable.ic_group);
                        break;
                }
                String url = recentChat.getUrl();
                // Null or empty URLs skip loading, so the profile image keeps whatever the layout
                // or the category switch set.
                if (url != null && !url.equalsIgnoreCase("")) {
                    Glide.with(context)
                            .load(url)
                            .dontAnimate()
                            .placeholder(R.drawable.profileimage2)
                            .error(R.drawable.profileimage2)
                            .into(holder.iv_profile);

                }

                // Selected rows get the list selector colour and unselected rows get 0, a fully
                // transparent colour, so a row that is no longer selected does not keep a stale
                // highlight.
                holder.ll.setBackgroundColor((mSelectedItemsIds.get(position)) ? context.getResources().getColor(R.color.listselector) : 0);
                // For selected rows the fixed colour set last overrides the resource colour set
                // just above.
                if (mSelectedItemsIds.get(position)) {
                    holder.ll.setBackgroundColor(context.getResources().getColor(R.color.listselector));
                    holder.ll.setBackgroundColor(Color.parseColor("#BBE9EF"));
                }
                break;
            case "SMS":
                convertView = inflater.inflate(R.layout.recent_list_item, null);
                holder.contactNameP = convertView
                        .findViewById(R.id.tv_contactName);
                String name = recentChat.getName();
                String contactName = Utils.contactExists(context, name);
                holder.contactNameP.setText(contactName);

                break;
        }


        holder.chatCount = convertView.findViewById(R.id.chatCount);
        // A missing, non-numeric or non-positive count hides the badge but keeps its space,
        // because INVISIBLE still reserves layout room.
        if (getCount(recentChat.getChatCount()).equals("VISIBLE")) {
            String count = recentChat.getChatCount();
            // The badge size follows the digit count: 1 digit is 9 by 9, 2 digits are 17 by 17,
            // and 3 or more are 26 by 26.
            if (count.length() == 1) {
                holder.chatCount.setHeight(9);
                holder.chatCount.setWidth(9);
                holder.chatCount.setTextSize(13);

            } else if (count.length() == 2) {

                holder.chatCount.setHeight(17);
                holder.chatCount.setWidth(17);
                holder.chatCount.setTextSize(12);
            } else {

                holder.chatCount.setHeight(26);
                holder.chatCount.setWidth(26);
                holder.chatCount.setTextSize(12);
            }
            holder.chatCount.setText(count);
            holder.chatCount.setVisibility(View.VISIBLE);
        } else {
            holder.chatCount.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }

    /**
     * The adapter's own list is cleared and refilled in place, so the caller's list passed to the
     * constructor changes too. Passing that same list as newList would empty it before it is
     * copied.
     */
    public void updateItem(ArrayList<RecentChat> newList) {
        arrayLst.clear();
        arrayLst.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * Returns "VISIBLE" only for a string that parses to an int greater than 0. Null, empty,
     * non-numeric, zero and negative values all return "INVISIBLE".
     */
    public String getCount(String count) {
        try {
            if (Integer.parseInt(count) > 0) {
                return "VISIBLE";
            }
        } catch (Exception e) {
            return "INVISIBLE";
        }
        return "INVISIBLE";
    }

    public class Holder {
        TextView contactNameP, contactNameAll;
        ImageView mute;
        TextView chatCount, lastStatus, groupName, time;
        LinearLayout ll;
        CircleImageView iv_profile;

    }

    /**
     * Selection is keyed by row position, not by chat, so after updateItem reorders or shortens
     * the list the stored positions may point at different rows.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Deselected positions are removed rather than stored as false, so getSelectedCount equals the
     * number of selected rows.
     */
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live array, and removeSelection replaces it, so a caller holding an old
     * reference will not see later changes.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

}
