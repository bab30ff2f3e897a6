/*
 * Updates a team by POSTing the request's JSON through putJSONObject with a two-minute timeout and
 * parsing the reply with TeamUpdateJsonParser. Unlike the GET-based services, network, HTTP status
 * and JSON errors reach the caller as exceptions.
 */
package com.dalnolia.android.triviographyopenteam.sao;

import android.content.Context;

import com.dalnolia.android.triviographyopenteam.sao.model.TeamUpdateRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.TeamUpdateResponse;
import com.dalnolia.android.triviographyopenteam.sao.parser.TeamUpdateJsonParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class TeamsSao extends BaseSao {
	public static TeamUpdateResponse updateTeam(Context context,
			TeamUpdateRequest request) throws UnsupportedEncodingException,
			Exception {
		JSONObject jsonObject = putJSONObject(getServiceUrl(context), request.getJSONObject(),
				120000);
		if (jsonObject != null) {
			return TeamUpdateJsonParser.parse(jsonObject);
		} else
			return null;
	}
}
