/*
 * A stand-in for Twitter's statuses/update (REST API 1.1), not Twitter: Twitter's API can't be had
 * here. It is the one Twitter call the app makes (EvaluationActivity.postToTwitterWall, through the
 * real twitter4j). FeedbackService serves it under PATH, and twitter4j reaches it when its REST base
 * URL (the system property twitter4j.restBaseURL) is R.string.host + PATH, as TestSupport.service()
 * sets it. A POST is taken only when twitter4j signed it with OAuth for the app: its Authorization
 * header holds the app's consumer key (R.string.consumer_key), an access token and a signature;
 * anything else is answered 401. FeedbackState keeps and prints each tweet (text, token, time) and
 * answers the status JSON that twitter4j reads back (id, text, created_at, user).
 */
package com.brarirel.stubservice;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TwitterUpdate {

	/** The path under R.string.host that twitter4j's REST base URL points at. */
	public static final String PATH = "/twitter/1.1/";

	private TwitterUpdate() {
	}

	/** The access token of a POST that the app (consumerKey) signed with OAuth, or null. */
	static String signedToken(String method, String authorization, String consumerKey) {
		if (!"POST".equals(method) || authorization == null || !authorization.startsWith("OAuth ")) {
			return null;
		}
		Map<String, String> oauth = new HashMap<String, String>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization);
		while (m.find()) {
			oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		}
		String token = oauth.get("oauth_token");
		boolean signed = consumerKey.equals(oauth.get("oauth_consumer_key")) && token != null && !token.isEmpty()
				&& oauth.get("oauth_signature") != null && !oauth.get("oauth_signature").isEmpty();
		return signed ? token : null;
	}
}
