/*
 * Serializable state of one game: its map placement (latitude, longitude, zoom, scale), texts and
 * images, status, the two update times, and the quizzes and goal that belong to it. Setters store
 * what they get with no checks. getQuiz is the one lookup, and it scans the quiz list by code.
 */
package com.dalnolia.android.triviographyopenteam.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * A game with its quizzes and goal. lastUpdate comes from the server; localUpdate is when its
 * images were loaded here.
 */
public class Game implements Serializable {
	private static final long serialVersionUID = 2279180530374536211L;

	private int code;
	private String name;
	private String description;
	private String image;
	private String map;
	private double latitude;
	private double longitude;
	private int zoom;
	private int scale;
	private int size;
	private int status;
	private Calendar lastUpdate;
	private Calendar localUpdate;
	/**
	 * Null until setQuizzes runs; getQuiz treats that as a game with no quizzes.
	 */
	private List<Quiz> quizzes;
	private Goal goal;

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

	public String getMap() {
		return map;
	}

	public void setMap(String map) {
		this.map = map;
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

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Calendar getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Calendar lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public Calendar getLocalUpdate() {
		return localUpdate;
	}

	public void setLocalUpdate(Calendar localUpdate) {
		this.localUpdate = localUpdate;
	}

	public List<Quiz> getQuizzes() {
		return quizzes;
	}

	public void setQuizzes(List<Quiz> quizzes) {
		this.quizzes = quizzes;
	}

	public Goal getGoal() {
		return goal;
	}

	public void setGoal(Goal goal) {
		this.goal = goal;
	}

	/**
	 * Returns the quiz with the given code (challenges included), or null.
	 */
	public Quiz getQuiz(int quizCode) {
		// A game whose quiz list was never set yields null here instead of throwing.
		if (quizzes != null) {
			// The scan runs in list order, so when codes repeat the first match wins. For example,
			// with quiz codes 4, 7, 7, asking for 7 returns the second element, and asking for 9
			// returns null.
			for (Quiz quiz : quizzes) {
				if (quiz.getCode() == quizCode)
					return quiz;
			}
		}
		return null;
	}

}
