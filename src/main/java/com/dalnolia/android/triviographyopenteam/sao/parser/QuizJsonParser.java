/*
 * Builds Quiz objects, with their answer options, from JSON. getAll maps an array to a list in
 * array order and get reads one quiz; getQuizOptions and getQuizOption build the options list the
 * same way. Almost every field is required, so one missing key in a quiz or any of its options
 * throws. That aborts the whole list and, through GameJsonParser, the enclosing game.
 */
package com.dalnolia.android.triviographyopenteam.sao.parser;

import com.dalnolia.android.triviographyopenteam.common.Commons;
import com.dalnolia.android.triviographyopenteam.model.Quiz;
import com.dalnolia.android.triviographyopenteam.model.QuizOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for parse Quiz object from JSONObject.
 * 
 */
public class QuizJsonParser {
	
	public static List<Quiz> getAll(JSONArray jsonArray) throws JSONException {
		List<Quiz> quizzes = new ArrayList<Quiz>();
		for (int i = 0; i < jsonArray.length(); i++) {
			Quiz q = QuizJsonParser.get((JSONObject) jsonArray.get(i));
			quizzes.add(q);	
		}
		
		return quizzes;
	}
	
	public static Quiz get(JSONObject jsonObject) throws JSONException {
		Quiz q = new Quiz();
		q.setCode(jsonObject.getInt("code"));
		q.setGameCode(jsonObject.getInt("game_code"));
		q.setName(jsonObject.getString("name"));
		q.setDescription(jsonObject.getString("description"));
		q.setImage(jsonObject.getString("image"));
		
		// Parent and child codes are the only optional quiz fields. The parent code also decides
		// below whether coordinates are read at all.
		if (!jsonObject.isNull("quiz_parent_code")) q.setParentCode(jsonObject.getInt("quiz_parent_code"));
		if (!jsonObject.isNull("quiz_child_code")) q.setChildCode(jsonObject.getInt("quiz_child_code"));
		
		// Location is read only for quizzes without a parent.
		if (q.getParentCode() == null) {
			// Both coordinates are required here and are divided by the same factor used for games
			// and goals.
			q.setLatitude(jsonObject.getInt("latitude")/Commons.LOCATION_DOUBLE_INT_FACTOR);
			q.setLongitude(jsonObject.getInt("longitude")/Commons.LOCATION_DOUBLE_INT_FACTOR);
		}
		
		// quiz_option_code is stored as the correct option, separately from the options list read
		// below.
		q.setCorrectOption(jsonObject.getInt("quiz_option_code"));
		q.setQuizAnswer(jsonObject.getString("quiz_answer"));
		q.setQuizImage(jsonObject.getString("quiz_image"));
		q.setOptions(QuizJsonParser.getQuizOptions(jsonObject.getJSONArray("options")));
		q.setDistanceToCheck(jsonObject.getInt("distance_to_check"));
		q.setOwnershipScore(jsonObject.getInt("ownership_score"));
		q.setScore(jsonObject.getInt("score"));
		q.setScoreSecondTry(jsonObject.getInt("score_second_try"));
		q.setScoreThirdTry(jsonObject.getInt("score_third_try"));
		return q;
	}
	private static List<QuizOption> getQuizOptions(JSONArray jsonArray) throws JSONException {
		List<QuizOption> options = new ArrayList<QuizOption>();
		for (int i = 0; i < jsonArray.length(); i++) {
			QuizOption qo = QuizJsonParser.getQuizOption((JSONObject) jsonArray.get(i));
			options.add(qo);	
		}
		
		return options;
	}
	
	private static QuizOption getQuizOption(JSONObject jsonObject) throws JSONException {
		QuizOption option = new QuizOption();
		// Each option requires code, quiz_code and description.
		option.setCode(jsonObject.getInt("code"));
		option.setQuizCode(jsonObject.getInt("quiz_code"));
		option.setDescription(jsonObject.getString("description"));
		
		return option;
	}

}
