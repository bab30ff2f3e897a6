/*
 * Shows the game-markers tutorial screen and moves on to TutorialGameMapActivity when the user
 * taps either the next-screen text or its arrow image. onCreate hands off to init, which inflates
 * the layout, wires both views to one shared listener and sets fonts on the view tree. The
 * listener calls switchToTutorialActivity, which starts the next screen with a right-to-left slide
 * and finishes this one.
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

public class TutorialGameMarkersActivity extends Activity {
    private static final String TAG = TutorialGameMarkersActivity.class.getCanonicalName();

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
        setContentView(R.layout.tutorial_5_game_markers_layout);

        // These lookups only work after setContentView above; before it, findViewById would return
        // null and the setOnClickListener call would throw.
        txt_next_screen = (TextView) findViewById(R.id.txt_next_screen);
        txt_next_screen.setOnClickListener(nextScreenListener);

        img_next_screen = (ImageView) findViewById(R.id.img_next_screen);
        img_next_screen.setOnClickListener(nextScreenListener);

        //Font type
        FontUtils fontUtils = new FontUtils(getBaseContext(), "fonts/OpenSans-Regular.ttf");
        // getRootView climbs from the content view to the top of the window's hierarchy, so the
        // regular-font pass covers the whole tree, not just this layout.
        ViewGroup root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        fontUtils.updateFonts(root);

        //Font type (bold)
        TextView header = (TextView) findViewById(R.id.txtHeadline);
        // This runs after the whole-tree pass, which also reached the headline, so the extra-bold
        // font is the last one set on it.
        fontUtils = new FontUtils(getBaseContext(), "fonts/OpenSans-ExtraBold.ttf");
        fontUtils.updateFonts(header);
    }

    /**
     * This is a field initializer, so the listener already exists when init, called from onCreate,
     * attaches it to both views.
     */
    private OnClickListener nextScreenListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switchToTutorialActivity();
        }
    };

    protected void switchToTutorialActivity() {
        Intent tutorial6Intent = new Intent(TutorialGameMarkersActivity.this, TutorialGameMapActivity.class);
        startActivity(tutorial6Intent);

        // Adds an animation to switching between the two activities
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
        // overridePendingTransition must follow startActivity directly to replace its default
        // animation; finish then removes this step, so Back on the next screen skips it.
        finish();
    }
}
