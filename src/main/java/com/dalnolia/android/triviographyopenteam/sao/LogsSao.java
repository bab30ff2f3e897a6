/*
 * Sends a log request as URL-encoded JSON in the msg query parameter by GET with a 30-second
 * timeout, and parses the reply with LogsJsonParser. Failures of the HTTP call or the JSON parse
 * yield null rather than an exception.
 */
package com.dalnolia.android.triviographyopenteam.sao;

import android.content.Context;

import com.dalnolia.android.triviographyopenteam.sao.model.LogsRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.LogsResponse;
import com.dalnolia.android.triviographyopenteam.sao.parser.LogsJsonParser;

import java.net.URLEncoder;

import org.json.JSONObject;

public class LogsSao extends BaseSao {
	public static LogsResponse send(Context context, LogsRequest request) throws Exception {
		StringBuilder url = new StringBuilder().append(getServiceUrl(context)).append("?msg=").append(
				URLEncoder.encode(request.getJSONObject().toString(), "utf-8"));
		return send(url);
	}

	private static LogsResponse send(StringBuilder url) {
		JSONObject jsonObject = getJSONObject(url, 30000);
		if (jsonObject != null) {
			return LogsJsonParser.parse(jsonObject);
		} else
			return null;
	}

}
