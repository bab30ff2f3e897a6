/*
 * Base for the service access classes: it resolves service and asset endpoints from
 * BuildConfiguration and performs the HTTP exchange. getJSONObject issues a GET on a prebuilt URL
 * and returns parsed JSON, or null on any failure. putJSONObject POSTs a JSON body, form-encoded
 * under the key msg, and lets errors propagate. Subclasses build the request, pick a timeout in
 * milliseconds and hand the result to a parser.
 */
package com.dalnolia.android.triviographyopenteam.sao;

import android.content.Context;

import com.dalnolia.android.triviographyopenteam.common.BuildConfiguration;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSao {
	private static final String TAG = BaseSao.class.getCanonicalName();

	protected static String getServiceUrl(Context context) {
		return BuildConfiguration.getServiceEndpoint(context);
	}

	public static String getAssetsUrl(Context context) {
		return BuildConfiguration.getAssetsEndpoint(context);
	}

	public static String getTeamAssetsUrl(Context context) {
		return BuildConfiguration.getTeamsAssetsEndpoint(context);
	}

	/**
	 * Sends a GET, using one value in milliseconds for both the connect and the read timeout.
	 * Returns null when the status is not 200 or when anything throws, such as a bad URL, a
	 * timeout or malformed JSON; the exception is only printed, so callers must null-check.
	 */
	protected static JSONObject getJSONObject(StringBuilder url,
			int readTimeOut) {
		JSONObject jsonObject = null;
		HttpURLConnection urlConnection = null;
		InputStreamReader in = null;
		try {
			StringBuilder jsonResponse = new StringBuilder();
			URL requestUrl = new URL(url.toString());
			urlConnection = (HttpURLConnection) requestUrl.openConnection();
			urlConnection.setConnectTimeout(readTimeOut);
			urlConnection.setReadTimeout(readTimeOut);

			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = new InputStreamReader(urlConnection.getInputStream());
				// Reads in 4096-char chunks until read returns -1; appending only charRead chars
				// keeps stale buffer content from a shorter last read out of the response.
				char[] buffer = new char[4096];
				int charRead;
				while ((charRead = in.read(buffer)) != -1) {
					jsonResponse.append(buffer, 0, charRead);
				}

				urlConnection.disconnect();
				jsonObject = new JSONObject(jsonResponse.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Sends a POST with the body msg=<URL-encoded JSON>. For error statuses, getInputStream throws
	 * an IOException, so this method either returns parsed JSON or throws; timeout and JSON errors
	 * also reach the caller.
	 */
	protected static JSONObject putJSONObject(String url, JSONObject parameters,
			int timeoutMiliseconds) throws IOException, JSONException {
		StringBuilder response = new StringBuilder();
		DataOutputStream out = null;
		InputStreamReader inputStream = null;

		URL requestUrl = new URL(url);
		HttpURLConnection con = (HttpURLConnection) requestUrl.openConnection();

		con.setRequestMethod("POST");
		con.setReadTimeout(timeoutMiliseconds);
		con.setConnectTimeout(timeoutMiliseconds);
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);

		con.connect();

		// Send post request
		out = new DataOutputStream(con.getOutputStream());
		// URLEncoder output is pure ASCII, so writeBytes, which keeps only the low byte of each
		// char, loses nothing.
		out.writeBytes("msg=" + URLEncoder.encode(parameters.toString(), "UTF-8"));
		out.flush();
		out.close();

		inputStream = new InputStreamReader(con.getInputStream());
		// read the result from the server
		char[] buffer = new char[4096];
		int charRead;
		while ((charRead = inputStream.read(buffer)) != -1) {
			response.append(buffer, 0, charRead);
		}

		con.disconnect();
		return new JSONObject(response.toString());
	}

}
