/*
 * Turns a game event login reply into a GameEventLoginResponse whose status string gives the
 * outcome: the server's own status when it is not "0", "1" for malformed or incomplete JSON, "2"
 * for any other exception, and "0" otherwise. Unlike the other reply parsers, a non-OK server
 * status does not stop parsing. Any game event, company, team and game objects that are present
 * are still passed to their parsers and set.
 */
package com.dalnolia.android.triviographyopenteam.sao.parser;

import com.dalnolia.android.triviographyopenteam.model.Company;
import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.model.GameEvent;
import com.dalnolia.android.triviographyopenteam.sao.model.GameEventLoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for parsing JSON for a game event login.
 */
public class GameEventLoginJsonParser {
	
	private static final String STATUS_OK = "0";
	
	public static GameEventLoginResponse parse(JSONObject jsonObject) {
		GameEventLoginResponse response = new GameEventLoginResponse();
		
		try {
			// Status
			String status = jsonObject.getString("status");
			// A non-OK status from the server is kept while the rest is parsed.
			boolean hasErrorStatus = false;
			if (!STATUS_OK.equals(status)) {
				hasErrorStatus = true;
				response.setStatus(status);
			}
						
			// Game Event
			if ((jsonObject.isNull("response")) || (jsonObject.getJSONObject("response").isNull("game_event"))) {
				// With an OK status, a missing game event means the JSON is malformed. With an
				// error status it is tolerated: a reply with status "3" and no response object
				// returns status "3" with no objects set.
				if (!hasErrorStatus) {
					// Incorrect JSON Status: 1.
					response.setStatus("1");
					return response;
				}
			}
			else {
				GameEvent gameEvent = GameEventJsonParser.getGameEvent(jsonObject.getJSONObject("response").getJSONObject("game_event"));
				response.setGameEvent(gameEvent);
			}
			
			// Company
			if ((jsonObject.isNull("response")) || (jsonObject.getJSONObject("response").isNull("company"))) {
				if (!hasErrorStatus) {
					// Incorrect JSON Status: 1.
					response.setStatus("1");
					return response;
				}
			}
			else {
				Company company = CompanyJsonParser.getCompany(jsonObject.getJSONObject("response").getJSONObject("company"));
				response.setCompany(company);
			}
			
			// Team
			if ((!jsonObject.isNull("response") && (!jsonObject.getJSONObject("response").isNull("team")))) {
				// Team and game are optional in either case. An exception in any step replaces
				// even a server error status with "1" or "2".
				response.setTeam(TeamJsonParser.getTeam(jsonObject.getJSONObject("response").getJSONObject("team")));
			}
			
			// Game
			if ((!jsonObject.isNull("response") && (!jsonObject.getJSONObject("response").isNull("game")))) {
				Game game = GameJsonParser.getGame(jsonObject.getJSONObject("response").getJSONObject("game"));
				response.setGame(game);
			}
						
			// Process OK!
			if (!hasErrorStatus) {
				response.setStatus(STATUS_OK);
			}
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
