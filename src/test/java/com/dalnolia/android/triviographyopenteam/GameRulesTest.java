/*
 * Checks, under Robolectric, the static rules behind the game screen: how MessagesService stores
 * messages, orders threads and decides reply rights, TeamsService's location timeout, and
 * GameEngineHelper's quiz proximity, completion, scoring and update checks. It also walks the
 * QuizProgress state machine. All tests share static state: setUp clears GameEngineHelper and
 * makes team 7 the actual team. The builders below create teams, team-quiz entries, quizzes,
 * positions and messages with fixed values that the assertions depend on. Quizzes and positions
 * all share longitude -79.38, so every distance depends on latitude alone.
 */
package com.dalnolia.android.triviographyopenteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.dalnolia.android.triviographyopenteam.common.AppData;
import com.dalnolia.android.triviographyopenteam.game.GameEngineHelper;
import com.dalnolia.android.triviographyopenteam.game.QuizProgress;
import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.model.GameEvent;
import com.dalnolia.android.triviographyopenteam.model.GameTeamQuiz;
import com.dalnolia.android.triviographyopenteam.model.Message;
import com.dalnolia.android.triviographyopenteam.model.Quiz;
import com.dalnolia.android.triviographyopenteam.model.Team;
import com.dalnolia.android.triviographyopenteam.service.GameEventsService;
import com.dalnolia.android.triviographyopenteam.service.GamesService;
import com.dalnolia.android.triviographyopenteam.service.MessagesService;
import com.dalnolia.android.triviographyopenteam.service.TeamsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The rules the game screen and the message list rest on: MessagesService, TeamsService's timeout, GameEngineHelper, QuizProgress. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	/**
	 * Short names for the two message types built most often; ANSWER is a team's quiz answer,
	 * which other teams may congratulate.
	 */
	static final int USER = Message.MESSAGE_TYPE_USER, ANSWER = Message.MESSAGE_TYPE_USER_ANSWER_QUIZ;
	/**
	 * The actual team in every test: code 7, score 10 and no last location time. Tests also reach
	 * it through TeamsService.
	 */
	Team me;

	@Before
	public void setUp() {
		// Each test starts from cleared GameEngineHelper state with team 7 as the actual team.
		// Tests that need no team set it to null themselves.
		GameEngineHelper.clear(RuntimeEnvironment.getApplication());
		me = team(7, 10, -1);
		TeamsService.setActualTeam(me);
	}

	/**
	 * Builds a team with an empty quiz list. A negative secondsAgo leaves the last location time
	 * unset, as for a team never seen. Otherwise the time is now minus that many seconds, so 120
	 * means two minutes ago.
	 */
	static Team team(int code, int score, int secondsAgo) {
		Team t = new Team();
		t.setCode(code);
		t.setScore(score);
		t.setGameTeamQuizzes(new ArrayList<GameTeamQuiz>());
		if (secondsAgo >= 0) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.SECOND, -secondsAgo);
			t.setLastLocationUpdate(c);
		}
		return t;
	}

	/**
	 * Adds the entry to the team's own list and returns it, so a test can change its status later
	 * and the team sees the change. tries is null for an unanswered quiz.
	 */
	static GameTeamQuiz gtq(Team t, int quizCode, int status, Integer tries) {
		GameTeamQuiz g = new GameTeamQuiz();
		g.setQuizCode(quizCode);
		g.setStatus(status);
		g.setAnsweredOnTry(tries);
		t.getGameTeamQuizzes().add(g);
		return g;
	}

	/**
	 * Every quiz uses a 50 m check distance and takes option code * 10 + 2 as the right one, so
	 * 1012 for quiz 101. It is worth 100, 50 and 25 on the first, second and third try. Parent and
	 * child link a quiz to its challenge.
	 */
	static Quiz quiz(int code, Integer parent, Integer child, double lat) {
		Quiz q = new Quiz();
		q.setCode(code);
		q.setParentCode(parent);
		q.setChildCode(child);
		q.setLatitude(lat);
		q.setLongitude(-79.38);
		q.setDistanceToCheck(50);
		q.setCorrectOption(code * 10 + 2);
		q.setScore(100);
		q.setScoreSecondTry(50);
		q.setScoreThirdTry(25);
		return q;
	}

	/**
	 * A fix on the quizzes' longitude, so 0.0003 degrees of latitude apart is about 33 m.
	 */
	static Location at(double lat) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(-79.38);
		return l;
	}

	/** A message at 10:minute, in the event, public unless a team is given with isPublic false. */
	static Message msg(int code, int type, Integer from, Integer to, Integer parent, int minute, boolean isPublic) {
		Message m = new Message();
		m.setCode(code);
		m.setMessageType(type);
		m.setFromCode(from);
		m.setTeamCode(to);
		m.setParentCode(parent);
		m.setGameEventCode(10);
		m.setPublicMessage(isPublic ? 1 : 0);
		Calendar c = Calendar.getInstance();
		// All messages share one day and hour, so minute alone sets their order.
		c.set(2024, 0, 1, 10, minute, 0);
		m.setDate(c);
		return m;
	}

	/**
	 * Every poll returns the same three messages: 1 from team 8, 2 from team 7 itself, and 3, a
	 * system notice to team 7. Extras are appended, as a later poll that also carries newer
	 * messages would bring them.
	 */
	static List<Message> poll(Message... extra) {
		List<Message> l = new ArrayList<Message>(Arrays.asList(msg(1, USER, 8, null, null, 0, true), msg(2, USER, 7, null, null, 1, true),
				msg(3, Message.MESSAGE_TYPE_SYSTEM_OWNER_FIRST_TO_ANSWER, null, 7, null, 2, true)));
		l.addAll(Arrays.asList(extra));
		return l;
	}

	@Test
	public void storeCountsNewUnreadMessages() {
		// Team 8 has a picture so that the store can copy it onto the messages team 8 sent.
		Team other = team(8, 0, 0);
		other.setPicture("t8.png");
		TeamsService.saveTeams(Arrays.asList(me, other));
		List<Message> first = poll();
		assertEquals(1, MessagesService.store(first)); // own and control messages do not count
		assertEquals(3, MessagesService.getAll().size());
		// A fresh message with code 1 finds the stored one because messages compare by code, as
		// the HashSet check below shows. The picture lands on the object that was passed to store.
		assertEquals("t8.png", first.get(first.indexOf(msg(1, 0, null, null, null, 0, true))).getPicture());
		assertEquals(1, MessagesService.countNotReadedMessages());
		MessagesService.getMessages(); // the list screen marks what it shows read
		assertEquals(0, MessagesService.countNotReadedMessages());
		// Each poll brings the event's messages again: only a new one counts, cached copies stay read.
		assertEquals(1, MessagesService.store(poll(msg(4, USER, 8, null, null, 3, true))));
		assertEquals(0, MessagesService.store(poll(msg(4, USER, 8, null, null, 3, true))));
		assertEquals(4, MessagesService.getAll().size());
		// Messages 1 to 3 keep their read state through both repeated polls, so message 4 is the
		// only unread one.
		assertEquals(1, MessagesService.countNotReadedMessages());
		// Messages with one code are one in hashed collections too.
		assertEquals(4, new java.util.HashSet<Message>(poll(msg(4, USER, 8, null, null, 3, true), msg(4, USER, 8, null, null, 3, true))).size());
		// With no team chosen nothing is shown.
		TeamsService.setActualTeam(null);
		assertTrue(MessagesService.getMessages().isEmpty());
	}

	@Test
	public void threadOrderFiltersAndWhoMayReply() {
		TeamsService.saveTeams(Arrays.asList(me, team(8, 0, 0), team(9, 0, 0)));
		// Ten messages to sort. 1 and 10 are quiz answers by teams 8 and 9. 3 is our
		// congratulation under 1 and 4 a public reply under 1. 5 replies to a parent that does not
		// exist, and 6 is a control notice. 7 is private between teams 8 and 9. 8 and 9 are
		// private messages to and from us, and 2 is a system post.
		MessagesService.store(new ArrayList<Message>(Arrays.asList(
				msg(1, ANSWER, 8, null, null, 5, true), msg(2, Message.MESSAGE_TYPE_SYSTEM, null, null, null, 0, true),
				msg(3, Message.MESSAGE_TYPE_USER_CONGRATS, 7, 8, 1, 3, true), msg(4, USER, 9, null, 1, 7, true),
				msg(5, USER, 9, null, 99, 6, true), msg(6, Message.MESSAGE_TYPE_SYSTEM_OWNER_CONGRATS, null, 7, null, 4, true),
				msg(7, USER, 8, 9, null, 8, false), msg(8, USER, 8, 7, null, 9, false), msg(9, USER, 7, 8, null, 8, false),
				msg(10, ANSWER, 9, null, null, 1, true))));
		List<Message> shown = MessagesService.getMessages();
		// Newest parents first, replies oldest first under their parent; orphan reply, control and others' private messages left out.
		List<Integer> codes = new ArrayList<Integer>();
		for (Message m : shown) {
			codes.add(m.getCode());
		}
		// Parents sorted newest first by minute are 8 (9), 9 (8), 1 (5), 10 (1) and 2 (0). Under
		// 1, its replies 3 (minute 3) and 4 (minute 7) follow oldest first, even though 3 is older
		// than its parent.
		assertEquals(Arrays.asList(8, 9, 1, 3, 4, 10, 2), codes);
		// May reply: a private message to us, another team's quiz answer not yet congratulated; not one already answered, own or system.
		assertTrue(shown.get(0).isCanBeReplyed());
		assertTrue(shown.get(5).isCanBeReplyed());
		assertFalse(shown.get(2).isCanBeReplyed());
		assertTrue(shown.get(1).isOwn());
		assertFalse(shown.get(1).isCanBeReplyed());
		assertFalse(shown.get(6).isCanBeReplyed());
		// A public post (no addressee) may not be replied to; an owner notice to us may until thanked.
		assertFalse(MessagesService.checkMessageCanBeReplyed(shown, shown.get(4), 7));
		// Notice 6 is in getAll even though the shown list leaves it out. The check runs against
		// the whole list, so the thanks added next is seen.
		List<Message> all = MessagesService.getAll();
		Message notice = all.get(all.indexOf(msg(6, 0, null, null, null, 0, true)));
		assertTrue(MessagesService.checkMessageCanBeReplyed(all, notice, 7));
		all.add(msg(11, Message.MESSAGE_TYPE_USER_OWNER_THANKS, 7, null, 6, 9, true));
		assertFalse(MessagesService.checkMessageCanBeReplyed(all, notice, 7));
	}

	@Test
	public void teamsOutOfTimeoutAreLeftOut() {
		// The event's team timeout is read through GameEventsService. The same object is changed
		// below without being stored again, and the change still takes effect.
		GameEvent event = new GameEvent();
		event.setMaxTeamTimeout(5);
		GameEventsService.store(event);
		// After clear no teams are stored, and getAll returns null rather than an empty list.
		assertNull(TeamsService.getAll());
		// Last seen 0, 120 and 600 s ago, never, and 359 s ago. With timeout 5 the test expects
		// teams 7, 8 and 11 in, and 9 and 10 out.
		List<Team> teams = Arrays.asList(team(7, 10, 0), team(8, 30, 120), team(9, 20, 600), team(10, 5, -1), team(11, 0, 359));
		TeamsService.saveTeams(teams);
		// Active teams come back ordered by score, highest first: 8 (30), 7 (10), 11 (0).
		List<Team> active = GameEngineHelper.getTeamsScores();
		assertEquals(3, active.size());
		assertEquals(8, active.get(0).getCode().intValue());
		// The actual team object itself fills code 7's place, not the separate entry with code 7
		// from the saved list.
		assertSame(me, active.get(1));
		assertEquals(11, active.get(2).getCode().intValue());
		// A zero timeout turns the filter off, so all five teams come back, the never-seen one
		// included.
		event.setMaxTeamTimeout(0);
		assertEquals(5, TeamsService.getAll().size());
	}

	@Test
	public void nearQuizByDistanceAndStatus() {
		// Quiz 111 is the challenge child of 101 and lies 0.0015 degrees, about 167 m, south of
		// it. Quiz 104 has no entry in the team's list.
		Game game = new Game();
		game.setQuizzes(Arrays.asList(quiz(111, 101, null, 43.6395), quiz(101, null, 111, 43.641), quiz(102, null, null, 43.643),
				quiz(103, null, null, 43.645), quiz(104, null, null, 43.647)));
		GamesService.setActualGame(game);
		// 101 and 111 are unanswered, 102 was answered right, and 103 is QUIZ_PENDING_US.
		gtq(me, 101, GameEngineHelper.QUIZ_PENDING_ALL, null);
		gtq(me, 111, GameEngineHelper.QUIZ_PENDING_ALL, null);
		gtq(me, 102, GameEngineHelper.QUIZ_RIGHT_ANSWERED, 1);
		gtq(me, 103, GameEngineHelper.QUIZ_PENDING_US, 1);
		assertEquals(101, GameEngineHelper.getNearQuiz(at(43.6413)).getCode()); // ~33 m
		// 0.0006 degrees is about 67 m, which is past the 50 m check distance.
		assertNull(GameEngineHelper.getNearQuiz(at(43.6416))); // ~67 m
		assertNull(GameEngineHelper.getNearQuiz(at(43.643))); // answered
		assertEquals(103, GameEngineHelper.getNearQuiz(at(43.645)).getCode()); // challenge still open
		assertNull(GameEngineHelper.getNearQuiz(at(43.647))); // not in the team's quizzes
		// setLastLocation feeds the getNearQuiz that takes no argument. Standing on 111 finds
		// nothing: 101 is about 167 m away, and the child is skipped even at zero distance.
		GameEngineHelper.setLastLocation(at(43.6395));
		assertNull(GameEngineHelper.getNearQuiz()); // a challenge quiz is never near
		assertFalse(GameEngineHelper.checkNearQuiz(game.getQuiz(111)));
	}

	@Test
	public void completionAndPercentDone() {
		// With no team quizzes, completion shows a single space and the game is not complete.
		assertEquals(" ", GameEngineHelper.getPercentileCompleted());
		assertFalse(GameEngineHelper.isGameCompleted());
		GameTeamQuiz a = gtq(me, 101, GameEngineHelper.QUIZ_PENDING_US, 1);
		GameTeamQuiz b = gtq(me, 102, GameEngineHelper.QUIZ_PENDING_ALL, null);
		gtq(me, 103, GameEngineHelper.QUIZ_RIGHT_ANSWERED, 2);
		// Only the right-answered entry counts as done, 1 of 3, and QUIZ_PENDING_US still counts
		// as open. The percentage is cut off, not rounded.
		assertEquals(" 33 %", GameEngineHelper.getPercentileCompleted());
		assertEquals(1, GameEngineHelper.countQuizzes(GameEngineHelper.QUIZ_PENDING_ALL));
		assertFalse(GameEngineHelper.isGameCompleted());
		a.setStatus(GameEngineHelper.QUIZ_RIGHT_ANSWERED_NOT_OWNER);
		// Two of three gives 66, not 67, again truncated.
		assertEquals(" 66 %", GameEngineHelper.getPercentileCompleted());
		b.setStatus(GameEngineHelper.QUIZ_WRONG_ANSWERED);
		// A wrong answer closes a quiz just as a right one does, so all three are now done.
		assertEquals(" 100 %", GameEngineHelper.getPercentileCompleted());
		assertTrue(GameEngineHelper.isGameCompleted());
		// Without an actual team, every figure falls back to its empty value.
		TeamsService.setActualTeam(null);
		assertFalse(GameEngineHelper.isGameCompleted());
		assertEquals(" ", GameEngineHelper.getPercentileCompleted());
		assertEquals(0, GameEngineHelper.countQuizzes(GameEngineHelper.QUIZ_WRONG_ANSWERED));
	}

	@Test
	public void scoreByTry() {
		Game game = new Game();
		Quiz q101 = quiz(101, null, null, 43.641), q102 = quiz(102, null, null, 43.642);
		game.setQuizzes(Arrays.asList(q101, q102));
		gtq(me, 101, GameEngineHelper.QUIZ_PENDING_ALL, null);
		gtq(me, 102, GameEngineHelper.QUIZ_WRONG_ANSWERED, 1);
		GameEngineHelper.backToGame(game, me); // tries rebuilt from answered_on_try
		// The old and new score both start from the team's score, 10.
		assertEquals(10, GameEngineHelper.getOldScore());
		assertEquals(10, GameEngineHelper.getNewScore());
		// Quiz 101 has no try yet, so it is worth 100. Quiz 102 was answered wrong once, so its
		// next try is the second and worth 50.
		assertEquals(100, GameEngineHelper.getAvailableScoreForQuiz(q101));
		assertEquals(50, GameEngineHelper.getAvailableScoreForQuiz(q102));
		// generateQuizAnswerControl puts every quiz back on its first try.
		GameEngineHelper.generateQuizAnswerControl();
		assertEquals(100, GameEngineHelper.getAvailableScoreForQuiz(q102));
		// The right option for 101 is 101 * 10 + 2 = 1012, as quiz() sets it.
		assertTrue(GameEngineHelper.validateAnswer(q101, 1012));
		assertFalse(GameEngineHelper.validateAnswer(q101, 1011));
		// Each increment moves 101 on by one try: 100, then 50, then 25. The third-try value stays
		// however many more increments follow.
		GameEngineHelper.incQuizAnswerControl(q101);
		assertEquals(50, GameEngineHelper.getAvailableScoreForQuiz(q101));
		GameEngineHelper.incQuizAnswerControl(q101);
		assertEquals(25, GameEngineHelper.getAvailableScoreForQuiz(q101));
		GameEngineHelper.incQuizAnswerControl(q101);
		assertEquals(25, GameEngineHelper.getAvailableScoreForQuiz(q101));
	}

	@Test
	public void gameNeedsUpdateWhenServerGameIsNewer() {
		// server starts equal to stored, so no update is needed. The changes below move server 1 s
		// after stored, then 59 s before it.
		Calendar local = Calendar.getInstance(), stored = Calendar.getInstance(), server = (Calendar) stored.clone();
		assertFalse(GameEngineHelper.checkGameNeedsUpdate(null, local, stored, server));
		server.add(Calendar.SECOND, 1);
		assertTrue(GameEngineHelper.checkGameNeedsUpdate(null, local, stored, server));
		server.add(Calendar.MINUTE, -1);
		assertFalse(GameEngineHelper.checkGameNeedsUpdate(null, local, stored, server));
		// A missing local time or stored time forces an update whatever the server time is.
		assertTrue(GameEngineHelper.checkGameNeedsUpdate(null, null, stored, server)); // resources never loaded here
		assertTrue(GameEngineHelper.checkGameNeedsUpdate(null, local, null, server));
	}

	@Test
	public void quizProgressStates() {
		Game game = new Game();
		// Quiz 101 has challenge 111; quiz 102 has no challenge.
		game.setQuizzes(Arrays.asList(quiz(101, null, 111, 43.641), quiz(111, 101, null, 0), quiz(102, null, null, 43.642)));
		GamesService.setActualGame(game);
		// The progress is held in AppData, as the last assertion shows, and read back through
		// GameEngineHelper.
		GameEngineHelper.setActualQuizProgress(game.getQuiz(101));
		QuizProgress p = GameEngineHelper.getActualQuizProgress();
		assertTrue(p.isQuizPending());
		p.setChallengeAccepted(); // not offered yet: ignored
		assertFalse(p.isChallengeAccepted());
		// A right answer on the second try to a quiz with a child records attempt 2 and leaves the
		// challenge pending. The quiz therefore stays the actual pending one.
		p.updateQuiz(true, 2);
		assertEquals(2, p.getQuizAttempt());
		assertTrue(p.isChallengePending());
		assertFalse(p.isQuizCompleted());
		assertTrue(GameEngineHelper.isAnActualQuizPending());
		assertEquals(101, GameEngineHelper.getLastQuizShown().getCode());
		assertFalse(GameEngineHelper.wasLastQuizChild());
		// Accepting switches the actual quiz shown to the child, 111.
		p.setChallengeAccepted();
		assertTrue(p.isChallengeAccepted());
		assertEquals(111, GameEngineHelper.getActualQuizShown().getCode());
		// A wrong challenge answer on try 3 is stored as the challenge's attempt and result, and
		// it completes the progress.
		p.updateQuiz(false, 3);
		assertEquals(3, p.getChallengeAttempt());
		assertFalse(p.isChallengeAnsweredResult());
		assertTrue(p.isQuizCompleted());
		assertTrue(GameEngineHelper.wasLastQuizChild());
		p.updateQuiz(true, 1); // finished: nothing changes
		assertEquals(2, p.getQuizAttempt());

		// A fresh progress for 101: answered right at once, then the offered challenge is
		// cancelled, which also completes it.
		GameEngineHelper.setActualQuizProgress(game.getQuiz(101));
		p = GameEngineHelper.getActualQuizProgress();
		p.updateQuiz(true, 1);
		p.setChallengeCancelled();
		assertTrue(p.isChallengeCancelled());
		assertTrue(p.isQuizCompleted());

		for (Object[] c : new Object[][] {{101, false}, {102, true}}) { // wrong answer, or no challenge: done at once
			GameEngineHelper.setActualQuizProgress(game.getQuiz((Integer) c[0]));
			p = GameEngineHelper.getActualQuizProgress();
			p.updateQuiz((Boolean) c[1], 1);
			assertFalse(p.isChallengePending());
			assertTrue(p.isQuizCompleted());
			assertFalse(GameEngineHelper.isAnActualQuizPending());
		}
		GameEngineHelper.setActualQuizProgress(null);
		assertNull(AppData.getInstance().getActualQuizProgress());
	}
}
