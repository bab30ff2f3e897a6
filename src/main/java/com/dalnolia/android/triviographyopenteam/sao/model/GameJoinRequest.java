/*
 * Asks to join a game by holding the event code, coupon, game code and team code for a GameJoin
 * call and building the JSON body from them in getJSONObject. Event code and coupon have no
 * accessors, so they stay as the constructor set them. Game code, team code and xtra can change
 * before serialization.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GameJoinRequest implements Serializable, SaoRequest {

	private static final long serialVersionUID = 3783823947027138538L;

	private static final String SERVICE_NAME = "GameJoin";
	
	private Integer								gameEventCode;
	private String								coupon;
	private int										gameCode;
	private int										teamCode;
	private String									xtra;
	
	public GameJoinRequest( int gameEventCode, String coupon, 
			int gameCode, 
			int teamCode ) {
			this.gameEventCode = gameEventCode;
			this.coupon = coupon;
			this.gameCode = gameCode;
			this.teamCode = teamCode;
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

		jso.put( "service" , GameJoinRequest.SERVICE_NAME );
		// gameEventCode is only ever assigned from the constructor's int, so it is never null
		// here. A null coupon is dropped from the body by org.json's put.
		jso.put( "game_event_code" , gameEventCode.intValue() );
		jso.put( "coupon" , coupon );
		jso.put( "game_code" , getGameCode() );
		jso.put( "team_code" , getTeamCode() );
		if (getXtra() != null)
			jso.put( "xtra" , getXtra() );
		
		return jso;
	}
	
}
