/*
 * Loads a list of matched users from a server and shows it in an expandable list, one group per
 * user with a single detail child. The request sends the stored user id and the device location,
 * or the last saved location when there is no fix. SendPostReqAsyncTask posts that form on a
 * background thread, and JSONparsedata fills the parallel per-field lists and writes the users to
 * the local database. onPostExecute then reads those same fields on the main thread to build the
 * adapter, so parsing must finish before the list is built. Counters and a stored date in the
 * "installation_data" preferences decide when to show a dialog offering to share the app on
 * Facebook or Instagram. On Android 7.x the fragment also opens the XMPP chat connection if none
 * exists.
 */
package com.beltelio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.beltelio.Model.Contacts;
import com.beltelio.R;
import com.beltelio.chat.rooster.XmppConnect;
import com.beltelio.database.DatabaseHandler;
import com.beltelio.ui.SipHome;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchlistFragment extends Fragment {
    /**
     * Replaced with a new adapter on each successful load; onResume only asks it to redraw.
     */
    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    /**
     * One group per user, built by prepareListData and handed to listAdapter.
     */
    ArrayList<MatchlistGroupClass> ExpListItems;
    Bitmap[] bitmap;
    ImageView iv;
    private static final String ARG_TEXT = "arg_text";
    private static final String ARG_COLOR = "arg_color";
    public AlertDialog alertDialog;
    DatabaseHandler db;
    /**
     * Sent as the latitude and longitude form fields. They start empty and are filled from a
     * location fix or from the saved "latitude"/"longitude" preferences.
     */
    String lat = "",lng = "";
    /**
     * Root view of this fragment, set in onViewCreated before checkAppViewCount runs, because
     * showSharingDialog needs it to inflate the dialog layout.
     */
    public View viewdata;
    private int mColor;
    private String mText;
    private TextView mTextView;
    private View mContent;
    ProgressDialog dialog;
    /**
     * Holds the user id, latitude and longitude in that order; SendPostReqAsyncTask reads them by
     * index 0, 1 and 2.
     */
    String[] paramarr;
    /**
     * group_names and group_picurl have len entries each, copied from Susername and Sphoto in
     * onPostExecute; prepareListData reads them by the same index.
     */
    String[] group_names;
    String[] group_picurl;
    /**
     * error is the reply's "error" field: "false" builds the list, "true" shows an empty list plus
     * message, and "" after a parse failure leaves the list unchanged. message is shown in toasts.
     */
    String error, message;
    /**
     * Number of users in the last reply; it must be set before prepareListData runs, since that
     * loop bound comes from here.
     */
    int len;
    public SipHome homepagevar;
    /**
     * The S lists that JSONparsedata fills are parallel: index i in each one refers to the i-th
     * object of the reply's "data" array. They are cleared and refilled together on every parse.
     */
    public ArrayList<String> Sid = new ArrayList<>();
    public ArrayList<String> Smobile = new ArrayList<>();
    public ArrayList<String> Slatitude = new ArrayList<>();
    public ArrayList<String> Slongitude = new ArrayList<>();
    public ArrayList<String> Semail = new ArrayList<>();
    public ArrayList<String> Sountrycode = new ArrayList<>();
    public ArrayList<String> Scountryname = new ArrayList<>();
    public ArrayList<String> Susername = new ArrayList<>();
    public ArrayList<String> SelfieLanguage = new ArrayList<>();
    public ArrayList<String> Sphoto = new ArrayList<>();
    public ArrayList<String> Svideo = new ArrayList<>();
    public ArrayList<String> Sprefcountries = new ArrayList<>();
    public ArrayList<String> Slang = new ArrayList<>();
    public ArrayList<String> Sgender = new ArrayList<>();
    public ArrayList<String> Scontactme = new ArrayList<>();
    public ArrayList<String> SisBlocked = new ArrayList<>();
    public ArrayList<String> Sdob = new ArrayList<>();
    public ArrayList<String> Smotherlang = new ArrayList<>();
    /**
     * Age in full years computed from the dob, or 20 when the dob cannot be read. Sage holds the
     * same values as strings for display.
     */
    public ArrayList<org.joda.time.Years> ageinyears = new ArrayList<>();
    public ArrayList<String> Sage = new ArrayList<>();

    public ArrayList<String> CSid = new ArrayList<>();
    public ArrayList<String> CSmobile = new ArrayList<>();
    public ArrayList<String> CSlatitude = new ArrayList<>();
    public ArrayList<String> CSlongitude = new ArrayList<>();
    public ArrayList<String> CSemail = new ArrayList<>();
    public ArrayList<String> CSountrycode = new ArrayList<>();
    public ArrayList<String> CScountryname = new ArrayList<>();
    public ArrayList<String> CSusername = new ArrayList<>();
    public ArrayList<String> CSphoto = new ArrayList<>();
    public ArrayList<String> CSvideo = new ArrayList<>();
    public ArrayList<String> CSprefcountries = new ArrayList<>();
    public ArrayList<String> CSlang = new ArrayList<>();
    public ArrayList<String> CSgender = new ArrayList<>();
    public ArrayList<String> CScontactme = new ArrayList<>();
    public ArrayList<String> CSdob = new ArrayList<>();
    public ArrayList<String> CSmotherlang = new ArrayList<>();
    public ArrayList<String> CSinterested = new ArrayList<>();
    public ArrayList<org.joda.time.Years> age = new ArrayList<>();

    /**
     * Distance from the reply with everything after the first dot dropped.
     */
    public ArrayList<String> Sdis = new ArrayList<>();
    public ArrayList<String> Sinterested = new ArrayList<>();
    public ArrayList<String> Sotherlang = new ArrayList<>();
    public ArrayList<String> Siscontactrequest = new ArrayList<>();

    /**
     * One Contacts per user of the last reply; it is written to the database only when the reply
     * held at least one user.
     */
    ArrayList<Contacts> contacts = new ArrayList<>();
    ShareDialog shareDialog;
    /**
     * Created in onViewCreated before shareDialog registers its callback, which only logs cancel,
     * error and success.
     */
    CallbackManager callbackManager;

    public static MatchlistFragment newInstance() {
        // No arguments are set on the fragment; everything it shows is fetched after the view is
        // created.
        MatchlistFragment fragment = new MatchlistFragment();
        return fragment;
    }

    public MatchlistFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The flag is set on the host activity's window, not only this fragment's view, so the
        // whole screen is excluded from screenshots and non-secure displays.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        View v = inflater.inflate(R.layout.fragment_matchlist, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // expListView and db must be ready before refresh() runs at the end of this method,
        // because the task writes to db and sets the adapter on expListView.
        expListView = view.findViewById(R.id.lvExp);
        db = new DatabaseHandler(getActivity());

        viewdata = view;
        // Counting comes before the check, so the view being opened now is included in the number
        // that checkAppViewCount compares.
        updateViewCount();
        checkAppViewCount();


        /************************************** Facebook Sharing start *************************************/
        callbackManager = CallbackManager.Factory.create();
        this.shareDialog = new ShareDialog(this);
        this.shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            public void onCancel() {
                Log.e("AsasasasaS", "cancel");
            }

            public void onError(FacebookException facebookException) {
                Log.e("AsasasasaS", "error");
            }

            public void onSuccess(Sharer.Result result) {
                Log.e("AsasasasaS", "successs");
            }
        });
        /************************************** Facebook Sharing end *************************************/


        //connect to chat server
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                if (XmppConnect.mConnection == null) {
                    Log.e("abcedef", "not_connected");
                    XmppConnect xmppConnectObj = XmppConnect.getInstance();
                    xmppConnectObj.initObject(getActivity().getApplicationContext());
                    xmppConnectObj.connect();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (XMPPException e1) {
                e1.printStackTrace();
            } catch (SmackException e1) {
                e1.printStackTrace();
            }
        } else {
            Log.e("version_info", "Greater version or less ");
        }

        /******************************************** Refresh matchlist functionality start **************************************************/
        try {
            // The refresh control lives in the activity's layout, so it is looked up through the
            // activity. A failing cast or a missing view is caught here, and the fragment still
            // loads its list below.
            TextView refreshtxtid = ((SipHome) getActivity()).findViewById(R.id.refreshtxtid);

            refreshtxtid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Geting latitude and longitude
                    GetLatLong latLong = new GetLatLong(getActivity());
                    Location location = latLong.getLocation();
                    if (location != null) {
                        lng = String.valueOf(location.getLongitude());
                        lat = String.valueOf(location.getLatitude());
                        Log.v("latilng", lat + " " + lng);
                    }

                    if (haveNetworkConnection()) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                        String id = prefs.getString("id", "");
                        paramarr = new String[]{id, lat, lng};
                        // The vararg passed to execute is ignored; the task reads paramarr, which
                        // it received in its constructor.
                        new SendPostReqAsyncTask(paramarr, getActivity()).execute(new String[]{""});
                    } else {
                        Toast.makeText(getActivity(), "Check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Geting latitude and longitude
        GetLatLong latLong = new GetLatLong(getActivity());
        Location location = latLong.getLocation();
        if (location != null) {
            lng = String.valueOf(location.getLongitude());
            lat = String.valueOf(location.getLatitude());
            Log.v("latilng", lat + " " + lng);
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            lat = prefs.getString("latitude", "0.0");
            lng = prefs.getString("longitude", "0.0");
        }

        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listAdapter != null) {
            // Only redraws the existing rows, for example after row state changed while the
            // fragment was paused; it does not fetch again.
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the location, falling back to the saved coordinates, then starts SendPostReqAsyncTask
     * when a Wi-Fi or mobile network is connected. Without one it only shows a toast, and the
     * current list stays as it is.
     */
    public void refresh() {
        //Geting latitude and longitude
        GetLatLong latLong = new GetLatLong(getActivity());
        Location location = latLong.getLocation();
        if (location != null) {
            lng = String.valueOf(location.getLongitude());
            lat = String.valueOf(location.getLatitude());
            Log.v("latilng", lat + " " + lng);
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            lat = prefs.getString("latitude", "0.0");
            lng = prefs.getString("longitude", "0.0");
        }

        if (haveNetworkConnection()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            String id = prefs.getString("id", "");
            paramarr = new String[]{id, lat, lng};
            new SendPostReqAsyncTask(paramarr, getActivity()).execute(new String[]{""});
        } else {
            Toast.makeText(getActivity(), "Check your internet connection", Toast.LENGTH_LONG).show();
        }
    }


    //----------- Check Internet connection-----------------------------------------

    private boolean haveNetworkConnection() {
        // Returns true only when a network whose type name is WIFI or MOBILE reports connected.
        // Any other network type, even if connected, does not count.
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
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



    /**
     * Builds len groups, one per user. The inner loop runs exactly once, so each group has one
     * child carrying that user's details. Every list read here needs at least len entries, which
     * holds after a full parse because the lists grow together.
     */
    private ArrayList<MatchlistGroupClass> prepareListData() {
        ArrayList<MatchlistGroupClass> listarray = new ArrayList<MatchlistGroupClass>();
        MatchlistGroupClass group;
        for (int ind = 0; ind < len; ind++) {

            group = new MatchlistGroupClass();
            group.setName(group_names[ind]);
            group.setImageurl(group_picurl[ind]);

            ArrayList<MatchlistChildClass> items = new ArrayList<MatchlistChildClass>();


            for (int innerind = 0; innerind < 1; innerind++) {
                MatchlistChildClass child = new MatchlistChildClass();
                child.setGender(Sgender.get(ind));
                child.setAge(Sage.get(ind));
                child.setDis(Sdis.get(ind));
                // The child reuses the group's picture URL, so the collapsed and expanded rows
                // show the same photo.
                child.setImageUrl(group_picurl[ind]);
                child.setCountry(Scountryname.get(ind));
                child.setMotherlang(Smotherlang.get(ind));
                // Sotherlang and Slang are both filled from the reply's "other_language" field.
                child.setOtherlangs(Sotherlang.get(ind));
                child.setUsername(Susername.get(ind));
                child.setSlanguage(SelfieLanguage.get(ind));
                child.setContactme(Scontactme.get(ind));
                child.setIsBlocked(SisBlocked.get(ind));
                child.setMatchlistuserid(Sid.get(ind));
                child.setIscontactreq(Siscontactrequest.get(ind));
                child.setVideoUrl(Svideo.get(ind));

                items.add(child);
            }
            group.setItems(items);

            listarray.add(group);
        }

        return listarray;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved; the list is fetched again when the view is recreated.
        super.onSaveInstanceState(outState);
    }

    /************Get matchlist data from server start ***********/
    private void sendPostRequest(String[] paramarr) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                String uid = params[0];
                String latitude = params[1];
                String longitude = params[2];

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://api.example/getMatchlist.php");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("user_id", uid));
                nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
                nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    try {
                        HttpResponse response = httpClient.execute(httpPost);

                        HttpEntity entity = response.getEntity();
                        InputStream is = entity.getContent();
                        InputStreamReader isr = new InputStreamReader(is);
                        BufferedReader breader = new BufferedReader(isr);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        // readLine drops line breaks, so the whole reply is joined into one string
                        // before it is parsed as JSON.
                        while ((line = breader.readLine()) != null) {
                            sb.append(line);
                        }
                        String serverResponse = sb.toString();
                        Log.v("prefserverr", serverResponse);
                        JSONparsedata(serverResponse);
                        // Returns the "error" value that JSONparsedata just set, so the caller
                        // decides from the server's flag rather than the HTTP status.
                        return error;

                    } catch (ClientProtocolException e) {
                        System.out.println("First Exception caz of HttpResponese :"
                                + e);
                        e.printStackTrace();
                    } catch (IOException e1) {
                        System.out
                                .println("Second Exception caz of HttpResponse :"
                                        + e1);
                        e1.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e2) {
                    System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + e2);
                    e2.printStackTrace();
                }
                // Reached only when the request or the reading of the reply threw.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                dialog.dismiss();
                if (result.equals("false")) {
                    Toast.makeText(getActivity().getApplicationContext(), "API Success", Toast.LENGTH_LONG).show();
                }
                if (result.equals("true")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                dialog.cancel();
                Toast.makeText(getActivity().getApplicationContext(), "Connection Lost or Server not responding. Try Later.", Toast.LENGTH_LONG).show();
                cancel(true);
            }

        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(paramarr);

    }



    public void JSONparsedata(String result) {
        try {
            JSONObject jObj = new JSONObject(result);
            // Everything is cleared before parsing. A reply that fails to parse partway leaves
            // shorter lists than before, so error is then set to "" and the reply is not shown.
            contacts.clear();

            // optString returns "" for a missing field, so a reply without "error" takes neither
            // the "false" nor the "true" branch after the task ends.
            error = jObj.optString("error");
            message = jObj.optString("message");
            Sid.clear();
            Smobile.clear();
            Slatitude.clear();
            Slongitude.clear();
            Semail.clear();
            Scountryname.clear();
            Susername.clear();
            Sphoto.clear();
            Svideo.clear();
            Slang.clear();
            Sgender.clear();
            Scontactme.clear();
            SisBlocked.clear();
            Sdob.clear();
            Smotherlang.clear();
            ageinyears.clear();
            Sotherlang.clear();
            Siscontactrequest.clear();
            Sdis.clear();
            Sage.clear();
            Sountrycode.clear();
            SelfieLanguage.clear();

            // getString throws JSONException on a missing field. That ends the loop, so the lists
            // are left unequal and the reply is dropped.
            JSONArray dataarray = jObj.getJSONArray("data");
            for (int i = 0; i < dataarray.length(); i++) {
                Contacts c = new Contacts();
                // Each field re-reads the "data" array from jObj; it is the same array as
                // dataarray.
                Sid.add(jObj.getJSONArray("data").getJSONObject(i).getString("id"));
                Smobile.add(jObj.getJSONArray("data").getJSONObject(i).getString("mobile"));
                Slatitude.add(jObj.getJSONArray("data").getJSONObject(i).getString("latitude"));
                Slongitude.add(jObj.getJSONArray("data").getJSONObject(i).getString("longitude"));
                Semail.add(jObj.getJSONArray("data").getJSONObject(i).getString("email"));
                Sountrycode.add(jObj.getJSONArray("data").getJSONObject(i).getString("country_code"));
                Scountryname.add(jObj.getJSONArray("data").getJSONObject(i).getString("country_name"));
                Susername.add(jObj.getJSONArray("data").getJSONObject(i).getString("username"));
                SelfieLanguage.add(jObj.getJSONArray("data").getJSONObject(i).getString("selfie_language"));
                Sphoto.add(jObj.getJSONArray("data").getJSONObject(i).getString("photo"));
                Svideo.add(jObj.getJSONArray("data").getJSONObject(i).getString("video"));
                Slang.add(jObj.getJSONArray("data").getJSONObject(i).getString("other_language"));
                Sgender.add(jObj.getJSONArray("data").getJSONObject(i).getString("gender"));
                Scontactme.add(jObj.getJSONArray("data").getJSONObject(i).getString("contact_me"));
                SisBlocked.add(jObj.getJSONArray("data").getJSONObject(i).getString("isBlocked"));
                Sdob.add(jObj.getJSONArray("data").getJSONObject(i).getString("dob"));
                Smotherlang.add(jObj.getJSONArray("data").getJSONObject(i).getString("mother_language"));
                Sotherlang.add(jObj.getJSONArray("data").getJSONObject(i).getString("other_language"));
                Siscontactrequest.add(jObj.getJSONArray("data").getJSONObject(i).getString("isRequestSent"));

                String dis = jObj.getJSONArray("data").getJSONObject(i).getString("distance");
                try {
                    // Keeps the whole-number part, for example "3.85" becomes "3" and "12" stays
                    // "12". If splitting throws, the exception is printed and the raw value is
                    // kept.
                    dis = dis.split("\\.")[0];
                } catch (Exception e){
                    e.printStackTrace();
                }
                Sdis.add(dis);

                //this if cndn is used for handling NULL dob
                String Sdobarr[] = Sdob.get(i).split("/");
                if (Sdobarr.length == 3) {
                    // A non-numeric part or an impossible date counts as no dob.
                    try {
                        LocalDate birthdate = new LocalDate(Integer.valueOf(Sdobarr[2].trim()), Integer.valueOf(Sdobarr[1].trim()), Integer.valueOf(Sdobarr[0].trim()));
                        LocalDate now = new LocalDate();
                        org.joda.time.Years age = org.joda.time.Years.yearsBetween(birthdate, now);
                        ageinyears.add(age);
                    } catch (IllegalArgumentException e) {
                        ageinyears.add(org.joda.time.Years.years(20));
                    }
                } else {
                    ageinyears.add(org.joda.time.Years.years(20));
                }
                // ageinyears gains exactly one entry per pass on every branch above, so index i
                // here is this user's age.
                Sage.add(String.valueOf(ageinyears.get(i).getYears()));

                c.setId(Sid.get(i));
                c.setMobile(Smobile.get(i));
                c.setIsRequestSent(Siscontactrequest.get(i));
                c.setLatitude(Slatitude.get(i));
                c.setLongitude(Slongitude.get(i));
                c.setEmail(Semail.get(i));
                c.setCountry_code(Sountrycode.get(i));
                c.setCountry_name(Scountryname.get(i));
                c.setUsername(Susername.get(i));
                c.setPhoto(Sphoto.get(i));
                c.setSelfie_language(SelfieLanguage.get(i));
                c.setVideo(Svideo.get(i));
                c.setGender(Sgender.get(i));
                c.setMother_language(Smotherlang.get(i));
                c.setOther_language(Sotherlang.get(i));
                c.setDistance(Sdis.get(i));
                c.setDob(Sdob.get(i));
                c.setContact_me(Scontactme.get(i));
                // Every row from this reply is stored with isContact "0".
                c.setIsContact("0");
                c.setIsBlocked(SisBlocked.get(i));
                contacts.add(c);
            }

            // The stored matchlist is replaced only when the reply held at least one user, so an
            // empty "data" array leaves the previous rows in the database. A parse failure jumps
            // to the catch and skips this step too.
            if (Susername.size() > 0) {
                db.deleteAllMatchlist();
                for (int i = 0; i < contacts.size(); i++) {
                    db.addContact(contacts.get(i));
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            // With error set to "", onPostExecute matches neither "false" nor "true", so the list
            // on screen is left unchanged.
            error = "";
        }
    }


    /******************* Showing sharing dialog start *******************/

    public void showSharingDialog(Context context, View view) {
        // Builds a custom dialog with a Facebook button and an Instagram button. It records
        // "showed" = "1" in "installation_data" on every showing, whichever path called it. The
        // dialog is kept in alertDialog so the buttons can close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ViewGroup viewGroup = view.findViewById(android.R.id.content);
        // attachToRoot is false, so viewGroup is used only for layout parameters and the dialog
        // view is not added to it.
        View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.app_sharing_dialog_layout, viewGroup, false);
        builder.setView(dialogView);

        // Setting button
        final Button fb_btn = dialogView.findViewById(R.id.btn_facebook);
        final Button insta_btn = dialogView.findViewById(R.id.btn_instagram);

        // Showed
        try {
            SharedPreferences settings = getActivity().getSharedPreferences("installation_data", 0); // 0 - for private mode
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("showed", "1");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        fb_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before sharing starts, so it is not left behind the share
                // screen.
                alertDialog.dismiss();
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.beltelio&hl=en_IN&gl=US"))
                        .setQuote("Contactsafe free/no in purchase. A safe way of contacting. Make friends worldwide. Download for android and register or look it up in Appstore.")
                        .build();

                // Results come back through the callback registered in onViewCreated, which only
                // logs them.
                shareDialog.show(shareLinkContent);
            }
        });

        insta_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent share = new Intent(Intent.ACTION_SEND);
                // Setting the package limits the send intent to that one app. When it is not
                // installed, startActivity throws ActivityNotFoundException and the toast below is
                // shown instead.
                share.setPackage("com.instagram.android");
                share.setType("text/*");
                share.putExtra(
                        Intent.EXTRA_TEXT,
                        "Contactsafe free/no in purchase. A safe way of contacting. Make friends worldwide. " +
                                "Download for android and register or look it up in Appstore.\n\n\nPlaystore Link: https://play.google.com/store/apps/details?id=com.beltelio&hl=en_IN&gl=US");
                try {
                    startActivity(share);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "Please install the Instagram app first and then share", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Assigned before show(). The button listeners read this field when clicked, so they
        // dismiss this dialog and not an earlier one.
        alertDialog = builder.create();

        alertDialog.show();
    }

    /******************* Showing sharing dialog end *******************/



    /*************** Show app sharing dialog timewise **************************/
    public void getDifferenceOfDates() {
        // Shows the sharing dialog when enough hours have passed since the stored "date". A
        // missing or unparseable date returns at the parse step. Every branch that shows the
        // dialog first resets "date" to now, so the next wait is counted from that showing.
        String date = getActivity().getSharedPreferences("installation_data", 0).getString("date", "");
        Log.e("Asasasasasasas1234","sdsdsdsdsdsd   "+date);
        Date date1 = Calendar.getInstance().getTime();


        // Matches the format of Date.toString(), which is how "date" is written below; that
        // format is in English whatever the device's locale.
        String pattern = "EEE MMM dd HH:mm:ss Z yyyy";

        Date date2 = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
        try {
            date2 = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("AsasasasAS","sdsdsdsdsdsd   "+e.getMessage());
            // no stored date yet: nothing to count from
            return;
        }

        // A stored date in the future gives a negative difference and negative hours, so no dialog
        // is shown.
        long difference = date1.getTime() - date2.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Splits the elapsed milliseconds into units. For example, 90061000 ms gives 1 day, then
        // 3661000 ms remaining gives 1 hour, then 61000 ms gives 1 minute, then 1000 ms gives 1
        // second. hours, compared below, is the whole elapsed time in hours.
        long elapsedDays = difference / daysInMilli;
        difference = difference % daysInMilli;

        long elapsedHours = difference / hoursInMilli;
        difference = difference % hoursInMilli;

        long elapsedMinutes = difference / minutesInMilli;
        difference = difference % minutesInMilli;

        long elapsedSeconds = difference / secondsInMilli;

        // For example, 2 elapsed days and 5 elapsed hours give hours = 53.
        long hours = elapsedDays * 24 + elapsedHours;

        System.out.println( "startDate : " + date2 );
        System.out.println( "endDate : "+ date1);
        System.out.println( "different : " + (date1.getTime() - date2.getTime()));

        // Debug output only; the "hours" slot prints the total hours, not the remainder after
        // whole days.
        System.out.printf(
                "%d days, %d hours, %d minutes, %d seconds%n",
                elapsedDays, hours, elapsedMinutes, elapsedSeconds);


        // Every stage needs more than 24 hours. With no "showed" value the dialog appears at once;
        // a stored "1" needs more than 48 hours and a stored "2" more than 72.
        if ( hours > 24) {
            if (getActivity().getSharedPreferences("installation_data", 0).getString("showed","").equalsIgnoreCase("")) {
                SharedPreferences settings = getActivity().getSharedPreferences("installation_data", 0); // 0 - for private mode
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("date", Calendar.getInstance().getTime().toString());
                editor.putString("showed", "1");
                editor.commit();

                showSharingDialog(getActivity(), viewdata);


            } else if (getActivity().getSharedPreferences("installation_data", 0).getString("showed","").equalsIgnoreCase("1")) {
                if (hours>48){
                    SharedPreferences settings = getActivity().getSharedPreferences("installation_data", 0); // 0 - for private mode
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("date", Calendar.getInstance().getTime().toString());
                    editor.putString("showed", "2");
                    editor.commit();

                    showSharingDialog(getActivity(), viewdata);
                }
            } else if (getActivity().getSharedPreferences("installation_data", 0).getString("showed","").equalsIgnoreCase("2")) {
                if (hours>72){
                    SharedPreferences settings = getActivity().getSharedPreferences("installation_data", 0); // 0 - for private mode
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("date", Calendar.getInstance().getTime().toString());
                    editor.putString("showed", "1");
                    editor.commit();

                    showSharingDialog(getActivity(), viewdata);
                }
            }
        }
    }
    /*************** Show app sharing dialog timewise **************************/



    /********** Show app sharing dialog count wise *************************/
    private void updateViewCount() {
        // Adds one to the "viewCount" int each time the fragment's view is created. apply()
        // updates the in-memory preferences at once, so checkAppViewCount, called right after,
        // already reads the new count.
        SharedPreferences prefs = getActivity().getSharedPreferences("installation_data", Context.MODE_PRIVATE);
        int viewCount = prefs.getInt("viewCount", 0); // 0 is the default value

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("viewCount", ++viewCount);
        editor.apply();
    }

    private void checkAppViewCount(){
        // Shows the dialog only when "showDialog" equals "true", ignoring case, and the view count
        // exactly equals "minCount", "midCount" or "maxCount". For example, counts of 3, 10 and 25
        // show it on the 3rd, 10th and 25th views. The count only grows, so each threshold fires
        // once.
        SharedPreferences prefs = getActivity().getSharedPreferences("installation_data", Context.MODE_PRIVATE);

        String showDialog = prefs.getString("showDialog","");
        String maxCount = prefs.getString("maxCount","");
        String midCount = prefs.getString("midCount","");
        String minCount = prefs.getString("minCount","");

        int viewCount = prefs.getInt("viewCount", 0); // 0 is the default value

        if (showDialog.equalsIgnoreCase("true")){
            if (viewCount == Integer.parseInt(minCount) || viewCount == Integer.parseInt(midCount) || viewCount == Integer.parseInt(maxCount)){
                showSharingDialog(getActivity(), viewdata);
            }
        }
    }

    /********** Show app sharing dialog count wise *************************/




    //====================================================================//
    //                Send POST Request with HTTPClient in Android start                //
    //====================================================================//
    public class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
        Context context;
        private ProgressDialog progressDialog;
        String post_params[];

        /**
         * context must be an activity because the ProgressDialog is shown with it; the toasts use
         * it as well.
         */
        public SendPostReqAsyncTask(String post_params[], Context context) {
            this.context = context;
            this.post_params = post_params;
        }

        @Override
        protected String doInBackground(String... params) {

            String uid = post_params[0];
            String latitude = post_params[1];
            String longitude = post_params[2];


            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://api.example/getMatchlist.php");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("user_id", uid));
            nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
            nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                try {
                    HttpResponse response = httpClient.execute(httpPost);

                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader breader = new BufferedReader(isr);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = breader.readLine()) != null) {
                        sb.append(line);
                    }
                    String serverResponse = sb.toString();
                    Log.v("matchlistresponse", serverResponse);

                    JSONparsedata(serverResponse);

                    return error;
                } catch (ClientProtocolException e) {
                    System.out.println("First Exception caz of HttpResponese :"
                            + e);
                    e.printStackTrace();
                } catch (IOException e1) {
                    System.out
                            .println("Second Exception caz of HttpResponse :"
                                    + e1);
                    e1.printStackTrace();
                }
            } catch (UnsupportedEncodingException e2) {
                System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + e2);
                e2.printStackTrace();
            }
            // No response was parsed: onProgressUpdate tells the user and cancels the task.
            publishProgress();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(this.context);
            this.progressDialog.setMessage("Loading. Please wait");
            this.progressDialog.setCancelable(false);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // result == null when the request failed
            if (result == null) {
                // message holds whatever the last successful parse set, which may come from an
                // earlier reply.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            } else {
                if (result.equals("false")) {
                    // Both this path and the one below replace the adapter; any other result,
                    // including "" after a parse failure, leaves the current adapter in place.
                    homepagevar = (SipHome) getActivity();
                    // len and the group arrays are sized from Susername, so a reply with no users
                    // produces an empty but valid adapter.
                    len = Susername.size();

                    group_names = new String[len];
                    group_picurl = new String[len];

                    if (!Susername.isEmpty()) {
                        for (int i = 0; i < Susername.size(); i++) {
                            group_names[i] = Susername.get(i);
                            group_picurl[i] = Sphoto.get(i);

                        }
                    }

                    ExpListItems = prepareListData();
                    listAdapter = new ExpandableListAdapter(getActivity(), ExpListItems, MatchlistFragment.this);
                    expListView.setAdapter(listAdapter);
                }
                if (result.equals("true")) {
                    // The server reported an error flag: the list is emptied and the server's
                    // message is shown.
                    ExpListItems = new ArrayList<MatchlistGroupClass>();
                    listAdapter = new ExpandableListAdapter(getActivity(), ExpListItems, MatchlistFragment.this);
                    expListView.setAdapter(listAdapter);
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            progressDialog.cancel();
            Toast.makeText(context, "Connection Lost or Server not responding. Try Later.", Toast.LENGTH_LONG).show();
            cancel(true);
        }

    }
    //====================================================================//
    //                 Send POST Request with HTTPClient in Android end                    //
    //====================================================================//

}
