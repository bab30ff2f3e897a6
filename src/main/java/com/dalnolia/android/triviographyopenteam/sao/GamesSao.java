/*
 * Game-related service calls: list games, get one, join, poll update status and report completion.
 * Each public method encodes the request JSON into the msg query parameter of the service URL. It
 * then delegates to a private overload that GETs it through getJSONObject with its own timeout and
 * passes the JSON to the matching parser. The result is null when the request or the parse failed.
 * Only the update call varies its timeout per request.
 */
package com.dalnolia.android.triviographyopenteam.sao;

import android.content.Context;

import com.dalnolia.android.triviographyopenteam.sao.model.GameCompletedRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameCompletedResponse;
import com.dalnolia.android.triviographyopenteam.sao.model.GameGetAllRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameGetAllResponse;
import com.dalnolia.android.triviographyopenteam.sao.model.GameGetRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameGetResponse;
import com.dalnolia.android.triviographyopenteam.sao.model.GameJoinRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameJoinResponse;
import com.dalnolia.android.triviographyopenteam.sao.model.GameUpdateRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameUpdateResponse;
import com.dalnolia.android.triviographyopenteam.sao.parser.GameCompletedJsonParser;
import com.dalnolia.android.triviographyopenteam.sao.parser.GameGetAllJsonParser;
import com.dalnolia.android.triviographyopenteam.sao.parser.GameGetJsonParser;
import com.dalnolia.android.triviographyopenteam.sao.parser.GameJoinJsonParser;
import com.dalnolia.android.triviographyopenteam.sao.parser.GameUpdateJsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GamesSao extends BaseSao {
	/**
	 * The declared exceptions can come only from building the URL; network and parse failures come
	 * back as null from the private overload.
	 */
	public static GameGetAllResponse getAll(Context context,
			GameGetAllRequest request) throws UnsupportedEncodingException,
			Exception {
		StringBuilder url = new StringBuilder().append(getServiceUrl(context)).append(
				"?msg=").append(
				URLEncoder.encode(request.getJSONObject().toString(), "utf-8"));
		return getAll(url);
	}

	private static GameGetAllResponse getAll(StringBuilder url) {
		// Timeouts are in milliseconds and are applied separately to connecting and to each read,
		// so 120000 allows two minutes for each.
		JSONObject jsonObject = getJSONObject(url, 120000);
		if (jsonObject != null) {
			return GameGetAllJsonParser.parse(jsonObject);
		} else
			return null;
	}

	public static GameGetResponse get(Context context, GameGetRequest request)
			throws UnsupportedEncodingException, Exception {
		StringBuilder url = new StringBuilder().append(getServiceUrl(context)).append(
				"?msg=").append(
				URLEncoder.encode(request.getJSONObject().toString(), "utf-8"));
		return get(url);
	}

	private static GameGetResponse get(StringBuilder url) {
		JSONObject jsonObject = getJSONObject(url, 120000);
		if (jsonObject != null) {
			return GameGetJsonParser.parse(jsonObject);
		} else
			return null;
	}

	public static GameJoinResponse join(Context context,
			GameJoinRequest request) throws UnsupportedEncodingException,
			Exception {
		StringBuilder url = new StringBuilder().append(getServiceUrl(context)).append(
				"?msg=").append(
				URLEncoder.encode(request.getJSONObject().toString(), "utf-8"));
		return join(url);
	}

	private static GameJoinResponse join(StringBuilder url) {
		// Join waits longest of these calls, at 180000 ms, three minutes.
		JSONObject jsonObject = getJSONObject(url, 180000);
		if (jsonObject != null) {
			return GameJoinJsonParser.parse(jsonObject);
		} else
			return null;
	}

	public static GameUpdateResponse getUpdateStatus(Context context,
			GameUpdateRequest request) throws UnsupportedEncodingException,
			Exception {
		StringBuilder url = new StringBuilder().append(getServiceUrl(context)).append(
				"?msg=").append(
				URLEncoder.encode(request.getJSONObject().toString(), "utf-8"));
		// The timeout depends on whether the request carries a game status; a non-null status
		// selects the longer wait.
		return getUpdateStatus(url, request.getGameStatus() != null);
	}

	private static GameUpdateResponse getUpdateStatus(StringBuilder url,
			boolean hasAnswer) {
		// With a status attached the call waits 120000 ms, two minutes; a plain poll waits 30000
		// ms, 30 seconds.
		JSONObject jsonObject = getJSONObject(url, hasAnswer ? 120000 : 30000);
		if (jsonObject != null) {
			return GameUpdateJsonParser.parse(jsonObject);
		} else
			return null;
	}

	public static GameCompletedResponse informGameCompleted(Context context,
			GameCompletedRequest request) throws UnsupportedEncodingException,
			Exception {
		StringBuilder url = new StringBuilder().append(getServiceUrl(context)).append(
				"?msg=").append(
				URLEncoder.encode(request.getJSONObject().toString(), "utf-8"));
		return informGameCompleted(url);
	}

	private static GameCompletedResponse informGameCompleted(StringBuilder url) {
		// The completion report uses 30000 ms, 30 seconds.
		JSONObject jsonObject = getJSONObject(url, 30000);
		if (jsonObject != null) {
			return GameCompletedJsonParser.parse(jsonObject);
		} else
			return null;
	}
}
