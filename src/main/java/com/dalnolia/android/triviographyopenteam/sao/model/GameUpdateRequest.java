/*
 * Builds the body of a GameUpdate call: the three integer codes always, plus an optional position,
 * an optional nested quiz status, and the device model and OS read at build time. Location and
 * status are attached through setters after construction, and each is sent only when non-null. One
 * instance can therefore report just the codes, a position, an answer, or both. getJSONObject
 * reads the device details on every call instead of storing them.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import android.os.Build;

import com.dalnolia.android.device.DeviceUtils;
import com.dalnolia.android.location.LocationData;
import com.dalnolia.android.triviographyopenteam.common.Commons;
import com.dalnolia.android.triviographyopenteam.model.GameStatus;

import java.io.Serializable;

import org.json.JSONObject;

public class GameUpdateRequest implements Serializable, SaoRequest {

	private static final long serialVersionUID = -7817306558946259494L;

	private static final String SERVICE_NAME = "GameUpdate";
	
	private int gameEventCode;
	private int gameCode;
	private int teamCode;
	private LocationData locationData;
	private GameStatus gameStatus;
	
	private String xtra;
	
	public GameUpdateRequest(int gameEventCode, int gameCode, int teamCode ) {
		super();
		this.gameEventCode = gameEventCode;
		this.gameCode = gameCode;
		this.teamCode = teamCode;
	}

	public int getGameEventCode() {
		return gameEventCode;
	}

	public void setGameEventCode(int gameEventCode) {
		this.gameEventCode = gameEventCode;
	}

	public int getGameCode() {
		return gameCode;
	}

	public void setGameCode(int gameCode) {
		this.gameCode = gameCode;
	}

	public int getTeamCode() {
		return teamCode;
	}

	public void setTeamCode(int teamCode) {
		this.teamCode = teamCode;
	}

	public LocationData getLocationData() {
		return locationData;
	}

	public void setLocationData(LocationData locationData) {
		this.locationData = locationData;
	}
	
	public GameStatus getGameStatus() {
		return gameStatus;
	}

	public void setGameStatus(GameStatus gameStatus) {
		this.gameStatus = gameStatus;
	}
	
	public String getXtra() {
		return xtra;
	}
	
	public void setXtra(String xtra) {
		this.xtra = xtra;
	}

	@Override
	public JSONObject getJSONObject() throws Exception {
		JSONObject jso = new JSONObject();

		jso.put( "service", GameUpdateRequest.SERVICE_NAME );
		jso.put("game_event_code", getGameEventCode() );
		jso.put("game_code", getGameCode() );
		jso.put("team_code", getTeamCode() );
		
		if (this.locationData != null )
		{
			// Latitude and longitude are multiplied by Commons.LOCATION_DOUBLE_INT_FACTOR, so the
			// body carries scaled values, not the raw ones held in LocationData.
			jso.put("latitude", this.locationData.latitude * Commons.LOCATION_DOUBLE_INT_FACTOR );
			jso.put("longitude", this.locationData.longitude * Commons.LOCATION_DOUBLE_INT_FACTOR );
		}
		
		if (this.gameStatus != null )
		{
			// The three quiz fields are grouped in their own object under quiz_status rather than
			// placed at the top level.
			JSONObject quizStatus = new JSONObject();
			
			quizStatus.put("quiz_code", gameStatus.getQuizCode() );
			quizStatus.put("quiz_option_selected", gameStatus.getQuizOptionSelected() );
			quizStatus.put("answered_on_try", gameStatus.getAnsweredOnTry() );
			jso.put("quiz_status", quizStatus );
		}
		
		String deviceName = DeviceUtils.getDeviceName();
		// On a device at API level 30 this yields "ANDROID 30".
		String deviceOS = "ANDROID " + Build.VERSION.SDK_INT;
		
		// device_model is omitted when DeviceUtils.getDeviceName returns null.
		if (deviceName != null)
			jso.put("device_model", deviceName );
		
		if (deviceOS != null)
			jso.put("device_os", deviceOS );
		
		if (getXtra() != null)
			jso.put( "xtra" , getXtra() );
		
		return jso;
		
	}

}
