/*
 * Checks e-mail text against one pattern compiled in the constructor; validate must match the
 * whole string, so extra text around an address fails.
 */
package com.brarirel.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailValidator {

	/**
	 * The last dotted part must be two or more letters.
	 */
	private static final String EMAIL_PATTERN =
			"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-\\+]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

	private Pattern pattern;
	private Matcher matcher;

	public EmailValidator() {
		pattern = Pattern.compile(EMAIL_PATTERN);
	}

	/**
	 * True when email has the form name@domain.tld.
	 */
	public boolean validate(final String email) {
		matcher = pattern.matcher(email);
		return matcher.matches();
	}
}
