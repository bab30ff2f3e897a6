/*
 * Sends a team's profile in a TeamUpdate call. The event code, device id, coupon and optional game
 * code go at the top level, and the team's own fields go in a nested team object. The Team is held
 * by reference, so getJSONObject reads its values as they are at call time, not when the request
 * was made. Each team field is copied only when non-null, so the nested object can end up empty
 * but is always present.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import com.dalnolia.android.triviographyopenteam.model.Team;

import java.io.Serializable;

import org.json.JSONObject;

public class TeamUpdateRequest implements Serializable, SaoRequest {

	private static final long serialVersionUID = -6876112830092339850L;

	private static final String SERVICE_NAME = "TeamUpdate";
	
	private Team team;
	private String deviceId;
	private String coupon;
	private String xtra;
	
	public TeamUpdateRequest(Team team, String deviceId, String coupon) {
		super();
		this.team = team;
		this.deviceId = deviceId;
		this.coupon = coupon;
	}

	public Team getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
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
		jso.put("service", TeamUpdateRequest.SERVICE_NAME );
		// team must be non-null here. The event code is taken from the Team rather than stored in
		// the request.
		jso.put("game_event_code", this.getTeam().getGameEventCode() );
		jso.put("device_id", this.getDeviceId() );
		jso.put("coupon", this.getCoupon() );

		// game_code stays at the top level, outside the team object, and is sent only when the
		// team has one.
		if (this.team.getGameCode() != null)
			jso.put("game_code", this.team.getGameCode() );
		
		JSONObject jsoTeam = new JSONObject();
		if (this.team.getCode() != null)
			jsoTeam.put( "code", this.team.getCode() );
		if (this.team.getName() != null)
			jsoTeam.put( "name", this.team.getName() );
		if (this.team.getEmail() != null)
			jsoTeam.put( "email" , this.team.getEmail() );
		if (this.team.getCountryCode() != null)
			jsoTeam.put( "country_code", this.team.getCountryCode() );
		if (this.team.getHometown() != null)
			jsoTeam.put( "hometown", this.team.getHometown() );
		if (this.team.getInterests() != null)
			jsoTeam.put( "interests", this.team.getInterests() );
		if (this.team.getDeviceModel() != null)
			jsoTeam.put( "device_model", this.team.getDeviceModel() );
		if (this.team.getDeviceOs() != null)
			jsoTeam.put( "device_os", this.team.getDeviceOs() );
		
		if (this.team.getEncodedPicture() != null)
			jsoTeam.put( "picture", this.team.getEncodedPicture() );

		jso.put( "team",  jsoTeam);
		
		if (getXtra() != null)
			jso.put( "xtra" , getXtra() );
		
 		return jso;
	}
	
}
