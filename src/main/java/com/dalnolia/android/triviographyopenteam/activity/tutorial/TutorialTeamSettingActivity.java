/*
 * Shows the team-setting tutorial screen, with two images blinking at different speeds, and
 * advances to TutorialGameSelectionActivity when the user taps the next-screen text or image. init
 * inflates the layout, binds both tap targets to one shared listener, starts both blinks and then
 * sets fonts, regular for the whole window and extra-bold for the headline.
 * switchToTutorialActivity starts the next screen with a right-to-left slide and finishes this
 * one, so Back from the next screen skips this step.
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

public class TutorialTeamSettingActivity extends Activity {
    private static final String TAG = TutorialTeamSettingActivity.class.getCanonicalName();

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
        setContentView(R.layout.tutorial_2_team_setting_layout);

        // This must come after setContentView; otherwise the lookup returns null and the listener
        // call throws.
        txt_next_screen = (TextView) findViewById(R.id.txt_next_screen);
        txt_next_screen.setOnClickListener(nextScreenListener);

        img_next_screen = (ImageView) findViewById(R.id.img_next_screen);
        img_next_screen.setOnClickListener(nextScreenListener);

        //Screen blink
        final ImageView imageViewScreenBlink = (ImageView) findViewById(R.id.img_blink);
        // Opacity swings between 0.2 and 1, so the image dims but never fully disappears.
        AlphaAnimation alpha = new AlphaAnimation(0.2f, 1);
        // With 250 ms per fade and REVERSE repeats below, one fade up plus one fade down takes 500
        // ms, so this blinks four times as fast as the picture blink's 2-second cycle.
        alpha.setDuration(250);
        alpha.setStartOffset(100);
        alpha.setFillAfter(true);
        // INFINITE with REVERSE makes the fade run back and forth for as long as the screen is
        // shown, instead of jumping back to 0.2 after each pass.
        alpha.setRepeatCount(Animation.INFINITE);
        alpha.setRepeatMode(Animation.REVERSE);
        imageViewScreenBlink.startAnimation(alpha);

        //Picture instruction blink
        final ImageView imageViewPictureBlink = (ImageView) findViewById(R.id.img_picture_blink);
        AlphaAnimation alphaPicture = new AlphaAnimation(0.2f, 1);
        // At 1000 ms per fade, one full dim-and-brighten cycle takes 2 seconds.
        alphaPicture.setDuration(1000);
        alphaPicture.setStartOffset(100);
        alphaPicture.setFillAfter(true);
        alphaPicture.setRepeatCount(Animation.INFINITE);
        alphaPicture.setRepeatMode(Animation.REVERSE);
        // Each image gets its own AlphaAnimation, so the two can blink at different rates.
        imageViewPictureBlink.startAnimation(alphaPicture);

        //Font type
        FontUtils fontUtils = new FontUtils(getBaseContext(), "fonts/OpenSans-Regular.ttf");
        // getRootView climbs to the top of the window hierarchy, so the regular-font pass covers
        // every view in the window.
        ViewGroup root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        fontUtils.updateFonts(root);

        //Font type (bold)
        TextView header = (TextView) findViewById(R.id.txtHeadline);
        // The headline is restyled after the whole-tree pass, so it ends up extra-bold.
        fontUtils = new FontUtils(getBaseContext(), "fonts/OpenSans-ExtraBold.ttf");
        fontUtils.updateFonts(header);
    }

    /**
     * Assigned during construction, before onCreate, so init can attach it even though it is
     * declared below.
     */
    private OnClickListener nextScreenListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switchToTutorialActivity();
        }
    };

    protected void switchToTutorialActivity() {
        Intent tutorial3Intent = new Intent(TutorialTeamSettingActivity.this, TutorialGameSelectionActivity.class);
        startActivity(tutorial3Intent);

        // Adds an animation to switching between the two activities
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
        // The slide override only works when called right after startActivity; finish removes this
        // step from the back stack.
        finish();
    }
}
