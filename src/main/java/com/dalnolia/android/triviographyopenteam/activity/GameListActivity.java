package com.dalnolia.android.triviographyopenteam.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolia.android.Log;
import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.adapter.GamesAdapter;
import com.dalnolia.android.triviographyopenteam.common.Commons;
import com.dalnolia.android.triviographyopenteam.dialog.CommonDialogs;
import com.dalnolia.android.triviographyopenteam.font.FontUtils;
import com.dalnolia.android.triviographyopenteam.game.GameEngineHelper;
import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.sao.model.GameGetAllResponse;
import com.dalnolia.android.triviographyopenteam.sao.model.GameGetResponse;
import com.dalnolia.android.triviographyopenteam.sao.task.GamesGetAllTask;
import com.dalnolia.android.triviographyopenteam.sao.task.GamesGetTask;
import com.dalnolia.android.triviographyopenteam.service.GameEventsService;
import com.dalnolia.android.triviographyopenteam.service.GamesService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the games of the current event, then fetches the one the user picks and moves on to
 * LoadGameResourcesActivity. Any failed backend call shows an error dialog whose button finishes
 * this activity.
 */
public class GameListActivity extends Activity 
	implements 
		GamesGetAllTask.GamesGetAllCallback, 
		GamesGetTask.GamesGetCallback {
	
	/********/
	/* TAGS */
	/********/
	
	private static final String TAG = GameListActivity.class.getCanonicalName();
	
	/*************/
	/* FIELDS    */
    /*************/
    
    /* Variables necesarias para los datos que necesita el sistema */
    private List<Game> games;
    
    /* Variables necesarias para el interfaz de usuario */
    private Dialog dialog = null;
    
    private LinearLayout lyt_background_task_progress_bar;
    private ImageView img_loading_progress;
    
    /* Referencias a los elementos del interfaz de usuario que actualizan. */
    // ListView
    private GamesAdapter dataAdapterGames;
	private ListView listViewGames;
	
	/* Listeners asociados al interfaz de usuario. */

	/************************************************************************************************/
	/* LISTENERS                                                                                 	*/
    /************************************************************************************************/
	/*
	 * Callback que define el comportamiento de los elementos de la lista 
	 * de juegos disponibles.
	 * */
	AdapterView.OnItemClickListener listViewGamesOnItemClickListener = 
		new AdapterView.OnItemClickListener() {
	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	 		Log.d(TAG, "listViewGamesOnItemClickListener - onItemClick");
	 		
	 		/* Obtiene el juego */
	 		Game game = (Game)parent.getAdapter().getItem(position);
	 		
	 		/* Carga el juego seleccionado */
	 		loadGame(GameEventsService.get().getCode(), game.getCode(), GameEngineHelper.getCoupon());
	 		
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

	/**************************/
	/* Common initializations */
    /**************************/
    
    private void init(Bundle savedInstanceState) {
        // Must run before every findViewById call below, which would otherwise return null.
        setContentView(R.layout.game_list_layout);
        
        /* Recupera los elementos del UI */
        lyt_background_task_progress_bar = (LinearLayout)findViewById(R.id.lyt_background_task_progress_bar);
    	img_loading_progress = (ImageView)findViewById(R.id.img_loading_progress);
    	
    	/* Recupera los elementos del UI */
        listViewGames = (ListView)findViewById(R.id.listViewGames);
        // The listener is attached while the list is still empty. Rows appear only after
        // OnGameGetAllCompleted sets the adapter.
        listViewGames.setOnItemClickListener(listViewGamesOnItemClickListener);
        
        /* Carga la lista de juegos disponibles */
        loadGames(GameEventsService.get().getCode(), GameEngineHelper.getCoupon());
        
        // The first child of android.R.id.content is the root of the layout set above.
        FontUtils fontUtils = new FontUtils(getBaseContext(),"fonts/OpenSans-Regular.ttf");
		ViewGroup vg = (ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content);		
		fontUtils.updateFonts((ViewGroup) vg.getChildAt(0));
		
		// This runs after the whole-layout pass, so the bold face is the last one set on the
		// headline.
		TextView tv = (TextView) this.findViewById(R.id.txtHeadline);
		fontUtils = new FontUtils(getBaseContext(),"fonts/OpenSans-ExtraBold.ttf");
		fontUtils.updateFonts(tv);
        
    }
    
    /**
     * Shows the progress overlay and starts the fetch. The overlay is hidden again in
     * OnGameGetAllCompleted, on both success and failure.
     */
    private void loadGames(int gameEventCode, String coupon) {
		Log.d(TAG, "loadGames");
		
		/* Visualiza el progreso de recuperar juegos */
    	lyt_background_task_progress_bar.setVisibility(View.VISIBLE);
	    ((AnimationDrawable) img_loading_progress.getBackground()).start();
	    
		/* Inicializa la tarea de accesso al backend */
	    GamesGetAllTask backgroundTaskGamesGet = new GamesGetAllTask(this);
		backgroundTaskGamesGet.setListener(this);
		
		/* Parametros de entrada */
		Map<String, String> inputParams = new HashMap<String, String>();
		// The task receives only this map, so these key strings are its whole input. Codes travel
		// as decimal text, e.g. 12 becomes "12".
		inputParams.put("GAME_EVENT_CODE", String.valueOf(gameEventCode));
		inputParams.put("COUPON", coupon);
    	
		/* Ejecuta la tarea en background */
		backgroundTaskGamesGet.execute(inputParams);
	}
	
	/**
	 * Same flow as loadGames with GAME_CODE added. The result arrives in OnGameGetCompleted.
	 */
	private void loadGame(int gameEventCode, int gameCode, String coupon) {
		Log.d(TAG, "loadGame");
		
		/* Visualiza el progreso de recuperar el juego */
    	lyt_background_task_progress_bar.setVisibility(View.VISIBLE);
	    ((AnimationDrawable) img_loading_progress.getBackground()).start();
	    
		/* Inicializa la tarea de accesso al backend */
	    GamesGetTask backgroundTaskGameGet = new GamesGetTask(this);
		backgroundTaskGameGet.setListener(this);
		
		/* Parametros de entrada */
		Map<String, String> inputParams = new HashMap<String, String>();
		inputParams.put("GAME_EVENT_CODE", String.valueOf(gameEventCode));
		inputParams.put("COUPON", coupon);
		inputParams.put("GAME_CODE", String.valueOf(gameCode));
    	
		/* Ejecuta la tarea en background */
		backgroundTaskGameGet.execute(inputParams);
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
	public void OnGameGetCompleted(GameGetResponse response) {
		// Status "0" is the only success value. A null response and any other status both end in
		// the closing dialog.
		Log.d(TAG, "OnGameCompleted");
		
		/* Oculta el progreso de recuperar juego */
		lyt_background_task_progress_bar.setVisibility(View.GONE);

		String errorMessage = "";
		
    	/* Recupera los data */
    	if (response != null && "0".equals(response.getStatus())) {
    		// This must be stored before switching, because LoadGameResourcesActivity reads
    		// GamesService.getActualGame() to build its image list.
    		GamesService.setActualGame(response.getGame());
			switchToLoadGameResourcesActivity();

    	} else {
			if (response != null) {
				// For "556" the message comes from the status itself. For every other failure it
				// comes from response.getCode().
				if (response.getStatus().equals("556")) {
					Log.e(TAG, "Game Disabled");
					errorMessage = Commons.getStatusMessage(this, Integer.valueOf(response.getStatus()));
				} else
					errorMessage = Commons.getStatusMessage(this, response.getCode());
			} else {
				errorMessage = getString(R.string.msg_backend_game_get_error);
			}

			/* Indica el error al usuario */
    		dialog = CommonDialogs.showMessageDialog(
    				this
    				, getString(R.string.msg_title_error)
    				, errorMessage
    				, closeCriticalDialogOnClickListener
    				);
    	}
	}
	
	@Override
	public void OnGameGetAllCompleted(GameGetAllResponse response) {
		// On success the list is replaced wholesale. On failure the list stays as it was and the
		// dialog closes the activity.
		Log.d(TAG, "OnGameGetAllCompleted");
		
		/* Oculta el progreso de recuperar los juegos */
		lyt_background_task_progress_bar.setVisibility(View.GONE);

		String errorMessage = "";
		
    	/* Recupera los data */
    	if (response != null && "0".equals(response.getStatus())) {
    		games = response.getGames();
    		updateGameList();
    	} else {
			if (response != null)
				errorMessage = Commons.getStatusMessage(this, response.getCode());
			else {
				errorMessage = getString(R.string.msg_backend_get_all_games_error);
			}

    		/* Indica el error al usuario */
    		dialog = CommonDialogs.showMessageDialog(
    				this
    				, getString(R.string.msg_title_error)
    				, errorMessage
    				, closeCriticalDialogOnClickListener
    				);
    	}
	}

	/* Muestra la lista de juegos recuperada */
	private void updateGameList() {
		
		// A new adapter is created on each load instead of updating the old one.
		dataAdapterGames = new GamesAdapter(this, R.layout.game_list_row, games);
		listViewGames.setAdapter(dataAdapterGames);
	}

	/*************************/
	/*                       */
	/* Application lifecycle */
	/*                       */
	/*************************/
	
	/* Cierra la applicacion */
	protected void leaveTheApp() {
		Log.e(TAG, "Leaving app");
		// finish() closes only this activity. Whatever is below it on the back stack stays.
		finish();
	}
	
	private void switchToLoadGameResourcesActivity() {
		Log.d(TAG, "switchToLoadGameResourcesActivity");
		
		Intent nextActivity = new Intent(this, LoadGameResourcesActivity.class);
		startActivity(nextActivity);
		// Must come right after startActivity so the custom animation replaces the default one.
		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		// Removes this screen from the back stack, so Back from the next screen does not return to
		// the list.
		finish();
	}
}
