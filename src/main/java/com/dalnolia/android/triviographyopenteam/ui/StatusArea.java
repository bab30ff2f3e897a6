/*
 * Binds the counter and score views once and refreshes them through updateCounters, which the
 * constructor calls at once and callers can call again. Counts come from GameEngineHelper and the
 * team from TeamsService, and the activity is set as the score view's listener.
 */
package com.dalnolia.android.triviographyopenteam.ui;

import android.widget.TextView;

import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.activity.GameActivity;
import com.dalnolia.android.triviographyopenteam.game.GameEngineHelper;
import com.dalnolia.android.triviographyopenteam.model.Team;
import com.dalnolia.android.triviographyopenteam.service.TeamsService;
import com.dalnolia.android.widget.OdometerTextView;

/**
 * The game screen's status bar: quiz counters by status, the team score (counted from the old to
 * the new score) and the percent of the game completed. Its views are in game_layout.
 */
public class StatusArea {

	private final TextView txtQuizCountPendingAll;
	private final TextView txtQuizCountPendingUs;
	private final TextView txtQuizCountOk;
	private final TextView txtGameCompleted;
	private final OdometerTextView txtScore;

	public StatusArea(GameActivity gameActivity) {
		txtQuizCountPendingAll = (TextView) gameActivity.findViewById(R.id.txt_quiz_count_pending_all);
		txtQuizCountPendingUs = (TextView) gameActivity.findViewById(R.id.txt_quiz_count_pending_us);
		txtQuizCountOk = (TextView) gameActivity.findViewById(R.id.txt_quiz_count_ok);
		txtGameCompleted = (TextView) gameActivity.findViewById(R.id.txt_game_completed);
		txtScore = (OdometerTextView) gameActivity.findViewById(R.id.txt_score);
		// Set before updateCounters, so the listener is in place when the first count starts.
		txtScore.setListener(gameActivity);

		updateCounters();
	}

	/**
	 * Shows the counts of the actual team's quizzes (pending for all, pending for us, answered
	 * right as in the summaries: statuses 2 and 3), the percent completed, and counts the score
	 * from the old score to the new one.
	 */
	public void updateCounters() {
		Team team = TeamsService.getActualTeam();
		// Without an actual team or its per-quiz list, the counters keep their previous text, but
		// the score below is still refreshed.
		if (team != null && team.getGameTeamQuizzes() != null) {
			txtQuizCountPendingAll.setText(String.valueOf(GameEngineHelper.countQuizzes(GameEngineHelper.QUIZ_PENDING_ALL)));
			txtQuizCountPendingUs.setText(String.valueOf(GameEngineHelper.countQuizzes(GameEngineHelper.QUIZ_PENDING_US)));
			// The right answers are the sum of the two right-answered statuses; for example, 4
			// owned plus 2 not owned shows 6.
			int ok = GameEngineHelper.countQuizzes(GameEngineHelper.QUIZ_RIGHT_ANSWERED_OWNER)
					+ GameEngineHelper.countQuizzes(GameEngineHelper.QUIZ_RIGHT_ANSWERED_NOT_OWNER);
			txtQuizCountOk.setText(String.valueOf(ok));
			txtGameCompleted.setText(GameEngineHelper.getPercentileCompleted());
		}

		// setValue puts the old score in first so that updateValue has a start to count from; for
		// example, old 120 and new 150 count up from 120 to 150.
		txtScore.setValue(GameEngineHelper.getOldScore());
		txtScore.updateValue(GameEngineHelper.getNewScore());
	}
}
