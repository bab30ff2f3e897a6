package com.dalnolia.android.triviographyopenteam.game;

import java.io.Serializable;

/**
 * This class gets the progress of one team in Quiz or Challenge.
 *
 */
public class QuizProgress implements Serializable {

	/**
	 * Must stay the same so that serialized instances can still be read back.
	 */
	private static final long serialVersionUID = -1938844154882732806L;

	/** Quiz was not shown */
	private static final int QUIZ_PROGRESS_PENDING = 0;
	/** Quiz was responded but no fully completed */
	private static final int QUIZ_PROGRESS_ANSWERED = 1;
	/** Challenge was accepted */
	private static final int QUIZ_CHALLENGE_PROGRESS_ACCEPTED = 2;
	/** Challenge was cancelled */
	private static final int QUIZ_CHALLENGE_PROGRESS_CANCELLED = 3;
	/** Challenge was completelly Answered */
	private static final int QUIZ_CHALLENGE_PROGRESS_ANSWERED = 4;
	
	private int quizId;
	private int quizAttempt;
	
	private boolean quizAnswered;
	private boolean quizAnsweredOk;
	
	private int challengeId;
	private int challengeAttempt;
	
	private boolean challengeAnsweredResult;
	
	private int quizStatus;

	public QuizProgress(int quizId, int challengeId) {
		quizStatus = QUIZ_PROGRESS_PENDING;

		this.quizId = quizId;
		this.quizAttempt = 0;
		this.challengeId = challengeId;
		this.challengeAttempt = 0;
		this.challengeAnsweredResult = false;

	}
	
	/** Gets the quiz id. */
	public int getQuizId(){
		return this.quizId;
	}
	
	public int getQuizAttempt() {
		return quizAttempt;
	}
	
	public void incQuizAttempt(){
		this.quizAttempt++;
	}

	/** Says if the quiz was answered or not. */
	public boolean isQuizAnswered(){
		return quizAnswered;
	}
	
	/** This is called when the quiz was answered. */
	public void setQuizAnswered(){
		this.quizAnswered = true;
		this.quizStatus = QUIZ_PROGRESS_ANSWERED;
	}
	
	public boolean isQuizAnsweredOk() {
		return quizAnsweredOk;
	}

	public void setQuizAnsweredOk(boolean quizAnsweredOk) {
		this.quizAnsweredOk = quizAnsweredOk;
	}
	
	/** Gets the challenge id. */
	public int getChallengeId(){
		return this.challengeId;
	}
	
	public int getChallengeAttempt() {
		return challengeAttempt;
	}
	
	public void incChallengeAttempt(){
		this.challengeAttempt++;
	}
	
	/** Says if the challenge quiz was answered OK or not. */
	public boolean isChallengeAnsweredResult(){
		return challengeAnsweredResult;
	}
	
	/** This is called when the challenge was answered. */
	public void setChallengeAnsweredResult(boolean challengeAnsweredResult){
		this.challengeAnsweredResult = challengeAnsweredResult;
	}
	
	public int getQuizStatus() {
		return quizStatus;
	}
	
	/**
	 * Says if a quiz is pending to be answered.
	 */
	public boolean isQuizPending(){
		return this.quizStatus == QUIZ_PROGRESS_PENDING;
	}
	
	/**
	 * Marks the challenge as accepted.
	 */
	public void setChallengeAccepted(){
		// Allowed only from ANSWERED; in any other state the call is ignored.
		// setChallengeCancelled follows the same rule.
		if (this.quizStatus == QUIZ_PROGRESS_ANSWERED){
			this.quizStatus = QUIZ_CHALLENGE_PROGRESS_ACCEPTED;
		}
	}
	
	/**
	 * Marks the challenge as cancelled.
	 */
	public void setChallengeCancelled(){
		if (this.quizStatus == QUIZ_PROGRESS_ANSWERED){
			this.quizStatus = QUIZ_CHALLENGE_PROGRESS_CANCELLED;
		}
	}
	
	/** Determines if the challenge was cancelled */
	public boolean isChallengeCancelled(){
		return this.quizStatus == QUIZ_CHALLENGE_PROGRESS_CANCELLED;
	}
	
	/** Determines if the challenge is pending to be cancelled or accepted */
	public boolean isChallengePending(){
		// A challengeId of -1 means the quiz has no challenge, so nothing can be pending.
		return this.quizStatus == QUIZ_PROGRESS_ANSWERED && this.quizAnsweredOk && this.challengeId != -1;
	}
	
	/** Determines if the challenge is accepted */
	public boolean isChallengeAccepted(){
		return this.quizStatus == QUIZ_CHALLENGE_PROGRESS_ACCEPTED;
	}
	
	/**
	 * From PENDING this records the quiz result. From ACCEPTED it records the challenge result. In
	 * any other state nothing changes. A null attempt throws on unboxing. The quizAnswered flag is
	 * not set here.
	 */
	public void updateQuiz(boolean answeredOk, Integer attempt){

		//update the status 
		if(this.isQuizPending()){
			this.quizStatus = QUIZ_PROGRESS_ANSWERED;
			this.quizAnsweredOk = answeredOk;
			this.quizAttempt = attempt;
		}else if(this.isChallengeAccepted()){
			this.quizStatus = QUIZ_CHALLENGE_PROGRESS_ANSWERED;
			this.challengeAnsweredResult = answeredOk;
			this.challengeAttempt = attempt;
			
		}
		
	}

	/**  
	 * This method determined is the quiz is completely answered
	 */
	public boolean isQuizCompleted(){
		// False only while the status is ANSWERED, the answer was correct and a challenge exists.
		// A fresh PENDING progress and an ACCEPTED challenge both count as completed.
		return !isChallengePending() || quizStatus == QUIZ_CHALLENGE_PROGRESS_ANSWERED || quizStatus == QUIZ_CHALLENGE_PROGRESS_CANCELLED;
	}
}
