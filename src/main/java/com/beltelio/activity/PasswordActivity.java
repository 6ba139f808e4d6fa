/*
 * Screen where the user sets a password after the code check. nextBtnClick validates the two
 * fields, checks for a Wi-Fi or mobile link and passes the stored user id and password to
 * sendPostRequest, whose background task posts them as a form. The task returns the "error" field
 * that JSONparsedata parses from the reply. On "false" it saves the chat login and password into
 * two preference stores, marks the profile flow as sign-up and opens ProfileActivity; on "true" it
 * asks the user to retry. Network failures close the dialog through onProgressUpdate and cancel
 * the task, and the back key does nothing here.
 */
package com.beltelio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beltelio.R;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.utils.PreferencesProviderWrapper;
import com.beltelio.utils.PreferencesWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends AppCompatActivity {

	EditText pswd, repswd;
	TextView errtxt;
	/**
	 * Read from default preferences in onCreate; "" if no "id" was stored. This, not the username
	 * extra, is the user_id sent.
	 */
	String userid;
	SharedPreferences appSharedPrefs;
	ProgressDialog dialog;
	/**
	 * Set by JSONparsedata on the worker thread and returned as the task result.
	 */
	String error;
	JSONObject registrationdata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);

		final Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/gillsans.ttf");
		Toolbar toolbar = findViewById(R.id.toolbar);
		TextView pswdtxt = findViewById(R.id.textpassword);
		TextView createpasstxt = findViewById(R.id.createpasstext);
		Button nextbtn = findViewById(R.id.next_Button);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		pswd = findViewById(R.id.password_EditText);
		repswd = findViewById(R.id.repassword_EditText);
		errtxt = findViewById(R.id.errortext);
		appSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		userid = appSharedPrefs.getString("id","");

	}

	/**
	 * super is never called, so pressing back leaves the user on this screen.
	 */
	@Override
	public void onBackPressed() {
		return;
	}

	public void nextBtnClick(View view) {

		// The trimmed-length checks also catch whitespace-only input, so "   " in either field
		// gives the both-fields message.
		if (pswd.getText().toString().trim().length() == 0 || pswd.getText().toString().isEmpty() || repswd.getText().toString().trim().length() == 0 || repswd.getText().toString().isEmpty()) {
			errtxt.setText("Please Enter both the fields");
		}
		else if (!pswd.getText().toString().matches("[a-zA-Z0-9]*")){
			errtxt.setText("No Special Characters Allowed");
		}
		else if (pswd.getText().toString().equals(repswd.getText().toString())) {
			if (haveNetworkConnection() == true) {
				dialog = ProgressDialog.show(PasswordActivity.this, "", " Please wait...", true);
				// The password text is read again in onPostExecute to store it locally once the
				// server accepts it.
				sendPostRequest(userid,pswd.getText().toString());
			} else {
				Toast.makeText(this, "Check your internet connection",
						Toast.LENGTH_LONG).show();
			}
		} else {
			errtxt.setText("Password does not match");
		}

	}


	/**
	 * Returns true when any network reported as WIFI or MOBILE is connected; other network types
	 * are not counted.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
				if (ni.isConnected()) {
					haveConnectedWifi = true;
				}
			}
			if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
				if (ni.isConnected()) {
					haveConnectedMobile = true;
				}
			}
		}
		return haveConnectedWifi || haveConnectedMobile;
	}


	/**
	 * Both values travel through execute as params, so the worker reads them as params[0] and
	 * params[1].
	 */
	private void sendPostRequest(String userName, String passwordNew) {

		class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
			Activity activity;

			@Override
			protected String doInBackground(String... params) {
				String userName=params[0];
				String passwordNew=params[1];
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(
						"https://portal.example/beltelio/createPassword.php");
				List<NameValuePair> nameValuePairs = new ArrayList<>();
				BasicNameValuePair userNamePair  = new BasicNameValuePair("user_id", userName);
				BasicNameValuePair passwordPair = new BasicNameValuePair("password", passwordNew);
				nameValuePairs.add(userNamePair);
				nameValuePairs.add(passwordPair);
				try {
					HttpEntity httpEntity = new UrlEncodedFormEntity(
							nameValuePairs);
					httpPost.setEntity(httpEntity);
					try {
						HttpResponse httpResponse = httpClient
								.execute(httpPost);
						InputStream inputStream = httpResponse.getEntity()
								.getContent();
						InputStreamReader inputStreamReader = new InputStreamReader(
								inputStream);
						BufferedReader bufferedReader = new BufferedReader(
								inputStreamReader);
						StringBuilder stringBuilder = new StringBuilder();
						String bufferedStrChunk;

						// readLine strips line breaks, so a multi-line reply is joined into one
						// string before parsing.
						while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
							stringBuilder.append(bufferedStrChunk);
						}

						String jsonDataString = stringBuilder.toString();

						// The parsed "error" value, not the raw reply, becomes the task result.
						JSONparsedata(jsonDataString);
						return error;
					} catch (ClientProtocolException cpe) {
						System.out
								.println("First Exception caz of HttpResponese :"
										+ cpe);
						cpe.printStackTrace();
						// publishProgress runs onProgressUpdate on the UI thread, which cancels
						// the task, so onCancelled runs instead of onPostExecute for this null.
						publishProgress();
						return null;
					} catch (IOException ioe) {
						System.out
								.println("Second Exception caz of HttpResponse :"
										+ ioe);
						ioe.printStackTrace();
						publishProgress();
						return null;
					}
				} catch (UnsupportedEncodingException uee) {
					System.out
							.println("An Exception given because of UrlEncodedFormEntity argument :"
									+ uee);
					uee.printStackTrace();
				}
				// Reached only when the form entity could not be built; it is reported like a
				// network failure.
				publishProgress();
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				dialog.dismiss();
				// Mapping null to "" keeps the equals checks from throwing. A result that is
				// neither "false" nor "true" only closes the dialog.
				if (s == null)
					s = "";
				if (s.equals("false")) {
					Toast.makeText(getApplicationContext(),"Password Created Successfully", Toast.LENGTH_LONG).show();
					SharedPrefrence sharedPref = SharedPrefrence.getInstance(getApplicationContext());
					PreferencesProviderWrapper preferenceProviderWrapper = new PreferencesProviderWrapper(PasswordActivity.this);
					sharedPref.setValue("xmpp_logged_in", "true");
					// The chat jid is the username extra forwarded by OTPActivity with the
					// PreferenceConstants.SERVERATTHERSTE suffix appended.
					sharedPref.setValue("xmpp_jid", getIntent().getStringExtra("username") + com.beltelio.chat.utility.PreferenceConstants.SERVERATTHERSTE);
					sharedPref.setValue("xmpp_password", pswd.getText().toString());
					// The same username and password are also written through
					// PreferencesProviderWrapper, and hasTriedOnceActivateAcc is reset to false.
					preferenceProviderWrapper.setPreferenceStringValue(PreferencesWrapper.USERNAME,getIntent().getStringExtra("username"));
					preferenceProviderWrapper.setPreferenceStringValue(PreferencesWrapper.PASSWORD, pswd.getText().toString());
					preferenceProviderWrapper.setPreferenceBooleanValue("hasTriedOnceActivateAcc", false);
					SharedPreferences editprofile = PreferenceManager
							.getDefaultSharedPreferences(PasswordActivity.this);
					SharedPreferences.Editor editor = editprofile.edit();
					// "Signup" replaces the "Login" that OTPActivity stored under this key. commit
					// writes it synchronously before ProfileActivity starts.
					editor.putString("edityourprofile",
							"Signup");
					editor.commit();
					// Only cname is forwarded to ProfileActivity, and finish() removes this screen
					// from the back stack.
					Intent gotoprofile = new Intent(PasswordActivity.this, ProfileActivity.class);
					gotoprofile.putExtra("cname", getIntent().getStringExtra("cname"));
					startActivity(gotoprofile);
					PasswordActivity.this.finish();
				}
				if (s.equals("true")) {
					Toast.makeText(getApplicationContext(),"Please try again.", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				// Runs on the UI thread before the result is delivered; cancel(true) keeps
				// onPostExecute from running afterwards.
				dialog.cancel();
				Toast.makeText(getApplicationContext(), "Connection Lost or Server not responding. Try Later.",
						Toast.LENGTH_LONG).show();
				cancel(true);
			}
		}
		SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
		sendPostReqAsyncTask.execute(userName,passwordNew);
	}

	public void JSONparsedata(String response) {
		try {
			registrationdata = new JSONObject(response);
			// optString returns the value as text, so a boolean false in the reply compares equal
			// to "false".
			error = registrationdata.optString("error");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
