/*
 * Forwards a LogsRequest and its context to LogsSao.send and returns the response, letting any
 * exception reach the caller.
 */
package com.dalnolia.android.triviographyopenteam.service;

import android.content.Context;

import com.dalnolia.android.triviographyopenteam.sao.LogsSao;
import com.dalnolia.android.triviographyopenteam.sao.model.LogsRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.LogsResponse;

public class LogsService {

	public static LogsResponse send(Context context, LogsRequest logsRequest) throws Exception{
		return LogsSao.send(context, logsRequest);
	}
	
}
