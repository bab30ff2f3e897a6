package com.dalnolia.android.triviographyopenteam.sao.parser;

import com.dalnolia.android.triviographyopenteam.sao.model.GameJoinResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for parsing JSON for a game join.
 */
public class GameJoinJsonParser {
	
	private static final String STATUS_OK = "0";
	
	/**
	 * With status "0", response.team is required. A missing team or a team that fails to parse
	 * replaces the OK status with "1" or "2".
	 */
	public static GameJoinResponse parse(JSONObject jsonObject) {
		GameJoinResponse response = new GameJoinResponse();
		
		try {
			// Status
			String status = jsonObject.getString("status");
			// A non-OK status from the server is returned as is.
			if (!STATUS_OK.equals(status)) {
				response.setStatus(status);
				return response;
			}
						
			// Team
			response.setTeam(TeamJsonParser.getTeam(jsonObject.getJSONObject("response").getJSONObject("team")));
					
			// Process OK!
			response.setStatus(STATUS_OK);
		}
		catch (JSONException e) {
			// Incorrect JSON: 1.
			response.setStatus("1");
		} 
		catch (Exception e) {
			// Other Errors: 2.
			response.setStatus("2");
		}
		
		return response;
	}

}
