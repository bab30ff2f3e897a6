/*
 * Reply that adds the event, game and team codes to the status and error text from SaoResponse;
 * the codes are plain ints, so any the reply leaves out read 0.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import java.io.Serializable;

/**
 * The reply to GameCompleted: the codes the server marked as completed.
 */
public class GameCompletedResponse extends SaoResponse implements Serializable {
	private static final long serialVersionUID = -2671560338906645309L;

	private int gameEventCode;
	private int gameCode;
	private int teamCode;

	public int getGameEventCode() {
		return gameEventCode;
	}

	public void setGameEventCode(int gameEventCode) {
		this.gameEventCode = gameEventCode;
	}

	public int getGameCode() {
		return gameCode;
	}

	public void setGameCode(int gameCode) {
		this.gameCode = gameCode;
	}

	public int getTeamCode() {
		return teamCode;
	}

	public void setTeamCode(int teamCode) {
		this.teamCode = teamCode;
	}

}
