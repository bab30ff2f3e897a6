/*
 * Turns server JSON into Team model objects: parse walks an array and hands each element to
 * getTeam, which copies one object's fields onto a new Team. Fields read with getInt, getString or
 * getLong and no guard are required, so if one is missing or has the wrong type the whole call
 * throws JSONException. Fields behind isNull checks are optional and stay unset when absent or
 * JSON null. Nested quiz entries are handed to GameTeamQuizzesJsonParser, and TeamUpdateJsonParser
 * reuses getTeam for single-team replies.
 */
package com.dalnolia.android.triviographyopenteam.sao.parser;

import com.dalnolia.android.Log;
import com.dalnolia.android.location.LocationData;
import com.dalnolia.android.time.DateUtils;
import com.dalnolia.android.triviographyopenteam.common.Commons;
import com.dalnolia.android.triviographyopenteam.model.Team;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamJsonParser {

    /**
     * Keeps the array's order; an empty array gives an empty list, and one bad element aborts the
     * whole parse with no partial result.
     */
    public static List<Team> parse(JSONArray json) throws JSONException {
        List<Team> teams = new ArrayList<Team>();
        JSONObject teamJsonObject;

        for (int i = 0; i < json.length(); i++) {
            // Each element must be a JSON object, or the cast throws ClassCastException.
            teamJsonObject = (JSONObject) json.get(i);
            teams.add(getTeam(teamJsonObject));
        }
        return teams;
    }

    public static Team getTeam(JSONObject json) throws JSONException {

        Team team = new Team();
        Log.d("MATT", json.toString());
        team.setCode(json.getInt("code"));
        team.setGameEventCode(json.getInt("game_event_code"));
        if (!json.isNull("game_code")) {
            team.setGameCode(json.getInt("game_code"));
        }
        team.setName(json.getString("name"));
        team.setDeviceId(json.getString("device_id"));
        team.setStatus(json.getInt("status"));

        if (!json.isNull("picture")) {
            team.setPicture(json.getString("picture"));
        }

        team.setScore(json.getInt("score"));

        if (!json.isNull("game_team_quizzes")) {
            team.setGameTeamQuizzes(GameTeamQuizzesJsonParser.parse(json.getJSONArray("game_team_quizzes")));
        }

        // Location is set only when both coordinates are present; if either is missing, neither is
        // used.
        if (!json.isNull("latitude") && !json.isNull("longitude")) {
            // Coordinates are sent as scaled integers
            int latitude = json.getInt("latitude");
            int longitude = json.getInt("longitude");
            // Each scaled integer is divided by Commons.LOCATION_DOUBLE_INT_FACTOR to recover the
            // coordinate value stored in LocationData.
            team.setLocation(new LocationData(latitude / Commons.LOCATION_DOUBLE_INT_FACTOR,
                    longitude / Commons.LOCATION_DOUBLE_INT_FACTOR));
        }

        if (!json.isNull("last_location_update")) {
            team.setLastLocationUpdate(DateUtils.sencodsToCalendar(json.getLong("last_location_update")));
        }

        if (!json.isNull("email")) {
            team.setEmail(json.getString("email"));
        }
        if (!json.isNull("country_code")) {
            team.setCountryCode(json.getString("country_code"));
        }
        if (!json.isNull("hometown")) {
            team.setHometown(json.getString("hometown"));
        }
        if (!json.isNull("interests")) {
            team.setInterests(json.getString("interests"));
        }
        if (!json.isNull("device_model")) {
            team.setDeviceModel(json.getString("device_model"));
        }
        if (!json.isNull("device_os")) {
            team.setDeviceOs(json.getString("device_os"));
        }

        return team;
    }
}
