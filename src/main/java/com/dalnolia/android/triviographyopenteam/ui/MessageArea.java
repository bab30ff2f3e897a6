/*
 * Binds the alert views from the activity's layout and sets them from the unread count right away.
 * After that, showNewMessageAlert with a new count or hideNewMessageAlert changes them.
 */
package com.dalnolia.android.triviographyopenteam.ui;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.activity.GameActivity;
import com.dalnolia.android.triviographyopenteam.service.MessagesService;

/**
 * The game screen's new-message alert: a blinking bell with the count of unread messages. Its
 * views are in game_layout.
 */
public class MessageArea {

	private final GameActivity gameActivity;
	private final LinearLayout lytNewMessageAlert;
	private final ImageView imgNewMessageBell;
	private final TextView txtNewMessageCount;

	public MessageArea(GameActivity gameActivity) {
		this.gameActivity = gameActivity;
		lytNewMessageAlert = (LinearLayout) gameActivity.findViewById(R.id.lyt_new_message_alert);
		imgNewMessageBell = (ImageView) gameActivity.findViewById(R.id.img_new_message_bell);
		txtNewMessageCount = (TextView) gameActivity.findViewById(R.id.txt_new_message_count);

		// The unread count is read only here; after construction the alert changes only through
		// the two methods below.
		int count = MessagesService.countNotReadedMessages();
		// A count of 0 or less hides the alert, so the screen never shows a zero count.
		if (count > 0)
			showNewMessageAlert(count);
		else
			hideNewMessageAlert();
	}

	public void showNewMessageAlert(int count) {
		txtNewMessageCount.setText(String.valueOf(count));
		lytNewMessageAlert.setVisibility(View.VISIBLE);
		// Only starts the bell when no animation is attached, so repeated calls with new counts
		// keep the running blink instead of restarting it. hideNewMessageAlert clears the
		// animation so that the next show starts it again.
		if (imgNewMessageBell.getAnimation() == null)
			imgNewMessageBell.startAnimation(AnimationUtils.loadAnimation(gameActivity, R.anim.blink_3));
	}

	public void hideNewMessageAlert() {
		imgNewMessageBell.clearAnimation();
		lytNewMessageAlert.setVisibility(View.GONE);
	}
}
