/*
 * Serializable description of a game's goal point: its own code, the code of its game, its texts
 * and image, and its coordinates. It links back to its game by code rather than by reference, so
 * serializing a goal never pulls in the game.
 */
package com.dalnolia.android.triviographyopenteam.model;

import java.io.Serializable;

/**
 * The goal point of a game, with its coordinates in degrees.
 */
public class Goal implements Serializable {
	private static final long serialVersionUID = 5190386213744613927L;

	private int code;
	private int gameCode;
	private String name;
	private String description;
	private String image;
	/**
	 * Stored as a double with no range check, so values outside ±90 latitude or ±180 longitude
	 * pass through unchanged.
	 */
	private double latitude;
	private double longitude;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getGameCode() {
		return gameCode;
	}

	public void setGameCode(int gameCode) {
		this.gameCode = gameCode;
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

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

}
