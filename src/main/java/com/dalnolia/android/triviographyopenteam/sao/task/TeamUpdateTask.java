/*
 * Sends an update of a team's state off the UI thread. doInBackground rebuilds a Team from the
 * serialized string under TEAM and pairs it with the DEVICE_ID and COUPON strings in a
 * TeamUpdateRequest carrying network information. It then calls TeamsService.updateTeam. Any
 * exception is stored and null is returned; onPostExecute passes the server response to the
 * callback on success and null on failure.
 */
package com.dalnolia.android.triviographyopenteam.sao.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolia.android.serialization.SerializationUtils;
import com.dalnolia.android.triviographyopenteam.model.Team;
import com.dalnolia.android.triviographyopenteam.sao.model.TeamUpdateRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.TeamUpdateResponse;
import com.dalnolia.android.triviographyopenteam.service.TeamsService;
import com.dalnolia.android.triviographyopenteam.utils.NetworkUtils;

import java.util.Map;

/**
 * Task para actualizar el estado del equipo.
 *
 */
public class TeamUpdateTask extends AsyncTask<Map<String, String>, Object, TeamUpdateResponse>{

	public static final String TEAM = "TEAM";
	public static final String DEVICE_ID = "DEVICE_ID";
	public static final String COUPON = "COUPON";
	private Exception exception;

	/**
	 * Must be set before execute, since both result paths call it without a null check.
	 */
	private TeamUpdateTaskCallback mListener = null;

	private Context context;
	
	public TeamUpdateTask(Context context){
		super();
		this.context = context;
	}
	
	@Override
	public void onPreExecute() {
		
	}

	@Override
	public void onPostExecute(TeamUpdateResponse response) {
		if(this.exception == null){
			mListener.OnTeamUpdateCompleted(response);
    	}else{
    		this.processException();
    	}
	}

	/**
	 * The listener receives null here, so callers treat a null argument as the failure signal.
	 */
	private void processException() {
		TeamUpdateResponse response = new TeamUpdateResponse();
		response.setStatus("2");
		response.setErrorDescription(this.exception.toString());
		mListener.OnTeamUpdateCompleted(null);
	}

	@Override
	protected TeamUpdateResponse doInBackground(Map<String, String>... params) {
		Map<String, String> parametersMap = params[0];
		
		try{
			// TEAM must hold a Team serialized by SerializationUtils; a value of another type
			// fails the cast and reaches the failure path.
			Team team = (Team) SerializationUtils.fromString(parametersMap.get(TEAM));	
			String deviceId = parametersMap.get(DEVICE_ID);
			String coupon = parametersMap.get(COUPON);
			TeamUpdateRequest teamUpdateRequest = new TeamUpdateRequest(team, deviceId, coupon);
			teamUpdateRequest.setXtra(NetworkUtils.getNetworksInformation(context));
			return TeamsService.updateTeam(context, teamUpdateRequest);		
		}catch(Exception ex){
			this.exception = ex;
			return null;
		}		
	}

	public void setListener(TeamUpdateTaskCallback listener) {
		this.mListener = listener;
	}
	
	public interface TeamUpdateTaskCallback{
		public void OnTeamUpdateCompleted(TeamUpdateResponse response);
	}
}
