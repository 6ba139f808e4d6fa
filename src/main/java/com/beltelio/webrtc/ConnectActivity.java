// Stands in for the app's WebRTC video call screen: the media engine and its signalling server are
// not in this source and are not rebuilt. It shows whom the call is to and ends on "End call".
package com.beltelio.webrtc;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.beltelio.R;

/** The video call to the extra "user_name", placed by the signed-in user "user_id". */
public class ConnectActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		((TextView) findViewById(R.id.connect_name)).setText("Video call with " + getIntent().getStringExtra("user_name"));
		// Ending only closes this screen; nothing else is torn down here.
		findViewById(R.id.connect_end).setOnClickListener(v -> finish());
	}
}
