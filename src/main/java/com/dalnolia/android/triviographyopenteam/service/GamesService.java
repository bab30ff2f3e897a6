/*
 * Facade over GamesSao for listing, fetching, joining, status updates and completion notices, plus
 * access to the current Game held in AppData. Each network method forwards the context and request
 * unchanged and returns the response. Any exception the SAO throws propagates to the caller.
 * setActualGame and getActualGame share one AppData instance, so a game stored anywhere is what
 * every later read returns.
 */
package com.dalnolia.android.triviographyopenteam.service;

import android.content.Context;

import com.dalnolia.android.triviographyopenteam.common.AppData;
import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.sao.GamesSao;
import com.dalnolia.android.triviographyopenteam.sao.model.GameCompletedRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameCompletedResponse;
import com.dalnolia.android.triviographyopenteam.sao.model.GameGetAllRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameGetAllResponse;
import com.dalnolia.android.triviographyopenteam.sao.model.GameGetRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameGetResponse;
import com.dalnolia.android.triviographyopenteam.sao.model.GameJoinRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameJoinResponse;
import com.dalnolia.android.triviographyopenteam.sao.model.GameUpdateRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameUpdateResponse;

import java.io.UnsupportedEncodingException;

/**
 * Servicio para gestionar los juegos.
 *
 */
public class GamesService {
		
	/**
	 * Returns the SAO response as is; this layer applies no filtering or caching.
	 */
	public static GameGetAllResponse getAll(Context context, GameGetAllRequest gameGetAllRequest) throws UnsupportedEncodingException, Exception{
		return GamesSao.getAll(context, gameGetAllRequest);
	}

	public static GameGetResponse get(Context context, GameGetRequest gameGetRequest) throws UnsupportedEncodingException, Exception{
		return GamesSao.get(context, gameGetRequest);
	}

	public static GameJoinResponse join(Context context, GameJoinRequest gameJoinRequest) throws UnsupportedEncodingException, Exception{
		return GamesSao.join(context, gameJoinRequest);
	}
	
	/**
	 * Delegates to GamesSao.getUpdateStatus; the request object is passed through without changes.
	 */
	public static GameUpdateResponse updateGameStatus(Context context, GameUpdateRequest gameUpdateRequest) throws UnsupportedEncodingException, Exception{
		return GamesSao.getUpdateStatus(context, gameUpdateRequest);
	}
	
	/**
	 * Exceptions come straight from GamesSao, so callers must catch them, as the task classes do.
	 */
	public static GameCompletedResponse informGameCompleted(Context context, GameCompletedRequest gameCompletedRequest) throws UnsupportedEncodingException, Exception{
		return GamesSao.informGameCompleted(context, gameCompletedRequest);
	}

	/**
	 * Returns null until setActualGame has stored a game.
	 */
	public static Game getActualGame() {
		return AppData.getInstance().getActualGame();
	}

	public static void setActualGame(Game actualGame) {
		AppData.getInstance().setActualGame(actualGame);
	}
	
}
