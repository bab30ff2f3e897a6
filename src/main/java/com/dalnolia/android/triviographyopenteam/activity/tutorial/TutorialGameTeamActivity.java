/*
 * Shows the game-team tutorial screen, with a blinking message image, and advances to
 * TutorialQuizPageActivity when the user taps the next-screen text or image. init inflates the
 * layout, binds both views to one shared listener, starts the blink and then sets fonts, regular
 * for the whole window and extra-bold for the headline. The listener's call to
 * switchToTutorialActivity opens the next screen with a right-to-left slide and finishes this one.
 */
package com.dalnolia.android.triviographyopenteam.activity.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.font.FontUtils;

public class TutorialGameTeamActivity extends Activity {
    private static final String TAG = TutorialGameTeamActivity.class.getCanonicalName();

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
        setContentView(R.layout.tutorial_7_game_team_layout);

        // Valid only after setContentView; otherwise findViewById yields null and the next call
        // throws.
        txt_next_screen = (TextView) findViewById(R.id.txt_next_screen);
        txt_next_screen.setOnClickListener(nextScreenListener);

        img_next_screen = (ImageView) findViewById(R.id.img_next_screen);
        img_next_screen.setOnClickListener(nextScreenListener);

        //Message blink
        final ImageView imageViewMessageBlink = (ImageView) findViewById(R.id.img_message_blink);
        // Opacity runs between 0.2 and 1 rather than reaching 0, so the image dims but never
        // vanishes.
        AlphaAnimation alpha = new AlphaAnimation(0.2f, 1);
        alpha.setDuration(1000);
        alpha.setStartOffset(100);
        alpha.setFillAfter(true);
        // With REVERSE and INFINITE repeats, each 1000 ms fade up is followed by a 1000 ms fade
        // down, giving one full blink every 2 seconds for as long as the screen is shown.
        alpha.setRepeatCount(Animation.INFINITE);
        alpha.setRepeatMode(Animation.REVERSE);
        imageViewMessageBlink.startAnimation(alpha);

        //Font type
        FontUtils fontUtils = new FontUtils(getBaseContext(), "fonts/OpenSans-Regular.ttf");
        // getRootView reaches the top of the window hierarchy, so the regular font pass covers
        // every view in the window.
        ViewGroup root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        fontUtils.updateFonts(root);

        //Font type (bold)
        TextView header = (TextView) findViewById(R.id.txtHeadline);
        // This runs after the whole-tree pass that also reached the headline, so the extra-bold
        // font is set last.
        fontUtils = new FontUtils(getBaseContext(), "fonts/OpenSans-ExtraBold.ttf");
        fontUtils.updateFonts(header);
    }

    /**
     * As a field initializer, this exists before onCreate runs, so init can attach it.
     */
    private OnClickListener nextScreenListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switchToTutorialActivity();
        }
    };

    protected void switchToTutorialActivity() {
        Intent tutorial8Intent = new Intent(TutorialGameTeamActivity.this, TutorialQuizPageActivity.class);
        startActivity(tutorial8Intent);

        // Adds an animation to switching between the two activities
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
        // The slide override has to follow startActivity directly; finish drops this step from the
        // back stack.
        finish();
    }
}
