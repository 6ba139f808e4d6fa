/*
 * Binds one switch to the "use_video" preference. It starts from the stored value and writes each
 * toggle back at once, so there is no save step.
 */
package com.beltelio.activity;

import android.os.Bundle;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.beltelio.R;
import com.beltelio.utils.PreferencesProviderWrapper;

/** The app preferences that the app reads: whether calls use video. */
public class PreferencesActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences);
		final PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(this);
		Switch useVideo = findViewById(R.id.use_video);
		useVideo.setChecked(prefs.getPreferenceBooleanValue("use_video"));
		// The listener is attached after setChecked, so the initial load does not write the value
		// back.
		useVideo.setOnCheckedChangeListener((button, checked) -> prefs.setPreferenceBooleanValue("use_video", checked));
	}
}
