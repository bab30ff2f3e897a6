/*
 * Holds a device id and a coupon for a GameEventLogin call and builds its JSON body in
 * getJSONObject from the current field values, adding xtra only when it has been set.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GameEventLoginRequest implements Serializable, SaoRequest {

	private static final long	serialVersionUID	= -4199892018980345409L;
	
	private static final	String SERVICE_NAME		=	"GameEventLogin";
	
	private String																	gameEventCoupon;
	private String																	deviceId;
	private String																	xtra;
	
	public GameEventLoginRequest( String deviceId, String coupon )
	{
		this.deviceId			= deviceId;
		this.gameEventCoupon	= coupon;
	}

	public String getdeviceId() {
		return deviceId;
	}

	public void setdeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getgameEventCoupon() {
		return gameEventCoupon;
	}

	public void setgameEventCoupon(String coupon) {
		this.gameEventCoupon = coupon;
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
		jso.put("service", SERVICE_NAME );
		// deviceId and coupon are put without null checks. With org.json a null value removes the
		// key, so a null here leaves device_id or coupon out of the body instead of failing.
		jso.put("device_id", this.deviceId );
		jso.put("coupon", this.gameEventCoupon );
		if (getXtra() != null)
			jso.put( "xtra" , getXtra() );
		return jso;
	}
}
