package com.dalnolia.android.triviographyopenteam.sao.parser;

import com.dalnolia.android.triviographyopenteam.sao.model.MessageSendResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for parsing JSON for a message send.
 */
public class MessageSendJsonParser {
	
	private static final String STATUS_OK = "0";
	
	/**
	 * Only "status" is read, so there is nothing else to extract on success.
	 */
	public static MessageSendResponse parse(JSONObject jsonObject) {
		MessageSendResponse response = new MessageSendResponse();
		
		try {
			// Status
			String status = jsonObject.getString("status");
			// A non-OK status from the server is returned as is.
			if (!STATUS_OK.equals(status)) {
				response.setStatus(status);
				return response;
			}
			
			// Process OK!
			response.setStatus(STATUS_OK);
		}
		catch (JSONException e) {
			// JSON With Incorrect Format: 1.
			response.setStatus("1");
		}
		catch (Exception e) {
			// Other Errors: 2.
			response.setStatus("2");
		}
		
		return response;
	}

}
