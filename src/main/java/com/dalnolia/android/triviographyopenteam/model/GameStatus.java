/*
 * Serializable holder pairing a quiz code with the option selected for it and the try on which it
 * was answered. It has plain getters and setters, with no validation or defaults beyond Java's
 * zero and null.
 */
package com.dalnolia.android.triviographyopenteam.model;

import java.io.Serializable;

public class GameStatus implements Serializable {
	private static final long serialVersionUID = -9038793046648957751L;

	private int quizCode;
	private int quizOptionSelected;
	/**
	 * Boxed so it can hold null, which the two int fields cannot.
	 */
	private Integer answeredOnTry;

	public int getQuizCode() {
		return quizCode;
	}

	public void setQuizCode(int quizCode) {
		this.quizCode = quizCode;
	}

	public int getQuizOptionSelected() {
		return quizOptionSelected;
	}

	public void setQuizOptionSelected(int quizOptionSelected) {
		this.quizOptionSelected = quizOptionSelected;
	}

	public Integer getAnsweredOnTry() {
		return answeredOnTry;
	}

	public void setAnsweredOnTry(Integer answeredOnTry) {
		this.answeredOnTry = answeredOnTry;
	}

}
