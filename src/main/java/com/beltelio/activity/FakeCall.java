/*
 * Shows the outgoing-call screen for a name passed in the "name" extra but places no call: the
 * status reads OUTGOING CALL and the timer is hidden. The screen finishes when the end button is
 * tapped or after a fixed delay, whichever comes first.
 */
package com.beltelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.beltelio.R;
import com.beltelio.chat.utility.SharedPrefrence;

public class FakeCall extends FragmentActivity {

    /**
     * The delay in milliseconds before the screen closes itself.
     */
    private static int CALL_TIME_OUT = 2500;
    private static final String TAG = "SPLASH";
    public static int screenWidth;
    public static int screenHeight;
    LinearLayout endButtonView;
    SharedPrefrence share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_call_outgoing);

        endButtonView=findViewById(R.id.endButtonView);
        TextView tv=findViewById(R.id.call_status_text);
        tv.setText("OUTGOING CALL");

        Chronometer chronometer=findViewById(R.id.elapsedTime);
        // INVISIBLE hides the timer but keeps its space, so the layout does not shift.
        chronometer.setVisibility(View.INVISIBLE);


        TextView usernametv=findViewById(R.id.contact_name_display_name);

        Intent intent=getIntent();
        // A missing extra yields null, which the TextView shows as empty text.
        usernametv.setText(intent.getStringExtra("name"));

        endButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The screen closes itself after CALL_TIME_OUT, which is 2500 ms, unless the end button
        // closes it first.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                finish();

            }
        }, CALL_TIME_OUT);

    }




}
