/*
 * Reply to the event login that groups the event, its company, and possibly the team and game on
 * top of the status and error text from SaoResponse. All four are plain references with no
 * defaults, so any that were never set stay null and callers check each before use.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import com.dalnolia.android.triviographyopenteam.model.Company;
import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.model.GameEvent;
import com.dalnolia.android.triviographyopenteam.model.Team;

import java.io.Serializable;

/**
 * The reply to GameEventLogin. team and game are set only when the device already has a team
 * and a game.
 */
public class GameEventLoginResponse extends SaoResponse implements Serializable {
	private static final long serialVersionUID = 6418095187440262271L;

	private GameEvent gameEvent;
	private Company company;
	private Team team;
	private Game game;

	public GameEvent getGameEvent() {
		return gameEvent;
	}

	public void setGameEvent(GameEvent gameEvent) {
		this.gameEvent = gameEvent;
	}

	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public Team getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

}
