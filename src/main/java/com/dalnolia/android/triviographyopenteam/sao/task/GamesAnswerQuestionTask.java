/*
 * Sends a team's game state to the server in the background. doInBackground reads three numeric
 * codes and serialized location data from the first map passed to execute, adds a serialized
 * GameStatus if one is given, attaches network details and calls GamesService.updateGameStatus.
 * onPostExecute, on the UI thread, forwards the GameUpdateResponse to the listener, or null when
 * any step threw. The serialized map values must decode through SerializationUtils to the expected
 * types. setListener must run before the task completes, because the listener is called without a
 * null check.
 */
package com.dalnolia.android.triviographyopenteam.sao.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolia.android.location.LocationData;
import com.dalnolia.android.serialization.SerializationUtils;
import com.dalnolia.android.triviographyopenteam.model.GameStatus;
import com.dalnolia.android.triviographyopenteam.sao.model.GameUpdateRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameUpdateResponse;
import com.dalnolia.android.triviographyopenteam.service.GamesService;
import com.dalnolia.android.triviographyopenteam.utils.NetworkUtils;

import java.util.Map;

public class GamesAnswerQuestionTask extends AsyncTask<Map<String,String>, Object, GameUpdateResponse> {

    public static final String GAME_EVENT_CODE = "GAME_EVENT_CODE";
    public static final String GAME_CODE = "GAME_CODE";
    public static final String TEAM_CODE = "TEAM_CODE";
    /**
     * Holds a LocationData serialized to a string; GAME_STATUS_DATA holds a GameStatus in the same
     * way.
     */
    public static final String LOCATION_DATA  = "LOCATION_DATA";
    public static final String GAME_STATUS_DATA  = "GAME_STATUS_DATA";

    private Context context;
    private Exception exception;

    public GamesAnswerQuestionTask(Context context) {
        this.context = context;
    }


    public interface GamesAnswerQuestionCallback {
        public void OnGamesAnswerQuestionCompleted(GameUpdateResponse gameUpdateResponse);
    }

    private GamesAnswerQuestionCallback mListener;

    @Override
    public void onPreExecute() {}

    @Override
    public void onPostExecute(GameUpdateResponse gameUpdateResponse) {
        if (this.exception == null)
            this.mListener.OnGamesAnswerQuestionCompleted(gameUpdateResponse);
        else
            processException();
    }

    private void processException() {
        this.mListener.OnGamesAnswerQuestionCompleted(null);
    }

    @Override
    protected GameUpdateResponse doInBackground(Map<String,String>... params) {
        Map<String, String> dataMap = params[0];

        try {
            final String gameEventCode = dataMap.get(GAME_EVENT_CODE);
            final String gameCode = dataMap.get(GAME_CODE);
            final String teamCode = dataMap.get(TEAM_CODE);
            // A decoded object of another type fails the cast with ClassCastException, which is
            // caught below like every other failure.
            final LocationData locationData  = (LocationData) SerializationUtils.fromString(dataMap.get(LOCATION_DATA));

            final GameUpdateRequest gameUpdateRequest = new GameUpdateRequest(Integer.valueOf(gameEventCode), Integer.valueOf(gameCode), Integer.valueOf(teamCode));
            gameUpdateRequest.setLocationData(locationData);
            final String gameStatusData = dataMap.get(GAME_STATUS_DATA);
            // Game status is optional: without the key, the request is sent with no GameStatus
            // set.
            if (gameStatusData != null) {
                gameUpdateRequest.setGameStatus((GameStatus) SerializationUtils.fromString(gameStatusData));
            }

            gameUpdateRequest.setXtra(NetworkUtils.getNetworksInformation(context));
            return GamesService.updateGameStatus(context, gameUpdateRequest);

        } catch (Exception e) {
            this.exception = e;
        }

        // Reached only after a caught failure; the recorded exception makes onPostExecute ignore
        // this value.
        return null;
    }

    public void setListener(GamesAnswerQuestionCallback mListener) {
        this.mListener = mListener;
    }
}
