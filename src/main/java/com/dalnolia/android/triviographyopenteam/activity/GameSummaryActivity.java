/*
 * Shows a summary for the current team and the selected game (team name and score, the game image
 * and quiz counts) and offers a button that moves on to the game screen. init inflates the layout,
 * binds the views and the button listener, fills in the data through updateGameInformation, then
 * applies fonts. The team and game are read from static getters on TeamsService and GamesService.
 * The game image is read from BitmapFileCache and shown after a 500 ms delay. The button opens
 * GameActivity and closes this screen.
 */
package com.dalnolia.android.triviographyopenteam.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.dalnolia.android.triviographyopenteam.font.FontUtils;
import com.dalnolia.android.triviographyopenteam.game.GameEngineHelper;
import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.model.Team;
import com.dalnolia.android.triviographyopenteam.service.GamesService;
import com.dalnolia.android.triviographyopenteam.service.TeamsService;

import java.io.IOException;

public class GameSummaryActivity extends Activity {
	
	/********/
	/* TAGS */
	/********/
	
	private static final String TAG = GameSummaryActivity.class.getCanonicalName();
	
	/*************/
	/* FIELDS    */
    /*************/

    /* Referencias a los elementos del interfaz de usuario que actualizan. */
	private TextView txt_game_summary_team_title;
	private TextView txt_game_summary_team_score;
	private ImageView img_game_image;
	private TextView txt_quiz_count_pending_all;
	private TextView txt_quiz_count_pending_us;
	private TextView txt_quiz_count_ok;
	private LinearLayout lyt_quiz_count_status;
	private ImageButton game_summary_new_game_button;
	
	/* Listeners asociados al interfaz de usuario. */

	/************************************************************************************************/
	/* LISTENERS                                                                                 	*/
    /************************************************************************************************/

	// Inicia un nuevo juego. 
	View.OnClickListener btnGamesListener = new View.OnClickListener() {
		public void onClick(View v) {
			switchToGameActivity();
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
        setContentView(R.layout.game_summary_layout);
        
        /* Inicializa los componentes de la UI */
        txt_game_summary_team_title = (TextView) findViewById(R.id.txt_game_summary_team_title);
		txt_game_summary_team_score = (TextView) findViewById(R.id.txt_game_summary_team_score);
		img_game_image = (ImageView)findViewById(R.id.img_game_image);
		this.game_summary_new_game_button = (ImageButton) findViewById(R.id.game_summary_new_game_button);
		this.game_summary_new_game_button.setOnClickListener(this.btnGamesListener);

        // Must run after the views above are bound, since it writes into them.
        updateGameInformation();
        
        // The regular font goes to the whole content tree first; the headline then gets the
        // extra-bold font, so this order decides which font the headline ends with.
        FontUtils fontUtils = new FontUtils(getBaseContext(),"fonts/OpenSans-Regular.ttf");
		ViewGroup vg = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);		
		fontUtils.updateFonts((ViewGroup) vg.getChildAt(0));
        
		TextView tv = (TextView) this.findViewById(R.id.txtHeadline);
		fontUtils = new FontUtils(getBaseContext(),"fonts/OpenSans-ExtraBold.ttf");
		fontUtils.updateFonts(tv);
    }

    /**
     * Held in a field so the delayed Runnable below can read it; it stays null when the cache
     * lookup throws.
     */
    private Bitmap bitmap;
    private String imageName;
    
    /* 
     * Actualiza la informacion visible al usuario de su 
     * equipo y el juego seleccionado.
     * */
    private void updateGameInformation() {

		Team team = TeamsService.getActualTeam();
		Game game = GamesService.getActualGame();

		// If either the team or the game is null, nothing is filled in and the quiz status block
		// keeps the visibility set in the layout.
		if (team != null && game != null) {

			/* Imprime el nombre del equipo */
			String teamTitle = team.getName() + " "
							+ getString(R.string.game_summary_team_hint);

			txt_game_summary_team_title.setText(teamTitle);

			/* Imprime la puntuacion acumulada del equipo */
			txt_game_summary_team_score.setText(String.valueOf(team.getScore()));

			/* Presenta la imagen del juego */

			imageName = game.getImage();

			try {
				// On IOException the error is only logged and the rest of the summary is still
				// filled in.
				bitmap = BitmapFileCache.INSTANCE.get(imageName);
			} catch (IOException e) {
				Log.e(TAG, "Error showing cached image");
				Log.e(TAG, e.toString());
				e.printStackTrace();
			}

			if (bitmap != null) {
				// The Handler is created during onCreate, so it is tied to the main looper and the
				// image is set on the UI thread half a second later.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						img_game_image.setImageBitmap(bitmap);
					}
				}, 500);
			} else {
				Log.e(TAG, "Bitmap is null");
			}

			/* Imprime el estado de los quizzes */
			lyt_quiz_count_status = (LinearLayout) findViewById(R.id.lyt_quiz_count_status);
			lyt_quiz_count_status.setVisibility(View.VISIBLE);

			txt_quiz_count_pending_all = (TextView) findViewById(R.id.txt_quiz_count_pending_all);
			txt_quiz_count_pending_us = (TextView) findViewById(R.id.txt_quiz_count_pending_us);
			txt_quiz_count_ok = (TextView) findViewById(R.id.txt_quiz_count_ok);

			txt_quiz_count_pending_all.setText(String.valueOf(GameEngineHelper.countQuizzes(GameEngineHelper.QUIZ_PENDING_ALL)));
			txt_quiz_count_pending_us.setText(String.valueOf(GameEngineHelper.countQuizzes(GameEngineHelper.QUIZ_PENDING_US)));
			
			// The correct total adds both kinds of right answers, whether the team owns the quiz
			// or not; for example, 3 not-owner and 2 owner answers show 5.
			int okTotal = GameEngineHelper.countQuizzes(GameEngineHelper.QUIZ_RIGHT_ANSWERED_NOT_OWNER) +
					GameEngineHelper.countQuizzes(GameEngineHelper.QUIZ_RIGHT_ANSWERED_OWNER);
			txt_quiz_count_ok.setText(String.valueOf(okTotal));
		}	
    }
    
	// Salta a la pantalla de juego
	private void switchToGameActivity() {
		Intent nextActivity = new Intent(this, GameActivity.class);
		startActivity(nextActivity);
		overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
		// finish() removes this summary, so it is not left beneath the game screen.
		finish();
	}

}
