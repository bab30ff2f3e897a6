/*
 * Shows the selected game's name, description and cached image. On the accept button it either
 * opens the game screen or first asks the backend to join the game for the current team. The game,
 * event, coupon and team are read from static service and helper calls. Joining shows a progress
 * overlay and runs a GamesJoinTask with the codes as string parameters. OnGameJoinCompleted then
 * either records the running game and opens GameActivity, or shows an error dialog whose button
 * finishes this screen. The image is only read from BitmapFileCache here; nothing in this class
 * fetches it.
 */
package com.dalnolia.android.triviographyopenteam.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnolia.android.Log;
import com.dalnolia.android.bitmap.cache.BitmapFileCache;
import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.common.Commons;
import com.dalnolia.android.triviographyopenteam.dialog.CommonDialogs;
import com.dalnolia.android.triviographyopenteam.font.FontUtils;
import com.dalnolia.android.triviographyopenteam.game.GameEngineHelper;
import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.sao.model.GameJoinResponse;
import com.dalnolia.android.triviographyopenteam.sao.task.GamesJoinTask;
import com.dalnolia.android.triviographyopenteam.service.GameEventsService;
import com.dalnolia.android.triviographyopenteam.service.GamesService;
import com.dalnolia.android.triviographyopenteam.service.TeamsService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GameBriefActivity extends Activity implements GamesJoinTask.GamesJoinCallback {
	private static final String TAG = GameBriefActivity.class.getCanonicalName();

	private Dialog dialog = null;
	private LinearLayout lyt_background_task_progress_bar;
	private ImageView img_loading_progress;
	private TextView txt_game_name;
	private TextView txt_game_description;
	private ImageView img_game_image;
	private ImageButton image_game_accept;
	/**
	 * imageName and bitmap are fields so that the delayed Runnable in showGameInformation can read
	 * the bitmap after init has returned.
	 */
	private String imageName;
	private Bitmap bitmap;
	/**
	 * Called when the activity is first created.
	 */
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

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * setContentView comes first so findViewById can resolve the ids. showGameInformation runs
	 * after the views are found, because it and its delayed Runnable write to them.
	 */
	private void init(Bundle savedInstanceState) {
		setContentView(R.layout.game_brief_layout);
		
		lyt_background_task_progress_bar = (LinearLayout) this
				.findViewById(R.id.lyt_background_task_progress_bar);
		img_loading_progress = (ImageView) this
				.findViewById(R.id.img_loading_progress);

		txt_game_name = (TextView) this.findViewById(R.id.txt_game_name);
		txt_game_description = (TextView) this
				.findViewById(R.id.txt_game_description);
		img_game_image = (ImageView) this
				.findViewById(R.id.img_game_image);

		image_game_accept = (ImageButton) this
				.findViewById(R.id.image_game_accept);
		image_game_accept.setOnClickListener(btnGamesListener);
		
		showGameInformation();

		// The layout root gets the regular font and the headline then gets the extra-bold one.
		// Because the headline call runs second, it has the last word for that view.
		ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getWindow()
				.getDecorView().findViewById(android.R.id.content))
				.getChildAt(0);
		FontUtils fontUtils = new FontUtils(getBaseContext(),
				"fonts/OpenSans-Regular.ttf");
		fontUtils.updateFonts(viewGroup);
		
		TextView txtHeadline = (TextView) this
				.findViewById(R.id.txtHeadline);
		fontUtils = new FontUtils(getBaseContext(),
				"fonts/OpenSans-ExtraBold.ttf");
		fontUtils.updateFonts(txtHeadline);
	}

	/*** ACTION LISTENERS ***/

	View.OnClickListener btnGamesListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			// If GameEngineHelper already reports a running game, the join request is skipped and
			// the game screen opens directly. Otherwise the event, coupon, game and team codes are
			// read at click time and passed to joinGame.
			if (GameEngineHelper.isRunningGame()) {//Game already joined
				switchToGameActivity();
			} else { //Tries to join the game with the associated team							
				joinGame(GameEventsService.get().getCode(),GameEngineHelper.getCoupon(),GamesService.getActualGame().getCode(),TeamsService.getActualTeam().getCode());
			}
		}		
	};
	
	View.OnClickListener closeCriticalDialogOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			leaveTheApp();
		}
	};
	
	/**
	 * The transition is set right after startActivity so it applies to this switch. finish drops
	 * this screen from the back stack.
	 */
	private void switchToGameActivity() {
		final Intent intent = new Intent(this,
				GameActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.right_to_left_in,
				R.anim.right_to_left_out);
		finish();
	}
	
	protected void joinGame(int gameEventCode,String coupon, int gameCode, int teamCode) {
		Log.d(TAG, "joinGame");

		// The overlay's image background is cast to AnimationDrawable and started, so that view's
		// background must be an animation drawable or the cast fails.
		this.lyt_background_task_progress_bar
				.setVisibility(LinearLayout.VISIBLE);
		((AnimationDrawable) this.img_loading_progress.getBackground())
				.start();

		GamesJoinTask task = new GamesJoinTask(this);
		task.setListener(this);

		Map<String, String> params = new HashMap<String, String>();
		// Integer codes are sent as decimal strings, for example gameCode 42 becomes "42", while
		// the coupon goes in unchanged. The result comes back through OnGameJoinCompleted because
		// the activity is the listener.
		params.put("GAME_EVENT_CODE", String.valueOf(gameEventCode));
		params.put("COUPON", coupon);
		params.put("GAME_CODE", String.valueOf(gameCode));
		params.put("TEAM_CODE", String.valueOf(teamCode));
		task.execute(params);
	}

	/**
	 * If reading the cached bitmap throws IOException, a critical dialog is shown whose button
	 * finishes the activity. In that case bitmap keeps its earlier value, which is null on first
	 * creation, so "Bitmap is null" is logged as well.
	 */
	private void showGameInformation() {
		final Game game = GamesService.getActualGame();
		this.txt_game_name.setText(game.getName());
		this.txt_game_description.setText(game.getDescription());
		imageName = game.getImage();
		try {
			bitmap = BitmapFileCache.INSTANCE.get(imageName);
		} catch (IOException e) {
			Log.e(TAG, "Error showing cached image");
			Log.e(TAG, e.toString());
			e.printStackTrace();
			final String message = getString(R.string.msg_retrieveing_cached_resource_error);
			dialog = CommonDialogs
					.showMessageDialog(this, getString(R.string.msg_title_error),
							message, closeCriticalDialogOnClickListener);
		}
		if (bitmap != null) {								
			Log.d(TAG, "imageName : " + imageName);
			Log.d(TAG, "width : "+ bitmap.getWidth() + " - height : "  + bitmap.getHeight());
			// The Handler is created on the thread running init, the main thread, so the Runnable
			// sets the image there 500 ms later. It reads the bitmap field at the moment it runs.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					img_game_image.setImageBitmap(bitmap);
				}
			}, 500);			
		} else {
			Log.e(TAG, "Bitmap is null");
		}
	}	
	
	/*** LOGGING OUT AND EXITING ***/

	/**
	 * Exits the application.
	 * 
	 */
	protected void leaveTheApp() {
		// Only this activity is finished; this is the last step of the critical-dialog handler.
		Log.e(TAG, "Leaving app");
		this.finish();
	}

	/*** END: LOGGING OUT AND EXITING ***/

	/** TASK CALLBACKS **/

	
	@Override
	public void OnGameJoinCompleted(final GameJoinResponse gameJoinResponse) {
		Log.d(TAG, "OnGameJoinCompleted");
		
		// The overlay is hidden for both outcomes, before the response is checked.
		this.lyt_background_task_progress_bar
		.setVisibility(LinearLayout.GONE);

		// Success needs a non-null response whose status is the string "0". The running-game flag
		// is then set, the team returned by the backend replaces the actual team, and the quiz
		// answer control is generated before GameActivity starts. Any other status, for example
		// "1", takes the error branch.
		if ((gameJoinResponse != null)
				&& ("0".equals(gameJoinResponse.getStatus()))) {	
			GameEngineHelper.setRunningGame(true);
			TeamsService.setActualTeam(gameJoinResponse.getTeam());
			GameEngineHelper.generateQuizAnswerControl();
			switchToGameActivity();						
		} else {
			// A response with any other status gets a message looked up from its code by
			// Commons.getStatusMessage. A null response gets the generic join error text.
			String message = (gameJoinResponse != null)?Commons.getStatusMessage(this, gameJoinResponse.getCode()):getString(R.string.msg_backend_join_game_error);			
			dialog = CommonDialogs
					.showMessageDialog(this, getString(R.string.msg_title_error),
							message, closeCriticalDialogOnClickListener);
		}
	}	

	
}
