/*
 * Shows a user's profile from the starting intent's extras. It falls back on an empty bundle, so a
 * missing extra reads as blank instead of failing. A tap opens VideoActivity with that user's
 * video and spoken language.
 */
package com.beltelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.beltelio.R;
import com.bumptech.glide.Glide;

/**
 * The profile of a user that a list row carries in its bundle. The default pref
 * "infoactivitycheck" says whether it came from the match list or from a contact.
 */
public class InfoActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		final Bundle info = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		// Any value other than "matchlist", including an unset pref, gives the title "Contact".
		String from = PreferenceManager.getDefaultSharedPreferences(this).getString("infoactivitycheck", "");
		((TextView) findViewById(R.id.info_title)).setText("matchlist".equals(from) ? "Match" : "Contact");
		((TextView) findViewById(R.id.info_username)).setText(info.getString("username", ""));
		((TextView) findViewById(R.id.info_details)).setText(info.getString("gender", "") + ", " + info.getString("age", "")
				+ "\n" + info.getString("country", "") + " (" + info.getString("distance", "") + " km)"
				+ "\nSpeaks " + info.getString("motherlang", "") + ", " + info.getString("otherlang", ""));
		// A null or failing picture URL shows the default profile image.
		Glide.with(this).load(info.getString("picurl")).placeholder(R.drawable.profileimage2)
				.error(R.drawable.profileimage2).into((ImageView) findViewById(R.id.info_picture));
		// Reads from the same bundle when tapped; a missing "video_url" or "slang" passes an empty
		// string.
		findViewById(R.id.info_video).setOnClickListener(v -> startActivity(new Intent(this, VideoActivity.class)
				.putExtra("videourl", info.getString("video_url", "")).putExtra("slanguage", info.getString("slang", ""))));
	}
}
