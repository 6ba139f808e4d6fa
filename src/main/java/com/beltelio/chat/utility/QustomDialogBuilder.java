/*
 * Builds an AlertDialog whose content is a custom inflated layout. The title, message and icon
 * setters write straight into that layout's views instead of the builder's defaults. Every setter
 * returns this so calls can be chained, and show hides the title row when no title text is
 * present.
 */
package com.beltelio.chat.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltelio.R;

public class QustomDialogBuilder extends AlertDialog.Builder {

    private TextView mTitle;
    private TextView mMessage;
    private ImageView mIcon;
    private Button mcancel, mokay;
    private View mDialogView, mDivider;

    /**
     * The layout is inflated and attached once here. Every later setter writes into the views
     * looked up below, so those views must exist in R.layout.qustom_dialog_layout.
     */
    public QustomDialogBuilder(Context context) {
        super(context);
        mDialogView = View.inflate(context, R.layout.qustom_dialog_layout, null);
        setView(mDialogView);
        mTitle = mDialogView.findViewById(R.id.alertTitle);
        mTitle.setGravity(Gravity.CENTER);
        mMessage = mDialogView.findViewById(R.id.message);
        mMessage.setGravity(Gravity.CENTER);
        mIcon = mDialogView.findViewById(R.id.icon);
        mDivider = mDialogView.findViewById(R.id.titleDivider);
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a colour name. For any
     * other string the exception is swallowed and the divider keeps its colour.
     */
    public QustomDialogBuilder setDividerColor (String color) {
        try{
            mDivider.setBackgroundColor(Color.parseColor(color));
        } catch (Exception e){

        }
        return this;
    }

    @Override
    public QustomDialogBuilder setTitle(CharSequence title) {
        try {
            mTitle.setText(title);
        } catch (Exception e) {

        }
        return this;
    }

    public QustomDialogBuilder setTitleColor(String color) {
        try{
            mTitle.setTextColor(Color.parseColor(color));
        } catch (Exception e){

        }
        return this;
    }

    @Override
    public QustomDialogBuilder setMessage(int message) {
        mMessage.setText(message);
        return this;
    }

    @Override
    public QustomDialogBuilder setMessage(CharSequence message) {
        mMessage.setText(message);
        return this;
    }

    @Override
    public QustomDialogBuilder setIcon(int icon) {
        mIcon.setImageResource(icon);
        return this;
    }

    @Override
    public QustomDialogBuilder setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        return this;
    }

    @Override
    public AlertDialog show() {
        if(mTitle.getText().equals("")){
            mDialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);
        }
        return super.show();
    }

}
