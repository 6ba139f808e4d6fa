/*
 * Loads the signed-in user's profile from the backend into the form on creation, and posts the
 * edited form back on save. The user id is the "id" pref saved at login or registration. loaded
 * fills the fields, and saved either shows the failure text or confirms and finishes.
 */
package com.beltelio.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beltelio.R;
import com.beltelio.ui.SipHome;
import com.beltelio.utils.FormPost;

import org.json.JSONObject;

/**
 * The user's profile (gender, date of birth, country, languages, and whether others may call),
 * loaded from and saved to the backend. After sign-up ("edityourprofile" is "Signup") saving opens
 * SipHome; otherwise it returns.
 */
public class ProfileActivity extends AppCompatActivity {

	EditText gender, dob, country, motherLanguage, otherLanguage;
	CheckBox notForCalls;
	TextView errtxt;
	ProgressDialog dialog;
	String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		gender = findViewById(R.id.gender_EditText);
		dob = findViewById(R.id.dob_EditText);
		country = findViewById(R.id.country_EditText);
		motherLanguage = findViewById(R.id.mother_language_EditText);
		otherLanguage = findViewById(R.id.other_language_EditText);
		notForCalls = findViewById(R.id.contact_me);
		errtxt = findViewById(R.id.errortext);
		userid = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("id", "");
		// The load starts as soon as the screen opens, with no progress dialog, so the fields stay
		// blank until the reply arrives.
		new FormPost("https://portal.example/beltelio/getProfile.php", this::loaded).execute("user_id", userid);
	}

	private void loaded(JSONObject reply) {
		// A null reply, or one without a "data" object, is treated as a lost connection and leaves
		// the form empty.
		JSONObject data = reply == null ? null : reply.optJSONObject("data");
		if (data == null) {
			errtxt.setText("Connection Lost or Server not responding. Try Later.");
			return;
		}
		gender.setText(data.optString("gender"));
		dob.setText(data.optString("dob"));
		String cname = getIntent().getStringExtra("cname");
		// If the server's country is empty and a "cname" extra is present, the extra fills the
		// field, as after registration. A non-empty server value always wins.
		country.setText(data.optString("country").isEmpty() && cname != null ? cname : data.optString("country"));
		motherLanguage.setText(data.optString("mother_language"));
		otherLanguage.setText(data.optString("other_language"));
		// The box is ticked only for exactly "T"; any other value, empty included, leaves it
		// clear. Saving sends "T" or "F" back.
		notForCalls.setChecked(data.optString("contact_me").equals("T"));
	}

	public void saveBtnClick(View view) {
		dialog = ProgressDialog.show(this, "", " Please wait...", true);
		// Each text field is trimmed before posting; nothing is validated here.
		new FormPost("https://portal.example/beltelio/updateProfile.php", this::saved).execute("user_id", userid,
				"gender", gender.getText().toString().trim(), "dob", dob.getText().toString().trim(),
				"country", country.getText().toString().trim(),
				"mother_language", motherLanguage.getText().toString().trim(),
				"other_language", otherLanguage.getText().toString().trim(),
				"contact_me", notForCalls.isChecked() ? "T" : "F");
	}

	private void saved(JSONObject reply) {
		dialog.dismiss();
		String failure = FormPost.failure(reply);
		if (failure != null) {
			errtxt.setText(failure);
			return;
		}
		Toast.makeText(getApplicationContext(), "Profile Updated", Toast.LENGTH_LONG).show();
		// Only when "edityourprofile" is "Signup" does saving also open SipHome; in every case
		// this screen finishes.
		if (PreferenceManager.getDefaultSharedPreferences(this).getString("edityourprofile", "").equals("Signup")) {
			startActivity(new Intent(this, SipHome.class));
		}
		finish();
	}
}
