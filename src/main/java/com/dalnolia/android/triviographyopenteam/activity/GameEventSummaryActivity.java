/*
 * Shows an ended game event: the company's name and image, the event description, and a line
 * stating when the event ended. The accept button leads to the login screen. init inflates the
 * layout, looks up the views, fills them from GameEventsService and CompaniesService and applies
 * fonts. The image shown is the company's, not the event's; it is fetched by an ImageLoadTask that
 * reports to OnImageLoaded, which displays it and stores it in BitmapFileCache.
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
import com.dalnolia.android.triviographyopenteam.model.Company;
import com.dalnolia.android.triviographyopenteam.model.GameEvent;
import com.dalnolia.android.triviographyopenteam.sao.task.ImageLoadTask;
import com.dalnolia.android.triviographyopenteam.service.CompaniesService;
import com.dalnolia.android.triviographyopenteam.service.GameEventsService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class GameEventSummaryActivity extends Activity implements  ImageLoadTask.ImageLoadCallback  {
	private static final String TAG = GameEventSummaryActivity.class
			.getCanonicalName();

	private Dialog dialog = null;
	private LinearLayout lyt_background_task_progress_bar;
	private ImageView img_loading_progress;
	private TextView txt_company_name;
	private TextView txt_game_event_description;
	private TextView txt_summary_description;
	private ImageView img_game_event_image;
	private ImageButton img_company_accept;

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
	 * setContentView must precede the lookups. txt_summary_description is found before
	 * showEventInformation runs because that method writes the end-date line into it.
	 */
	private void init(Bundle savedInstanceState) {
		setContentView(R.layout.game_event_summary_layout);
		
		lyt_background_task_progress_bar = (LinearLayout) this
				.findViewById(R.id.lyt_background_task_progress_bar);
		img_loading_progress = (ImageView) this
				.findViewById(R.id.img_loading_progress);

		txt_company_name = (TextView) this.findViewById(R.id.txt_company_name);
		txt_game_event_description = (TextView) this
				.findViewById(R.id.txt_game_event_description);
		img_game_event_image = (ImageView) this
				.findViewById(R.id.img_game_event_image);
		
		img_company_accept = (ImageButton) this
				.findViewById(R.id.img_company_accept);
		img_company_accept.setOnClickListener(btnGamesListener);
		
		txt_summary_description = (TextView) this.findViewById(R.id.txt_summary_description);
		showEventInformation();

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
			switchToLoginActivity();
		}
	};
	
	/**
	 * Dismisses the dialog held in the dialog field and then finishes the activity.
	 */
	View.OnClickListener closeCriticalDialogOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			leaveTheApp();
		}
	};
	
	/**
	 * The slide transition is set right after startActivity. finish means Back from login does not
	 * return to this summary.
	 */
	private void switchToLoginActivity() {
		final Intent intent = new Intent(this,
				LoginActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.right_to_left_in,
				R.anim.right_to_left_out);
		finish();
	}

	/**
	 * A null event description becomes empty text. A null company image name clears the image view
	 * instead of starting a load.
	 */
	private void showEventInformation() {
		final GameEvent gameEvent = GameEventsService.get();
		final Company company = CompaniesService.get();		
		this.txt_company_name.setText(company.getName());
		if (gameEvent.getDescription() != null) {
			this.txt_game_event_description.setText(gameEvent.getDescription());
		} else {
			this.txt_game_event_description.setText("");
		}
		if (company.getImage() != null) {
			loadResource(company.getImage());			
		} else {
			this.img_game_event_image.setImageDrawable(null);
		}		
		// The end date is formatted in the device's default time zone, using the pattern from
		// game_event_waiting_date_format, the same resource the waiting screen uses.
		final SimpleDateFormat formatter = new SimpleDateFormat(
				this.getString(R.string.game_event_waiting_date_format));
		formatter.setTimeZone(TimeZone.getDefault());
		String dateString = formatter.format(gameEvent.getEndDate().getTime());
		// Only the first character is upper-cased and the rest is lower-cased, so "MONDAY 14:30"
		// becomes "Monday 14:30". The formatted text must have at least one character for
		// substring(0, 1) to succeed.
		dateString = dateString.substring(0, 1).toUpperCase()
				+ dateString.substring(1).toLowerCase();
		// The line is built as the ended label, ": ", the date, a space and the
		// game_event_waiting_hs suffix.
		final StringBuffer stringBuffer = new StringBuffer()
				.append(getString(R.string.game_event_summary_ended))
				.append(": ").append(dateString).append(" ")
				.append(this.getString(R.string.game_event_waiting_hs));
		this.txt_summary_description.setText(stringBuffer.toString());
	}
	
	
	/*** LOGGING OUT AND EXITING ***/

	/**
	 * Exits the application.
	 * 
	 */
	protected void leaveTheApp() {
		// Only this activity is finished; the critical-dialog handler ends here.
		Log.e(TAG, "Leaving app");
		this.finish();
	}

	/*** END: LOGGING OUT AND EXITING ***/

	/** RESOURCE LOADERS **/
	
	  
	private void loadResource(String imageName) {
		// The assets endpoint and the company image name go to a new task as a keyed string map.
		// The activity is the listener, so the bitmap arrives in OnImageLoaded.
		ImageLoadTask task = new ImageLoadTask(this);
		task.setListener(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("ASSETS_URL",
				BuildConfiguration.getAssetsEndpoint(this));
		params.put("IMAGE_NAME", imageName);
		task.execute(params);
	}

	@Override
	public void OnImageLoaded(String imageName, Bitmap imageRetrieved) {
		Log.d(TAG, "OnImageLoaded");		
		// A null bitmap changes nothing. The image is shown before it is cached, so an
		// IOException from put still leaves it on screen.
		if (imageRetrieved != null) {
			try {
				img_game_event_image.setImageBitmap(imageRetrieved);
				BitmapFileCache.INSTANCE.put(imageName,
						imageRetrieved);
			} catch (IOException e) {				
				e.printStackTrace();
			}
			
		}
	}

	/** END: RESOURCE LOADERS **/
}
