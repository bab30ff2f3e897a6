/*
 * Reply wrapping the stored Team on top of the status and error text from SaoResponse; team stays
 * null if never set, so check it before use.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import com.dalnolia.android.triviographyopenteam.model.Team;

import java.io.Serializable;

/**
 * The reply to TeamUpdate: the team as the server stored it.
 */
public class TeamUpdateResponse extends SaoResponse implements Serializable {
	private static final long serialVersionUID = 1837360287771602412L;

	private Team team;

	public Team getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

}
