/*
 * Holds session state shared between screens in one singleton, created eagerly and reached through
 * getInstance. The constructor calls clear, so the defaults are defined in one place. Only clear
 * is synchronized; the getters and setters are plain field access. List and map fields are stored
 * and returned as given, so the caller and this object share them.
 */
package com.dalnolia.android.triviographyopenteam.common;

import android.location.Location;

import com.dalnolia.android.triviographyopenteam.game.QuizProgress;
import com.dalnolia.android.triviographyopenteam.model.Company;
import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.model.GameEvent;
import com.dalnolia.android.triviographyopenteam.model.Message;
import com.dalnolia.android.triviographyopenteam.model.Team;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * In-memory state of the running app, one instance for the process. clear() sets every field back
 * to its default. The message list is never null.
 */
public class AppData {

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static final AppData INSTANCE = new AppData();

	private String deviceId;
	private String coupon;
	private Company company;
	private GameEvent gameEvent;
	private Game actualGame;
	private Team actualTeam;
	private Team teamSelected;
	private List<Team> teams;
	private List<Message> messages;
	/**
	 * Kept separately from the size of messages, and nothing here ties the two together.
	 */
	private int messagesCount;
	private int oldScore;
	private int newScore;
	private int lastQuizScore;
	private int scoreEarned;
	private int actualQuizoptionSelected;
	/**
	 * Null after clear, so readers must handle a missing map until one is set.
	 */
	private Map<Integer, Integer> quizAnswerControl;
	private QuizProgress actualQuizProgress;
	/**
	 * Null until a location is set, and again after clear.
	 */
	private Location lastLocation;
	/** A GoogleMap map type; 1 is MAP_TYPE_NORMAL. */
	private int mapType;
	/** The last camera position on the game map; null until the camera has moved. */
	private LatLng target;
	/**
	 * 0 after clear, together with a null target, until the map stores a camera position.
	 */
	private int zoomLevel;
	private boolean runningGame;
	private boolean gettingBackToGame;
	private boolean gameCompletedScreenShown;
	private boolean gameEventEnded;
	/** True while no quiz screen is open. */
	private boolean closedQuizScreen;

	private AppData() {
		// Runs the same reset as clear, so a new instance and a cleared one hold identical
		// defaults.
		clear();
	}

	public static AppData getInstance() {
		return INSTANCE;
	}

	/**
	 * The lock keeps two resets from interleaving, but the unsynchronized setters can still run
	 * alongside it.
	 */
	public synchronized void clear() {
		deviceId = null;
		coupon = null;
		company = null;
		gameEvent = null;
		actualGame = null;
		actualTeam = null;
		teamSelected = null;
		teams = null;
		// A new list replaces the old one instead of emptying it, so a list handed out earlier by
		// getMessages keeps its items.
		messages = new ArrayList<Message>();
		messagesCount = 0;
		oldScore = 0;
		newScore = 0;
		lastQuizScore = 0;
		scoreEarned = 0;
		actualQuizoptionSelected = 0;
		quizAnswerControl = null;
		actualQuizProgress = null;
		lastLocation = null;
		// The map type is reset to 1 rather than to the int default of 0.
		mapType = 1;
		target = null;
		zoomLevel = 0;
		runningGame = false;
		gettingBackToGame = false;
		gameCompletedScreenShown = false;
		gameEventEnded = false;
		closedQuizScreen = true;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public GameEvent getGameEvent() {
		return gameEvent;
	}

	public void setGameEvent(GameEvent gameEvent) {
		this.gameEvent = gameEvent;
	}

	public Game getActualGame() {
		return actualGame;
	}

	public void setActualGame(Game actualGame) {
		this.actualGame = actualGame;
	}

	public Team getActualTeam() {
		return actualTeam;
	}

	public void setActualTeam(Team actualTeam) {
		this.actualTeam = actualTeam;
	}

	public Team getTeamSelected() {
		return teamSelected;
	}

	public void setTeamSelected(Team teamSelected) {
		this.teamSelected = teamSelected;
	}

	public List<Team> getTeams() {
		return teams;
	}

	public void setTeams(List<Team> teams) {
		this.teams = teams;
	}

	public List<Message> getMessages() {
		// Returns the stored list itself, so changes made through it change this state.
		return messages;
	}

	/**
	 * A null list is stored as an empty one.
	 */
	public void setMessages(List<Message> messages) {
		// The given list is kept as it is, so later changes by the caller show up here.
		this.messages = (messages != null) ? messages : new ArrayList<Message>();
	}

	public int getMessagesCount() {
		return messagesCount;
	}

	public void setMessagesCount(int messagesCount) {
		this.messagesCount = messagesCount;
	}

	public int getOldScore() {
		return oldScore;
	}

	public void setOldScore(int oldScore) {
		this.oldScore = oldScore;
	}

	public int getNewScore() {
		return newScore;
	}

	public void setNewScore(int newScore) {
		this.newScore = newScore;
	}

	public int getLastQuizScore() {
		return lastQuizScore;
	}

	public void setLastQuizScore(int lastQuizScore) {
		this.lastQuizScore = lastQuizScore;
	}

	public int getScoreEarned() {
		return scoreEarned;
	}

	public void setScoreEarned(int scoreEarned) {
		this.scoreEarned = scoreEarned;
	}

	public int getActualQuizoptionSelected() {
		return actualQuizoptionSelected;
	}

	public void setActualQuizoptionSelected(int actualQuizoptionSelected) {
		this.actualQuizoptionSelected = actualQuizoptionSelected;
	}

	public Map<Integer, Integer> getQuizAnswerControl() {
		return quizAnswerControl;
	}

	public void setQuizAnswerControl(Map<Integer, Integer> quizAnswerControl) {
		// Stored without copying, so the caller and this object share the same map.
		this.quizAnswerControl = quizAnswerControl;
	}

	public QuizProgress getActualQuizProgress() {
		return actualQuizProgress;
	}

	public void setActualQuizProgress(QuizProgress actualQuizProgress) {
		this.actualQuizProgress = actualQuizProgress;
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	public void setLastLocation(Location lastLocation) {
		this.lastLocation = lastLocation;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public LatLng getTarget() {
		return target;
	}

	public void setTarget(LatLng target) {
		// Null is allowed and means no stored camera position, as after clear.
		this.target = target;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public boolean isRunningGame() {
		return runningGame;
	}

	public void setRunningGame(boolean runningGame) {
		this.runningGame = runningGame;
	}

	public void setGettingBackToGame(boolean gettingBackToGame) {
		this.gettingBackToGame = gettingBackToGame;
	}

	public boolean isGameCompletedScreenShown() {
		return gameCompletedScreenShown;
	}

	public void setGameCompletedScreenShown(boolean gameCompletedScreenShown) {
		this.gameCompletedScreenShown = gameCompletedScreenShown;
	}

	public boolean isGameEventEnded() {
		return gameEventEnded;
	}

	public void setGameEventEnded(boolean gameEventEnded) {
		this.gameEventEnded = gameEventEnded;
	}

	public boolean isClosedQuizScreen() {
		return closedQuizScreen;
	}

	public void setClosedQuizScreen(boolean closedQuizScreen) {
		this.closedQuizScreen = closedQuizScreen;
	}

}
