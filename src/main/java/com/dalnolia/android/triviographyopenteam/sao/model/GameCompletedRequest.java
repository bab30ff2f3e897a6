/*
 * Carries the three integer codes of a GameCompleted call and turns them into a JSON body through
 * getJSONObject, the SaoRequest contract. The constructor sets all three codes. The setters may
 * change them, and xtra may be set, at any time before getJSONObject builds the object from the
 * current values.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GameCompletedRequest implements Serializable, SaoRequest {

	private static final long serialVersionUID = 6017819437745318864L;
	
	/**
	 * Written under the "service" key of every body this class builds.
	 */
	private static final String SERVICE_NAME = "GameCompleted";

	private int gameEventCode;
	private int gameCode;
	private int teamCode;
	
	private String xtra;
	
	public GameCompletedRequest(int gameEventCode, int gameCode, int teamCode) {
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

	public String getXtra() {
		return xtra;
	}

	public void setXtra(String xtra) {
		this.xtra = xtra;
	}
	
	@Override
	public JSONObject getJSONObject() throws Exception {
		JSONObject jso = new JSONObject();
		jso.put( "service", SERVICE_NAME );
		jso.put( "game_event_code" , getGameEventCode() );
		jso.put( "game_code" , getGameCode() );
		jso.put( "team_code" , getTeamCode() );
		// xtra has no default and is left out of the body entirely while it is null.
		if (getXtra() != null)
			jso.put( "xtra" , getXtra() );
		
		return jso;
	}

}
