/*
 * Posts a report with the signed-in user's id, the reported username and a reason, once both
 * fields are non-blank. The dialog closes on any reply, and the screen finishes only on success.
 */
package com.beltelio.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.beltelio.R;
import com.beltelio.utils.FormPost;

import org.json.JSONObject;

/** Reports a user, with a reason, to the backend. */
public class ReportAbuse extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_abuse);
		final EditText user = findViewById(R.id.report_user);
		final EditText reason = findViewById(R.id.report_reason);
		findViewById(R.id.report_send).setOnClickListener(v -> {
			// Both texts are trimmed, so whitespace alone counts as empty.
			if (user.getText().toString().trim().isEmpty() || reason.getText().toString().trim().isEmpty()) {
				Toast.makeText(this, "Please enter the user and the reason", Toast.LENGTH_LONG).show();
				return;
			}
			final ProgressDialog dialog = ProgressDialog.show(this, "", " Please wait...", true);
			new FormPost("https://app-server.example/api/reportAbuse.php", (JSONObject reply) -> {
				dialog.dismiss();
				String failure = FormPost.failure(reply);
				// On success the backend's "message" is shown. On failure the failure text is
				// shown, and the form stays for another try.
				Toast.makeText(this, failure != null ? failure : reply.optString("message"), Toast.LENGTH_LONG).show();
				if (failure == null) {
					finish();
				}
			}).execute("user_id", PreferenceManager.getDefaultSharedPreferences(this).getString("id", ""),
					"username", user.getText().toString().trim(), "reason", reason.getText().toString().trim());
		});
	}
}
