/*
 * Shows the login step of the tutorial and advances to TutorialTeamSettingActivity, which
 * continues the chain through TutorialGameSelectionActivity to TutorialGameBriefActivity. init
 * inflates the login layout, binds the next-screen text and image to one shared listener and sets
 * fonts, regular for the whole window and extra-bold for the headline. A tap calls
 * switchToTutorialActivity, which starts the next screen with a right-to-left slide and finishes
 * this one.
 */
package com.dalnolia.android.triviographyopenteam.activity.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.font.FontUtils;

public class TutorialLoginActivity extends Activity {
    private static final String TAG = TutorialLoginActivity.class.getCanonicalName();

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

    private void init(Bundle savedInstanceState) {
        System.gc();

        // Changes the content of this activity to the login-screen
        setContentView(R.layout.tutorial_1_login_layout);

        // These lookups need setContentView to have run first; otherwise they return null and the
        // listener call throws.
        txt_next_screen = (TextView) findViewById(R.id.txt_next_screen);
        txt_next_screen.setOnClickListener(nextScreenListener);

        img_next_screen = (ImageView) findViewById(R.id.img_next_screen);
        img_next_screen.setOnClickListener(nextScreenListener);

        //Font type
        FontUtils fontUtils = new FontUtils(getBaseContext(), "fonts/OpenSans-Regular.ttf");
        // getRootView returns the top of the window hierarchy, so the regular-font pass covers
        // every view in the window.
        ViewGroup root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        fontUtils.updateFonts(root);

        //Font type (bold)
        TextView header = (TextView) findViewById(R.id.txtHeadline);
        // The headline is restyled after the whole-tree pass, so it ends up extra-bold instead of
        // regular.
        fontUtils = new FontUtils(getBaseContext(), "fonts/OpenSans-ExtraBold.ttf");
        fontUtils.updateFonts(header);
    }

    /**
     * Created during construction, before onCreate, so init can attach it even though it is
     * declared below.
     */
    private OnClickListener nextScreenListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switchToTutorialActivity();
        }
    };

    protected void switchToTutorialActivity() {
        Intent intent = new Intent(TutorialLoginActivity.this, TutorialTeamSettingActivity.class);
        startActivity(intent);

        // Adds an animation to switching between the two activities
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
        // The slide only takes effect when requested right after startActivity; finish keeps the
        // login step off the back stack.
        finish();
    }
}
