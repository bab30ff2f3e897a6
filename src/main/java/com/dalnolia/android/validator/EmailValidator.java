/*
 * Checks that a string, once trimmed, looks like local-part@domain, where the domain has at least
 * one dot and ends in a label of two or more letters.
 */
package com.dalnolia.android.validator;

import java.util.regex.Pattern;

public class EmailValidator {

	private static final Pattern EMAIL = Pattern.compile(
			"^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * True for a plain address such as "team@example.com"; false for null.
	 */
	public static boolean validate(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

}
