/*
 * Holds an event code and a coupon for a GameGetAll call and builds the JSON body from them in
 * getJSONObject, adding xtra only when it is non-null.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GameGetAllRequest implements Serializable, SaoRequest {

	private static final long serialVersionUID = -8035246483010214866L;

	private static final String SERVICE_NAME = "GameGetAll";
	
	/**
	 * Boxed, so setGameEventCode accepts null, but getJSONObject calls intValue on it and throws
	 * NullPointerException if it is null then. The constructor's int argument is boxed and is
	 * never null.
	 */
	private Integer															gameEventCode;
	private String																	coupon;
	private String																	xtra;
	
	public GameGetAllRequest( int gameEventCode, String coupon )
	{
		this.gameEventCode = gameEventCode;
		this.coupon = coupon;
	}
	
	public Integer getGameEventCode() {
		return gameEventCode;
	}

	public void setGameEventCode(Integer gameEventCode) {
		this.gameEventCode = gameEventCode;
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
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
		jso.put( "game_event_code" , getGameEventCode().intValue() );
		jso.put( "coupon" , getCoupon() );
		if (getXtra() != null )
			jso.put( "xtra" , getXtra() );
		return jso;
	}

}
