/*
 * Callback that reports a long-pressed item's list position and id.
 */
package com.beltelio;

public interface LongClickListener {
    void onLongClick(int position, String id);
}
