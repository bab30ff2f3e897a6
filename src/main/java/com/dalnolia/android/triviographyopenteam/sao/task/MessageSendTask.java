/*
 * Sends one chat message off the UI thread. doInBackground reads string values from the first map
 * passed to execute and converts the numeric ones to Integer. It builds a MessageSendRequest,
 * attaches network information and hands it to MessagesService.send. Any exception during parsing
 * or sending is kept in a field and the task returns null. onPostExecute then calls the registered
 * callback with the response on success or with null on failure, so callers learn of a failure
 * only through a null argument.
 */
package com.dalnolia.android.triviographyopenteam.sao.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolia.android.triviographyopenteam.sao.model.MessageSendRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.MessageSendResponse;
import com.dalnolia.android.triviographyopenteam.service.MessagesService;
import com.dalnolia.android.triviographyopenteam.utils.NetworkUtils;

import java.util.Map;

public class MessageSendTask extends AsyncTask<Map<String, String>, Object, MessageSendResponse>{

/**
 * Keys of the parameter map. GAME_EVENT_CODE, GAME_CODE, FROM_CODE and MESSAGE_TYPE must hold
 * decimal integers; TEAM_CODE, PARENT_CODE and PUBLIC may be left out and then reach the request
 * as null.
 */
public static final String COUPON = "COUPON";
public static final String GAME_EVENT_CODE = "GAME_EVENT_CODE";
public static final String GAME_CODE = "GAME_CODE";
public static final String FROM_CODE = "FROM_CODE";
public static final String TEAM_CODE = "TEAM_CODE";
public static final String MESSAGE_TYPE = "MESSAGE_TYPE";
public static final String PARENT_CODE = "PARENT_CODE";
public static final String CONTENT = "CONTENT";
public static final String PUBLIC = "PUBLIC";
	
/**
 * Set only by doInBackground when it fails; a non-null value makes onPostExecute report failure.
 */
private Exception exception;

/**
 * Must be set through setListener before execute, since both result paths call it without a null
 * check.
 */
private MessageSendTaskCallback mListener = null;

private Context context;
	
    public MessageSendTask(Context context) {
        super();	
        this.context = context;
    }


    @Override
    public void onPreExecute() {

    }

    @Override
    public void onPostExecute(MessageSendResponse response) {
    	if(this.exception == null){
    		mListener.OnMessageSent(response);
    	}else{
    		this.processException();
    	}
    }
    
    private void processException() {
    	mListener.OnMessageSent(null);
	}
	
    @Override
    protected MessageSendResponse doInBackground(Map<String, String>... params) {
    	// Only the first map is read; any further maps are ignored.
    	Map<String, String> parametersMap = params[0];
		try{
			String coupon = parametersMap.get(COUPON);
			// A missing required key passes null to Integer.valueOf, which throws
			// NumberFormatException; for example, an absent GAME_CODE ends with the callback
			// receiving null.
			Integer gameEventCode = Integer.valueOf(parametersMap.get(GAME_EVENT_CODE));
			Integer gameCode = Integer.valueOf(parametersMap.get(GAME_CODE));			
			Integer fromCode = Integer.valueOf(parametersMap.get(FROM_CODE));
			// An absent optional key yields null, but a key that is present with a null or
			// non-numeric value throws and takes the failure path.
			Integer teamCode = parametersMap.containsKey(TEAM_CODE) ? Integer.valueOf(parametersMap.get(TEAM_CODE)) : null;
			Integer messageType = Integer.valueOf(parametersMap.get(MESSAGE_TYPE));
			Integer parentCode = parametersMap.containsKey(PARENT_CODE) ? Integer.valueOf(parametersMap.get(PARENT_CODE)) : null;
			String content = parametersMap.get(CONTENT);
			Integer publicMessage = parametersMap.containsKey(PUBLIC) ? Integer.valueOf(parametersMap.get(PUBLIC)) : null;
			MessageSendRequest messageSendRequest = new MessageSendRequest(gameEventCode, coupon, gameCode, fromCode, teamCode, parentCode, content, messageType, publicMessage);
			messageSendRequest.setXtra(NetworkUtils.getNetworksInformation(context));
			return MessagesService.send(context, messageSendRequest);
		}catch(Exception ex){
			this.exception = ex;
		}
		return null;
    }

	public void setListener(MessageSendTaskCallback listener) {
		this.mListener = listener;
	}
	
	public interface MessageSendTaskCallback{
		public void OnMessageSent(MessageSendResponse response);
	}
}
