package com.dalnolia.android.triviographyopenteam.sao.parser;

import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.sao.model.GameGetAllResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for parsing GameGetAllResponse object from JSON content.
 * 
 */
public class GameGetAllJsonParser {
	
	private static final String STATUS_OK = "0";
	
	/**
	 * With status "0", response.games is required. A missing key or a bad game gives "1", and a
	 * non-object array element gives "2".
	 */
	public static GameGetAllResponse parse(JSONObject jsonObject) {
		GameGetAllResponse response = new GameGetAllResponse();
		
		try {
			// Status
			String status = jsonObject.getString("status");
			// A non-OK status from the server is returned as is.
			if (!STATUS_OK.equals(status)) {
				response.setStatus(status);
				return response;
			}
			
			// Games
			List<Game> games = GameJsonParser.getGames(jsonObject.getJSONObject("response").getJSONArray("games"));
			response.setGames(games);
			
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
