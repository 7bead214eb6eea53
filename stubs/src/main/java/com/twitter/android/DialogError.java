/*
 * A plain stand-in of com.twitter.android's DialogError, not the real library: the error the
 * sign-in dialog reports when its page could not be loaded. The stand-in never reports it.
 */
package com.twitter.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

}
