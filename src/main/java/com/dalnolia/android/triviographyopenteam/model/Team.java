/*
 * Serializable state of one team as it travels to and from the server: the event and game it
 * plays, its name and device, its picture, score, location and the time of that location, optional
 * profile fields, and its per-quiz records. getGameTeamQuiz is the only lookup, and it scans the
 * per-quiz records by quiz code.
 */
package com.dalnolia.android.triviographyopenteam.model;

import com.dalnolia.android.location.LocationData;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * A team. The boxed codes and score are null until set. encodedPicture is a new picture in Base64
 * to upload; picture is the server's image name.
 */
public class Team implements Serializable {
	private static final long serialVersionUID = -1164907396407563580L;

	private Integer code;
	private Integer gameEventCode;
	private Integer gameCode;
	private String name;
	private String deviceId;
	/**
	 * A plain int, unlike the boxed codes, so status reads 0 until set.
	 */
	private int status;
	private String picture;
	private String encodedPicture;
	/**
	 * Boxed, so unboxing it into an int without a null check throws NullPointerException.
	 */
	private Integer score;
	private List<GameTeamQuiz> gameTeamQuizzes;
	/**
	 * As a field of a Serializable class, LocationData must be serializable too, or writing a Team
	 * fails.
	 */
	private LocationData location;
	private Calendar lastLocationUpdate;
	private String email;
	private String countryCode;
	private String hometown;
	private String interests;
	private String deviceModel;
	private String deviceOs;

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public Integer getGameEventCode() {
		return gameEventCode;
	}

	public void setGameEventCode(Integer gameEventCode) {
		this.gameEventCode = gameEventCode;
	}

	public Integer getGameCode() {
		return gameCode;
	}

	public void setGameCode(Integer gameCode) {
		this.gameCode = gameCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getEncodedPicture() {
		return encodedPicture;
	}

	public void setEncodedPicture(String encodedPicture) {
		this.encodedPicture = encodedPicture;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public List<GameTeamQuiz> getGameTeamQuizzes() {
		return gameTeamQuizzes;
	}

	public void setGameTeamQuizzes(List<GameTeamQuiz> gameTeamQuizzes) {
		this.gameTeamQuizzes = gameTeamQuizzes;
	}

	public LocationData getLocation() {
		return location;
	}

	public void setLocation(LocationData location) {
		this.location = location;
	}

	public Calendar getLastLocationUpdate() {
		return lastLocationUpdate;
	}

	public void setLastLocationUpdate(Calendar lastLocationUpdate) {
		this.lastLocationUpdate = lastLocationUpdate;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public String getInterests() {
		return interests;
	}

	public void setInterests(String interests) {
		this.interests = interests;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceOs() {
		return deviceOs;
	}

	public void setDeviceOs(String deviceOs) {
		this.deviceOs = deviceOs;
	}

	/**
	 * Returns this team's GameTeamQuiz for the given quiz code, or null.
	 */
	public GameTeamQuiz getGameTeamQuiz(int quizCode) {
		// A team whose per-quiz list was never set yields null here rather than throwing.
		if (gameTeamQuizzes != null) {
			// The first match in list order wins. For example, records for quizzes 3, 5, 5 make a
			// request for 5 return the second element, and a request for 9 returns null.
			for (GameTeamQuiz gtq : gameTeamQuizzes) {
				if (gtq.getQuizCode() == quizCode)
					return gtq;
			}
		}
		return null;
	}

}
