/*
 * Sends a chat message request by encoding its JSON into the msg query parameter and issuing a GET
 * through getJSONObject. The reply is parsed by MessageSendJsonParser, or null is returned when
 * the call or the parse failed.
 */
package com.dalnolia.android.triviographyopenteam.sao;

import android.content.Context;

import com.dalnolia.android.triviographyopenteam.sao.model.MessageSendRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.MessageSendResponse;
import com.dalnolia.android.triviographyopenteam.sao.parser.MessageSendJsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class MessagesSao extends BaseSao {
	public static MessageSendResponse send(Context context,
			MessageSendRequest request) throws UnsupportedEncodingException, Exception {
		StringBuilder url = new StringBuilder().append(getServiceUrl(context)).append(
				"?msg=").append(
				URLEncoder.encode(request.getJSONObject().toString(), "utf-8"));
		return send(url);
	}

	private static MessageSendResponse send(StringBuilder url) {
		// 120000 ms gives two minutes each for connecting and reading.
		JSONObject jsonObject = getJSONObject(url, 120000);
		if (jsonObject != null) {
			return MessageSendJsonParser.parse(jsonObject);
		} else
			return null;
	}
}
