/*
 * Shows the current company's name, description and image, and moves on to the team settings
 * screen when the accept button is pressed. onCreate calls init, which inflates the layout, looks
 * up the views, fills them from CompaniesService and then applies fonts. The company image comes
 * from an ImageLoadTask that reports back to OnImageLoaded, which displays the bitmap and stores
 * it in BitmapFileCache under its image name.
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
import com.dalnolia.android.triviographyopenteam.sao.task.ImageLoadTask;
import com.dalnolia.android.triviographyopenteam.service.CompaniesService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CompanyWelcomeActivity extends Activity implements  ImageLoadTask.ImageLoadCallback  {
	private static final String TAG = CompanyWelcomeActivity.class
			.getCanonicalName();

	private Dialog dialog = null;
	private LinearLayout lyt_background_task_progress_bar;
	private ImageView img_loading_progress;
	private TextView txt_company_name;
	private TextView txt_company_description;
	private ImageView img_company_image;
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
	 * setContentView has to come first so that findViewById can resolve the ids.
	 * showCompanyInformation runs only after the views are looked up, because both it and the
	 * later load callback write to those fields.
	 */
	private void init(Bundle savedInstanceState) {
		setContentView(R.layout.company_welcome_layout);
		
		lyt_background_task_progress_bar = (LinearLayout) this
				.findViewById(R.id.lyt_background_task_progress_bar);
		img_loading_progress = (ImageView) this
				.findViewById(R.id.img_loading_progress);

		txt_company_name = (TextView) this.findViewById(R.id.txt_company_name);
		txt_company_description = (TextView) this
				.findViewById(R.id.txt_company_description);
		img_company_image = (ImageView) this
				.findViewById(R.id.img_company_image);

		img_company_accept = (ImageButton) this
				.findViewById(R.id.img_company_accept);
		img_company_accept.setOnClickListener(btnGamesListener);
		
		showCompanyInformation();

		// The first child of the content frame is the root of the inflated layout. It is handed to
		// a FontUtils built for the regular font file, and the headline then goes to one built for
		// the extra-bold file. If the headline sits under that root, its last update is the
		// extra-bold one.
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
			switchToTeamSettingsActivity();
		}
	};
	
	/**
	 * Button handler for a critical dialog: it dismisses the dialog held in the dialog field and
	 * then finishes the activity.
	 */
	View.OnClickListener closeCriticalDialogOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			leaveTheApp();
		}
	};
	
	/**
	 * overridePendingTransition is called right after startActivity so the slide animation applies
	 * to this switch. finish removes this screen, so pressing Back on team settings does not
	 * return here.
	 */
	private void switchToTeamSettingsActivity() {
		final Intent intent = new Intent(this,
				TeamSettingsActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.right_to_left_in,
				R.anim.right_to_left_out);
		finish();
	}

	/**
	 * A null description becomes empty text. A null image name clears the image view instead of
	 * starting a load, so only a non-null name creates an ImageLoadTask.
	 */
	private void showCompanyInformation() {
		final Company company = CompaniesService.get();		
		this.txt_company_name.setText(company.getName());
		if (company.getDescription() != null) {
			this.txt_company_description.setText(company.getDescription());
		} else {
			this.txt_company_description.setText("");
		}
		if (company.getImage() != null) {
			loadResource(company.getImage());			
		} else {
			this.img_company_image.setImageDrawable(null);
		}
	}	
	
	/*** LOGGING OUT AND EXITING ***/

	/**
	 * Exits the application.
	 * 
	 */
	protected void leaveTheApp() {
		// Only this activity is finished here; the critical-dialog handler ends with this call.
		Log.e(TAG, "Leaving app");
		this.finish();
	}

	/*** END: LOGGING OUT AND EXITING ***/

	/** RESOURCE LOADERS **/
	
	  
	private void loadResource(String imageName) {
		// The assets endpoint and the image name go to a new task as a keyed string map. The
		// activity registers itself as listener, so the result arrives in OnImageLoaded.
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
		// A null bitmap leaves the view untouched and caches nothing. The image is shown before
		// it is cached, so an IOException while caching still leaves it on screen.
		if (imageRetrieved != null) {
			try {
				img_company_image.setImageBitmap(imageRetrieved);
				BitmapFileCache.INSTANCE.put(imageName,
						imageRetrieved);
			} catch (IOException e) {				
				e.printStackTrace();
			}
			
		}
	}

	/** END: RESOURCE LOADERS **/
}
