/*
 * One-method callback contract whose onBackPressed returns a boolean.
 */
package com.beltelio.chat.listner;

public interface OnBackPressListener {
    public boolean onBackPressed();
}
