/*
 * Joins a team to a game in the background. doInBackground reads the event, game and team codes
 * plus a coupon from the first map passed to execute, builds a GameJoinRequest with network
 * details and calls GamesService.join. onPostExecute runs on the UI thread and hands the listener
 * the response, or null when any step threw. The listener is called without a null check, so
 * setListener must be called before the task completes.
 */
package com.dalnolia.android.triviographyopenteam.sao.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolia.android.triviographyopenteam.sao.model.GameJoinRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameJoinResponse;
import com.dalnolia.android.triviographyopenteam.service.GamesService;
import com.dalnolia.android.triviographyopenteam.utils.NetworkUtils;

import java.util.Map;

public class GamesJoinTask extends AsyncTask<Map<String,String>, Object, GameJoinResponse> {

    public static final String GAME_EVENT_CODE  = "GAME_EVENT_CODE";
    public static final String COUPON           = "COUPON";
    public static final String GAME_CODE        = "GAME_CODE";
    public static final String TEAM_CODE        = "TEAM_CODE";

    private Context context;
    /**
     * Written only in the catch block; a non-null value tells onPostExecute to report null.
     */
    private Exception exception;

    public GamesJoinTask(Context context) {
        this.context = context;
    }


    public interface GamesJoinCallback {
        public void OnGameJoinCompleted(GameJoinResponse gameJoinResponse);
    }

    private GamesJoinCallback mListener;

    @Override
    public void onPreExecute() {}

    @Override
    public void onPostExecute(GameJoinResponse gameJoinResponse) {
        if (this.exception == null)
            this.mListener.OnGameJoinCompleted(gameJoinResponse);
        else
            processException();
    }

    private void processException() {
        this.mListener.OnGameJoinCompleted(null);
    }

    @Override
    protected GameJoinResponse doInBackground(Map<String,String>... params) {
        Map<String, String> dataMap = params[0];

        try {
            final String gameEventCode = dataMap.get(GAME_EVENT_CODE);
            final String coupon = dataMap.get(COUPON);
            final String gameCode = dataMap.get(GAME_CODE);
            final String teamCode = dataMap.get(TEAM_CODE);

            // The coupon is the second argument, between the event code and the game code; all
            // three codes must parse as integers, or the task reports null.
            final GameJoinRequest gameJoinRequest = new GameJoinRequest(Integer.valueOf(gameEventCode), coupon, Integer.valueOf(gameCode), Integer.valueOf(teamCode));
            gameJoinRequest.setXtra(NetworkUtils.getNetworksInformation(context));
            return GamesService.join(context, gameJoinRequest);

        } catch (Exception e) {
            this.exception = e;
        }

        return null;
    }

    public void setListener(GamesJoinCallback mListener) {
        this.mListener = mListener;
    }
}
