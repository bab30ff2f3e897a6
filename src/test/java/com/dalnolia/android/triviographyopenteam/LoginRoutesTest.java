/*
 * Covers every screen the login button can lead to from one event coupon: the company welcome for
 * a new device, and the brief or reload for a device already in a game. It also covers the waiting
 * screen before the event and the team or event summary after it, plus the tutorial chain and the
 * dialogs that stop login. Each test gets a device id of its own, so nothing one test saved
 * against a device reaches another. Tests that move the event's dates or the default time zone put
 * them back in finally, because later tests expect the event to be running. tap() types a coupon
 * and presses login, and next() pops and checks the screen that was started.
 */
package com.dalnolia.android.triviographyopenteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnolia.android.bitmap.cache.BitmapFileCache;
import com.dalnolia.android.triviographyopenteam.activity.*;
import com.dalnolia.android.triviographyopenteam.activity.tutorial.*;
import com.dalnolia.android.triviographyopenteam.common.PersistenceManager;
import com.dalnolia.android.triviographyopenteam.common.Settings;
import com.dalnolia.android.triviographyopenteam.game.GameEngineHelper;
import com.dalnolia.android.triviographyopenteam.model.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

/** Login with a coupon and every screen it leads to, the tutorial chain, and the dialogs that stop the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginRoutesTest {
	/**
	 * Every permission the login screen requests. setUp grants them all, and the permission test
	 * denies them all and then answers with camera alone.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE };
	/**
	 * Put back on the server by each test that moves the event's dates, so the next test logs in
	 * to a running event again.
	 */
	private static final long START = 1704067200L, END = 4102444800L; // the stand-in's event dates
	/**
	 * Counts devices across tests. Combined with System.nanoTime() it gives each run an id that
	 * has not been used before.
	 */
	private static int devices;
	private final Application app = RuntimeEnvironment.getApplication();
	private String device;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		// For example login-123456789-0 on the first test, then a different time and counter on
		// the next.
		device = "login-" + System.nanoTime() + "-" + devices++;
		TestSupport.setDeviceId(device);
		GameEngineHelper.clear(app);
		shadowOf(app).grantPermissions(PERMISSIONS);
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private LoginActivity login() {
		return start(LoginActivity.class, new Intent(app, LoginActivity.class));
	}

	/**
	 * Types the coupon into the password field and presses login. The field is set even when
	 * empty, so an empty coupon is really tested.
	 */
	private static void tap(Activity a, String coupon) {
		((EditText) a.findViewById(R.id.edt_password)).setText(coupon);
		a.findViewById(R.id.btn_login).performClick();
	}

	/** The next screen the activity starts, checked to be of class c. */
	private static Intent next(Activity a, Class<?> c) throws Exception {
		TestSupport.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString();
	}

	private static void acceptDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_accept).performClick();
	}

	/** A summary or waiting screen's accept leads back to login. */
	private static void backToLogin(Activity a) throws Exception {
		a.findViewById(R.id.img_company_accept).performClick();
		next(a, LoginActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void eventCouponOnNewDeviceOpensCompanyWelcomeWithItsImage() throws Exception {
		LoginActivity login = login();
		tap(login, TestSupport.COUPON);
		// The progress layout shows while the login request is still running in the background.
		assertEquals(View.VISIBLE, login.findViewById(R.id.lyt_background_task_progress_bar).getVisibility());
		Intent i = next(login, CompanyWelcomeActivity.class);
		assertTrue(login.isFinishing());
		// A successful login stores the coupon and the device id that setUp made.
		assertEquals(TestSupport.COUPON, GameEngineHelper.getCoupon());
		assertEquals(device, GameEngineHelper.getDeviceId());

		CompanyWelcomeActivity welcome = start(CompanyWelcomeActivity.class, i);
		assertEquals("Harbourside Outings", text(welcome, R.id.txt_company_name));
		assertEquals("Team games on foot around the harbour.", text(welcome, R.id.txt_company_description));
		ImageView image = welcome.findViewById(R.id.img_company_image);
		// The company image is loaded from the server and also lands in the file cache under
		// company.png.
		TestSupport.await(() -> image.getDrawable() instanceof BitmapDrawable);
		assertNotNull(BitmapFileCache.INSTANCE.get("company.png"));
		welcome.findViewById(R.id.img_company_accept).performClick();
		next(welcome, TeamSettingsActivity.class);
	}

	@Test
	public void emptyCouponAsksForItAndSendsNothing() throws Exception {
		LoginActivity login = login();
		tap(login, "");
		// An empty coupon is rejected before any request: a toast appears, the progress layout
		// stays hidden, and after the tasks are drained nothing has started and no dialog exists.
		assertEquals(app.getString(R.string.msg_login_error_password), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, login.findViewById(R.id.lyt_background_task_progress_bar).getVisibility());
		TestSupport.drainTasks();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
		// input is free again: the coupon now logs in
		tap(login, TestSupport.COUPON);
		next(login, CompanyWelcomeActivity.class);
	}

	@Test
	public void noNetworkShowsErrorDialog() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the check fails at once and the network-error dialog appears.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity login = login();
		tap(login, TestSupport.COUPON);
		assertEquals(app.getString(R.string.msg_network_error), dialogText());
		TestSupport.drainTasks();
		assertNull(shadowOf(login).getNextStartedActivity());
		acceptDialog();
		// Accepting the dialog only dismisses it; the login screen stays open for another try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void wrongCouponShowsServerStatusTextThenRetryWorks() throws Exception {
		LoginActivity login = login();
		tap(login, "NOT-A-COUPON");
		TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
		// An unknown coupon gets status 404 from the server, shown through the general status
		// message with the code filled in.
		assertEquals(app.getString(R.string.status_message_general, 404), dialogText());
		assertEquals(View.GONE, login.findViewById(R.id.lyt_background_task_progress_bar).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
		acceptDialog();
		tap(login, TestSupport.COUPON);
		next(login, CompanyWelcomeActivity.class);
	}

	@Test
	public void secondTapWhileLoginRunsIsIgnored() throws Exception {
		LoginActivity login = login();
		tap(login, TestSupport.COUPON);
		// The second press comes while the first login is still running. Only one welcome screen
		// may start, as the drained queue shows afterwards.
		login.findViewById(R.id.btn_login).performClick();
		next(login, CompanyWelcomeActivity.class);
		TestSupport.drainTasks();
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void joinedDeviceGoesBackToBriefOrReloadsChangedGameOrStartsOver() throws Exception {
		// A device already joined to game 1 returns to that game's brief, with the engine running
		// and the game's images still cached.
		GameSetup.joinGame(app, device, 1);
		LoginActivity login = login();
		tap(login, TestSupport.COUPON);
		next(login, GameBriefActivity.class);
		assertTrue(GameEngineHelper.isRunningGame());
		assertNotNull(BitmapFileCache.INSTANCE.get("game_1.png"));

		// the game changed on the server since its images were loaded
		Settings settings = PersistenceManager.getSettings(app);
		Calendar loaded = settings.getGame().getLocalUpdate();
		assertNotNull(loaded);
		// Setting the stored last update one day back makes the server's copy newer. Login must
		// then clear the cached images and send the device to the loading screen, keeping the
		// earlier local update time.
		Calendar older = (Calendar) settings.getGame().getLastUpdate().clone();
		older.add(Calendar.DAY_OF_MONTH, -1);
		settings.getGame().setLastUpdate(older);
		PersistenceManager.setSettings(app, settings);
		login = login();
		tap(login, TestSupport.COUPON);
		next(login, LoadGameResourcesActivity.class);
		assertNull(BitmapFileCache.INSTANCE.get("game_1.png"));
		Game stored = PersistenceManager.getSettings(app).getGame();
		assertEquals(loaded, stored.getLocalUpdate());

		// no stored game here (new install): welcomed again with a fresh start
		PersistenceManager.setSettings(app, new Settings());
		login = login();
		tap(login, TestSupport.COUPON);
		next(login, CompanyWelcomeActivity.class);
		assertNull(PersistenceManager.getSettings(app).getGame());
	}

	@Test
	public void eventNotStartedShowsWaitingScreenWithStartDate() throws Exception {
		// The dates are formatted in the default time zone. It is forced to UTC for the expected
		// text and restored in finally.
		TimeZone zone = TimeZone.getDefault();
		TestSupport.control().setEventDates(4102444800L, 4133980800L); // 2100-01-01 .. 2101-01-01 UTC
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			LoginActivity login = login();
			tap(login, TestSupport.COUPON);
			GameEventWaitingActivity waiting = start(GameEventWaitingActivity.class, next(login, GameEventWaitingActivity.class));
			assertTrue(login.isFinishing());
			// The waiting screen shows the event's start in this exact format.
			assertEquals("Friday 1 january 2100 00:00 h", text(waiting, R.id.txt_waiting_description));
			assertEquals("Harbourside Outings", text(waiting, R.id.txt_company_name));
			assertEquals("One afternoon, two walks, many questions.", text(waiting, R.id.txt_game_event_description));
			backToLogin(waiting);
		} finally {
			TimeZone.setDefault(zone);
			TestSupport.control().setEventDates(START, END);
		}
	}

	@Test
	public void endedEventShowsTeamSummaryForJoinedDeviceElseEventSummary() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		GameSetup.joinGame(app, device, 1);
		TestSupport.control().setEventDates(946684800L, 978307200L); // 2000-01-01 .. 2001-01-01 UTC
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			LoginActivity login = login();
			tap(login, TestSupport.COUPON);
			TeamSummaryActivity team = start(TeamSummaryActivity.class, next(login, TeamSummaryActivity.class));
			assertEquals("The event ended: Monday 1 january 2001 00:00 h", text(team, R.id.txt_summary_description));
			// The team was saved under the device id, so the title carries it. Game 1's three
			// quizzes are all pending and none is answered, so the score is 0.
			assertEquals("Team " + device + " - results", text(team, R.id.txt_game_summary_team_title));
			assertEquals("0", text(team, R.id.txt_game_summary_team_score));
			assertEquals("3", text(team, R.id.txt_quiz_count_pending_all));
			assertEquals("0", text(team, R.id.txt_quiz_count_ok));
			backToLogin(team);

			// A new device id and a cleared engine mean no team, so the ended event shows the
			// event summary instead.
			TestSupport.setDeviceId(device + "-new");
			GameEngineHelper.clear(app);
			login = login();
			tap(login, TestSupport.COUPON);
			GameEventSummaryActivity event = start(GameEventSummaryActivity.class, next(login, GameEventSummaryActivity.class));
			assertEquals("The event ended: Monday 1 january 2001 00:00 h", text(event, R.id.txt_summary_description));
			assertEquals("Harbourside Outings", text(event, R.id.txt_company_name));
			backToLogin(event);
		} finally {
			TimeZone.setDefault(zone);
			TestSupport.control().setEventDates(START, END);
		}
	}

	@Test
	public void showMessageExtraShowsStatusDialogAndResetsState() throws Exception {
		// Stores a game and a coupon first, so the next lines can show that the extra clears both.
		Settings settings = new Settings();
		settings.setGame(new Game());
		PersistenceManager.setSettings(app, settings);
		GameEngineHelper.saveGameEventData(device, TestSupport.COUPON, null, null);

		// The extra LOGIN_SHOW_MESSAGE with 3000 makes the screen clear its state at once and show
		// status_message_3000 shortly after, which is why the looper is advanced first.
		LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("LOGIN_SHOW_MESSAGE", 3000));
		assertNull(PersistenceManager.getSettings(app).getGame());
		assertNull(GameEngineHelper.getCoupon());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(app.getString(R.string.status_message_3000), dialogText());
		acceptDialog();
		assertFalse(login.isFinishing());
	}

	@Test
	public void tutorialWalksFifteenScreensThenLoginOrGame() throws Exception {
		// The fifteen tutorial screens in the order they must appear, each started from the one
		// before it.
		Class<?>[] chain = { TutorialLoginActivity.class, TutorialTeamSettingActivity.class, TutorialGameSelectionActivity.class,
				TutorialGameBriefActivity.class, TutorialGameMarkersActivity.class, TutorialGameMapActivity.class,
				TutorialGameTeamActivity.class, TutorialQuizPageActivity.class, TutorialQuizPageAnswerActivity.class,
				TutorialQuizChallengeActivity.class, TutorialQuizAnsweredActivity.class, TutorialIncommingMessageActivity.class,
				TutorialFinishMarkerActivity.class, TutorialFinishGameActivity.class, TutorialEndTutorialActivity.class };
		Activity screen = login();
		screen.findViewById(R.id.txt_login_tutorial).performClick();
		// Each screen must finish as it starts the next one. Every screen uses txt_next_screen
		// except the last, which uses txt_start.
		for (Class<?> c : chain) {
			Intent i = next(screen, c);
			assertTrue(screen.isFinishing());
			@SuppressWarnings("unchecked")
			Activity s = start((Class<Activity>) c, i);
			screen = s;
			View link = screen.findViewById(c == TutorialEndTutorialActivity.class ? R.id.txt_start : R.id.txt_next_screen);
			link.performClick();
		}
		// With no coupon saved, the tutorial's end returns to login.
		next(screen, LoginActivity.class);

		// with a coupon (the game's tutorial link) the end goes back to the game
		GameEngineHelper.saveGameEventData(device, TestSupport.COUPON, null, null);
		TutorialEndTutorialActivity end = start(TutorialEndTutorialActivity.class, new Intent(app, TutorialEndTutorialActivity.class));
		end.findViewById(R.id.txt_start).performClick();
		next(end, GameActivity.class);
	}

	@Test
	public void refusedPermissionsOrBrokenCacheEndInDialogThatClosesLogin() throws Exception {
		shadowOf(app).denyPermissions(PERMISSIONS);
		LoginActivity login = login();
		int[] refused = new int[PERMISSIONS.length];
		java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
		// Camera alone granted with the rest refused still counts as refused.
		refused[0] = PackageManager.PERMISSION_GRANTED; // the camera alone is not enough
		assertEquals(LoginActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, shadowOf(login).getLastRequestedPermission().requestCode);
		// Asking for permissions shows up on the shadow as a started Intent with
		// ACTION_REQUEST_PERMISSIONS. It is popped here so it does not stay in the queue.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(login).getNextStartedActivity().getAction());
		login.onRequestPermissionsResult(LoginActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, PERMISSIONS, refused);
		assertEquals(app.getString(R.string.msg_permissions_not_granted_error), dialogText());
		acceptDialog();
		assertTrue(login.isFinishing());

		// a file where the cache folder belongs keeps the cache from starting
		shadowOf(app).grantPermissions(PERMISSIONS);
		// A plain file named like the cache folder stops the cache from starting. The login screen
		// then shows the cache error, ignores the coupon and closes on accept. finally deletes the
		// file so later tests can start their cache.
		File blocker = new File(app.getCacheDir(), "triviographyv2_cache");
		assertTrue(blocker.createNewFile());
		try {
			login = login();
			assertEquals(app.getString(R.string.msg_cache_initialization_error), dialogText());
			tap(login, TestSupport.COUPON);
			TestSupport.drainTasks();
			assertNull(shadowOf(login).getNextStartedActivity());
			acceptDialog();
			assertTrue(login.isFinishing());
		} finally {
			blocker.delete();
		}
	}
}
