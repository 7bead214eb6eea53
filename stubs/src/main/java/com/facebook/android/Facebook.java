/*
 * A plain stand-in of the Facebook Android SDK's Facebook class, not the real library: there is
 * no Facebook here. Its dialogs finish as they would for a member already signed in to Facebook
 * who confirms the dialog; the "feed" dialog completes with a Bundle holding a new "post_id".
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Facebook {

	private static int lastPost = 0;

	private String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Shows the dialog of the given action with these parameters. Like the real dialog, it
	 * answers later on the main thread: onComplete with the values the dialog returns.
	 */
	public void dialog(Context context, final String action, Bundle parameters,
			final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				if (action.equals("feed")) {
					values.putString("post_id", appId + "_" + nextPost());
				}
				listener.onComplete(values);
			}
		});
	}

	private static synchronized int nextPost() {
		return ++lastPost;
	}

	/**
	 * Told how a dialog ended.
	 */
	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

}
