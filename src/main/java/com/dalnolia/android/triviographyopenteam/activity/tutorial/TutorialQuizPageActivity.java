/*
 * Shows the quiz-page tutorial screen and advances to TutorialQuizPageAnswerActivity when the user
 * taps the next-screen text or image. onCreate calls init, which inflates the layout, binds both
 * views to one shared listener and sets fonts, regular for the whole window and then extra-bold
 * for the headline. On a tap, switchToTutorialActivity starts the next screen with a right-to-left
 * slide and finishes this activity.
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

public class TutorialQuizPageActivity extends Activity {
    private static final String TAG = TutorialQuizPageActivity.class.getCanonicalName();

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
        setContentView(R.layout.tutorial_8_quiz_page_layout);

        // These lookups need the layout set above; before it they return null and
        // setOnClickListener throws.
        txt_next_screen = (TextView) findViewById(R.id.txt_next_screen);
        txt_next_screen.setOnClickListener(nextScreenListener);

        img_next_screen = (ImageView) findViewById(R.id.img_next_screen);
        img_next_screen.setOnClickListener(nextScreenListener);

        //Font type
        FontUtils fontUtils = new FontUtils(getBaseContext(), "fonts/OpenSans-Regular.ttf");
        // getRootView climbs from the content view to the top of the window hierarchy, so the
        // regular-font pass covers the whole window.
        ViewGroup root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        fontUtils.updateFonts(root);

        //Font type (bold)
        TextView header = (TextView) findViewById(R.id.txtHeadline);
        // The headline was already styled by the whole-tree pass, so setting it here makes
        // extra-bold its final font.
        fontUtils = new FontUtils(getBaseContext(), "fonts/OpenSans-ExtraBold.ttf");
        fontUtils.updateFonts(header);
    }

    /**
     * As a field initializer, this is created before onCreate, which is why init can attach it.
     */
    private OnClickListener nextScreenListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switchToTutorialActivity();
        }
    };

    protected void switchToTutorialActivity() {
        Intent tutorial9Intent = new Intent(TutorialQuizPageActivity.this, TutorialQuizPageAnswerActivity.class);
        startActivity(tutorial9Intent);

        // Adds an animation to switching between the two activities
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
        // overridePendingTransition only replaces the animation when called right after
        // startActivity; finish keeps this step off the back stack.
        finish();
    }
}
