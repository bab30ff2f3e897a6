/*
 * Logs a device into a game event in the background. doInBackground takes the device id and coupon
 * from the first map passed to execute, wraps them with network details in a GameEventLoginRequest
 * and calls GameEventsService.login. onPostExecute, on the UI thread, passes the response to the
 * listener, or null if anything threw. setListener has to be called before the task completes,
 * since the listener is used without a null check.
 */
package com.dalnolia.android.triviographyopenteam.sao.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolia.android.Log;
import com.dalnolia.android.triviographyopenteam.sao.model.GameEventLoginRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameEventLoginResponse;
import com.dalnolia.android.triviographyopenteam.service.GameEventsService;
import com.dalnolia.android.triviographyopenteam.utils.NetworkUtils;

import java.util.Map;

public class GameEventLoginTask extends AsyncTask<Map<String,String>, Object, GameEventLoginResponse> {

    public static final String GAME_EVENT_DEVICE_ID = "GAME_EVENT_DEVICE_ID";
    public static final String GAME_EVENT_COUPON = "GAME_EVENT_COUPON";

    private Context context;
    /**
     * Non-null after a failure in doInBackground; onPostExecute checks it to choose between the
     * real response and null.
     */
    private Exception exception;

    public GameEventLoginTask(Context context) {
        this.context = context;
    }


    public interface GameEventLoginCallback {
        public void OnGameEventLoginCompleted(GameEventLoginResponse gameEventLoginResponse);
    }

    private GameEventLoginCallback mListener;

    @Override
    public void onPreExecute() {}

    @Override
    public void onPostExecute(GameEventLoginResponse gameEventLoginResponse) {
        if (this.exception == null)
            this.mListener.OnGameEventLoginCompleted(gameEventLoginResponse);
        else
            processException();
    }

    private void processException() {
        this.mListener.OnGameEventLoginCompleted(null);
    }

    @Override
    protected GameEventLoginResponse doInBackground(Map<String,String>... params) {
        Map<String, String> dataMap = params[0];

        try {
            final String deviceId = dataMap.get(GAME_EVENT_DEVICE_ID);
            // Neither string is parsed, so missing keys pass through to the request as null.
            final String coupon = dataMap.get(GAME_EVENT_COUPON);

            final GameEventLoginRequest gameEventLoginRequest = new GameEventLoginRequest(deviceId, coupon);
            gameEventLoginRequest.setXtra(NetworkUtils.getNetworksInformation(context));

            GameEventLoginResponse response = GameEventsService.login(context, gameEventLoginRequest);
            // A null response from the service throws here on toString; the exception is caught
            // and the listener receives null.
            Log.d("MATT", response.toString());
            return response;

        } catch (Exception e) {
            this.exception = e;
        }

        return null;
    }

    public void setListener(GameEventLoginCallback mListener) {
        this.mListener = mListener;
    }
}
