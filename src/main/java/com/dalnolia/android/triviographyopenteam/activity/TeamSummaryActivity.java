/*
 * Shows the end-of-event summary for the current team: company name and image, event description,
 * end time, the team's name and score, and counts of pending and correctly answered quizzes. Every
 * value but the image is read once during creation, through showEventInformation, from the
 * companies, game events and teams services and GameEngineHelper. The image is fetched in the
 * background by ImageLoadTask and handed back through OnImageLoaded. The accept button leaves for
 * LoginActivity.
 */
package com.dalnolia.android.triviographyopenteam.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnolia.android.Log;
import com.dalnolia.android.bitmap.cache.BitmapFileCache;
import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.common.BuildConfiguration;
import com.dalnolia.android.triviographyopenteam.font.FontUtils;
import com.dalnolia.android.triviographyopenteam.game.GameEngineHelper;
import com.dalnolia.android.triviographyopenteam.model.Company;
import com.dalnolia.android.triviographyopenteam.model.GameEvent;
import com.dalnolia.android.triviographyopenteam.model.Team;
import com.dalnolia.android.triviographyopenteam.sao.task.ImageLoadTask;
import com.dalnolia.android.triviographyopenteam.service.CompaniesService;
import com.dalnolia.android.triviographyopenteam.service.GameEventsService;
import com.dalnolia.android.triviographyopenteam.service.TeamsService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class TeamSummaryActivity extends Activity implements ImageLoadTask.ImageLoadCallback {

	private static final String TAG = TeamSummaryActivity.class.getCanonicalName();
	
	private ImageView img_loading_progress;
	private LinearLayout lyt_background_task_progress_bar;
	
    private TextView txt_company_name;
    private TextView txt_game_event_description;
    private ImageView img_game_event_image;
    private ImageButton img_company_accept;

    private TextView txt_summary_description;
    private TextView txt_game_summary_team_title;
    private TextView txt_game_summary_team_score;
    private TextView txt_quiz_count_pending_all;
    private TextView txt_quiz_count_pending_us;
    private TextView txt_quiz_count_ok;
    
    private LinearLayout lyt_quiz_count_status;
    
    private Dialog dialog = null;

    /**
     * Listener for the accept button: starts LoginActivity with no extras and finishes this
     * screen.
     */
    View.OnClickListener btnGamesListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			switchToLoginActivity();
		}
	};    
    
    View.OnClickListener closeCriticalDialogOnClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			dialog.dismiss();
			leaveTheApp();
		}
	};	
	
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
	 * The content view must be set before the lookups, and showEventInformation writes into the
	 * views found here, so it runs after them. Fonts are applied last: regular over the whole
	 * layout, then extra bold on the headline.
	 */
	private void init(Bundle savedInstanceState) {
		
		setContentView(R.layout.team_summary_layout);
		
		lyt_background_task_progress_bar = (LinearLayout)findViewById(R.id.lyt_background_task_progress_bar);	
		img_loading_progress = (ImageView)findViewById(R.id.img_loading_progress);
		
        txt_company_name = (TextView)findViewById(R.id.txt_company_name);
        txt_game_event_description = (TextView)findViewById(R.id.txt_game_event_description);
        img_game_event_image = (ImageView)findViewById(R.id.img_game_event_image);
        
        img_company_accept = (ImageButton)findViewById(R.id.img_company_accept);
        img_company_accept.setOnClickListener(btnGamesListener);
        
        txt_summary_description = (TextView)findViewById(R.id.txt_summary_description);
        txt_game_summary_team_title = (TextView)findViewById(R.id.txt_game_summary_team_title);
        txt_game_summary_team_score = (TextView)findViewById(R.id.txt_game_summary_team_score);
      
		showEventInformation();
		
		FontUtils font = new FontUtils(getBaseContext(), "fonts/OpenSans-Regular.ttf");		
        ViewGroup rootView = (ViewGroup) ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        font.updateFonts(rootView);
        
		FontUtils fontExtraBold = new FontUtils(getBaseContext(), "fonts/OpenSans-ExtraBold.ttf");
        TextView txtHeadline = (TextView)findViewById(R.id.txtHeadline);
        fontExtraBold.updateFonts(txtHeadline);	
	}

    private void switchToLoginActivity() {
		
		Intent intent = new Intent(TeamSummaryActivity.this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		finish();
	}

    /**
     * Expects the event, company and team to be available from their services. A null description
     * shows as empty text, and a null company image clears the image view instead of starting a
     * load.
     */
    private void showEventInformation() {
    	
		GameEvent gameEvent = GameEventsService.get();
		Company company = CompaniesService.get();
		Team team = TeamsService.getActualTeam();
		
		txt_company_name.setText(company.getName());
		if (gameEvent.getDescription() != null){
			txt_game_event_description.setText(gameEvent.getDescription());	
		}
		else{
			txt_game_event_description.setText("");
		}

		if (company.getImage() != null){
	        loadResource(company.getImage());			
		}
		else{
			img_game_event_image.setImageDrawable(null);
		}

		// The end date is formatted with the pattern from resources in the device's default time
		// zone. Then its first character is uppercased and the rest lowercased, so "xYZ" becomes
		// "Xyz"; the formatted string must be non-empty for substring(0, 1).
		SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.game_event_waiting_date_format));
		sdf.setTimeZone(TimeZone.getDefault());
		String str = sdf.format(gameEvent.getEndDate().getTime()); 
		String eventTimeWording = str.substring(0,1).toUpperCase() + str.substring(1).toLowerCase();
		
		StringBuffer sDescriptionBuffer = new StringBuffer();
		// The summary reads "<ended text>: <end time> <hs text>", each part from string resources
		// except the formatted time.
		sDescriptionBuffer.append(getString(R.string.game_event_summary_ended)).append(": ").append(eventTimeWording);
		sDescriptionBuffer.append(" ").append(getString(R.string.game_event_waiting_hs));
		
		txt_summary_description.setText(sDescriptionBuffer.toString());
		
		String teamTitle = team.getName() + " " + getString(R.string.game_summary_team_hint);
		txt_game_summary_team_title.setText(teamTitle);
		
		txt_game_summary_team_score.setText(String.valueOf(team.getScore()));
		
		lyt_quiz_count_status = (LinearLayout) findViewById(R.id.lyt_quiz_count_status);
		// The status row is made visible unconditionally, so it shows even when every count is 0.
		lyt_quiz_count_status.setVisibility(View.VISIBLE);
		
		txt_quiz_count_pending_all = (TextView)findViewById(R.id.txt_quiz_count_pending_all);
		txt_quiz_count_pending_us = (TextView)findViewById(R.id.txt_quiz_count_pending_us);
		txt_quiz_count_ok = (TextView)findViewById(R.id.txt_quiz_count_ok);

		txt_quiz_count_pending_all.setText(String.valueOf(GameEngineHelper.countQuizzes(GameEngineHelper.QUIZ_PENDING_ALL)));
		txt_quiz_count_pending_us.setText(String.valueOf(GameEngineHelper.countQuizzes(GameEngineHelper.QUIZ_PENDING_US)));
		
		// The correct count adds right answers by the owner and by others; for example, 3 owner
		// answers plus 2 non-owner answers shows 5.
		int cntOkKo = GameEngineHelper.countQuizzes(GameEngineHelper.QUIZ_RIGHT_ANSWERED_OWNER) + GameEngineHelper.countQuizzes(GameEngineHelper.QUIZ_RIGHT_ANSWERED_NOT_OWNER);
		
		txt_quiz_count_ok.setText(String.valueOf(cntOkKo));

    }	
    
	/**
	 * Finishes only this activity; others in the task are not closed here.
	 */
	protected void leaveTheApp() {
		Log.e(TAG, "Leaving app");
		finish();
	}    
    
    /**
     * Starts a background load of the named image from the configured assets endpoint. The task
     * reports back to this activity, its listener, through OnImageLoaded with the same name and
     * the bitmap.
     */
    private void loadResource(String imageFileName) {
    	
        ImageLoadTask task = new ImageLoadTask(this);
        task.setListener(this);
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("ASSETS_URL", BuildConfiguration.getAssetsEndpoint(this)); 
        params.put("IMAGE_NAME", imageFileName); 
        task.execute(params);
    }

	/**
	 * A null image leaves the view as it is. The bitmap is shown before it is cached under
	 * imageName, so an IOException from the cache still leaves it displayed.
	 */
	@Override
	public void OnImageLoaded(String imageName, Bitmap image) {
		Log.d(TAG, "OnImageLoaded");
		if (image != null) {
			try {
				img_game_event_image.setImageBitmap(image);
				BitmapFileCache.INSTANCE.put(imageName, image);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
}
