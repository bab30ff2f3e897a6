/*
 * Fetches all games of an event in the background. doInBackground reads the event code and coupon
 * from the first map passed to execute, builds a GameGetAllRequest with network details and calls
 * GamesService.getAll. onPostExecute, on the UI thread, hands the listener the response, or null
 * when any step threw. The listener is called without a null check, so setListener must be called
 * before the task finishes.
 */
package com.dalnolia.android.triviographyopenteam.sao.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolia.android.triviographyopenteam.sao.model.GameGetAllRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameGetAllResponse;
import com.dalnolia.android.triviographyopenteam.service.GamesService;
import com.dalnolia.android.triviographyopenteam.utils.NetworkUtils;

import java.util.Map;

public class GamesGetAllTask extends AsyncTask<Map<String,String>, Object, GameGetAllResponse> {

    public static final String GAME_EVENT_CODE = "GAME_EVENT_CODE";
    public static final String COUPON = "COUPON";

    private Context context;
    private Exception exception;

    public GamesGetAllTask(Context context) {
        this.context = context;
    }


    public interface GamesGetAllCallback {
        public void OnGameGetAllCompleted(GameGetAllResponse gameGetAllResponse);
    }

    private GamesGetAllCallback mListener;

    @Override
    public void onPreExecute() {}

    @Override
    public void onPostExecute(GameGetAllResponse gameGetAllResponse) {
        if (this.exception == null)
            this.mListener.OnGameGetAllCompleted(gameGetAllResponse);
        else
            processException();
    }

    private void processException() {
        this.mListener.OnGameGetAllCompleted(null);
    }

    @Override
    protected GameGetAllResponse doInBackground(Map<String,String>... params) {
        Map<String, String> dataMap = params[0];

        try {
            final String gameEventCode = dataMap.get(GAME_EVENT_CODE);
            // The coupon stays a string and may be null; only the event code must be numeric, or
            // Integer.valueOf throws and the listener receives null.
            final String coupon = dataMap.get(COUPON);

            final GameGetAllRequest gameGetAllRequest = new GameGetAllRequest(Integer.valueOf(gameEventCode), coupon);
            gameGetAllRequest.setXtra(NetworkUtils.getNetworksInformation(context));
            return GamesService.getAll(context, gameGetAllRequest);

        } catch (Exception e) {
            this.exception = e;
        }

        return null;
    }

    public void setListener(GamesGetAllCallback mListener) {
        this.mListener = mListener;
    }
}
