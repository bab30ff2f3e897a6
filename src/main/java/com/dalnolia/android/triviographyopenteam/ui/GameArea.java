/*
 * Finds the puzzle image once in the activity's layout. Each blinkPuzzle call then loads a fresh
 * blink animation and starts it on that image.
 */
package com.dalnolia.android.triviographyopenteam.ui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.activity.GameActivity;

/**
 * The game screen's puzzle piece, which blinks a few times when a quiz is answered right. Its
 * view is in game_layout.
 */
public class GameArea {

	private static final int BLINK_REPEATS = 5;

	private final GameActivity gameActivity;
	private final ImageView imgPuzzle;

	public GameArea(GameActivity gameActivity) {
		this.gameActivity = gameActivity;
		imgPuzzle = (ImageView) gameActivity.findViewById(R.id.img_puzzle);
	}

	public void blinkPuzzle() {
		Animation blink = AnimationUtils.loadAnimation(gameActivity, R.anim.blink);
		// A repeat count of 5 plays the animation six times in all: the first run plus five
		// repeats. Starting it again replaces any run still in progress.
		blink.setRepeatCount(BLINK_REPEATS);
		imgPuzzle.startAnimation(blink);
	}
}
