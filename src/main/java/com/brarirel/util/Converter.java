/*
 * Splits date strings into tokens with StringTokenizer and picks parts by position, then turns
 * month numbers into string resources through the given Context. The first token is taken as the
 * day, the second as the month and the third as the year. A null date makes the StringTokenizer
 * constructor throw a NullPointerException.
 */
package com.brarirel.util;

import android.content.Context;

import com.brarirel.activity.R;

import java.util.StringTokenizer;

public class Converter {

	/**
	 * Returns the first token, for example "12" from "12-05-2013". The two extra nextToken calls
	 * make any input with fewer than three tokens throw NoSuchElementException.
	 */
	public static String getDay(String date) {
		StringTokenizer tok = new StringTokenizer(date, "-,T");
		String day = tok.nextToken();
		tok.nextToken();
		tok.nextToken();

		return day;
	}

	/**
	 * Takes the second token as the month and also needs a third token, or nextToken throws.
	 */
	public static String getMonth(String date, Context cntx) {
		StringTokenizer tok = new StringTokenizer(date, "-,T");
		tok.nextToken();
		String month = tok.nextToken();
		tok.nextToken();

		// Only the exact two-digit strings "01" to "12" are replaced, so a month like "5" or "13"
		// is returned as given.
		if (month.equals("01")) {
			month = cntx.getString(R.string.ocak);
		} else if (month.equals("02")) {
			month = cntx.getString(R.string.subat);
		} else if (month.equals("03")) {
			month = cntx.getString(R.string.mart);
		} else if (month.equals("04")) {
			month = cntx.getString(R.string.nisan);
		} else if (month.equals("05")) {
			month = cntx.getString(R.string.mayis);
		} else if (month.equals("06")) {
			month = cntx.getString(R.string.haziran);
		} else if (month.equals("07")) {
			month = cntx.getString(R.string.temmuz);
		} else if (month.equals("08")) {
			month = cntx.getString(R.string.agustos);
		} else if (month.equals("09")) {
			month = cntx.getString(R.string.eylul);
		} else if (month.equals("10")) {
			month = cntx.getString(R.string.ekim);
		} else if (month.equals("11")) {
			month = cntx.getString(R.string.kasim);
		} else if (month.equals("12")) {
			month = cntx.getString(R.string.aralik);
		}

		return month;
	}

	/**
	 * Returns the third token, as getDay returns the first. Example: "12-05-2013" gives "2013".
	 */
	public static String getYear(String date) {
		StringTokenizer tok = new StringTokenizer(date, "-,T");
		tok.nextToken();
		tok.nextToken();
		return tok.nextToken();
	}

	public static String formatFlightDate(Context cntx, String date) {
		// Every character of the delimiter string splits the input, so '-', ',', 'T' and ':' all
		// separate tokens. For example, "05-03-2013T10:30" gives the tokens 05, 03, 2013, 10 and
		// 30.
		StringTokenizer tok = new StringTokenizer(date, "-,T,:");
		String day = tok.nextToken();
		String month = tok.nextToken();
		tok.nextToken();

		if (month.equals("01")) {
			month = cntx.getString(R.string.ocak);
		} else if (month.equals("02")) {
			month = cntx.getString(R.string.subat);
		} else if (month.equals("03")) {
			month = cntx.getString(R.string.mart);
		} else if (month.equals("04")) {
			month = cntx.getString(R.string.nisan);
		} else if (month.equals("05")) {
			month = cntx.getString(R.string.mayis);
		} else if (month.equals("06")) {
			month = cntx.getString(R.string.haziran);
		} else if (month.equals("07")) {
			month = cntx.getString(R.string.temmuz);
		} else if (month.equals("08")) {
			month = cntx.getString(R.string.agustos);
		} else if (month.equals("09")) {
			month = cntx.getString(R.string.eylul);
		} else if (month.equals("10")) {
			month = cntx.getString(R.string.ekim);
		} else if (month.equals("11")) {
			month = cntx.getString(R.string.kasim);
		} else if (month.equals("12")) {
			month = cntx.getString(R.string.aralik);
		}
		// Drops one leading zero so "05" becomes "5" and the example returns "5" plus a space plus
		// the R.string.mart text. A one-character day of "0" would throw
		// StringIndexOutOfBoundsException on charAt(1).
		if (day.charAt(0) == '0') {
			day = String.valueOf(day.charAt(1));
		}

		return day + " " + month;
	}
}
