package com.dalnolia.android.triviographyopenteam.sao.parser;

import com.dalnolia.android.triviographyopenteam.sao.model.GameCompletedResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for parsing JSON for Game Completed
 * 
 */
public class GameCompletedJsonParser {
	
	/**
	 * getString turns a numeric status into text, so a status sent as the number 0 also matches.
	 * The parser adds "1" for malformed JSON and "2" for any other exception.
	 */
	private static final String STATUS_OK = "0";

	public static GameCompletedResponse parse(JSONObject jsonObject) {
		
		GameCompletedResponse response = new GameCompletedResponse();
		
		try {
			// Status
			String status = jsonObject.getString("status");
			// A non-OK status from the server is returned as is.
			if (!STATUS_OK.equals(status)) {
				response.setStatus(status);
				return response;
			}
			
			// The codes are read only when the status is OK. A missing "response" or a missing
			// code throws JSONException, which gives status "1".
			response.setGameEventCode(jsonObject.getJSONObject("response").getInt("game_event_code"));
			response.setGameCode(jsonObject.getJSONObject("response").getInt("game_code"));
			response.setTeamCode(jsonObject.getJSONObject("response").getInt("team_code"));
			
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
		
		// Never null. Exceptions are caught and turned into a status, so callers check the status
		// and do not catch anything.
		return response;
	}

}
