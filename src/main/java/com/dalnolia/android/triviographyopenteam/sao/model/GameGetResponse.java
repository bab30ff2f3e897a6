/*
 * Reply wrapping one Game on top of the status and error text from SaoResponse; game stays null if
 * never set, so check it before use.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import com.dalnolia.android.triviographyopenteam.model.Game;

import java.io.Serializable;

/**
 * The reply to GameGet: one game with its quizzes and goal.
 */
public class GameGetResponse extends SaoResponse implements Serializable {
	private static final long serialVersionUID = 3385862735109440316L;

	private Game game;

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

}
