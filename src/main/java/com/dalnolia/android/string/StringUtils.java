/*
 * String checks with no state.
 */
package com.dalnolia.android.string;

public class StringUtils {

	/**
	 * True for null, "" and text made only of blanks.
	 */
	public static boolean isEmpty(String string) {
		// trim removes all characters up to space, tabs and newlines included.
		return string == null || string.trim().length() == 0;
	}

}
