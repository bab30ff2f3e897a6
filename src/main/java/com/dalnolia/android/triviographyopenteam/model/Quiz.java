/*
 * Serializable state of one quiz: where it sits, what it asks (texts, images, options and the
 * correct option), and its points for the first, second and third try plus an ownership score.
 * Links to its game and to a parent or child quiz are by code only, so a list of quizzes
 * serializes without reference cycles.
 */
package com.dalnolia.android.triviographyopenteam.model;

import java.io.Serializable;
import java.util.List;

/**
 * A quiz of a game. parentCode is null for a top quiz and set for a challenge; childCode is the
 * challenge, if any. distanceToCheck is in meters.
 */
public class Quiz implements Serializable {
	private static final long serialVersionUID = -7306426392290158645L;

	private int code;
	private int gameCode;
	private String name;
	private String description;
	private String image;
	/**
	 * Integer rather than int, so a missing link is null rather than 0. Comparing two Integer
	 * values with == compares references, so unbox them before comparing.
	 */
	private Integer parentCode;
	private Integer childCode;
	private double latitude;
	private double longitude;
	/**
	 * Nothing here checks that correctOption matches an entry of options.
	 */
	private int correctOption;
	private String quizAnswer;
	private String quizImage;
	private List<QuizOption> options;
	private int distanceToCheck;
	private int ownershipScore;
	/**
	 * Points are kept as one field per try, so a later try can be worth less. Nothing here makes
	 * the three values decrease.
	 */
	private int score;
	private int scoreSecondTry;
	private int scoreThirdTry;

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

	public Integer getParentCode() {
		return parentCode;
	}

	public void setParentCode(Integer parentCode) {
		this.parentCode = parentCode;
	}

	public Integer getChildCode() {
		return childCode;
	}

	public void setChildCode(Integer childCode) {
		this.childCode = childCode;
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

	public int getCorrectOption() {
		return correctOption;
	}

	public void setCorrectOption(int correctOption) {
		this.correctOption = correctOption;
	}

	public String getQuizAnswer() {
		return quizAnswer;
	}

	public void setQuizAnswer(String quizAnswer) {
		this.quizAnswer = quizAnswer;
	}

	public String getQuizImage() {
		return quizImage;
	}

	public void setQuizImage(String quizImage) {
		this.quizImage = quizImage;
	}

	public List<QuizOption> getOptions() {
		return options;
	}

	public void setOptions(List<QuizOption> options) {
		this.options = options;
	}

	public int getDistanceToCheck() {
		return distanceToCheck;
	}

	public void setDistanceToCheck(int distanceToCheck) {
		this.distanceToCheck = distanceToCheck;
	}

	public int getOwnershipScore() {
		return ownershipScore;
	}

	public void setOwnershipScore(int ownershipScore) {
		this.ownershipScore = ownershipScore;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getScoreSecondTry() {
		return scoreSecondTry;
	}

	public void setScoreSecondTry(int scoreSecondTry) {
		this.scoreSecondTry = scoreSecondTry;
	}

	public int getScoreThirdTry() {
		return scoreThirdTry;
	}

	public void setScoreThirdTry(int scoreThirdTry) {
		this.scoreThirdTry = scoreThirdTry;
	}

}
