/*
 * Shared constants and the mapping from server status codes to the texts shown to users.
 */
package com.dalnolia.android.triviographyopenteam.common;

import android.content.Context;

import com.dalnolia.android.triviographyopenteam.R;

public class Commons {

	/**
	 * Coordinates travel as ints: degrees times this factor (1e6, about 0.1 m).
	 */
	public static final double LOCATION_DOUBLE_INT_FACTOR = 1000000.0;

	/**
	 * The text for a server status: 401 team removed, 556 game disabled, 2000 event not started,
	 * 2002 event ended, 2556 event disabled, 3000 game changed. Any other code gets the general
	 * text, which shows the code.
	 */
	public static String getStatusMessage(Context context, int code) {
		// Each known code has its own string resource. For example, 2002 returns
		// status_message_2002.
		switch (code) {
			case 401:
				return context.getString(R.string.status_message_401);
			case 556:
				return context.getString(R.string.status_message_556);
			case 2000:
				return context.getString(R.string.status_message_2000);
			case 2002:
				return context.getString(R.string.status_message_2002);
			case 2556:
				return context.getString(R.string.status_message_2556);
			case 3000:
				return context.getString(R.string.status_message_3000);
			default:
				// The code is passed as a format argument to the general string. For example, 500
				// gives that text with 500 filled in.
				return context.getString(R.string.status_message_general, code);
		}
	}

}
