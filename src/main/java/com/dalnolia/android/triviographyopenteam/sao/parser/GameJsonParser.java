/*
 * Builds Game objects from JSON, either one at a time or as a list from an array, in array order.
 * getGame reads the game's own fields, passes the quizzes array to QuizJsonParser.getAll and
 * passes the goal object to getGoal. A JSONException in any nested quiz or goal therefore aborts
 * the whole game and, through getGames, the whole list.
 */
package com.dalnolia.android.triviographyopenteam.sao.parser;

import com.dalnolia.android.time.DateUtils;
import com.dalnolia.android.triviographyopenteam.common.Commons;
import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.model.Goal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for parse Game object from JSONObject.
 * 
 */
public class GameJsonParser {
	
	public static List<Game> getGames(JSONArray jsonArray) throws JSONException {
		List<Game> games = new ArrayList<Game>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// A non-object element fails this cast with a ClassCastException.
			Game g = getGame((JSONObject) jsonArray.get(i));
			games.add(g);	
		}
		
		return games;
	}
	
	/**
	 * code, name, description, image, map and status are required. latitude, longitude, zoom,
	 * scale, size, the last update date, quizzes and goal are set only when present and non-null.
	 */
	public static Game getGame(JSONObject jsonObject) throws JSONException {
		Game game = new Game();
		game.setCode(jsonObject.getInt("code"));
		game.setName(jsonObject.getString("name"));
		game.setDescription(jsonObject.getString("description"));
		game.setImage(jsonObject.getString("image"));
		game.setMap(jsonObject.getString("map"));
		// Coordinates arrive as integers and are divided by Commons.LOCATION_DOUBLE_INT_FACTOR,
		// a double, so the fraction is kept.
		if (!jsonObject.isNull("latitude")) game.setLatitude(jsonObject.getInt("latitude")/Commons.LOCATION_DOUBLE_INT_FACTOR);
		if (!jsonObject.isNull("longitude")) game.setLongitude(jsonObject.getInt("longitude")/Commons.LOCATION_DOUBLE_INT_FACTOR);
		if (!jsonObject.isNull("zoom")) game.setZoom(jsonObject.getInt("zoom"));
		if (!jsonObject.isNull("scale")) game.setScale(jsonObject.getInt("scale"));
		if (!jsonObject.isNull("size")) game.setSize(jsonObject.getInt("size"));
		game.setStatus(jsonObject.getInt("status"));
		if (!jsonObject.isNull("last_update_date")) game.setLastUpdate(DateUtils.sencodsToCalendar(jsonObject.getLong("last_update_date")));
		if (!jsonObject.isNull("quizzes")) game.setQuizzes(QuizJsonParser.getAll(jsonObject.getJSONArray("quizzes")));
		if (!jsonObject.isNull("goal")) game.setGoal(getGoal(jsonObject.getJSONObject("goal")));
		return game;
	}
	/**
	 * Every goal field is required, unlike the game's optional ones. Both coordinates are divided
	 * by the same factor as the game's.
	 */
	private static Goal getGoal(JSONObject jsonObject) throws JSONException {
		Goal goal = new Goal();
		
		goal.setCode(jsonObject.getInt("code"));
		goal.setGameCode(jsonObject.getInt("game_code"));
		goal.setName(jsonObject.getString("name"));
		goal.setDescription(jsonObject.getString("description"));
		goal.setImage(jsonObject.getString("image"));
		goal.setLatitude(jsonObject.getInt("latitude")/Commons.LOCATION_DOUBLE_INT_FACTOR);
		goal.setLongitude(jsonObject.getInt("longitude")/Commons.LOCATION_DOUBLE_INT_FACTOR);
		
		return goal;
	}

}
