/*
 * Runs the setup steps in a fixed order, login, then saveTeam, then loadGame, then join, and each
 * step reads what the one before it left in the services: the event, the coupon and device id, the
 * actual team and the actual game. Any non-"0" status makes check throw IllegalStateException, so
 * a failed step stops the setup at once. send posts position and answers for a team in game 1
 * without touching this device's state.
 */
package com.dalnolia.android.triviographyopenteam;

import android.content.Context;

import com.dalnolia.android.bitmap.BitmapLoader;
import com.dalnolia.android.location.LocationData;
import com.dalnolia.android.bitmap.cache.BitmapFileCache;
import com.dalnolia.android.triviographyopenteam.common.BuildConfiguration;
import com.dalnolia.android.triviographyopenteam.common.PersistenceManager;
import com.dalnolia.android.triviographyopenteam.common.Settings;
import com.dalnolia.android.triviographyopenteam.game.GameEngineHelper;
import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.model.GameStatus;
import com.dalnolia.android.triviographyopenteam.model.Quiz;
import com.dalnolia.android.triviographyopenteam.model.Team;
import com.dalnolia.android.triviographyopenteam.sao.model.GameEventLoginResponse;
import com.dalnolia.android.triviographyopenteam.sao.model.GameGetRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameGetResponse;
import com.dalnolia.android.triviographyopenteam.sao.model.GameJoinRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameJoinResponse;
import com.dalnolia.android.triviographyopenteam.sao.model.GameUpdateRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameEventLoginRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.TeamUpdateRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.TeamUpdateResponse;
import com.dalnolia.android.triviographyopenteam.service.GameEventsService;
import com.dalnolia.android.triviographyopenteam.service.GamesService;
import com.dalnolia.android.triviographyopenteam.service.MessagesService;
import com.dalnolia.android.triviographyopenteam.service.TeamsService;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Brings a fresh device into a joined game through the app's own services, leaving the state the screens leave:
 * login (event data saved, cache initialised and emptied, new Settings), team update, game get, images cached and
 * the game stored in Settings as LoadGameResourcesActivity does, join as GameBriefActivity does. Then start
 * GameActivity directly.
 */
public final class GameSetup {

	/** Joins game gameCode (1 or 2 in the stand-in data) with a new team named "Team " + deviceId; returns the joined team. */
	public static Team joinGame(Context ctx, String deviceId, int gameCode) throws Exception {
		// The order is required: saveTeam needs the event stored by login, and join needs the
		// actual team and game set by the two calls before it.
		login(ctx, deviceId);
		saveTeam(ctx, "Team " + deviceId);
		loadGame(ctx, gameCode);
		return join(ctx);
	}

	/** Login with the event coupon on a new device, leaving the state LoginActivity leaves before CompanyWelcomeActivity. */
	public static void login(Context ctx, String deviceId) throws Exception {
		TestSupport.server();
		TestSupport.setDeviceId(deviceId);
		GameEngineHelper.clear(ctx);
		// A cache that cannot be initialised stops setup here, before any server call.
		if (!BitmapFileCache.INSTANCE.init(ctx, "triviographyv2_cache")) throw new IllegalStateException("cache");
		GameEventLoginResponse login = GameEventsService.login(ctx, new GameEventLoginRequest(deviceId, TestSupport.COUPON));
		check(login.getStatus());
		// The event data is saved before the cache, Settings, teams and messages are emptied, so
		// only the login result survives into the later steps.
		GameEngineHelper.saveGameEventData(deviceId, TestSupport.COUPON, login.getGameEvent(), login.getCompany());
		BitmapFileCache.INSTANCE.clear();
		PersistenceManager.setSettings(ctx, new Settings());
		TeamsService.clearAll();
		MessagesService.clearAll();
	}

	/** Creates (or renames) the device's team as TeamSettingsActivity's save does; it becomes the actual team. */
	public static Team saveTeam(Context ctx, String name) throws Exception {
		// An existing actual team is reused and sent with its code, so a second call renames that
		// team rather than creating another.
		Team team = TeamsService.getActualTeam() != null ? TeamsService.getActualTeam() : new Team();
		team.setGameEventCode(GameEventsService.get().getCode());
		team.setName(name);
		team.setCountryCode("CAN");
		TeamUpdateResponse r = TeamsService.updateTeam(ctx, new TeamUpdateRequest(team, GameEngineHelper.getDeviceId(), GameEngineHelper.getCoupon()));
		check(r.getStatus());
		// The server's copy becomes the actual team, because only that copy carries the assigned
		// code that join needs.
		TeamsService.setActualTeam(r.getTeam());
		return r.getTeam();
	}

	/** Fetches the game, caches its images and stores it in Settings, as GameListActivity and LoadGameResourcesActivity do. */
	public static Game loadGame(Context ctx, int gameCode) throws Exception {
		GameGetResponse r = GamesService.get(ctx, new GameGetRequest(GameEventsService.get().getCode(), gameCode, GameEngineHelper.getCoupon()));
		check(r.getStatus());
		Game game = r.getGame();
		GamesService.setActualGame(game);
		// Each image is fetched from the assets endpoint and cached under its bare name, in the
		// order images returns.
		for (String image : images(game)) {
			BitmapFileCache.INSTANCE.put(image, BitmapLoader.downloadBitmap(BuildConfiguration.getAssetsEndpoint(ctx) + image));
		}
		Settings settings = PersistenceManager.getSettings(ctx);
		settings.setGame(game);
		// The local update time is stamped on the game before setSettings, so the saved copy
		// carries it.
		game.setLocalUpdate(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
		PersistenceManager.setSettings(ctx, settings);
		return game;
	}

	/** Joins the actual game with the actual team as GameBriefActivity's accept does; returns the joined team. */
	public static Team join(Context ctx) throws Exception {
		GameJoinResponse r = GamesService.join(ctx, new GameJoinRequest(GameEventsService.get().getCode(), GameEngineHelper.getCoupon(),
				GamesService.getActualGame().getCode(), TeamsService.getActualTeam().getCode()));
		check(r.getStatus());
		// The game is flagged as running and the joined team, which carries its quiz list, is
		// stored before generateQuizAnswerControl builds from it.
		GameEngineHelper.setRunningGame(true);
		TeamsService.setActualTeam(r.getTeam());
		GameEngineHelper.generateQuizAnswerControl();
		return r.getTeam();
	}

	/** What another device of that team sends in game 1: its position and, when quiz > 0, an answer at the first try. */
	public static void send(Team team, double[] at, int quiz, int option) throws Exception {
		// The game code is fixed at 1, and an answer is always sent as the first try.
		GameUpdateRequest r = new GameUpdateRequest(team.getGameEventCode(), 1, team.getCode());
		r.setLocationData(new LocationData(at[0], at[1]));
		if (quiz > 0) {
			GameStatus s = new GameStatus();
			s.setQuizCode(quiz);
			s.setQuizOptionSelected(option);
			s.setAnsweredOnTry(1);
			r.setGameStatus(s);
		}
		check(GamesService.updateGameStatus(RuntimeEnvironment.getApplication(), r).getStatus());
	}

	/** The images LoadGameResourcesActivity loads, in its order: game, goal, then image and quiz image per quiz. */
	public static List<String> images(Game game) {
		List<String> names = new ArrayList<String>();
		names.add(game.getImage());
		// The goal image is added only when the game has a goal; each quiz always adds two
		// entries.
		if (game.getGoal() != null) names.add(game.getGoal().getImage());
		for (Quiz quiz : game.getQuizzes()) {
			names.add(quiz.getImage());
			names.add(quiz.getQuizImage());
		}
		return names;
	}

	private static void check(String status) {
		// Anything other than "0" throws, and the message carries the status value.
		if (!"0".equals(status)) throw new IllegalStateException("status " + status);
	}
}
