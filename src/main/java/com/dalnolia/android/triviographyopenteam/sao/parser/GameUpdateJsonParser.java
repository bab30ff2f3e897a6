/*
 * Turns a game update reply into a GameUpdateResponse and passes messages, per-team quiz records,
 * teams and the quiz status to their own parsers. The status field gives the outcome: the server's
 * status when it is not "0", "1" for malformed or incomplete JSON, "2" for any other exception,
 * and "0" on success.
 */
package com.dalnolia.android.triviographyopenteam.sao.parser;

import com.dalnolia.android.time.DateUtils;
import com.dalnolia.android.triviographyopenteam.model.GameStatus;
import com.dalnolia.android.triviographyopenteam.model.GameTeamQuiz;
import com.dalnolia.android.triviographyopenteam.model.Message;
import com.dalnolia.android.triviographyopenteam.sao.model.GameUpdateResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for parsing JSON for a game update.
 */
public class GameUpdateJsonParser {
	
	private static final String STATUS_OK = "0";
	
	public static GameUpdateResponse parse(JSONObject jsonObject) {
		GameUpdateResponse response = new GameUpdateResponse();
		
		try {
			// Status
			String status = jsonObject.getString("status");
			// A non-OK status from the server is returned as is.
			if (!STATUS_OK.equals(status)) {
				response.setStatus(status);
				return response;
			}
			
			// The response object, its three codes, game_team_quizzes and teams are required.
			// messages, the last update date and quiz_status are optional.
			response.setGameEventCode(jsonObject.getJSONObject("response").getInt("game_event_code"));
			response.setGameCode(jsonObject.getJSONObject("response").getInt("game_code"));
			response.setTeamCode(jsonObject.getJSONObject("response").getInt("team_code"));
			
			// Messages
			if (!jsonObject.getJSONObject("response").isNull("messages")) {
				List<Message> messages = MessagesJsonParser.parse(jsonObject.getJSONObject("response").getJSONArray("messages"));
				response.setMessages(messages);
			}
		
			// GameTeamQuizzes
			List<GameTeamQuiz> gtqs = GameTeamQuizzesJsonParser.parse(jsonObject.getJSONObject("response").getJSONArray("game_team_quizzes"));
			response.setGameTeamQuizzes(gtqs);
						
			// Teams
			response.setTeams(TeamJsonParser.parse(jsonObject.getJSONObject("response").getJSONArray("teams")));
			
			// Game Last Update Date
			if (!jsonObject.getJSONObject("response").isNull("game_last_update_date")) {
				response.setGameLastUpdate(DateUtils.sencodsToCalendar(jsonObject.getJSONObject("response").getLong("game_last_update_date")));
			}
			
			// Quiz status
			if (!jsonObject.getJSONObject("response").isNull("quiz_status")) {
				// quiz_status goes to GameStatusJsonParser, which requires quiz_code and
				// quiz_option_selected inside it.
				GameStatus gs = GameStatusJsonParser.parse(jsonObject.getJSONObject("response").getJSONObject("quiz_status"));
				response.setGameStatus(gs);
			}
			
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
