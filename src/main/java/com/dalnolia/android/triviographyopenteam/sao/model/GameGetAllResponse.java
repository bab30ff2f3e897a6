/*
 * Reply holding the event's games on top of the status and error text from SaoResponse; the list
 * stays null if never set, so callers check it as well as getCode.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import com.dalnolia.android.triviographyopenteam.model.Game;

import java.io.Serializable;
import java.util.List;

/**
 * The reply to GameGetAll: the event's games.
 */
public class GameGetAllResponse extends SaoResponse implements Serializable {
	private static final long serialVersionUID = -5104440367453711867L;

	private List<Game> games;

	public List<Game> getGames() {
		return games;
	}

	public void setGames(List<Game> games) {
		this.games = games;
	}

}
