package com.brarirel.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brarirel.stubservice.FeedbackService;
import com.brarirel.stubservice.TwitterUpdate;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared steps of the screen tests: the stub service, waiting for the app's AsyncTasks (their
 * doInBackground runs on a real thread) and a member's login through the Login screen.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Starts the stub service once per JVM and seeds its state anew, and points twitter4j's REST
	 * base URL at the service's stand-in of Twitter.
	 */
	public static FeedbackService service() {
		System.setProperty("twitter4j.restBaseURL",
				RuntimeEnvironment.getApplication().getString(R.string.host) + TwitterUpdate.PATH);
		FeedbackService service = FeedbackService.startShared();
		service.reset();
		return service;
	}

	/** Runs the main looper until done holds, for at most 10 seconds. */
	public static void waitUntil(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out waiting", done.getAsBoolean());
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Types the 9-digit number and the PIN into Login, taps Login, accepts the terms when they
	 * are shown, and waits for the screen Login opens or for the progress dialog to close.
	 */
	public static Login login(String number, String pin) {
		Login login = start(Login.class, null);
		((EditText) login.findViewById(R.id.edTkNo)).setText(number);
		((EditText) login.findViewById(R.id.edPinCode)).setText(pin);
		login.findViewById(R.id.btnLogin).performClick();
		Dialog terms = ShadowDialog.getLatestDialog();
		if (terms != null && terms.isShowing() && terms.findViewById(R.id.btnAccept) != null) {
			terms.findViewById(R.id.btnAccept).performClick();
		}
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null
				|| (login.pdialog != null && !login.pdialog.isShowing()));
		return login;
	}

	/** The member's home after a good login of the seeded member TK123456789. */
	public static FlightActivity home() {
		Login login = login("123456789", "1234");
		Intent next = shadowOf(login).getNextStartedActivity();
		return start(FlightActivity.class, next);
	}
}
