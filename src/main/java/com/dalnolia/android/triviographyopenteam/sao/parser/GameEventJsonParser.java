/*
 * Builds a GameEvent from one JSON object. Some fields are required, and a missing one throws and
 * aborts the whole parse; optional fields are copied only when present and non-null. getGameEvent
 * passes the game_codes array to getGameCodes and converts both dates through
 * DateUtils.sencodsToCalendar.
 */
package com.dalnolia.android.triviographyopenteam.sao.parser;

import com.dalnolia.android.time.DateUtils;
import com.dalnolia.android.triviographyopenteam.model.GameEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for parse GameEvent object from JSONObject.
 * 
 */
public class GameEventJsonParser {
	
	
	public static GameEvent getGameEvent(JSONObject jsonObject) throws Exception {
		GameEvent gameEvent = new GameEvent();
		
        gameEvent.setCode(jsonObject.getInt("code"));
        gameEvent.setName(jsonObject.getString("name"));
        if (!jsonObject.isNull("description")) gameEvent.setDescription(jsonObject.getString("description"));
        if (!jsonObject.isNull("image")) gameEvent.setImage(jsonObject.getString("image"));
        // game_codes becomes a list of integers; an empty array gives an empty list, and the
        // setter is still called.
        if (!jsonObject.isNull("game_codes"))
            gameEvent.setGameCodes(getGameCodes(jsonObject.getJSONArray("game_codes")));

        if (!jsonObject.isNull("start_date"))
            gameEvent.setStartDate(DateUtils.sencodsToCalendar(jsonObject.getLong("start_date")));

        if (!jsonObject.isNull("end_date"))
            gameEvent.setEndDate(DateUtils.sencodsToCalendar(jsonObject.getLong("end_date")));

        // Every field from here on is required: max_team_timeout, the four team_* flags, team_note
        // and interests.
        gameEvent.setMaxTeamTimeout(jsonObject.getInt("max_team_timeout"));

        gameEvent.setTeamCountry(jsonObject.getBoolean("team_country"));
        gameEvent.setTeamHometown(jsonObject.getBoolean("team_hometown"));
        gameEvent.setTeamEmail(jsonObject.getBoolean("team_email"));
        gameEvent.setTeamInterests(jsonObject.getBoolean("team_interests"));

        gameEvent.setTeamNote(jsonObject.getString("team_note"));
        gameEvent.setInterests(jsonObject.getString("interests"));
        
        return gameEvent;
	}
	
    /**
     * Reads each element as an int, in array order; a non-numeric element throws JSONException.
     */
    private static List<Integer> getGameCodes(JSONArray gameCodes) throws JSONException {
        List<Integer> codes = new ArrayList<Integer>();
        for (int i = 0; i < gameCodes.length(); i++) {
        	codes.add(gameCodes.getInt(i));
        }
        return codes;
    }

}
