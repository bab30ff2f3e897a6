package com.dalnolia.android.triviographyopenteam.game;

import android.content.Context;
import android.location.Location;

import com.dalnolia.android.location.LocationUtils;
import com.dalnolia.android.triviographyopenteam.common.AppData;
import com.dalnolia.android.triviographyopenteam.common.PersistenceManager;
import com.dalnolia.android.triviographyopenteam.common.Settings;
import com.dalnolia.android.triviographyopenteam.model.Company;
import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.model.GameEvent;
import com.dalnolia.android.triviographyopenteam.model.GameTeamQuiz;
import com.dalnolia.android.triviographyopenteam.model.Quiz;
import com.dalnolia.android.triviographyopenteam.model.Team;
import com.dalnolia.android.triviographyopenteam.service.GamesService;
import com.dalnolia.android.triviographyopenteam.service.ScoreComparator;
import com.dalnolia.android.triviographyopenteam.service.TeamsService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class that stores status data and make scorings, checkings, etc.
 * 
 */
public class GameEngineHelper {

	public final static int ACTUAL_QUIZ_CHALLENGE_NONE = 0;
	public final static int ACTUAL_QUIZ_CHALLENGE_PENDING = 1;
	public final static int ACTUAL_QUIZ_CHALLENGE_ACCEPTED = 2;
	public final static int ACTUAL_QUIZ_CHALLENGE_CANCELED = 3;
	public final static int ACTUAL_QUIZ_CHALLENGE_UNKNOWN = -1;
	/**
	 * Not done quizzes on quiz package
	 * */
	public final static int QUIZ_PENDING_ALL = 0;
	/**
	 * Quizzes done OK but challenge is pending
	 * */
	public final static int QUIZ_PENDING_US = 1;
	/**
	 * The team has get the quiz and the challenge
	 * */
	public final static int QUIZ_RIGHT_ANSWERED_OWNER = 2;
	/**
	 * The team has not get the quiz the challenge
	 * */
	public final static int QUIZ_RIGHT_ANSWERED_NOT_OWNER = 3;
	/**
	 * The team failed the quiz or they have denied a challenge
	 * */
	public final static int QUIZ_WRONG_ANSWERED = 4;
	/**
	 * Quizzes done OK
	 * */
	public final static int QUIZ_RIGHT_ANSWERED = 5;

	/**
	 * This method clear all global information
	 * */
	public static void clear(Context cxt) {
		// In-memory data is cleared first. If saving the new Settings fails, the exception is only
		// printed and the memory stays cleared.
		clear();
		try {
			PersistenceManager.setSettings(cxt, new Settings());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method clear all global information
	 * */
	public static void clear() {

		AppData.getInstance().clear();

	}

	public static void saveGameEventData(String deviceId, String coupon,
			GameEvent gameEvent, Company company) {
		AppData.getInstance().setDeviceId(deviceId);
		AppData.getInstance().setCoupon(coupon);
		AppData.getInstance().setGameEvent(gameEvent);
		AppData.getInstance().setCompany(company);

	}

	public static void backToGame(final Game game, Team team) {

		AppData.getInstance().setGettingBackToGame(true);
		AppData.getInstance().setActualTeam(team);
		AppData.getInstance().setActualGame(game);
		AppData.getInstance().setRunningGame(true);
		// Answer counts are rebuilt from each quiz's answeredOnTry. Old and new score are set
		// equal, so nothing counts as newly earned.
		Map<Integer, Integer> quizzesAnsweredControl = buildQuizAnswerControl(team);
		AppData.getInstance().setQuizAnswerControl(quizzesAnsweredControl);

		AppData.getInstance().setOldScore(team.getScore());
		AppData.getInstance().setNewScore(team.getScore());

		isGameCompleted();
	}

	public static String getCoupon() {
		return AppData.getInstance().getCoupon();
	}

	public static String getDeviceId() {
		return AppData.getInstance().getDeviceId();
	}

	public static boolean isRunningGame() {
		return AppData.getInstance().isRunningGame();
	}

	public static void setRunningGame(boolean isRunningGame) {
		AppData.getInstance().setRunningGame(isRunningGame);
	}

	public static int getOldScore() {
		return AppData.getInstance().getOldScore();
	}

	public static int getNewScore() {
		return AppData.getInstance().getNewScore();
	}

	/**
	 * The GoogleMap map type (GoogleMap.MAP_TYPE_*).
	 */
	public static int getMapType() {
		return AppData.getInstance().getMapType();
	}

	/**
	 * The GoogleMap map type (GoogleMap.MAP_TYPE_*).
	 */
	public static void setMapType(int mapType) {
		AppData.getInstance().setMapType(mapType);
	}

	public static boolean isGameCompletedScreenShown() {
		return AppData.getInstance().isGameCompletedScreenShown();
	}

	public static void setGameCompletedScreenShown(
			boolean isGameCompletedScreenShown) {
		AppData.getInstance().setGameCompletedScreenShown(
				isGameCompletedScreenShown);
	}

	public static boolean isGameEventEnded() {
		return AppData.getInstance().isGameEventEnded();
	}

	public static void setGameEventEnded(boolean isGameEnded) {
		AppData.getInstance().setGameEventEnded(isGameEnded);
	}

	/**
	 * Gets the near quiz defined by team location and the last known location.
	 * 
	 * @return The near quiz or null in case there is no near quiz.
	 */
	public static Quiz getNearQuiz() {
		Location location = getLastLocation();
		return getNearQuiz(location);
	}

	public static Quiz getNearQuiz(Location location) {
		Game game = GamesService.getActualGame();
		Team team = TeamsService.getActualTeam();
		// The near quiz detected
		Quiz nearQuiz = null;

		// Only parent quizzes, those with a null parent code, are checked. The first match in game
		// order wins, and location must not be null.
		for (Quiz quiz : game.getQuizzes()) {
			if (quiz.getParentCode() == null) {
				if (checkNearQuiz(location, quiz, team)) {
					nearQuiz = quiz;
					break;
				}
			}
		}
		return nearQuiz;
	}

	/**
	 * Checks the near quiz.
	 */
	public static boolean checkNearQuiz(final Quiz quiz) {
		// We only perform near checking with parent quizzes.
		if (quiz.getParentCode() != null) {
			return false;
		}
		return checkNearQuiz(getLastLocation(), quiz,
				TeamsService.getActualTeam());
	}

	public static boolean checkNearQuiz(Location location, final Quiz quiz,
			final Team team) {

		// The distance is multiplied by 1000 before it is compared, so distanceToCheck is in
		// meters. Example: 0.25 becomes 250 m, which is within a distanceToCheck of 300.
		double meters = LocationUtils.getDistanceBetweenLocations(
				quiz.getLatitude(), quiz.getLongitude(),
				location.getLatitude(), location.getLongitude()) * 1000.0;

		// Being in range is not enough: the quiz must still be pending (QUIZ_PENDING_ALL or
		// QUIZ_PENDING_US) for this team.
		if (quiz.getDistanceToCheck() >= meters) {
			GameTeamQuiz gt = team.getGameTeamQuiz(quiz.getCode());
			if (gt == null) {
				// TODO gestionar error, si no lo encuentra en el pool hay algun
				// problema
				return false;
			}

			if (gt.getStatus() == GameEngineHelper.QUIZ_PENDING_US
					|| gt.getStatus() == GameEngineHelper.QUIZ_PENDING_ALL) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts the number of quizzes for the given status.
	 * 
	 * @param status
	 *            The status to add to the count.
	 */
	public static int countQuizzes(int status) {
		Team team = TeamsService.getActualTeam();
		int count = 0;
		// Returns 0 when there is no actual team.
		if (team != null) {
			for (GameTeamQuiz gt : team.getGameTeamQuizzes()) {
				if (gt.getStatus() == status) {
					count++;
				}
			}
		}

		return count;

	}

	/**
	 * This method gets the percentile of the team
	 * */
	public static String getPercentileCompleted() {

		Team team = TeamsService.getActualTeam();

		int percentile = 0;
		int answeredCount = 0;
		StringBuffer percentText = new StringBuffer(" ");
		if (team != null && team.getGameTeamQuizzes().size() > 0) {
			for (GameTeamQuiz gt : team.getGameTeamQuizzes()) {
				if (gt.getStatus() != GameEngineHelper.QUIZ_PENDING_US
						&& gt.getStatus() != GameEngineHelper.QUIZ_PENDING_ALL) {
					answeredCount++;
				}
			}
			// Integer division truncates. Example: 2 of 3 quizzes done gives " 66 %". With no team
			// or no quizzes only " " is returned.
			percentile = answeredCount * 100 / team.getGameTeamQuizzes().size();
			percentText.append(percentile).append(" %");
		}

		return percentText.toString();
	}

	public static void generateQuizAnswerControl() {
		Team team = TeamsService.getActualTeam();
		Map<Integer, Integer> quizAnswerControl = new HashMap<Integer, Integer>();
		for (GameTeamQuiz gt : team.getGameTeamQuizzes()) {

			// Every quiz of the actual team starts at 0 answers. The team must not be null.
			quizAnswerControl.put(gt.getQuizCode(), 0);

		}
		AppData.getInstance().setQuizAnswerControl(quizAnswerControl);
	}

	/**
	 * This method increments the answer count of the quiz
	 * */
	public static void incQuizAnswerControl(final Quiz quiz) {
		Map<Integer, Integer> quizAnswerControl = AppData.getInstance()
				.getQuizAnswerControl();
		// The quiz code must already be a key, for example from generateQuizAnswerControl. A
		// missing key unboxes null and throws NullPointerException.
		quizAnswerControl.put(quiz.getCode(),
				quizAnswerControl.get(quiz.getCode()) + 1);
		AppData.getInstance().setQuizAnswerControl(quizAnswerControl);

	}

	public static Map<Integer, Integer> getQuizAnswerControl() {
		return AppData.getInstance().getQuizAnswerControl();
	}

	/**
	 * This method returns the answer count of the quiz
	 */
	public static Integer getQuizAnswerControlCount(Quiz quiz) {

		return AppData.getInstance().getQuizAnswerControl().get(quiz.getCode());

	}

	/**
	 * Builds and returns the map without storing it. A null answeredOnTry counts as 0 tries.
	 */
	public static Map<Integer, Integer> buildQuizAnswerControl(Team team) {
		Map<Integer, Integer> quizAnswerControl = new HashMap<Integer, Integer>();

		for (GameTeamQuiz gt : team.getGameTeamQuizzes()) {
			quizAnswerControl.put(gt.getQuizCode(),
					gt.getAnsweredOnTry() != null ? gt.getAnsweredOnTry() : 0);
		}
		return quizAnswerControl;
	}

	/**
	 * This method return if the option is correct
	 * */
	public static boolean validateAnswer(final Quiz quiz, int option) {
		return quiz.getCorrectOption() == option;
	}

	/**
	 * This method return if the quiz is no longer pending for all
	 * */
	public static boolean isQuizAlreadyOwned(int quizCode) {
		// We check if the quiz was previously answered
		// If its already at quiz right answered
		// We doesnt update the score
		// if its the first time we gets the quiz right, we update the score
		return TeamsService.getActualTeam().getGameTeamQuiz(quizCode)
				.getStatus() != QUIZ_PENDING_ALL;
	}

	public static boolean isQuizPending(int quizCode) {
		// We check if the quiz was previously answered
		// If its already at quiz right answered
		// We doesnt update the score
		// if its the first time we gets the quiz right, we update the score
		GameTeamQuiz gameTeamQuiz = TeamsService.getActualTeam()
				.getGameTeamQuiz(quizCode);
		return gameTeamQuiz.getStatus() == QUIZ_PENDING_ALL
				|| gameTeamQuiz.getStatus() == QUIZ_PENDING_US;
	}

	/**
	 * Determines when the actual game is compleated. This method is used in the
	 * map view or in the Quiz view.
	 */
	public static boolean isGameCompleted() {
		Team team = TeamsService.getActualTeam();
		List<GameTeamQuiz> quizzes = team != null ? team.getGameTeamQuizzes() : null;

		if (quizzes == null) {
			return false;
		}

		if (team != null && team.getGameTeamQuizzes().size() > 0) {
			int answeredCount = 0;
			for (GameTeamQuiz gt : team.getGameTeamQuizzes()) {
				if (gt.getStatus() != GameEngineHelper.QUIZ_PENDING_US
						&& gt.getStatus() != GameEngineHelper.QUIZ_PENDING_ALL) {
					answeredCount++;
				}
			}
			// Complete only when every quiz has a status other than QUIZ_PENDING_ALL and
			// QUIZ_PENDING_US. An empty list gives false.
			return answeredCount == team.getGameTeamQuizzes().size();
		}
		return false;
	}

	public static void setLastQuizScore(int actualScore) {
		AppData.getInstance().setLastQuizScore(actualScore);

	}

	public static int getLastQuizScore() {

		return AppData.getInstance().getLastQuizScore();
	}

	public static void setClosedQuizScreen(boolean isQuizScreen) {
		AppData.getInstance().setClosedQuizScreen(isQuizScreen);
	}

	public static boolean isClosedQuizScreen() {
		return AppData.getInstance().isClosedQuizScreen();
	}

	public static int getAvailableScoreForQuiz(Quiz actualQuiz) {

		// A count of 0 gives the first-try score and 1 gives the second-try score. A count of 2 or
		// more gives the third-try score. The quiz code must be in the control map.
		int answerNumber = getQuizAnswerControl().get(actualQuiz.getCode()) + 1;
		if (answerNumber == 1) {
			return actualQuiz.getScore();
		} else if (answerNumber == 2) {
			return actualQuiz.getScoreSecondTry();
		} else {
			return actualQuiz.getScoreThirdTry();
		}
	}

	/**
	 * Returns all the teams, sorted by their score.
	 */
	public static List<Team> getTeamsScores() {
		List<Team> teams = TeamsService.getAll();
		// We sort the teams by they score
		Collections.sort(teams, new ScoreComparator());

		return teams;
	}

	public static boolean checkGameNeedsUpdate(Context context, Calendar lastCalendar,
			Calendar startGameCalendar, Calendar endGameCalendar) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		 
		if(lastCalendar!=null){
			System.out.println(lastCalendar.getTime());
	 
			System.out.println(formatter.format(lastCalendar.getTime()));
		}
		
		if(startGameCalendar!=null){
			System.out.println(startGameCalendar.getTime());
	 
			System.out.println(formatter.format(startGameCalendar.getTime()));
		}
		
		if(endGameCalendar!=null){
			System.out.println(endGameCalendar.getTime());
			 
			System.out.println(formatter.format(endGameCalendar.getTime()));
		}
		
		// Needs an update when any calendar is null or when the end is after the start. Example:
		// start 10:00 and end 12:00 give true. lastCalendar is only checked for null, and context
		// is not read.
		boolean needsUpdate = lastCalendar==null||startGameCalendar==null||endGameCalendar==null||endGameCalendar.getTimeInMillis()>startGameCalendar.getTimeInMillis();
		return needsUpdate;
	}

	public static void setActualQuizProgress(Quiz actualQuiz) {

		if (actualQuiz == null) {
			AppData.getInstance().setActualQuizProgress(null);
		} else {
			// A null child code is stored as -1, which QuizProgress treats as having no challenge.
			QuizProgress q = new QuizProgress(actualQuiz.getCode(),
					actualQuiz.getChildCode() == null ? -1 : actualQuiz
							.getChildCode());
			AppData.getInstance().setActualQuizProgress(q);
		}

	}

	public static QuizProgress getActualQuizProgress() {
		return AppData.getInstance().getActualQuizProgress();
	}

	public static void updateActualQuizProgress() {

		// Drops a completed progress, so after this call any stored progress is not completed.
		if (AppData.getInstance().getActualQuizProgress() != null
				&& AppData.getInstance().getActualQuizProgress()
						.isQuizCompleted()) {
			AppData.getInstance().setActualQuizProgress(null);
		}
	}

	/**
	 * Retuns if is in challenge.
	 * 
	 * @return true when the actual challenge was accepted.
	 */
	public static boolean isInChallenge() {
		// Runs the update first, so a progress that counts as completed is cleared and gives
		// false.
		updateActualQuizProgress();
		if (AppData.getInstance().getActualQuizProgress() == null) {
			return false;
		}

		if (AppData.getInstance().getActualQuizProgress().isChallengeAccepted()) {
			return true;
		}
		return false;
	}

	public static void setTeamSelected(Team team) {
		AppData.getInstance().setTeamSelected(team);
	}

	public static Team getTeamSelected() {

		return AppData.getInstance().getTeamSelected();
	}

	public static Location getLastLocation() {
		return AppData.getInstance().getLastLocation();
	}

	public static void setLastLocation(Location location) {
		AppData.getInstance().setLastLocation(location);
	}

	public static int getScoreEarned() {
		return AppData.getInstance().getScoreEarned();
	}

	public static void setScoreEarned(int scoreEarned) {
		AppData.getInstance().setScoreEarned(scoreEarned);
	}

	public static int getActualQuizoptionSelected() {
		return AppData.getInstance().getActualQuizoptionSelected();
	}

	public static void setActualQuizoptionSelected(int actualQuizoptionSelected) {
		AppData.getInstance().setActualQuizoptionSelected(
				actualQuizoptionSelected);
	}

	public static boolean wasLastQuizChild() {
		// True when the last quiz shown has a parent code, meaning it is a child quiz.
		return getLastQuizShown() != null
				&& getLastQuizShown().getParentCode() != null;
	}

	/**
	 * Returns if the actual quiz progress is not completed yet.
	 */
	public static final boolean isAnActualQuizPending() {
		if (getActualQuizProgress() == null) {
			return false;
		} else {
			return !getActualQuizProgress().isQuizCompleted();
		}

	}

	/**
	 * Returns the actual quiz shown.
	 */
	public static Quiz getActualQuizShown() {
		// A completed progress shows the challenge quiz if there is one, otherwise the parent
		// quiz. A pending one shows the parent quiz, and any other state shows the challenge quiz.
		QuizProgress qp = getActualQuizProgress();
		if (qp == null) {
			return null;
		} else if (qp.isQuizCompleted()) {
			if (qp.getChallengeId() == -1) {
				return GamesService.getActualGame().getQuiz(qp.getQuizId());
			} else {
				return GamesService.getActualGame().getQuiz(qp.getChallengeId());
			}
		} else if (qp.isQuizPending()) {
			return GamesService.getActualGame().getQuiz(qp.getQuizId());
		} else {
			return GamesService.getActualGame().getQuiz(qp.getChallengeId());
		}
	}

	/**
	 * Returns the last quiz shown.
	 */
	public static Quiz getLastQuizShown() {
		// Unlike getActualQuizShown, this gives the parent quiz for every state that is not
		// completed.
		QuizProgress qp = getActualQuizProgress();
		if (qp == null) {
			return null;
		} else if (qp.isQuizCompleted()) {
			if (qp.getChallengeId() == -1) {
				return GamesService.getActualGame().getQuiz(qp.getQuizId());
			} else {
				return GamesService.getActualGame().getQuiz(qp.getChallengeId());
			}
		} else {
			return GamesService.getActualGame().getQuiz(qp.getQuizId());
		}
	}

	/** This method determine if the quiz is parent */
	public static boolean isQuizParent(final Quiz quiz) {
		return quiz.getParentCode() == null;
	}

}
