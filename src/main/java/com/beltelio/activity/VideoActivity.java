/*
 * Plays a video from an intent extra with the system media controls, starting playback right away.
 */
package com.beltelio.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.beltelio.R;

/** Plays the video at the extra "videourl", titled with "slanguage". */
public class VideoActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		((TextView) findViewById(R.id.video_title)).setText(getIntent().getStringExtra("slanguage"));
		VideoView video = findViewById(R.id.video_view);
		video.setMediaController(new MediaController(this));
		// String.valueOf turns a missing extra into the text "null" rather than passing null to
		// Uri.parse, which would throw.
		video.setVideoURI(Uri.parse(String.valueOf(getIntent().getStringExtra("videourl"))));
		video.start();
	}
}
