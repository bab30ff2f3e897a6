/*
 * Packs a log text with optional event, game and team codes into a Logs call body. Each
 * constructor argument may be null and is then left out. The device name and OS string are read
 * fresh on each getJSONObject call. The class has no accessors, so its content is fixed at
 * construction.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import android.os.Build;

import com.dalnolia.android.device.DeviceUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LogsRequest implements Serializable, SaoRequest {
	
	private static final	long	serialVersionUID	= 2897706458635156415L;
	private static final String SERVICE_NAME = "Logs";
	
	private Integer gameEventCode;
	private Integer gameCode;
	private Integer teamCode;
	private String log;
	private String xtra;
	
	public LogsRequest( Integer gameEventCode, Integer gameCode, Integer teamCode, String log, String xtra ) {
		this.gameEventCode = gameEventCode;
		this.gameCode = gameCode;
		this.teamCode = teamCode;
		this.log = log;
		this.xtra = xtra;
	}
	
	@Override
	public JSONObject getJSONObject() throws Exception {
		JSONObject jso = new JSONObject();
		
		jso.put("service", SERVICE_NAME );
		
		if (gameEventCode != null)
			jso.put( "game_event_code", gameEventCode.intValue() );
		if (gameCode != null )
			jso.put( "game_code", gameCode.intValue() );
		if (teamCode != null )
			jso.put( "team_code", teamCode.intValue() );

		
		if (log != null )
			jso.put( "log", log );
		if (xtra != null )
			jso.put( "xtra", xtra );
		

		String modelName = DeviceUtils.getDeviceName();

		String os = "ANDROID " + Build.VERSION.SDK_INT;

		// Unlike GameUpdateRequest, these are put without checks, so a null device name drops
		// device_name through org.json's put.
		jso.put("device_name", modelName );
		jso.put("device_os", os );

		return jso;
	}

}
