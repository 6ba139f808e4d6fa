/*
 * Posts a new user's username, mobile, email and country to the backend. On success it saves the
 * returned id and moves to OTPActivity with the username and country. The username is also kept in
 * a static field so it outlives this screen, which finishes after success.
 */
package com.beltelio.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beltelio.R;
import com.beltelio.utils.FormPost;

import org.json.JSONObject;

/**
 * Registers a new user (username, mobile, email, country), then asks for the code texted to the
 * mobile (OTPActivity).
 */
public class NewUserRegistration extends AppCompatActivity {

	/** The username being registered; OTPActivity's resend posts it. */
	public static String userName;

	EditText username, mobile, email, country;
	TextView errtxt;
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user_registration);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		username = findViewById(R.id.username_EditText);
		mobile = findViewById(R.id.mobile_EditText);
		email = findViewById(R.id.email_EditText);
		country = findViewById(R.id.country_EditText);
		errtxt = findViewById(R.id.errortext);
	}

	public void registerBtnClick(View view) {
		final String user = username.getText().toString().trim();
		final String cname = country.getText().toString().trim();
		String phone = mobile.getText().toString().trim();
		String mail = email.getText().toString().trim();
		// All four fields are trimmed and must be non-empty. Nothing checks the format of the
		// mobile number or email here, so the backend's failure text is what the user sees for bad
		// values.
		if (user.isEmpty() || phone.isEmpty() || mail.isEmpty() || cname.isEmpty()) {
			errtxt.setText("Please fill in all the fields");
			return;
		}
		errtxt.setText("");
		// registered dismisses this dialog first, whatever the outcome.
		dialog = ProgressDialog.show(this, "", " Please wait...", true);
		new FormPost("https://portal.example/beltelio/register.php", reply -> registered(reply, user, cname))
				.execute("username", user, "mobile", phone, "email", mail, "country", cname);
	}

	/**
	 * FormPost.failure gives null on success; any other value is shown, and the form stays open
	 * for another try.
	 */
	private void registered(JSONObject reply, String user, String cname) {
		dialog.dismiss();
		String failure = FormPost.failure(reply);
		if (failure != null) {
			errtxt.setText(failure);
			return;
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		editor.putString("id", reply.optJSONObject("data").optString("id"));
		// commit is synchronous, so the id is saved before OTPActivity starts.
		editor.commit();
		userName = user;
		Intent otp = new Intent(this, OTPActivity.class);
		// The country travels as "cname", the same extra name ProfileActivity reads to fill an
		// empty country.
		otp.putExtra("cname", cname);
		otp.putExtra("username", user);
		startActivity(otp);
		// Finishing takes the form off the back stack after a successful registration.
		finish();
	}
}
