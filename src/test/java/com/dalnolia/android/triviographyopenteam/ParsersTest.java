/*
 * Feeds hand-written server replies to the app's JSON parsers and checks the model objects and the
 * status they produce. It then round-trips a parsed login through PersistenceManager. The string
 * constants build on each other: quiz goes into GAME, and GAME, TEAM and EVENT go into LOGIN.
 * Later tests derive broken replies from them with replace, so each case differs from a good reply
 * in one spot. ALL lets the status rules be checked once for every parser. Replies use unquoted
 * keys and single-quoted strings, which org.json's JSONObject accepts.
 */
package com.dalnolia.android.triviographyopenteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalnolia.android.triviographyopenteam.common.PersistenceManager;
import com.dalnolia.android.triviographyopenteam.common.Settings;
import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.model.GameEvent;
import com.dalnolia.android.triviographyopenteam.model.Message;
import com.dalnolia.android.triviographyopenteam.model.Quiz;
import com.dalnolia.android.triviographyopenteam.model.Team;
import com.dalnolia.android.triviographyopenteam.sao.model.GameEventLoginResponse;
import com.dalnolia.android.triviographyopenteam.sao.model.GameUpdateResponse;
import com.dalnolia.android.triviographyopenteam.sao.model.SaoResponse;
import com.dalnolia.android.triviographyopenteam.sao.parser.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Function;

/** Server replies through the app's parsers (good replies, the server's own status, "1" bad JSON, "2" other error); Settings kept by PersistenceManager. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
	/**
	 * Builds a quiz whose two options are code*10+1 and code*10+2, the second being correct. For
	 * example, quiz(111, ...) gives options 1111 and 1112 with quiz_option_code 1112, as the login
	 * test reads back. more is added inside the object for extra fields such as coordinates or
	 * parent and child codes.
	 */
	static String quiz(int code, String more) {
		return "{code:" + code + ",game_code:1,name:'Q',description:'d',image:'q.png',quiz_image:'a.png',quiz_answer:'A',quiz_option_code:" + (code * 10 + 2)
				+ ",options:[{code:" + (code * 10 + 1) + ",quiz_code:" + code + ",description:'x'},{code:" + (code * 10 + 2) + ",quiz_code:" + code + ",description:'y'}]"
				+ ",distance_to_check:50,ownership_score:20,score:100,score_second_try:50,score_third_try:25" + more + "}";
	}
	/**
	 * Coordinates are sent as integers scaled by a million, and the parsers divide: 43638000
	 * becomes 43.638.
	 */
	static final String GOAL = "goal:{code:3,game_code:1,name:'Pier',description:'d',image:'p.png',latitude:43638000,longitude:-79378000}";
	/**
	 * Quiz 101 has coordinates and child 111; quiz 111 has only a parent code and no coordinates.
	 * GAME's first "code:1" is the game's own code, which otherGoodRepliesParse rewrites.
	 */
	static final String GAME = "{code:1,name:'Walk',description:'d',image:'g.png',map:'m',latitude:43640000,longitude:-79380500,zoom:16,status:1,last_update_date:1704067200,"
			+ GOAL + ",quizzes:[" + quiz(101, ",latitude:43641000,longitude:-79381000,quiz_child_code:111") + "," + quiz(111, ",quiz_parent_code:101") + "]}";
	/**
	 * The second team quiz has answered_on_try null, which must parse to null and not to 0.
	 */
	static final String TEAM = "{code:7,game_event_code:10,game_code:1,name:'Gulls',device_id:'dev',status:1,score:120,latitude:43641000,longitude:-79381000,last_location_update:1704067300,"
			+ "game_team_quizzes:[{code:1,game_code:1,team_code:7,quiz_code:101,status:5,answered_on_try:1},{code:2,game_code:1,team_code:7,quiz_code:111,status:0,answered_on_try:null}]}";
	/**
	 * team_hometown is the string 'false' and still reads as false. team_email must be a real
	 * boolean, which badJsonGivesStatus1 breaks.
	 */
	static final String EVENT = "{code:10,name:'Hunt',game_codes:[1,2],start_date:1704067200,end_date:4102444800,max_team_timeout:30,"
			+ "team_country:true,team_hometown:'false',team_email:true,team_interests:true,team_note:'n',interests:'a|b|c'}";
	/**
	 * status is the string '0' here, while other replies send a bare number; both must give "0".
	 */
	static final String LOGIN = "{status:'0',response:{game_event:" + EVENT + ",company:{code:1,name:'Harbour'},team:" + TEAM + ",game:" + GAME + "}}";

	/** Every parser that turns a whole reply into a SaoResponse. */
	static final List<Function<JSONObject, SaoResponse>> ALL = Arrays.asList(GameEventLoginJsonParser::parse, GameGetAllJsonParser::parse,
			GameGetJsonParser::parse, GameJoinJsonParser::parse, GameUpdateJsonParser::parse, GameCompletedJsonParser::parse,
			TeamUpdateJsonParser::parse, LogsJsonParser::parse, MessageSendJsonParser::parse);

	static JSONObject json(String s) throws Exception {
		return new JSONObject(s);
	}

	@Test
	public void loginReplyFillsEveryPart() throws Exception {
		GameEventLoginResponse r = GameEventLoginJsonParser.parse(json(LOGIN));
		assertEquals("0", r.getStatus());
		GameEvent e = r.getGameEvent();
		assertEquals(Arrays.asList(1, 2), e.getGameCodes());
		// Dates arrive in seconds and come back in milliseconds: 1704067200 becomes
		// 1704067200000L.
		assertEquals(1704067200000L, e.getStartDate().getTimeInMillis());
		assertEquals(30, e.getMaxTeamTimeout());
		assertTrue(e.isTeamCountry());
		assertFalse(e.isTeamHometown());
		assertEquals("Harbour", r.getCompany().getName());
		Team t = r.getTeam();
		assertEquals(43.641, t.getLocation().latitude, 1e-9);
		assertEquals(1704067300000L, t.getLastLocationUpdate().getTimeInMillis());
		assertEquals(Integer.valueOf(1), t.getGameTeamQuiz(101).getAnsweredOnTry());
		assertNull(t.getGameTeamQuiz(111).getAnsweredOnTry());
		Game g = r.getGame();
		assertEquals(-79.3805, g.getLongitude(), 1e-9);
		assertEquals(43.638, g.getGoal().getLatitude(), 1e-9);
		Quiz parent = g.getQuiz(101), child = g.getQuiz(111);
		assertEquals(Integer.valueOf(111), parent.getChildCode());
		assertEquals(-79.381, parent.getLongitude(), 1e-9);
		assertEquals(Integer.valueOf(101), child.getParentCode());
		assertEquals(1112, child.getCorrectOption());
		assertEquals(1111, child.getOptions().get(0).getCode());
	}

	@Test
	public void otherGoodRepliesParse() throws Exception {
		// status is the number 0 and still reads as "0". The second team has no coordinates, so
		// its location stays null. The first message has no public field and counts as public (1);
		// the second is private with parent 5.
		GameUpdateResponse u = GameUpdateJsonParser.parse(json("{status:0,response:{game_event_code:10,game_code:1,team_code:7,game_last_update_date:1704067200,"
				+ "quiz_status:{quiz_code:101,quiz_option_selected:1012,answered_on_try:2},teams:[" + TEAM + ",{code:8,game_event_code:10,name:'Crabs',device_id:'d8',status:1,score:0}],"
				+ "game_team_quizzes:[{code:1,game_code:1,team_code:7,quiz_code:101,status:1}],messages:[{code:5,from_code:8,from:'Crabs',content:'hi',date:1704067400,message_type:1},"
				+ "{code:6,from:'Crabs',content:'psst',date:1704067500,public:0,parent_code:5,team_code:7}]}}"));
		assertEquals("0", u.getStatus());
		assertEquals(7, u.getTeamCode());
		assertEquals(1704067200000L, u.getGameLastUpdate().getTimeInMillis());
		assertEquals(1012, u.getGameStatus().getQuizOptionSelected());
		assertEquals(Integer.valueOf(2), u.getGameStatus().getAnsweredOnTry());
		assertNull(u.getTeams().get(1).getLocation());
		assertEquals(1, u.getGameTeamQuizzes().get(0).getStatus());
		Message m = u.getMessages().get(0), reply = u.getMessages().get(1);
		assertEquals(Integer.valueOf(1), m.getPublicMessage()); // no "public": public
		assertEquals(1704067400000L, m.getDate().getTimeInMillis());
		assertEquals(Integer.valueOf(0), reply.getPublicMessage());
		assertEquals(Integer.valueOf(5), reply.getParentCode());

		// replaceFirst changes only the game's own code, which gives a second game with code 2.
		List<Game> games = GameGetAllJsonParser.parse(json("{status:'0',response:{games:[" + GAME + "," + GAME.replaceFirst("code:1", "code:2") + "]}}")).getGames();
		assertEquals(2, games.get(1).getCode());
		assertEquals(1, GameGetJsonParser.parse(json("{status:'0',response:{game:" + GAME + "}}")).getGame().getCode());
		// The same team reply is fed to both the join parser and the team-update parser.
		String teamReply = "{status:'0',response:{team:" + TEAM + "}}";
		assertEquals(2, GameJoinJsonParser.parse(json(teamReply)).getTeam().getGameTeamQuizzes().size());
		assertEquals("Gulls", TeamUpdateJsonParser.parse(json(teamReply)).getTeam().getName());
		assertEquals(7, GameCompletedJsonParser.parse(json("{status:'0',response:{game_event_code:10,game_code:1,team_code:7}}")).getTeamCode());
		assertEquals("0", LogsJsonParser.parse(json("{status:'0'}")).getStatus());
		assertEquals("0", MessageSendJsonParser.parse(json("{status:'0'}")).getStatus());
	}

	@Test
	public void serverStatusIsKeptAsIs() throws Exception {
		// Status 556 comes back both as the text "556" and as the int code. The games:[1] body,
		// which gives "2" under status 0, does not override it here.
		for (Function<JSONObject, SaoResponse> parser : ALL) {
			SaoResponse r = parser.apply(json("{status:556,response:{games:[1]}}"));
			assertEquals("556", r.getStatus());
			assertEquals(556, r.getCode());
		}
		// Login still takes the parts that came (2002: team summary with game and team); event and company may be missing.
		GameEventLoginResponse r = GameEventLoginJsonParser.parse(json("{status:'2002',response:{team:" + TEAM + ",game:" + GAME + "}}"));
		assertEquals("2002", r.getStatus());
		assertEquals(7, r.getTeam().getCode().intValue());
		assertEquals(1, r.getGame().getCode());
		assertNull(r.getGameEvent());
	}

	@Test
	public void badJsonGivesStatus1() throws Exception {
		// A reply without a status field gives "1" and code 1 from every parser.
		for (Function<JSONObject, SaoResponse> parser : ALL) {
			SaoResponse r = parser.apply(json("{response:{}}"));
			assertEquals("1", r.getStatus());
			assertEquals(1, r.getCode());
		}
		// Login OK needs the event and the company; a part that fails replaces even the server's status.
		assertEquals("1", GameEventLoginJsonParser.parse(json(LOGIN.replace("company:", "x:"))).getStatus());
		assertEquals("1", GameEventLoginJsonParser.parse(json(LOGIN.replace("game_event:", "x:"))).getStatus());
		// Under 2002 a numeric team_email still fails the event part, and the whole reply becomes
		// "1".
		assertEquals("1", GameEventLoginJsonParser.parse(json(LOGIN.replace("'0'", "'2002'").replace("team_email:true", "team_email:1"))).getStatus());
		// A goal needs its coordinates (a game does not); a sent quiz status needs a numeric try.
		assertEquals("1", GameGetJsonParser.parse(json("{status:'0',response:{game:" + GAME.replace("latitude:43638000,", "") + "}}")).getStatus());
		assertEquals("0", GameGetJsonParser.parse(json("{status:'0',response:{game:" + GAME.replace("latitude:43640000,", "") + "}}")).getStatus());
		GameUpdateResponse u = GameUpdateJsonParser.parse(json("{status:'0',response:{game_event_code:10,game_code:1,team_code:7,"
				+ "game_team_quizzes:[],teams:[],quiz_status:{quiz_code:101,quiz_option_selected:1012,answered_on_try:null}}}"));
		// A null answered_on_try in a sent quiz status gives "1", yet team_code is still filled.
		assertEquals("1", u.getStatus());
		assertEquals(7, u.getTeamCode());
	}

	@Test
	public void nonObjectElementGivesStatus2() throws Exception {
		// A number where an object is expected gives "2", distinct from the "1" for missing or
		// mistyped fields. The case is shown for a game list, a message list, a team's quiz list
		// and, under 2002, a login's quizzes.
		assertEquals("2", GameGetAllJsonParser.parse(json("{status:'0',response:{games:[1]}}")).getStatus());
		assertEquals("2", GameUpdateJsonParser.parse(json("{status:'0',response:{game_event_code:10,game_code:1,team_code:7,messages:['x'],game_team_quizzes:[],teams:[]}}")).getStatus());
		assertEquals("2", GameJoinJsonParser.parse(json("{status:'0',response:{team:" + TEAM.replaceFirst("game_team_quizzes:\\[", "game_team_quizzes:[7,") + "}}")).getStatus());
		GameEventLoginResponse r = GameEventLoginJsonParser.parse(json(LOGIN.replace("'0'", "'2002'").replace(",quizzes:[", ",quizzes:[0,")));
		assertEquals("2", r.getStatus());
		assertEquals(2, r.getCode());
	}

	@Test
	public void settingsKeptAndReadBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Nothing has been stored yet in this application, so getSettings returns an empty
		// Settings with no game and the flag false, not null.
		Settings fresh = PersistenceManager.getSettings(context);
		assertNull(fresh.getGame());
		assertFalse(fresh.getGameCompletedReported());

		GameEventLoginResponse r = GameEventLoginJsonParser.parse(json(LOGIN));
		Settings settings = new Settings();
		settings.setCompany(r.getCompany());
		settings.setGameEvent(r.getGameEvent());
		settings.setTeam(r.getTeam());
		// localUpdate is set here so the round trip has a value to keep; it must come back to the
		// millisecond.
		r.getGame().setLocalUpdate(Calendar.getInstance());
		settings.setGame(r.getGame());
		settings.setGameCompletedReported(true);
		PersistenceManager.setSettings(context, settings);

		Settings back = PersistenceManager.getSettings(context);
		assertEquals(r.getGame().getLocalUpdate().getTimeInMillis(), back.getGame().getLocalUpdate().getTimeInMillis());
		assertEquals(1704067200000L, back.getGame().getLastUpdate().getTimeInMillis());
		assertEquals(Integer.valueOf(101), back.getGame().getQuiz(111).getParentCode());
		assertEquals(-79.381, back.getTeam().getLocation().longitude, 1e-9);
		assertEquals("a|b|c", back.getGameEvent().getInterests());
		assertEquals("Harbour", back.getCompany().getName());
		assertTrue(back.getGameCompletedReported());

		// Storing null clears the settings: the next read is empty again and does not return the
		// earlier values.
		PersistenceManager.setSettings(context, null);
		Settings cleared = PersistenceManager.getSettings(context);
		assertNull(cleared.getTeam());
		assertFalse(cleared.getGameCompletedReported());
	}
}
