/*
 * Serializable description of one game event: its texts and image, the codes of the games it
 * offers, its start and end dates, a team timeout, four flags named after team fields, and a note
 * for teams. It holds values only. Nothing here checks that endDate follows startDate or that the
 * game codes match any loaded game.
 */
package com.dalnolia.android.triviographyopenteam.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * A game event reached by a coupon. maxTeamTimeout is in minutes (0 means no timeout); interests
 * are "a|b|c".
 */
public class GameEvent implements Serializable {
	private static final long serialVersionUID = 8316215548071390418L;

	private int code;
	private String name;
	private String description;
	private String image;
	/**
	 * Holds codes only, not Game objects, so a caller needs the matching games from another
	 * source.
	 */
	private List<Integer> gameCodes;
	private Calendar startDate;
	private Calendar endDate;
	/**
	 * A plain int with no range check, so 0 and any negative value reach callers unchanged.
	 */
	private int maxTeamTimeout;
	/**
	 * The four team flags are independent; any combination, including none, can be set.
	 */
	private boolean teamCountry;
	private boolean teamHometown;
	private boolean teamEmail;
	private boolean teamInterests;
	private String teamNote;
	private String interests;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public List<Integer> getGameCodes() {
		return gameCodes;
	}

	public void setGameCodes(List<Integer> gameCodes) {
		this.gameCodes = gameCodes;
	}

	public Calendar getStartDate() {
		return startDate;
	}

	public void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}

	public Calendar getEndDate() {
		return endDate;
	}

	public void setEndDate(Calendar endDate) {
		this.endDate = endDate;
	}

	public int getMaxTeamTimeout() {
		return maxTeamTimeout;
	}

	public void setMaxTeamTimeout(int maxTeamTimeout) {
		this.maxTeamTimeout = maxTeamTimeout;
	}

	public boolean isTeamCountry() {
		return teamCountry;
	}

	public void setTeamCountry(boolean teamCountry) {
		this.teamCountry = teamCountry;
	}

	public boolean isTeamHometown() {
		return teamHometown;
	}

	public void setTeamHometown(boolean teamHometown) {
		this.teamHometown = teamHometown;
	}

	public boolean isTeamEmail() {
		return teamEmail;
	}

	public void setTeamEmail(boolean teamEmail) {
		this.teamEmail = teamEmail;
	}

	public boolean isTeamInterests() {
		return teamInterests;
	}

	public void setTeamInterests(boolean teamInterests) {
		this.teamInterests = teamInterests;
	}

	public String getTeamNote() {
		return teamNote;
	}

	public void setTeamNote(String teamNote) {
		this.teamNote = teamNote;
	}

	public String getInterests() {
		return interests;
	}

	public void setInterests(String interests) {
		this.interests = interests;
	}

}
