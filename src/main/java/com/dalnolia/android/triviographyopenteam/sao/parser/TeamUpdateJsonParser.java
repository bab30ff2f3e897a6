/*
 * Turns a team-update reply into a TeamUpdateResponse whose status string tells the caller what
 * happened; parse never throws.
 */
package com.dalnolia.android.triviographyopenteam.sao.parser;

import com.dalnolia.android.triviographyopenteam.sao.model.TeamUpdateResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamUpdateJsonParser {

    private final static String STATUS_OK = "0";

    public static TeamUpdateResponse parse(final JSONObject response) {
        final TeamUpdateResponse teamUpdateResponse = new TeamUpdateResponse();

        try {
            final String status = response.getString("status");
            // A status other than "0" is copied through and the body is not read.
            if (!STATUS_OK.equals(status)) {
                teamUpdateResponse.setStatus(status);
                return teamUpdateResponse;
            }

            teamUpdateResponse.setTeam(TeamJsonParser.getTeam(response.getJSONObject("response").getJSONObject("team")));
            teamUpdateResponse.setStatus(STATUS_OK);

        } catch (final JSONException e) {
            // Local codes: "1" when the JSON is malformed or missing keys, "2" for any other
            // failure, such as a null response.
            teamUpdateResponse.setStatus("1");
        } catch (final Exception e) {
            teamUpdateResponse.setStatus("2");
        }

        return teamUpdateResponse;
    }

}
