/*
 * Tutorial step that pulses a finish marker and moves on to TutorialEndTutorialActivity when the
 * next text or next arrow is tapped. Both views share one click listener. The regular font is
 * applied to the whole window, then the extra-bold font to the headline.
 */
package com.dalnolia.android.triviographyopenteam.activity.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.font.FontUtils;

public class TutorialFinishGameActivity extends Activity {

	private static final String TAG = TutorialFinishGameActivity.class.getCanonicalName();

	private TextView txt_next_screen;
	private ImageView img_next_screen;
	
	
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
	
	private void init(Bundle savedInstanceState){
		System.gc();
		
		setContentView(R.layout.tutorial_14_finish_game_layout);
		
		final ImageView img_finish_marker = (ImageView) findViewById(R.id.img_finish_marker);
        // Fades from 20% to full opacity over 1000 ms after a 100 ms delay. It repeats forever in
        // reverse, so each full pulse lasts 2 s. fillAfter keeps the last alpha if the animation
        // is ever stopped.
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.2f, 1.0f);
        alphaAnimation1.setDuration(1000);
        alphaAnimation1.setStartOffset(100);
        alphaAnimation1.setFillAfter(true);
        alphaAnimation1.setRepeatCount(Animation.INFINITE);
        alphaAnimation1.setRepeatMode(Animation.REVERSE);
        img_finish_marker.startAnimation(alphaAnimation1);
        
		txt_next_screen = (TextView) findViewById(R.id.txt_next_screen);
		txt_next_screen.setOnClickListener(nextScreenListener);
		
		img_next_screen = (ImageView) findViewById(R.id.img_next_screen);
		img_next_screen.setOnClickListener(nextScreenListener);
		
		FontUtils fontNormal = new FontUtils(getBaseContext(),"fonts/OpenSans-Regular.ttf");
		// The root of the content view covers the whole window, so every text view gets the
		// regular font before the headline is made bold.
		ViewGroup viewGroup = (ViewGroup) this.getWindow().getDecorView().findViewById(android.R.id.content);
		viewGroup = (ViewGroup) viewGroup.getRootView();
		fontNormal.updateFonts(viewGroup);
		
		TextView text = (TextView) findViewById(R.id.txtHeadline);
		FontUtils fontBold = new FontUtils(getBaseContext(),"fonts/OpenSans-ExtraBold.ttf");
		fontBold.updateFonts(text);
	}
	
	private View.OnClickListener nextScreenListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switchToTutorialActivity();
		}
	};
	
	/**
	 * startActivity comes first, then overridePendingTransition applies the slide animation to
	 * that switch. finish drops this step from the back stack.
	 */
	protected void switchToTutorialActivity() {
		Intent intent = new Intent(TutorialFinishGameActivity.this, TutorialEndTutorialActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		finish();
	}
}
