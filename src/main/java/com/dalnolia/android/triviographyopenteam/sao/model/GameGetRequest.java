/*
 * Holds a game code, its event code and a coupon for a GameGet call and serializes them in
 * getJSONObject, adding xtra only when it is set.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GameGetRequest implements Serializable, SaoRequest {

	private static final long serialVersionUID = -8944831045069133197L;

	private static final String SERVICE_NAME = "GameGet";
	
	/**
	 * The null initializer is always replaced by the constructor's int argument; only
	 * setCode(null) can make it null again.
	 */
	private Integer																	code = null;
	private Integer														gameEventCode;
	private String														coupon;
	private String														xtra;
	
	
	public GameGetRequest(int gameEventCode, int code, String coupon) {
		this.gameEventCode = gameEventCode;
		this.coupon = coupon;
		this.code = code;
	}
	
	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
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
		// Both codes are unboxed with intValue, so either one set to null through its setter makes
		// this method throw NullPointerException instead of emitting a partial body.
		jso.put("game_event_code", getGameEventCode().intValue() );
		jso.put("coupon", getCoupon() );
		jso.put("code", getCode().intValue() );
		if (getXtra() != null )
			jso.put("xtra", getXtra() );
		return jso;
	}
}
