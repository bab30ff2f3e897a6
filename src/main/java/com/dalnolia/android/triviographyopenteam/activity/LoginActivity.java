/*
 * Runs the login screen. It checks the runtime permissions and prepares the bitmap file cache,
 * then sends the device id and the typed coupon to a background login task and picks the next
 * screen from the reply status. init runs on create: it reads an optional status code from the
 * intent, wires the views and fonts, clears game engine state, and either starts the cache at once
 * or waits for the permission callback. A shared blockInput flag stops overlapping taps, and the
 * shared dialog field holds whichever dialog is showing so that the close listeners can dismiss
 * it.
 */
package com.dalnolia.android.triviographyopenteam.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnolia.android.Log;
import com.dalnolia.android.bitmap.cache.BitmapFileCache;
import com.dalnolia.android.device.DeviceUtils;
import com.dalnolia.android.keyboard.KeyboardUtils;
import com.dalnolia.android.network.CheckServices;
import com.dalnolia.android.string.StringUtils;
import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.activity.tutorial.TutorialLoginActivity;
import com.dalnolia.android.triviographyopenteam.common.Commons;
import com.dalnolia.android.triviographyopenteam.common.PersistenceManager;
import com.dalnolia.android.triviographyopenteam.common.Settings;
import com.dalnolia.android.triviographyopenteam.dialog.CommonDialogs;
import com.dalnolia.android.triviographyopenteam.font.FontUtils;
import com.dalnolia.android.triviographyopenteam.game.GameEngineHelper;
import com.dalnolia.android.triviographyopenteam.sao.model.GameEventLoginResponse;
import com.dalnolia.android.triviographyopenteam.sao.task.GameEventLoginTask;
import com.dalnolia.android.triviographyopenteam.service.GamesService;
import com.dalnolia.android.triviographyopenteam.service.MessagesService;
import com.dalnolia.android.triviographyopenteam.service.TeamsService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both the login task result and the permission result are delivered back to this activity through
 * the two implemented callbacks.
 */
public class LoginActivity extends Activity implements GameEventLoginTask.GameEventLoginCallback, ActivityCompat.OnRequestPermissionsResultCallback {

	private static final String TAG = LoginActivity.class.getCanonicalName();
	private Button btn_login;
	private EditText edt_password;
	private LinearLayout lyt_background_task_progress_bar;
	private ImageView img_loading_progress;

	private TextView txt_login_tutorial;
	private ImageView img_login_tutorial;

	private TextView txt_login_title;

	/**
	 * Set while a login request, a screen switch or a critical error is pending. The tutorial and
	 * login listeners return early while it is true.
	 */
	private boolean blockInput = false;

	/**
	 * Shared by the tutorial text and the tutorial image. The first tap blocks input, hides the
	 * keyboard and leaves for the tutorial, which also finishes this activity.
	 */
	View.OnClickListener tutorialListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (blockInput)
				return;
			blockInput = true;
			KeyboardUtils.hideSoftKeyboard(LoginActivity.this);
			switchToTutorialActivity();
		}
	};

	private Dialog dialog = null;
	/**
	 * Dismisses whatever dialog was last stored in the dialog field and re-enables input. It is
	 * only attached to dialogs whose return value was assigned to that field.
	 */
	View.OnClickListener closeDialogOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			dialog.dismiss();
			blockInput = false;
		}
	};

	View.OnClickListener btnLoginListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The network check runs before the blockInput check. An offline tap therefore shows
			// the error even while input is blocked, and it leaves blockInput unchanged.
			if (!CheckServices.isNetworkConnected(LoginActivity.this)) {
				String mensaje = getString(R.string.msg_network_error);
				dialog = CommonDialogs.showMessageDialog(LoginActivity.this, getString(R.string.msg_title_error),
						mensaje, closeDialogOnClickListener);
				return;
			}

			if (blockInput)
				return;
			blockInput = true;

			KeyboardUtils.hideSoftKeyboard(LoginActivity.this);
			processLogin();
		}
	};

	/**
	 * Used for failures the screen cannot get past, such as a cache failure or denied permissions.
	 * It closes the activity instead of re-enabling input.
	 */
	View.OnClickListener closeCriticalDialogOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			dialog.dismiss();
			LoginActivity.this.finish();
		}
	};

	/**
	 * Status code taken from the intent extra. Zero means no message is shown on open.
	 */
	private int showMessage = 0;
	/**
	 * The permission state starts as waiting and not granted. init sets these fields when
	 * permissions are already held, and the permission callback sets them otherwise.
	 */
	private boolean waitingForPermissions = true;
	private boolean permissionsGranted = false;
	private String deviceId;
	private String gameEventCoupon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void init(Bundle savedInstanceState) {
		// Must run before the check on showMessage further down, because it is what fills that
		// field.
		getParametersFromIntent();

		setContentView(R.layout.login_layout);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		lyt_background_task_progress_bar = (LinearLayout) findViewById(R.id.lyt_background_task_progress_bar);
		img_loading_progress = (ImageView) findViewById(R.id.img_loading_progress);

		txt_login_tutorial = (TextView) findViewById(R.id.txt_login_tutorial);
		txt_login_tutorial.setOnClickListener(tutorialListener);
		img_login_tutorial = (ImageView) findViewById(R.id.img_login_tutorial);
		img_login_tutorial.setOnClickListener(tutorialListener);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(btnLoginListener);

		edt_password = (EditText) findViewById(R.id.edt_password);
		// A boolean resource decides whether the password field is pre-filled from a string
		// resource.
		if (getResources().getBoolean(R.bool.auto_fill_forms)) {
			edt_password.setText(getString(R.string.password));
		}

		txt_login_title = (TextView) findViewById(R.id.txt_login_title);

		FontUtils regularFontUtils = new FontUtils(this.getBaseContext(), "fonts/OpenSans-Regular.ttf");
		// The regular font is applied to the whole view tree starting at the root. The bold font
		// is applied afterwards to the title only, so the title ends up bold.
		ViewGroup mainViewGroup = (ViewGroup) this.getWindow().getDecorView()
				.findViewById(android.R.id.content)
				.getRootView();
		regularFontUtils.updateFonts(mainViewGroup);

		FontUtils boldFontUtils = new FontUtils(this.getBaseContext(), "fonts/OpenSans-Bold.ttf");
		boldFontUtils.updateFonts(txt_login_title);

		if (showMessage != 0) {
			Handler handler = new Handler();
			// The status dialog is posted to run 200 ms later rather than shown directly from
			// init. Commons turns the numeric code into the message text.
			handler.postDelayed(new Runnable() {

				public void run() {
					String mensaje = Commons.getStatusMessage(LoginActivity.this, showMessage);
					dialog = CommonDialogs.showMessageDialog(LoginActivity.this, getString(R.string.msg_title_error), mensaje,
							closeDialogOnClickListener);
				}
			}, 200);
		}

		GameEngineHelper.clear();

		displayVersionInformation();

		// Returns true only when all five permissions are already held. Otherwise a request is
		// sent, and the cache waits for onRequestPermissionsResult.
		permissionsGranted = checkPermissions();

		if (permissionsGranted) {
			waitingForPermissions = false;
			initializeCache();
		}
	}

	/**
	 * Builds text such as "Ver 2.1 Build 14" from versionName 2.1 and versionCode 14. If the
	 * package lookup fails, both parts stay empty.
	 */
	private void displayVersionInformation() {
		TextView txt_brand_release_version = (TextView) findViewById(R.id.txt_brand_release_version);
		String appName = getString(R.string.app_name);
		String versionName = "";
		String versionCode = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = String.valueOf(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String version = "Ver ".concat(versionName).concat(" Build ").concat(versionCode);

		txt_brand_release_version.setText(version);
	}

	/**
	 * If the cache fails to initialize, input stays blocked for good and the only way out is the
	 * critical dialog, whose button finishes the activity.
	 */
	private void initializeCache() {
		if (!BitmapFileCache.INSTANCE.init(this, "triviographyv2_cache")) {
			blockInput = true;
			String mensaje = getString(R.string.msg_cache_initialization_error);
			dialog = CommonDialogs.showMessageDialog(LoginActivity.this, getString(R.string.msg_title_error), mensaje,
					closeCriticalDialogOnClickListener);
		}
	}

	/**
	 * Request code passed with the permission request and matched again in
	 * onRequestPermissionsResult.
	 */
	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

	/**
	 * Collects each of the five permissions that is not yet granted. If any are missing, it shows
	 * the spinner and asks for all of them in one request; the spinner stays visible until the
	 * callback hides it.
	 */
	private boolean checkPermissions() {
		int cameraPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		int writeExternalStoragePermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int accessCoarseLocationPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
		int accessFineLocationPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		int readPhoneStatePermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

		List<String> listPermissionsNeeded = new ArrayList<String>();

		if (cameraPermissionResult != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.CAMERA);
		}
		if (writeExternalStoragePermissionResult != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (accessFineLocationPermissionResult != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (accessCoarseLocationPermissionResult != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}
		if (readPhoneStatePermissionResult != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (!listPermissionsNeeded.isEmpty()) {
			lyt_background_task_progress_bar.setVisibility(View.VISIBLE);
			((AnimationDrawable) img_loading_progress.getBackground()).start();

			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
					REQUEST_ID_MULTIPLE_PERMISSIONS);
			return false;
		}
		return true;
	}

	/**
	 * Only when the LOGIN_SHOW_MESSAGE extra is present is the code stored and the game engine
	 * cleared with this context. A missing bundle or key leaves showMessage at 0.
	 */
	private void getParametersFromIntent() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("LOGIN_SHOW_MESSAGE")) {
				showMessage = extras.getInt("LOGIN_SHOW_MESSAGE");

				GameEngineHelper.clear(this);
			}
		}
	}

	/**
	 * Each switch method starts the next screen with a right-to-left slide and then finishes this
	 * activity, so going back does not return to the login.
	 */
	private void switchToCompanyWelcomeActivity() {
		Intent i = new Intent(this, CompanyWelcomeActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		finish();
	}

	/**
	 * The device id and coupon are kept in fields because the login callback saves them with the
	 * game event data. An empty value on either shows an error and re-enables input; only the
	 * password error is tied to the password field.
	 */
	protected void processLogin() {
		deviceId = DeviceUtils.getDeviceId(this);
		gameEventCoupon = edt_password.getText().toString();

		if (StringUtils.isEmpty(deviceId)) {
			CommonDialogs.showMessageError(this, null, getString(R.string.msg_login_error_device_id));
			blockInput = false;
			return;
		}
		if (StringUtils.isEmpty(gameEventCoupon)) {
			String mensaje = getString(R.string.msg_login_error_password);
			CommonDialogs.showMessageError(this, edt_password, mensaje);
			blockInput = false;
			return;
		}

		gameEventlogin(deviceId, gameEventCoupon);
	}

	/**
	 * Shows the animated spinner and starts the task with the device id and coupon under fixed
	 * keys. The result comes back in OnGameEventLoginCompleted.
	 */
	protected void gameEventlogin(String deviceId, String couponCode) {
		Log.d(TAG, "gameEventlogin");
		lyt_background_task_progress_bar.setVisibility(View.VISIBLE);
		((AnimationDrawable) img_loading_progress.getBackground()).start();

		GameEventLoginTask task = new GameEventLoginTask(this);
		task.setListener(this);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("GAME_EVENT_DEVICE_ID", deviceId);
		parameters.put("GAME_EVENT_COUPON", couponCode);
		task.execute(parameters);
	}

	/**
	 * Status "0" is success. If the reply has a game, it resumes that game or resets everything,
	 * depending on the stored settings. Without a game it resets the cache, settings, teams and
	 * messages and goes to the company welcome screen. Other statuses lead to the waiting screen,
	 * a summary screen or an error dialog.
	 */
	@Override
	public void OnGameEventLoginCompleted(GameEventLoginResponse response) {
		Log.d(TAG, "OnUserLoginCompleted");

		// Hidden on every outcome, before the status is checked.
		lyt_background_task_progress_bar.setVisibility(View.GONE);

		if (response != null && "0".equals(response.getStatus())) {

			GameEngineHelper.saveGameEventData(deviceId, gameEventCoupon, response.getGameEvent(), response.getCompany());

			// A game in a successful reply means the team resumes that game through backToGame.
			if (response.getGame() != null) {
				GameEngineHelper.backToGame(response.getGame(), response.getTeam());
				MessagesService.clearAll();

				// Both earlier timestamps stay null unless the stored settings hold a game with
				// the same code.
				Calendar previousLocalUpdate = null;
				Calendar previousLastUpdate = null;
				Settings settings = null;
				try {
					settings = PersistenceManager.getSettings(this);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				// Unreadable stored settings are treated like a different game
				if (settings != null && settings.getGame() != null && settings.getGame().getCode() == response.getGame().getCode()) {

					if (settings.getGame().getLocalUpdate() != null) {
						// Copies are taken before the stored game is replaced by the game from the
						// reply.
						previousLocalUpdate = (Calendar) settings.getGame().getLocalUpdate().clone();
					}
					if (settings.getGame().getLastUpdate() != null) {
						previousLastUpdate = (Calendar) settings.getGame().getLastUpdate().clone();
					}

					// The game from the reply inherits the stored local update time, so the record
					// of the last local load survives the replacement.
					response.getGame().setLocalUpdate(previousLocalUpdate);

					try {
						settings.setGame(response.getGame());
						PersistenceManager.setSettings(this, settings);
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Compares the earlier local and last update times with the last update of the
					// current game from GamesService. True clears the bitmap cache and reloads
					// resources; false goes straight to the game brief.
					boolean needsUpdate = GameEngineHelper.checkGameNeedsUpdate(this, previousLocalUpdate, previousLastUpdate,
							GamesService.getActualGame().getLastUpdate());

					if (needsUpdate) {

						BitmapFileCache.INSTANCE.clear();

						switchToLoadGameResourcesActivity();
					} else {

						switchToGameBriefActivity();
					}

				} else {
					// Stored settings are missing, unreadable or for another game: the game and
					// running flag backToGame set, settings, teams, messages and cached bitmaps
					// are all reset before welcoming the company, so the team goes on through the
					// game list, the resource load and the brief.
					GamesService.setActualGame(null);
					GameEngineHelper.setRunningGame(false);
					BitmapFileCache.INSTANCE.clear();

					settings = new Settings();
					try {
						PersistenceManager.setSettings(this, settings);
					} catch (IOException e) {
						e.printStackTrace();
					}
					TeamsService.clearAll();
					MessagesService.clearAll();

					switchToCompanyWelcomeActivity();
				}

			} else {
				// A successful login with no game resets the bitmap cache, the stored settings,
				// teams and messages before the company welcome screen.
				BitmapFileCache.INSTANCE.clear();

				Settings settings = new Settings();
				try {
					PersistenceManager.setSettings(this, settings);
				} catch (IOException e) {
					e.printStackTrace();
				}
				TeamsService.clearAll();
				MessagesService.clearAll();

				switchToCompanyWelcomeActivity();
			}
		} else {
			// Error en el login
			String mensaje = getString(R.string.msg_backend_login_error);
			if (response != null) {
				// Status "2000" means the event is pending. The event data is still saved, and the
				// return skips the blockInput reset while the activity finishes.
				if (response.getStatus().equals("2000")) {
					Log.e(TAG, "Game Event pending");

					GameEngineHelper.saveGameEventData(deviceId, gameEventCoupon, response.getGameEvent(), response.getCompany());

					switchToWaitingScreenActivity();

					return;

				} else if (response.getStatus().equals("2002")) {
					// Status "2002" means the event has ended. A reply with both a game and a team
					// restores them and shows the team summary; otherwise the event summary is
					// shown.
					Log.e(TAG, "Game Event ended");
					GameEngineHelper.saveGameEventData(deviceId, gameEventCoupon, response.getGameEvent(), response.getCompany());

					if (response.getGame() != null && response.getTeam() != null) {
						GameEngineHelper.backToGame(response.getGame(), response.getTeam());

						switchToTeamSummaryActivity();
					} else {
						switchToGameEventSummaryActivity();
					}

					return;

				} else if (response.getStatus().equals("2556")) {
					Log.e(TAG, "Game Event was disabled at the backend");

					// This status gets its own log line, but its message comes from the same
					// code-to-text mapping as the default branch.
					mensaje = Commons.getStatusMessage(this, Integer.valueOf(response.getStatus()));

				} else {
					mensaje = Commons.getStatusMessage(this, Integer.valueOf(response.getStatus()));
				}
			}
			// Also reached with a null reply, which shows the generic backend login message.
			dialog = CommonDialogs.showMessageDialog(LoginActivity.this, getString(R.string.msg_title_error), mensaje,
					closeDialogOnClickListener);
		}
		// Reached after the success paths and after the error dialog. The pending and ended
		// branches return before it.
		blockInput = false;
	}

	private void switchToGameBriefActivity() {
		Log.d(TAG, "switchToGameBriefActivity");
		Intent i = new Intent(this, GameBriefActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		finish();
	}

	private void switchToLoadGameResourcesActivity() {
		Log.d(TAG, "switchToLoadGameResourcesActivity");
		Intent i = new Intent(this, LoadGameResourcesActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		finish();
	}

	protected void switchToWaitingScreenActivity() {
		Intent i = new Intent(this, GameEventWaitingActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		finish();
	}

	protected void switchToTeamSummaryActivity() {
		Intent i = new Intent(this, TeamSummaryActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		finish();
	}

	protected void switchToGameEventSummaryActivity() {
		Intent i = new Intent(this, GameEventSummaryActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		finish();
	}

	protected void switchToTutorialActivity() {
		Intent i = new Intent(this, TutorialLoginActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		finish();
	}

	/**
	 * Only the code sent by checkPermissions is handled. If every requested permission is granted,
	 * the cache is initialized. Otherwise a critical dialog is shown, and its button finishes the
	 * activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case REQUEST_ID_MULTIPLE_PERMISSIONS:
				lyt_background_task_progress_bar.setVisibility(View.GONE);

				// An interrupted request delivers empty result arrays; every permission asked must be granted.
				boolean allGranted = grantResults.length > 0;
				// For example, results of granted then denied give true and then false, so
				// allGranted ends false. Once false, it stays false.
				for (int grantResult : grantResults) {
					allGranted = allGranted && grantResult == PackageManager.PERMISSION_GRANTED;
				}
				if (allGranted) {
					waitingForPermissions = false;
					permissionsGranted = true;
					initializeCache();
				} else {
					waitingForPermissions = false;
					permissionsGranted = false;
					String mensaje = getString(R.string.msg_permissions_not_granted_error);
					dialog = CommonDialogs.showMessageDialog(LoginActivity.this, getString(R.string.msg_title_error), mensaje,
							closeCriticalDialogOnClickListener);
				}
				break;
		}
	}
}
