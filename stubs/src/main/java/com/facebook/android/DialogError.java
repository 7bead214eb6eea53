/*
 * A plain stand-in of the Facebook Android SDK's DialogError, not the real library: the error a
 * dialog reports when its page could not be loaded. The stand-in dialogs never report it.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

}
