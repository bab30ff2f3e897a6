/*
 * Last tutorial screen. A tap on the start text leads to GameActivity when GameEngineHelper
 * already holds a coupon, or to LoginActivity otherwise. Either way this screen slides out and
 * finishes. A touch listener swaps in the pressed background when the start text is touched.
 */
package com.dalnolia.android.triviographyopenteam.activity.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.activity.GameActivity;
import com.dalnolia.android.triviographyopenteam.activity.LoginActivity;
import com.dalnolia.android.triviographyopenteam.font.FontUtils;
import com.dalnolia.android.triviographyopenteam.game.GameEngineHelper;

public class TutorialEndTutorialActivity extends Activity {

	private static final String TAG = TutorialEndTutorialActivity.class.getCanonicalName();

	private TextView txt_start;
	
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
		
		setContentView(R.layout.tutorial_15_end_tutorial_layout);
		
		txt_start = (TextView) findViewById(R.id.txt_start);
		txt_start.setOnClickListener(nextScreenListener);
		txt_start.setOnTouchListener(viewTouchedListener);
		
		FontUtils fontNormal = new FontUtils(getBaseContext(),"fonts/OpenSans-Regular.ttf");
		// Climbing from the content view to its root view means the regular font is applied to the
		// whole window hierarchy, not just the inflated layout.
		ViewGroup viewGroup = (ViewGroup) this.getWindow().getDecorView().findViewById(android.R.id.content);
		viewGroup = (ViewGroup) viewGroup.getRootView();
		fontNormal.updateFonts(viewGroup);
		
		TextView text = (TextView) findViewById(R.id.txtHeadline);
		// Applied after the regular font so the headline and start text keep the extra-bold face
		// rather than being overwritten.
		FontUtils fontBold = new FontUtils(getBaseContext(),"fonts/OpenSans-ExtraBold.ttf");
		fontBold.updateFonts(text);
		fontBold.updateFonts(txt_start);
	}
	
	private  View.OnTouchListener viewTouchedListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN shows the pressed background, and ACTION_CANCEL still fires a click, so
            // a cancelled gesture also advances. Returning false lets the view's own handling go
            // on, so a normal tap still reaches nextScreenListener.
            int action = event.getAction();
            switch (action) {
	            case MotionEvent.ACTION_DOWN: {
	            	txt_start.setBackgroundResource(R.drawable.tutorial_start_background_clicked);
	                break;
	            }
	            case MotionEvent.ACTION_CANCEL:
	            	 v.performClick();
	            break;
            }
            return false;
        }
    };
    private View.OnClickListener nextScreenListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A non-null coupon skips login and goes straight into the game.
			if (GameEngineHelper.getCoupon()!=null)
				switchToGameActivity();
			else
				switchToLoginActivity();
		}
	};
	
	
	protected void switchToLoginActivity() {
		Intent intent = new Intent(TutorialEndTutorialActivity.this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		// Finishing removes this screen from the back stack, so Back does not return to the
		// tutorial.
		finish();
	}
	
	private void switchToGameActivity() {
		Intent intent = new Intent(TutorialEndTutorialActivity.this, GameActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		finish();
	}
}
