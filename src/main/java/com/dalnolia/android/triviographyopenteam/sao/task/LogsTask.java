/*
 * Sends a log message to the server in the background. doInBackground reads optional event, game
 * and team codes and the log text from the first map passed to execute, builds a LogsRequest with
 * network details and calls LogsService.send. The listener is optional: onPostExecute and
 * processException do nothing when none was set, so the task can run fire-and-forget.
 */
package com.dalnolia.android.triviographyopenteam.sao.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolia.android.triviographyopenteam.sao.model.LogsRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.LogsResponse;
import com.dalnolia.android.triviographyopenteam.service.LogsService;
import com.dalnolia.android.triviographyopenteam.utils.NetworkUtils;

import java.util.Map;

public class LogsTask extends AsyncTask<Map<String,String>, Object, LogsResponse> {

    public static final String GAME_EVENT_CODE = "GAME_EVENT_CODE";
    public static final String GAME_CODE       = "GAME_CODE";
    public static final String TEAM_CODE       = "TEAM_CODE";
    public static final String LOG             = "LOG";

    private Context context;
    private Exception exception;

    public LogsTask(Context context) {
        this.context = context;
    }


    public interface LogsTaskCallback {
        public void OnLogsSentCompleted(LogsResponse response);
    }

    /**
     * Null means no one is told the outcome; both callback paths check for it.
     */
    private LogsTaskCallback mListener = null;

    @Override
    public void onPreExecute() {}

    @Override
    public void onPostExecute(LogsResponse response) {
        if (this.exception == null) {
            if (this.mListener != null) {
                this.mListener.OnLogsSentCompleted(response);
            }
        }
        else
            processException();
    }

    private void processException() {
        if (this.mListener != null) {
            this.mListener.OnLogsSentCompleted(null);
        }
    }

    @Override
    protected LogsResponse doInBackground(Map<String,String>... params) {
        Map<String, String> dataMap = params[0];

        try {
            // A code key left out of the map becomes null in the request; a key that is present
            // with a null or non-numeric value makes Integer.valueOf throw, and the whole send is
            // abandoned.
            final Integer gameEventCode = (dataMap.containsKey(GAME_EVENT_CODE) ? Integer.valueOf(dataMap.get(GAME_EVENT_CODE)) : null);
            final Integer gameCode = (dataMap.containsKey(GAME_CODE) ? Integer.valueOf(dataMap.get(GAME_CODE)) : null);
            final Integer teamCode = (dataMap.containsKey(TEAM_CODE) ? Integer.valueOf(dataMap.get(TEAM_CODE)) : null);
            final String log = dataMap.get(LOG);

            // Network details go into the constructor here rather than through a setter.
            final String xtra = NetworkUtils.getNetworksInformation(context);

            final LogsRequest request = new LogsRequest(gameEventCode, gameCode, teamCode, log, xtra);
            return LogsService.send(context, request);

        } catch (Exception e) {
            this.exception = e;
        }

        return null;
    }

    public void setListener(LogsTaskCallback mListener) {
        this.mListener = mListener;
    }
}
