/*
 * Builds the rows of a settings-style menu on the SipHome screen and turns taps on them into
 * navigation, sharing, a do-not-disturb toggle and logout. getView binds one label per position
 * and uses the fixed position number to choose which of the badge, arrow and switch is shown, then
 * attaches the click and switch listeners. Several rows go through a tap counter kept in static
 * fields of SipHome; when the counter reaches SipHome.totalclick it resets and inrequestadd shows
 * an interstitial ad before opening the same screen. The switch and the logout row post form
 * requests with Volley and act on the server's JSON reply. The activity passed in must be a
 * SipHome, because the constructor casts it.
 */
package com.beltelio.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beltelio.R;
import com.beltelio.activity.BlockedUserList;
import com.beltelio.activity.ContactListRequest;
import com.beltelio.activity.HelpActivity;
import com.beltelio.activity.Login;
import com.beltelio.activity.PreferencesActivity;
import com.beltelio.activity.ProfileActivity;
import com.beltelio.activity.ReportAbuse;
import com.beltelio.activity.VideoActivity;
import com.beltelio.chat.rooster.XmppConnect;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.database.DatabaseHandler;
import com.beltelio.db.DBAdapter;
import com.beltelio.ui.SipHome;
import com.beltelio.utils.PreferencesProviderWrapper;
import com.beltelio.utils.PreferencesWrapper;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row behaviour is tied to index: list must be ordered so that indexes 0 to 10 match the cases in
 * getView and in its click handler. Entries past 10 still get a label, but they keep whatever
 * visibilities a recycled row already had.
 */
public class ChangeFragmentAdapter extends BaseAdapter {
	private Context context;
	private String[] list;
	private LayoutInflater inflater;
	private String badgetxt;
	SipHome sipHome;
	SharedPreferences appSharedPrefs;
	/**
	 * Progress dialog for logout. The confirm handler sets it before calling hitlogoutapi, and
	 * both of that request's callbacks dismiss it, so hitlogoutapi must not run without it set.
	 */
	ProgressDialog dialog;

	public ChangeFragmentAdapter(FragmentActivity activity, String[] list,
			String badgetxt) {
		// Any other FragmentActivity throws ClassCastException here. sipHome is needed to start
		// ContactListRequest for a result and to disconnect and finish on logout.
		sipHome = (SipHome) activity;
		this.context = activity;
		this.list = list;
		this.badgetxt = badgetxt;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The user id is read once, as "" if no "id" is stored, and is sent by both hitapi and
		// hitlogoutapi. A later change to the stored id is not seen by this adapter instance.
		userid = appSharedPrefs.getString("id", "");
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the label, so callers that need the text must index list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row inflates the layout once and caches its child views in a ViewHolder set as the
		// view's tag. A recycled row fetches that holder instead of searching its children again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.change_listview, null);
			holder.listviewheading = convertView
					.findViewById(R.id.change_listview_listheading);
			holder.badgetext = convertView
					.findViewById(R.id.change_listview_badgetxt);
			holder.arrowimage = convertView
					.findViewById(R.id.arrowchange);
			convertView.setTag(holder);
			holder.switchbtn = convertView
					.findViewById(R.id.change_list_switch);
			holder.switchbtn.setVisibility(View.GONE);
			holder.badgetext.setVisibility(View.GONE);
			// The checked state is restored from "switchstate" only when a row is first inflated,
			// and before the listener below is attached, so this restore does not post anything to
			// the server.
			holder.switchbtn.setChecked(appSharedPrefs.getBoolean(
					"switchstate", false));

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		Typeface.createFromAsset(context.getAssets(),
				"fonts/gillsans.ttf");
		holder.listviewheading.setText(list[position]);

		// Position 2 (contact requests) shows the pending request count as a badge

		switch (position) {
		// Each case sets the badge, arrow and switch visibility because a recycled row keeps the
		// previous row's settings. Only row 5 shows the switch. Row 6 gets grey text (169,169,169)
		// and no arrow; the others use near-black (13,13,13).
		case 0:

			holder.badgetext.setVisibility(View.GONE);
			holder.arrowimage.setVisibility(View.VISIBLE);
			holder.switchbtn.setVisibility(View.GONE);

			holder.listviewheading.setTextColor(Color.rgb(13, 13, 13));
			break;
		case 1:
			holder.badgetext.setVisibility(View.GONE);
			holder.arrowimage.setVisibility(View.VISIBLE);
			holder.switchbtn.setVisibility(View.GONE);

			holder.listviewheading.setTextColor(Color.rgb(13, 13, 13));
			break;
		case 2:
			SharedPrefrence share=SharedPrefrence.getInstance(context);
			String contact_request=share.getValue("contact_request");
			// The badge appears only for a non-empty value other than "0". For example, "3" shows
			// a badge reading 3, while "" or "0" hides it.
			if(!contact_request.equalsIgnoreCase("") &&!contact_request.equalsIgnoreCase("0"))
			{

				holder.badgetext.setText(contact_request);
				holder.badgetext.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.badgetext.setVisibility(View.GONE);
			}

			holder.arrowimage.setVisibility(View.VISIBLE);
			holder.switchbtn.setVisibility(View.GONE);

			holder.listviewheading.setTextColor(Color.rgb(13, 13, 13));
			break;
		case 3:
			holder.badgetext.setVisibility(View.GONE);
			holder.arrowimage.setVisibility(View.VISIBLE);
			holder.switchbtn.setVisibility(View.GONE);
			holder.listviewheading.setTextColor(Color.rgb(13, 13, 13));
			break;
		case 4:
			holder.badgetext.setVisibility(View.GONE);
			holder.arrowimage.setVisibility(View.VISIBLE);
			holder.switchbtn.setVisibility(View.GONE);

			holder.listviewheading.setTextColor(Color.rgb(13, 13, 13));
			break;
		case 5:
			holder.badgetext.setVisibility(View.GONE);
			holder.arrowimage.setVisibility(View.GONE);
			holder.switchbtn.setVisibility(View.VISIBLE);

			holder.listviewheading.setTextColor(Color.rgb(13, 13, 13));
			break;
		case 6:
			holder.badgetext.setVisibility(View.GONE);
			holder.arrowimage.setVisibility(View.GONE);
			holder.switchbtn.setVisibility(View.GONE);

			holder.listviewheading.setTextColor(Color.rgb(169, 169, 169));
			break;
		case 7:
			holder.badgetext.setVisibility(View.GONE);
			holder.arrowimage.setVisibility(View.VISIBLE);
			holder.switchbtn.setVisibility(View.GONE);

			holder.listviewheading.setTextColor(Color.rgb(13, 13, 13));
			break;
		case 8:
			holder.badgetext.setVisibility(View.GONE);
			holder.arrowimage.setVisibility(View.GONE);
			holder.switchbtn.setVisibility(View.GONE);

			holder.listviewheading.setTextColor(Color.rgb(13, 13, 13));
			break;
		case 9:
			holder.badgetext.setVisibility(View.GONE);
			holder.arrowimage.setVisibility(View.GONE);
			holder.switchbtn.setVisibility(View.GONE);
			holder.listviewheading.setTextColor(Color.rgb(13, 13, 13));
			break;
		case 10:
			holder.badgetext.setVisibility(View.GONE);
			holder.arrowimage.setVisibility(View.GONE);
			holder.switchbtn.setVisibility(View.GONE);
			holder.listviewheading.setTextColor(Color.rgb(13, 13, 13));
			break;

		default:
			break;

		}
		holder.switchbtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// When offline, the switch is flipped back with setChecked(!isChecked) and
						// "switchstate" is left unchanged. When online, the new state is persisted
						// before the request is queued.
						if (haveNetworkConnection()) {
							if (isChecked) {
								SharedPreferences.Editor editor = appSharedPrefs
										.edit();
								editor.putBoolean("switchstate", true);
								editor.commit();
								// isdnd is a field that hitapi's getParams reads when Volley
								// builds the request body. It must therefore be assigned before
								// hitapi is called, as it is here.
								isdnd = "1";
								hitapi();

							} else {
								isdnd = "0";
								SharedPreferences.Editor editor = appSharedPrefs
										.edit();
								editor.putBoolean("switchstate", false);
								editor.commit();
								hitapi();
							}
						} else {

							holder.switchbtn.setChecked(!isChecked);
							Toast.makeText(context,
									"Check your internet connection",
									Toast.LENGTH_LONG).show();

						}
					}
				});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (position) {
				case 0:

					// Rows 0, 1, 2 and 7 share this counter: each tap increments SipHome.count and
					// persists it under "count". With totalclick 3, the first and second taps open
					// the screen directly, and the third resets the count to 0 and routes through
					// inrequestadd.
					SipHome.count++;
					SipHome.editor = SipHome.prefs.edit();
					SipHome.editor.putInt("count", SipHome.count);
					SipHome.editor.commit();
					if (SipHome.count == SipHome.totalclick) {
						SipHome.count = 0;
						SipHome.editor = SipHome.prefs.edit();
						SipHome.editor.putInt("count", SipHome.count);
						SipHome.editor.commit();
						inrequestadd(0, context);
					}
					else {

						EditProfile();
					}
					break;

				case 1:
					SipHome.count++;
					SipHome.editor = SipHome.prefs.edit();
					SipHome.editor.putInt("count", SipHome.count);
					SipHome.editor.commit();
					if (SipHome.count == SipHome.totalclick) {
						SipHome.count = 0;
						SipHome.editor = SipHome.prefs.edit();
						SipHome.editor.putInt("count", SipHome.count);
						SipHome.editor.commit();
						inrequestadd( 1, context);
					}
					else {
						EditPref();
					}

					break;
				case 2:
					SipHome.count++;
					SipHome.editor = SipHome.prefs.edit();
					SipHome.editor.putInt("count", SipHome.count);
					SipHome.editor.commit();
					if (SipHome.count == SipHome.totalclick) {
						SipHome.count = 0;
						SipHome.editor = SipHome.prefs.edit();
						SipHome.editor.putInt("count", SipHome.count);
						SipHome.editor.commit();
						inrequestadd(2, context);
					}
					else {
						Intent contactListRequestIntent = new Intent(context,
								ContactListRequest.class);
						// Started from sipHome with request code 2221, so the result is delivered
						// to SipHome rather than to this adapter.
						sipHome.startActivityForResult(contactListRequestIntent,
								2221);
					}

					break;
				case 3:
					// Row 3 opens the system share chooser with a fixed subject and text. It uses
					// neither the tap counter nor an ad.
					Intent sharingIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"Sharing ContactSafe...");
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							"ContactSafe now with video calling. Incoming call is just a pushnotification. Make contact and friends. "
									+ "Protected and with privacy control. Free and no in purchase. "
									+ "Youtube Link : "+""
									+ "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID?view_as=subscriber");
					context.startActivity(Intent.createChooser(sharingIntent,
							"Share with Friends via"));
					break;

				case 4:
					Intent abuse = new Intent(context, ReportAbuse.class);
					context.startActivity(abuse);
					break;

				case 7:
					SipHome.count++;
					SipHome.editor = SipHome.prefs.edit();
					SipHome.editor.putInt("count", SipHome.count);
					SipHome.editor.commit();
					if (SipHome.count == SipHome.totalclick) {
						SipHome.count = 0;
						SipHome.editor = SipHome.prefs.edit();
						SipHome.editor.putInt("count", SipHome.count);
						SipHome.editor.commit();
						// Row 7 maps to ad type 3, so inrequestadd's type numbers are not row
						// numbers.
						inrequestadd(
								3, context);
					}
					else {
						Intent blockedList = new Intent(context,
								BlockedUserList.class);
						context.startActivity(blockedList);
					}

					break;


				case 8:
					Intent videoIntent = new Intent(context, VideoActivity.class);

					videoIntent.putExtra("videourl", "http://backend.example/media/video.mp4");
					videoIntent.putExtra("slanguage", "");
					context.startActivity(videoIntent);
					break;

				case 9:
					Intent helpIntent = new Intent(context, HelpActivity.class);
					context.startActivity(helpIntent);
					break;
				case 10:
					// Confirmation is asked only when a network is present. The progress dialog is
					// stored in the field so that hitlogoutapi's callbacks can dismiss it.
					if (haveNetworkConnection()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage(
								"Are you sure you want to logout from contact safe?")
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
												// The dialog parameter of onClick shadows the field,
												// which is why the field is written through
												// ChangeFragmentAdapter.this.
												ChangeFragmentAdapter.this.dialog = ProgressDialog
														.show(context, "",
																" Please wait...",
																true);
												hitlogoutapi();

											}
										})
								.setNegativeButton(
										"No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});
						builder.show();
						break;

					} else {
						Toast.makeText(context,
								"Check your internet connection",
								Toast.LENGTH_LONG).show();
						break;
					}

				}
				// Runs after every case, including rows 5 and 6, which have no click action of
				// their own.
				v.setSelected(true);
			}
		});

		return convertView;
	}

	/**
	 * Stores "edityourprofile" = "Change" in the default preferences before opening
	 * ProfileActivity. commit writes synchronously, so the flag is saved before the activity
	 * starts. EditPref stores the same flag before opening PreferencesActivity.
	 */
	public void EditProfile() {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString("edityourprofile", "Change");
		editor.commit();
		Intent profileIntent = new Intent(context, ProfileActivity.class);
		context.startActivity(profileIntent);
	}

	public void EditPref() {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString("edityourprofile", "Change");
		editor.commit();
		Intent preferenceIntent = new Intent(context,
				PreferencesActivity.class);
		context.startActivity(preferenceIntent);
	}




	/**
	 * Holds a row's child views so that getView can rebind a recycled row without looking them up
	 * again.
	 */
	class ViewHolder {
		TextView listviewheading;
		TextView badgetext;
		ImageView arrowimage;
		Switch switchbtn;

	}

	/**
	 * Posts user_id and isDND ("1" for on, "0" for off) to the DND endpoint. A reply that parses
	 * as JSON has its "message" shown in a toast. A reply that does not parse only prints a stack
	 * trace, and a network error only logs the error message.
	 */
	public void hitapi() {


		StringRequest request = new StringRequest(Request.Method.POST,
				"https://backend.example/api/updateDND.php", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {


				try {
					JSONObject object = new JSONObject(response);
					error = object.optString("error");
					message = object.optString("message");
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();

				} catch (JSONException e) {
					e.printStackTrace();
				}


			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				String token = error.getMessage();
				Log.e("token", String.valueOf(token));
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("user_id", userid);
				params.put("isDND", isdnd);
				Log.e("isdndStatus", "" + params.toString());
				return params;
			}
		};
		// Each call creates a new Volley queue for its single request.
		RequestQueue requestQueue = Volley.newRequestQueue(context);
		requestQueue.add(request);





	}

	/**
	 * Returns true if any entry from getAllNetworkInfo whose type name is WIFI or MOBILE (case
	 * ignored) is connected. Entries with other type names are not counted.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	String userid,error, message,isdnd;
	/**
	 * Posts the stored id to the logout endpoint. Only an "error" value of exactly "false" counts
	 * as success; any other value shows the server message and keeps the session.
	 */
	public void hitlogoutapi() {
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://backend.example/api/logout.php", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {


				// Dismissed before parsing, so the wait dialog closes on every reply the server
				// sends.
				dialog.dismiss();
				try {
					JSONObject object = new JSONObject(response);
					error = object.optString("error");
					message = object.optString("message");
					if (error.equals("false")) {
						// On success, local data is removed first: the log store and the
						// matchlist, conversation, contact and group tables. Next the XMPP login
						// flag and the stored SIP username and password are cleared, and then the
						// SIP and XMPP connections are closed.
						LoginManager.getInstance().logOut();

						DBAdapter db = new DBAdapter(context);
						db.deleteAllLogs();
						DatabaseHandler dh=new DatabaseHandler(context);
						dh.deleteAllMatchlist();
						dh.deleteAllConversation();
						dh.deleteAllContacts();
						dh.deleteGroup();
						SharedPrefrence sharedPrefrence= SharedPrefrence.getInstance(context);
						PreferencesProviderWrapper preferenceProvider = new PreferencesProviderWrapper(sipHome);
						sharedPrefrence.setValue("xmpp_logged_in","false");
						preferenceProvider.setPreferenceStringValue(PreferencesWrapper.USERNAME, "");
						preferenceProvider.setPreferenceStringValue(PreferencesWrapper.PASSWORD, "");
						preferenceProvider.setPreferenceBooleanValue("hasTriedOnceActivateAcc", false);
						sipHome.disconnect();
						XmppConnect.getInstance().disconnect();



						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
						// Wiping the default preferences also removes "id", "switchstate" and
						// "edityourprofile", so anything read after the next login starts from
						// empty values.
						settings.edit().clear().apply();
						Intent loginIntent = new Intent(context, Login.class);
						// FLAG_ACTIVITY_CLEAR_TOP together with finishing sipHome leaves Login as
						// the screen the user returns to.
						loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(loginIntent);
						sipHome.finish();
					} else {
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or server error only closes the wait dialog; the user stays logged in
				// and sees no message.
				dialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("id", userid);
				return params;
			}
		};
		RequestQueue requestQueue = Volley.newRequestQueue(context);
		requestQueue.add(request);

	}

	// Shows an interstitial ad, then opens the screen selected by type (at once if no ad loads)
	public void inrequestadd(final int type,final Context context) {
		// The wait dialog is not cancelable, which blocks further row taps while the ad loads.
		final ProgressDialog pDialog = new ProgressDialog(context);
		pDialog.setMessage(context.getResources().getString(R.string.Please_Wait));
		pDialog.setCancelable(false);
		pDialog.show();

		final InterstitialAd interstitial = new InterstitialAd(context);
		interstitial.setAdUnitId(context.getResources().getString(R.string.interstitial_test));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		// Whichever of onAdLoaded and onAdFailedToLoad fires dismisses the wait dialog. Navigation
		// happens only in onAdClosed, and onAdFailedToLoad calls it directly, so a failed ad still
		// opens the target screen.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Type 0 opens the profile, 1 the preferences, 2 the contact requests (started for
				// a result on SipHome) and 3 the blocked users. Any other value opens nothing.
				if (type == 0) {
					EditProfile();
				}
               else  if (type == 1) {
					EditPref();
				}
                else if (type == 2) {

					Intent contactListRequestIntent = new Intent(context,
							ContactListRequest.class);
					sipHome.startActivityForResult(contactListRequestIntent,
							2221);
				}
				else if (type == 3) {
					Intent blockedList = new Intent(context,
							BlockedUserList.class);
					context.startActivity(blockedList);
				}
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				onAdClosed();
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The ad is shown as soon as it loads. The target screen opens only after the user
				// closes the ad, through onAdClosed.
				interstitial.show();
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		});
	}
}
