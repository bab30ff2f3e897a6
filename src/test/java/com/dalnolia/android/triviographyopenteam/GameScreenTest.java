/*
 * Drives the game activity end to end under Robolectric. Each test joins a fresh team, opens the
 * screen and feeds positions through fix. It then advances the paused main looper while background
 * threads carry the requests. Finally it checks the map, dialogs, status area and the server's
 * records, read through TestSupport.control(). The helpers share the fields screen, game and map
 * that start sets, so any helper that reads a view, marker or fragment needs start to have run.
 * Tests that disable the game turn it back on in finally, so later tests find it enabled.
 */
package com.dalnolia.android.triviographyopenteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dalnolia.android.triviographyopenteam.GameSetup.send;
import static com.dalnolia.android.triviographyopenteam.TestSupport.fix;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalnolia.android.triviographyopenteam.activity.GameActivity;
import com.dalnolia.android.triviographyopenteam.activity.GameSummaryActivity;
import com.dalnolia.android.triviographyopenteam.activity.LoginActivity;
import com.dalnolia.android.triviographyopenteam.activity.tutorial.TutorialLoginActivity;
import com.dalnolia.android.triviographyopenteam.common.Commons;
import com.dalnolia.android.triviographyopenteam.common.PersistenceManager;
import com.dalnolia.android.triviographyopenteam.common.Settings;
import com.dalnolia.android.triviographyopenteam.game.GameEngineHelper;
import com.dalnolia.android.triviographyopenteam.model.Message;
import com.dalnolia.android.triviographyopenteam.model.Team;
import com.dalnolia.android.triviographyopenteam.sao.model.MessageSendRequest;
import com.dalnolia.android.triviographyopenteam.service.MessagesService;
import com.dalnolia.android.triviographyopenteam.service.TeamsService;
import com.dalnolia.android.triviographyopenteam.sound.SoundUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The game screen after a join, against the stand-in server; positions come through LocationManager.
 * Marker icons are read from Robolectric's bitmap descriptions (which name the drawable, not the score drawn on it).
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	/**
	 * Positions as {latitude, longitude}. FAR is away from every quiz; the others are where
	 * quizzes 101, 102 and 103 stand.
	 */
	private static final double[] FAR = {43.65, -79.39}, Q101 = {43.641, -79.381}, Q102 = {43.642, -79.379}, Q103 = {43.639, -79.383};
	/**
	 * Counts joins across the whole run, so two joins within one nanoTime tick still get different
	 * device names.
	 */
	private static int devices;
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<? extends GameActivity> screen;
	/**
	 * game is the activity from the latest start. map arrives through getMapAsync and is read by
	 * markers, marker and camera.
	 */
	private GameActivity game;
	private GoogleMap map;

	@Before
	public void setUp() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private Team join() throws Exception {
		// Each join registers a new device, so the app's current team is always the one joined
		// last. Earlier teams stay on the server, and tests act for them through send.
		return GameSetup.joinGame(app, "game-screen-" + System.nanoTime() + "-" + (++devices), 1);
	}

	/** Opens the game screen; an earlier one is closed, and activities it started are forgotten. */
	private <T extends GameActivity> T start(Class<T> type) {
		if (screen != null) screen.pause().stop().destroy();
		// Draining the started-activity queue means later getNextStartedActivity and peek calls
		// see only what this screen starts.
		while (shadowOf(app).getNextStartedActivity() != null) { }
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		T activity = controller.get();
		screen = controller;
		// The map callback below stores the map for the marker and camera helpers.
		game = activity;
		((MapFragment) game.getFragmentManager().findFragmentById(R.id.mapview_fragment)).getMapAsync(m -> map = m);
		return activity;
	}

	private void start() {
		start(GameActivity.class);
	}

	private void walk(double[] at) throws Exception {
		fix(at);
		tick(1);
	}

	/** Seconds on the main clock, each followed by the background replies. */
	private static void tick(int seconds) throws Exception {
		// Each second: move the main clock 1 s so due handlers run, give background threads 100 ms
		// of real time to answer, then run whatever they posted back.
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Moves the clock in small steps until the condition holds. */
	private static void until(Callable<Boolean> condition) throws Exception {
		// The 15 s limit is real time, not main-clock time. Each round moves the clock 200 ms and
		// sleeps 20 ms, so a condition that never holds fails after at most about 750 rounds.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
	}

	private List<String> markers(String title) {
		List<String> out = new ArrayList<>();
		// Returns the snippets of markers with the given title: a quiz code for Quiz, a team code
		// for Other team, and an empty string for Own Team and Goal.
		for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) out.add(m.getSnippet());
		return out;
	}

	private Marker marker(String title, String snippet) {
		for (Marker m : map.getMarkers()) if (title.equals(m.getTitle()) && snippet.equals(m.getSnippet())) return m;
		return null;
	}

	private String icon(String quiz) {
		// The description names the drawable the icon was made from, so tests match part of it.
		return shadowOf(marker("Quiz", quiz).getIconBitmap()).getDescription();
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private static Dialog shown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog can still be the latest one, so only a dialog that is showing counts.
		return d != null && d.isShowing() ? d : null;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private DialogFragment fragment(String tag) {
		return (DialogFragment) game.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private Dialog quiz() {
		DialogFragment f = fragment("DIALOG_QUIZ");
		// Returns null while the fragment is absent, its dialog is not built yet, or the dialog is
		// hidden.
		return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getDialog();
	}

	/** Waits for the quiz dialog past its intro frames. */
	private Dialog quizShown() throws Exception {
		until(() -> quiz() != null && quiz().findViewById(R.id.quiz_container).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, quiz().findViewById(R.id.layout_quiz_animation).getVisibility());
		return quiz();
	}

	private void pick(int option) throws Exception {
		// Option radio ids are the option codes, such as 1022, so check takes the code directly.
		// idle then runs the work the accept click posted, without moving the clock.
		Dialog q = quizShown();
		((RadioGroup) q.findViewById(R.id.questions_answers_group)).check(option);
		q.findViewById(R.id.questions_dialog_accept_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the answered dialog (right: the score title; wrong: its title). */
	private Dialog answered(int titleId) throws Exception {
		// The quiz dialog has neither title view, so this waits for the answered dialog that
		// replaces it.
		until(() -> shown() != null && shown().findViewById(titleId) != null);
		return shown();
	}

	private static JSONObject entry(int team, int quiz) throws Exception {
		// Finds the server's record of the team's answer to that quiz by quiz_code; returns null
		// if the team has none.
		JSONArray list = TestSupport.control().team(team).getJSONArray("game_team_quizzes");
		for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).getInt("quiz_code") == quiz) return list.getJSONObject(i);
		return null;
	}

	private void camera(double lat, double lng, float zoom) {
		// Latitude and longitude must match to 1e-9, and zoom must match exactly.
		assertEquals(lat, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(lng, map.getCameraPosition().target.longitude, 1e-9);
		assertEquals(zoom, map.getCameraPosition().zoom, 0f);
	}

	private String scoreTitle(int score) {
		// The quiz title followed by a space and the current try's score, as for quiz 102's first
		// try at 80.
		return app.getString(R.string.questions_dialog_title) + " " + score;
	}

	@Test
	public void mapOpensAtGameWithMarkersAndTheirClicks() throws Exception {
		// other joins first, so the screen belongs to me. other's send puts that team on the map
		// at quiz 103's spot.
		Team other = join();
		Team me = join();
		send(other, Q103, 0, 0);
		// A stored map type applies when the screen opens.
		GameEngineHelper.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		start();
		// Before any fix, the camera opens on 43.64, -79.38 at zoom 16.
		camera(43.64, -79.38, 16f);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

		walk(FAR);
		until(() -> !markers("Own Team").isEmpty());
		// The test expects the quiz markers in the order 101, 102, 103.
		assertEquals("[101, 102, 103]", markers("Quiz").toString());
		assertEquals(1, markers("Goal").size());
		assertTrue(markers("Other team").contains(String.valueOf(other.getCode())));
		assertFalse(markers("Other team").contains(String.valueOf(me.getCode())));
		// The Own Team marker follows the latest fix, FAR.
		assertEquals(43.65, marker("Own Team", "").getPosition().latitude, 1e-9);
		assertEquals(43.641, marker("Quiz", "101").getPosition().latitude, 1e-9);
		assertTrue(icon("101").contains("drawable/ic_question_pending_all"));

		// The click is consumed, returning true, but no quiz opens from this far away.
		assertTrue(map.performMarkerClick(marker("Quiz", "102"))); // far away: nothing opens
		assertNull(fragment("DIALOG_QUIZ"));
		map.performMarkerClick(marker("Goal", ""));
		assertEquals("Meet at the end of the pier.", text(shown(), R.id.goal_location_description));
		shown().findViewById(R.id.goal_dialog_cancel_button).performClick();
		assertNull(shown());
		map.performMarkerClick(marker("Other team", String.valueOf(other.getCode())));
		assertEquals(other.getName(), text(shown(), R.id.txt_team_info_name));
		shown().findViewById(R.id.img_teams_stats_accept).performClick();
		assertNull(shown());

		// the camera moved by the player is where the next game screen opens
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(43.641, -79.381), 17.6f));
		// Zoom 17.6 comes back as 17 on the next screen, so only whole zoom levels are kept.
		start();
		camera(43.641, -79.381, 17f);
	}

	@Test
	public void statusIsSentEveryFiveSecondsAndNewMessagesRaiseTheAlert() throws Exception {
		Team other = join();
		Team me = join();
		fix(FAR); // a position known before the screen opens is the first one sent
		start();
		// The server stores latitude in millionths of a degree, so 43.65 arrives as 43650000.
		until(() -> TestSupport.control().team(me.getCode()).optLong("latitude") == 43650000);
		screen.pause().stop().start().resume(); // one polling loop from here on (onCreate and onResume each start one)
		for (long round = 1; round <= 2; round++) { // positions go out every 5 s
			// Round 1 moves to 43.651, expected as 43651000; round 2 moves to 43.652.
			fix(new double[] {43.65 + round / 1000.0, -79.39});
			int seconds = 0;
			// Each pass is one clock second followed by up to 500 ms of real time for the send.
			// The loop gives up after 9 s.
			do {
				tick(1);
				seconds++;
				for (int wait = 0; wait < 5 && TestSupport.control().team(me.getCode()).getLong("latitude") != 43650000 + round * 1000; wait++)
					Thread.sleep(100);
			} while (TestSupport.control().team(me.getCode()).getLong("latitude") != 43650000 + round * 1000 && seconds < 9);
			// Round 1 may land anywhere within a cycle. Round 2 starts right after a send, so it
			// must take the full 5 s.
			assertTrue(seconds <= 5);
			if (round == 2) assertEquals(5, seconds);
		}

		int before = MessagesService.countNotReadedMessages();
		// other answers quiz 102 right, worth 80 as checked below, then sends two messages. A
		// status of "0" is the success the test expects.
		send(other, FAR, 102, 1022);
		for (String text : new String[] {"Hello", "Over here"}) {
			assertEquals("0", MessagesService.send(app, new MessageSendRequest(other.getGameEventCode(), TestSupport.COUPON, 1,
					other.getCode(), null, null, text, Message.MESSAGE_TYPE_USER_ANSWER_QUIZ, 1)).getStatus());
		}
		SoundUtils.initSounds(app); // as the launcher does
		// soundPool is a private static field, so it is read by reflection to clear and then check
		// the sounds played.
		Field pool = SoundUtils.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		// Clearing first means any bell found below was played by this poll.
		shadowOf((SoundPool) pool.get(null)).clearPlayed();
		// Five seconds cover one polling cycle.
		tick(5);
		assertEquals(80, TeamsService.get(other.getCode()).getScore().intValue());
		assertEquals(View.VISIBLE, game.findViewById(R.id.lyt_new_message_alert).getVisibility());
		// Both new messages are counted on top of whatever was unread before.
		assertEquals(String.valueOf(before + 2), text(R.id.txt_new_message_count));
		assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.old_telephone_bell));
	}

	@Test
	public void changedDisabledGameOrRemovedTeamGoBackToLogin() throws Exception {
		// Each status is the LOGIN_SHOW_MESSAGE the login screen receives: 3000 for a game changed
		// at the server, 556 for a disabled game, and 401 for a removed team.
		for (int status : new int[] {3000, 556, 401}) {
			Team me = join();
			if (status == 3000) { // the game changed at the server since its resources were loaded
				Settings settings = PersistenceManager.getSettings(app);
				Calendar before = (Calendar) settings.getGame().getLastUpdate().clone();
				// Moving the stored last update back a day makes the server's copy of the game
				// newer than the stored one.
				before.add(Calendar.DATE, -1);
				settings.getGame().setLastUpdate(before);
				PersistenceManager.setSettings(app, settings);
			}
			if (status == 556) TestSupport.control().setGameEnabled(1, false);
			if (status == 401) TestSupport.control().removeTeam(me.getCode());
			try {
				start();
				// The walk gives the screen a poll that runs into the changed state.
				walk(FAR);
				until(() -> shadowOf(game).peekNextStartedActivity() != null);
			} finally {
				// Re-enabling in finally keeps a failed wait from leaving the game off for later
				// rounds and tests.
				TestSupport.control().setGameEnabled(1, true);
			}
			Intent login = shadowOf(game).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals(status, login.getIntExtra("LOGIN_SHOW_MESSAGE", 0));
			// The game screen finishes as it hands over to login.
			assertTrue(game.isFinishing());
			if (status == 556) {
				// For 556, the login screen shows the matching status text from Commons.
				Robolectric.buildActivity(LoginActivity.class, login).setup();
				until(() -> shown() != null);
				assertEquals(Commons.getStatusMessage(app, 556), text(shown(), R.id.txtMessage));
			}
		}
		join(); // an answer sent to a disabled game goes to login too
		start();
		walk(Q102);
		quizShown();
		// The game is disabled only once the quiz is showing, so the answer request is what runs
		// into it.
		TestSupport.control().setGameEnabled(1, false);
		try {
			pick(1022);
			until(() -> shadowOf(game).peekNextStartedActivity() != null);
		} finally {
			TestSupport.control().setGameEnabled(1, true);
		}
		assertEquals(556, shadowOf(game).getNextStartedActivity().getIntExtra("LOGIN_SHOW_MESSAGE", 0));
	}

	@Test
	public void quizNearbyWrongTwiceThenRightIsSentAndShownWithAPublicPost() throws Exception {
		Team me = join();
		start();
		// fix without tick: idle runs only what is due now, so the dialog is still on its intro
		// frames.
		fix(Q102);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, quiz().findViewById(R.id.layout_quiz_animation).getVisibility()); // intro frames first
		Dialog q = quizShown();
		assertEquals("Where the ferries leave.", text(q, R.id.questions_goes_here));
		RadioGroup options = q.findViewById(R.id.questions_answers_group);
		// Three options with ids 1021 to 1023; 1022, labelled 4, is the right one.
		assertEquals(3, options.getChildCount());
		assertEquals("4", ((RadioButton) options.findViewById(1022)).getText().toString());
		// Each wrong try halves the score in the title: 80, then 40, then 20.
		assertEquals(scoreTitle(80), text(q, R.id.questions_dialog_title));
		pick(1021);
		assertEquals(app.getString(R.string.quiz_answered_wrong_first_time), text(q, R.id.txt_error_message));
		assertEquals(scoreTitle(40), text(q, R.id.questions_dialog_title));
		pick(1023);
		assertEquals(app.getString(R.string.quiz_answered_wrong_second_time), text(q, R.id.txt_error_message));
		assertEquals(scoreTitle(20), text(q, R.id.questions_dialog_title));
		pick(1022);

		Dialog right = answered(R.id.questions_score_title);
		assertNull(quiz());
		// The right answer on the third try is worth 20. The server records status
		// QUIZ_RIGHT_ANSWERED_OWNER, answered_on_try 3, and 20 as the team's whole score.
		assertEquals(String.format(app.getString(R.string.quiz_answered_ok_title), 20), text(right, R.id.questions_score_title));
		assertEquals("Four ferries a day.", text(right, R.id.questions_answer_correct_hint));
		JSONObject sent = entry(me.getCode(), 102);
		assertEquals(GameEngineHelper.QUIZ_RIGHT_ANSWERED_OWNER, sent.getInt("status"));
		assertEquals(3, sent.getInt("answered_on_try"));
		assertEquals(20, TestSupport.control().team(me.getCode()).getInt("score"));
		assertTrue(icon("102").contains("drawable/ic_question_answered_ok"));

		// This answered dialog offers a post, which is stored as the team's own public message.
		right.findViewById(R.id.questions_dialog_send_message_button).performClick();
		Dialog post = shown();
		assertEquals(app.getString(R.string.send_message_dialog_hint), text(post, R.id.txt_send_message_label));
		((EditText) post.findViewById(R.id.edt_message)).setText("Found the ferries");
		post.findViewById(R.id.send_message_dialog_accept_button).performClick();
		until(() -> {
			for (Message m : MessagesService.getAll()) if ("Found the ferries".equals(m.getContent())) return m.isOwn() && m.getPublicMessage() == 1;
			return false;
		});
		assertNull(shown());
		walk(Q101); // the screen opens the next quiz
		assertNotNull(quiz());
	}

	@Test
	public void cancelKeepsTheTriesAndAThirdWrongTryEndsTheQuiz() throws Exception {
		Team me = join();
		start();
		walk(Q103);
		// A wrong first try, then cancel: the quiz closes but keeps the try.
		pick(1031);
		quiz().findViewById(R.id.questions_dialog_cancel_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(quiz());
		walk(FAR);
		// Waits for the map to redraw the quiz marker; its icon is still pending.
		until(() -> marker("Quiz", "103") != null);
		assertTrue(icon("103").contains("drawable/ic_question_pending_all"));

		walk(Q103); // back again: the second try
		// Back at the quiz, the title shows the second try's 30, so the cancelled try counted.
		// Answering 1032 wrong brings 15, and 1031 again is the third wrong try.
		assertEquals(scoreTitle(30), text(quizShown(), R.id.questions_dialog_title));
		pick(1032);
		assertEquals(scoreTitle(15), text(quiz(), R.id.questions_dialog_title));
		pick(1031);
		Dialog wrong = answered(R.id.question_wrong_dialog_title);
		assertEquals(app.getString(R.string.quiz_answered_wrong_title), text(wrong, R.id.question_wrong_dialog_title));
		assertEquals("Trout.", text(wrong, R.id.question_wrong_correct_answer_hint));
		JSONObject sent = entry(me.getCode(), 103);
		assertEquals(GameEngineHelper.QUIZ_WRONG_ANSWERED, sent.getInt("status"));
		assertEquals(3, sent.getInt("answered_on_try"));
		wrong.findViewById(R.id.questions_dialog_accept_button).performClick();
		assertNull(shown());
		// After the wrong dialog is accepted, the map marks the quiz as answered wrong.
		assertTrue(icon("103").contains("drawable/ic_question_answered_wrong"));
		walk(Q101);
		assertNotNull(quiz());
	}

	/** Answers quiz 101 right at the first try and accepts the answered dialog. */
	private void quiz101Right() throws Exception {
		// Opens a new screen each time, so it can follow a fresh join.
		start();
		walk(Q101);
		pick(1012);
		Dialog right = answered(R.id.questions_score_title);
		assertEquals(String.format(app.getString(R.string.quiz_answered_ok_title), 100), text(right, R.id.questions_score_title));
		// Unlike with quiz 102, the post button stays hidden; accepting leads to the challenge
		// dialog instead.
		assertEquals(View.INVISIBLE, right.findViewById(R.id.questions_dialog_send_message_button).getVisibility());
		right.findViewById(R.id.questions_dialog_accept_button).performClick();
		until(() -> fragment("DIALOG_CHALLENGE") != null && fragment("DIALOG_CHALLENGE").getDialog().isShowing());
	}

	@Test
	public void rightAnswerWithAChallengeOffersIt() throws Exception {
		Team me = join();
		quiz101Right();
		// Until the challenge is decided, the server holds QUIZ_PENDING_US.
		assertEquals(GameEngineHelper.QUIZ_PENDING_US, entry(me.getCode(), 101).getInt("status"));
		fragment("DIALOG_CHALLENGE").getDialog().findViewById(R.id.challenge_dialog_accept).performClick();
		Dialog challenge = quizShown();
		assertEquals(app.getString(R.string.quiz_challenge_title), text(challenge, R.id.questions_dialog_title));
		assertEquals("A harder one.", text(challenge, R.id.questions_goes_here));
		// The challenge cannot be cancelled and takes a single try.
		assertEquals(View.INVISIBLE, challenge.findViewById(R.id.questions_dialog_cancel_button).getVisibility());
		pick(1112); // one try only
		Dialog wrong = answered(R.id.question_wrong_dialog_title);
		assertEquals("It was built in 1850.", text(wrong, R.id.question_wrong_correct_answer_hint));
		// A lost challenge leaves the first answer standing: status QUIZ_RIGHT_ANSWERED_NOT_OWNER,
		// with the 100 points kept.
		assertEquals(GameEngineHelper.QUIZ_RIGHT_ANSWERED_NOT_OWNER, entry(me.getCode(), 101).getInt("status"));
		assertEquals(100, TestSupport.control().team(me.getCode()).getInt("score"));

		// A new team takes over the app and answers 101 again, this time to decline the challenge.
		Team declining = join();
		quiz101Right();
		fragment("DIALOG_CHALLENGE").getDialog().findViewById(R.id.challenge_dialog_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(fragment("DIALOG_CHALLENGE"));
		assertNull(quiz());
		// Declining drops the quiz progress, while the server entry stays QUIZ_PENDING_US.
		assertNull(GameEngineHelper.getActualQuizProgress());
		assertEquals(GameEngineHelper.QUIZ_PENDING_US, entry(declining.getCode(), 101).getInt("status"));
	}

	@Test
	public void mapTypePoisAndTeamMessageDialogsThenTheNextQuizOpens() throws Exception {
		Team other = join();
		join();
		send(other, Q103, 0, 0);
		start();
		walk(FAR);
		until(() -> marker("Other team", String.valueOf(other.getCode())) != null);

		// The map type options use the GoogleMap type constants as their radio ids.
		game.findViewById(R.id.img_map_type).performClick();
		RadioGroup types = shown().findViewById(R.id.map_type_options_group);
		assertEquals(4, types.getChildCount());
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, types.getCheckedRadioButtonId());
		types.check(GoogleMap.MAP_TYPE_HYBRID);
		shown().findViewById(R.id.map_type_select_dialog_accept_button).performClick();
		assertNull(shown());
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		// The choice is kept in GameEngineHelper, and the reopened dialog preselects it.
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, GameEngineHelper.getMapType());
		game.findViewById(R.id.img_map_type).performClick();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, ((RadioGroup) shown().findViewById(R.id.map_type_options_group)).getCheckedRadioButtonId());
		shown().findViewById(R.id.map_type_select_dialog_cancel_button).performClick();
		assertNull(shown());

		// Tapping the pending-all count opens the POIs help dialog.
		game.findViewById(R.id.lyt_quiz_count_pending_all).performClick();
		assertNotNull(shown().findViewById(R.id.pois_help_dialog_name));
		shown().findViewById(R.id.image_pois_accept).performClick();
		assertNull(shown());

		map.performMarkerClick(marker("Other team", String.valueOf(other.getCode())));
		// From the other team's info dialog, mail opens a message dialog addressed to that team.
		shown().findViewById(R.id.img_teams_stats_mail).performClick();
		Dialog write = shown();
		assertEquals(String.format(app.getString(R.string.send_message_dialog_hint_for_team), other.getName()), text(write, R.id.txt_send_message_label));
		// An empty message is refused with a toast, and the dialog stays open.
		write.findViewById(R.id.send_message_dialog_accept_button).performClick();
		assertEquals(app.getString(R.string.msg_send_message_error_content), ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.edt_message)).setText("See you at the pier");
		write.findViewById(R.id.send_message_dialog_accept_button).performClick();
		// The message is stored as private, public 0, and addressed to the other team.
		until(() -> {
			for (Message m : MessagesService.getAll())
				if ("See you at the pier".equals(m.getContent())) return m.getPublicMessage() == 0 && other.getCode().equals(m.getTeamCode());
			return false;
		});
		map.performMarkerClick(marker("Other team", String.valueOf(other.getCode())));
		shown().findViewById(R.id.img_teams_stats_mail).performClick();
		shown().findViewById(R.id.send_message_dialog_cancel_button).performClick();
		assertNull(shown());

		// With all these dialogs closed, walking to 102 still opens its quiz.
		walk(Q102);
		assertNotNull(quiz());
	}

	@Test
	public void statusAreaCountsScoreFromOldToNewAndPercent() throws Exception {
		Team me = join();
		start();
		// A fresh team has all three quizzes pending and 0 % done.
		assertEquals("3", text(R.id.txt_quiz_count_pending_all));
		assertEquals(" 0 %", text(R.id.txt_game_completed));
		// Answers made by the same team outside this screen reach it on the next poll: 102 right
		// for 80 and 103 for 60, 140 in all.
		send(me, FAR, 102, 1022); // answers from another device of the team
		send(me, FAR, 103, 1033);
		fix(FAR);
		// One clock second with a known fix starts the poll that brings in those answers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.await(() -> "1".equals(text(R.id.txt_quiz_count_pending_all)));
		assertEquals("0", text(R.id.txt_quiz_count_pending_us));
		assertEquals("2", text(R.id.txt_quiz_count_ok));
		assertEquals(" 66 %", text(R.id.txt_game_completed));
		// The score counts up from its old value instead of jumping. Right after the counts change
		// it sits between 0 and 140, and two more seconds let it finish.
		int counting = Integer.parseInt(text(R.id.txt_score));
		assertTrue(counting > 0 && counting < 140);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("140", text(R.id.txt_score));
	}

	@Test
	public void completionShowsOnceAndIsReportedOnceRetriedWhileFailing() throws Exception {
		Team me = join();
		// All three answers arrive before the screen opens: 101 wrong, 102 and 103 right, so
		// nothing stays pending.
		send(me, FAR, 101, 1011);
		send(me, FAR, 102, 1022);
		send(me, FAR, 103, 1031);
		start();
		walk(FAR);
		TestSupport.await(() -> "0".equals(text(R.id.txt_quiz_count_pending_all)));
		TestSupport.control().setGameEnabled(1, false); // the report fails (556) ...
		try {
			// One second brings the completion dialog. After it is accepted, four more seconds
			// pass while the report keeps failing.
			tick(1);
			assertEquals(app.getString(R.string.game_completed_dialog_title), text(shown(), R.id.txtTitle));
			shown().findViewById(R.id.common_dialog_accept).performClick();
			tick(4);
			assertFalse(PersistenceManager.getSettings(app).getGameCompletedReported());
			// The server's team status stays 1, and unlike the 556 cases above, the screen does
			// not go to login.
			assertEquals(1, TestSupport.control().team(me.getCode()).getInt("status"));
			assertNull(shadowOf(game).peekNextStartedActivity());
		} finally {
			TestSupport.control().setGameEnabled(1, true);
		}
		until(() -> PersistenceManager.getSettings(app).getGameCompletedReported()); // ... and is sent again
		JSONObject team = TestSupport.control().team(me.getCode());
		assertEquals(2, team.getInt("status"));
		// A real-time pause of over a second means a repeated report would carry a later
		// completed_date. An unchanged date therefore shows no second report was sent.
		Thread.sleep(1100);
		tick(6);
		assertEquals(team.getLong("completed_date"), TestSupport.control().team(me.getCode()).getLong("completed_date"));
		// The completion dialog appeared exactly once among all shown dialogs, the retry included.
		int completedDialogs = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.txtTitle) != null && app.getString(R.string.game_completed_dialog_title).equals(text(d, R.id.txtTitle))) completedDialogs++;
		assertEquals(1, completedDialogs);
	}

	@Test
	public void gameInfoOpensTutorialOrSummaryWhichLeadsBack() throws Exception {
		Team me = join();
		start();
		// While quizzes are still pending, game info leads to the tutorial and closes the game
		// screen.
		game.findViewById(R.id.img_game_info).performClick();
		assertEquals(TutorialLoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(game.isFinishing());

		// Once all three quizzes are answered, the same button opens the summary instead.
		send(me, FAR, 101, 1011);
		send(me, FAR, 102, 1022);
		send(me, FAR, 103, 1033);
		start();
		walk(FAR);
		until(() -> "0".equals(text(R.id.txt_quiz_count_pending_all)));
		game.findViewById(R.id.img_game_info).performClick();
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(GameSummaryActivity.class.getName(), next.getComponent().getClassName());
		GameSummaryActivity summary = Robolectric.buildActivity(GameSummaryActivity.class, next).setup().get();
		// 600 ms of clock lets the summary fill its views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(me.getName() + " " + app.getString(R.string.game_summary_team_hint),
				((TextView) summary.findViewById(R.id.txt_game_summary_team_title)).getText().toString());
		// The score of 140 is 80 for 102 plus 60 for 103; 101 was answered wrong.
		assertEquals("140", ((TextView) summary.findViewById(R.id.txt_game_summary_team_score)).getText().toString());
		assertNotNull(((ImageView) summary.findViewById(R.id.img_game_image)).getDrawable());
		assertEquals("2", ((TextView) summary.findViewById(R.id.txt_quiz_count_ok)).getText().toString());
		summary.findViewById(R.id.game_summary_new_game_button).performClick();
		assertEquals(GameActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
	}

	/** The game screen with the debug-info and fake-location settings (resource bools) switched on. */
	public static class FlagsOnGameActivity extends GameActivity {
		/**
		 * Built once and reused, so every getResources call returns the same wrapper.
		 */
		private Resources flagged;

		@Override
		public Resources getResources() {
			if (flagged == null) {
				Resources r = super.getResources();
				// Shares the base resources' assets, metrics and configuration, so only the two
				// bools differ.
				flagged = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
					@Override
					public boolean getBoolean(int id) {
						return id == R.bool.setting_display_debug_info || id == R.bool.setting_fake_location || super.getBoolean(id);
					}
				};
			}
			return flagged;
		}
	}

	@Test
	public void debugInfoSendsUncaughtErrorsAndFakeLocationOpensTheFirstPendingQuiz() throws Exception {
		// The default handler is global to the JVM, so the previous one is kept and restored in
		// finally.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// A no-op default is installed before the screen opens. The call below reaches whatever
		// default is in place once the screen is running with debug info on.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
		try {
			join();
			FlagsOnGameActivity flagged = start(FlagsOnGameActivity.class);
			// With fake location on, tapping the completion figure opens the first pending quiz
			// even before any fix.
			game.findViewById(R.id.txt_game_completed).performClick(); // no position known
			assertEquals("The old light.", text(quizShown(), R.id.questions_goes_here));

			// Calling the handler directly on the test thread delivers the error as an uncaught
			// one would.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
			Dialog error = shown();
			assertEquals(app.getString(R.string.msg_title_error), text(error, R.id.txtTitle));
			assertEquals("boom", text(error, R.id.txtMessage));
			// The error's stack trace text reaches the server's logs.
			until(() -> TestSupport.control().logs().stream().anyMatch(l -> l.startsWith("java.lang.IllegalStateException: boom")));
			error.findViewById(R.id.common_dialog_accept).performClick();
			// Accepting the error dialog closes the screen.
			assertTrue(flagged.isFinishing());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
