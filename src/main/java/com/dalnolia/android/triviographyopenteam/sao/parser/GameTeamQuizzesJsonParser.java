/*
 * Turns a JSON array of per-team quiz records into GameTeamQuiz objects, in array order. parse
 * loops over the array and getGameTeamQuiz reads each object, so one bad element throws and no
 * list is returned.
 */
package com.dalnolia.android.triviographyopenteam.sao.parser;

import com.dalnolia.android.triviographyopenteam.model.GameTeamQuiz;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for parsing GameTeamQuiz from JSON.
 * 
 */
public class GameTeamQuizzesJsonParser {
	
	public static List<GameTeamQuiz> parse(JSONArray jsonArray) throws JSONException {
		List<GameTeamQuiz> gameTeamQuizzes = new ArrayList<GameTeamQuiz>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// A non-object element fails this cast with a ClassCastException.
			GameTeamQuiz gtq = getGameTeamQuiz((JSONObject) jsonArray.get(i));
			gameTeamQuizzes.add(gtq);	
		}
		
		return gameTeamQuizzes;
	}
	
	private static GameTeamQuiz getGameTeamQuiz(JSONObject jsonObject) throws JSONException {
		GameTeamQuiz gtq = new GameTeamQuiz();
		
		// code, game_code, team_code, quiz_code and status are required. quiz_option_selected and
		// answered_on_try are set only when present and non-null.
		gtq.setCode(jsonObject.getInt("code"));
		gtq.setGameCode(jsonObject.getInt("game_code"));
		gtq.setTeamCode(jsonObject.getInt("team_code"));
		gtq.setQuizCode(jsonObject.getInt("quiz_code"));
		if (!jsonObject.isNull("quiz_option_selected")) gtq.setQuizOptionSelected(jsonObject.getInt("quiz_option_selected"));
		gtq.setStatus(jsonObject.getInt("status"));
		if (jsonObject.has("answered_on_try") && (!jsonObject.isNull("answered_on_try"))) gtq.setAnsweredOnTry(jsonObject.getInt("answered_on_try"));
				
		return gtq;
	}

}
