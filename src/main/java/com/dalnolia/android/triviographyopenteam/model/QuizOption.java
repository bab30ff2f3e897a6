/*
 * Serializable answer option for a quiz, holding its own code, the code of the quiz it belongs to
 * and its text through plain getters and setters.
 */
package com.dalnolia.android.triviographyopenteam.model;

import java.io.Serializable;

public class QuizOption implements Serializable {
	private static final long serialVersionUID = -2547171425816083156L;

	private int code;
	private int quizCode;
	private String description;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getQuizCode() {
		return quizCode;
	}

	public void setQuizCode(int quizCode) {
		this.quizCode = quizCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
