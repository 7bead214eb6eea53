/*
 * A plain stand-in of the Facebook Android SDK's FacebookError, not the real library: the error
 * Facebook answers a dialog with. The stand-in dialogs never report it.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
