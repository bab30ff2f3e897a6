package com.dalnolia.android.triviographyopenteam.sao.parser;

import com.dalnolia.android.triviographyopenteam.sao.model.LogsResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for parsing JSON for the logs content.
 * 
 */
public class LogsJsonParser {
	
	private static final String STATUS_OK = "0";
	
	/**
	 * Only "status" is read, and the rest of the body is ignored.
	 */
	public static LogsResponse parse(JSONObject jsonObject) {
		LogsResponse response = new LogsResponse();
		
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
