/*
 * Binds a list of MatchlistGroupClass entries, each holding MatchlistChildClass items, to an
 * expandable list. Each group row shows a name and profile picture. Each child row shows that
 * person's details with message, call, info, video and add-contact buttons. The context is cast to
 * SipHome, whose static click counter and preferences decide when an interstitial ad
 * (inrequestadd) must finish before the chat or info screen opens. The add-contact tap shows a
 * progress dialog and posts in the background. The reply is parsed into the shared error and
 * message fields. On success the row label flips, an add also broadcasts a contact-request chat,
 * and the fragment refreshes.
 */
package com.beltelio.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.beltelio.R;
import com.beltelio.chat.bean.ChatBody;
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.chat.utility.Utils;
import com.beltelio.ui.SipHome;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<String> _listDataHeader;
	private HashMap<String, List<String>> _listDataChild;
	/**
	 * Backs every lookup in this adapter: a group position indexes this list, and a child position
	 * indexes that group's getItems() list.
	 */
	private ArrayList<MatchlistGroupClass> groups;
	/**
	 * Holds the same object as _context, so the constructor throws ClassCastException for any
	 * context that is not a SipHome.
	 */
	SipHome shome;
	/**
	 * Created when an add-contact label is tapped, and dismissed by the reply handlers of
	 * sendPostRequest and hitblockuserapi.
	 */
	ProgressDialog dialog;
	/**
	 * Read from the default preferences key "id" on each add-contact tap, and sent as user_id by
	 * both network calls.
	 */
	String userid;
	SharedPreferences appSharedPrefs;
	/**
	 * Filled from the "error" and "message" fields of the latest JSON reply; an error of "false"
	 * means the call succeeded.
	 */
	String error,message;
	/**
	 * Reassigned on every row bind, then pointed at the tapped label on click, so the reply
	 * updates the label of the row that was tapped.
	 */
	TextView addcontact;
	/**
	 * Copied from the child most recently bound or tapped. isaddAPI "0" selects the add endpoint
	 * and the add label; any other value selects remove.
	 */
	String isaddAPI,ageval,genderval,distanceval,touser,isBlocked,country,motherlang,otherlang,picurl;
	MatchlistFragment frag;
	String contactme;
	/**
	 * Set to the friend id of the last add or remove post, and sent as friend_id by
	 * hitblockuserapi.
	 */
	String matchlistuserid;
	public ExpandableListAdapter(Context context,
			ArrayList<MatchlistGroupClass> groups,MatchlistFragment frag) {
		this._context = context;
		this.groups=groups;
		this.shome=(SipHome)context;
		this.frag=frag;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Returns Object, but getChildView casts it to MatchlistChildClass, so every group's items
		// must be of that type.
		return groups.get(groupPosition).getItems().get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return childPosition;
	}
	@Override
	public View getChildView(final int groupPosition, final  int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// The child is captured as final here, so the click listeners set below act on the child
		// bound at this moment.
		final MatchlistChildClass child=(MatchlistChildClass)getChild(groupPosition, childPosition);
		final MatchlistGroupClass group=(MatchlistGroupClass)getGroup(groupPosition);
		// A recycled row keeps its old listeners and text, so every view below is rebound and
		// given new listeners on each call.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_item, null);
		}
				addcontact=convertView
						.findViewById(R.id.list_item_addcontact);
				TextView txtListChild = convertView
						.findViewById(R.id.list_item_langs);
				// For example, a group name N and mother language L show as "N Speaks L".
				txtListChild.setText(group.getName()+" Speaks "+child.getMotherlang().toString());
				final ImageView infoButton=convertView.findViewById(R.id.list_item_info);
		         final ImageView callimg=convertView.findViewById(R.id.list_item_call);
		         // The call handler disables this button before placing a call; re-enabling it
		         // here keeps a recycled row from staying dead.
		         callimg.setEnabled(true);
		         final ImageView video=convertView.findViewById(R.id.list_item_video);
		         ImageView msgbutton=convertView.findViewById(R.id.list_item_msg);


		         msgbutton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// every totalclick-th click shows an interstitial ad first
						SipHome.count++;
						SipHome.editor = SipHome.prefs.edit();
						SipHome.editor.putInt("count",  SipHome.count);
						SipHome.editor.commit();
						// With totalclick 5, taps one to four open the chat at once, and the fifth
						// resets the count to 0 and opens the chat only after the ad.
						if( SipHome.count ==  SipHome.totalclick) {
							SipHome.count = 0;
							SipHome.editor = SipHome.prefs.edit();
							SipHome.editor.putInt("count", SipHome.count);
							SipHome.editor.commit();
							inrequestadd(0,_context,groupPosition,childPosition,child);
						}else {
							// The child is looked up again from the captured positions, so the
							// chat opens for the row that owns this listener.
							MatchlistChildClass clickedChild = (MatchlistChildClass) getChild(groupPosition, childPosition);
							touser = clickedChild.getUsername().toString();
							Intent i = new Intent(shome, ChatWindow.class);
							// The JID is the username followed by
							// PreferenceConstants.SERVERATTHERSTE; the plain username is also
							// passed as mobile and user_name.
							i.putExtra("xmpp_jid", touser + PreferenceConstants.SERVERATTHERSTE);
							i.putExtra("mobile", touser);
							i.putExtra("user_name", touser);
							i.putExtra("fromnotification", "false");
							shome.startActivity(i);
						}
				}
				});
		
		         TextView lblListHeader = convertView
				.findViewById(R.id.list_item_gender);
		lblListHeader.setText(child.getGender().toString());
         TextView agelabel=convertView.findViewById(R.id.list_item_age);
        agelabel.setText(child.getAge().toString());
        TextView lbldistance=convertView.findViewById(R.id.list_item_dis);
        // A distance of "0" is shown as "X" instead of a number.
        if(child.getDis().toString().equalsIgnoreCase("0")){
        	lbldistance.setText("X");
		}else {
			lbldistance.setText(child.getDis().toString());
		}

         // These shared fields end up holding the values of whichever row was bound last.
         ageval=child.getAge().toString();
         genderval=child.getGender().toString();
         distanceval=child.getDis().toString();
         touser=child.getUsername().toString();
        picurl=child.getImageUrl().toString();
         contactme=child.getContactme().toString();
         isBlocked=child.getIsBlocked().toString();
        country=child.getCountry().toString();
		motherlang=child.getMotherlang().toString();
		otherlang=child.getOtherlangs().toString();
		isaddAPI=child.getIscontactreq().toString();
		// "0" means no contact request is pending and "1" means one has been sent; the label
		// offers the opposite action.
		if(isaddAPI.equals("0")) {
			addcontact.setText("Click to Add to Contactlist");
		}else if(isaddAPI.equals("1")){
			addcontact.setText("Click to Remove Contact request");
		}
		// A contactme of "T" marks a user who cannot be called. The call button shows the cancel
		// icon, and a tap only shows a toast.
		if(contactme.equalsIgnoreCase("T")){

			callimg.setImageBitmap(BitmapFactory.decodeResource(
					_context.getResources(),
					R.mipmap.cancel_icon));

		}else {
			callimg.setImageBitmap(BitmapFactory.decodeResource(_context.getResources(),
					R.drawable.ex_call));
		}
        	 callimg.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
				// The flag is read again at tap time from the captured child, not from the shared
				// contactme field.
				if(child.getContactme().equalsIgnoreCase("T")){
					Toast.makeText(_context, "User is not available for call", Toast.LENGTH_LONG).show();
				   }else{


				MatchlistChildClass clickedChild=(MatchlistChildClass)getChild(groupPosition, childPosition);
				touser=clickedChild.getUsername().toString();
				// A blocked user ("1") gets the FakeCall screen, which only looks like an outgoing
				// call, and no VoIP call is placed.
				if(clickedChild.getIsBlocked().equalsIgnoreCase("1")){
					Intent i = new Intent(_context, FakeCall.class);
					i.putExtra("name",touser);
					_context.startActivity(i);

				}else {
							// The button stays disabled until the row is bound again, which keeps
							// repeated taps from starting more calls.
							callimg.setEnabled(false);
							Log.e("asasasasAS", "asasasasasas");
							shome.placeVoipCall(touser);
						}

        	}

        	 }
		});

         infoButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// every totalclick-th click shows an interstitial ad first
			SipHome.count++;
			SipHome.editor = SipHome.prefs.edit();
			SipHome.editor.putInt("count",  SipHome.count);
			SipHome.editor.commit();
			if( SipHome.count ==  SipHome.totalclick) {
				SipHome.count = 0;
				SipHome.editor = SipHome.prefs.edit();
				SipHome.editor.putInt("count", SipHome.count);
				SipHome.editor.commit();
				inrequestadd(1,_context,groupPosition,childPosition,child);
			}else {
				MatchlistChildClass clickedChild = (MatchlistChildClass) getChild(groupPosition, childPosition);
				touser = clickedChild.getUsername().toString();

				// Records in the default preferences, under "infoactivitycheck", that the info
				// screen is being opened from the match list.
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
				SharedPreferences.Editor editor1 = settings.edit();
				editor1.putString("infoactivitycheck", "matchlist");
				editor1.commit();

				Intent intent = new Intent(_context, InfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("age", clickedChild.getAge());
				bundle.putString("gender", clickedChild.getGender());
				bundle.putString("distance", clickedChild.getDis());
				bundle.putString("motherlang", clickedChild.getMotherlang());
				bundle.putString("isBlocked", "true");
				bundle.putString("username", touser);
				bundle.putString("otherlang", clickedChild.getOtherlangs());
				bundle.putString("picurl", clickedChild.getImageUrl());
				bundle.putString("country", clickedChild.getCountry());
				bundle.putString("username", touser);
				bundle.putString("matchlistuserid", child.getMatchlistuserid());
				bundle.putString("video_url", child.getVideoUrl().toString());
				bundle.putString("slang", child.getSlanguage().toString());
				intent.putExtras(bundle);

				_context.startActivity(intent);
			}
		}
	});

         video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(_context,VideoActivity.class);
				// The video URL and the language value go to VideoActivity as the extras
				// "videourl" and "slanguage".
				intent.putExtra("videourl",child.getVideoUrl().toString());
				intent.putExtra("slanguage",child.getSlanguage().toString());
				_context.startActivity(intent);
			}
		});

        addcontact.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
			appSharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(_context);
			userid = appSharedPrefs.getString("id", "");
			// the request, and the label it changes, are the tapped row's
			isaddAPI = child.getIscontactreq();
			addcontact = (TextView) v;
			// The indeterminate dialog blocks the screen until onPostExecute dismisses it.
			dialog=ProgressDialog.show(_context,""," Please wait...",true);
			// getMatchlistuserid supplies the friend id, and the username is kept only for the
			// contact-request chat after a successful add.
			sendPostRequest(userid,child.getMatchlistuserid(),child.getUsername());

		}
	});


		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts the items of one group; a position outside the groups list throws
		// IndexOutOfBoundsException.
		return groups.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// getGroupView also reuses a recycled view when one is passed in, inflating list_group
		// only when convertView is null.
		MatchlistGroupClass group = (MatchlistGroupClass) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_group, null);
		}

		ImageView imageView = convertView
				.findViewById(R.id.ivGroupIndicator);
		// The indicator's selected state follows the expanded state, so a selector drawable can
		// show open or closed.
		imageView.setSelected(isExpanded);

		ImageView profilePic=convertView.findViewById(R.id.profile_pic);
		 // Glide shows profileimage2 while the image loads and also when loading fails.
		 Glide.with(_context)
				 .load(group.getImageurl())   /* Loading image from URL  using Glide and storing it to imageview  */
				 .dontAnimate()
				 .placeholder(R.drawable.profileimage2)
				 .error(R.drawable.profileimage2)

				 .into(profilePic);

		Typeface face=Typeface.createFromAsset(_context.getAssets(), "fonts/gillsans.ttf");
		TextView lblListHeader = convertView
				.findViewById(R.id.lblListHeader);
		// Each group row's label shows that group's name.
		lblListHeader.setText(group.getName());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	/** Posts to the add or the remove endpoint depending on isaddAPI, the tapped row's request state. */
	private void sendPostRequest(String id, String friendid, final String username) {

	// doInBackground runs off the main thread and does the blocking HTTP post; onPostExecute runs
	// on the main thread and updates the UI.
	class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// A new client is created for each post.
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost;
			// isaddAPI is read when the task runs: "0" posts to the add endpoint, and any other
			// value posts to the remove endpoint.
			if (isaddAPI.equals("0")){
				 httpPost = new HttpPost(
						"https://chat-service.example/api/addContact.php");
			}else {
				 httpPost = new HttpPost(
						"https://chat-service.example/api/removeContact.php");
			}

			// The parameter order (id, then friendid) matches the execute call at the bottom of
			// sendPostRequest.
			String id = params[0];
			String friendid = params[1];
			// Kept so hitblockuserapi can send the same friend id later.
			matchlistuserid=friendid;
			BasicNameValuePair idBasicNameValuePair = new BasicNameValuePair(
					"user_id", id);
			BasicNameValuePair friendidNameValuePair = new BasicNameValuePair(
					"friend_id", friendid);
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			nameValuePairList.add(idBasicNameValuePair);
			nameValuePairList.add(friendidNameValuePair);

			UrlEncodedFormEntity urlEncodedFormEntity;
			try {
				// The body is form-encoded with user_id and friend_id.
				urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);
				httpPost.setEntity(urlEncodedFormEntity);
				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					InputStream inputStream = httpResponse.getEntity()
							.getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(
							inputStream);
					BufferedReader bufferedReader = new BufferedReader(
							inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null;
					// readLine drops line breaks, so a multi-line reply is joined into one string
					// before it is parsed.
					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}

					String store = stringBuilder.toString();
					Log.v("contactlistreqresponse",store);
					JSONparsedata(store);
					// Returns the "error" field of the JSON reply. "false" means the call
					// succeeded, and "true" means the server sent a message to show. A reply that
					// cannot be parsed gives "".
					return error;


				} catch (ClientProtocolException cpe) {
					System.out
							.println("First Exception caz of HttpResponese :"
									+ cpe);
					cpe.printStackTrace();
				} catch (IOException ioe) {
					System.out
							.println("Second Exception caz of HttpResponse :"
									+ ioe);
					ioe.printStackTrace();
				}

			} catch (UnsupportedEncodingException uee) {
				System.out
						.println("An Exception given because of UrlEncodedFormEntity argument :"
								+ uee);
				uee.printStackTrace();
			}
			// Reached only after an exception, and the null tells onPostExecute to just close the
			// dialog.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A failed request closes the dialog and shows no message.
			if(result == null){
				dialog.dismiss();
				return;
			}

			if(result.equals("false")){
				// After an add, the label offers removal and a contact-request chat is broadcast
				// to the user. After a remove, only a toast confirms it.
				if (isaddAPI.equals("0")) {
					addcontact.setText("Click to Remove Contact request");
					sentXMPPRequest(username);
					frag.refresh();
					dialog.dismiss();
				}else {
					Toast.makeText(_context,"Contact Request removed Successfully", Toast.LENGTH_LONG).show();
                    addcontact.setText("Click to Add to Contactlist");
					frag.refresh();
					dialog.dismiss();
				}
			}

			// When the server reports an error, its message is shown. Whatever the reply, the
			// dialog closes.
			if(result.equals("true")){
				Toast.makeText(_context,message, Toast.LENGTH_LONG).show();
			}
			dialog.dismiss();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			dialog.cancel();
			Toast.makeText(_context,"Connection Lost or Server not responding. Try Later.", Toast.LENGTH_LONG).show();
			cancel(true);
		}
	}

		SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
		// The id and friendid arguments become params[0] and params[1] in doInBackground.
		sendPostReqAsyncTask.execute(id, friendid);
	}

	/**
	 * Posts a block for the stored userid and matchlistuserid, which hold the values from the last
	 * add-contact tap. It dismisses the shared dialog but does not create one.
	 */
	public void hitblockuserapi() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://chat-service.example/api/blockUser.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {

							JSONObject res = new JSONObject(response);
							// optString returns an empty string for a missing key, so a reply
							// without "error" counts as not successful.
							error = res.optString("error");
							message = res.optString("message");

							// An "error" value of "false" means success; the toast shows this
							// reply's message.
							if (error.equals("false")){
								Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
								frag.refresh();
							}
							// The dialog closes whatever the error value is. Only a "false" error
							// shows the toast and refreshes the list.
							dialog.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// String.valueOf keeps the log call from failing when the error has no
						// message.
						Log.e("token", String.valueOf(error.getMessage()));
						dialog.dismiss();

					}
				}) {


			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				params.put("user_id", userid);
				params.put("friend_id", matchlistuserid);
				return params;
			}


		};
		// Each call builds a new Volley request queue; Volley delivers the listener callbacks on
		// the main thread.
		Volley.newRequestQueue(_context).add(stringRequest);
	}


	/**
	 * The username is turned into a roster JID. The chat is handed to the
	 * "com.rooster.sendmessage" broadcast rather than sent from here.
	 */
	public void sentXMPPRequest(String username) {

		// JID to send chat
		String friendJid = Utils.formatRosterJID(username);

		// Loading current user
		SharedPrefrence pref = SharedPrefrence.getInstance(_context);
		// The current user's JID is read from SharedPrefrence under "xmpp_jid".
		String ownJid = pref.getValue("xmpp_jid");
		// The body is of type CONTACTREQ with direction "OUT", sent from the user's own JID to the
		// friend's roster JID.
		ChatBody body = Utils.getChatBodyForChatType(Utils.formatRosterJID(ownJid), ownJid, friendJid, PreferenceConstants.CONTACTREQ, "OUT", "1000", new Message(), PreferenceConstants.MESSAGE_TYPE_CHAT, ownJid);
		// Chat Body update values
		body.setSenderKey("");
		body.setReceiverKey("");
		Intent chatIntent = new Intent("com.rooster.sendmessage");
		chatIntent.putExtra("CHAT", body);
		_context.sendBroadcast(chatIntent);
	}

	/**
	 * Stores "error" and "message" from the reply into fields. optString yields an empty string
	 * for any key that is absent, and a reply that is not JSON leaves error empty.
	 */
	public void JSONparsedata(String response) {
		try {

			JSONObject res = new JSONObject(response);
			error = res.optString("error");
			message = res.optString("message");

		} catch (JSONException e) {
			e.printStackTrace();
			// message is not reset here, so after a parse failure it still holds the previous
			// reply's text.
			error = "";
		}
	}



	/**
	 * target selects what runs once the ad is closed: 0 opens the chat window and 1 opens the info
	 * screen. If the ad fails to load, the screen opens at once.
	 */
	public void inrequestadd(final int target, final Context context, final int groupPosition, final int childPosition, final MatchlistChildClass child){

		// The dialog cannot be cancelled by the user and stays up until the ad loads, closes or
		// fails.
		final ProgressDialog pDialog = new ProgressDialog(context);
		pDialog.setMessage(context.getResources().getString(R.string.Please_Wait));
		pDialog.setCancelable(false);
		pDialog.show();

		final InterstitialAd interstitial = new InterstitialAd(context);
		// The ad unit id comes from the string resource interstitial_test.
		interstitial.setAdUnitId(context.getResources().getString(R.string.interstitial_test));

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener () {
			public void onAdClosed() {
				super.onAdClosed();

				if (target==0){
					// The chat opens only after the ad is dismissed. The target values match the
					// callers: 0 from the message button and 1 from the info button.
					MatchlistChildClass clickedChild = (MatchlistChildClass) getChild(groupPosition, childPosition);
					touser = clickedChild.getUsername().toString();
					Intent chatIntent = new Intent(shome, ChatWindow.class);
					chatIntent.putExtra("xmpp_jid", touser + PreferenceConstants.SERVERATTHERSTE);
					chatIntent.putExtra("mobile", touser);
					chatIntent.putExtra("user_name", touser);
					chatIntent.putExtra("fromnotification", "false");
					shome.startActivity(chatIntent);
				}else if (target==1){

					MatchlistChildClass clickedChild = (MatchlistChildClass) getChild(groupPosition, childPosition);
					touser = clickedChild.getUsername().toString();

					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
					SharedPreferences.Editor editor1 = settings.edit();
					editor1.putString("infoactivitycheck", "matchlist");
					editor1.commit();

					Intent intent = new Intent(_context, InfoActivity.class);
					Bundle bundle = new Bundle();
					// Add the parameters bundle to the Intent used to start the Details
					// activity.
					bundle.putString("age", clickedChild.getAge());
					bundle.putString("gender", clickedChild.getGender());
					bundle.putString("distance", clickedChild.getDis());
					bundle.putString("motherlang", clickedChild.getMotherlang());
					bundle.putString("isBlocked", "true");
					bundle.putString("username", touser);
					bundle.putString("otherlang", clickedChild.getOtherlangs());
					bundle.putString("picurl", clickedChild.getImageUrl());
					bundle.putString("country", clickedChild.getCountry());
					bundle.putString("username", touser);
					bundle.putString("matchlistuserid", child.getMatchlistuserid());
					bundle.putString("video_url", child.getVideoUrl().toString());
					bundle.putString("slang", child.getSlanguage().toString());
					intent.putExtras(bundle);

					_context.startActivity(intent);
				}

				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}

			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// Failure runs the same navigation as closing, so the user still reaches the
				// chosen screen. The dialog is dismissed there already, so the check below finds
				// it gone.
				onAdClosed();
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}

			public void onAdOpened() {
				super.onAdOpened();
			}

			public void onAdLoaded() {
				super.onAdLoaded();

				// The ad is shown as soon as it loads, and the wait dialog closes under it.
				interstitial.show();
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		});
	}

	public void showCallingAlert() {
		// A local dialog with call_notification_layout, closed by its OK text view.
		final Dialog dialog = new Dialog(_context);
		dialog.setContentView(R.layout.call_notification_layout);
		TextView btnOk = dialog.findViewById(R.id.tv_ok);

		dialog.show();
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
