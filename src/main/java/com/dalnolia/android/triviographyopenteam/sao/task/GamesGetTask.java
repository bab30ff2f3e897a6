/*
 * Fetches one game in the background. doInBackground reads the event code, game code and coupon
 * from the first map passed to execute, builds a GameGetRequest with network details and calls
 * GamesService.get. onPostExecute, on the UI thread, gives the listener the response, or null if
 * any step threw. setListener must be called before the task completes, because the listener is
 * used without a null check.
 */
package com.dalnolia.android.triviographyopenteam.sao.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolia.android.triviographyopenteam.sao.model.GameGetRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameGetResponse;
import com.dalnolia.android.triviographyopenteam.service.GamesService;
import com.dalnolia.android.triviographyopenteam.utils.NetworkUtils;

import java.util.Map;

public class GamesGetTask extends AsyncTask<Map<String,String>, Object, GameGetResponse> {

    public static final String GAME_EVENT_CODE = "GAME_EVENT_CODE";
    public static final String COUPON = "COUPON";
    public static final String GAME_CODE = "GAME_CODE";

    private Context context;
    /**
     * Set when doInBackground fails; onPostExecute then reports null instead of the return value.
     */
    private Exception exception;

    public GamesGetTask(Context context) {
        this.context = context;
    }


    public interface GamesGetCallback {
        public void OnGameGetCompleted(GameGetResponse gameGetResponse);
    }

    private GamesGetCallback mListener;

    @Override
    public void onPreExecute() {}

    @Override
    public void onPostExecute(GameGetResponse gameGetResponse) {
        if (this.exception == null)
            this.mListener.OnGameGetCompleted(gameGetResponse);
        else
            processException();
    }

    private void processException() {
        this.mListener.OnGameGetCompleted(null);
    }

    @Override
    protected GameGetResponse doInBackground(Map<String,String>... params) {
        Map<String, String> dataMap = params[0];

        try {
            final String gameEventCode = dataMap.get(GAME_EVENT_CODE);
            final String coupon = dataMap.get(COUPON);
            final String gameCode = dataMap.get(GAME_CODE);

            // The argument order differs from the order of the map reads: event code, game code,
            // then coupon. If either code is missing or non-numeric, Integer.valueOf throws and
            // the listener gets null.
            final GameGetRequest gameGetRequest = new GameGetRequest(Integer.valueOf(gameEventCode), Integer.valueOf(gameCode), coupon);
            gameGetRequest.setXtra(NetworkUtils.getNetworksInformation(context));
            return GamesService.get(context, gameGetRequest);

        } catch (Exception e) {
            this.exception = e;
        }

        return null;
    }

    public void setListener(GamesGetCallback mListener) {
        this.mListener = mListener;
    }
}
