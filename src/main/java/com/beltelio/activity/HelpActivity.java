/*
 * Shows the static help screen from its layout, with no state or logic beyond inflating that view.
 */
package com.beltelio.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.beltelio.R;

/** The app's help text. */
public class HelpActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
