/*
 * Screen where the user enters the one-time code they were sent, or asks for a new one. Both
 * buttons check for a Wi-Fi or mobile link, show a progress dialog and hand a user id plus either
 * the code or the word "resend" to sendPostRequest. Its background task posts a form to the verify
 * or resend endpoint, and JSONparsedata parses the reply into the shared error field, which
 * becomes the task's result. onPostExecute turns that result into a toast, an inline error, or,
 * for a verified code, saved state and a move to PasswordActivity. Network failures go through
 * onProgressUpdate instead, which closes the dialog and cancels the task.
 */
package com.beltelio.activity;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beltelio.R;
import com.beltelio.chat.utility.SharedPrefrence;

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

public class OTPActivity extends AppCompatActivity {

	Typeface typeface;
	EditText otptxt;
	TextView toolbartxt, otphead, otpfoot, wrngotp,resendotp,resendotp1;
	/**
	 * userid comes from preferences in onCreate and is the user_id sent when verifying; otp holds
	 * the last text read from the field.
	 */
	String otp, userid, pswd;
	SharedPreferences appSharedPrefs;
	/**
	 * Reassigned inside doInBackground on each request, so it only refers to the most recent post.
	 */
	HttpPost httpPost;
	ProgressDialog dialog;
	/**
	 * error is written by JSONparsedata on the worker thread and returned from doInBackground as
	 * the task result that onPostExecute compares.
	 */
	String error, message;
	JSONObject registrationdata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otp);

		typeface = Typeface.createFromAsset(getAssets(), "fonts/gillsans.ttf");
		Toolbar toolbar = findViewById(R.id.toolbar);
		Button nextbtn = findViewById(R.id.next_Button);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		otptxt = findViewById(R.id.otp_EditText);
		wrngotp = findViewById(R.id.wrngotptxt);
		toolbartxt = findViewById(R.id.toolbartxt);
		otphead=findViewById(R.id.txt1);
		resendotp=findViewById(R.id.resend_code);
		resendotp1=findViewById(R.id.resend_code1);
		appSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		// Read once when the screen is created; if no "id" was ever stored this is "" and that
		// empty value is what gets sent.
		userid = appSharedPrefs.getString("id","");

	}

	public void nextBtnClick(View view) {
		otp = otptxt.getEditableText().toString();
		if (haveNetworkConnection() == true) {
			// The dialog is opened before the task starts; onPostExecute dismisses it on a reply
			// and onProgressUpdate cancels it on a network failure.
			dialog = ProgressDialog.show(OTPActivity.this, "", " Please wait...", true);
			sendPostRequest(userid,otp);
		} else {
			Toast.makeText(this, "Check your internet connection",
					Toast.LENGTH_LONG).show();
		}

	}
	public void resendOTP(View view) {
		if (haveNetworkConnection() == true) {
			dialog = ProgressDialog.show(OTPActivity.this, "", " Please wait...", true);
			// Resend uses NewUserRegistration.userName as the user_id instead of the stored
			// userid, and the literal "resend" selects the resend branch in doInBackground.
			sendPostRequest(NewUserRegistration.userName,"resend");
		} else {
			Toast.makeText(this, "Check your internet connection",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns true when any network reported as WIFI or MOBILE is connected. Type names are
	 * compared case-insensitively, and other network types are not counted.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toolbar's up arrow, enabled in onCreate, behaves like the back key.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Both arguments travel through execute as params rather than being captured, so the worker
	 * reads them as params[0] and params[1].
	 */
	private void sendPostRequest(String userName, String verifyCodeOrResend) {

		class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
			/**
			 * Set in doInBackground and read in onPostExecute to tell a resend reply from a verify
			 * reply.
			 */
			String checkAPItype;
			@Override
			protected String doInBackground(String... params) {
				String userName=params[0];
				String verifyCodeOrResend=params[1];
				HttpClient httpClient = new DefaultHttpClient();
				List<NameValuePair> nameValuePairs = new ArrayList<>();
				// "resend" asks for a new code instead of verifying one
				if (verifyCodeOrResend.equals("resend")){
					httpPost = new HttpPost(
							"https://portal.example/beltelio/resendOTP.php");
					checkAPItype="resendOTP";
					BasicNameValuePair userNamePair  = new BasicNameValuePair("user_id", userName);
					nameValuePairs.add(userNamePair);
				}else {
					httpPost = new HttpPost(
							"https://portal.example/beltelio/verifyOTP.php");
					checkAPItype="verifyOTP";
					BasicNameValuePair userNamePair = new BasicNameValuePair("user_id", userName);
					BasicNameValuePair verifyCodePair = new BasicNameValuePair("otp", verifyCodeOrResend);
					nameValuePairs.add(userNamePair);
					nameValuePairs.add(verifyCodePair);
				}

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

						// readLine strips line breaks, so a reply spread over several lines is
						// joined into one string before parsing.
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
						// publishProgress runs onProgressUpdate on the UI thread, and that cancels
						// the task. AsyncTask then calls onCancelled instead of onPostExecute, so
						// this null result is not acted on.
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

				// Reached only when the form entity could not be built, and handled the same way
				// as a network failure.
				publishProgress();
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				dialog.dismiss();
				// Mapping null to "" keeps the equals checks below from throwing. Any value other
				// than "false" or "true", such as "" from a reply that was not JSON, only closes
				// the dialog.
				if (s == null)
					s = "";
				// the server's "error" field is "false" on success
				if (s.equals("false")) {
					if (checkAPItype.equals("resendOTP")){
						Toast.makeText(getApplicationContext(),
								"OTP Sent Successfully", Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(getApplicationContext(), "OTP verified", Toast.LENGTH_LONG).show();
						// On a verified code, app_state is set to "2", and "Login" is stored under
						// edityourprofile with a synchronous commit before the next screen starts.
						SharedPrefrence pref = SharedPrefrence.getInstance(getApplicationContext());
						pref.setValue("app_state", "2");

						SharedPreferences editprofile = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = editprofile.edit();
						editor.putString("edityourprofile",
								"Login");
						editor.commit();
						// Forwards the cname and username extras that opened this screen;
						// PasswordActivity uses username to build the chat login. finish() removes
						// this screen from the back stack.
						Intent afterotp = new Intent(OTPActivity.this, PasswordActivity.class);
						afterotp.putExtra("cname", getIntent().getStringExtra("cname"));

						afterotp.putExtra("username", getIntent().getStringExtra("username"));
						startActivity(afterotp);
						OTPActivity.this.finish();
					}
				}
				// For example, a verify reply of {"error":"true"} shows the wrong-code text, while
				// a resend reply of "true" shows nothing.
				if (s.equals("true") && !checkAPItype.equals("resendOTP")) {
					wrngotp.setText("Wrong OTP, Please try again");
				}

			}

			@Override
			protected void onProgressUpdate(Void... values) {
				// Runs on the UI thread before the task result is delivered. cancel(true) marks
				// the task cancelled, so onPostExecute is skipped and does not touch the dialog
				// again.
				dialog.cancel();
				Toast.makeText(getApplicationContext(), "Connection Lost or Server not responding. Try Later.",
						Toast.LENGTH_LONG).show();
				cancel(true);
			}
		}
		SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
		sendPostReqAsyncTask.execute(userName,verifyCodeOrResend);
	}

	/**
	 * optString returns "" for a missing key and the value's text otherwise. For example, both
	 * {"error":false} and {"error":"false"} give "false".
	 */
	public void JSONparsedata(String response) {
		try {
			registrationdata = new JSONObject(response);
			error = registrationdata.optString("error");
			message = registrationdata.optString("message");


		} catch (JSONException e) {
			e.printStackTrace();
			// not the server's answer: no earlier result may stand for it
			error = "";
		}

	}


}
