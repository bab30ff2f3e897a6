package com.dalnolia.android.triviographyopenteam.sao.parser;

import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.sao.model.GameGetResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for parsing JSON for a game get.
 */
public class GameGetJsonParser {
	
	private static final String STATUS_OK = "0";
	
	/**
	 * With status "0", response.game is required and must satisfy GameJsonParser.getGame. Any
	 * failure gives "1" or "2" and leaves game unset.
	 */
	public static GameGetResponse parse(JSONObject jsonObject) {
		GameGetResponse response = new GameGetResponse();
		
		try {
			// Status
			String status = jsonObject.getString("status");
			// A non-OK status from the server is returned as is.
			if (!STATUS_OK.equals(status)) {
				response.setStatus(status);
				return response;
			}
			
			// Game
			Game game = GameJsonParser.getGame(jsonObject.getJSONObject("response").getJSONObject("game"));
			response.setGame(game);
			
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
