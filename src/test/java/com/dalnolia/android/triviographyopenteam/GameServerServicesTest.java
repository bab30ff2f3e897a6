/*
 * Exercises the app's service calls end to end against the game server that TestSupport starts,
 * building each request the way the app's screens do and checking both the parsed response and the
 * local state the services leave behind. setUp starts the server, clears GameEngineHelper and
 * captures the network string that every request carries as xtra. Private helpers wrap login, team
 * update, game get, join and status update, so each test reads as a sequence of screens. Tests
 * that change server dates or game enablement restore them in finally blocks, so later tests see
 * the default data again.
 */
package com.dalnolia.android.triviographyopenteam;

import static com.dalnolia.android.triviographyopenteam.TestSupport.COUPON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.dalnolia.android.bitmap.BitmapLoader;
import com.dalnolia.android.bitmap.BitmapUtils;
import com.dalnolia.android.device.DeviceUtils;
import com.dalnolia.android.location.LocationData;
import com.dalnolia.android.triviographyopenteam.common.Commons;
import com.dalnolia.android.triviographyopenteam.game.GameEngineHelper;
import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.model.GameEvent;
import com.dalnolia.android.triviographyopenteam.model.GameStatus;
import com.dalnolia.android.triviographyopenteam.model.GameTeamQuiz;
import com.dalnolia.android.triviographyopenteam.model.Message;
import com.dalnolia.android.triviographyopenteam.model.Quiz;
import com.dalnolia.android.triviographyopenteam.model.Team;
import com.dalnolia.android.triviographyopenteam.sao.BaseSao;
import com.dalnolia.android.triviographyopenteam.sao.model.*;
import com.dalnolia.android.triviographyopenteam.service.*;
import com.dalnolia.android.triviographyopenteam.utils.NetworkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

import gameserver.GameServer;

/** Every service call of the app against the stand-in server, through its services, with requests built as its tasks build them. */
@RunWith(RobolectricTestRunner.class)
public class GameServerServicesTest {
	/**
	 * The event start date, the game's last update and the poll's game date must all equal this
	 * exact epoch value, which shows that date parsing keeps the instant to the millisecond.
	 */
	private static final long GAME_UPDATED_MS = 1704067200000L; // game.json's last_update_date
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Captured once per test in setUp and attached to every request through setXtra.
	 */
	private String xtra;

	@Before
	public void setUp() throws Exception {
		// The server comes up before the helper state is cleared, so no team, game or score from
		// an earlier test reaches this one.
		TestSupport.server();
		GameEngineHelper.clear(ctx);
		xtra = NetworkUtils.getNetworksInformation(ctx);
	}

	/**
	 * The nanoTime suffix makes every call a new device, unless a test keeps the id, as the
	 * login-back test does.
	 */
	private static String device() {
		return "services-" + System.nanoTime();
	}

	private GameEventLoginResponse login(String device, String coupon) throws Exception {
		GameEventLoginRequest r = new GameEventLoginRequest(device, coupon);
		r.setXtra(xtra);
		return GameEventsService.login(ctx, r);
	}

	/** A new team as team settings sends it. */
	private TeamUpdateResponse teamUpdate(Integer code, String device, String name, Bitmap picture) throws Exception {
		// A null code asks the server for a new team; an unknown code such as 987654 gets "401" in
		// the last test. Event code 10 is the one that login returns.
		Team t = new Team();
		t.setCode(code);
		t.setGameEventCode(10);
		t.setName(name);
		t.setCountryCode("CAN");
		t.setDeviceModel(DeviceUtils.getDeviceName());
		t.setDeviceOs("ANDROID " + Build.VERSION.SDK_INT);
		// The picture is sent Base64-encoded only when one is given, and that is how Terns later
		// gets a picture name back.
		if (picture != null) t.setEncodedPicture(BitmapUtils.toBase64(picture));
		TeamUpdateRequest r = new TeamUpdateRequest(t, device, COUPON);
		r.setXtra(xtra);
		return TeamsService.updateTeam(ctx, r);
	}

	private Team joinedTeam(String name, Bitmap picture) throws Exception {
		// Each team gets a fresh device and is joined to game 1; the team comes from the join
		// response because only that one carries its quiz list.
		Team t = teamUpdate(null, device(), name, picture).getTeam();
		return join(t.getCode(), 1).getTeam();
	}

	private GameGetResponse get(int game) throws Exception {
		GameGetRequest r = new GameGetRequest(10, game, COUPON);
		r.setXtra(xtra);
		return GamesService.get(ctx, r);
	}

	private GameJoinResponse join(int team, int game) throws Exception {
		GameJoinRequest r = new GameJoinRequest(10, COUPON, game, team);
		r.setXtra(xtra);
		return GamesService.join(ctx, r);
	}

	/** The status poll (quiz 0) or an answer, from a position. */
	private GameUpdateResponse update(int game, int team, int quiz, int option, int attempt) throws Exception {
		// With quiz 0 no GameStatus is attached, so the response echoes none. The fixed position
		// is read back later as the team's location.
		GameUpdateRequest r = new GameUpdateRequest(10, game, team);
		r.setLocationData(new LocationData(43.6405, -79.3805));
		if (quiz != 0) {
			GameStatus s = new GameStatus();
			s.setQuizCode(quiz);
			s.setQuizOptionSelected(option);
			s.setAnsweredOnTry(attempt);
			r.setGameStatus(s);
		}
		r.setXtra(xtra);
		return GamesService.updateGameStatus(ctx, r);
	}

	private static Team find(java.util.List<Team> teams, int code) {
		// Linear scan by code; it returns null when the team is absent, and the caller's next
		// dereference then fails the test.
		for (Team t : teams) if (t.getCode() == code) return t;
		return null;
	}

	@Test
	public void loginWithRightAndWrongCoupon() throws Exception {
		GameEventLoginResponse ok = login(device(), COUPON);
		assertEquals("0", ok.getStatus());
		GameEvent event = ok.getGameEvent();
		assertEquals(10, event.getCode());
		assertEquals(Arrays.asList(1, 2), event.getGameCodes());
		assertEquals("History|Sports|Science", event.getInterests());
		assertTrue(event.isTeamEmail() && event.getMaxTeamTimeout() == 30);
		assertEquals(GAME_UPDATED_MS, event.getStartDate().getTimeInMillis());
		assertTrue(event.getEndDate().getTimeInMillis() > System.currentTimeMillis());
		assertEquals("Harbourside Outings", ok.getCompany().getName());
		assertNull(ok.getTeam());
		assertNull(ok.getGame());

		// A bad coupon yields a non-"0" status and no event, and Commons turns that status into a
		// message containing the number.
		GameEventLoginResponse wrong = login(device(), "NO-SUCH-COUPON");
		assertFalse("0".equals(wrong.getStatus()));
		assertNull(wrong.getGameEvent());
		// LoginActivity shows Commons' text for the status as a number
		assertTrue(Commons.getStatusMessage(ctx, Integer.valueOf(wrong.getStatus())).contains(wrong.getStatus()));
	}

	@Test
	public void gameListOneGameJoinAndLoginBackIntoIt() throws Exception {
		// The games come back in server order, so index 0 and index 1 are checked by name.
		GameGetAllRequest all = new GameGetAllRequest(10, COUPON);
		all.setXtra(xtra);
		GameGetAllResponse list = GamesService.getAll(ctx, all);
		assertEquals("0", list.getStatus());
		assertEquals("Harbour Walk", list.getGames().get(0).getName());
		assertEquals("Old Town Loop", list.getGames().get(1).getName());

		GameGetResponse one = get(1);
		assertEquals("0", one.getStatus());
		Game game = one.getGame();
		assertEquals(43.64, game.getLatitude(), 1e-9);
		assertEquals(-79.378, game.getGoal().getLongitude(), 1e-9);
		assertEquals(GAME_UPDATED_MS, game.getLastUpdate().getTimeInMillis());
		// Quiz 111 is the child of 101: the link is checked from both ends, and the parent's
		// correct option is its second option's code.
		Quiz lighthouse = game.getQuiz(101), challenge = game.getQuiz(111);
		assertEquals(43.641, lighthouse.getLatitude(), 1e-9);
		assertEquals(Integer.valueOf(111), lighthouse.getChildCode());
		assertEquals(Integer.valueOf(101), challenge.getParentCode());
		// the right option is one of the option codes the quiz dialog offers
		assertEquals(lighthouse.getCorrectOption(), lighthouse.getOptions().get(1).getCode());
		assertEquals(3, challenge.getOptions().size());

		// The same device id is reused further down, so the second login recognises the team and
		// returns its game.
		String device = device();
		Team team = teamUpdate(null, device, "Gulls", null).getTeam();
		assertEquals("CAN", team.getCountryCode());
		GameJoinResponse joined = join(team.getCode(), 1);
		assertEquals("0", joined.getStatus());
		assertEquals(Integer.valueOf(1), joined.getTeam().getGameCode());
		assertEquals(3, joined.getTeam().getGameTeamQuizzes().size());
		for (GameTeamQuiz q : joined.getTeam().getGameTeamQuizzes()) {
			// Right after the join, every one of the three quizzes is still pending for all.
			assertEquals(GameEngineHelper.QUIZ_PENDING_ALL, q.getStatus());
		}
		assertNotNull(joined.getTeam().getGameTeamQuiz(103));

		GameEventLoginResponse back = login(device, COUPON);
		assertEquals("0", back.getStatus());
		assertEquals(1, back.getGame().getCode());
		assertEquals(3, back.getTeam().getGameTeamQuizzes().size());
		// unchanged game: LoginActivity goes to the brief, not to reloading the images
		assertFalse(GameEngineHelper.checkGameNeedsUpdate(ctx, Calendar.getInstance(), game.getLastUpdate(), back.getGame().getLastUpdate()));
	}

	@Test
	public void updatesWithAndWithoutAnswersThenGameCompleted() throws Exception {
		Team team = joinedTeam("Herons", null);
		int code = team.getCode();
		Game game = get(1).getGame();
		// Loads this game and team into GameEngineHelper, whose state the later saveTeams,
		// getNewScore and isGameCompleted checks read.
		GameEngineHelper.backToGame(game, team);

		// A plain poll with no answer returns a null game status and this team's reported
		// position.
		GameUpdateResponse poll = update(1, code, 0, 0, 0);
		assertEquals("0", poll.getStatus());
		assertNull(poll.getGameStatus());
		// same date as the stored game, else GameActivity logs out with 3000
		assertEquals(GAME_UPDATED_MS, poll.getGameLastUpdate().getTimeInMillis());
		assertFalse(GameEngineHelper.checkGameNeedsUpdate(ctx, Calendar.getInstance(), game.getLastUpdate(), poll.getGameLastUpdate()));
		Team me = find(poll.getTeams(), code);
		assertEquals(43.6405, me.getLocation().latitude, 1e-6);
		assertEquals(-79.3805, me.getLocation().longitude, 1e-6);
		assertTrue(System.currentTimeMillis() - me.getLastLocationUpdate().getTimeInMillis() < 60000);

		// {quiz, option, try, GameTeamQuiz status after, team score after}
		int[][] answers = {
				{102, 1022, 2, GameEngineHelper.QUIZ_RIGHT_ANSWERED_OWNER, 40},
				{103, 1031, 3, GameEngineHelper.QUIZ_WRONG_ANSWERED, 40},
				{101, 1012, 1, GameEngineHelper.QUIZ_PENDING_US, 140},
				{111, 1111, 1, GameEngineHelper.QUIZ_RIGHT_ANSWERED_OWNER, 360}};
		// Each answer must be echoed back unchanged. validateAnswer is expected to reject only
		// quiz 103. Trace: 102 takes the score to 40, the wrong 103 leaves it at 40, 101 raises it
		// to 140, and its child 111 raises it to 360.
		for (int[] a : answers) {
			GameUpdateResponse r = update(1, code, a[0], a[1], a[2]);
			assertEquals("0", r.getStatus());
			GameStatus echo = r.getGameStatus();
			assertEquals(a[0], echo.getQuizCode());
			assertEquals(a[1], echo.getQuizOptionSelected());
			assertEquals(Integer.valueOf(a[2]), echo.getAnsweredOnTry());
			assertEquals(a[0] != 103, GameEngineHelper.validateAnswer(game.getQuiz(echo.getQuizCode()), echo.getQuizOptionSelected()));
			// The teams and quiz statuses from the response are saved as the current ones, and the
			// status and score asserts below read them.
			TeamsService.saveTeams(r.getTeams(), r.getGameTeamQuizzes(), true); // as GameActivity does
			// A child's result is recorded on its parent, so for 111 the status of 101 is checked:
			// it moves from QUIZ_PENDING_US to QUIZ_RIGHT_ANSWERED_OWNER.
			int parent = a[0] == 111 ? 101 : a[0];
			assertEquals(a[3], TeamsService.getActualTeam().getGameTeamQuiz(parent).getStatus());
			assertEquals(a[4], GameEngineHelper.getNewScore());
		}
		// Every quiz is resolved once the child 111 has been answered.
		assertTrue(GameEngineHelper.isGameCompleted());

		GameCompletedRequest done = new GameCompletedRequest(10, 1, code);
		done.setXtra(xtra);
		GameCompletedResponse completed = GamesService.informGameCompleted(ctx, done);
		assertEquals("0", completed.getStatus());
		assertEquals(code, completed.getTeamCode());
		// The server's own record of the team, read through control(), must show status 2 after
		// completion.
		assertEquals(2, TestSupport.control().team(code).getInt("status"));
	}

	@Test
	public void messageReturnedByNextUpdateTeamPictureAndLogLine() throws Exception {
		Team terns = joinedTeam("Terns", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888));
		Team ospreys = joinedTeam("Ospreys", null);
		assertNotNull(terns.getPicture());
		// The returned picture name, appended to the team assets URL, must download as the same
		// 16x12 bitmap that was uploaded.
		Bitmap served = BitmapLoader.downloadBitmap(BaseSao.getTeamAssetsUrl(ctx) + terns.getPicture());
		assertEquals(16, served.getWidth());
		assertEquals(12, served.getHeight());

		String text = "Hello from the pier " + System.nanoTime();
		MessageSendRequest send = new MessageSendRequest(10, COUPON, 1, terns.getCode(), null, null, text, Message.MESSAGE_TYPE_USER, 1);
		send.setXtra(xtra);
		assertEquals("0", MessagesService.send(ctx, send).getStatus());

		// The message is not delivered to Ospreys directly; it arrives only on Ospreys' next
		// status poll.
		GameUpdateResponse r = update(1, ospreys.getCode(), 0, 0, 0);
		Message got = null;
		// The nanoTime in the text picks this message out from earlier ones. If it is absent, got
		// stays null and the next assert fails.
		for (Message m : r.getMessages()) if (text.equals(m.getContent())) got = m;
		assertEquals("Terns", got.getFrom());
		assertEquals(terns.getCode(), got.getFromCode());
		assertEquals(terns.getPicture(), got.getPicture());
		assertEquals(Message.MESSAGE_TYPE_USER, got.getMessageType());
		assertTrue(System.currentTimeMillis() - got.getDate().getTimeInMillis() < 60000);
		// Ospreys becomes the actual team, mirroring the receiving device, before the teams and
		// messages are stored.
		TeamsService.setActualTeam(ospreys);
		TeamsService.saveTeams(r.getTeams()); // as GameActivity does before storing the messages
		assertTrue(MessagesService.store(r.getMessages()) > 0); // GameActivity rings the bell

		String line = "java.lang.IllegalStateException at GameActivity " + System.nanoTime();
		LogsResponse logged = LogsService.send(ctx, new LogsRequest(10, 1, terns.getCode(), line, xtra));
		assertEquals("0", logged.getStatus());
		assertTrue(TestSupport.control().logs().contains(line));
	}

	@Test
	public void eventDatesDisabledGameAndUnknownTeamAnswerTheirStatuses() throws Exception {
		GameServer server = TestSupport.control();
		String joinedDevice = device();
		Team team = join(teamUpdate(null, joinedDevice, "Plovers", null).getTeam().getCode(), 1).getTeam();
		GameEvent event = login(device(), COUPON).getGameEvent();
		// The server takes event dates in seconds, so expected millisecond dates are this value
		// times 1000.
		long now = System.currentTimeMillis() / 1000;
		try {
			// With a window one to two hours ahead, login answers "2000" but still returns the
			// event and company.
			server.setEventDates(now + 3600, now + 7200);
			GameEventLoginResponse waiting = login(device(), COUPON);
			assertEquals("2000", waiting.getStatus());
			assertEquals((now + 3600) * 1000, waiting.getGameEvent().getStartDate().getTimeInMillis());
			assertNotNull(waiting.getCompany());

			// With a window that has already ended, both logins get "2002": the joined device also
			// receives its team and game, and a new device gets no game.
			server.setEventDates(now - 7200, now - 3600);
			GameEventLoginResponse ended = login(joinedDevice, COUPON); // -> team summary
			assertEquals("2002", ended.getStatus());
			assertEquals(team.getCode(), ended.getTeam().getCode());
			assertEquals(1, ended.getGame().getCode());
			GameEventLoginResponse endedNew = login(device(), COUPON); // -> event summary
			assertEquals("2002", endedNew.getStatus());
			assertNull(endedNew.getGame());
		} finally {
			// Restores the original window, converting the event's milliseconds back to seconds.
			server.setEventDates(event.getStartDate().getTimeInMillis() / 1000, event.getEndDate().getTimeInMillis() / 1000);
		}

		try {
			// While game 1 is disabled, get, join, poll and answer all answer "556"; after it is
			// re-enabled, the poll returns "0" again.
			server.setGameEnabled(1, false);
			assertEquals("556", get(1).getStatus());
			assertEquals("556", join(team.getCode(), 1).getStatus());
			assertEquals("556", update(1, team.getCode(), 0, 0, 0).getStatus());
			assertEquals("556", update(1, team.getCode(), 102, 1022, 1).getStatus());
		} finally {
			server.setGameEnabled(1, true);
		}
		assertEquals("0", update(1, team.getCode(), 0, 0, 0).getStatus());

		// Both the poll and the team update answer "401" for a team code the server does not know.
		assertEquals("401", update(1, 987654, 0, 0, 0).getStatus());
		assertEquals("401", teamUpdate(987654, device(), "Ghosts", null).getStatus());
	}
}
