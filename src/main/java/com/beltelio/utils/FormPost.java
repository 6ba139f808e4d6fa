package com.beltelio.utils;

import android.os.AsyncTask;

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
 * Posts a form (name, value, name, value, ...) to a backend endpoint off the main thread and hands
 * the JSON reply back on it: null when the server can't be reached or the reply doesn't parse.
 */
public class FormPost extends AsyncTask<String, Void, JSONObject> {

	public interface Reply {
		void onReply(JSONObject reply);
	}

	private final String url;
	private final Reply reply;

	public FormPost(String url, Reply reply) {
		this.url = url;
		this.reply = reply;
	}

	/** What to tell the user of a reply that is not a success; null for a success. */
	public static String failure(JSONObject reply) {
		if (reply == null) {
			return "Connection Lost or Server not responding. Try Later.";
		}
		// Only "error" equal to "false" is a success. optString turns a JSON false into that same
		// text.
		return reply.optString("error").equals("false") ? null : reply.optString("message");
	}

	@Override
	protected JSONObject doInBackground(String... fields) {
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		// Fields go in name, value pairs, and an odd last name with no value is dropped: 5 fields
		// give 2 pairs.
		for (int i = 0; i + 1 < fields.length; i += 2) {
			nameValuePairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			// The whole reply body must be one JSON object. Anything else ends in the
			// JSONException branch and returns null.
			return new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(httpPost).getEntity(), "UTF-8"));
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// Runs on the main thread with the result as is. A null result, for a lost connection or
		// an unreadable reply, reaches the callback too.
		reply.onReply(result);
	}
}
