/*
 * Reply to a game update. It echoes the event, game and team codes, and carries the team's
 * per-quiz records, the list of teams, messages, the game's last update time on the server and the
 * status echo, all on top of the status and error text from SaoResponse.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import com.dalnolia.android.triviographyopenteam.model.GameStatus;
import com.dalnolia.android.triviographyopenteam.model.GameTeamQuiz;
import com.dalnolia.android.triviographyopenteam.model.Message;
import com.dalnolia.android.triviographyopenteam.model.Team;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * The reply to GameUpdate. messages, gameLastUpdate and gameStatus (the echo of a sent answer)
 * stay null when the server leaves them out.
 */
public class GameUpdateResponse extends SaoResponse implements Serializable {
	private static final long serialVersionUID = 7760958143357802650L;

	/**
	 * Plain ints read 0 when the reply leaves them out, so a code of 0 cannot be told apart from a
	 * missing code.
	 */
	private int gameEventCode;
	private int gameCode;
	private int teamCode;
	private List<Message> messages;
	/**
	 * These two lists have no null guard either, and an empty list and a missing list are
	 * different values to a caller.
	 */
	private List<GameTeamQuiz> gameTeamQuizzes;
	private List<Team> teams;
	/**
	 * A Calendar like Game's lastUpdate, so the two can be compared with Calendar.compareTo once
	 * this one is checked for null.
	 */
	private Calendar gameLastUpdate;
	private GameStatus gameStatus;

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

	public List<Message> getMessages() {
		return messages;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	public List<GameTeamQuiz> getGameTeamQuizzes() {
		return gameTeamQuizzes;
	}

	public void setGameTeamQuizzes(List<GameTeamQuiz> gameTeamQuizzes) {
		this.gameTeamQuizzes = gameTeamQuizzes;
	}

	public List<Team> getTeams() {
		return teams;
	}

	public void setTeams(List<Team> teams) {
		this.teams = teams;
	}

	public Calendar getGameLastUpdate() {
		return gameLastUpdate;
	}

	public void setGameLastUpdate(Calendar gameLastUpdate) {
		this.gameLastUpdate = gameLastUpdate;
	}

	public GameStatus getGameStatus() {
		return gameStatus;
	}

	public void setGameStatus(GameStatus gameStatus) {
		this.gameStatus = gameStatus;
	}

}
