/*
 * Runs the launcher screen until it starts the login screen, then checks the login screen's
 * version line.
 */
package com.dalnolia.android.triviographyopenteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalnolia.android.triviographyopenteam.activity.LoginActivity;
import com.dalnolia.android.triviographyopenteam.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app's start: launcher -> sounds loaded -> login screen with the version line. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensLoginWithVersion() throws Exception {
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		final SplashScreenActivity activity = splash.get();
		// The splash screen moves on only after its background work, so the started activity is
		// awaited rather than read at once.
		TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The splash screen must also finish, not stay under the login screen.
		assertTrue(activity.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		TextView version = login.findViewById(R.id.txt_brand_release_version);
		// The text is compared exactly, so a change to its format or to the app's version fails
		// here.
		assertEquals("Ver 1.0 Build 1", version.getText().toString());
	}
}
