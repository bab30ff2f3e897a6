/*
 * Reads a GameStatus from one JSON object. quiz_code and quiz_option_selected are required.
 * answered_on_try is read only when the key exists; when the key is absent, that setter is not
 * called.
 */
package com.dalnolia.android.triviographyopenteam.sao.parser;

import com.dalnolia.android.triviographyopenteam.model.GameStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for parsing GameStatus from JSON.
 * 
 */
public class GameStatusJsonParser {
	
	public static GameStatus parse(JSONObject jsonObject) throws JSONException {
		
		GameStatus gameStatus = new GameStatus();
		
		gameStatus.setQuizCode(jsonObject.getInt("quiz_code"));
		gameStatus.setQuizOptionSelected(jsonObject.getInt("quiz_option_selected"));
		if (jsonObject.has("answered_on_try")) gameStatus.setAnsweredOnTry(jsonObject.getInt("answered_on_try"));
		
		return gameStatus;
	}

}
