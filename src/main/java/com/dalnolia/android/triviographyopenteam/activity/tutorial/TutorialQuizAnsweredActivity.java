/*
 * Shows the quiz-answered tutorial screen and advances to TutorialIncommingMessageActivity when
 * the user taps the next-screen text or image. onCreate delegates to init, which inflates the
 * layout, binds both views to one shared listener and sets fonts, regular for the whole window and
 * then extra-bold for the headline. switchToTutorialActivity starts the next screen, replaces the
 * default transition with a right-to-left slide and finishes this activity.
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

public class TutorialQuizAnsweredActivity extends Activity {
    private static final String TAG = TutorialQuizAnsweredActivity.class.getCanonicalName();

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
        setContentView(R.layout.tutorial_11_quiz_answered_layout);

        // This depends on the layout set just above; before it, findViewById returns null and
        // setOnClickListener would throw.
        txt_next_screen = (TextView) findViewById(R.id.txt_next_screen);
        txt_next_screen.setOnClickListener(nextScreenListener);

        img_next_screen = (ImageView) findViewById(R.id.img_next_screen);
        img_next_screen.setOnClickListener(nextScreenListener);

        //Font type
        FontUtils fontUtils = new FontUtils(getBaseContext(), "fonts/OpenSans-Regular.ttf");
        // getRootView climbs to the top of the window hierarchy, so the regular-font pass covers
        // the whole window.
        ViewGroup root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        fontUtils.updateFonts(root);

        //Font type (bold)
        TextView header = (TextView) findViewById(R.id.txtHeadline);
        // The headline is in the tree styled above, so it is restyled afterwards to finish in the
        // extra-bold font.
        fontUtils = new FontUtils(getBaseContext(), "fonts/OpenSans-ExtraBold.ttf");
        fontUtils.updateFonts(header);
    }

    /**
     * As a field initializer, this runs during construction, so it is ready before init attaches
     * it.
     */
    private OnClickListener nextScreenListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switchToTutorialActivity();
        }
    };

    protected void switchToTutorialActivity() {
        Intent tutorial12Intent = new Intent(TutorialQuizAnsweredActivity.this, TutorialIncommingMessageActivity.class);
        startActivity(tutorial12Intent);

        // Adds an animation to switching between the two activities
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
        // overridePendingTransition must follow startActivity directly; finish removes this step,
        // so Back from the next screen skips it.
        finish();
    }
}
