/*
 * Keeps the current GameEvent in the AppData singleton and forwards event login requests to
 * GameEventsSao. The response is returned unchanged and any exception passes through.
 */
package com.dalnolia.android.triviographyopenteam.service;

import android.content.Context;

import com.dalnolia.android.triviographyopenteam.common.AppData;
import com.dalnolia.android.triviographyopenteam.model.GameEvent;
import com.dalnolia.android.triviographyopenteam.sao.GameEventsSao;
import com.dalnolia.android.triviographyopenteam.sao.model.GameEventLoginRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameEventLoginResponse;

import java.io.UnsupportedEncodingException;

/**
 * Servicio para gestionar los gameevents.
 *
 */
public class GameEventsService {
	
	/**
	 * Returns whatever store last saved; TeamsService.getAll reads the team timeout from it.
	 */
	public static GameEvent get() {
		return AppData.getInstance().getGameEvent();
	}

	public static void store(GameEvent gameEvent){
		AppData.getInstance().setGameEvent(gameEvent);
	}

	public static GameEventLoginResponse login(Context context, GameEventLoginRequest gameEventLoginRequest) throws UnsupportedEncodingException, Exception {
		return GameEventsSao.login(context, gameEventLoginRequest);
	}
}
