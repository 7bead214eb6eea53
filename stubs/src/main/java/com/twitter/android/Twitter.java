/*
 * A plain stand-in of the Twitter sign-in client (com.twitter.android), not the real library:
 * there is no Twitter here. authorize finishes as it would for a member who signs in and allows
 * the app: the listener gets access tokens (token and secret), which getAccessToken and
 * getSecretToken then return. Posting goes through the real twitter4j, which this does not
 * replace.
 */
package com.twitter.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.security.SecureRandom;

public class Twitter {

	private static final SecureRandom random = new SecureRandom();

	private String accessToken;
	private String secretToken;

	/**
	 * icon: the drawable the real sign-in dialog shows in its title; the stand-in shows none.
	 */
	public Twitter(int icon) {
	}

	/**
	 * Signs in as the sign-in dialog would once the member has signed in and allowed the app:
	 * new tokens are kept, and the listener is told on the handler's thread.
	 */
	public void authorize(Context context, Handler handler, String consumerKey,
			String consumerSecret, final TweetDialogListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				accessToken = Math.abs(random.nextInt()) + "-" + randomText(20);
				secretToken = randomText(20);
				Bundle values = new Bundle();
				values.putString("access_token", accessToken);
				values.putString("secret_token", secretToken);
				listener.onComplete(values);
			}
		});
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getSecretToken() {
		return secretToken;
	}

	private static String randomText(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			sb.append(String.format("%02x", b[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Told how the sign-in ended.
	 */
	public static interface TweetDialogListener {

		public void onComplete(Bundle values);

		public void onTwitterError(TwitterError e);

		public void onError(DialogError e);

		public void onCancel();
	}

}
