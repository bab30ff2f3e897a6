/*
 * Reply wrapping the joined Team on top of the status and error text from SaoResponse; team stays
 * null if never set, so check it before use.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import com.dalnolia.android.triviographyopenteam.model.Team;

import java.io.Serializable;

/**
 * The reply to GameJoin: the team with its game_team_quizzes.
 */
public class GameJoinResponse extends SaoResponse implements Serializable {
	private static final long serialVersionUID = -843604297520911573L;

	private Team team;

	public Team getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

}
