/*
 * Reports on a background thread that a team has finished a game. doInBackground reads three
 * numeric codes from the first map passed to execute, builds a GameCompletedRequest carrying
 * network details and calls GamesService.informGameCompleted. onPostExecute then runs on the UI
 * thread and hands the listener either that response or null when any step threw. setListener must
 * be called before the task finishes, because onPostExecute calls the listener without a null
 * check.
 */
package com.dalnolia.android.triviographyopenteam.sao.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolia.android.triviographyopenteam.sao.model.GameCompletedRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameCompletedResponse;
import com.dalnolia.android.triviographyopenteam.service.GamesService;
import com.dalnolia.android.triviographyopenteam.utils.NetworkUtils;

import java.util.Map;

public class GameCompletedTask  extends AsyncTask<Map<String,String>, Object, GameCompletedResponse> {

    public static final String GAME_EVENT_CODE = "GAME_EVENT_CODE";
    public static final String GAME_CODE = "GAME_CODE";
    public static final String TEAM_CODE = "TEAM_CODE";

    private Context context;
    /**
     * Set on the background thread when any step fails; AsyncTask makes it visible to
     * onPostExecute, where a non-null value makes the listener receive null.
     */
    private Exception exception;

    public GameCompletedTask(Context context) {
        this.context = context;
    }


    public interface GameCompletedCallback {
        public void OnGameCompletedCompleted(GameCompletedResponse response);
    }

    private GameCompletedCallback mListener;

    @Override
    public void onPreExecute() {}

    @Override
    public void onPostExecute(GameCompletedResponse response) {
        if (this.exception == null)
            this.mListener.OnGameCompletedCompleted(response);
        else
            processException();
    }

    private void processException() {
        this.mListener.OnGameCompletedCompleted(null);
    }

    @Override
    protected GameCompletedResponse doInBackground(Map<String,String>... params) {
        Map<String, String> dataMap = params[0];

        try {
            final String gameEventCode = dataMap.get(GAME_EVENT_CODE);
            final String gameCode = dataMap.get(GAME_CODE);
            final String teamCode = dataMap.get(TEAM_CODE);

            // Integer.valueOf throws NumberFormatException for a missing or non-numeric value,
            // which the catch below records.
            final GameCompletedRequest gameCompletedRequest = new GameCompletedRequest(Integer.valueOf(gameEventCode), Integer.valueOf(gameCode), Integer.valueOf(teamCode));
            gameCompletedRequest.setXtra(NetworkUtils.getNetworksInformation(context));

            return GamesService.informGameCompleted(context, gameCompletedRequest);

        } catch (Exception e) {
            this.exception = e;
        }

        return null;
    }

    public void setListener(GameCompletedCallback mListener) {
        this.mListener = mListener;
    }
}
