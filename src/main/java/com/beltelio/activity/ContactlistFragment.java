/*
 * Shows the contacts of the user whose id is saved under "id" in the default shared preferences,
 * in an expandable list. The list is fetched from the server when the view is created, when the
 * refresh text is tapped and when refresh() is called. Each fetch runs a SendPostReqAsyncTask,
 * which posts the user id and passes the reply to JSONparsedata1 on the background thread. That
 * method fills the CS parallel lists and contacts and rewrites the local store. onPostExecute then
 * builds the group and child rows from those lists through prepareListData. The lists are fields
 * that both threads touch, so a new list appears only after parsing has finished.
 */
package com.beltelio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.beltelio.Model.Contacts;
import com.beltelio.R;
import com.beltelio.database.DatabaseHandler;
import com.beltelio.ui.SipHome;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactlistFragment extends Fragment {

	ExpandableListView expListView;
	ProgressDialog dialog;
	String message = "Please try again";
	public SipHome homepagevar;
	ContactExpandableListAdapter listAdapter;
	String error;
	/**
	 * Number of groups that prepareListData builds. It is set from CSusername.size() just before
	 * each rebuild, so no CS list read there may be shorter than this.
	 */
	int len;
	String[] paramarr;
	ArrayList<ContactlistGroupClass> ExpListItems;
	List<String> listDataHeader;
	HashMap<String, List<String>> listDataChild;
	/**
	 * Both start empty and keep their last value whenever GetLatLong returns no location.
	 */
	String lat = "";
	String lng = "";
	DatabaseHandler db;
	ArrayList<Contacts> contacts = new ArrayList<Contacts>();
	public ArrayList<String> Sid = new ArrayList<String>();
	public ArrayList<String> Smobile = new ArrayList<String>();
	public ArrayList<String> Slatitude = new ArrayList<String>();
	public ArrayList<String> Slongitude = new ArrayList<String>();
	public ArrayList<String> Semail = new ArrayList<String>();
	public ArrayList<String> Sountrycode = new ArrayList<String>();
	public ArrayList<String> Scountryname = new ArrayList<String>();
	public ArrayList<String> Susername = new ArrayList<String>();
	public ArrayList<String> Sphoto = new ArrayList<String>();
	public ArrayList<String> Svideo = new ArrayList<String>();
	public ArrayList<String> Sprefcountries = new ArrayList<String>();
	public ArrayList<String> Slang = new ArrayList<String>();
	public ArrayList<String> Sgender = new ArrayList<String>();
	public ArrayList<String> Scontactme = new ArrayList<String>();
	public ArrayList<String> Sdob = new ArrayList<String>();
	public ArrayList<String> Smotherlang = new ArrayList<String>();
	public ArrayList<org.joda.time.Years> ageinyears = new ArrayList<org.joda.time.Years>();
	public ArrayList<String> Sage = new ArrayList<String>();
	/**
	 * The CS lists, including CSage, CSotherlang and CSdis below, are parallel. Index i in each
	 * one belongs to the i-th entry of the response's data array, so JSONparsedata1 must add to
	 * all of them once per entry to keep the indexes aligned.
	 */
	public ArrayList<String> CSid = new ArrayList<String>();
	public ArrayList<String> CSmobile = new ArrayList<String>();
	public ArrayList<String> CSlatitude = new ArrayList<String>();
	public ArrayList<String> CSlongitude = new ArrayList<String>();
	public ArrayList<String> CSemail = new ArrayList<String>();
	public ArrayList<String> CSountrycode = new ArrayList<String>();
	public ArrayList<String> CScountryname = new ArrayList<String>();
	public ArrayList<String> CSusername = new ArrayList<String>();
	public ArrayList<String> CSphoto = new ArrayList<String>();
	public ArrayList<String> CSvideo = new ArrayList<String>();
	public ArrayList<String> CSisBlocked = new ArrayList<String>();
	public ArrayList<String> CSprefcountries = new ArrayList<String>();
	public ArrayList<String> CSlang = new ArrayList<String>();
	public ArrayList<String> CSgender = new ArrayList<String>();
	public ArrayList<String> CScontactme = new ArrayList<String>();
	public ArrayList<String> CSelfielang = new ArrayList<String>();

	public ArrayList<String> CSdob = new ArrayList<String>();
	public ArrayList<String> CSmotherlang = new ArrayList<String>();
	public ArrayList<String> SelfieLanguage = new ArrayList<String>();


	public ArrayList<String> CSinterested = new ArrayList<String>();
	public ArrayList<org.joda.time.Years> age = new ArrayList<org.joda.time.Years>();
	public ArrayList<String> Sdis = new ArrayList<String>();
	public ArrayList<String> Sinterested = new ArrayList<String>();
	public ArrayList<String> Sotherlang = new ArrayList<String>();
	public ArrayList<String> Siscontactrequest = new ArrayList<String>();
	ArrayList<String> CSage = new ArrayList<>();
	ArrayList<String> CSotherlang = new ArrayList<>();
	ArrayList<String> CSdis = new ArrayList<>();
	public String roomName = "";


	/**
	 * Takes no arguments. The fragment gets everything it shows from preferences and the server.
	 */
	public static ContactlistFragment newInstance() {
		ContactlistFragment fragment = new ContactlistFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The flag is set on the host activity's window, so it affects that whole window and not
		// only this fragment's view.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		View v = inflater.inflate(R.layout.fragment_contactlist, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		expListView = view.findViewById(R.id.contactlistExp);
		db = new DatabaseHandler(getActivity());

		// The refresh text lives in the host activity's layout, not in this fragment's view. If
		// the host is not a SipHome, or the view is missing, the exception is printed and the
		// initial load below still runs.
		try {
			((TextView) ((SipHome) getActivity()).findViewById(R.id.refreshtxtidC))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each tap reads the location again and then fetches exactly as the
							// initial load does. When offline, it shows a toast instead.
							GetLatLong latLong = new GetLatLong(getActivity());
							Location location = latLong.getLocation();
							if (location != null) {
								lng = String.valueOf(location.getLongitude());
								lat = String.valueOf(location.getLatitude());
								Log.v("latilng", lat + " " + lng);
							}
							if (haveNetworkConnection() == true) {
								SharedPreferences prefs = PreferenceManager
										.getDefaultSharedPreferences(getActivity().getApplicationContext());
								String userId = prefs.getString("id", "");
								paramarr = new String[]{ userId,lat, lng };
								SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask(
										userId, getActivity());
								sendPostReqAsyncTask
										.execute("");
							} else {
								Toast.makeText(getActivity(),
										"Check your internet connection",
										Toast.LENGTH_LONG).show();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The first location read happens before the first fetch. If it returns null, lat and lng
		// stay "".
		GetLatLong latLong = new GetLatLong(getActivity());
		Location location = latLong.getLocation();
		if (location != null) {
			lng = String.valueOf(location.getLongitude());
			lat = String.valueOf(location.getLatitude());
			Log.v("latilng", lat + " " + lng);
		}

		// preparing list data
		if (haveNetworkConnection() == true) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity().getApplicationContext());
			// When no id is saved, this is "", and "" is still posted as user_id.
			String userId = prefs.getString("id", "");
			paramarr = new String[]{ userId,lat, lng };
			SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask(
					userId, getActivity());
			sendPostReqAsyncTask
					.execute("");
		} else {
			Toast.makeText(getActivity(),
					"Check your internet connection",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same fetch as the initial load, except the location is not read again and nothing is shown
	 * when offline.
	 */
	public void refresh() {
		if (haveNetworkConnection() == true) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity().getApplicationContext());
			String userId = prefs.getString("id", "");
			paramarr = new String[]{ userId,lat, lng };
			SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask(
					userId, getActivity());
			sendPostReqAsyncTask
					.execute("");
		}
	}



	private boolean haveNetworkConnection() {
		// Returns false once the fragment is detached, so getSystemService is never called on a
		// null activity.
		if(getActivity() == null)
			return false;
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		// Only networks typed WIFI or MOBILE count. A connection of any other type makes this
		// return false.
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


	@Override
	public void onResume() {
		super.onResume();
		// Redraws the existing rows only. It does not fetch new data.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}


	}

	/**
	 * Runs on the background thread. It clears and refills the shared CS* lists and contacts, then
	 * replaces the local contact table. Any missing field makes getString throw, which abandons
	 * the parse and leaves the lists partly filled; error is then "", so they are not shown.
	 */
	public void JSONparsedata1(String response) {
		try {


			JSONObject jsonObject = new JSONObject(response);

			error = jsonObject.optString("error");

			// The clearing happens before "data" is read, so a reply without a data array still
			// empties every list and contacts.
			contacts.clear();
			CSid.clear();
			CSmobile.clear();
			CSlatitude.clear();
			CSlongitude.clear();
			CSemail.clear();
			CSountrycode.clear();
			CScountryname.clear();
			CSusername.clear();
			CSphoto.clear();
			CSvideo.clear();
			CSisBlocked.clear();
			CSprefcountries.clear();
			CSlang.clear();
			CSgender.clear();
			CScontactme.clear();
			CSelfielang.clear();

			CSdob.clear();
			CSmotherlang.clear();
			CSdis.clear();
			CSage.clear();
			CSotherlang.clear();
			// Get contacts json array
			JSONArray contactArray = jsonObject.getJSONArray("data");

			for (int i = 0; i < contactArray.length(); i++) {
				Contacts contact = new Contacts();


				JSONObject contactJson = contactArray.getJSONObject(i);
				// Each entry's fields are appended in this order. A missing field throws partway
				// through, so earlier lists can end up one entry longer than later ones.
				CSid.add(contactJson.getString("id"));
				CSmobile.add(contactJson.getString("mobile"));
				CSlatitude.add(contactJson.getString("latitude"));
				CSlongitude.add(contactJson.getString("longitude"));
				CSemail.add(contactJson.getString("email"));
				CSountrycode.add(contactJson.getString("country_code"));
				CScountryname.add(contactJson.getString("country_name"));
				CSusername.add(contactJson.getString("username"));
				CSphoto.add(contactJson.getString("photo"));
				CSvideo.add(contactJson.getString("video"));
				CSisBlocked.add(contactJson.getString("isBlocked"));
				CSelfielang.add(contactJson.getString("selfie_language"));
				// CSlang and CSotherlang both take other_language.
				CSlang.add(contactJson.getString("other_language"));
				CSgender.add(contactJson.getString("gender"));
				CScontactme.add(contactJson.getString("contact_me"));
				CSdob.add(contactJson.getString("dob"));
				CSmotherlang.add(contactJson.getString("mother_language"));

				CSotherlang.add(contactJson.getString("other_language"));
				CSdis.add(contactJson.getString("distance"));


				// get(i) works because every list received exactly i entries in earlier passes and
				// one entry in this pass.
				String torigindate = CSdob.get(i);
				// dob is expected as day/month/year
				String[] darr = torigindate.split("/");

				// A date like "15/03/1990" becomes LocalDate(1990, 3, 15), and the age is the
				// number of whole years to today. Any dob that doesn't split into exactly three
				// parts, or isn't a date, gets 20.
				if (darr.length == 3) {
					try {
						LocalDate birthdate = new LocalDate(
								Integer.valueOf(darr[2].trim()).intValue(),
								Integer.valueOf(darr[1].trim()).intValue(),
								Integer.valueOf(darr[0].trim()).intValue());
						LocalDate now = new LocalDate();
						org.joda.time.Years years = org.joda.time.Years
								.yearsBetween(birthdate, now);
						CSage.add(String.valueOf(years.getYears()));
					} catch (IllegalArgumentException e) {
						CSage.add(String.valueOf(org.joda.time.Years.years(20).getYears()));
					}
				} else {
					org.joda.time.Years years = org.joda.time.Years.years(20);
					CSage.add(String.valueOf(years.getYears()));
				}
				contact.setId(CSid.get(i));
				contact.setMobile(CSmobile.get(i));
				// IsRequestSent and IsContact get the same fixed values for every contact in this
				// reply.
				contact.setIsRequestSent("2");
				contact.setLatitude(CSlatitude.get(i));
				contact.setLongitude(CSlongitude.get(i));
				contact.setEmail(CSemail.get(i));
				contact.setCountry_code(CSountrycode.get(i));
				contact.setCountry_name(CScountryname.get(i));
				contact.setUsername(CSusername.get(i));
				contact.setPhoto(CSphoto.get(i));
				// Reads selfie_language from the JSON a second time. It holds the same value as
				// CSelfielang.get(i).
				contact.setSelfie_language(contactJson.getString("selfie_language"));
				contact.setVideo(CSvideo.get(i));
				contact.setGender(CSgender.get(i));
				contact.setMother_language(CSmotherlang.get(i));
				contact.setOther_language(CSotherlang.get(i));
				contact.setDistance(CSdis.get(i));
				contact.setDob(CSdob.get(i));
				contact.setContact_me(CScontactme.get(i));
				contact.setIsContact("1");
				contact.setIsBlocked(CSisBlocked.get(i));
				contacts.add(contact);
			}
			// A reply with an empty data array skips this step, so the previously stored contacts
			// stay as they are.
			if(CSusername.size()>0)
			{
				db.deleteAllContacts();
				for (int i = 0; i < contacts.size(); i++) {
					db.addContact(contacts.get(i));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			error = "";
		}

	}

	private ArrayList<ContactlistGroupClass> prepareListData() {
		ArrayList<ContactlistGroupClass> groupList = new ArrayList<ContactlistGroupClass>();

		// Builds one group per index from 0 to len - 1, reading the same index from every CS list.
		for (int i = 0; i < len; i++) {
			ContactlistGroupClass parent = new ContactlistGroupClass();
			parent.setName(CSusername.get(i));
			parent.setImageurl(CSphoto.get(i));

			ArrayList<ContactlistChildClass> childArray = new ArrayList<ContactlistChildClass>();
			// The loop body runs once, so every group gets exactly one child carrying the full
			// details.
			for (int j = 0; j < 1; j++) {
				ContactlistChildClass child = new ContactlistChildClass();
				child.setGender(CSgender.get(i));
				child.setAge(CSage.get(i));
				child.setDis(CSdis.get(i));
				child.setImageUrl(CSphoto.get(i));
				child.setCountry(CScountryname.get(i));
				child.setMotherlang(CSmotherlang.get(i));
				child.setOtherlangs(CSotherlang.get(i));
				child.setUsername(CSusername.get(i));
				child.setScontactme(CScontactme.get(i));
				child.setSlanguage(CSelfielang.get(i));
				child.setVideoUrl(CSvideo.get(i));
				child.setIsBlocked(CSisBlocked.get(i));


				child.setContactlistuserid(CSid.get(i));
				childArray.add(child);
			}
			parent.setItems(childArray);
			groupList.add(parent);
		}

		return groupList;
	}

	/**
	 * Each fetch needs a new instance, because an AsyncTask can be executed only once. The task
	 * also acts as the ListClickCallback that it passes to the adapter.
	 */
	class SendPostReqAsyncTask extends AsyncTask<String, Void, String>
			implements ListClickCallback {

		/**
		 * Holds the user id, which is sent as the user_id form field.
		 */
		String post_params;
		Context context;
		private ProgressDialog progressDialog;

		/**
		 * The argument passed to execute() is not used. The posted user_id comes from userId.
		 */
		public SendPostReqAsyncTask(String userId, Context context) {
			this.context = context;
			post_params = userId;
		}

		/**
		 * Posts the user id to the server, parses the returned contact list
		 * and returns the server's "error" flag.
		 */
		@Override
		protected String doInBackground(String... paramArgs) {

			HttpClient httpClient = new DefaultHttpClient();
			// In a POST request, we don't pass the values in the URL.
			// Therefore we use only the web page URL as the parameter of the
			// HttpPost argument
			HttpPost httpPost = new HttpPost(
					"https://backend.example/app/getContacts.php");

			// The request body carries only the form field user_id=<id>. lat and lng are not
			// posted.
			BasicNameValuePair basicNameValuePair = new BasicNameValuePair(
					"user_id", post_params);
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			nameValuePairList.add(basicNameValuePair);
			// Form-encode the user id
			UrlEncodedFormEntity urlEncodedFormEntity;
			try {
				urlEncodedFormEntity = new UrlEncodedFormEntity(
						nameValuePairList);
				httpPost.setEntity(urlEncodedFormEntity);
				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					InputStream inputStream = httpResponse.getEntity()
							.getContent();
					// The body is decoded with the platform's default charset. readLine drops the
					// line breaks, so a multi-line JSON reply is joined into one line, which still
					// parses.
					InputStreamReader inputStreamReader = new InputStreamReader(
							inputStream);
					BufferedReader bufferedReader = new BufferedReader(
							inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null;
					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}
					String responseString = stringBuilder.toString();

					Log.v("getcontactresponse", responseString);
					// Parsing runs here, on the background thread, so error has been set before it
					// is returned.
					JSONparsedata1(responseString);
					// Returns the server's "error" value: "true" or "false" when present, "" when
					// the field is absent or parsing failed.
					return error;

				} catch (ClientProtocolException cpe) {
					System.out.println("First Exception caz of HttpResponese :"
							+ cpe);
					cpe.printStackTrace();
				} catch (IOException ioe) {
					System.out
							.println("Second Exception caz of HttpResponse :"
									+ ioe);
					ioe.printStackTrace();
				}

			} catch (UnsupportedEncodingException uee) {
				System.out.println("An Exception given because of UrlEncodedFormEntity argument :"
						+ uee);
				uee.printStackTrace();
			}
			// Reached when the entity cannot be encoded or the request or read fails.
			// onPostExecute then treats the null result as "".
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is built from the context given to the constructor, which is the host
			// activity. It cannot be dismissed by the user.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading. Please wait");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

		/**
		 * Fills the expandable list with the parsed contacts.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The screen was left meanwhile: its dialog and list are gone.
			if (!isAdded()) {
				return;
			}
			progressDialog.dismiss();

			// Turning null into "" keeps the equals checks below from throwing.
			if (result == null) {
				result = "";
			}

			// Rows are rebuilt only for "true" or "false". For example, a network failure (null,
			// so "") or a parse failure ("") leaves the previous rows on screen.
			if (result.equals("false")) {
				try {
					homepagevar = (SipHome) getActivity();
					// len must be set before prepareListData, which loops up to it.
					len = CSusername.size();
					ExpListItems = prepareListData();
					// The adapter receives the activity, the rows, this fragment and the task as
					// click callback.
					listAdapter = new ContactExpandableListAdapter(
							getActivity(), ExpListItems, ContactlistFragment.this,this);

					expListView.setAdapter(listAdapter);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// Same rebuild as above, but without the try/catch.
			if (result.equals("true")) {
				homepagevar = (SipHome) getActivity();
				len = CSusername.size();
				ExpListItems = prepareListData();
				listAdapter = new ContactExpandableListAdapter(
						getActivity(), ExpListItems, ContactlistFragment.this,this);

				expListView.setAdapter(listAdapter);
			}
		}

		@Override
		protected void onProgressUpdate(Void... paramArgs) {
			// Cancels the dialog and then the task itself.
			progressDialog.cancel();
			this.cancel(true);
		}

		@Override
		public void onListItemClick(String columnName, String columnValue) {
			// A click is only logged. No other action is taken.
			Log.e("item_clicked", "yesCliked");

		}
	}
}
