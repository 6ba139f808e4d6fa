package com.beltelio.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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
import com.beltelio.utils.PreferencesProviderWrapper;
import com.beltelio.utils.PreferencesWrapper;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
		String user = username.getText().toString().trim();
		String pwd = password.getText().toString();
		if (user.isEmpty() || pwd.trim().isEmpty()) {
			errtxt.setText("Please Enter both the fields");
			return;
		}
		errtxt.setText("");
		dialog = ProgressDialog.show(Login.this, "", " Please wait...", true);
		new LoginAsyncTask().execute(user, pwd);
	}

	private void openHome() {
		startActivity(new Intent(this, SipHome.class));
		finish();
	}

	class LoginAsyncTask extends AsyncTask<String, Void, String> {
		String user, pwd;

		@Override
		protected String doInBackground(String... params) {
			user = params[0];
			pwd = params[1];
			HttpPost httpPost = new HttpPost("https://portal.example/beltelio/login.php");
			List<NameValuePair> nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new BasicNameValuePair("username", user));
			nameValuePairs.add(new BasicNameValuePair("password", pwd));
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				return EntityUtils.toString(new DefaultHttpClient().execute(httpPost).getEntity());
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String response) {
			dialog.dismiss();
			try {
				JSONObject logindata = new JSONObject(response == null ? "" : response);
				if (!logindata.optString("error").equals("false")) {
					errtxt.setText(logindata.optString("message"));
					return;
				}
				SharedPrefrence sharedPref = SharedPrefrence.getInstance(getApplicationContext());
				PreferencesProviderWrapper preferenceProviderWrapper = new PreferencesProviderWrapper(Login.this);
				sharedPref.setValue("xmpp_logged_in", "true");
				sharedPref.setValue("xmpp_jid", user + PreferenceConstants.SERVERATTHERSTE);
				sharedPref.setValue("xmpp_password", pwd);
				preferenceProviderWrapper.setPreferenceStringValue(PreferencesWrapper.USERNAME, user);
				preferenceProviderWrapper.setPreferenceStringValue(PreferencesWrapper.PASSWORD, pwd);
				preferenceProviderWrapper.setPreferenceBooleanValue("hasTriedOnceActivateAcc", false);
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Login.this).edit();
				editor.putString("id", logindata.getJSONObject("data").getString("id"));
				editor.commit();
				openHome();
			} catch (JSONException e) {
				errtxt.setText("Connection Lost or Server not responding. Try Later.");
			}
		}
	}
}
