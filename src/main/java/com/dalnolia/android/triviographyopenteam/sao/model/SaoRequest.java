/*
 * Contract for request models that build their own JSON call bodies.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import org.json.JSONObject;

public interface SaoRequest {
	public JSONObject getJSONObject() throws Exception;
}
