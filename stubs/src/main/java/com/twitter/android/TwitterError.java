/*
 * A plain stand-in of com.twitter.android's TwitterError, not the real library: the error
 * Twitter answers the sign-in with. The stand-in sign-in never reports it.
 */
package com.twitter.android;

public class TwitterError extends Throwable {

	private static final long serialVersionUID = 1L;

}
