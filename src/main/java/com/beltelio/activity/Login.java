/*
 * Signs a user in against the backend and keeps the session. A user whose "xmpp_logged_in" value
 * is "true" skips the form. Otherwise the button posts the username and password, and loggedIn
 * either shows the failure text or saves the account for chat and calls, stores the returned user
 * id and opens SipHome. openHome finishes this screen, so back does not return to it.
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
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.ui.SipHome;
import com.beltelio.utils.FormPost;
import com.beltelio.utils.PreferencesProviderWrapper;
import com.beltelio.utils.PreferencesWrapper;

import org.json.JSONObject;

/**
 * Signs a user in with a username and password; a user still signed in goes straight to SipHome.
 */
public class Login extends AppCompatActivity {

	EditText username, password;
	TextView errtxt;
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked before setContentView, so a signed-in user never sees the form. The return stops
		// onCreate from touching views that were never inflated.
		if (SharedPrefrence.getInstance(this).getValue("xmpp_logged_in").equals("true")) {
			openHome();
			return;
		}
		setContentView(R.layout.activity_login);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		username = findViewById(R.id.username_EditText);
		password = findViewById(R.id.password_EditText);
		errtxt = findViewById(R.id.errortext);
	}

	public void loginBtnClick(View view) {
		final String user = username.getText().toString().trim();
		final String pwd = password.getText().toString();
		// The username is trimmed, but the password is sent as typed. A password of only spaces
		// still counts as empty.
		if (user.isEmpty() || pwd.trim().isEmpty()) {
			errtxt.setText("Please Enter both the fields");
			return;
		}
		errtxt.setText("");
		// loggedIn dismisses this dialog first, whether the sign-in succeeded or failed.
		dialog = ProgressDialog.show(Login.this, "", " Please wait...", true);
		new FormPost("https://portal.example/beltelio/login.php", reply -> loggedIn(reply, user, pwd))
				.execute("username", user, "password", pwd);
	}

	private void loggedIn(JSONObject reply, String user, String pwd) {
		dialog.dismiss();
		String failure = FormPost.failure(reply);
		if (failure != null) {
			errtxt.setText(failure);
			return;
		}
		SharedPrefrence sharedPref = SharedPrefrence.getInstance(getApplicationContext());
		PreferencesProviderWrapper preferenceProviderWrapper = new PreferencesProviderWrapper(Login.this);
		// The chat JID is the username with the server suffix appended. The same username and
		// password also go to the provider preferences.
		sharedPref.setValue("xmpp_logged_in", "true");
		sharedPref.setValue("xmpp_jid", user + PreferenceConstants.SERVERATTHERSTE);
		sharedPref.setValue("xmpp_password", pwd);
		preferenceProviderWrapper.setPreferenceStringValue(PreferencesWrapper.USERNAME, user);
		preferenceProviderWrapper.setPreferenceStringValue(PreferencesWrapper.PASSWORD, pwd);
		preferenceProviderWrapper.setPreferenceBooleanValue("hasTriedOnceActivateAcc", false);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Login.this).edit();
		// ProfileActivity, ReportAbuse and the blocked-user list read this id back as the "id"
		// pref.
		editor.putString("id", reply.optJSONObject("data").optString("id"));
		// commit writes synchronously, so the id is stored before SipHome starts.
		editor.commit();
		openHome();
	}

	private void openHome() {
		startActivity(new Intent(this, SipHome.class));
		finish();
	}

	public void newUserClick(View view) {
		startActivity(new Intent(this, NewUserRegistration.class));
	}
}
