/*
 * Shows the quiz-challenge tutorial screen and advances to TutorialQuizAnsweredActivity when the
 * user taps the next-screen text or image. init inflates the layout, binds both tap targets to one
 * shared listener and sets fonts, regular for the whole window and extra-bold for the headline.
 * The listener calls switchToTutorialActivity, which opens the next screen, sets a right-to-left
 * slide in place of the default transition and finishes this one.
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

public class TutorialQuizChallengeActivity extends Activity {
    private static final String TAG = TutorialQuizChallengeActivity.class.getCanonicalName();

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

        // Changes the content of this activity to the tutorial screen
        setContentView(R.layout.tutorial_10_quiz_challenge_layout);

        // This only works after setContentView; without the layout, the view lookup returns null
        // and the next line throws.
        txt_next_screen = (TextView) findViewById(R.id.txt_next_screen);
        txt_next_screen.setOnClickListener(nextScreenListener);

        img_next_screen = (ImageView) findViewById(R.id.img_next_screen);
        img_next_screen.setOnClickListener(nextScreenListener);

        //Font type
        FontUtils fontUtils = new FontUtils(getBaseContext(), "fonts/OpenSans-Regular.ttf");
        // getRootView reaches the top of the window hierarchy, so the regular-font pass covers
        // every view in the window.
        ViewGroup root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        fontUtils.updateFonts(root);

        //Font type (bold)
        TextView header = (TextView) findViewById(R.id.txtHeadline);
        // This runs after the whole-tree pass, which also styled the headline, so extra-bold is
        // the font it keeps.
        fontUtils = new FontUtils(getBaseContext(), "fonts/OpenSans-ExtraBold.ttf");
        fontUtils.updateFonts(header);
    }

    /**
     * This is set during construction, before onCreate, so init can attach it although it is
     * declared below.
     */
    private OnClickListener nextScreenListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switchToTutorialActivity();
        }
    };

    protected void switchToTutorialActivity() {
        Intent tutorial11Intent = new Intent(TutorialQuizChallengeActivity.this, TutorialQuizAnsweredActivity.class);
        startActivity(tutorial11Intent);

        // Adds an animation to switching between the two activities
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
        // The slide override must come right after startActivity; finish drops this screen from
        // the back stack.
        finish();
    }
}
