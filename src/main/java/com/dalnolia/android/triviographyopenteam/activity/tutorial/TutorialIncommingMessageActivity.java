/*
 * Shows the incoming-message tutorial screen with a blinking marker and advances to
 * TutorialFinishMarkerActivity when the user taps the next-screen text or image. init inflates the
 * layout, starts a blink animation loaded from resources, binds both tap targets to one shared
 * listener and sets fonts, regular for the whole window and extra-bold for the headline.
 * switchToTutorialActivity opens the next screen with a right-to-left slide and finishes this one.
 */
package com.dalnolia.android.triviographyopenteam.activity.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.font.FontUtils;

public class TutorialIncommingMessageActivity extends Activity {
    private static final String TAG = TutorialIncommingMessageActivity.class.getCanonicalName();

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
        setContentView(R.layout.tutorial_12_messages_layout);

        // Marker blinking animation
        Animation blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink_3);
        // The blink's timing and repeats come from the blink_3 animation resource, not from this
        // class. The lookup needs the layout set above.
        ImageView img_blink = (ImageView) findViewById(R.id.img_message_marker);
        img_blink.startAnimation(blinkAnimation);

        // Both the text and the image share one listener, so tapping either one advances the
        // tutorial.
        txt_next_screen = (TextView) findViewById(R.id.txt_next_screen);
        txt_next_screen.setOnClickListener(nextScreenListener);

        img_next_screen = (ImageView) findViewById(R.id.img_next_screen);
        img_next_screen.setOnClickListener(nextScreenListener);

        //Font type
        FontUtils fontUtils = new FontUtils(getBaseContext(), "fonts/OpenSans-Regular.ttf");
        // getRootView climbs to the top of the window hierarchy, so the regular-font pass covers
        // every view, not just this layout.
        ViewGroup root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        fontUtils.updateFonts(root);

        //Font type (bold)
        TextView header = (TextView) findViewById(R.id.txtHeadline);
        // The headline was already styled by the whole-tree pass; setting it here afterwards makes
        // extra-bold the final font.
        fontUtils = new FontUtils(getBaseContext(), "fonts/OpenSans-ExtraBold.ttf");
        fontUtils.updateFonts(header);
    }

    /**
     * This is a field initializer, so it is set before onCreate and is non-null when init attaches
     * it.
     */
    private OnClickListener nextScreenListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switchToTutorialActivity();
        }
    };

    protected void switchToTutorialActivity() {
        Intent tutorial13Intent = new Intent(TutorialIncommingMessageActivity.this, TutorialFinishMarkerActivity.class);
        startActivity(tutorial13Intent);

        // Adds an animation to switching between the two activities
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
        // overridePendingTransition must come right after startActivity to take effect; finish
        // removes this screen so Back does not return to it.
        finish();
    }

}
