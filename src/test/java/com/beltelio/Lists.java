package com.beltelio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What an expandable list of users shows, and its rows as the screen lays them out. */
public class Lists {

    /** The users' names, in the list's order. */
    public static List<String> names(ExpandableListView list) {
        List<String> names = new ArrayList<>();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            // A null convertView builds a fresh row each time, so the text reflects the adapter's
            // current data.
            names.add(texts(list.getExpandableListAdapter().getGroupView(g, false, null, list)));
        }
        return names;
    }

    /** The texts a view shows, joined by "|". */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> parts = new ArrayList<>();
        // Children are read depth-first in layout order. Empty texts are dropped so no "||"
        // appears.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                parts.add(text);
            }
        }
        return String.join("|", parts);
    }

    /** Opens every user's row, lays the list out, and gives the row of that user. */
    public static View rowOf(ExpandableListView list, String name) {
        // The name must be listed. indexOf gives -1 otherwise.
        int group = names(list).indexOf(name);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            // Child 0 of a group only gets a row once that group is expanded.
            list.expandGroup(g);
        }
        // The list is measured and laid out by hand at 1080x4000 px. getChildAt only sees laid-out
        // rows, so the wanted row must fall within those 4000 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        // getChildAt counts from the first visible row, not from the top of the list.
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }
}
