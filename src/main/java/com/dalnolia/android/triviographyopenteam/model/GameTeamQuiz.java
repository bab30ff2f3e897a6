/*
 * Serializable record linking one game, one team and one quiz under its own code, together with a
 * status and the option and try of the answer. It has plain getters and setters, and nothing here
 * checks that the codes refer to existing records.
 */
package com.dalnolia.android.triviographyopenteam.model;

import java.io.Serializable;

public class GameTeamQuiz implements Serializable {
	private static final long serialVersionUID = 645234273337789790L;

	private int code;
	private int gameCode;
	private int teamCode;
	private int quizCode;
	private int status;
	/**
	 * Unlike the int codes, these two fields are boxed Integers, so they can stay null while the
	 * int fields default to zero.
	 */
	private Integer quizOptionSelected;
	private Integer answeredOnTry;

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

	public int getTeamCode() {
		return teamCode;
	}

	public void setTeamCode(int teamCode) {
		this.teamCode = teamCode;
	}

	public int getQuizCode() {
		return quizCode;
	}

	public void setQuizCode(int quizCode) {
		this.quizCode = quizCode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Integer getQuizOptionSelected() {
		return quizOptionSelected;
	}

	public void setQuizOptionSelected(Integer quizOptionSelected) {
		this.quizOptionSelected = quizOptionSelected;
	}

	public Integer getAnsweredOnTry() {
		return answeredOnTry;
	}

	public void setAnsweredOnTry(Integer answeredOnTry) {
		this.answeredOnTry = answeredOnTry;
	}

}
