/*
 * Shows the splash layout and starts SplashScreenTask with this activity as its listener. When the
 * task reports completion, the activity opens LoginActivity and finishes, so going back does not
 * return to the splash screen.
 */
package com.dalnolia.android.triviographyopenteam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.activity.task.SplashScreenTask;

/**
 * The launcher: loads the sounds in the background, then opens the login screen and closes.
 */
public class SplashScreenActivity extends Activity implements SplashScreenTask.SplashScreenTaskCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen_layout);

		SplashScreenTask task = new SplashScreenTask(this);
		// Set before execute, so the task can report back to this activity.
		task.setListener(this);
		task.execute();
	}

	@Override
	public void OnSplashScreenTaskCompleted() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
