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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnolia.android.Log;
import com.dalnolia.android.bitmap.cache.BitmapFileCache;
import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.common.BuildConfiguration;
import com.dalnolia.android.triviographyopenteam.common.PersistenceManager;
import com.dalnolia.android.triviographyopenteam.common.Settings;
import com.dalnolia.android.triviographyopenteam.dialog.CommonDialogs;
import com.dalnolia.android.triviographyopenteam.font.FontUtils;
import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.model.Quiz;
import com.dalnolia.android.triviographyopenteam.sao.task.ImageLoadTask;
import com.dalnolia.android.triviographyopenteam.service.GamesService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Downloads every image of the current game one at a time and stores each in BitmapFileCache under
 * its image name. It then saves the game in the settings and opens GameBriefActivity.
 */
public class LoadGameResourcesActivity extends Activity 
	implements 
		ImageLoadTask.ImageLoadCallback {

	/********/
	/* TAGS */
	/********/

	private static final String TAG = LoadGameResourcesActivity.class.getCanonicalName();

	/*************/
	/* FIELDS    */
	/*************/

	/* Variables necesarias para el interfaz de usuario */
	private Dialog dialog = null;

	/* Referencias a los elementos del interfaz de usuario que actualizan. */
	private ImageView img_loading_progress;
	private TextView txt_progress_bar;
	private TextView txt_progress_message;

	/* Referencias a los recursos */
	private List<String> resources;
	/**
	 * Index of the image now loading. It stays -1 until loadGameResources starts the chain.
	 */
	private int actualResource = -1;

	private int mProgressStatus = 0;

	/**
	 * Created with the activity on the main thread, so the delayed start below runs on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();

	/* Listeners asociados al interfaz de usuario. */

	// Tarea en background
	private Runnable startBackgroundTasks = new Runnable() {
		public void run() {

			/* Carga los resources */
			loadGameResources();
		}
	};

	/* Listeners de los diálogos fatales */

	// Sal de la app
	View.OnClickListener closeCriticalDialogOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			leaveTheApp();
		}
	};

	/*************/
	/* METHODS   */
	/*************/

	/****************************/
	/* Activity Lifecycle Stuff */
	/****************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Inicializa la actividad. */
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
	protected void onDestroy() {
		// Back during the wait closes the screen before the loading starts.
		handler.removeCallbacks(startBackgroundTasks);
		super.onDestroy();
	}

	/**************************/
	/* Common initializations */
	/**************************/

	private void init(Bundle savedInstanceState) {
		// Only a request; the VM may ignore it.
		System.gc();

		setContentView(R.layout.load_game_resources_layout);

		/* Recupera los elementos del UI */
		txt_progress_bar = (TextView)findViewById(R.id.txt_progress_bar);
		txt_progress_message = (TextView)findViewById(R.id.txt_progress_message);

		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		// Fades in over 500 ms and then reverses, forever. One visible-to-hidden cycle takes 1 s.
		anim.setDuration(500); //You can manage the time of the blink with this parameter
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		txt_progress_message.startAnimation(anim);

		img_loading_progress = (ImageView)findViewById(R.id.img_loading_progress);

		((AnimationDrawable) img_loading_progress.getBackground()).start();

		/* Soporte de fuentes */
		FontUtils fontUtils = new FontUtils(getBaseContext(),"fonts/OpenSans-Regular.ttf");
		ViewGroup vg = (ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content);		
		fontUtils.updateFonts((ViewGroup) vg.getChildAt(0));

		TextView tv = (TextView)findViewById(R.id.txtHeadline);
		fontUtils = new FontUtils(getBaseContext(),"fonts/OpenSans-ExtraBold.ttf");
		fontUtils.updateFonts(tv);

		tv = (TextView)findViewById(R.id.txt_progress_bar);
		fontUtils = new FontUtils(getBaseContext(),"fonts/OpenSans-Bold.ttf");
		fontUtils.updateFonts(tv);

		/* Inicia la carga de los recursos tras una espera */
		handler.postDelayed(startBackgroundTasks, 2000);
	}
	
	/**********************************/
	/* Carga los resources del juego  */
	/**********************************/

	/*
	 * Carga el game
	 */
	public void loadGameResources() {
		// Progress is reset and the list is rebuilt each time this runs. The game image is always
		// added, so the list is never empty when a game exists.
		Log.d(TAG, "loadGameResources");
		
		initProgressStatus();

		/* Crea la lista de recursos */
		createResourcesList();
		
		if (resources.size() > 0) {
			/* Inicia la carga de los recursos */
			actualResource = 0;
			loadResource();
		}
	}
	
	private void initProgressStatus() {
		mProgressStatus = 0;
		txt_progress_bar.setText(String.valueOf(mProgressStatus) + "%");
	}
	
	private void updateProgressStatus() {
		// Multiplying before dividing keeps integer division from giving 0. With actualResource 1
		// of 3 (one image done), the result is 100*1/3 = 33%.
		mProgressStatus = (100 * actualResource / resources.size());
		txt_progress_bar.setText(String.valueOf(mProgressStatus)  + "%");
	}

	private void createResourcesList() {
		/* Recupera el game */
		Game game = GamesService.getActualGame();
		/* Crea la lista de recursos */
		resources = new ArrayList<String>();
		
		// The game image is always entry 0, then the goal image if present, then two images per
		// quiz. With a goal and 3 quizzes the list has 8 entries.
		resources.add(game.getImage());
		
		if (game.getGoal()!=null)
			resources.add(game.getGoal().getImage());

		for (Quiz quiz: game.getQuizzes()) {
			resources.add(quiz.getImage());
			resources.add(quiz.getQuizImage());
		}
	}

	private void loadResource() {
		// Also keeps an out-of-range index from reaching resources.get.
		if (resources != null && actualResource < resources.size()) {
			ImageLoadTask backgroundTaskImageLoad = new ImageLoadTask(this);
			backgroundTaskImageLoad.setListener(this);

			/* Parametros de entrada */
			Map<String, String> inputParams = new HashMap<String, String>();

			inputParams.put("ASSETS_URL", BuildConfiguration.getAssetsEndpoint(this));
			inputParams.put("IMAGE_NAME", resources.get(actualResource));

			//Ejecuta la tarea en background
			backgroundTaskImageLoad.execute(inputParams);
		}
	}

	/************************/
	/*                      */
	/* Backend access tasks */
	/*                      */
	/************************/

	/************************/
	/* Backend callbacks    */
	/************************/

	@Override
	public void OnImageLoaded(String imageName, Bitmap bitmap) {
		// The cache key comes from resources.get(actualResource), not from imageName. This holds
		// only because a single load is in flight at a time.
		Log.d(TAG, "OnImageLoaded");

		// A null bitmap stops the chain at once. No further images load and the dialog closes the
		// activity.
		if (bitmap != null) {
			/* Guarda el elemento */
			try {
				// A failed store shows the error dialog and stops the loading; the dialog closes the
				// activity.
				BitmapFileCache.INSTANCE.put(resources.get(actualResource), bitmap);
			} catch (IOException e) {
				e.printStackTrace();
				showErrorStoringDataDialog();
				return;
			}

			/* Carga el siguiente recurso */
			actualResource++;
			// The next load starts only after this one finished, which keeps actualResource in
			// step with the callback.
			if (actualResource < resources.size()) {
				updateProgressStatus();
				loadResource();
			} else {
				if (updateGameInformation()) {
					/* Salta a la pantalla inicial del juego */
					switchToGameBriefActivity();
				}
			}
		} else {
			/* Hay un error cargando el recurso */
			showErrorLoadingResourcesDialog();
		}
	}

	private boolean updateGameInformation() {
		try {
			// Saves the game together with its load time in UTC. On IOException or
			// ClassNotFoundException the storing error is shown and GameBriefActivity is not opened.
			Settings settings = PersistenceManager.getSettings(this);
			settings.setGame(GamesService.getActualGame());
			settings.getGame().setLocalUpdate(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
			PersistenceManager.setSettings(this, settings);
			return true;
		} catch (IOException ioex) {
			ioex.printStackTrace();
		} catch (ClassNotFoundException cnfex) {
			cnfex.printStackTrace();
		}
		showErrorStoringDataDialog();
		return false;
	}

	/*************************/
	/*                       */
	/* Application lifecycle */
	/*                       */
	/*************************/

	/* Cierra la applicacion */
	protected void leaveTheApp() {
		Log.e(TAG, "Leaving app");
		finish();
	}

	/*
	 * Indica que hay un error cargando los recursos
	 * 
	 * Muestra el error al usuario y finaliza la ejecución.
	 */
	private void showErrorLoadingResourcesDialog() {
		String errorMessage = getString(R.string.msg_loading_resources_error);

		/* Indica el error al usuario */
		dialog = CommonDialogs.showMessageDialog(
				this
				, getString(R.string.msg_title_error)
				, errorMessage
				, closeCriticalDialogOnClickListener
				);
	}

	private void showErrorStoringDataDialog() {
		String errorMessage = getString(R.string.msg_storing_data_error);

		/* Indica el error al usuario */
		dialog = CommonDialogs.showMessageDialog(
				this
				, getString(R.string.msg_title_error)
				, errorMessage
				, closeCriticalDialogOnClickListener
				);
	}

	/*
	 * Salta a la pantalla de breve descripción del juego
	 */
	private void switchToGameBriefActivity() {
		Intent nextActivity = new Intent(this, GameBriefActivity.class);
		startActivity(nextActivity);

		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		
		// Removes this loading screen from the back stack.
		finish();
	}
}
