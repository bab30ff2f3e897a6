/*
 * Builds a MessageSend call body. The message fields go into a nested "message" object, while
 * service, event code, coupon and xtra sit at the top level. All values come from the constructor;
 * most have setters, but coupon and messagePublic can only be set there. getJSONObject requires
 * the event, game and sender codes, treats parent, team and type as optional, and defaults
 * visibility to public.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MessageSendRequest implements Serializable, SaoRequest {

	private static final long serialVersionUID = -3434753536674546613L;
	
	private static final String SERVICE_NAME = "MessageSend";
	
	/**
	 * All codes are boxed so the optional ones can be null. The three that getJSONObject unboxes
	 * without a check must be present when the body is built.
	 */
	private Integer														gameEventCode;
	private String														coupon;
	private Integer														gameCode;
	private Integer														fromCode;
	private Integer														teamCode;
	private Integer														parentCode;
	private String														content;
	private Integer														messageType;
	/**
	 * Visibility flag sent as the "public" value. It has no accessors, and null means public.
	 */
	private Integer														messagePublic;
	
	
	private String														xtra;
	
	
	public MessageSendRequest(Integer gameEventCode, 
																	String coupon, 
																	Integer gameCode, 
																	Integer fromCode, 
																	Integer teamCode, 
																	Integer parentCode, 
																	String content,
																	Integer messageType,
																	Integer messagePublic ) 
	{
		this.gameEventCode = gameEventCode;
		this.coupon = coupon;
		this.gameCode = gameCode;
		this.fromCode = fromCode;
		this.teamCode = teamCode;
		this.parentCode = parentCode;
		this.content = content;
		this.messageType = messageType;
		this.messagePublic = messagePublic;
	}
	
	public Integer getGameEventCode() {
		return gameEventCode;
	}

	public void setGameEventCode(Integer gameEventCode) {
		this.gameEventCode = gameEventCode;
	}
	
	public Integer getGameCode() {
		return gameCode;
	}

	public void setGameCode(Integer gameCode) {
		this.gameCode = gameCode;
	}
	
	public Integer getFromCode() {
		return fromCode;
	}

	public void setFromCode(Integer fromCode) {
		this.fromCode = fromCode;
	}
	
	public Integer getParentCode() {
		return parentCode;
	}

	public void setParentCode(Integer parentCode) {
		this.parentCode = parentCode;
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public Integer getTeamCode() {
		return teamCode;
	}

	public void setTeamCode(Integer teamCode) {
		this.teamCode = teamCode;
	}

	public Integer getMessageType() {
		return messageType;
	}

	public void setMessageType(Integer messageType) {
		this.messageType = messageType;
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

		jso.put("service", MessageSendRequest.SERVICE_NAME );
		
		JSONObject message = new JSONObject();
		
		// These three codes are unboxed directly, so a null in any of them makes getJSONObject
		// throw NullPointerException.
		message.put("game_event_code", getGameEventCode().intValue() );
		message.put("game_code", getGameCode().intValue() );
		message.put("from_code", getFromCode().intValue() );
		// Parent, team and type are optional: a null leaves the key out of the message object
		// instead of sending a placeholder.
		if (getParentCode() != null)
			message.put("parent_code", getParentCode().intValue() );
		if (getTeamCode() != null)
			message.put("team_code", getTeamCode().intValue() );
		if (getMessageType() != null)
			message.put("message_type", getMessageType().intValue() );
		// messages are public unless stated otherwise
		if (messagePublic != null)
			message.put("public", messagePublic.intValue() );
		else
			message.put("public", 1 );

		message.put("content", getContent() );

		jso.put( "message", message );

		// The event code is written twice, inside message and again at the top level beside the
		// coupon.
		jso.put("game_event_code", getGameEventCode().intValue() );
		jso.put("coupon", coupon );
		if (getXtra() != null)
			jso.put( "xtra" , getXtra() );
		return jso;
	}

}
