/*
 * Sends a game event login request: its JSON is URL-encoded into the msg query parameter of the
 * service URL and fetched by GET. The reply is parsed by GameEventLoginJsonParser. A null return
 * means the HTTP call or the JSON parse failed.
 */
package com.dalnolia.android.triviographyopenteam.sao;

import android.content.Context;

import com.dalnolia.android.triviographyopenteam.sao.model.GameEventLoginRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameEventLoginResponse;
import com.dalnolia.android.triviographyopenteam.sao.parser.GameEventLoginJsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GameEventsSao extends BaseSao {
	public static GameEventLoginResponse login(Context context,
			GameEventLoginRequest request) throws UnsupportedEncodingException,
			Exception {
		StringBuilder url = new StringBuilder().append(getServiceUrl(context)).append(
				"?msg=").append(
				URLEncoder.encode(request.getJSONObject().toString(), "utf-8"));
		return login(url);
	}

	private static GameEventLoginResponse login(StringBuilder url) {
		// 10000 ms gives 10 seconds for connecting and again for reading.
		JSONObject jsonObject = getJSONObject(url, 10000);
		if (jsonObject != null) {
			return GameEventLoginJsonParser.parse(jsonObject);
		} else
			return null;
	}
}
