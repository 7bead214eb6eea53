/*
 * A plain stand-in of the Twitter sign-in dialog (com.twitter.android), not the real library.
 * Twitter.authorize plays the dialog's part; what is left of it is where the app keeps the
 * tokens of the last sign-in.
 */
package com.twitter.android;

public class TwDialog {

	public static String access_key;
	public static String access_secret;

}
