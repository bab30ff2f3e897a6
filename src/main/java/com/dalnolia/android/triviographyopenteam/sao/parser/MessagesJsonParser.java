/*
 * Turns a JSON array of message objects into Message values, in array order. parse passes each
 * element to getMessage, and a JSONException from any one element aborts the whole list.
 */
package com.dalnolia.android.triviographyopenteam.sao.parser;

import com.dalnolia.android.time.DateUtils;
import com.dalnolia.android.triviographyopenteam.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for parsing Message from JSON.
 * 
 */
public class MessagesJsonParser {
	
	public static List<Message> parse(JSONArray jsonArray) throws JSONException {
		List<Message> messages = new ArrayList<Message>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// A non-object element fails this cast with a ClassCastException.
			Message m = getMessage((JSONObject) jsonArray.get(i));
			messages.add(m);	
		}
		
		return messages;
	}
	
	private static Message getMessage(JSONObject jsonObject) throws JSONException {
		Message m = new Message();
		
		// code, from, content and date are required. The remaining codes, message_type and picture
		// are set only when present and non-null.
		m.setCode(jsonObject.getInt("code"));
		if (!jsonObject.isNull("from_code")) m.setFromCode(jsonObject.getInt("from_code"));
		if (!jsonObject.isNull("parent_code")) m.setParentCode(jsonObject.getInt("parent_code"));
		// A missing or null public flag is stored as 1, so such a message ends up the same as one
		// sent with public set to 1.
		if (!jsonObject.isNull("public")) m.setPublicMessage(jsonObject.getInt("public"));
		else m.setPublicMessage(1);
		if (!jsonObject.isNull("answered")) m.setAnswered(jsonObject.getInt("answered"));
		if (!jsonObject.isNull("game_event_code")) m.setGameEventCode(jsonObject.getInt("game_event_code"));
		if (!jsonObject.isNull("game_code")) m.setGameCode(jsonObject.getInt("game_code"));
		if (!jsonObject.isNull("team_code")) m.setTeamCode(jsonObject.getInt("team_code"));
		if (!jsonObject.isNull("message_type")) m.setMessageType(jsonObject.getInt("message_type"));
		m.setFrom(jsonObject.getString("from"));
		m.setContent(jsonObject.getString("content"));
		m.setDate(DateUtils.sencodsToCalendar(jsonObject.getLong("date")));
		if (!jsonObject.isNull("picture")) m.setPicture(jsonObject.getString("picture"));
		
		return m;
	}

}
