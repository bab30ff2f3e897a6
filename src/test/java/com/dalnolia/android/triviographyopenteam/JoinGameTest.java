/*
 * Drives the app through Robolectric from the login screen to a running game: the team settings
 * form and its validation, capturing and uploading a team picture, the game list, loading a game's
 * images, the game brief and joining, and the settings screen reopened from inside a game. Each
 * test builds one activity at a time. It pops the Intent a screen started from that screen's
 * shadow with next(), checks the target class in open(), then builds that screen. State passes
 * between screens through the static services and the PersistenceManager settings. The tests check
 * it against the server's records through TestSupport.control().
 */
package com.dalnolia.android.triviographyopenteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnolia.android.bitmap.cache.BitmapFileCache;
import com.dalnolia.android.triviographyopenteam.adapter.CountriesAdapter;
import com.dalnolia.android.triviographyopenteam.activity.CompanyWelcomeActivity;
import com.dalnolia.android.triviographyopenteam.activity.GameActivity;
import com.dalnolia.android.triviographyopenteam.activity.GameBriefActivity;
import com.dalnolia.android.triviographyopenteam.activity.GameListActivity;
import com.dalnolia.android.triviographyopenteam.activity.LoadGameResourcesActivity;
import com.dalnolia.android.triviographyopenteam.activity.LoginActivity;
import com.dalnolia.android.triviographyopenteam.activity.TeamSettingsActivity;
import com.dalnolia.android.triviographyopenteam.common.BuildConfiguration;
import com.dalnolia.android.triviographyopenteam.common.Commons;
import com.dalnolia.android.triviographyopenteam.common.PersistenceManager;
import com.dalnolia.android.triviographyopenteam.common.Settings;
import com.dalnolia.android.triviographyopenteam.game.GameEngineHelper;
import com.dalnolia.android.triviographyopenteam.model.Country;
import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.model.GameEvent;
import com.dalnolia.android.triviographyopenteam.model.Team;
import com.dalnolia.android.triviographyopenteam.sao.model.GameGetRequest;
import com.dalnolia.android.triviographyopenteam.service.GameEventsService;
import com.dalnolia.android.triviographyopenteam.service.GamesService;
import com.dalnolia.android.triviographyopenteam.service.TeamsService;
import com.dalnolia.android.triviographyopenteam.ui.CheckboxGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** A new team gets into a game: team settings, game list, resource loading, brief and join. */
@RunWith(RobolectricTestRunner.class)
public class JoinGameTest {
	/**
	 * Ids of the form rows an event can turn off. Under the default event all five must be
	 * visible. Once the event asks for none of country, hometown, e-mail or interests, all five
	 * must be hidden, the notes row included.
	 */
	private static final int[] OPTIONAL = {R.id.lyt_team_settings_country, R.id.lyt_team_settings_hometwon, R.id.lyt_team_settings_email,
			R.id.lyt_team_settings_interests, R.id.lyt_team_settings_notes};
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Runs before every test. Each test starts from TestSupport.server() with GameEngineHelper
		// cleared, and with every permission the login screen asks for already granted.
		TestSupport.server();
		GameEngineHelper.clear(ctx);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * Waits until the activity has started another one, then removes that Intent from the shadow's
	 * queue. A second call on the same activity therefore returns the screen started after it.
	 */
	private static Intent next(Activity a) throws Exception {
		TestSupport.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Checking the class name before building means a wrong route fails here, not later on a
	 * missing view. setup() takes the screen through create, start and resume with the Intent
	 * attached.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Builds a settings screen directly, skipping login, for tests that have already logged in or
	 * changed the event.
	 */
	private TeamSettingsActivity settings() {
		return open(TeamSettingsActivity.class, new Intent(ctx, TeamSettingsActivity.class));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Takes the newest dialog Robolectric recorded and checks its message view. It returns the
	 * dialog so the caller can press its accept button.
	 */
	private static Dialog dialog(String message) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertEquals(message, ((TextView) d.findViewById(R.id.txtMessage)).getText().toString());
		return d;
	}

	/**
	 * Reads the interest check boxes in child order. With checkedOnly false it returns every
	 * label. With true it returns only the ticked ones, still in layout order.
	 */
	private static List<String> boxes(Activity a, boolean checkedOnly) {
		CheckboxGroup group = a.findViewById(R.id.checkbox_Group);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			CheckBox box = (CheckBox) group.getChildAt(i);
			if (!checkedOnly || box.isChecked()) names.add(box.getText().toString());
		}
		return names;
	}

	@Test
	public void loginOpensTeamSettingsWithOnlyTheEventsFields() throws Exception {
		// Sets a device id unique to this test, so the server treats the device as new and login
		// routes to the welcome screen.
		TestSupport.setDeviceId("t4-fields");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_password)).setText(TestSupport.COUPON);
		login.findViewById(R.id.btn_login).performClick();
		CompanyWelcomeActivity welcome = open(CompanyWelcomeActivity.class, next(login));
		welcome.findViewById(R.id.img_company_accept).performClick();
		TeamSettingsActivity s = open(TeamSettingsActivity.class, next(welcome));

		// Under the default event every optional row is shown. Cancel and logout stay hidden
		// because the screen was reached from login, not from a game.
		for (int id : OPTIONAL) {
			assertTrue(shown(s, id));
		}
		assertFalse(shown(s, R.id.image_team_cancel));
		assertFalse(shown(s, R.id.img_team_logout));
		assertEquals("Pick a team name everyone can read.", text(s, R.id.txt_notes));
		assertEquals(Arrays.asList("History", "Sports", "Science"), boxes(s, false));
		Spinner countries = s.findViewById(R.id.spn_team_settings_countries);
		// The \\A delimiter makes Scanner return the whole asset as one token. The spinner must
		// hold exactly one entry per element of the JSON array.
		JSONArray json = new JSONArray(new Scanner(ctx.getAssets().open("countries.json"), "UTF-8").useDelimiter("\\A").next());
		assertEquals(json.length(), countries.getCount());
		// With no saved team, the preselected country is the one coded CAN.
		assertEquals("CAN", ((Country) countries.getSelectedItem()).getInternationalCode());
		// The placeholder team picture is checked to be square, the same shape as a captured
		// picture after it is processed.
		Bitmap icon = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.img_team)).getDrawable()).getBitmap();
		assertEquals(icon.getWidth(), icon.getHeight());

		// An event asking for nothing optional hides every optional field, the note with them.
		GameEvent event = GameEventsService.get();
		// These flags are set on the object GameEventsService.get() returns. A new settings screen
		// is then built so it reads them; the screen already open is not rechecked.
		event.setTeamCountry(false);
		event.setTeamHometown(false);
		event.setTeamEmail(false);
		event.setTeamInterests(false);
		s = settings();
		for (int id : OPTIONAL) {
			assertFalse(shown(s, id));
		}
	}

	@Test
	public void nameAndEmailAreValidatedBeforeSaving() throws Exception {
		GameSetup.login(ctx, "t4-validate");
		TeamSettingsActivity s = settings();
		// With the name empty, accept stops at the name toast.
		s.findViewById(R.id.image_team_accept).performClick();
		assertEquals(ctx.getString(R.string.msg_edit_team_error_team_name), ShadowToast.getTextOfLatestToast());
		((EditText) s.findViewById(R.id.edt_team_name)).setText("Owls");
		((EditText) s.findViewById(R.id.edt_team_email)).setText("owls@example");
		// A malformed address fails the e-mail check. The next lines confirm that no dialog opened
		// and no team became the actual team.
		s.findViewById(R.id.image_team_accept).performClick();
		assertEquals(ctx.getString(R.string.msg_edit_team_error_team_email), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(TeamsService.getActualTeam());
		// An empty e-mail is allowed: the save goes on to the no-picture question.
		((EditText) s.findViewById(R.id.edt_team_email)).setText("");
		// With a valid name and an empty e-mail, validation passes and the flow reaches the
		// no-picture question.
		s.findViewById(R.id.image_team_accept).performClick();
		dialog(ctx.getString(R.string.msg_team_settings_no_image));
	}

	@Test
	public void savingWithoutPictureAsksFirstThenOpensGameListAndValuesComeBack() throws Exception {
		GameSetup.login(ctx, "t4-save");
		TeamSettingsActivity s = settings();
		((EditText) s.findViewById(R.id.edt_team_name)).setText("Blue Herons");
		((EditText) s.findViewById(R.id.edt_team_hometown)).setText("Halifax");
		((EditText) s.findViewById(R.id.edt_team_email)).setText("herons@example.com");
		Spinner countries = s.findViewById(R.id.spn_team_settings_countries);
		// CountriesAdapter.findPosition turns the international code into the spinner position, so
		// the test never relies on where the country sits in the list.
		countries.setSelection(((CountriesAdapter) countries.getAdapter()).findPosition("FRA"));
		CheckboxGroup group = s.findViewById(R.id.checkbox_Group);
		((CheckBox) group.getChildAt(1)).setChecked(true);
		((CheckBox) group.getChildAt(2)).setChecked(true);
		s.findViewById(R.id.image_team_accept).performClick();
		// Saving is held until the no-picture question is accepted. Only then does the screen
		// start the game list.
		dialog(ctx.getString(R.string.msg_team_settings_no_image)).findViewById(R.id.common_dialog_accept).performClick();
		open(GameListActivity.class, next(s));

		// Reads the team as the server stored it, keyed by the code of the team the app now holds
		// as actual.
		JSONObject team = TestSupport.control().team(TeamsService.getActualTeam().getCode());
		assertEquals("Blue Herons", team.getString("name"));
		assertEquals("FRA", team.getString("country_code"));
		assertEquals("Halifax", team.getString("hometown"));
		assertEquals("herons@example.com", team.getString("email"));
		// Boxes 1 and 2 are Sports and Science. They are joined with | in box order, which gives
		// Sports|Science.
		assertEquals("Sports|Science", team.getString("interests"));
		// With no picture taken, the stored team has no picture field at all.
		assertFalse(team.has("picture"));

		// A fresh settings screen refills every field from the saved team, including the country
		// and only the two ticked interests.
		s = settings();
		assertEquals("Blue Herons", text(s, R.id.edt_team_name));
		assertEquals("Halifax", text(s, R.id.edt_team_hometown));
		assertEquals("herons@example.com", text(s, R.id.edt_team_email));
		assertEquals("FRA", ((Country) ((Spinner) s.findViewById(R.id.spn_team_settings_countries)).getSelectedItem()).getInternationalCode());
		assertEquals(Arrays.asList("Sports", "Science"), boxes(s, true));
	}

	@Test
	public void cameraPictureIsScaledShownAndUploaded() throws Exception {
		GameSetup.login(ctx, "t4-camera");
		// Registers a fake camera activity that resolves ACTION_IMAGE_CAPTURE with the DEFAULT
		// category. Without it the capture Intent would have no activity to start.
		ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(camera);
		shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(camera, filter);
		TeamSettingsActivity s = settings();
		Bitmap before = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.img_team)).getDrawable()).getBitmap();

		// A cancelled capture shows its error and keeps the form.
		s.findViewById(R.id.img_team_capture).performClick();
		Intent started = next(s);
		// A cancelled result with null data must produce the capture-error dialog.
		shadowOf(s).receiveResult(started, Activity.RESULT_CANCELED, null);
		dialog(ctx.getString(R.string.msg_team_settings_error_capturing_picture)).findViewById(R.id.common_dialog_accept).performClick();
		// Back from the camera the screen resumes with nothing to take in.
		Dialog cancelled = ShadowDialog.getLatestDialog();
		// Resuming after the cancelled capture must open no second dialog and keep the picture.
		// The same dialog object and the same bitmap object must remain.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(s);
		assertSame(cancelled, ShadowDialog.getLatestDialog());
		assertSame(before, ((BitmapDrawable) ((ImageView) s.findViewById(R.id.img_team)).getDrawable()).getBitmap());

		s.findViewById(R.id.img_team_capture).performClick();
		started = next(s);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
		Uri uri = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The screen passes the camera an output uri under its own FileProvider authority, and
		// later reads the picture back from that uri.
		assertEquals(ctx.getString(R.string.file_provider_authority), uri.getAuthority());
		// Robolectric's MediaStore reads the picture as a bitmap of the size hinted for its uri.
		ShadowBitmapFactory.provideWidthAndHeightHints(uri, 960, 640);
		// A successful result makes the screen load the 960 by 640 picture from the uri.
		shadowOf(s).receiveResult(started, Activity.RESULT_OK, null);
		Bitmap shown = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.img_team)).getDrawable()).getBitmap();
		// A new bitmap object replaces the placeholder and is cropped square for display. The
		// uploaded file checked below keeps the 3:2 shape.
		assertTrue(shown != before);
		// The picture is set, so accept saves straight away with no no-picture question.
		assertEquals(shown.getWidth(), shown.getHeight());

		((EditText) s.findViewById(R.id.edt_team_name)).setText("Shutterbugs");
		s.findViewById(R.id.image_team_accept).performClick();
		open(GameListActivity.class, next(s));
		// The server stores the picture as a name relative to the team-assets endpoint, and that
		// URL is fetched directly.
		String picture = TestSupport.control().team(TeamsService.getActualTeam().getCode()).getString("picture");
		try (InputStream in = new URL(BuildConfiguration.getTeamsAssetsEndpoint(ctx) + picture).openStream()) {
			Bitmap uploaded = BitmapFactory.decodeStream(in);
			// The upload is 480 by 320, the 960 by 640 capture halved on each side.
			assertEquals(480, uploaded.getWidth());
			assertEquals(320, uploaded.getHeight());
		}
		// Reopened, the screen loads the team's picture from the team-assets endpoint.
		ImageView img = Robolectric.buildActivity(TeamSettingsActivity.class).create().get().findViewById(R.id.img_team);
		Bitmap icon = ((BitmapDrawable) img.getDrawable()).getBitmap();
		TestSupport.await(() -> ((BitmapDrawable) img.getDrawable()).getBitmap() != icon);
	}

	@Test
	public void gameListShowsRowsAndPickingOneFetchesThatGame() throws Exception {
		// A logged-in device with a saved team, so the game list can be opened directly.
		GameSetup.login(ctx, "t4-list");
		GameSetup.saveTeam(ctx, "Listers");
		GameListActivity list = open(GameListActivity.class, new Intent(ctx, GameListActivity.class));
		ListView rows = list.findViewById(R.id.listViewGames);
		// The rows arrive after the screen opens, so the test waits for an adapter holding both
		// games.
		TestSupport.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("Old Town Loop", ((TextView) row.findViewById(R.id.txt_game_row_name)).getText().toString());
		assertEquals("Two stops in the old streets.", ((TextView) row.findViewById(R.id.txt_game_row_description)).getText().toString());
		// Row images load later, so the row view is rebuilt until its ImageView has a drawable.
		TestSupport.await(() -> ((ImageView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.img_game_row_image)).getDrawable() != null);
		// Clicking position 1, the second row, must select the game whose code is 2.
		rows.performItemClick(row, 1, 1);
		open(LoadGameResourcesActivity.class, next(list));
		assertEquals(2, GamesService.getActualGame().getCode());
	}

	@Test
	public void eventWithOneGameGoesStraightToThatGame() throws Exception {
		GameSetup.login(ctx, "t4-onegame");
		// Leaving the event with a single game code makes saving the team skip the game list and
		// go straight to loading game 2.
		GameEventsService.get().setGameCodes(Arrays.asList(2));
		TeamSettingsActivity s = settings();
		((EditText) s.findViewById(R.id.edt_team_name)).setText("Solo");
		s.findViewById(R.id.image_team_accept).performClick();
		// The accept press answers the no-picture question without checking its text.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_accept).performClick();
		open(LoadGameResourcesActivity.class, next(s));
		assertEquals(2, GamesService.getActualGame().getCode());
	}

	/** A logged-in team with the game picked, as the loading screen finds it. */
	private void picked(String device, int game) throws Exception {
		// The team is saved under the device string as its name. The game is then fetched from the
		// server and set as the actual game, so LoadGameResourcesActivity has a game to load.
		GameSetup.login(ctx, device);
		GameSetup.saveTeam(ctx, device);
		// The request is built from the event code, the game number and the test coupon.
		GamesService.setActualGame(GamesService.get(ctx, new GameGetRequest(GameEventsService.get().getCode(), game, TestSupport.COUPON)).getGame());
	}

	/**
	 * Opens the loading screen only after picked() has set the actual game, because the screen
	 * reads that game when it starts.
	 */
	private LoadGameResourcesActivity loading(String device, int game) throws Exception {
		picked(device, game);
		return open(LoadGameResourcesActivity.class, new Intent(ctx, LoadGameResourcesActivity.class));
	}

	@Test
	public void loadingCachesEveryImageWithRisingProgressThenOpensBrief() throws Exception {
		LoadGameResourcesActivity l = loading("t4-load", 1);
		List<Integer> progress = new ArrayList<>();
		((TextView) l.findViewById(R.id.txt_progress_bar)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence c, int a, int b, int d) {}
			public void onTextChanged(CharSequence c, int a, int b, int d) {}
			// Each progress text such as 40% is parsed as 40 and recorded, so the sequence of
			// values can be checked after loading.
			public void afterTextChanged(Editable e) {
				progress.add(Integer.parseInt(e.toString().replace("%", "")));
			}
		});
		// Lets the main looper run two seconds of delayed work, which covers the screen's wait
		// before loading and its handoff to the brief.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		open(GameBriefActivity.class, next(l));

		Game game = GamesService.getActualGame();
		List<String> images = GameSetup.images(game);
		assertEquals(10, images.size());
		// Every image of game 1 must now be in the file cache under its own name. The image name
		// is the assert message, so a failure shows which one is missing.
		for (String image : images) {
			assertNotNull(image, BitmapFileCache.INSTANCE.get(image));
		}
		// Progress must rise strictly, with one update per image. For ten images that means ten
		// values, each larger than the last.
		for (int i = 1; i < progress.size(); i++) {
			assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
		}
		assertEquals(images.size(), progress.size());
		Settings settings = PersistenceManager.getSettings(ctx);
		assertEquals(1, settings.getGame().getCode());
		// The loaded game is persisted with a local update time. LoginRoutesTest compares that
		// time with the server's last update to decide whether the images must be reloaded.
		assertNotNull(settings.getGame().getLocalUpdate());
	}

	@Test
	public void missingImageEndsInLoadingError() throws Exception {
		LoadGameResourcesActivity l = loading("t4-missing", 2);
		// The goal's image is renamed to one the server lacks before the looper is advanced, so
		// the load finds a file missing.
		GamesService.getActualGame().getGoal().setImage("not_on_server.png");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
		dialog(ctx.getString(R.string.msg_loading_resources_error)).findViewById(R.id.common_dialog_accept).performClick();
		// Accepting the loading-error dialog closes the screen without opening the brief.
		assertTrue(l.isFinishing());
		assertNull(shadowOf(l).getNextStartedActivity());
	}

	@Test
	public void backDuringTheWaitLoadsNothing() throws Exception {
		picked("t4-back", 1);
		ActivityController<LoadGameResourcesActivity> c = Robolectric.buildActivity(LoadGameResourcesActivity.class).setup();
		// Back is pressed and the screen is destroyed during its wait, before any loading has
		// begun.
		c.get().onBackPressed();
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Advancing the clock and draining tasks several times gives any scheduled load every
		// chance to run. No screen may start even so.
		for (int i = 0; i < 12; i++) {
			TestSupport.drainTasks();
		}
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void briefShowsGameAndAcceptJoinsIt() throws Exception {
		GameSetup.login(ctx, "t4-brief");
		GameSetup.saveTeam(ctx, "Briefed");
		// Game 1 is loaded ahead of time, so the brief opens without passing through the loading
		// screen.
		GameSetup.loadGame(ctx, 1);
		GameBriefActivity b = open(GameBriefActivity.class, new Intent(ctx, GameBriefActivity.class));
		// Gives the brief half a second of looper time to fill its views and load the game image.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("Harbour Walk", text(b, R.id.txt_game_name));
		assertEquals("Three stops along the waterfront.", text(b, R.id.txt_game_description));
		assertNotNull(((ImageView) b.findViewById(R.id.img_game_image)).getDrawable());
		b.findViewById(R.id.image_game_accept).performClick();
		open(GameActivity.class, next(b));
		assertTrue(GameEngineHelper.isRunningGame());
		// Joining game 1 gives the team three quizzes, one per stop of the game.
		assertEquals(3, TeamsService.getActualTeam().getGameTeamQuizzes().size());
	}

	@Test
	public void failedJoinShowsTheStatusText() throws Exception {
		GameSetup.login(ctx, "t4-nojoin");
		GameSetup.saveTeam(ctx, "Late");
		GameSetup.loadGame(ctx, 2);
		GameBriefActivity b = open(GameBriefActivity.class, new Intent(ctx, GameBriefActivity.class));
		// The game is disabled on the server only after the brief is open, so the join request is
		// the step that fails. The finally block re-enables it because this server state outlives
		// the test.
		TestSupport.control().setGameEnabled(2, false);
		try {
			b.findViewById(R.id.image_game_accept).performClick();
			TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
			// The dialog text must equal what Commons.getStatusMessage gives for the status the
			// server returns, and accepting it closes the brief.
			dialog(Commons.getStatusMessage(ctx, 556)).findViewById(R.id.common_dialog_accept).performClick();
			assertTrue(b.isFinishing());
			assertFalse(GameEngineHelper.isRunningGame());
		} finally {
			TestSupport.control().setGameEnabled(2, true);
		}
	}

	@Test
	public void gameScreenReopensSettingsWithCancelAndLogout() throws Exception {
		Team team = GameSetup.joinGame(ctx, "t4-ingame", 1);
		GameSetup.send(team, new double[] {43.642, -79.379}, 102, 1022); // the ferry dock right at the first try: 80 points
		GameActivity game = open(GameActivity.class, new Intent(ctx, GameActivity.class));
		game.findViewById(R.id.img_team_settings).performClick();
		// The same Intent is used again below to open the settings screen a second time.
		Intent intent = next(game);
		TeamSettingsActivity s = open(TeamSettingsActivity.class, intent);
		assertEquals(team.getName(), text(s, R.id.edt_team_name));
		// Opened from a game, the settings screen offers cancel, which returns to the game without
		// saving.
		assertTrue(shown(s, R.id.image_team_cancel));
		s.findViewById(R.id.image_team_cancel).performClick();
		// The returned game screen is finished so it does not remain while the logout path runs.
		open(GameActivity.class, next(s)).finish();

		s = open(TeamSettingsActivity.class, intent);
		s.findViewById(R.id.img_team_logout).performClick();
		// Logout asks for confirmation first. Once it is accepted, the event and the stored game
		// are both cleared.
		dialog(ctx.getString(R.string.msg_team_settings_logout_description)).findViewById(R.id.common_dialog_accept).performClick();
		LoginActivity login = open(LoginActivity.class, next(s));
		assertNull(GameEventsService.get());
		assertNull(PersistenceManager.getSettings(ctx).getGame());

		// Logging in again starts over as a new team would, into the same game, and keeps the score.
		((EditText) login.findViewById(R.id.edt_password)).setText(TestSupport.COUPON);
		login.findViewById(R.id.btn_login).performClick();
		CompanyWelcomeActivity welcome = open(CompanyWelcomeActivity.class, next(login));
		welcome.findViewById(R.id.img_company_accept).performClick();
		s = open(TeamSettingsActivity.class, next(welcome));
		((EditText) s.findViewById(R.id.edt_team_name)).setText(team.getName());
		s.findViewById(R.id.image_team_accept).performClick();
		dialog(ctx.getString(R.string.msg_team_settings_no_image)).findViewById(R.id.common_dialog_accept).performClick();
		GameListActivity list = open(GameListActivity.class, next(s));
		ListView rows = list.findViewById(R.id.listViewGames);
		TestSupport.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		LoadGameResourcesActivity l = open(LoadGameResourcesActivity.class, next(list));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		GameBriefActivity b = open(GameBriefActivity.class, next(l));
		b.findViewById(R.id.image_game_accept).performClick();
		open(GameActivity.class, next(b));
		// Gives the game screen a location fix. The loop advances the looper in half-second steps
		// until TeamsService has a team list.
		TestSupport.fix(new double[] {43.65, -79.39});
		TestSupport.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return TeamsService.getAll() != null;
		});
		// Logging in again and saving a team with the same name into game 1 brings back the same
		// team code, and the 80 points scored before logout.
		assertEquals(team.getCode(), TeamsService.getActualTeam().getCode());
		assertEquals(80, (int) TeamsService.getActualTeam().getScore());
	}
}
